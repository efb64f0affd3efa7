package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     int          version;           /**< Added the parameter "version" to trace the members information.
 *     int          tlvDataNum;        /**< Current count of tlv data.
 *     struct TlvData      *tlvData;   /**< Pointers to TlvData.
 * } TlvDataArray;
 * </pre>
 */
public class TlvDataArray {
	public int          version;          ///< Added the parameter "version" to trace the members information.
    public int          tlvDataNum;       ///< Current count of tlv data.
    /**
     * Null until assigned; tlvDataNum holds the count separately from this array's length.
     */
    public TlvData   		tlvData[];     ///< Pointers to TlvData.
}
