package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     int              maxRspBufSize;  /**< Size of rspBuf offered by the caller.
 *     int              rspBufLen;      /**< Length of the returned response.
 *     unsigned char    *rspBuf;        /**< Returned PSE response.
 * } EMVTxnPSERsp;
 * </pre>
 */
public class EMVTxnPSERsp {
    public int      maxRspBufSize;  ///< Size of rspBuf offered by the caller.
    public int      rspBufLen;      ///< Length of the returned response.
    /**
     * Allocated up front: the library copies the response into this array. The reply arrives in a
     * 2048-byte buffer, so 2048 bytes always suffice.
     */
    public byte[]   rspBuf = new byte[2048];    ///< Returned PSE response.
}
