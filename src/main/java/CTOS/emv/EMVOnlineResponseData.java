package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     unsigned char    action;                         /**< Outcome of the online authorization.
 *     unsigned char    authorizationCode[2];           /**< Authorization response code.
 *     int              issuerAuthenticationDataLen;    /**< Length of issuerAuthenticationData.
 *     unsigned char    *issuerAuthenticationData;      /**< Issuer authentication data.
 *     int              issuerScriptLen;                /**< Length of issuerScript.
 *     unsigned char    *issuerScript;                  /**< Issuer script.
 * } EMVOnlineResponseData;
 * </pre>
 */
public class EMVOnlineResponseData {
    public byte     action;                         ///< Outcome of the online authorization.
    /**
     * Allocated up front: txnCompletion always sends these 2 bytes.
     */
    public byte[]   authorizationCode = new byte[2];    ///< Authorization response code.
    public int      issuerAuthenticationDataLen;    ///< Length of issuerAuthenticationData.
    public byte[]   issuerAuthenticationData;       ///< Issuer authentication data.
    public int      issuerScriptLen;                ///< Length of issuerScript.
    public byte[]   issuerScript;                   ///< Issuer script.
}
