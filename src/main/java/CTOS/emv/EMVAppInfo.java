package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     unsigned char    version;          /**< Added the parameter "version" to trace the members information.
 *     unsigned char    appLabel[17];     /**< Application label.
 *     unsigned char    aidLen;
 *     unsigned char    aid[17];          /**< AID.
 *     unsigned char    appLabelLen;
 * } EMVAppInfo;
 * </pre>
 */
public class EMVAppInfo {
	public byte version;                   ///< Added the parameter "version" to trace the members information.
	/**
	 * Allocated up front: the library copies 17 bytes into each of a new instance.
	 */
	public byte[] appLabel = new byte[17]; ///< Application label.
	public byte appLabelLen;
	public byte[] aid = new byte[17];      ///< AID.
	public byte aidLen;
}
