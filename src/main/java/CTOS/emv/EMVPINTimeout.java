package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     int       version;         /**< Added the parameter "version" to trace the members information. 
 *     unsigned char		   type;            /**< 0x00 is First Key and 0x01 is Other Key
 *     unsigned char  status;          /**< 0x00 is Disable and 0x01 is Enable
 *     int 		timeoutSec;      /**< time in second
 * } EMVPINTimeout;
 * </pre>
 */
public class EMVPINTimeout {
	/**
	 * Same members and codes as EMVManualEntryKeyInTimeout, applied to the PIN timeout.
	 */
	public int     version;         ///< Added the parameter "version" to trace the members information.
	public byte   type;            ///< 0x00 is First Key and 0x01 is Other Key
	public byte   status;          ///< 0x00 is Disable and 0x01 is Enable
	/**
	 * Whole seconds, e.g. 60 for one minute.
	 */
	public int timeoutSec;      ///< time in second
}
