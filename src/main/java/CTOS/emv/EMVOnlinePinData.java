package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     unsigned char    isOnlinePinRquired;     /**< Online PIN is required.
 *     unsigned char    pinLen;                 /**< Length of pin.
 *     unsigned char    *pin;                   /**< PIN block.
 * } EMVOnlinePinData;
 * </pre>
 */
public class EMVOnlinePinData {
    public boolean  isOnlinePinRquired;     ///< Online PIN is required.
    /**
     * pin is sent only when this is 1 or more; any other value is reset to 0 and no PIN is sent.
     */
    public byte     pinLen;                 ///< Length of pin.
    public byte[]   pin;                    ///< PIN block.
}
