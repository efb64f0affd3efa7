package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     int              tagListLen;     /**< Length of tagList.
 *     unsigned char    *tagList;       /**< Tags requested.
 *     int              maxTlvBufSize;  /**< Size of tlvBuf offered by the caller.
 *     int              tlvLen;         /**< Length of the returned TLV data.
 *     unsigned char    *tlvBuf;        /**< Returned TLV data.
 * } EMVDataGetExPara;
 * </pre>
 */
public class EMVDataGetExPara {
    public int      tagListLen;     ///< Length of tagList.
    public byte[]   tagList;        ///< Tags requested.
    /**
     * The returned data is copied only when tlvLen is below this value.
     */
    public int      maxTlvBufSize;  ///< Size of tlvBuf offered by the caller.
    public int      tlvLen;         ///< Length of the returned TLV data.
    /**
     * Allocated up front: the library copies the TLV data into this array. The reply arrives in a
     * 2048-byte buffer, so 2048 bytes always suffice.
     */
    public byte[]   tlvBuf = new byte[2048];    ///< Returned TLV data.
}
