package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     unsigned char    aidLen;     /**< Length of AID.
 *     unsigned char    *aid;       /**< AID.
 *     unsigned char    asi;        /**< Application selection indicator.
 * } EMVApplicationPara;
 * </pre>
 */
public class EMVApplicationPara {
    public byte     aidLen;     ///< Length of AID.
    public byte[]   aid;        ///< AID.
    public byte     asi;        ///< Application selection indicator.
}
