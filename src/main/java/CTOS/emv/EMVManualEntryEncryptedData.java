package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     int              encryptedDataLen;               /**< Length of encryptedData.
 *     unsigned char    *encryptedData;                 /**< Encrypted manual entry data.
 *     int              checksumLen;                    /**< Length of checksum.
 *     unsigned char    *checksum;                      /**< Checksum.
 *     int              KSNLen;                         /**< Length of KSN.
 *     unsigned char    *KSN;                           /**< Key serial number.
 *     int              additionalEncryptedDataLen;     /**< Length of additionalEncryptedData.
 *     unsigned char    *additionalEncryptedData;       /**< Encrypted additional entry data.
 *     int              additionalChecksumLen;          /**< Length of additionalChecksum.
 *     unsigned char    *additionalChecksum;            /**< Checksum of the additional data.
 *     int              additionalKSNLen;               /**< Length of additionalKSN.
 *     unsigned char    *additionalKSN;                 /**< Key serial number of the additional data.
 * } EMVManualEntryEncryptedData;
 * </pre>
 */
public class EMVManualEntryEncryptedData {
    /**
     * Each array is created by getEncryptedManualEntry only when its length is above 0; otherwise
     * it keeps its previous contents, so read each array only up to its length field.
     */
    public int      encryptedDataLen;               ///< Length of encryptedData.
    public byte[]   encryptedData;                  ///< Encrypted manual entry data.
    public int      checksumLen;                    ///< Length of checksum.
    public byte[]   checksum;                       ///< Checksum.
    public int      KSNLen;                         ///< Length of KSN.
    public byte[]   KSN;                            ///< Key serial number.
    /**
     * The additional fields are filled only by a version 2 or later reply.
     */
    public int      additionalEncryptedDataLen;     ///< Length of additionalEncryptedData.
    public byte[]   additionalEncryptedData;        ///< Encrypted additional entry data.
    public int      additionalChecksumLen;          ///< Length of additionalChecksum.
    public byte[]   additionalChecksum;             ///< Checksum of the additional data.
    public int      additionalKSNLen;               ///< Length of additionalKSN.
    public byte[]   additionalKSN;                  ///< Key serial number of the additional data.
}
