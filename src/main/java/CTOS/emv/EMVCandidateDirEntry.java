package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     int              appIdx;             /**< Index of the candidate application.
 *     int              maxDirEntrySize;    /**< Size of dirEntry offered by the caller.
 *     int              dirEntryLen;        /**< Length of the returned directory entry.
 *     unsigned char    *dirEntry;          /**< Returned directory entry.
 * } EMVCandidateDirEntry;
 * </pre>
 */
public class EMVCandidateDirEntry {
    public int      appIdx;             ///< Index of the candidate application.
    public int      maxDirEntrySize;    ///< Size of dirEntry offered by the caller.
    public int      dirEntryLen;        ///< Length of the returned directory entry.
    /**
     * Allocated up front: the library copies the entry into this array. The reply arrives in a
     * 2048-byte buffer, so 2048 bytes always suffice.
     */
    public byte[]   dirEntry = new byte[2048];  ///< Returned directory entry.
}
