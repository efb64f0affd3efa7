package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     int              version;        /**< Added the parameter "version" to trace the members information.
 *     unsigned char    action;         /**< What the kernel does with this key.
 *     unsigned char    rid[5];         /**< Registered application provider identifier.
 *     unsigned char    index;          /**< CA public key index.
 *     unsigned short   modulusLen;     /**< Length of modulus.
 *     unsigned char    *modulus;       /**< Modulus.
 *     unsigned char    exponentLen;    /**< Length of exponent.
 *     unsigned char    *exponent;      /**< Exponent.
 *     unsigned char    hash[20];       /**< SHA-1 checksum of the key.
 * } CAPublicKeyEx;
 * </pre>
 */
public class CAPublicKeyEx {
    public int      version;        ///< Added the parameter "version" to trace the members information.
    public byte     action;         ///< What the kernel does with this key.
    /**
     * Allocated up front: capkSetEx always sends 5 RID bytes.
     */
    public byte[]   rid = new byte[5];      ///< Registered application provider identifier.
    public byte     index;          ///< CA public key index.
    /**
     * Sent as two big-endian bytes; exactly this many bytes are read from modulus.
     */
    public int      modulusLen;     ///< Length of modulus.
    public byte[]   modulus;        ///< Modulus.
    /**
     * Sent as one byte; exactly this many bytes are read from exponent.
     */
    public int      exponentLen;    ///< Length of exponent.
    public byte[]   exponent;       ///< Exponent.
    /**
     * Allocated up front: capkSetEx always sends 20 hash bytes.
     */
    public byte[]   hash = new byte[20];    ///< SHA-1 checksum of the key.
}
