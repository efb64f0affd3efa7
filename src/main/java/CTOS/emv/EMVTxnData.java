package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     int              version;        /**< Added the parameter "version" to trace the members information.
 *     unsigned char    posEntryMode;   /**< POS entry mode.
 *     unsigned char    txnType;        /**< Transaction type.
 *     unsigned char    txnDate[6];     /**< Transaction date.
 *     unsigned char    txnTime[6];     /**< Transaction time.
 *     unsigned char    amount[6];      /**< Amount, authorized.
 *     unsigned char    amountOther[6]; /**< Amount, other.
 * } EMVTxnData;
 * </pre>
 */
public class EMVTxnData {
    /**
     * Only the low 8 bits are sent.
     */
    public int      version;        ///< Added the parameter "version" to trace the members information.
    public byte     posEntryMode;   ///< POS entry mode.
    public byte     txnType;        ///< Transaction type.
    /**
     * Allocated up front: the library sends 6 bytes from each of the four arrays below.
     */
    public byte[]   txnDate = new byte[6];      ///< Transaction date.
    public byte[]   txnTime = new byte[6];      ///< Transaction time.
    public byte[]   amount = new byte[6];       ///< Amount, authorized.
    public byte[]   amountOther = new byte[6];  ///< Amount, other.
}
