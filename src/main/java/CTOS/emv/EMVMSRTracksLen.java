package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     unsigned char  track1Enabled;  /**< track1 enabled
 *     int  track1Len;                /**< length of track1
 *     unsigned char  track2Enabled;  /**< track2 enabled
 *     int  track2Len;                /**< length of track2
 *     unsigned char  track3Enabled;  /**< track3 enabled
 *     int  track3Len;                /**< length of track3
 * } EMVMSRTracksLen;
 * </pre>
 */
public class EMVMSRTracksLen {
    public boolean track1Enabled;   ///< track1 enabled
    public int  track1Len;          ///< length of track1
    public boolean track2Enabled;   ///< track2 enabled
    public int  track2Len;          ///< length of track2
    public boolean track3Enabled;   ///< track3 enabled
    public int  track3Len;          ///< length of track3
}
