package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     int  track1EncryptedDataLen;
 *     void *track1EncryptedData;   /**< encrypted track1 data
 *     int  track1ChecksumLen;
 *     void *track1Checksum;   /**< checksum of track1
 *     int  track1KSNLen;
 *     void *track1KSN;   /**< KSN of track1
 *     int  track2EncryptedDataLen;
 *     void *track2EncryptedData;   /**< encrypted track2 data
 *     int  track2ChecksumLen;
 *     void *track2Checksum;   /**< checksum of track2
 *     int  track2KSNLen;
 *     void *track2KSN;   /**< KSN of track2
 *     int  track3EncryptedDataLen;
 *     void *track3EncryptedData;   /**< encrypted track3 data
 *     int  track3ChecksumLen;
 *     void *track3Checksum;   /**< checksum of track3
 *     int  track3KSNLen;
 *     void *track3KSN;   /**< KSN of track3
 * } EMVMSREncryptedTracks;
 * </pre>
 */
public class EMVMSREncryptedTracks {
    public int  track1EncryptedDataLen;
    public byte [] track1EncryptedData;   ///< encrypted track1 data
    public int  track1ChecksumLen;
    public byte [] track1Checksum;   ///< checksum of track1
    public int  track1KSNLen;
    public byte [] track1KSN;   ///< KSN of track1
    public int  track2EncryptedDataLen;
    public byte [] track2EncryptedData;   ///< encrypted track2 data
    public int  track2ChecksumLen;
    public byte [] track2Checksum;   ///< checksum of track2
    public int  track2KSNLen;
    public byte [] track2KSN;   ///< KSN of track2
    public int  track3EncryptedDataLen;
    public byte [] track3EncryptedData;   ///< encrypted track3 data
    public int  track3ChecksumLen;
    public byte [] track3Checksum;   ///< checksum of track3
    public int  track3KSNLen;
    public byte [] track3KSN;   ///< KSN of track3
}
