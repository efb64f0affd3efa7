package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     int                     version;
 *     unsigned char           keyType;
 *     int                     cipherKeySet;
 *     int                     cipherKeyIndex;
 *     unsigned char           cipherMethod;
 *     unsigned char           ICV[16];                   /**< eg: if ICV=31, the data member is 0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31
 *     unsigned char           ICVLen;                    /**< ICV length
 *     unsigned char           checksumType;              /**< 0: CRC;  1: Xor
 *     unsigned char           paddingMethod;             /**< 0:ISO 1044_1; 1:ASCII "0"; 2:ASCII blank; 3:ASCII F
 *     unsigned char           LRCIncluded;               /**< Coding method for kb 0: no; 1: yes
 *     unsigned char           SS_ESIncluded;             /**< Coding method for kb 0: no; 1: yes
 *     unsigned char           isKSNFixed;                /**< Coding method for kb 0: no; 1: yes
 *     int                     derivedKeyType;            /**< Key type: 1:DES; 2:AES
 *     int                     derivedKeyUsage;           /**< 0x01:Encryption; 0x02:Decryption
 *     unsigned char           macPara;
 *     int                     macCipherKeySet;
 *     int                     macCipherKeyIndex;
 *     unsigned char           macCipherMethod;
 *     unsigned char           macICV[16];
 *     unsigned char           macICVLen;
 *     unsigned char           macIsKSNFixed;
 *     int                     macDerivedKeyType;
 *     int                     macDerivedKeyUsage;
 * } EMVSecureDataInfo;
 * </pre>
 */
/*	Field					Length			Description
 *
 *	Max length of ICV data	16 bytes		Maximum length of ICV data
 *	ICV length				1 byte			BIN2HEX. Example: 4 BYTE ICV, then the length = 0x04.
 *																Then actual ICV = ICV data up to ICV length
 *	ICV data					16 bytes		Assume the ICV used 31,31,31,31, the ICV data should be:
 *																0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31
 *	Cipher Method			1 byte			0=ECB, 1=CBC
 *	Checksum Type			1 byte			0=CRC, 1=XOR
 *	Padding Method			1 byte			0=ISO1044_1, 1=0x00, 2=0x20, 3=0xFF
 *	LRC Included			1 byte			0 = No, 1=Yes
 *	SS/ES Included			1 byte			0 = No, 1=Yes
 *
 *	The following fields are in case the Data Security uses DUKPT
 *	Parameter
 *	Is KSN Fixed?			1 byte			0 = No, 1=Yes
 *	Derived Key Type		1 byte			1=DES, 2=AES
 *	Derived Key Usage		1 byte			1=encryption, 2=decryption
 */
public class EMVSecureDataInfo {
	public int                     version;
	public byte                    keyType;
	public int                     cipherKeySet;
	public int                     cipherKeyIndex;
	/**
	 * 0 selects ECB and 1 selects CBC, per the table above.
	 */
	public byte            		cipherMethod;
	/**
	 * Null on construction, unlike the struct's fixed 16-byte array; assign an array of up to 16
	 * bytes.
	 */
	public byte                    ICV[];                      /**< eg: if ICV=31, the data member is 0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31-0x31 */
	/**
	 * Counts the ICV bytes actually used: a 4-byte ICV sets this to 0x04, and only ICV[0] to
	 * ICV[3] apply.
	 */
	public byte                    ICVLen;                     /**< ICV length */
	public byte                    checksumType;               /**< 0: CRC;  1: Xor */
	public byte                    paddingMethod;              /**< 0:ISO 1044_1; 1:ASCII "0"; 2:ASCII blank; 3:ASCII F */
	public byte                    LRCIncluded;                /**< Coding method for kb 0: no; 1: yes */
	public byte                    SS_ESIncluded;              /**< Coding method for kb 0: no; 1: yes */
	/**
	 * This field and the two derived key fields below apply only when the data security uses
	 * DUKPT.
	 */
	public byte                    isKSNFixed;                 /**< Coding method for kb 0: no; 1: yes */
	public int                     derivedKeyType;             /**< Key type: 1:DES; 2:AES */
	public int                     derivedKeyUsage;            /**< 0x01:Encryption; 0x02:Decryption */
	/**
	 * The mac-prefixed members below repeat the key set, index, cipher method, ICV, KSN and
	 * derived key settings.
	 */
	public byte                    macPara;
	public int                     macCipherKeySet;
	public int                     macCipherKeyIndex;
	public byte                    macCipherMethod;
	/**
	 * Also null on construction; macICVLen gives the used bytes in the same way as ICVLen does for
	 * ICV.
	 */
	public byte                    macICV[];
	public byte                    macICVLen;
	public byte                    macIsKSNFixed;
	public int                     macDerivedKeyType;
	public int                     macDerivedKeyUsage;
}
