package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     unsigned char    aid[16];
 *     unsigned char    aidLen;
 *     unsigned char    appLabel[33];
 *     unsigned char    appLabelLen;
 *     int     status;
 *     unsigned char    sw12[2];
 * } EMVPrevSelErr;
 * </pre>
 */
public class EMVPrevSelErr {
	/**
	 * Sizes match the struct arrays; aidLen and appLabelLen count the bytes in use.
	 */
	public byte[] aid = new byte[16];
	public byte aidLen;
	public byte[] appLabel = new byte[33];
	public byte appLabelLen;
	public int status;
	public byte[] sw12 = new byte[2];
}
