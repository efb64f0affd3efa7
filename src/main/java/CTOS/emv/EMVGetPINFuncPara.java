package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     unsigned char    isInternalPINPad;           /**< Use the built-in PIN pad.
 *     int              version;                    /**< Added the parameter "version" to trace the members information.
 *     int              timeout;                    /**< PIN entry timeout.
 *     unsigned char    maxPINDigitLength;          /**< Maximum number of PIN digits.
 *     unsigned char    minPINDigitLength;          /**< Minimum number of PIN digits.
 *     unsigned short   onlinePINCipherKeySet;      /**< Key set for online PIN encryption.
 *     unsigned short   onlinePINCipherKeyIndex;    /**< Key index for online PIN encryption.
 * } EMVGetPINFuncPara;
 * </pre>
 */
public class EMVGetPINFuncPara {
    public byte     isInternalPINPad;           ///< Use the built-in PIN pad.
    /**
     * Only the low 8 bits are sent.
     */
    public int      version;                    ///< Added the parameter "version" to trace the members information.
    public int      timeout;                    ///< PIN entry timeout.
    public byte     maxPINDigitLength;          ///< Maximum number of PIN digits.
    public byte     minPINDigitLength;          ///< Minimum number of PIN digits.
    /**
     * The key set and index are each sent as two big-endian bytes.
     */
    public int      onlinePINCipherKeySet;      ///< Key set for online PIN encryption.
    public int      onlinePINCipherKeyIndex;    ///< Key index for online PIN encryption.
}
