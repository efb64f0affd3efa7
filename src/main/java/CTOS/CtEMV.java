package CTOS;

/**
 * EMV event identifiers, smart card status codes and EMV library result and error codes,
 * plus the EMV helper field.
 */
public class CtEMV {
	/**
	 * Each CtEMV creates and owns its own EMVClass instance when it is constructed; the field is
	 * private and nothing in this class hands it out.
	 */
	private EMVClass emv = new EMVClass();
	/**
	 * Event IDs are bytes, not ints like the result codes below. Values up to 0x0025 fit in a byte
	 * unchanged, so the four-digit literals cast without loss.
	 */
	public static final byte d_EVENTID_OUTPUT_CARDAPDU = (byte) (0x0000);
	public static final byte d_EVENTID_FIRSTGENAC_TERMDECISION = (byte) (0x0002);
	public static final byte d_EVENTID_TXN_FORCED_ONLINE = (byte) (0x0009);
	public static final byte d_EVENTID_SHOW_VIRTUAL_PIN = (byte) (0x000C);
	public static final byte d_EVENTID_GET_PIN_DONE = (byte) (0x000D);
	public static final byte d_EVENTID_SHOW_VIRTUAL_PIN_EX = (byte) (0x000E);
	public static final byte d_EVENTID_ONLINE_PINBLOCK_GET = (byte) (0x0010);
	public static final byte d_EVENTID_OFFLINE_PINBLOCK_GET = (byte) (0x0011);
	public static final byte d_EVENTID_TXN_FORCED_ACCEPTANCE = (byte) (0x0014);
	public static final byte d_EVENTID_APP_LIST_ALWAYS = (byte) (0x001F);
	public static final byte d_EVENTID_FINAL_SELECTION_CONFIRM = (byte) (0x0022);
	public static final byte d_EVENTID_PIN_OTHER_KEYS = (byte) (0x0023);
	public static final byte d_EVENTID_CVM_PIN_BLOCKED_ACTION = (byte) (0x0025);
	/**
	 * From here on the literals are 0x80 or above, so the byte cast wraps them negative: 0xC0
	 * becomes -64 and 0xCA becomes -54. An event ID read as an unsigned int (192) only compares
	 * equal after masking with 0xFF, because widening a byte to int keeps the sign.
	 */
	public static final byte d_EVENTID_OFFLINE_PIN_VERIFY_RESULT = (byte) (0xC0);
	public static final byte d_EVENTID_DEBUG_MSG = (byte) (0xC1);
	public static final byte d_EVENTID_PIN_BYPASS = (byte) (0xC2);
	public static final byte d_EVENTID_CANCEL_PIN_CONFIRM = (byte) (0xC3);
	public static final byte d_EVENTID_PINPAD_INFO = (byte) (0xC4);
	public static final byte d_EVENTID_TOTAL_AMOUNT_GET = (byte) (0xC5);
	public static final byte d_EVENTID_EXCEPTION_FILE_CHECK = (byte) (0xC6);
	public static final byte d_EVENTID_CAPK_REVOCATION_CHECK = (byte) (0xC7);
	public static final byte d_EVENTID_CAPK_GET = (byte) (0xC9);
	public static final byte d_EVENTID_TERMINAL_DATA_GET = (byte) (0xCA);
	/**
	 * Smart card status block, 0x1401 to 0x1431 (5121 to 5169). It sits above every 0x1000-based
	 * code, so its range alone tells the two groups apart.
	 */
	public static final int d_EMVAPLIB_ERR_SC_NOT_PRESENT = (0x1401);
	public static final int d_SC_NOT_ACTIVATED = (0x1402);
	public static final int d_SC_COMM_ERROR = (0x1403);
	public static final int d_SC_MUTE = (0x1404);
	public static final int d_SC_PARITY_ERROR = (0x1405);
	public static final int d_SC_EDC_ERROR = (0x1406);
	public static final int d_SC_BUFFER_OVERRUN = (0x1407);
	public static final int d_SC_HW_ERROR = (0x1408);
	public static final int d_SC_DEACTIVATED_PROTOCOL = (0x1409);
	public static final int d_SC_BAD_TS = (0x140A);
	public static final int d_SC_ATR_TOO_LONG = (0x140B);
	public static final int d_SC_ATR_INVALID = (0x140C);
	public static final int d_SC_TA1_NOT_SUPPORTED = (0x140D);
	public static final int d_SC_PTS_RESPONSE_ERROR = (0x140E);
	public static final int d_SC_PROCEDURE_BYTE_CONFLICT = (0x140F);
	public static final int d_SC_POWER_FAILED = (0x1410);
	public static final int d_SC_INVALID_PARAMETER = (0x1411);
	public static final int d_SC_INSUFFICIENT_BUF = (0x1420);
	public static final int d_SC_SOCKET_NOT_EXIST = (0x1430);
	public static final int d_SC_BUF_TOO_SMALL = (0x1431);
	/**
	 * Zero is the only success value here; every other int constant in this class is nonzero.
	 */
	public static final int d_EMVAPLIB_OK = (0);
	/**
	 * Small codes, 1 to 18 and 49 to 53. The values are compared for equality, so renumbering any
	 * of them changes which result it matches.
	 */
	public static final int d_EMVAPLIB_ERR_DATA_BUFFER_EXCEEDED = (1);
	public static final int d_EMVAPLIB_ERR_INVALID_PARA = (2);
	public static final int d_EMVAPLIB_ERR_CRITICAL_MISTAKES = (3);
	public static final int d_EMVAPLIB_ERR_SELECTION_FAIL = (4);
	public static final int d_EMVAPLIB_ERR_PIN_BY_PASS = (5);
	public static final int d_EMVAPLIB_ERR_TERM_DATA_MISSING = (6);
	public static final int d_EMVAPLIB_ERR_DATA_NOT_FOUND = (7);
	public static final int d_EMVAPLIB_ERR_GAC1_6985_FALLBACK = (8);
	public static final int d_EMVAPLIB_ERR_ONLY_1_AP_NO_FALLBACK = (9);
	public static final int d_EMVAPLIB_ERR_IAP_9481_FALLBACK = (10);
	public static final int d_EMVAPLIB_ERR_FORCE_ACCEPTANCE = (11);
	public static final int d_EMVAPLIB_ERR_FUNCTION_NOT_SUPPORTED = (12);
	public static final int d_EMVAPLIB_ERR_ENTER_KMS_OFFLINEPIN = (13);
	public static final int d_EMVAPLIB_ERR_TXN_PROCESSING = (14);
	public static final int d_EMVAPLIB_ERR_TXN_NOT_PROCESSING = (15);
	public static final int d_EMVAPLIB_ERR_SECURE_DATA = (16);
	public static final int d_EMVAPLIB_ERR_INVALID_FUNCTION = (18);
	public static final int d_EMVAPLIB_ERR_ON_APP_CONFIRM_FAIL = (49);
	public static final int d_EMVAPLIB_ERR_ON_TXN_DATA_GET_FAIL = (50);
	public static final int d_EMVAPLIB_ERR_ON_APP_LIST_FAIL = (51);
	public static final int d_EMVAPLIB_ERR_ON_APP_LIST_CANCEL = (52);
	public static final int d_EMVAPLIB_ERR_ON_APP_LIST_TIMEOUT = (53);
	/**
	 * Holds the bare offset 117 with no 0x1000 base. d_EMVAPLIB_ERR_MISSING_TERMINAL_DATA uses the
	 * same offset above the base, giving 0x1075 (4213), so a test against one of these never
	 * matches the other.
	 */
	public static final int d_MEVAPLIB_ERR_LASTERR_MISSING_TERMINAL_DATA = (117);
	public static final int d_EMVAPLIB_ERR_MCCS_SELECT_PREFER_AID_FAIL = (122);
	/**
	 * Codes from 0x0101 (257) to 0x0118 (280).
	 */
	public static final int d_EMVAPLIB_ERR_AMOUNT_FORMAT_ERROR = (0x0101);
	public static final int d_EMVAPLIB_ERR_NO_AP_FOUND = (0x0102);
	public static final int d_EMVAPLIB_ERR_ABORT_TX = (0x0103);
	public static final int d_EMVAPLIB_ERR_USER_ABORT = (0x0104);
	public static final int d_EMVAPLIB_ERR_CARD_PROBLEM = (0x0105);
	public static final int d_EMVAPLIB_ERR_SETTING_ERROR = (0x0106);
	public static final int d_EMVAPLIB_ERR_NO_CAPK = (0x0107);
	public static final int d_EMVAPLIB_ERR_NO_DATA = (0x0108);
	public static final int d_EMVAPLIB_ERR_DATA_BUFFER_ERROR = (0x0109);
	public static final int d_EMVAPLIB_ERR_DATA_BUF_OVERFLOW = (0x010A);
	public static final int d_EMVAPLIB_ERR_SET_CDA_MODE_BUFFER_ERROR = (0x010B);
	public static final int d_EMVAPLIB_ERR_SET_CDA_MODE_FAIL = (0x010C);
	public static final int d_EMVAPLIB_ERR_SUBSEQUENT_PIN_BYPASS_BUFFER_ERROR = (0x010D);
	public static final int d_EMVAPLIB_ERR_SUBSEQUENT_PIN_BYPASS_FAIL = (0x010E);
	public static final int d_EMVAPLIB_ERR_OFFLINE_PIN_TIMEOUT = (0x010F);
	public static final int d_EMVAPLIB_ERR_OFFLINE_PIN_CANCEL = (0x0110);
	public static final int d_EMVAPLIB_ERR_VIRTUAL_PIN_NOT_PROCESSING = (0x0111);
	public static final int d_EMVAPLIB_ERR_NOT_INITIALIZE = (0x0112);
	public static final int d_EMVAPLIB_ERR_INVALID_STRUCT_VERSION = (0x0116);
	public static final int d_EMVAPLIB_ERR_OFFLINE_PIN_CARD_REMOVED = (0x0117);
	public static final int d_EMVAPLIB_ERR_TERM_DATA_GET_TLV_ERROR = (0x0118);
	/**
	 * Codes from 0x0201 (513) to 0x020D (525).
	 */
	public static final int d_EMVAPLIB_ERR_CONFIG_READ_FAIL = (0x0201);
	public static final int d_EMVAPLIB_ERR_NO_ACTIVE_INDEX = (0x0202);
	public static final int d_EMVAPLIB_ERR_SET_TERMINAL_DATA_ERROR = (0x0203);
	public static final int d_EMVAPLIB_ERR_SET_APPLIST_ERROR = (0x0204);
	public static final int d_EMVAPLIB_ERR_SET_APP_TAG_DATA_ERROR = (0x0205);
	public static final int d_EMVAPLIB_ERR_SET_CAPK_ERROR = (0x0206);
	public static final int d_EMVAPLIB_ERR_SET_DEFAULT_DATA_ERROR = (0x0207);
	public static final int d_EMVAPLIB_ERR_DLL_LOAD_ERROR = (0x0208);
	public static final int d_EMVAPLIB_ERR_CAPK_HASH_ERROR = (0x0209);
	public static final int d_EMVAPLIB_ERR_INVALID_INPUT_PARA = (0x020A);
	public static final int d_EMVAPLIB_ERR_SET_PARAMETER_ERROR = (0x020B);
	public static final int d_EMVAPLIB_ERR_GET_PARAMETER_ERROR = (0x020C);
	public static final int d_EMVAPLIB_ERR_STORAGE_ERROR = (0x020D);
	/**
	 * Codes from 0x0301 (769) to 0x030B (779); despite the ERR_ prefix, the names describe event
	 * outcomes.
	 */
	public static final int d_EMVAPLIB_ERR_EVENT_CONFIRMED = (0x0301);
	public static final int d_EMVAPLIB_ERR_EVENT_SELECTED = (0x0302);
	public static final int d_EMVAPLIB_ERR_EVENT_GET_TXNDATA = (0x0303);
	public static final int d_EMVAPLIB_ERR_EVENT_ONLINE = (0x0304);
	public static final int d_EMVAPLIB_ERR_EVENT_ISSUER_RESULT = (0x0305);
	public static final int d_EMVAPLIB_ERR_EVENT_TXN_RESULT = (0x0306);
	public static final int d_EMVAPLIB_ERR_EVENT_BUFFER_DEFINE = (0x0307);
	public static final int d_EMVAPLIB_ERR_EVENT_VERSION = (0x0308);
	public static final int d_EMVAPLIB_ERR_EVENT_GETPIN_NOTIFY = (0x0309);
	public static final int d_EMVAPLIB_ERR_EVENT_SETAPPDATA = (0x030A);
	public static final int d_EMVAPLIB_ERR_EVENT_NON_EMV_CARD = (0x030B);
	/**
	 * Base of the offset-coded group below. Each code is 0x1000 plus a small offset, e.g.
	 * ERR_CANDIDATE_LIST_FULL = 0x1000 + 2 = 0x1002 (4098). The highest offset used is 126
	 * (0x107E), which stays below the smart card block at 0x1401, so the two groups cannot collide
	 * while offsets stay under 0x401.
	 */
	public static final int d_EMVAPLIB_LASTERR_ = (0x1000);
	/**
	 * Every value from here down is a compile-time constant, so the additions are folded into the
	 * constant and cost nothing at run time.
	 */
	public static final int d_EMVAPLIB_ERR_CANDIDATE_LIST_FULL = ((0x1000) + 2);
	public static final int d_EMVAPLIB_ERR_SEND_APDU_CMD_FAIL = ((0x1000) + 4);
	/**
	 * Offset 7 (0x1007). d_EMVAPLIB_ERR_IAP_APPLICATION_NOT_ALLOW has a similar name but uses
	 * offset 13 (0x100D), so the two are distinct results.
	 */
	public static final int d_EMVAPLIB_ERR_APPLICATION_NOT_ALLOW = ((0x1000) + 7);
	public static final int d_EMVAPLIB_ERR_IAP_AIP_AFL_ERROR = ((0x1000) + 8);
	public static final int d_EMVAPLIB_ERR_IAP_UNKNOW_SW12 = ((0x1000) + 9);
	public static final int d_EMVAPLIB_ERR_IAP_MISS_PAN = ((0x1000) + 10);
	public static final int d_EMVAPLIB_ERR_IAP_MISS_CDOL1 = ((0x1000) + 11);
	public static final int d_EMVAPLIB_ERR_IAP_MISS_CDOL2 = ((0x1000) + 12);
	public static final int d_EMVAPLIB_ERR_IAP_APPLICATION_NOT_ALLOW = ((0x1000) + 13);
	public static final int d_EMVAPLIB_ERR_ERROR_9F4A_RULE = ((0x1000) + 14);
	public static final int d_EMVAPLIB_ERR_KEY_NO_FOUND = ((0x1000) + 16);
	public static final int d_EMVAPLIB_ERR_PAN_NOT_SAME = ((0x1000) + 17);
	public static final int d_EMVAPLIB_ERR_DDOL_MISS = ((0x1000) + 18);
	public static final int d_EMVAPLIB_ERR_INTERNAL_AUTHENTICATE_FAIL = ((0x1000) + 19);
	public static final int d_EMVAPLIB_ERR_SDA_LENGTH_NOT_MATCH = ((0x1000) + 20);
	public static final int d_EMVAPLIB_ERR_NO_OFFLINE_DATA_AUTH_MATCH = ((0x1000) + 21);
	public static final int d_EMVAPLIB_ERR_READ_DATA_TAG_NOT_70 = ((0x1000) + 22);
	public static final int d_EMVAPLIB_ERR_MISS_APP_EXPIRATION_DATE = ((0x1000) + 23);
	public static final int d_EMVAPLIB_ERR_CARDHOLDER_VER_NOT_SUPP = ((0x1000) + 24);
	public static final int d_EMVAPLIB_ERR_ERR_CVM_LIST_MISSING = ((0x1000) + 25);
	public static final int d_EMVAPLIB_ERR_CVM_FINISH = ((0x1000) + 26);
	public static final int d_EMVAPLIB_ERR_CVM_PLAIN_TEXT = ((0x1000) + 27);
	public static final int d_EMVAPLIB_ERR_CVM_ENC_PIN_ONLINE = ((0x1000) + 28);
	public static final int d_EMVAPLIB_ERR_CVM_PLAINTEXT_PIN_SIGNATURE = ((0x1000) + 29);
	public static final int d_EMVAPLIB_ERR_CVM_ENC_PIN = ((0x1000) + 30);
	public static final int d_EMVAPLIB_ERR_CVM_ENC_PIN_SIGNATURE_OFFLINE = ((0x1000) + 31);
	public static final int d_EMVAPLIB_ERR_CVM_SIGNATURE = ((0x1000) + 32);
	public static final int d_EMVAPLIB_ERR_GET_DATA_CMD_ERROR = ((0x1000) + 33);
	public static final int d_EMVAPLIB_ERR_CAS_GAC1_FAIL = ((0x1000) + 35);
	public static final int d_EMVAPLIB_ERR_CAS_MERCHANT_FORCE_APPROVED = ((0x1000) + 36);
	public static final int d_EMVAPLIB_ERR_CVM_IDCARD_VERIFY = ((0x1000) + 37);
	public static final int d_EMVAPLIB_ERR_ONLY_1_AP_BLOCKED = ((0x1000) + 38);
	public static final int d_EMVAPLIB_ERR_CAS_NEED_ONLINE = ((0x1000) + 39);
	public static final int d_EMVAPLIB_ERR_CAS_CARD_INIT_REFERRAL = ((0x1000) + 40);
	public static final int d_EMVAPLIB_ERR_CAS_DDAAC_FAIL = ((0x1000) + 41);
	public static final int d_EMVAPLIB_ERR_CAS_ONLINE_FAIL_APPROVAL = ((0x1000) + 42);
	public static final int d_EMVAPLIB_ERR_CAS_GAC1_WRONG_CID = ((0x1000) + 44);
	public static final int d_EMVAPLIB_ERR_CAS_GAC2_FAIL = ((0x1000) + 46);
	public static final int d_EMVAPLIB_ERR_DIS_ADF_UNKNOW_TAG = ((0x1000) + 47);
	public static final int d_EMVAPLIB_ERR_DIS_ADF_DATA_MISSING = ((0x1000) + 48);
	public static final int d_EMVAPLIB_ERR_DIS_FCI_DATA_ERROR = ((0x1000) + 49);
	public static final int d_EMVAPLIB_ERR_DIS_TLV_TAG_ZERO = ((0x1000) + 50);
	public static final int d_EMVAPLIB_ERR_DIS_TLV_FAIL = ((0x1000) + 51);
	public static final int d_EMVAPLIB_ERR_DIS_TLV_EXCEED_MAX_LEN = ((0x1000) + 53);
	public static final int d_EMVAPLIB_ERR_CAS_GAC1_FORMAT_1_PADDING = ((0x1000) + 54);
	public static final int d_EMVAPLIB_ERR_MISS_AIP_AFL = ((0x1000) + 55);
	public static final int d_EMVAPLIB_ERR_DDOL_NOT_HAVE_9F37 = ((0x1000) + 56);
	public static final int d_EMVAPLIB_ERR_SDA_DATA_ERROR = ((0x1000) + 60);
	public static final int d_EMVAPLIB_ERR_SDA_ALGORITHM_NOT_SUPPORT = ((0x1000) + 61);
	public static final int d_EMVAPLIB_ERR_DDA_DATA_ERROR = ((0x1000) + 62);
	public static final int d_EMVAPLIB_ERR_DDA_ALGORITHM_NOT_SUPPORT = ((0x1000) + 63);
	public static final int d_EMVAPLIB_ERR_DDAAC_DATA_ERROR = ((0x1000) + 64);
	public static final int d_EMVAPLIB_ERR_DDAAC_ALGORITHM_NOT_SUPPORT = ((0x1000) + 65);
	public static final int d_EMVAPLIB_ERR_KEY_LENGTH_ERROR = ((0x1000) + 67);
	public static final int d_EMVAPLIB_ERR_DDAAC_HASH1_ERROR = ((0x1000) + 69);
	public static final int d_EMVAPLIB_ERR_DDAAC_HASH2_ERROR = ((0x1000) + 70);
	/**
	 * Issuer certificate checks use offsets 71 to 80 and 121, ICC certificate checks use 81 to 89,
	 * and PIN certificate checks use 90 to 96. Adding a code inside one of these runs must use an
	 * offset no other constant here already uses.
	 */
	public static final int d_EMVAPLIB_ERR_ISSUER_CERT_NOT_EXIST = ((0x1000) + 71);
	public static final int d_EMVAPLIB_ERR_ISSUER_CERT_FORMAT_ERROR = ((0x1000) + 72);
	public static final int d_EMVAPLIB_ERR_ISSUER_CERT_IIN_PAN_NOT_SAME = ((0x1000) + 73);
	public static final int d_EMVAPLIB_ERR_ISSUER_CERT_REVOCATION_FOUND = ((0x1000) + 74);
	public static final int d_EMVAPLIB_ERR_ISSUER_CERT_ALGORITHM_NOT_SUPPORT = ((0x1000) + 75);
	public static final int d_EMVAPLIB_ERR_ISSUER_CERT_LENGTH_ERROR = ((0x1000) + 76);
	public static final int d_EMVAPLIB_ERR_ISSUER_CERT_EXPIRATION_DATE = ((0x1000) + 77);
	public static final int d_EMVAPLIB_ERR_ISSUER_CERT_HASH_NOT_MATCH = ((0x1000) + 78);
	public static final int d_EMVAPLIB_ERR_ISSUER_CERT_EXPONENT_NOT_EXIST = ((0x1000) + 79);
	public static final int d_EMVAPLIB_ERR_ISSUER_CERT_REMAINDER_MISSING = ((0x1000) + 80);
	public static final int d_EMVAPLIB_ERR_ICC_CERT_NOT_EXIST = ((0x1000) + 81);
	public static final int d_EMVAPLIB_ERR_ICC_CERT_FORMAT_ERROR = ((0x1000) + 82);
	public static final int d_EMVAPLIB_ERR_ICC_CERT_ALGORITHM_NOT_SUPPORT = ((0x1000) + 83);
	public static final int d_EMVAPLIB_ERR_ICC_CERT_LENGTH_ERROR = ((0x1000) + 84);
	public static final int d_EMVAPLIB_ERR_ICC_CERT_HASH_NOT_MATCH = ((0x1000) + 85);
	public static final int d_EMVAPLIB_ERR_ICC_CERT_EXPIRATION_DATE = ((0x1000) + 86);
	public static final int d_EMVAPLIB_ERR_ICC_CERT_EXPONENT_NOT_EXIST = ((0x1000) + 87);
	public static final int d_EMVAPLIB_ERR_ICC_ISSUER_PK_NOT_EXIST = ((0x1000) + 88);
	public static final int d_EMVAPLIB_ERR_ICC_CERT_REMAINDER_MISSING = ((0x1000) + 89);
	public static final int d_EMVAPLIB_ERR_PIN_CERT_NOT_EXIST = ((0x1000) + 90);
	public static final int d_EMVAPLIB_ERR_PIN_CERT_LENGTH_ERROR = ((0x1000) + 91);
	public static final int d_EMVAPLIB_ERR_PIN_CERT_FORMAT_ERROR = ((0x1000) + 92);
	public static final int d_EMVAPLIB_ERR_PIN_CERT_ALGORITHM_NOT_SUPPORT = ((0x1000) + 93);
	public static final int d_EMVAPLIB_ERR_PIN_CERT_HASH_NOT_MATCH = ((0x1000) + 94);
	public static final int d_EMVAPLIB_ERR_PIN_CERT_EXPIRATION_DATE = ((0x1000) + 95);
	public static final int d_EMVAPLIB_ERR_PIN_CERT_KEY_LENGTH_ERROR = ((0x1000) + 96);
	public static final int d_EMVAPLIB_ERR_READ_PIN_TRY_COUNT_FAIL = ((0x1000) + 97);
	public static final int d_EMVAPLIB_ERR_CVM_PLAIN_TEXT_PIN_NOT_KEYIN = ((0x1000) + 98);
	public static final int d_EMVAPLIB_ERR_CVM_PLAIN_TEXT_PIN_TRY_LIMIT_EXCEEDED = ((0x1000) + 99);
	/**
	 * The ERR_ prefix does not mark a failure here; the name reports a PIN-OK outcome. A test that
	 * treats every code above 0x1000 as an error would also catch this value, 0x1064 (4196).
	 */
	public static final int d_EMVAPLIB_ERR_CVM_PLAIN_TEXT_PIN_OK = ((0x1000) + 100);
	public static final int d_EMVAPLIB_ERR_CVM_PLAIN_TEXT_PIN_WRONG = ((0x1000) + 102);
	public static final int d_EMVAPLIB_ERR_CVM_PLAIN_TEXT_UNKNOW_SW12 = ((0x1000) + 103);
	public static final int d_EMVAPLIB_ERR_CVM_TERMINAL_NOT_SUPPORT_SPECIFY_CVM = ((0x1000) + 104);
	public static final int d_EMVAPLIB_ERR_CVM_ENC_PIN_ONLINE_PIN_NOT_KEYIN = ((0x1000) + 105);
	public static final int d_EMVAPLIB_ERR_CVM_ENCIPHERED_PIN_NOT_KEYIN = ((0x1000) + 108);
	public static final int d_EMVAPLIB_ERR_CVM_ENCIPHERED_PIN_TRY_LIMIT_EXCEEDED = ((0x1000) + 109);
	public static final int d_EMVAPLIB_ERR_CVM_ENCIPHERED_PIN_UNKNOW_SW12 = ((0x1000) + 110);
	/**
	 * Same caution as the plain-text PIN-OK code: an OK outcome inside the error range, 0x106F
	 * (4207).
	 */
	public static final int d_EMVAPLIB_ERR_CVM_ENCIPHERED_PIN_OK = ((0x1000) + 111);
	public static final int d_EMVAPLIB_ERR_CVM_ENCIPHERED_PIN_WORNG = ((0x1000) + 112);
	public static final int d_EMVAPLIB_ERR_CVM_ENCIPHERED_PIN_GET_RN_UNKNOW_SW12 = ((0x1000) + 113);
	public static final int d_EMVAPLIB_ERR_DIS_GAC_UNKNOW_TAG = ((0x1000) + 114);
	/**
	 * Offset 117 gives 0x1075 (4213). This is not equal to
	 * d_MEVAPLIB_ERR_LASTERR_MISSING_TERMINAL_DATA (117).
	 */
	public static final int d_EMVAPLIB_ERR_MISSING_TERMINAL_DATA = ((0x1000) + 117);
	public static final int d_EMVAPLIB_ERR_CARD_DATA_MULTIPLE = ((0x1000) + 118);
	public static final int d_EMVAPLIB_ERR_CARD_DATA_BUF_OVERFLOW = ((0x1000) + 119);
	public static final int d_EMVAPLIB_ERR_CAS_ONLINE_FAIL_DECLINED = ((0x1000) + 120);
	public static final int d_EMVAPLIB_ERR_ISSUER_CERT_CAPKI_NOT_EXIST = ((0x1000) + 121);
	public static final int d_EMVAPLIB_ERR_CAS_DDAAC_FAIL_NEED_GAC2 = ((0x1000) + 123);
	public static final int d_EMVAPLIB_ERR_SFI_TEMPLATE_RULE_WRONG = ((0x1000) + 124);
	public static final int d_EMVAPLIB_ERR_CVM_PLAIN_TEXT_PIN_BLOCK = ((0x1000) + 125);
	public static final int d_EMVAPLIB_ERR_CVM_ENCIPHERED_PIN_BLOCK = ((0x1000) + 126);
}
