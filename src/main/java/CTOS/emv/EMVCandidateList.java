package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     unsigned char        newSel;                     /**< New selection flag.
 *     int                  maxCandidateNum;            /**< Number of entries candidateBuf can take.
 *     int                  candidateNum;               /**< Number of candidates returned.
 *     struct EMVAppInfo    *candidateBuf;              /**< Candidate applications.
 *     unsigned char        isCardholderConfirmation;   /**< Cardholder confirmation required.
 * } EMVCandidateList;
 * </pre>
 */
public class EMVCandidateList {
    public byte     newSel;                     ///< New selection flag.
    public int      maxCandidateNum;            ///< Number of entries candidateBuf can take.
    public int      candidateNum;               ///< Number of candidates returned.
    /**
     * Supplied by the caller: the library fills the label and AID of entries 0 to candidateNum - 1
     * in place, so it must hold maxCandidateNum non-null entries.
     */
    public EMVAppInfo[] candidateBuf;           ///< Candidate applications.
    public boolean  isCardholderConfirmation;   ///< Cardholder confirmation required.
}
