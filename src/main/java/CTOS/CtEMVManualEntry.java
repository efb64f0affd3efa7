/*
 * Wraps manual card-data entry (PAN, expiry, CSC, address, ZIP): the public class forwards every
 * call to one inner EMV_ManualEntryClass, which encodes arguments into 2048-byte arrays and sends
 * them over two binder services found by name. Some calls go straight to a manetry_* method with a
 * 4-byte length before the payload; others go through serviceDispatch, framed by
 * SrvcDispatchPacker, and replies are parsed back out of the same array. Mask settings and the
 * session key live in Java fields until a later request sends them, and only initialize()
 * registers the callback that delivers events to the listener stored by registerEvent().
 */
package CTOS;

import CTOS.emv.EMVManualEntryEncryptedData;
import CTOS.emv.EMVManualEntryEvent;
import CTOS.emv.EMVManualEntryKeyInTimeout;
import CTOS.emv.EMVSecureDataInfo;

import android.binder.aidl.IEMVAPI;
import android.binder.aidl.IEMVManualEntryCallback;
import android.binder.aidl.IEMVManualEntryCallbackService;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Public facade in which each public method is a one-line delegation to the inner manualEntry
 * object, so the wire formats, service lookup and error mapping all live in EMV_ManualEntryClass
 * below. Results come from the 0x62xxxxxx family (service results), the 0x0E01xxxx family (local
 * packing, parsing and binder failures), or -1 from the direct manetry_* calls when the binder
 * call throws before returning a value.
 */
public class CtEMVManualEntry {
	
	/**
	 * Created with each CtEMVManualEntry, so constructing this class runs the service lookups of
	 * the EMV_ManualEntryClass constructor on the calling thread. With neither service registered,
	 * each lookup makes 41 attempts with a 3000 ms sleep after each, about 123 s per service and
	 * roughly 246 s before the constructor returns.
	 */
	private EMV_ManualEntryClass manualEntry = new EMV_ManualEntryClass();
	/** No error */
	public static final int	d_EMVMKE_OK                                         =(0x00000000);
	/** Other errors occurred */
	public static final int	d_EMVMKE_ERR_CRITICAL_ERR                           =(0x62000001);
	/** Invalid input ICV, return when input ICV < 8 bytes or LRC is missing */
	public static final int	d_EMVMKE_ERR_ENCRYPTINFO_ICV_ERR_OR_MISSNG          =(0x62000002);
	/** Invalid function version no. */
	public static final int	d_EMVMKE_ERR_ENCRYPTINFO_VRESION_ERR                =(0x62000003);
	/** Manual entry key in not complete yet, could not read the Encrypted Manual Entry */
	public static final int	d_EMVMKE_ERR_NOT_KEY_IN_DONE                        =(0x62000004);
	/** Input parameter error */
	public static final int	d_EMVMKE_ERR_INVALID_INPUT_PARA                     =(0x62000005);
	/** Manual Entry Encryption error */
	public static final int	d_EMVMKE_ERR_ENTRY_ENC_ERR                          =(0x62000006);
	/** Checksum check error - Manual entry checksum does not match */
	public static final int	d_EMVMKE_ERR_ENTRY_CHECKSUM_ERR                     =(0x62000007);
	/** LRC generation error - Error occurred when generating LRC */
	public static final int	d_EMVMKE_ERR_ENTRY_GEN_LRC_ERR                      =(0x62000008);
	/** Have not read encrypted data yet */
	public static final int	d_EMVMKE_ERR_ENCRYPT_DATA_NOT_READ                  =(0x62000009);
	/** User cancel manual entry */
	public static final int	d_EMVMKE_ERR_KEY_IN_CANCEL                          =(0x6200000A);
	/** PIN PAD malfunction error */
	public static final int	d_EMVMKE_ERR_PIN_PAD_MALFUNCTION                    =(0x6200000B);
	/** Timeout error */
	public static final int	d_EMVMKE_ERR_KEY_IN_TIMEOUT                         =(0x6200000C);
	/** Input range is invalid - Cannot set this range to pin pad */
	public static final int	d_EMVMKE_ERR_KEY_IN_LEN_RANGE_DATA_OVER_SIZE        =(0x6200000E);
	/** User hit Bypass in progress */
	public static final int	d_EMVEXT_ERR_MANUAL_ENTRY_KEY_IN_BYPASS             =(0x62000010);
	/** Function not performed */
	public static final int	d_JAR_ERR_FUN_NOT_PERFORM                            =(0x0E010001);
	/** Pack data error as parameters input */
	public static final int	d_JAR_ERR_PACK_DATA_ERROR                            =(0x0E010002);
	/** Unpack data error as output */
	public static final int	d_JAR_ERR_UNPACK_DATA_ERROR                          =(0x0E010003);
	/** Return data missing */
	public static final int	d_JAR_ERR_RSP_DATA_MISSING                           =(0x0E010004);
	/** Return data length error */
	public static final int	d_JAR_ERR_RSP_DATA_LEN_ERROR                         =(0x0E010005);
	/** Return data format incorrect */
	public static final int	d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT                  =(0x0E010006);
	/** CService pack data error */
	public static final int	d_JAR_ERR_SRVC_PACK_DATA_ERROR                       =(0x0E010007);
	/** CService unpack data error */
	public static final int	d_JAR_ERR_SRVC_UNPACK_DATA_ERROR                     =(0x0E010008);
	/** CService not unpack data */
	public static final int	d_JAR_ERR_SRVC_NO_UNPACK_DATA                        =(0x0E010009);
	/** Service error (AIDL or the other error) */
	public static final int	d_JAR_ERR_SERVICE_ERROR                              =(0x0E01000A);
	
	// Key In Type
	/** Key In data type is PAN */
	public static final int d_EMVMKE_KEY_IN_TYPE_PAN = 0;
	/** Key In data type is EXP */
	public static final int d_EMVMKE_KEY_IN_TYPE_EXP = 1;
	/** Key In data type is CSC */
	public static final int d_EMVMKE_KEY_IN_TYPE_CSC = 2;
	/** Key In data type is Address */
	public static final int d_EMVMKE_KEY_IN_TYPE_ADR = 4;	
	/** Key In data type is ZIP code */
	public static final int d_EMVMKE_KEY_IN_TYPE_ZIP = 5;	
	
	// EXP Key In Format
	/** Expiry Date (EXP) Key In Format - YY/MM */
	public static final int d_EMVMKE_EXP_KEY_IN_YYMM = 0;
	/** Expiry Date (EXP) Key In Format - MM/YY */
	public static final int d_EMVMKE_EXP_KEY_IN_MMYY = 1;

	// Serial buffer layout
	private static final int d_SERIAL_BUF_START_INDEX_FOR_CMD_ID = 4;
	/**
	 * Request frame built by SrvcDispatchPacker.pack: bytes 0-3 hold the total length minus 4,
	 * bytes 4-7 the command id, bytes 8-11 the data length, and the data starts at byte 12.
	 */
	private static final int d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN = 8;
	private static final int d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA = 12;
	private static final int d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN = 4;
	/**
	 * Size of every request array and of the pack buffer. The reply is read back from the same
	 * array, so it must also fit in 2048 bytes; a dispatch payload can be at most 2048 - 12 = 2036
	 * bytes before pack() fails with an index exception.
	 */
	private static final int d_SERIAL_DATA_BUF_MAX_SIZE = 2048;
	
	static {
		// Show the library version
		CTOS_CtEMV_VERSION.showVersion();
		System.out.println("Enter CtEMVManualEntry");
	}
	
	
	/** 
	 * <b>Description</b>
	 * <p> Initial manual entry library.
	 * 
	 * @return
	 * <ul>
	 * <li><b>```d_EMVMKE_OK```: </b> If successful.</li>
	 * <li>Other values: error code.</li>
	 * </ul>
	 */
	public final int initialize() {
		// Besides calling the service, this resets the mask character and the four PAN/EXP mask
		// settings to their constructor defaults, so any mask set earlier must be set again after
		// initialize().
		return manualEntry.initialize();
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * Set the secure data info used before get encrypted manual entry data.
	 * 
	 * @param encryptInfo Encrypting information.
	 * @return
	 * <ul>
	 * <li><b>```d_EMVMKE_OK```: </b> If successful</li>
	 * <li><b>```d_JAR_ERR_PACK_DATA_ERROR```: </b> Pack data error.</li>
	 * <li><b>```d_JAR_ERR_UNPACK_DATA_ERROR```: </b> Unpack data error.</li>
	 * <li><b>```d_JAR_ERR_SERVICE_ERROR```: </b> Service error (AIDL or the other error)</li>
	 * <li>Other values: error code.</li>
	 * </ul>
	 */
	public final int setEncryptInfo(EMVSecureDataInfo encryptInfo) {
		// The info is serialized and sent at once; nothing from encryptInfo is kept in a Java
		// field, so a later change to the object has no effect until this is called again.
		return manualEntry.setEncryptInfoINTERNAL(encryptInfo);
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * Set the encrypted session key (SK) used by getEncryptedManualEntry().
	 * 
	 * @param encryptedSessionKey Encrypted SK buffer.
	 * @param encryptedSessionKeyLen Encrypted SK length.
	 * @return
	 * <ul>
	 * <li><b>```d_EMVMKE_OK```: </b> If successful</li>
	 * <br><b>Note:</b>
	 * <li>If you set Encrypted Session Key another time, the internal stored one in Java Side will be overwritten</li>
	 * </ul>
	 */
	public final int setEncrpytedSK(byte[] encryptedSessionKey, int encryptedSessionKeyLen) {
		// Only stored in Java fields; the key travels to the service inside the request made by
		// getEncryptedManualEntry().
		return manualEntry.setEncryptedSK(encryptedSessionKey, encryptedSessionKeyLen);
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * Set the mask char sent with the following key in calls.
	 * 
	 * @param maskChar PAN mask char.
	 * @return
	 * <ul>
	 * <li><b>```d_EMVMKE_OK```: </b> If successful</li>
	 * </ul>
	 */
	public final int setMaskChar(byte maskChar) {
		// Stored only; the character is written into every keyin request, including keyinDone, so
		// it applies to sequences loaded after this call.
		return manualEntry.setMaskChar(maskChar);
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * Set the mask for PAN digits 1-6, sent with keyinPAN().
	 * 
	 * @param maskNum PAN mask 1-6 digits.
	 * @return
	 * <ul>
	 * <li><b>```d_EMVMKE_OK```: </b> If successful</li>
	 * </ul>
	 */
	public final int maskPANDigits1To6(byte maskNum) {
		// Mask values are kept in Java fields until keyinPAN() packs them, so setting one after
		// keyinPAN() does not change the sequence already loaded.
		return manualEntry.maskPANDigits1To6(maskNum);
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * Set the mask for PAN digits 13-16, sent with keyinPAN().
	 * 
	 * @param maskNum PAN mask 13-16 digits.
	 * @return
	 * <ul>
	 * <li><b>```d_EMVMKE_OK```: </b> If successful</li>
	 * </ul>
	 */
	public final int maskPANDigits13To16(byte maskNum) {
		return manualEntry.maskPANDigits13To16(maskNum);
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * Set the mask for last digits of PAN, sent with keyinPAN().
	 * 
	 * @param maskNum
	 * <ul>
	 * <li>- 0xFF : Not mask digit</li>
	 * </ul>
	 * @return
	 * <ul>
	 * <li><b>```d_EMVMKE_OK```: </b> If successful</li>
	 * </ul>
	 */
	public final int maskPANLastDigits(byte maskNum) {
		// Passing 0xFF, the default, leaves the last-digit mask out of the keyinPAN() request and
		// lowers the mask count sent there from 3 to 2.
		return manualEntry.maskPANLastDigits(maskNum);
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * Set the mask for EXP digits 1-4, sent with keyinEXP().
	 * 
	 * @param maskNum EXP mask 1-4 digits.
	 * @return
	 * <ul>
	 * <li><b>```d_EMVMKE_OK```: </b> If successful</li>
	 * </ul>
	 */
	public final int maskEXPDigits1To4(byte maskNum) {
		// Sent only by keyinEXP(), as its single mask byte.
		return manualEntry.maskEXPDigits1To4(maskNum);
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * Load PAN key in sequence to Key Pad.
	 * 
	 * @param ptrKeyInSeq Key in sequence; each entry holds five int values.
	 * @return
	 * <ul>
	 * <li><b>```d_EMVMKE_OK```: </b> If successful</li>
	 * <li>Other values: error code.</li>
	 * </ul>
	 */
	public final int keyinPAN(int[][] ptrKeyInSeq) {
		// Returns -1 when the sequence cannot be packed or the binder call throws, since both are
		// caught inside the inner method.
		return manualEntry.keyinPAN(ptrKeyInSeq);
	}
	
	/**
	 * <b>Description</b>
	 * <p>
	 * Load EXP key in sequence to Key Pad.
	 * 
	 * @param ptrKeyInSeq Key in sequence; each entry holds five int values.
	 * @return
	 * <ul>
	 * <li><b>```d_EMVMKE_OK```: </b> If successful</li>
	 * <li>Other values: error code.</li>
	 * </ul>
	 */
	public final int keyinEXP(int[][] ptrKeyInSeq) {
		return manualEntry.keyinEXP(ptrKeyInSeq);
	}
	
	/**
	 * <b>Description</b>
	 * <p>
	 * Load CSC key in sequence to Key Pad.
	 * 
	 * @param ptrKeyInSeq Key in sequence; each entry holds five int values.
	 * @return
	 * <ul>
	 * <li><b>```d_EMVMKE_OK```: </b> If successful</li>
	 * <li>Other values: error code.</li>
	 * </ul>
	 */
	public final int keyinCSC(int[][] ptrKeyInSeq) {
		return manualEntry.keyinCSC(ptrKeyInSeq);
	}
	
	/**
	 * <b>Description</b>
	 * <p>
	 * Load address key in sequence to Key Pad.
	 * 
	 * @param ptrKeyInSeq Key in sequence; each entry holds five int values.
	 * @return
	 * <ul>
	 * <li><b>```d_EMVMKE_OK```: </b> If successful</li>
	 * <li>Other values: error code.</li>
	 * </ul>
	 */
	public final int keyinADR(int[][] ptrKeyInSeq) {
		return manualEntry.keyinADR(ptrKeyInSeq);
	}
	
	/**
	 * <b>Description</b>
	 * <p>
	 * Load ZIP code key in sequence to Key Pad.
	 * 
	 * @param ptrKeyInSeq Key in sequence; each entry holds five int values.
	 * @return
	 * <ul>
	 * <li><b>```d_EMVMKE_OK```: </b> If successful</li>
	 * <li>Other values: error code.</li>
	 * </ul>
	 */
	public final int keyinZIP(int[][] ptrKeyInSeq) {
		return manualEntry.keyinZIP(ptrKeyInSeq);
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * Let us know that finish to setting key injection, so we must call it after finish keyin data.
	 *  <br>
	 * <b><font color=red>Note: Must call this API before getEncryptedManualEntry().</font></b>
	 * 
	 * @return
	 * <ul>
	 * <li><b>```d_EMVMKE_OK```: </b> If successful</li>
	 * <li>Other values: error code.</li>
	 * </ul>
	 */
	public final int keyinDone() {
		// Sends a fixed 16-entry sequence built inside the inner method, so no caller data is
		// needed.
		return manualEntry.keyinDone();
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * Get encrypted manual entry data.
	 * 
	 * @param outEncryptedManualEntryData Output encrypted manual entry data structure.
	 * @return
	 * <ul>
	 * <li><b>```d_EMVMKE_OK```: </b> If successful</li>
	 * <li><b>```d_JAR_ERR_PACK_DATA_ERROR```: </b> Pack data error.</li>
	 * <li><b>```d_JAR_ERR_UNPACK_DATA_ERROR```: </b> Unpack data error.</li>
	 * <li><b>```d_JAR_ERR_SERVICE_ERROR```: </b> Service error (AIDL or the other error)</li>
	 * <li>Other values: error code.</li>
	 * </ul>
	 */
	public final int getEncryptedManualEntry(EMVManualEntryEncryptedData outEncryptedManualEntryData) {
		// The result's length fields are reset before parsing even when the service reports an
		// error, so after a non-zero return they read 0 unless an exception struck before that
		// reset.
		return manualEntry.getEncryptedManualEntryINTERNAL(outEncryptedManualEntryData);
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * Get manual Entry length.
	 * 
	 * @return Returns the length of manual entry data.
	 */
	public final int getManualEntryLen() {
		// An error and an empty entry both come back as 0; the service return code is not passed
		// on.
		return manualEntry.getManualEntryLen();
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * Get masked manual Entry data.
	 * 
	 * @return Returns the masked manual entry data, or null on failure.
	 */
	public final byte[] getMaskedManualEntry() {
		// null stands for a service error, an empty reply, or an inner length that is negative or
		// runs past the buffer.
		return manualEntry.getMaskedManualEntry();
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * Get masked PAN data.
	 * 
	 * @return Returns the masked PAN data, or null on failure.
	 */
	public final byte[] getMaskedPAN() {
		return manualEntry.getMaskedPAN();
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * Get additional entry data.
	 * 
	 * @return The Additional EMV Manual Entry Data, null if there is none. If failed, you would get the 4 byte error code.
	 */
	public final byte[] getAdditionalEntry() {
		// On failure the four bytes are the code big-endian, e.g. d_JAR_ERR_SERVICE_ERROR becomes
		// 0x0E 0x01 0x00 0x0A; a 0x62xx service code is not widened by adjustRtn here.
		return manualEntry.getAdditionalEntryINTERNAL();
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * 
	 * Flush temporary buffer.
	 * 
	 * @return
	 * <ul>
	 * <li><b>```d_EMVMKE_OK```: </b> If successful</li>
	 * <li>Other values: error code.</li>
	 * </ul>
	 */	
	public final int flushBuffer() {
		// Binder failure gives -1; a 0x62xx service code is widened to the 0x620000xx form.
		return manualEntry.flushBuffer();
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * Register Event Callback.
	 *  <br>
	 * 
	 * @param evt Event handler of EMVManualEntryEvent interface
	 * @return
	 * <ul>
	 * <li><b>```d_EMVMKE_OK```: </b> If successful</li>
	 * <li>Other values: error code.</li>
	 * </ul>
	 */	
	public final int registerEvent(EMVManualEntryEvent evt) {
		// The listener is stored even when the service call fails, so events delivered later still
		// reach it.
		return manualEntry.registerEvent(evt);
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * 
	 * Set EXP KeyIn Format.
	 * 
	 * @param format
	 * <ul>
	 * <li><b>```d_EMVMKE_EXP_KEY_IN_YYMM```: </b> Expiry Date (EXP) Key In Format - YY/MM</li>
	 * <li><b>```d_EMVMKE_EXP_KEY_IN_MMYY```: </b> Expiry Date (EXP) Key In Format - MM/YY</li>
	 * </ul>
	 * @return d_EMVMKE_OK if successful, otherwise an error code.
	 * 
	 */	
	public final int setEXPKeyInFormat(int format) {
		// The format is cast to a byte and sent as is, so a value other than the two constants
		// reaches the service unchanged in its low byte.
		return manualEntry.setManualEntryEXPKeyInFormatINTERNAL(format);
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * 
	 * Set PAN Backspace Key Mode.
	 * 
	 * @param mode Backspace key mode.
	 * @return d_EMVMKE_OK if successful, otherwise an error code.
	 * 
	 */	
	public final int setPANBackspaceMode(byte mode) {
		// The public key-in type constants share values with the inner KEY_IN_TYPE_* bytes, so
		// this cast sends the same field id the keyin requests use.
		return manualEntry.setBackspaceModeINTERNAL((byte) d_EMVMKE_KEY_IN_TYPE_PAN, mode);
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * 
	 * Set EXP Backspace Key Mode.
	 * 
	 * @param mode Backspace key mode.
	 * @return d_EMVMKE_OK if successful, otherwise an error code.
	 * 
	 */	
	public final int setEXPBackspaceMode(byte mode) {
		return manualEntry.setBackspaceModeINTERNAL((byte) d_EMVMKE_KEY_IN_TYPE_EXP, mode);
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * 
	 * Set CSC Backspace Key Mode.
	 * 
	 * @param mode Backspace key mode.
	 * @return d_EMVMKE_OK if successful, otherwise an error code.
	 * 
	 */	
	public final int setCSCBackspaceMode(byte mode) {
		return manualEntry.setBackspaceModeINTERNAL((byte) d_EMVMKE_KEY_IN_TYPE_CSC, mode);
	}

	/** 
	 * <b>Description</b>
	 * <p>
	 * 
	 * Set ADR Backspace Key Mode.
	 * 
	 * @param mode Backspace key mode.
	 * @return d_EMVMKE_OK if successful, otherwise an error code.
	 * 
	 */	
	public final int setADRBackspaceMode(byte mode) {
		return manualEntry.setBackspaceModeINTERNAL((byte) d_EMVMKE_KEY_IN_TYPE_ADR, mode);
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * 
	 * Set ZIP Backspace Key Mode.
	 * 
	 * @param mode Backspace key mode.
	 * @return d_EMVMKE_OK if successful, otherwise an error code.
	 * 
	 */	
	public final int setZIPBackspaceMode(byte mode) {
		return manualEntry.setBackspaceModeINTERNAL((byte) d_EMVMKE_KEY_IN_TYPE_ZIP, mode);
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * 
	 * Set KeyIn Data Len Range Mode.
	 * 
	 * @param field
	 * <ul>
	 * <li><b>- 0x00 : PAN</b></li>
	 * <li><b>- 0x01 : EXP</b></li>
	 * <li><b>- 0x02 : CSC</b></li>
	 * <li><b>- 0x04 : ADR</b></li>
	 * <li><b>- 0x05 : ZIP</b></li>
	 * </ul>
	 * @param start_len Start length
	 * @param end_len End length
	 * @return d_EMVMKE_OK if successful, otherwise an error code.
	 * 
	 */	
	public final int setKeyInLenRange(byte field, byte start_len, byte end_len) {
		// Unlike the backspace setters, the field id comes straight from the caller, using the
		// codes listed above.
		return manualEntry.setKeyInLenRange(field, start_len, end_len);
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * 
	 * Cancel KeyIn Process.
	 * 
	 * @return d_EMVMKE_OK if successful, otherwise an error code.
	 * 
	 */	
	public final int cancelKeyin() {
		// Cancel, timeout and length-range results pass through adjustRtn, so 0x62xx service codes
		// come back in the 0x620000xx form.
		return manualEntry.cancelKeyinInternal();
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * 
	 * Set KeyIn Process Timeout.
	 * 
	 * @param param Key in timeout setting.
	 * 
	 * @return d_EMVMKE_OK if successful, otherwise an error code.
	 * 
	 */	
	public final int setKeyInTimeout(EMVManualEntryKeyInTimeout param) {
		return manualEntry.setKeyInTimeoutINTERNAL(param);
	}
	
	/** 
	 * <b>Description</b>
	 * <p>
	 * 
	 * Set PAN Show Digit Mode.
	 * 
	 * @param mode Show digit mode.
	 * @return d_EMVMKE_OK if successful, otherwise an error code.
	 * 
	 */	
	public final int setPANShowDigitMode(byte mode) {
		// Field id 0 equals d_EMVMKE_KEY_IN_TYPE_PAN; no other field is exposed for this setting
		// here.
		return manualEntry.setShowDigitModeINTERNAL((byte) 0, mode);
	}
	
	/**
	 * Builds one serviceDispatch request frame and parses its reply. Each dispatch method makes a
	 * new instance, so the isPack and isUnpack flags and the parsed reply fields describe that one
	 * call only. pack() writes into its own buffer, which the caller copies over the front of its
	 * request array before sending, and unpack() reads the reply from that array after the binder
	 * call.
	 */
	private class SrvcDispatchPacker {
		final static String TAG = "EMV_MaEntryClass";
		final static int version = 1;
		
		/**
		 * Filled by unpack() only; the getters below return 0 or a no-data code for them until a
		 * reply has been parsed.
		 */
		private int outReturnCode;
		private int outRtnLength;
		private int outDataIndex;
		private int outDataLength;
		/**
		 * Separate from the caller's array so the caller can build its payload at offset 0 and
		 * pack() can copy it to offset 12 without the two regions overlapping.
		 */
		private byte[] inPackBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
		private int inPackBufLength;
		private boolean isPack = false;
		private boolean isUnpack = false;
		
		/**
		 * Returns the whole 2048-byte buffer; getPackLen() tells how many leading bytes are valid.
		 */
		public byte[] getPackBuf() {
			return inPackBuf;
		}
		
		/**
		 * 0 until pack() succeeds; callers test for a positive value before copying and sending.
		 */
		public int getPackLen() {
			if(isPack)
				return inPackBufLength;
			return 0;
		}
		
		/**
		 * Lays out the frame and returns 0, or d_JAR_ERR_SRVC_PACK_DATA_ERROR if any step throws,
		 * e.g. when inDataLen exceeds 2036 or inData is shorter than inDataLen. Example: cmdId
		 * 4877 with 3 data bytes gives a 15-byte frame with total 11, id 00 00 13 0D, data length
		 * 3 and data at bytes 12-14.
		 */
		public int pack(int cmdId, byte[] inData, int inDataLen) {
			int rtn;
			try {
				int pOffset = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
				inPackBuf[pOffset++] = (byte)(cmdId >> 24);
				inPackBuf[pOffset++] = (byte)(cmdId >> 16);
				inPackBuf[pOffset++] = (byte)(cmdId >> 8);
				inPackBuf[pOffset++] = (byte)(cmdId >> 0);
				
				// A null inData or a non-positive length gives an empty payload; the frame is then
				// 12 bytes with a total of 8 and a data length of 0.
				pOffset = d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA;
				if(inDataLen > 0 && inData != null){
					System.arraycopy(inData, 0, inPackBuf, pOffset, inDataLen);
					pOffset += inDataLen;
				}
				inPackBufLength = pOffset;
				
				int dataLen = pOffset - d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA;
				// The total excludes its own four bytes but counts the command id and data length
				// fields.
				int totalLen = pOffset - 4;
				
				inPackBuf[0] = (byte)(totalLen >> 24);
				inPackBuf[1] = (byte)(totalLen >> 16);
				inPackBuf[2] = (byte)(totalLen >> 8);
				inPackBuf[3] = (byte)totalLen;
				
				pOffset = d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN;
				inPackBuf[pOffset++] = (byte)(dataLen >> 24);
				inPackBuf[pOffset++] = (byte)(dataLen >> 16);
				inPackBuf[pOffset++] = (byte)(dataLen >> 8);
				inPackBuf[pOffset++] = (byte)(dataLen >> 0);
				
				isPack = true;
				rtn = 0;
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				rtn = d_JAR_ERR_SRVC_PACK_DATA_ERROR;
			}
			return rtn;
		}
		
		/**
		 * Returns d_JAR_ERR_SRVC_NO_UNPACK_DATA until unpack() has parsed a reply.
		 */
		public int getReturnCode() {
			if(isUnpack)
				return outReturnCode;
			return d_JAR_ERR_SRVC_NO_UNPACK_DATA;
		}
		
		public int getReturnCodeLen() {
			if(isUnpack)
				return outRtnLength;
			return 0;
		}
		
		public int getDataIndex() {
			if(isUnpack)
				return outDataIndex;
			return 0;
		}
		
		public int getDataLen() {
			if(isUnpack)
				return outDataLength;
			return 0;
		}
		
		// Returns the service return code on success, or a JAR error code
		public int unpack(byte[] outData) {
			// Reply layout: bytes 0-3 total length, 4-7 command length (must equal total minus 4
			// and be at least 3), two bytes that are skipped, one byte giving the size of the
			// return code (0 to 4), the return code big-endian, then data. Any exception, such as
			// a short or null array, yields d_JAR_ERR_SRVC_UNPACK_DATA_ERROR.
			int rtn;
			try {
				int pIdx = 0;
				int totalLen = 0 + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(outData[pIdx++]) << 24)
						+ (ManualEntryTool.UnsignedConverter.unsignedByteToInt(outData[pIdx++]) << 16)
						+ (ManualEntryTool.UnsignedConverter.unsignedByteToInt(outData[pIdx++]) << 8)
						+ (ManualEntryTool.UnsignedConverter.unsignedByteToInt(outData[pIdx++]) << 0);
				if(totalLen == 0){
					rtn = d_JAR_ERR_RSP_DATA_MISSING;
				}else{
					int cmdLen = 0 + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(outData[pIdx++]) << 24)
							+ (ManualEntryTool.UnsignedConverter.unsignedByteToInt(outData[pIdx++]) << 16)
							+ (ManualEntryTool.UnsignedConverter.unsignedByteToInt(outData[pIdx++]) << 8)
							+ (ManualEntryTool.UnsignedConverter.unsignedByteToInt(outData[pIdx++]) << 0);
					if(cmdLen + 4 != totalLen){
						rtn = d_JAR_ERR_RSP_DATA_LEN_ERROR;
					}else if(cmdLen < 3){
						rtn = d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT;
					}else{
						// Skip 2 bytes before the return code length
						pIdx += 2;
						byte rtnLen = outData[pIdx++];
						rtn = 0;
						// With a size of 0 the return code stays 0. The one-byte form assigns the
						// byte directly, so it keeps Java's sign and values 0x80 and above become
						// negative.
						if(rtnLen == 1){
							rtn = outData[pIdx++];
						}else if(rtnLen == 2){
							rtn = 0 + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(outData[pIdx++]) << 8)
									+ (ManualEntryTool.UnsignedConverter.unsignedByteToInt(outData[pIdx++]) << 0);
						}else if(rtnLen == 3){
							rtn = 0 + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(outData[pIdx++]) << 16)
									+ (ManualEntryTool.UnsignedConverter.unsignedByteToInt(outData[pIdx++]) << 8)
									+ (ManualEntryTool.UnsignedConverter.unsignedByteToInt(outData[pIdx++]) << 0);
						}else if(rtnLen == 4){
							rtn = 0 + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(outData[pIdx++]) << 24)
									+ (ManualEntryTool.UnsignedConverter.unsignedByteToInt(outData[pIdx++]) << 16)
									+ (ManualEntryTool.UnsignedConverter.unsignedByteToInt(outData[pIdx++]) << 8)
									+ (ManualEntryTool.UnsignedConverter.unsignedByteToInt(outData[pIdx++]) << 0);
						}else if(rtnLen != 0){
							// Sizes above 4 return at once with isUnpack still false, so the
							// getters keep reporting no parsed reply.
							return d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT;
						}
						
						// The 3 counts the two skipped bytes and the size byte. Example: command
						// length 9 with a 2-byte return code leaves 9 - 5 = 4 data bytes, starting
						// at index 13 (4 + 4 + 2 + 1 + 2).
						if(cmdLen > rtnLen + 3)
							outDataLength = cmdLen - (rtnLen + 3);
						else
							outDataLength = 0;
						outDataIndex = pIdx;
						// unpack() returns this same code, so a caller that sees 0 knows the
						// service reported success and only then reads the data index and length.
						outReturnCode = rtn;
						outRtnLength = rtnLen;
						isUnpack = true;
					}
				}
			} catch (Exception e) {
				rtn = d_JAR_ERR_SRVC_UNPACK_DATA_ERROR;
			}
			return rtn;
		}
	}
		
	/**
	 * Does the work for the public class: finds the two binder services, holds the masking and
	 * session-key state between calls, and encodes each request. Requests go either straight to a
	 * manetry_* binder method with a length-prefixed buffer, or through serviceDispatch using
	 * SrvcDispatchPacker; the first group returns -1 when the call throws, the second maps
	 * exceptions to a d_JAR_ERR code by stage.
	 */
	private class EMV_ManualEntryClass {
		/**
		 * Both stay null if a lookup gives up; every later call then throws inside its try block
		 * and fails with -1 or d_JAR_ERR_SERVICE_ERROR rather than propagating the exception.
		 */
		private IEMVAPI mService = null;
		private IEMVManualEntryCallbackService mCBService = null;
		
		final static String TAG = "EMV_MaEntryClass";
		/**
		 * Names looked up in android.os.ServiceManager: the first service takes the requests and
		 * the second takes the callback binder.
		 */
		final static String SERVICE_EMV_NAME = "android.binder.emv";
		final static String SERVICE_EMV_MANUAL_ENTRY_CALLBACK_NAME = "android.binder.emvextmanualentrycallback";
		
		/**
		 * Command ids written big-endian into bytes 4-7 of a dispatch frame; 4867 goes out as 00
		 * 00 13 03.
		 */
		final static int d_CMD_EMVEXT_MANUAL_ENTRY_SET_ENCRYPT_INFO = 4867;
		final static int d_CMD_EMVEXT_MANUAL_ENTRY_GET_ADDITIONAL_ENTRY = 4868;
		final static int d_CMD_EMVEXT_MANUAL_ENTRY_GET_ENCRYPT_ENTRY = 4869;
		final static int d_CMD_EMVEXT_MANUAL_ENTRY_SET_EXP_KEY_IN_FORMAT = 4874;
		final static int d_CMD_EMVEXT_MANUAL_ENTRY_SET_BACKSPACE_MODE = 4875;
		final static int d_CMD_EMVEXT_MANUAL_ENTRY_SET_KEY_IN_LEN_RANGE = 4877;
		final static int d_CMD_EMVEXT_MANUAL_ENTRY_CANCEL_KEY_IN = 4878;
		final static int d_CMD_EMVEXT_MANUAL_ENTRY_SET_KEY_IN_TIMEOUT = 4879;
		final static int d_CMD_EMVEXT_MANUAL_ENTRY_SET_SHOW_DIGIT_MODE = 4880;
	
		/**
		 * Looks up the API binder through reflection, since android.os.ServiceManager is not part
		 * of the public SDK. isSetVersion 0 (the constructor) allows 40 retries and any other
		 * value 10, with a 3000 ms sleep after each failed attempt. On success mService is set and
		 * the loop ends at once; on giving up mService is left as it was.
		 */
		private void getAPIService(int isSetVersion) {
			int delay = 3000;
			// The limit check is i + 1 > cnt after the sleep, so cnt 40 means 41 attempts and 41
			// sleeps, about 123 s, and cnt 10 means 11 attempts, about 33 s.
			int cnt = isSetVersion == 0 ? 40 : 10;
			
			for(int i = 0; ; i++) {
				IBinder svrBinder = null;
				
				if(i == 0) {
					Log.d(TAG, "Find EMV_APIService");
				} else {
					Log.d(TAG, "Find EMV_APIService, Retry : " + String.valueOf(i));
				}
				
				try {
					// Any reflection or lookup failure is only logged and treated like a missing
					// service, so the retries go on.
					Class SvrManager_Java = Class.forName("android.os.ServiceManager");
					Method m;

					m = SvrManager_Java.getMethod("getService", String.class);
					svrBinder = (IBinder)m.invoke(null, SERVICE_EMV_NAME);
				
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
				
				if(svrBinder != null) {
					this.mService = (android.binder.aidl.IEMVAPI.Stub.asInterface(svrBinder));
					Log.d(TAG, "Got EMV binder");
					break;
				}
				
				Log.d(TAG, "EMV service is null.");
				
				if(svrBinder != null)
					continue;
			
				try {
					// An interrupt only ends the current sleep early and is printed; the caught
					// exception clears the thread's interrupted status and the loop still runs to
					// its limit.
					Thread.sleep(delay);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(i + 1 > cnt) {
					Log.d(TAG, "Find EMV_APIService Fail");	
					break;
				}
			} // for
		}
		
		/**
		 * Same retry scheme as getAPIService, for the callback service, storing the result in
		 * mCBService.
		 */
		private void getCallbackService(int isSetVersion) {
			int delay = 3000;
			int cnt = isSetVersion == 0 ? 40 : 10;
			
			for(int i = 0; ; i++) {
				IBinder svrBinder = null;
				
				if(i == 0) {
					Log.d(TAG, "Find EMV_Manual_Entry_Callback_Service");
				} else {
					Log.d(TAG, "Find EMV_Manual_Entry_Callback_Service, Retry : " + String.valueOf(i));
				}
				
				try {
					Class SvrManager_Java = Class.forName("android.os.ServiceManager");
					

					Method m;
					m = SvrManager_Java.getMethod("getService", String.class);
					svrBinder = (IBinder)m.invoke(null, SERVICE_EMV_MANUAL_ENTRY_CALLBACK_NAME);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
				
				if(svrBinder != null) {
					this.mCBService = (android.binder.aidl.IEMVManualEntryCallbackService.Stub.asInterface(svrBinder));
					Log.d(TAG, "Got EMV Manual Entry callback binder");
					break;
				}
				
				Log.d(TAG, "EMV Manual Entry callback service is null.");
				
				if(svrBinder != null)
					continue;
			
				try {
					Thread.sleep(delay);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(i + 1 > cnt) {
					Log.d(TAG, "Find EMV_Manual_Entry_Callback_Service Fail");
					break;
				}
			} // for
		}
		
		/**
		 * Looks up the callback service first and then the API service, each with the long retry
		 * count, before the mask fields are set; a missing service delays construction but does
		 * not throw.
		 */
		public EMV_ManualEntryClass() {
			getCallbackService(0);
			getAPIService(0);
			
			// Defaults: mask character 0x2A, digit masks 0 and the last-digit mask 0xFF, which
			// keyinPAN() treats as unset. initialize() writes the same mask values again.
			encryptInfo = new EMVSecureDataInfo();
			maskChar = 0x2A;
			maskPANDigits1To6 = 0;
			maskPANDigits13To16 = 0;
			maskPANLastDigits = (byte)0xFF;
			maskEXPDigits1To4 = 0;
			
			
		}
		
		private EMVSecureDataInfo encryptInfo;
		
		/**
		 * Written into every keyin request after the type byte; set by setMaskChar() and reset by
		 * initialize().
		 */
		private byte maskChar;
		
		private byte maskPANDigits1To6;
		
		private byte maskPANDigits13To16;
		
		/**
		 * 0xFF marks this mask as off; any other value is sent as a third PAN mask byte.
		 */
		private byte maskPANLastDigits;
		 
		private byte maskEXPDigits1To4;
		
		/**
		 * Package-private and null until setEncryptedSK() runs; getEncryptedManualEntryINTERNAL()
		 * then sends only a zero length, because it copies the key only when the length is
		 * positive.
		 */
		byte[] encSessionKey;
		int encSessionKeyLen;
		private byte[] maskedPANBuff;

		
		/**
		 * Type byte written at index 4 of each manetry_keyin request. DONE (3) is used only by
		 * keyinDone() and has no public constant, so the public type values are 0, 1, 2, 4 and 5.
		 */
		final static byte KEY_IN_TYPE_PAN	 = 0x0;
		final static byte KEY_IN_TYPE_EXP	 = 0x1;
		final static byte KEY_IN_TYPE_CSC 	 = 0x2;
		final static byte KEY_IN_TYPE_DONE	 = 0x3;
		final static byte KEY_IN_TYPE_ADR	 = 0x4;
		final static byte KEY_IN_TYPE_ZIP	 = 0x5;
		
		/**
		 * Binder stub handed to the callback service by initialize(). Each handler reads a 4-byte
		 * command id and one event byte from SerialData and passes that byte to the matching
		 * EMVManualEntryEvent method; every handler returns 0 whatever happens, and any exception,
		 * including one thrown by the listener, is only logged.
		 */
		class internalCallback extends IEMVManualEntryCallback.Stub {
			
			public int eventShowPAN(byte[] SerialData) {
				Log.d(TAG,"onShowPAN >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				try {
					if(SerialData == null)
						Log.d(TAG,"serialData is Null !!!!!!!!!!!");			

					int pIdx = 0;
					int cmdID;
					byte EventData;			

					cmdID = 0;
					// The id is assembled from signed bytes and not compared with anything; only
					// the byte at index 4 reaches the listener.
					cmdID = (SerialData[pIdx++] << 24) + (SerialData[pIdx++] << 16) + (SerialData[pIdx++] << 8) + (SerialData[pIdx++]);	
					
					EventData = SerialData[pIdx++];
					
					// manualEntryEvent stays null until registerEvent() runs. Until then the exception
					// is caught below and the event is dropped.
					manualEntryEvent.onShowPAN(EventData);	
					
					// Reached only when the listener returns normally.
					ManualEntryTool.Debugger.addHex(TAG, "internalCB onShowPAN Out : " , SerialData, pIdx);	
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
				return 0;
			}
			
			/**
			 * Same handling as eventShowPAN, passing the event byte to onShowEXP.
			 */
			public int eventShowEXP(byte[] SerialData) {
				Log.d(TAG,"onShowEXP >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				try {
					if(SerialData == null)
						Log.d(TAG,"serialData is Null !!!!!!!!!!!");			

					int pIdx = 0;
					int cmdID;
					byte EventData;			

					cmdID = 0;
					cmdID = (SerialData[pIdx++] << 24) + (SerialData[pIdx++] << 16) + (SerialData[pIdx++] << 8) + (SerialData[pIdx++]);	
					
					EventData = SerialData[pIdx++];
					
					manualEntryEvent.onShowEXP(EventData);	
					
					ManualEntryTool.Debugger.addHex(TAG, "internalCB onShowEXP Out : " , SerialData, pIdx);	
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
				return 0;
			}	
			
			/**
			 * Same handling as eventShowPAN, passing the event byte to onShowCSC.
			 */
			public int eventShowCSC(byte[] SerialData) {
				Log.d(TAG,"onShowCSC >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				try {
					if(SerialData == null)
						Log.d(TAG,"serialData is Null !!!!!!!!!!!");			

					int pIdx = 0;
					int cmdID;
					byte EventData;			

					cmdID = 0;
					cmdID = (SerialData[pIdx++] << 24) + (SerialData[pIdx++] << 16) + (SerialData[pIdx++] << 8) + (SerialData[pIdx++]);	
					
					EventData = SerialData[pIdx++];
					
					manualEntryEvent.onShowCSC(EventData);	
					
					ManualEntryTool.Debugger.addHex(TAG, "internalCB onShowCSC Out : " , SerialData, pIdx);	
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
				return 0;
			}		
			
			/**
			 * Same handling as eventShowPAN, passing the event byte to onShowADR.
			 */
			public int eventShowADR(byte[] SerialData) {
				Log.d(TAG,"onShowADR >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				try {
					if(SerialData == null)
						Log.d(TAG,"serialData is Null !!!!!!!!!!!");			

					int pIdx = 0;
					int cmdID;
					byte EventData;			

					cmdID = 0;
					cmdID = (SerialData[pIdx++] << 24) + (SerialData[pIdx++] << 16) + (SerialData[pIdx++] << 8) + (SerialData[pIdx++]);	
					
					EventData = SerialData[pIdx++];
					
					manualEntryEvent.onShowADR(EventData);	
					
					ManualEntryTool.Debugger.addHex(TAG, "internalCB onShowADR Out : " , SerialData, pIdx);	
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
				return 0;
			}
			
			/**
			 * Same handling as eventShowPAN, passing the event byte to onShowZIP.
			 */
			public int eventShowZIP(byte[] SerialData) {
				Log.d(TAG,"onShowZIP >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				try {
					if(SerialData == null)
						Log.d(TAG,"serialData is Null !!!!!!!!!!!");			

					int pIdx = 0;
					int cmdID;
					byte EventData;			

					cmdID = 0;
					cmdID = (SerialData[pIdx++] << 24) + (SerialData[pIdx++] << 16) + (SerialData[pIdx++] << 8) + (SerialData[pIdx++]);	
					
					EventData = SerialData[pIdx++];
					
					manualEntryEvent.onShowZIP(EventData);	
					
					ManualEntryTool.Debugger.addHex(TAG, "internalCB onShowZIP Out : " , SerialData, pIdx);	
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
				return 0;
			}
		}
		/**
		 * One stub per instance, created with the object, so each initialize() call registers the
		 * same binder again.
		 */
		private internalCallback internalCB = new internalCallback();
		
		/**
		 * The five setters only store a value and return d_EMVMKE_OK; the digit masks are sent
		 * with the next keyinPAN() or keyinEXP(), and the mask character with every keyin request.
		 */
		public final short setMaskChar(byte maskChar) {
			this.maskChar = maskChar;
			
			return d_EMVMKE_OK;
		}
		
		public final short maskPANDigits1To6(byte maskPANDigits1To6) {
			this.maskPANDigits1To6 = maskPANDigits1To6;
			
			return d_EMVMKE_OK;
		}
		
		public final short maskPANDigits13To16(byte maskPANDigits13To16) {
			this.maskPANDigits13To16 = maskPANDigits13To16;
			
			return d_EMVMKE_OK;
		}
		
		public final short maskPANLastDigits(byte maskPANLastDigits) {
			this.maskPANLastDigits = maskPANLastDigits;
			
			return d_EMVMKE_OK;
		}
		
		public final short maskEXPDigits1To4(byte maskEXPDigits1To4) {
			this.maskEXPDigits1To4 = maskEXPDigits1To4;
			
			return d_EMVMKE_OK;
		}
		
		// Maps service error codes 0x62xx to 0x620000xx
		private int adjustRtn(int rtn) {
			// The mask keeps every bit above the low byte, so only 0x6200 to 0x62FF match.
			// Example: 0x620C becomes 0x6200000C, d_EMVMKE_ERR_KEY_IN_TIMEOUT; 0, -1 and full
			// codes such as 0x62000005 pass unchanged.
			EMVTool.Debugger.addInt(TAG, "AdjustRtn In", rtn);
			
			if((rtn & ~0xFF) == 0x6200) {
				rtn = (rtn & 0xFF) + 0x62000000;
			}
			
			return rtn;
		}
		
		/**
		 * Resets the masks, retries any lookup that failed using the short count, registers
		 * internalCB, then sends an empty request to manetry_initialize. The result is the service
		 * value through adjustRtn, or -1 if the binder call throws.
		 */
		public final int initialize(){
			
			Log.d(TAG, "\033[093m" + " initialize " + "\033[0m");
			
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			
			int rtn = -1;
			
			// INITIAL Class Parameter
			
			this.maskChar = 0x2A;
			this.maskPANDigits1To6 = 0;
			this.maskPANDigits13To16 = 0;
			this.maskPANLastDigits = (byte)0xFF;
			this.maskEXPDigits1To4 = 0;
			
			try{	
				// Each retry can block about 33 s, so initialize() may take over a minute when
				// both services are missing.
				if(mCBService == null) {
					Log.d(TAG, "EMVMKE mCBService is null");
					getCallbackService(1);
				}
				
				if(mService == null) {
					Log.d(TAG, "EMV mService is null");
					getAPIService(1);
				}
				
	            try{
					// This is the only place internalCB is handed to the callback service, so no
					// key-in events reach manualEntryEvent before initialize(). A failure here is
					// logged and initialization goes on.
					mCBService.setCallback(internalCB);
				}catch(Exception e){
					Log.d(TAG, e.toString());
				}
				
	            Log.d(TAG, "setCallback");

	            try {
		            int pOffset = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
		            
		            // inputDataLen is 0: the request is just four zero length bytes.
		            int inputDataLen = pOffset - 4;
	
					SerialData[0] = (byte)(inputDataLen >> 24);
					SerialData[1] = (byte)(inputDataLen >> 16);
					SerialData[2] = (byte)(inputDataLen >> 8);
					SerialData[3] = (byte)inputDataLen;
		            
				    rtn = mService.manetry_initialize(SerialData);
				    
					int pIdx = 0;
					int len = 0;
			
					len = 0;
					len += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 24) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 16) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) ));	
					
	            } catch(Exception e){
					Log.d(TAG, e.toString());
				}
			} catch(Exception e){
				Log.d(TAG, e.toString());
			}
					
			return adjustRtn(rtn);
		}
		
		/**
		 * Sends the two bytes at indices 4 and 5, with a length of 2, to mService.setDebug; a
		 * binder failure gives -1.
		 */
		public final int setDebug(byte logON_OFF, byte logLevel)
		{
			Log.d(TAG, "\033[093m" + " setDebug " + "\033[0m");
			
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			
			int rtn = -1;
			
			try{	
			
	            try {
	            	int len;

		            int pOffset = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
		            
		            SerialData[pOffset++] = logON_OFF;
		            SerialData[pOffset++] = logLevel;
		            
		            int inputDataLen = pOffset - 4;
	
					SerialData[0] = (byte)(inputDataLen >> 24);
					SerialData[1] = (byte)(inputDataLen >> 16);
					SerialData[2] = (byte)(inputDataLen >> 8);
					SerialData[3] = (byte)inputDataLen;
		            
				    rtn = mService.setDebug(SerialData);
				    
					int pIdx = 0;
			
					len = 0;
					len += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 24) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 16) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) ));	
					 				
			 
				} catch(Exception e){
					Log.d(TAG, e.toString());
				}
			} catch(Exception e){
				Log.d(TAG, e.toString());
			}
					
			return adjustRtn(rtn);
		}
		
		/**
		 * Serializes the secure data info at offset 0, packs it as command 4867 and dispatches it.
		 * Returns the service code without adjustRtn, d_JAR_ERR_SRVC_PACK_DATA_ERROR from pack(),
		 * or a d_JAR_ERR code chosen by stage when something throws; a null encryptInfo throws in
		 * stage 1 and gives d_JAR_ERR_PACK_DATA_ERROR.
		 */
		public final int setEncryptInfoINTERNAL(EMVSecureDataInfo encryptInfo)
		{
			Log.d(TAG, "\033[093m" + " setEncryptInfo IN " + "\033[0m");
	
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
	        
	        int rtn = -1;
	        
	        SrvcDispatchPacker SPK = new SrvcDispatchPacker();
	 
	        boolean isReturnData = false;
	        int inputDataLen = 0;
			// stage records the step in progress so the catch block can map an exception: 1
			// building and packing, 3 the binder call, 2 parsing the reply. Stage 3 is set only
			// once pack() has succeeded.
			int stage = 0;
			
	        try {
	        	stage = 1;
	            int cmdId = d_CMD_EMVEXT_MANUAL_ENTRY_SET_ENCRYPT_INFO;
	            int pOffset = 0;
	           
	            // For versions below 3 the payload is 21 bytes plus the ICV: version 4, key type
	            // 1, key set 4, key index 4, method 1, ICV length 1, the ICV, five single-byte
	            // settings and one fixed byte. With an 8-byte ICV that is 29 bytes.
	            SerialData[pOffset++] = (byte)(encryptInfo.version >>24);
	            SerialData[pOffset++] = (byte)(encryptInfo.version >>16);
	            SerialData[pOffset++] = (byte)(encryptInfo.version >>8);
	            SerialData[pOffset++] = (byte)(encryptInfo.version >>0);
	            
	            SerialData[pOffset++] = encryptInfo.keyType;

	            SerialData[pOffset++] = (byte)(encryptInfo.cipherKeySet >>24);
	            SerialData[pOffset++] = (byte)(encryptInfo.cipherKeySet >>16);
	            SerialData[pOffset++] = (byte)(encryptInfo.cipherKeySet >>8);
	            SerialData[pOffset++] = (byte)(encryptInfo.cipherKeySet >>0);
	            SerialData[pOffset++] = (byte)(encryptInfo.cipherKeyIndex >>24);
	            SerialData[pOffset++] = (byte)(encryptInfo.cipherKeyIndex >>16);
	            SerialData[pOffset++] = (byte)(encryptInfo.cipherKeyIndex >>8);
	            SerialData[pOffset++] = (byte)(encryptInfo.cipherKeyIndex >>0);
	            SerialData[pOffset++] = encryptInfo.cipherMethod;

	            SerialData[pOffset++] = encryptInfo.ICVLen;
	            // ICV must hold at least ICVLen bytes, otherwise the copy throws and the method
	            // returns d_JAR_ERR_PACK_DATA_ERROR.
	            if(encryptInfo.ICVLen > 0){
		            System.arraycopy(encryptInfo.ICV, 0, SerialData, pOffset, encryptInfo.ICVLen);
		            pOffset += encryptInfo.ICVLen;
	            }
	            
	            SerialData[pOffset++] = encryptInfo.checksumType;
	            SerialData[pOffset++] = encryptInfo.paddingMethod;
	            SerialData[pOffset++] = encryptInfo.LRCIncluded;
	            SerialData[pOffset++] = encryptInfo.SS_ESIncluded;
	            SerialData[pOffset++] = encryptInfo.isKSNFixed;
	            

                // A fixed byte of 1 follows isKSNFixed whatever the version.
                SerialData[pOffset++] = (byte)(1);
                
                // Version 3 and above append 16 bytes of MAC settings plus the MAC ICV, e.g. 53
                // bytes in all when both ICVs are 8 bytes.
                if(encryptInfo.version >= 3){
                    SerialData[pOffset++] = (byte)(encryptInfo.derivedKeyUsage);
                    SerialData[pOffset++] = (byte)(encryptInfo.derivedKeyType);

					SerialData[pOffset++] = encryptInfo.macPara;
					SerialData[pOffset++] = (byte)(encryptInfo.macCipherKeySet >>24);
					SerialData[pOffset++] = (byte)(encryptInfo.macCipherKeySet >>16);
					SerialData[pOffset++] = (byte)(encryptInfo.macCipherKeySet >>8);
					SerialData[pOffset++] = (byte)(encryptInfo.macCipherKeySet >>0);
					SerialData[pOffset++] = (byte)(encryptInfo.macCipherKeyIndex >>24);
					SerialData[pOffset++] = (byte)(encryptInfo.macCipherKeyIndex >>16);
					SerialData[pOffset++] = (byte)(encryptInfo.macCipherKeyIndex >>8);
					SerialData[pOffset++] = (byte)(encryptInfo.macCipherKeyIndex >>0);
					SerialData[pOffset++] = encryptInfo.macCipherMethod;

					SerialData[pOffset++] = encryptInfo.macICVLen;
					if(encryptInfo.macICVLen > 0){
						System.arraycopy(encryptInfo.macICV, 0, SerialData, pOffset, encryptInfo.macICVLen);
						pOffset += encryptInfo.macICVLen;
					}

					SerialData[pOffset++] = encryptInfo.macIsKSNFixed;
					SerialData[pOffset++] = (byte)(encryptInfo.macDerivedKeyUsage);
					SerialData[pOffset++] = (byte)(encryptInfo.macDerivedKeyType);
                }
	            inputDataLen = pOffset;
				pOffset = 0;
	            // pack() copies the payload to offset 12 of its own buffer, and the frame is then
	            // copied back over SerialData from index 0, replacing the payload built there.
	            rtn = SPK.pack(cmdId, SerialData, inputDataLen);
	            if(rtn == 0 && SPK.getPackLen() > 0){

		            System.arraycopy(SPK.getPackBuf(), 0, SerialData, 0, SPK.getPackLen());
		    		
					stage = 3;
		            // The reply is read from SerialData after this call; a non-zero binder result
		            // skips parsing and is returned as is.
		            rtn = mService.serviceDispatch(SerialData);
		    		
	            }
	            
	            if(rtn == 0){
					stage = 2;
					// unpack() returns the service code, so a non-zero code from the service also
					// ends here and is returned without reading any data.
					rtn = SPK.unpack(SerialData);
					if(rtn == 0){
						rtn = SPK.getReturnCode();
						if (SPK.getDataLen() > 0){
							pOffset =  SPK.getDataIndex();
							isReturnData = true;
						}
					}
	            }
			
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				if(stage == 1)
					rtn = d_JAR_ERR_PACK_DATA_ERROR;
				else if(stage == 2)
					rtn = d_JAR_ERR_UNPACK_DATA_ERROR;	
				else if(stage == 3)
					rtn = d_JAR_ERR_SERVICE_ERROR;	
			}
			Log.d(TAG, "setEncryptInfo OUT");
	
			return rtn;
		}
		
		public final int setEncryptedSK(byte[] encryptedSessionKey, int encryptedSessionKeyLen)
		{
			Log.d(TAG, "\033[093m" + " setManualEntryEncrpytedSK " + "\033[0m");
			
			// The key is copied, so later changes to the caller's array are not sent. A negative
			// length, or one longer than encryptedSessionKey, throws to the caller, since nothing here
			// catches it.
			this.encSessionKeyLen = encryptedSessionKeyLen;
		
			this.encSessionKey = new byte[this.encSessionKeyLen];
			
			// A zero length leaves an empty array, and getEncryptedManualEntry() then sends just
			// the 4-byte zero length.
			if(encryptedSessionKeyLen > 0)
				System.arraycopy(encryptedSessionKey, 0, this.encSessionKey, 0, encryptedSessionKeyLen);
					
			return 0;
		}
		
		/* PAN */
		public final int keyinPAN(int[][] ptrKeyInSeq) {
			// Builds a manetry_keyin request: type 0, mask character, mask count, the masks, three
			// zero bytes, the entry count as one byte, then 20 bytes per entry (five big-endian
			// ints). Example: two entries with no last-digit mask end at pOffset 53 with a length
			// field of 49.
			Log.d(TAG, "\033[093m" + " keyinPAN " + "\033[0m");
			
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			
			int rtn = -1;
			
			try{	
			
	            try {
		            int pOffset = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
		            
		            SerialData[pOffset++] = KEY_IN_TYPE_PAN;
		            
		            SerialData[pOffset++] = this.maskChar;
		            // The 0xFF default keeps the last-digit mask out, so the count byte tells the
		            // service whether two or three mask bytes follow.
		            if(this.maskPANLastDigits != (byte)0xFF){
		            	SerialData[pOffset++] = 0x03;
		            }else{
                        SerialData[pOffset++] = 0x02;
		            }
		            SerialData[pOffset++] = this.maskPANDigits1To6;
		            SerialData[pOffset++] = this.maskPANDigits13To16;
		            if(this.maskPANLastDigits != (byte)0xFF){
		            	SerialData[pOffset++] = this.maskPANLastDigits;
		            }
		            
		            SerialData[pOffset++] = (byte)(0x00);
		            SerialData[pOffset++] = (byte)(0x00);
		            SerialData[pOffset++] = (byte)(0x00);
		            // At most 101 entries fit in the 2048-byte buffer (13 or 14 header bytes plus
		            // 20 per entry); a 102nd throws, which is caught and makes the method return
		            // -1 without calling the service.
		            SerialData[pOffset++] = (byte)(ptrKeyInSeq.length);
		            int index;
		            for(index = 0; index < ptrKeyInSeq.length; index++){
		            	if(ptrKeyInSeq[index].length != 5){
		            		
		            	}
	            		// Only the first five values of each entry are sent; an entry with fewer
	            		// throws an index exception, caught below, and the method returns -1.
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][0] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][0] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][0] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][0] >>0);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][1] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][1] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][1] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][1] >>0);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][2] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][2] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][2] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][2] >>0);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][3] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][3] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][3] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][3] >>0);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][4] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][4] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][4] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][4] >>0);
		            }
		            
		            int inputDataLen = pOffset - 4;
	
					SerialData[0] = (byte)(inputDataLen >> 24);
					SerialData[1] = (byte)(inputDataLen >> 16);
					SerialData[2] = (byte)(inputDataLen >> 8);
					SerialData[3] = (byte)inputDataLen;
		            
				    // The result goes through adjustRtn; if this call or any packing step throws,
				    // rtn stays -1 and -1 is returned.
				    rtn = mService.manetry_keyin(SerialData);
				    
					int pIdx = 0;
					int len = 0;
			
					len = 0;
					len += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 24) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 16) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) ));	
					
	            } catch(Exception e){
					Log.d(TAG, e.toString());
				}
			} catch(Exception e){
				Log.d(TAG, e.toString());
			}
					
			return adjustRtn(rtn);
		}
		
		/* EXP */
		public final int keyinEXP(int[][] ptrKeyInSeq) {
			// Same layout as keyinPAN with type 1, a fixed mask count of 1 and the single EXP mask
			// byte, so the header before the entries ends at index 12.
			Log.d(TAG, "\033[093m" + " keyinEXP " + "\033[0m");
			
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			
			int rtn = -1;
			
			try{	
			
	            try {
		            int pOffset = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
		            
		            SerialData[pOffset++] = KEY_IN_TYPE_EXP;
		            
		            SerialData[pOffset++] = this.maskChar;
		            SerialData[pOffset++] = 0x01;
		            SerialData[pOffset++] = this.maskEXPDigits1To4; // Mask for YYMM : 1-4 digits
		            
		            SerialData[pOffset++] = (byte)(0x00);
		            SerialData[pOffset++] = (byte)(0x00);
		            SerialData[pOffset++] = (byte)(0x00);
		            SerialData[pOffset++] = (byte)(ptrKeyInSeq.length);
		            int index;
		            for(index = 0; index < ptrKeyInSeq.length; index++){
		            	if(ptrKeyInSeq[index].length != 5){
		            		
		            	}
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][0] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][0] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][0] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][0] >>0);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][1] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][1] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][1] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][1] >>0);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][2] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][2] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][2] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][2] >>0);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][3] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][3] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][3] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][3] >>0);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][4] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][4] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][4] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][4] >>0);
		            }
		           
		            
		            int inputDataLen = pOffset - 4;
	
					SerialData[0] = (byte)(inputDataLen >> 24);
					SerialData[1] = (byte)(inputDataLen >> 16);
					SerialData[2] = (byte)(inputDataLen >> 8);
					SerialData[3] = (byte)inputDataLen;
		            
				    rtn = mService.manetry_keyin(SerialData);
				    
					int pIdx = 0;
					int len = 0;
			
					len = 0;
					len += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 24) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 16) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) ));	
					
	            } catch(Exception e){
					Log.d(TAG, e.toString());
				}
			} catch(Exception e){
				Log.d(TAG, e.toString());
			}
					
			return adjustRtn(rtn);
		}
		
		/* CSC */
		public final int keyinCSC(int[][] ptrKeyInSeq) {
			// Type 2 with no mask bytes: the zero after the mask character sits where keyinPAN
			// puts its mask count, followed by the same three zeros, the entry count and 20 bytes
			// per entry.
			Log.d(TAG, "\033[093m" + " keyinCSC " + "\033[0m");
			
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			
			int rtn = -1;
			
			try{	
			
	            try {
		            int pOffset = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
		            
		            SerialData[pOffset++] = KEY_IN_TYPE_CSC;
		            
		            SerialData[pOffset++] = this.maskChar;
		            
		            SerialData[pOffset++] = (byte)(0x00);
		            SerialData[pOffset++] = (byte)(0x00);
		            SerialData[pOffset++] = (byte)(0x00);
		            SerialData[pOffset++] = (byte)(0x00);
		            SerialData[pOffset++] = (byte)(ptrKeyInSeq.length);
		            int index;
		            for(index = 0; index < ptrKeyInSeq.length; index++){
		            	if(ptrKeyInSeq[index].length != 5){
		            		
		            	}
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][0] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][0] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][0] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][0] >>0);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][1] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][1] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][1] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][1] >>0);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][2] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][2] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][2] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][2] >>0);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][3] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][3] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][3] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][3] >>0);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][4] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][4] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][4] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][4] >>0);
		            }
		            
		            int inputDataLen = pOffset - 4;
	
					SerialData[0] = (byte)(inputDataLen >> 24);
					SerialData[1] = (byte)(inputDataLen >> 16);
					SerialData[2] = (byte)(inputDataLen >> 8);
					SerialData[3] = (byte)inputDataLen;
		            
				    rtn = mService.manetry_keyin(SerialData);
				    
					int pIdx = 0;
					int len = 0;
			
					len = 0;
					len += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 24) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 16) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) ));	
					
	            } catch(Exception e){
					Log.d(TAG, e.toString());
				}
			} catch(Exception e){
				Log.d(TAG, e.toString());
			}
					
			return adjustRtn(rtn);
		}

        /* Done */
        public final int keyinDone() {
            // Sends type 3 with the same header as keyinCSC and a fixed list of 16 entries, each
            // the ints 10, 10, 20, 20 and 0x53; no caller data is involved. The request ends at
            // index 331 with a length field of 327.
            Log.d(TAG, "\033[093m" + " keyinDone " + "\033[0m");

            byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            int rtn = -1;

            try{

                try {
                    int pOffset = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;

                    SerialData[pOffset++] = KEY_IN_TYPE_DONE;

                    SerialData[pOffset++] = this.maskChar;

                    SerialData[pOffset++] = (byte)(0x00);
                    SerialData[pOffset++] = (byte)(0x00);
                    SerialData[pOffset++] = (byte)(0x00);
                    SerialData[pOffset++] = (byte)(0x00);
                    SerialData[pOffset++] = (byte)(0x10);
                    // 16 fixed entries of five big-endian int values
                    for(int i = 0; i < 16; i++){
                        SerialData[pOffset++] = (byte)(0x00);
                        SerialData[pOffset++] = (byte)(0x00);
                        SerialData[pOffset++] = (byte)(0x00);
                        SerialData[pOffset++] = (byte)(0x0a);
                        SerialData[pOffset++] = (byte)(0x00);
                        SerialData[pOffset++] = (byte)(0x00);
                        SerialData[pOffset++] = (byte)(0x00);
                        SerialData[pOffset++] = (byte)(0x0a);
                        SerialData[pOffset++] = (byte)(0x00);
                        SerialData[pOffset++] = (byte)(0x00);
                        SerialData[pOffset++] = (byte)(0x00);
                        SerialData[pOffset++] = (byte)(0x14);
                        SerialData[pOffset++] = (byte)(0x00);
                        SerialData[pOffset++] = (byte)(0x00);
                        SerialData[pOffset++] = (byte)(0x00);
                        SerialData[pOffset++] = (byte)(0x14);
                        SerialData[pOffset++] = (byte)(0x00);
                        SerialData[pOffset++] = (byte)(0x00);
                        SerialData[pOffset++] = (byte)(0x00);
                        SerialData[pOffset++] = (byte)(0x53);
                    }
                    int inputDataLen = pOffset - 4;

                    SerialData[0] = (byte)(inputDataLen >> 24);
                    SerialData[1] = (byte)(inputDataLen >> 16);
                    SerialData[2] = (byte)(inputDataLen >> 8);
                    SerialData[3] = (byte)inputDataLen;

                    rtn = mService.manetry_keyin(SerialData);

                    int pIdx = 0;
                    int len = 0;

                    len = 0;
                    len += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 24) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 16) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) ));

                } catch(Exception e){
                    Log.d(TAG, e.toString());
                }
            } catch(Exception e){
                Log.d(TAG, e.toString());
            }

            return adjustRtn(rtn);
        }
		
		/*ADR*/
		public final int keyinADR(int[][] ptrKeyInSeq) {
			// Same layout and limits as keyinCSC, with type 4.
			Log.d(TAG, "\033[093m" + " keyinADR " + "\033[0m");
			
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			
			int rtn = -1;
			
			try{	
			
	            try {
		            int pOffset = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
		            
		            SerialData[pOffset++] = KEY_IN_TYPE_ADR;
		            
		            SerialData[pOffset++] = this.maskChar;
		            
		            SerialData[pOffset++] = (byte)(0x00);
		            SerialData[pOffset++] = (byte)(0x00);
		            SerialData[pOffset++] = (byte)(0x00);
		            SerialData[pOffset++] = (byte)(0x00);
		            SerialData[pOffset++] = (byte)(ptrKeyInSeq.length);
		            int index;
		            for(index = 0; index < ptrKeyInSeq.length; index++){
		            	if(ptrKeyInSeq[index].length != 5){
		            		
		            	}
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][0] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][0] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][0] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][0] >>0);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][1] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][1] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][1] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][1] >>0);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][2] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][2] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][2] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][2] >>0);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][3] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][3] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][3] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][3] >>0);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][4] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][4] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][4] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][4] >>0);
		            }
		            
		            int inputDataLen = pOffset - 4;
	
					SerialData[0] = (byte)(inputDataLen >> 24);
					SerialData[1] = (byte)(inputDataLen >> 16);
					SerialData[2] = (byte)(inputDataLen >> 8);
					SerialData[3] = (byte)inputDataLen;
		            
				    rtn = mService.manetry_keyin(SerialData);
				    
					int pIdx = 0;
					int len = 0;
			
					len = 0;
					len += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 24) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 16) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) ));	
					
	            } catch(Exception e){
					Log.d(TAG, e.toString());
				}
			} catch(Exception e){
				Log.d(TAG, e.toString());
			}
					
			return adjustRtn(rtn);
		}
	
		/*ZIP*/
		public final int keyinZIP(int[][] ptrKeyInSeq) {
			// Same layout and limits as keyinCSC, with type 5.
			Log.d(TAG, "\033[093m" + " keyinZIP " + "\033[0m");
			
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			
			int rtn = -1;
			
			try{	
			
	            try {
		            int pOffset = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
		            
		            SerialData[pOffset++] = KEY_IN_TYPE_ZIP;
		            
		            SerialData[pOffset++] = this.maskChar;
		            
		            SerialData[pOffset++] = (byte)(0x00);
		            SerialData[pOffset++] = (byte)(0x00);
		            SerialData[pOffset++] = (byte)(0x00);
		            SerialData[pOffset++] = (byte)(0x00);
		            SerialData[pOffset++] = (byte)(ptrKeyInSeq.length);
		            int index;
		            for(index = 0; index < ptrKeyInSeq.length; index++){
		            	if(ptrKeyInSeq[index].length != 5){
		            		
		            	}
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][0] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][0] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][0] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][0] >>0);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][1] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][1] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][1] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][1] >>0);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][2] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][2] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][2] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][2] >>0);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][3] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][3] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][3] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][3] >>0);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][4] >>24);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][4] >>16);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][4] >>8);
	            		SerialData[pOffset++] = (byte)(ptrKeyInSeq[index][4] >>0);
		            }
		            
		            int inputDataLen = pOffset - 4;
	
					SerialData[0] = (byte)(inputDataLen >> 24);
					SerialData[1] = (byte)(inputDataLen >> 16);
					SerialData[2] = (byte)(inputDataLen >> 8);
					SerialData[3] = (byte)inputDataLen;
		            
				    rtn = mService.manetry_keyin(SerialData);
				    
					int pIdx = 0;
					int len = 0;
			
					len = 0;
					len += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 24) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 16) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) ));	
					
	            } catch(Exception e){
					Log.d(TAG, e.toString());
				}
			} catch(Exception e){
				Log.d(TAG, e.toString());
			}
					
			return adjustRtn(rtn);
		}
	
		/**
		 * Sends an empty request to manetry_getEntryLen. The entry length is read from bytes 4-7
		 * only when the service returns 0 and the reply length field is exactly 4; in every other
		 * case, including a binder failure, 0 is returned.
		 */
		public final int getManualEntryLen() {
			Log.d(TAG, "\033[093m" + " getManualEntryLen " + "\033[0m");
			
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			
			int rtn = -1;
			int EntryLen = 0;
			
			try{				
	            try {
		            int pOffset = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
		            
		            int inputDataLen = pOffset - 4;
	
					SerialData[0] = (byte)(inputDataLen >> 24);
					SerialData[1] = (byte)(inputDataLen >> 16);
					SerialData[2] = (byte)(inputDataLen >> 8);
					SerialData[3] = (byte)inputDataLen;
		            
				    rtn = mService.manetry_getEntryLen(SerialData);
				    
					int pIdx = 0;
					int len = 0;
			
					len = 0;
					len += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 24) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 16) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) ));	
	
					if(rtn == 0 && len == 4){
						EntryLen = 0;
						EntryLen += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 24) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 16) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) ));	
					}
	            } catch(Exception e){
					Log.d(TAG, e.toString());
				}					
			} catch(Exception e){
				Log.d(TAG, e.toString());
			}
					
			return EntryLen;
		}
	
		/**
		 * Sends the stored session key under command 4869 and parses the reply data into
		 * outEncryptedManualEntryData. The request data is a 4-byte key length then the key, so
		 * keys up to 2032 bytes pack; longer ones fail in pack() with
		 * d_JAR_ERR_SRVC_PACK_DATA_ERROR, and past 2044 bytes the first copy throws, giving
		 * d_JAR_ERR_PACK_DATA_ERROR.
		 */
		public final int getEncryptedManualEntryINTERNAL(EMVManualEntryEncryptedData outEncryptedManualEntryData) {
			Log.d(TAG, "\033[093m" + " getEncryptedManualEntry IN " + "\033[0m");
			
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
	        
	        int rtn = -1;
	        
	        SrvcDispatchPacker SPK = new SrvcDispatchPacker();
	 
	        boolean isReturnData = false;
	        int inputDataLen = 0;
			int len = 0;
			int stage = 0;
			
	        try {
	        	stage = 1;
	            int cmdId = d_CMD_EMVEXT_MANUAL_ENTRY_GET_ENCRYPT_ENTRY;
	            int pOffset = 0;
	           
	            SerialData[pOffset++] = (byte)(this.encSessionKeyLen >>24);
	            SerialData[pOffset++] = (byte)(this.encSessionKeyLen >>16);
	            SerialData[pOffset++] = (byte)(this.encSessionKeyLen >>8);
	            SerialData[pOffset++] = (byte)(this.encSessionKeyLen >>0);
	            
	            if(this.encSessionKeyLen > 0){
		            System.arraycopy(this.encSessionKey, 0, SerialData, pOffset, this.encSessionKeyLen);
		            pOffset += this.encSessionKeyLen;
	            }
	            
	            inputDataLen = pOffset;
				pOffset = 0;
	            // pack() catches its own exceptions and returns a code, so only failures before it
	            // map to d_JAR_ERR_PACK_DATA_ERROR through stage 1.
	            rtn = SPK.pack(cmdId, SerialData, inputDataLen);
	            if(rtn == 0 && SPK.getPackLen() > 0){

		            System.arraycopy(SPK.getPackBuf(), 0, SerialData, 0, SPK.getPackLen());
		    		
					stage = 3;
		            rtn = mService.serviceDispatch(SerialData);
		    		
	            }
	            
	            if(rtn == 0){
					stage = 2;
					rtn = SPK.unpack(SerialData);
					if(rtn == 0){
						rtn = SPK.getReturnCode();
						if (SPK.getDataLen() > 0){
							pOffset = SPK.getDataIndex();
							isReturnData = true;
						}
					}
	            }
				
				// Lengths are cleared whether or not the call succeeded. Byte arrays are replaced
				// only when a length is positive, so an array from an earlier call can remain and
				// only the length fields describe this reply. A null output object throws here and
				// is reported as d_JAR_ERR_UNPACK_DATA_ERROR when the dispatch succeeded.
				outEncryptedManualEntryData.encryptedDataLen = 0;
				outEncryptedManualEntryData.checksumLen = 0;
				outEncryptedManualEntryData.KSNLen = 0;

				outEncryptedManualEntryData.additionalEncryptedDataLen = 0;
				outEncryptedManualEntryData.additionalChecksumLen = 0;
				outEncryptedManualEntryData.additionalKSNLen = 0;
				
	            if(isReturnData){
	            	
	            	ManualEntryTool.Debugger.addHEX(TAG, "getEncryptedManualEntry unpack data ", SerialData, pOffset, SPK.getDataLen());
		            
		            rtn = 0;

					// The data starts with a 4-byte RESPONSE_LEN and a 1-byte version; fields
					// follow as a 2-byte big-endian length plus bytes, in the order encrypted
					// data, checksum, KSN and, from version 2, their additional counterparts.
					len = 0;
					len += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pOffset++]) << 24) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pOffset++]) << 16) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pOffset++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pOffset++]) ));	
					int RESPONSE_LEN = len;

					len = 0;
					len += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pOffset++]) << 0) );	
					int RESPONSE_VERSION = len;
					
	            	int idxstr = pOffset;
					// Each length prefix and each field is read only while it fits within
					// RESPONSE_LEN, counted from just after the version byte. A reply that ends
					// early leaves the remaining lengths at 0 and the method still returns 0.
					// Example: 16 data bytes, a 4-byte checksum and a 10-byte KSN need a
					// RESPONSE_LEN of at least 2+16+2+4+2+10 = 36.
					if(pOffset - idxstr + 2 <= RESPONSE_LEN){
						len = 0;
						len += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pOffset++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pOffset++]) << 0) );	
				
						if((pOffset - idxstr + len) <= RESPONSE_LEN){
							
							outEncryptedManualEntryData.encryptedDataLen = len;
							if(len > 0){
								outEncryptedManualEntryData.encryptedData = new byte[len];
								System.arraycopy(SerialData, pOffset, outEncryptedManualEntryData.encryptedData, 0, len);
								pOffset += len;
							}
							
							if(pOffset - idxstr + 2 <= RESPONSE_LEN){
								
								len = 0;
								len += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pOffset++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pOffset++]) << 0) );	
																			
								if((pOffset - idxstr + len) <= RESPONSE_LEN){
									
									outEncryptedManualEntryData.checksumLen = len;
									if(len > 0){
										outEncryptedManualEntryData.checksum = new byte[len];
										System.arraycopy(SerialData, pOffset, outEncryptedManualEntryData.checksum, 0, len);
										pOffset += len;
									}
									
									if(pOffset - idxstr + 2 <= RESPONSE_LEN){
									
										len = 0;
										len += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pOffset++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pOffset++]) << 0) );	
																					
										if((pOffset - idxstr + len) <= RESPONSE_LEN){
											
											outEncryptedManualEntryData.KSNLen = len;
											if(len > 0){
												outEncryptedManualEntryData.KSN = new byte[len];
												System.arraycopy(SerialData, pOffset, outEncryptedManualEntryData.KSN, 0, len);
												pOffset += len;
											}
											
											// Version 1 replies stop after the KSN, so the three
											// additional lengths stay 0.
											if(RESPONSE_VERSION >= 2){

												if(pOffset - idxstr + 2 <= RESPONSE_LEN){
												
													len = 0;
													len += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pOffset++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pOffset++]) << 0) );	
																								
													if((pOffset - idxstr + len) <= RESPONSE_LEN){
														
														outEncryptedManualEntryData.additionalEncryptedDataLen = len;
														if(len > 0){
															outEncryptedManualEntryData.additionalEncryptedData = new byte[len];
															System.arraycopy(SerialData, pOffset, outEncryptedManualEntryData.additionalEncryptedData, 0, len);
															pOffset += len;
														}
														if(pOffset - idxstr + 2 <= RESPONSE_LEN){
														
															len = 0;
															len += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pOffset++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pOffset++]) << 0) );	
																										
															if((pOffset - idxstr + len) <= RESPONSE_LEN){
																
																outEncryptedManualEntryData.additionalChecksumLen = len;
																if(len > 0){
																	outEncryptedManualEntryData.additionalChecksum = new byte[len];
																	System.arraycopy(SerialData, pOffset, outEncryptedManualEntryData.additionalChecksum, 0, len);
																	pOffset += len;
																}
																
																if(pOffset - idxstr + 2 > RESPONSE_LEN){
																	ManualEntryTool.Debugger.addINT(TAG, "Go additionalKSN Err", 0x01);
																}else{
																	len = 0;
																	len += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pOffset++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pOffset++]) << 0) );	
																								
																	if((pOffset - idxstr + len) <= RESPONSE_LEN){
																		
																		outEncryptedManualEntryData.additionalKSNLen = len;
																		if(len > 0){
																			outEncryptedManualEntryData.additionalKSN = new byte[len];
																			System.arraycopy(SerialData, pOffset, outEncryptedManualEntryData.additionalKSN, 0, len);
																			pOffset += len;
																		}
																		ManualEntryTool.Debugger.addINT(TAG, "OUT additionalKSN ", outEncryptedManualEntryData.additionalKSNLen);
																		ManualEntryTool.Debugger.addHEX(TAG, "additionalKSN data ", outEncryptedManualEntryData.additionalKSN, 0, outEncryptedManualEntryData.additionalKSNLen);
																	}else{
																		ManualEntryTool.Debugger.addINT(TAG, "Go additionalKSN Err", 0x02);
																	}
																}
															}
														}
													}
												}
														
											
											}
											
										}									
									}
									
								}														
							}			
						}				
					}
	            } // is_return_data
			} catch(Exception e){
				Log.d(TAG, e.toString());
				if(stage == 1)
					rtn = d_JAR_ERR_PACK_DATA_ERROR;
				else if(stage == 2)
					rtn = d_JAR_ERR_UNPACK_DATA_ERROR;	
				else if(stage == 3)
					rtn = d_JAR_ERR_SERVICE_ERROR;	
			}
			Log.d(TAG, "getEncryptedManualEntry OUT");
	
			return rtn;
		}
	
		/**
		 * Sends an empty request to manetry_getMaskedEntry. When the service returns 0 and the
		 * reply length is positive, the inner length at bytes 4-7 sizes the result and that many
		 * bytes are copied from index 8. Example: lengths 10 and 6 return the six bytes at 8-13.
		 */
		public final byte[] getMaskedManualEntry() {
			Log.d(TAG, "\033[093m" + " getMaskedManualEntry " + "\033[0m");
			
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			byte[] ResData = null;
			
			int rtn = -1;
			int dataLen = 0;
			
			try{	
			
	            try {
		            int pOffset = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
		            
		            int inputDataLen = pOffset - 4;
	
					SerialData[0] = (byte)(inputDataLen >> 24);
					SerialData[1] = (byte)(inputDataLen >> 16);
					SerialData[2] = (byte)(inputDataLen >> 8);
					SerialData[3] = (byte)inputDataLen;
		            
				    rtn = mService.manetry_getMaskedEntry(SerialData);
				    
					int pIdx = 0;
					int len2 = 0;
			
					len2 = 0;
					len2 += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 24) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 16) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) ));	
	
					if(rtn == 0){
						if(len2 > 0){
							dataLen = 0;
							dataLen += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 24) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 16) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) ));	
				
							
							ResData = new byte[dataLen];
				
			    		
								// ResData.length, not len2, sets the copy size; len2 only decides
								// whether anything is read. A negative inner length or one running
								// past the array throws, and the catch returns null.
								System.arraycopy(SerialData, pIdx, ResData, 0, ResData.length);
			    		
							pIdx += len2;
						}
					}
	            } catch(Exception e){
					Log.d(TAG, e.toString());
					ResData = null;
				}
					
			} catch(Exception e){
				Log.d(TAG, e.toString());
			}
	
			return ResData;
		}
	
		/**
		 * Same reply handling as getMaskedManualEntry, using manetry_getMaskedPAN.
		 */
		public final byte[] getMaskedPAN() {
			Log.d(TAG, "\033[093m" + " getMaskedPAN " + "\033[0m");
			
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			byte[] ResData = null;
			
			int rtn = -1;
			int dataLen = 0;
			
			try{	
			
	            try {
		            int pOffset = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
		            
		            int inputDataLen = pOffset - 4;
	
					SerialData[0] = (byte)(inputDataLen >> 24);
					SerialData[1] = (byte)(inputDataLen >> 16);
					SerialData[2] = (byte)(inputDataLen >> 8);
					SerialData[3] = (byte)inputDataLen;
		            
				    rtn = mService.manetry_getMaskedPAN(SerialData);
				    
					int pIdx = 0;
					int len2 = 0;
			
					len2 = 0;
					len2 += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 24) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 16) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) ));	
					
						if(rtn == 0){
							if(len2 > 0){
								dataLen = 0;
								dataLen += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 24) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 16) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) ));	
																
								ResData = new byte[dataLen];
					
				    		
									System.arraycopy(SerialData, pIdx, ResData, 0, ResData.length);
				    		
								pIdx += len2;
							}
						}
	            } catch(Exception e){
					Log.d(TAG, e.toString());
					ResData = null;
				}
					
			} catch(Exception e){
				Log.d(TAG, e.toString());
			}
	
			return ResData;
		}
	
		/**
		 * Dispatches command 4868 with no data. The reply data is a 2-byte big-endian length
		 * followed by that many bytes; e.g. 00 03 and three bytes return a 3-byte array. The int
		 * result is turned into bytes at the end for the public method.
		 */
		public final byte[] getAdditionalEntryINTERNAL(){
			Log.d(TAG, "getAdditionalEntry IN");
			
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
	        
	        int rtn = -1;
	        
	        SrvcDispatchPacker SPK = new SrvcDispatchPacker();
	 
	        boolean isReturnData = false;
	        byte[] ResData = null;
	        int inputDataLen = 0;
			int stage = 0;
			int additionalEncryptedDataLen = 0;
			
	        try {
	        	stage = 1;
	            int cmdId = d_CMD_EMVEXT_MANUAL_ENTRY_GET_ADDITIONAL_ENTRY;
	            int pOffset = 0;
	           
	            inputDataLen = pOffset;
				pOffset = 0;
	            // With a length of 0 nothing is read from SerialData; the frame is 12 bytes with a
	            // total of 8.
	            rtn = SPK.pack(cmdId, SerialData, inputDataLen);
	            if(rtn == 0 && SPK.getPackLen() > 0){

		            System.arraycopy(SPK.getPackBuf(), 0, SerialData, 0, SPK.getPackLen());
		    		
					stage = 3;
		            rtn = mService.serviceDispatch(SerialData);
		    		
	            }
	            
	            if(rtn == 0){
					stage = 2;
					rtn = SPK.unpack(SerialData);
					if(rtn == 0){
						rtn = SPK.getReturnCode();
						if (SPK.getDataLen() > 0){
							pOffset =  SPK.getDataIndex();
							isReturnData = true;
						}
					}
	            }
				
	            if(isReturnData){

		            rtn = 0;

					additionalEncryptedDataLen = 0;
					additionalEncryptedDataLen += (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pOffset++]) << 8);
					additionalEncryptedDataLen += (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pOffset++]) << 0);
					
					if(additionalEncryptedDataLen > 0){
	            		
												
						ResData = new byte[additionalEncryptedDataLen];
			
		    		
						// A length running past the 2048-byte array throws and is reported as
						// d_JAR_ERR_UNPACK_DATA_ERROR, returned as four error bytes.
						System.arraycopy(SerialData, pOffset, ResData, 0, ResData.length);
		    		
						pOffset += additionalEncryptedDataLen;
					}
	            
	            } // is_return_data
			} catch(Exception e){
				Log.d(TAG, e.toString());
				if(stage == 1)
					rtn = d_JAR_ERR_PACK_DATA_ERROR;
				else if(stage == 2)
					rtn = d_JAR_ERR_UNPACK_DATA_ERROR;	
				else if(stage == 3)
					rtn = d_JAR_ERR_SERVICE_ERROR;	
			}
			Log.d(TAG, "getAdditionalEntry OUT");
			
			// A zero rtn with no data, including a reply with no data section, gives null; any
			// other rtn is packed big-endian into four bytes without adjustRtn.
			if(rtn == 0 && additionalEncryptedDataLen > 0){
				return ResData;
			}else if(rtn == 0 && additionalEncryptedDataLen == 0){
				return null;
			}else{
				byte[] errData = new byte[4];
				errData[0] = (byte)(rtn >> 24); 
				errData[1] = (byte)(rtn >> 16);
				errData[2] = (byte)(rtn >> 8);
				errData[3] = (byte)rtn;
		    	return errData; 
			}
	
		}
		
		/**
		 * Dispatches command 4874 with the format as one byte, a 13-byte frame (total 9, data
		 * length 1). The result is returned without adjustRtn.
		 */
		public final int setManualEntryEXPKeyInFormatINTERNAL(int format){
			Log.d(TAG, "\033[093m setManualEntryEXPKeyInFormatINTERNAL IN "+ "\033[0m");			
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
	        
	        int rtn = -1;
	        
	        SrvcDispatchPacker SPK = new SrvcDispatchPacker();
	 
	        boolean isReturnData = false;
	        int inputDataLen = 0;
			int stage = 0;
			
	        try {
	        	stage = 1;
	            int cmdId = d_CMD_EMVEXT_MANUAL_ENTRY_SET_EXP_KEY_IN_FORMAT;
	            int pOffset = 0;

	       
	            // Only the low byte of format is sent, e.g. 257 goes out as 1.
	            SerialData[pOffset++] = (byte)format;
	            
	            inputDataLen = pOffset;
				pOffset = 0;
	            rtn = SPK.pack(cmdId, SerialData, inputDataLen);
	            if(rtn == 0 && SPK.getPackLen() > 0){

		            System.arraycopy(SPK.getPackBuf(), 0, SerialData, 0, SPK.getPackLen());
		    		
					stage = 3;
		            rtn = mService.serviceDispatch(SerialData);
		    		
	            }
	            
	            if(rtn == 0){
					stage = 2;
					rtn = SPK.unpack(SerialData);
					if(rtn == 0){
						rtn = SPK.getReturnCode();
						if (SPK.getDataLen() > 0){
							pOffset =  SPK.getDataIndex();
							isReturnData = true;
						}
					}
	            }
			} catch(Exception e){
				Log.d(TAG, e.toString());
				if(stage == 1)
					rtn = d_JAR_ERR_PACK_DATA_ERROR;
				else if(stage == 2)
					rtn = d_JAR_ERR_UNPACK_DATA_ERROR;	
				else if(stage == 3)
					rtn = d_JAR_ERR_SERVICE_ERROR;	
			}
				
			int RTN = rtn;
			
			Log.d(TAG,"setManualEntryEXPKeyInFormatINTERNAL OUT");
			return RTN;
		}

		/**
		 * Command 4875 with two data bytes, field id then mode; public callers pass the key-in
		 * type constant as the field id. The result is returned without adjustRtn.
		 */
		public final int setBackspaceModeINTERNAL(byte fieldName, byte mode){
			Log.d(TAG, "\033[093m setBackspaceModeINTERNAL IN "+ "\033[0m");			
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
	        
	        int rtn = -1;
	        
	        SrvcDispatchPacker SPK = new SrvcDispatchPacker();
	 
	        boolean isReturnData = false;
	        int inputDataLen = 0;
			int stage = 0;
			
	        try {
	        	stage = 1;
	            int cmdId = d_CMD_EMVEXT_MANUAL_ENTRY_SET_BACKSPACE_MODE;
	            int pOffset = 0;

	       
	            SerialData[pOffset++] = fieldName;
	            SerialData[pOffset++] = mode;
	            
	            inputDataLen = pOffset;
				pOffset = 0;
	            rtn = SPK.pack(cmdId, SerialData, inputDataLen);
	            if(rtn == 0 && SPK.getPackLen() > 0){

		            System.arraycopy(SPK.getPackBuf(), 0, SerialData, 0, SPK.getPackLen());
		    		
					stage = 3;
		            rtn = mService.serviceDispatch(SerialData);
		    		
	            }
	            
	            if(rtn == 0){
					stage = 2;
					rtn = SPK.unpack(SerialData);
					if(rtn == 0){
						rtn = SPK.getReturnCode();
						if (SPK.getDataLen() > 0){
							pOffset =  SPK.getDataIndex();
							isReturnData = true;
						}
					}
	            }
			} catch(Exception e){
				Log.d(TAG, e.toString());
				if(stage == 1)
					rtn = d_JAR_ERR_PACK_DATA_ERROR;
				else if(stage == 2)
					rtn = d_JAR_ERR_UNPACK_DATA_ERROR;	
				else if(stage == 3)
					rtn = d_JAR_ERR_SERVICE_ERROR;	
			}
				
			int RTN = rtn;
			
			Log.d(TAG,"setBackspaceModeINTERNAL OUT");
			return RTN;
		}
	
		/**
		 * Command 4877 with field, start and end lengths as three bytes. The result passes through
		 * adjustRtn, so a 0x620E reply becomes d_EMVMKE_ERR_KEY_IN_LEN_RANGE_DATA_OVER_SIZE.
		 */
		public final int setKeyInLenRange(byte fieldName, byte start_len, byte end_len){
			Log.d(TAG, "\033[093m setKeyInLenRange IN "+ "\033[0m");			
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
	        
	        int rtn = -1;
	        
	        SrvcDispatchPacker SPK = new SrvcDispatchPacker();
	 
	        boolean isReturnData = false;
	        int inputDataLen = 0;
			int stage = 0;
			
	        try {
	        	stage = 1;
	            int cmdId = d_CMD_EMVEXT_MANUAL_ENTRY_SET_KEY_IN_LEN_RANGE;
	            int pOffset = 0;

	       
	            SerialData[pOffset++] = fieldName;
	            SerialData[pOffset++] = start_len;
	            SerialData[pOffset++] = end_len;
	            
	            inputDataLen = pOffset;
				pOffset = 0;
	            rtn = SPK.pack(cmdId, SerialData, inputDataLen);
	            if(rtn == 0 && SPK.getPackLen() > 0){

		            System.arraycopy(SPK.getPackBuf(), 0, SerialData, 0, SPK.getPackLen());
		    		
					stage = 3;
		            rtn = mService.serviceDispatch(SerialData);
		    		
	            }
	            
	            if(rtn == 0){
					stage = 2;
					rtn = SPK.unpack(SerialData);
					if(rtn == 0){
						rtn = SPK.getReturnCode();
						if (SPK.getDataLen() > 0){
							pOffset =  SPK.getDataIndex();
							isReturnData = true;
						}
					}
	            }
			} catch(Exception e){
				Log.d(TAG, e.toString());
				if(stage == 1)
					rtn = d_JAR_ERR_PACK_DATA_ERROR;
				else if(stage == 2)
					rtn = d_JAR_ERR_UNPACK_DATA_ERROR;	
				else if(stage == 3)
					rtn = d_JAR_ERR_SERVICE_ERROR;	
			}
				
			int RTN = rtn;
			
			Log.d(TAG,"setKeyInLenRange OUT");
			return adjustRtn(RTN);
		}
		
		/**
		 * Command 4878 with an empty payload, a 12-byte frame whose total length is 8 and data
		 * length 0.
		 */
		public final int cancelKeyinInternal(){
			Log.d(TAG, "\033[093m cancelKeyin Internal "+ "\033[0m");			
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
	        
	        int rtn = -1;
	        
	        SrvcDispatchPacker SPK = new SrvcDispatchPacker();
	 
	        boolean isReturnData = false;
	        int inputDataLen = 0;
			int stage = 0;
			
	        try {
	        	stage = 1;
	            int cmdId = d_CMD_EMVEXT_MANUAL_ENTRY_CANCEL_KEY_IN;
	            int pOffset = 0;

	            inputDataLen = pOffset;
				pOffset = 0;
	            rtn = SPK.pack(cmdId, SerialData, inputDataLen);
	            if(rtn == 0 && SPK.getPackLen() > 0){

		            System.arraycopy(SPK.getPackBuf(), 0, SerialData, 0, SPK.getPackLen());
		    		
					stage = 3;
		            rtn = mService.serviceDispatch(SerialData);
		    		
	            }
	            
	            if(rtn == 0){
					stage = 2;
					rtn = SPK.unpack(SerialData);
					if(rtn == 0){
						rtn = SPK.getReturnCode();
						if (SPK.getDataLen() > 0){
							pOffset =  SPK.getDataIndex();
							isReturnData = true;
						}
					}
	            }
			} catch(Exception e){
				Log.d(TAG, e.toString());
				if(stage == 1)
					rtn = d_JAR_ERR_PACK_DATA_ERROR;
				else if(stage == 2)
					rtn = d_JAR_ERR_UNPACK_DATA_ERROR;	
				else if(stage == 3)
					rtn = d_JAR_ERR_SERVICE_ERROR;	
			}
				
			int RTN = rtn;
			
			Log.d(TAG,"cancelKeyin OUT");
			return adjustRtn(RTN);
		}
		
		/**
		 * Command 4879 with five bytes: version, type and status as single bytes, then timeoutSec
		 * as a 16-bit big-endian value of which only the low 16 bits are sent. Example: 300 s goes
		 * out as 01 2C. A null param throws in stage 1 and returns d_JAR_ERR_PACK_DATA_ERROR.
		 */
		public final int setKeyInTimeoutINTERNAL(EMVManualEntryKeyInTimeout param){
			Log.d(TAG, "\033[093m setKeyInTimeout IN "+ "\033[0m");			
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
	        
	        int rtn = -1;
	        
	        SrvcDispatchPacker SPK = new SrvcDispatchPacker();
	 
	        boolean isReturnData = false;
	        int inputDataLen = 0;
			int stage = 0;
			
	        try {
	        	stage = 1;
	            int cmdId = d_CMD_EMVEXT_MANUAL_ENTRY_SET_KEY_IN_TIMEOUT;
	            int pOffset = 0;
	       
	            SerialData[pOffset++] = (byte)param.version;
	            SerialData[pOffset++] = param.type;
	            SerialData[pOffset++] = param.status;
	            SerialData[pOffset++] = (byte)(param.timeoutSec >> 8);
	            SerialData[pOffset++] = (byte)(param.timeoutSec >> 0);
	            
	            inputDataLen = pOffset;
				pOffset = 0;
	            rtn = SPK.pack(cmdId, SerialData, inputDataLen);
	            if(rtn == 0 && SPK.getPackLen() > 0){

		            System.arraycopy(SPK.getPackBuf(), 0, SerialData, 0, SPK.getPackLen());
		    		
					stage = 3;
		            rtn = mService.serviceDispatch(SerialData);
		    		
	            }
	            
	            if(rtn == 0){
					stage = 2;
					rtn = SPK.unpack(SerialData);
					if(rtn == 0){
						rtn = SPK.getReturnCode();
						if (SPK.getDataLen() > 0){
							pOffset =  SPK.getDataIndex();
							isReturnData = true;
						}
					}
	            }
			} catch(Exception e){
				Log.d(TAG, e.toString());
				if(stage == 1)
					rtn = d_JAR_ERR_PACK_DATA_ERROR;
				else if(stage == 2)
					rtn = d_JAR_ERR_UNPACK_DATA_ERROR;	
				else if(stage == 3)
					rtn = d_JAR_ERR_SERVICE_ERROR;	
			}
				
			int RTN = rtn;
			
			Log.d(TAG,"setKeyInTimeout OUT");
			return adjustRtn(RTN);
		}

		/**
		 * Command 4880 with id and mode bytes; the public class passes only id 0. The result is
		 * returned without adjustRtn.
		 */
		public final int setShowDigitModeINTERNAL(byte id, byte mode){
			Log.d(TAG, "\033[093m setShowDigitModeINTERNAL IN "+ "\033[0m");			
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
	        
	        int rtn = -1;
	        
	        SrvcDispatchPacker SPK = new SrvcDispatchPacker();
	 
	        boolean isReturnData = false;
	        int inputDataLen = 0;
			int stage = 0;
			
	        try {
	        	stage = 1;
	            int cmdId = d_CMD_EMVEXT_MANUAL_ENTRY_SET_SHOW_DIGIT_MODE;
	            int pOffset = 0;

	       
	            SerialData[pOffset++] = id;
	            SerialData[pOffset++] = mode;
	            
	            inputDataLen = pOffset;
				pOffset = 0;
	            rtn = SPK.pack(cmdId, SerialData, inputDataLen);
	            if(rtn == 0 && SPK.getPackLen() > 0){

		            System.arraycopy(SPK.getPackBuf(), 0, SerialData, 0, SPK.getPackLen());
		    		
					stage = 3;
		            rtn = mService.serviceDispatch(SerialData);
		    		
	            }
	            
	            if(rtn == 0){
					stage = 2;
					rtn = SPK.unpack(SerialData);
					if(rtn == 0){
						rtn = SPK.getReturnCode();
						if (SPK.getDataLen() > 0){
							pOffset =  SPK.getDataIndex();
							isReturnData = true;
						}
					}
	            }
			} catch(Exception e){
				Log.d(TAG, e.toString());
				if(stage == 1)
					rtn = d_JAR_ERR_PACK_DATA_ERROR;
				else if(stage == 2)
					rtn = d_JAR_ERR_UNPACK_DATA_ERROR;	
				else if(stage == 3)
					rtn = d_JAR_ERR_SERVICE_ERROR;	
			}
				
			int RTN = rtn;
			
			Log.d(TAG,"setShowDigitModeINTERNAL OUT");
			return RTN;
		}
		
		/**
		 * Empty request to manetry_flushBuffer; the service code passes through adjustRtn and a
		 * binder failure gives -1.
		 */
		public final int flushBuffer() {
			Log.d(TAG, "\033[093m" + " flushBuffer " + "\033[0m");
			
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			
			int rtn = -1;
			
			try{			
	            
	            try {
		            int pOffset = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
		            
		            int inputDataLen = pOffset - 4;
	
					SerialData[0] = (byte)(inputDataLen >> 24);
					SerialData[1] = (byte)(inputDataLen >> 16);
					SerialData[2] = (byte)(inputDataLen >> 8);
					SerialData[3] = (byte)inputDataLen;
		            
				    rtn = mService.manetry_flushBuffer(SerialData);
				    
					int pIdx = 0;
					int len = 0;
			
					len = 0;
					len += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 24) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 16) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) ));	
					 
				
						
	            } catch(Exception e){
					Log.d(TAG, e.toString());
				}					
			} catch(Exception e){
				Log.d(TAG, e.toString());
			}

			return adjustRtn(rtn);
		}
		
		/**
		 * Set by registerEvent() and read by every internalCallback handler; null until then,
		 * which the handlers absorb by catching the exception.
		 */
		EMVManualEntryEvent manualEntryEvent;
		
		/**
		 * Asks the service to enable the five events in a 16-byte request (a count byte plus three
		 * bytes per event), then stores evt whatever the result. A second call replaces the
		 * listener and sends the same request again.
		 */
		public int registerEvent(EMVManualEntryEvent evt) {
			Log.d(TAG, "\033[093m registerEvent " + "\033[0m");
			byte[] SerialData = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			int rtn = -1;
		    try {
		        int pOffset = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
		        int inputDataLen;
		        
		        // Number of events, then five event IDs (0xF122-0xF126), each enabled
				SerialData[pOffset++] = (byte)(5);
				
				SerialData[pOffset++] = (byte)(0xF1);
				SerialData[pOffset++] = (byte)(0x22);
				SerialData[pOffset++] = (byte)(1);

				SerialData[pOffset++] = (byte)(0xF1);
				SerialData[pOffset++] = (byte)(0x23);
				SerialData[pOffset++] = (byte)(1);

				SerialData[pOffset++] = (byte)(0xF1);
				SerialData[pOffset++] = (byte)(0x24);
				SerialData[pOffset++] = (byte)(1);

				SerialData[pOffset++] = (byte)(0xF1);
				SerialData[pOffset++] = (byte)(0x25);
				SerialData[pOffset++] = (byte)(1);

				SerialData[pOffset++] = (byte)(0xF1);
				SerialData[pOffset++] = (byte)(0x26);
				SerialData[pOffset++] = (byte)(1);
				
		            inputDataLen = pOffset - 4;
		            
					SerialData[0] = (byte)(inputDataLen >> 24);
					SerialData[1] = (byte)(inputDataLen >> 16);
					SerialData[2] = (byte)(inputDataLen >> 8);
					SerialData[3] = (byte)inputDataLen;
		            
				   //dispatch cmd to server
					rtn = mService.manetry_registerEvent(SerialData);
	
					int pIdx = 0;
					int len2 = 0;
			
					 len2 = 0;
					 len2 += ((ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 24) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 16) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) << 8) + (ManualEntryTool.UnsignedConverter.unsignedByteToInt(SerialData[pIdx++]) ));	
					
		    } catch(Exception e){
		    	Log.d(TAG, e.toString());
		    }
			// Assigned after the try block, so even a binder failure (-1) leaves evt registered on
			// the Java side.
			this.manualEntryEvent = evt;
			
			return adjustRtn(rtn);
		}
		
	}
		
}
