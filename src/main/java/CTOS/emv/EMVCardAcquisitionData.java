package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     struct EMVByteBufData tlv;                 /**< tlv buffer & length
 *     struct EMVByteBufData aid;                 /**< aid buffer & length
 *     struct EMVByteBufData pan;                 /**< pan buffer & length
 *     struct EMVByteBufData issuerCountryCode;   /**< issuer country code buffer & length
 * } EMVCardAcquisitionData;
 * </pre>
 */
public class EMVCardAcquisitionData {
	
	/**
	 * All four start null; each EMVByteBufData carries its own buffer and length, as in the struct
	 * above.
	 */
	public EMVByteBufData tlv;                 	///< tlv buffer & length
    public EMVByteBufData aid;                 	///< aid buffer & length
    public EMVByteBufData pan;                 	///< pan buffer & length
    public EMVByteBufData issuerCountryCode;   	///< issuer country code buffer & length
}
