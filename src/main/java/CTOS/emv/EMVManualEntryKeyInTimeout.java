package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     int       version;         /**< Added the parameter "version" to trace the members information. 
 *     unsigned char		   type;            /**< 0x00 is First Key and 0x01 is Other Key
 *     unsigned char  status;          /**< 0x00 is Disable and 0x01 is Enable
 *     int 		timeoutSec;      /**< time in second
 * } EMVManualEntryKeyInTimeout;
 * </pre>
 */
public class EMVManualEntryKeyInTimeout {
	
	public int     version;         ///< Added the parameter "version" to trace the members information.
	/**
	 * Selects which key press the timeout applies to, the first key or any later key.
	 */
	public byte   type;            ///< 0x00 is First Key and 0x01 is Other Key
	public byte   status;          ///< 0x00 is Disable and 0x01 is Enable
	/**
	 * Counted in whole seconds, so a 30-second limit is stored as 30.
	 */
	public int timeoutSec;      ///< time in second
}
