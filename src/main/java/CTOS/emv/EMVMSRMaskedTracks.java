package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     int  track1maskedDataLen;   /**< length of masked track1
 *     void *track1maskedData;     /**< masked track1 data
 *     int  track2maskedDataLen;   /**< length of masked track2
 *     void *track2maskedData;     /**< masked track2 data
 *     int  track3maskedDataLen;   /**< length of masked track3
 *     void *track3maskedData;     /**< masked track3 data
 * } EMVMSRMaskedTracks;
 * </pre>
 */
public class EMVMSRMaskedTracks {
    public int  track1maskedDataLen;   ///< length of masked track1
    public byte [] track1maskedData;   ///< masked track1 data
    public int  track2maskedDataLen;   ///< length of masked track2
    public byte [] track2maskedData;   ///< masked track2 data
    public int  track3maskedDataLen;   ///< length of masked track3
    public byte [] track3maskedData;   ///< masked track3 data
}
