package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     int          version;   /**< Added the parameter "version" to trace the members information.
 *     unsigned int tag;       /**< Tag.
 *     int          len;       /**< Length of value.
 *     unsigned char *value;   /**< Value.
 * } TlvData;
 * </pre>
 */
public class TlvData {
    public int      version;    ///< Added the parameter "version" to trace the members information.
    public int      tag;        ///< Tag.
    public int      len;        ///< Length of value.
    public byte[]   value;      ///< Value.
}
