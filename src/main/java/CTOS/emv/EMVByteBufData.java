package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     unsigned char *dataBuf;   /**< buffer
 *     int           dataLen;    /**< length of data in the buffer
 * } EMVByteBufData;
 * </pre>
 */
public class EMVByteBufData {
    public byte[]   dataBuf;    ///< buffer
    public int      dataLen;    ///< length of data in the buffer
}
