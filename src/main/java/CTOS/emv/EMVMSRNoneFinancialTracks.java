package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     int  version;           /**< Added the parameter "version" to trace the members information.
 *     int  track1DataLen;     /**< length of track1
 *     void *track1Data;       /**< track1 data
 *     int  track2DataLen;     /**< length of track2
 *     void *track2Data;       /**< track2 data
 *     int  track3DataLen;     /**< length of track3
 *     void *track3Data;       /**< track3 data
 *     unsigned char  trackStatus;  /**< Track Status bit wise, bit0 for track 1 0x01, bit1 for track2 0x02, bit2 for track3 0x04)
 *     int  retrunCode;        /**< return code
 * } EMVMSRNoneFinancialTracks;
 * </pre>
 */
public class EMVMSRNoneFinancialTracks {
	public int  version;           ///< Added the parameter "version" to trace the members information.
    public int  track1DataLen;     ///< length of track1
    /**
     * Each track's length is a separate field from its array, mirroring the struct's length and
     * pointer pairs.
     */
    public byte [] track1Data;       ///< track1 data
    public int  track2DataLen;     ///< length of track2
    public byte [] track2Data;       ///< track2 data
    public int  track3DataLen;     ///< length of track3
    public byte [] track3Data;       ///< track3 data
    /**
     * Bits combine: flagging tracks 1 and 3 gives 0x01 | 0x04 = 0x05, with bit 0x02 left clear.
     */
    public byte trackStatus;       ///< Track Status bit wise, bit0 for track 1 0x01, bit1 for track2 0x02, bit2 for track3 0x04)
    public int  retrunCode;        ///< return code
}
