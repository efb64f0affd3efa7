package CTOS;
import CTOS.emv.CAPublicKey;
import CTOS.emv.CAPublicKeyEx;
import CTOS.emv.EMVAppInfo;
import CTOS.emv.EMVAppListExData;
import CTOS.emv.EMVApplicationPara;
import CTOS.emv.EMVByteBufData;
import CTOS.emv.EMVCandidateDirEntry;
import CTOS.emv.EMVCandidateList;
import CTOS.emv.EMVCardAcquisitionData;
import CTOS.emv.EMVConfigData;
import CTOS.emv.EMVDataGetExPara;
import CTOS.emv.EMVEvent;
import CTOS.emv.EMVGetPINFuncPara;
import CTOS.emv.EMVOnlinePinData;
import CTOS.emv.EMVOnlineResponseData;
import CTOS.emv.EMVPINTimeout;
import CTOS.emv.EMVPrevSelErr;
import CTOS.emv.EMVSecureDataInfo;
import CTOS.emv.EMVTxnData;
import CTOS.emv.EMVTxnPSERsp;
import CTOS.emv.EMVVirtualPINPara;
import CTOS.emv.TlvData;
import CTOS.emv.TlvDataArray;

import android.app.Activity;
import android.binder.aidl.IEMVAPI;
import android.binder.aidl.IEMVCallback;
import android.binder.aidl.IEMVCallbackService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;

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

	/**
	 * Marker with no methods. Every callback interface in this class extends it, so any of them
	 * can be passed or stored as this one type and told apart with instanceof.
	 */
	public interface IEMVSpecialEvent {}

    public static final int d_EMVAPLIB_ERR_CAS_GAC1_6985_FALLBACK = 4223;
    public static final int d_EMVAPLIB_ERR_IAP_BAD_PADDING = 4225;
    public static final int d_EMVAPLIB_ERR_CAS_GAC2_WRONG_CID = 4226;
    public static final int d_EMVAPLIB_ERR_DIS_GAC_ATC_LEN_WRONG = 4227;
    public static final int d_EMVAPLIB_ERR_DIS_GAC_DATA_MISSING = 4228;
    public static final int d_EMVAPLIB_ERR_PIN_CERT_EXP_NOT_EXIST = 4229;
    public static final int d_EMVAPLIB_ERR_DIS_GAC_AC_LEN_WRONG = 4230;
    public static final int d_EMVAPLIB_ERR_DIS_GAC_CID_LEN_WRONG = 4231;
    public static final int d_EMVAPLIB_ERR_IAP_FALLBACK_9481 = 4232;
    public static final int d_EMVAPLIB_ERR_CAS_OFFLINE_APPROVED = 4296;
    public static final int d_EMVAPLIB_ERR_CAS_OFFLINE_DECLINED = 4297;
    public static final int d_EMVAPLIB_ERR_CAS_ONLINE_APPROVED = 4298;
    public static final int d_EMVAPLIB_ERR_CAS_ONLINE_DECLINED = 4299;
    public static final int d_EMVAPLIB_ERR_CAS_ONLINE_DECLINED_REVERSAL = 4300;
    public static final int d_EMVAPLIB_ERR_CAS_REFERRAL_APPROVED = 4301;
    public static final int d_EMVAPLIB_ERR_CAS_REFERRAL_DECLINED = 4302;
    public static final int d_EMVAPLIB_ERR_EVENT_PIN_BLOCKED_ACTION_STOP_TXN = 4320;
    public static final int d_EMVAPLIB_ERR_UP_APPLICATION_UNKNOW_SW12 = 4648;
    public static final int d_EMVAPLIB_ERR_FINAL_SELECTION_SW_6283 = 4996;
    public static final int d_EMVAPLIB_ERR_FINAL_SELECTION_SW_NON_9000_NON_6283 = 4997;
    public static final int d_EMVAPLIB_ERR_FINAL_SELECTION_RSP_FORMAT_ERROR = 4998;
    public static final int d_EMVAPLIB_ERR_GPO_SW_6985 = 4999;
    /**
     * 32767 is the largest value a 16-bit signed short can hold, and it sits far above the
     * 42xx-49xx kernel codes.
     */
    public static final int d_EMVAPLIB_ERR_CRITICAL_ERROR = 32767;
    /**
     * PIN results start at 1, so 0 is not one of the listed outcomes.
     */
    public static final int d_PIN_RESULT_OK = 1;
    public static final int d_PIN_RESULT_FAIL = 2;
    public static final int d_PIN_RESULT_BLOCKED = 3;
    public static final int d_PIN_RESULT_FAILBLOCKED = 4;
    /**
     * CAPK action codes: add 0, delete 1, delete all 2.
     */
    public static final int d_CAPK_ACTION_ADD = 0;
    public static final int d_CAPK_ACTION_DELETE = 1;
    public static final int d_CAPK_ACTION_DELETE_ALL = 2;
    /**
     * Unlike the PIN results, the verify-command states start at 0 for "performed".
     */
    public static final int d_VERIFY_CMD_PERFORMED = 0;
    public static final int d_VERIFY_CMD_NOT_PERFORMED = 1;
    public static final int d_VERIFY_CMD_APDU_FAIL = 2;
    /**
     * Key type numbers are not contiguous: AES_DUKPT is 7, not 4. Do not treat them as a range or
     * derive one from another.
     */
    public static final int KeyType_3DES = 1;
    public static final int KeyType_3DES_DUKPT = 2;
    public static final int KeyType_AES = 3;
    public static final int KeyType_AES_DUKPT = 7;
    public static final byte DATA_ENCRYPT_METHOD_ECB = 0;
    public static final byte DATA_ENCRYPT_METHOD_CBC = 1;
    public static final byte MAC_METHOD_CBC = 0;
    public static final byte MAC_METHOD_X9_19 = 1;
    /**
     * START, UPDATE and FINAL are separate method values, so a message can be fed in more than one
     * call.
     */
    public static final byte MAC_METHOD_X9_19_START = 2;
    public static final byte MAC_METHOD_X9_19_UPDATE = 3;
    public static final byte MAC_METHOD_X9_19_FINAL = 4;
    public static final int ChecksumType_SHA1 = 0;
    public static final int ChecksumType_MAC = 1;
    public static final int ChecksumType_SHA256 = 2;
    public static final int ChecksumType_MAC_V1 = 3;
    /**
     * 255 still fits in one unsigned byte, which keeps it apart from the 0-3 checksum types.
     */
    public static final int ChecksumType_NONE = 255;
    public static final int PaddingMethod_00 = 0;
    public static final int PaddingMethod_FF = 1;
    public static final int PaddingMethod_PKCS7 = 2;
    public static final int DerivedKeyType_2TDEA = 0;
    public static final int DerivedKeyType_3TDEA = 1;
    public static final int DerivedKeyType_AES128 = 2;
    public static final int DerivedKeyType_AES192 = 3;
    public static final int DerivedKeyType_AES256 = 4;
    /**
     * Usage values start at 2. Values 0 and 1 are not defined here.
     */
    public static final int DerivedKeyUsage_MessageAuthenticationGeneration = 2;
    public static final int DerivedKeyUsage_MessageAuthenticationVerification = 3;
    public static final int DerivedKeyUsage_MessageAuthenticationBothWays = 4;
    public static final int DerivedKeyUsage_DataEncryptionEncrypt = 5;
    public static final int DerivedKeyUsage_DataEncryptionDecrypt = 6;
    public static final int DerivedKeyUsage_DataEncryptionBothWays = 7;
    /**
     * Wrapper-level error codes in hex: these run from 0x0E010001 to 0x0E01000A, and the two
     * buffer errors below start a second group at 0x0E020001. Keep new codes inside the matching
     * group.
     */
    public static final int d_JAR_ERR_FUN_NOT_PERFORM = 0x0E010001;
    public static final int d_JAR_ERR_PACK_DATA_ERROR = 0x0E010002;
    public static final int d_JAR_ERR_UNPACK_DATA_ERROR = 0x0E010003;
    public static final int d_JAR_ERR_RSP_DATA_MISSING = 0x0E010004;
    public static final int d_JAR_ERR_RSP_DATA_LEN_ERROR = 0x0E010005;
    public static final int d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT = 0x0E010006;
    public static final int d_JAR_ERR_SRVC_PACK_DATA_ERROR = 0x0E010007;
    public static final int d_JAR_ERR_SRVC_UNPACK_DATA_ERROR = 0x0E010008;
    public static final int d_JAR_ERR_SRVC_NO_UNPACK_DATA = 0x0E010009;
    public static final int d_JAR_ERR_SERVICE_ERROR = 0x0E01000A;
    /**
     * Buffer errors begin at 0x0E020001, separate from the pack/unpack group above.
     */
    public static final int d_JAR_ERR_BUF_NULL = 0x0E020001;
    public static final int d_JAR_ERR_BUF_INSUFFICIENT = 0x0E020002;
    /**
     * Serial buffer layout: the command id is at offset 4, the input length at 8, and input data
     * starts at 12. Each header field is therefore 4 bytes, and a 2048-byte buffer leaves at most
     * 2048 - 12 = 2036 bytes of input data.
     */
    private static final int d_SERIAL_BUF_START_INDEX_FOR_CMD_ID = 4;
    private static final int d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN = 8;
    private static final int d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA = 12;
    /**
     * On the output side the length field sits at offset 4, which is a different layout from the
     * input side where 4 holds the command id.
     */
    private static final int d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN = 4;
    private static final int d_SERIAL_DATA_BUF_MAX_SIZE = 2048;
    private static int prex;
    private static int prey;

    static {
        // Runs once when the class is loaded, before any instance exists, so the version is shown
        // even if no CtEMV is ever created.
        CTOS_CtEMV_VERSION.showVersion();
        System.out.println("Enter CtEMV");
        prex = 0;
        prey = 0;
    }

    public final int initialize(EMVEvent event) {
        return emv.initialize(event);
    }

    public final int initializeV2(EMVEvent event, byte inAuthenticationMode) {
        return emv.initializeV2(event, inAuthenticationMode);
    }

    /**
     * All three stream overloads share setConfigurationFileINTERNAL. This one passes a null file
     * name, and both setConfiguration stream forms pass true.
     */
    public final int setConfiguration(InputStream confData) {
        return emv.setConfigurationFileINTERNAL(null, confData, true);
    }

    public final int setConfiguration(String filename, InputStream confData) {
        return emv.setConfigurationFileINTERNAL(filename, confData, true);
    }

    /**
     * Same internal call as setConfiguration(String, InputStream), but with false as the last
     * argument, so the two are not interchangeable.
     */
    public final int setConfigurationFile(String filename, InputStream buffer) {
        return emv.setConfigurationFileINTERNAL(filename, buffer, false);
    }

    public final int setConfiguration(String filename) {
        return emv.setConfigurationINTERNAL(filename);
    }

    public final int setConfigurationEx(EMVConfigData confData) {
        return emv.setConfigurationExINTERNAL(confData);
    }

    public final int delConfigurationFileAll() {
        return emv.delConfigurationFileAllINTERNAL();
    }

    public final int delConfigurationFile(String filename) {
        return emv.delConfigurationFileINTERNAL(filename);
    }

    public final int txnAppSelect(EMVAppInfo appInfoList) {
        return emv.txnAppSelect(appInfoList);
    }

    public final int txnPerform() {
        return emv.txnPerform();
    }

    public final int txnCompletion(EMVOnlineResponseData onlineResponseData) {
        return emv.txnCompletion(onlineResponseData);
    }

    public final int dataGet(TlvData dataList) {
        return emv.dataGet(dataList);
    }

    public final int dataGetEx(EMVDataGetExPara emvDataGetExPara) {
        return emv.dataGetEx(emvDataGetExPara);
    }

    public final int dataGetV2(TlvData dataList) {
        return emv.dataGetV2(dataList);
    }

    public final int txnDataSet(TlvData dataList) {
        return emv.txnDataSetINTERNAL(dataList);
    }

    public final int txnDataSetV2(TlvData dataList) {
        return emv.txnDataSetV2INTERNAL(dataList);
    }

    public final int txnDataSetEx(byte[] bBuffer, int nOffset) {
        return emv.txnDataSetExINTERNAL(bBuffer, nOffset);
    }

    public final int txnPreDataSet(byte[] bBuffer, int nOffset) {
        return emv.txnPreDataSetINTERNAL(bBuffer, nOffset);
    }

    /**
     * Any nBufferSize other than -12 returns 15794175 without calling the kernel, so MsgLevel is
     * not applied either in that case.
     */
    public final int setDebug(byte MsgLevel, byte nBufferSize) {
        // only the one supported debug buffer size is accepted
        if(nBufferSize != -12){
            return 15794175;
        }
        return emv.setDebug(MsgLevel, nBufferSize);
    }

    /**
     * Unlike most methods here this one is not final, so a subclass can override it.
     */
    public int txnKernelVersionGet(){
        return emv.txnKernelVersionGetINTERNAL();
    }

    public final int cdaModeSet(byte cdaMode) {
        return emv.cdaModeSet(cdaMode);
    }

    public final int subsequentPINBypassSupport(boolean bSupport) {
        return emv.subsequentPINBypassSupport(bSupport);
    }

    /**
     * Event number -63 is refused with 15794175 and nothing is registered. Any other number is
     * forwarded, even one with no matching constant here.
     */
    public final int specialEventRegister(byte SpecialEventNum, IEMVSpecialEvent specialEventObj) {
        int RET = 15794175;
        if(SpecialEventNum == d_EVENTID_DEBUG_MSG){
            return RET;
        }
        return emv.specialEventRegister(SpecialEventNum, specialEventObj);
    }

    public final int txnCandidateList(EMVCandidateList emvCandidateList_Obj) {
        return emv.txnCandidateList(emvCandidateList_Obj);
    }

    public final int txnFinalSelection(int nSelected) {
        return emv.txnFinalSelection(nSelected);
    }

    public final int txnCandidateDirEntry(EMVCandidateDirEntry emvCandidateDirEntry_Obj) {
        return emv.txnCandidateDirEntry(emvCandidateDirEntry_Obj);
    }

    public final int txnPSERsp(EMVTxnPSERsp emvTxnPSERspObj) {
        return emv.txnPSERsp(emvTxnPSERspObj);
    }

    public final int secureDataEncryptInfoSet(EMVSecureDataInfo emvSecureDataInfo) {
        return emv.secureDataEncryptInfoSet(emvSecureDataInfo);
    }

    public final int secureDataWhitelistSet(byte type, byte[] buffer, int length) {
        return emv.whitelistSet(type, buffer, length);
    }

    public final int setMaskChar(byte maskChar) {
        return emv.setMaskChar(maskChar);
    }

    /**
     * Separate setters cover PAN digits 1-6 and 13-16, expiry digits 1-4 and CSC digits 1-3. Each
     * takes its own digit count.
     */
    public final int maskPANDigits1To6(byte numberOfDigits) {
        return emv.maskPANDigits1To6(numberOfDigits);
    }

    public final int maskPANDigits13To16(byte numberOfDigits) {
        return emv.maskPANDigits13To16(numberOfDigits);
    }

    public final int maskEXPDigits1To4(byte numberOfDigits) {
        return emv.maskEXPDigits1To4(numberOfDigits);
    }

    public final int maskCSCDigits1To3(byte numberOfDigits) {
        return emv.maskCSCDigits1To3(numberOfDigits);
    }

    /**
     * itemCount is a byte, so at most 127 applications can be described in one call.
     */
    public final int applicationListSet(byte itemCount, EMVApplicationPara[] applicationList) {
        return emv.applicationListSetINTERNAL(itemCount, applicationList);
    }

    public final int capkSet(byte[] RID, CAPublicKey publicKey) {
        return emv.capkSetINTERNAL(RID, publicKey);
    }

    public final int capkDelete(byte[] RID, byte keyIndex) {
        return emv.capkDeleteINTERNAL(RID, keyIndex);
    }

    public final int capkDeleteAll() {
        return emv.capkDeleteAllINTERNAL();
    }

    /**
     * Unlike applicationListSet, the count here is an int.
     */
    public final int capkSetEx(int itemCount, CAPublicKeyEx[] capkeylist) {
        return emv.capkSetExINTERNAL(itemCount, capkeylist);
    }

    /**
     * Terminal and application config calls go to the "Tags" internal methods, so
     * terminalConfigSet and terminalConfigGetEx reach terminalTagsSetINTERNAL and
     * terminalTagsGetExINTERNAL.
     */
    public final int terminalConfigSet(byte option, TlvData[] data) {
        return emv.terminalTagsSetINTERNAL(option, data);
    }

    public final int terminalConfigGetEx(TlvDataArray data) {
        return emv.terminalTagsGetExINTERNAL(data);
    }

    public final int terminalConfigDelete(byte option, int[] tagsArray) {
        return emv.terminalConfigDeleteINTERNAL(option, tagsArray);
    }

    public final int terminalConfigDeleteAll() {
        return emv.terminalConfigDeleteAllINTERNAL();
    }

    public final int appConfigSet(byte[] aid, byte kernel, byte option, TlvData[] data) {
        return emv.appConfigSetINTERNAL(aid, kernel, option, data);
    }

    public final int appConfigGetEx(byte[] aid, byte kernel, TlvDataArray data) {
        return emv.appConfigGetExINTERNAL(aid, kernel, data);
    }

    public final int appConfigDelete(byte[] aid, byte kernel, byte option, int[] tagsArray) {
        return emv.appConfigDeleteINTERNAL(aid, kernel, option, tagsArray);
    }

    public final int appConfigDeleteAll() {
        return emv.appConfigDeleteAllINTERNAL();
    }

    public final int partialTransactionSet(int subMethod) {
        return emv.partialTransactionSetINTERNAL(subMethod);
    }

    public final int partialTransactionGet() {
        return emv.partialTransactionGetINTERNAL();
    }

    public final int getLastError() {
        return emv.getLastErrorINTERNAL();
    }

    public final int enableNullPIN() {
        return emv.enableNullPININTERNAL();
    }

    public final int disableNullPIN() {
        return emv.disableNullPININTERNAL();
    }

    public final int enablePINSound() {
        return emv.enablePINSoundINTERNAL();
    }

    public final int disablePINSound() {
        return emv.disablePINSoundINTERNAL();
    }

    /**
     * Returns nothing. The status of the enable or disable call is not passed back, so a caller
     * cannot tell whether the setting took.
     */
    public final void setPINPADMoving(boolean isMoving) {
        if(isMoving){
            emv.enableMovingVirtualPININTERNAL();
        }else{
            emv.disableMovingVirtualPININTERNAL();
        }

        return;
    }

    /**
     * Returns nothing, like setPINPADMoving. The result of the enable or disable call is dropped.
     */
    public final void setPINScrambling(boolean isScrambling) {
        if(isScrambling){
            emv.enableRandomVirtualPININTERNAL();
        }else{
            emv.disableRandomVirtualPININTERNAL();
        }

        return;
    }

    public final int setPINTimeout(EMVPINTimeout pinTimeout) {
        return emv.setPINTimeoutINTERNAL(pinTimeout);
    }

    public final int getPINTimeout(EMVPINTimeout pinTimeout) {
        return emv.getPINTimeoutINTERNAL(pinTimeout);
    }
    /**
     * enable is passed through as a raw byte, not a boolean.
     */
    public final int setPINTimeoutBehavior(byte enable){
        return emv.setPINTimeoutBehaviorINTERNAL(enable);
    }
    /**
     * Same byte-flag form as setPINTimeoutBehavior.
     */
    public final int setPINClearButtonBehavior(byte enable){
        return emv.setPINClearButtonBehaviorINTERNAL(enable);
    }

    public final int preferredOrderSet(EMVByteBufData emvByteBufData) {
        return emv.preferredOrderSetINTERNAL(emvByteBufData);
    }

    public final int preferredOrderGet(EMVByteBufData emvByteBufData) {
        return emv.preferredOrderGetINTERNAL(emvByteBufData);
    }
    public final int appFilteringParaSet(EMVByteBufData emvByteBufData) {
        return emv.appFilteringParaSetINTERNAL(emvByteBufData);
    }
    public final int appFilteringParaGet(EMVByteBufData emvByteBufData) {
        return emv.appFilteringParaGetINTERNAL(emvByteBufData);
    }

    public final int txnCardAcquisitionRead(){
        return emv.txnCardAcquisitionReadINTERNAL();
    }
    public final int txnCardAcquisitionAppNumGet(){
        return emv.txnCardAcquisitionAppNumGetINTERNAL();
    }
    /**
     * The array is filled by the internal call, so it must be allocated by the caller before the
     * call.
     */
    public final int txnCardAcquisitionAppDataGet(EMVCardAcquisitionData[] appDataList){
        return emv.txnCardAcquisitionAppDataGetINTERNAL(appDataList);
    }

    public final int cancelVirtualPIN(){
        return emv.cancelVirtualPININTERNAL();
    }

    public final int changeWDBPath(String path) {
        return emv.changeWDBPathINTERNAL(path);
    }

    public final int getWDBPath() {
        return emv.getWDBPathINTERNAL();
    }

    public final String getRtnString() {
        return emv.getRtnStringINTERNAL();
    }
    public final int resetWDBPath() {
        return emv.resetWDBPathINTERNAL();
    }
    public final int dataInit() {
        return emv.dataInitINTERNAL();
    }

    public final int verifyCommandSW12Get(EMVByteBufData byteBufSW12Data_OnlinePIN, EMVByteBufData byteBufSW12Data_OfflinePIN) {
        return emv.verifyCommandSW12GetINTERNAL(byteBufSW12Data_OnlinePIN, byteBufSW12Data_OfflinePIN);
    }

    public final int cardholderSelectionConfirmationSet(int value) {
        return emv.cardholderSelectionConfirmationSetINTERNAL(value);
    }
    public final int secureDataInputForOnlinePin(int value) {
        return emv.secureDataInputForOnlinePinINTERNAL(value);
    }
    public final int setVirtualPINPadStyle(int value) {
        return emv.setVirtualPINPadStyleINTERNAL(value);
    }
    public final int getVirtualPINPadStyle() {
        return emv.getVirtualPINPadStyleINTERNAL();
    }

    /**
     * Hands the caller's Context to regScrnBrdcstRcver together with inFlag, and returns its
     * result directly.
     */
    public final int monitorScreenEventForCancelVirtualPIN(int inFlag, Context context) {
        return emv.regScrnBrdcstRcver(inFlag, context);
    }

	// EMV package class define
	private class SrvcDispatchPacker {
		static final String TAG = "EMVClass";

		private byte[] inPackBuf = new byte[2048];
		private int inPackBufLength;
		private boolean isPack = false;

		private int outReturnCode;
		private int outRtnLength;
		private int outDataIndex;
		private int outDataLength;
		private boolean isUnpack = false;

		public byte[] getPackBuf() {
			return inPackBuf;
		}

		public int getPackLen() {
			// Reports 0 until a pack has succeeded.
			if (isPack == true) {
				return (inPackBufLength);
			} else {
				return (0);
			}
		}

		/**
		 * Request layout, all big-endian: bytes 0-3 hold the total length (buffer length minus 4),
		 * 4-7 the command, 8-11 the payload length, and the payload starts at 12. For 10 payload
		 * bytes the buffer holds 22 bytes, the total is 18 and the payload length is 10. More than
		 * 2036 payload bytes overflows the 2048-byte buffer and ends in the pack-fail code.
		 */
		public int pack(int cmd, byte[] data, int dataLen) {
			int length = 0;
			int index = 0;

			try {
				int i = 4;
				inPackBuf[i++] = ((byte) (cmd >> 24));
				inPackBuf[i++] = ((byte) (cmd >> 16));
				inPackBuf[i++] = ((byte) (cmd >> 8));
				inPackBuf[i++] = (byte) (cmd >> 0);

				index = 12;

				if (dataLen > 0 && data != null) {
					System.arraycopy(data, 0, inPackBuf, index, dataLen);
					index += dataLen;
				}

				inPackBufLength = index;
				length += (index - 12);

				// Total Length
				index = inPackBufLength;
				index -= 4;

				i = 0;
				inPackBuf[i++] = ((byte) (index >> 24));
				inPackBuf[i++] = ((byte) (index >> 16));
				inPackBuf[i++] = ((byte) (index >> 8));
				inPackBuf[i++] = ((byte) (index >> 0));

				// Payload Length
				i = 8;
				inPackBuf[i++] = ((byte) (length >> 24));
				inPackBuf[i++] = ((byte) (length >> 16));
				inPackBuf[i++] = ((byte) (length >> 8));
				inPackBuf[i++] = ((byte) (length >> 0));

				isPack = true;
				return (0);

			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}

			return (d_JAR_ERR_PACK_DATA_ERROR); // Pack fail
		}

		public int getReturnCode() {
			if (isUnpack == true)
				return (outReturnCode);
			else
				return (d_JAR_ERR_UNPACK_DATA_ERROR); // Unpack Fail
		}

		public int getReturnCodeLen() {
			if (isUnpack == true)
				return (outRtnLength);
			else
				return (0);
		}

		public int getDataIndex() {
			if (isUnpack == true)
				return (outDataIndex);
			else
				return (0);
		}

		public int getDataLen() {
			if (isUnpack == true)
				return (outDataLength);
			else
				return (0);
		}

		// ---------------
		// Public method
		// ---------------
		public int unpack(int reCode, byte[] OriData) {
			// Reply layout: bytes 0-3 total length, 4-7 payload length, two skipped bytes, one
			// code-length byte, that many return-code bytes, then data. With payload 9 and code
			// length 2, the code sits at 11-12 and 4 data bytes start at 13. A return of 0 only
			// means the frame was read; the service result comes from getReturnCode. An exception,
			// such as from a short array, leaves the previous unpack state in place.
			int i = 0, data = 0;
			int totalLength, payloadLength = 0;
			byte rtnLrc = 0x00;
			int inLength;

			try {
				totalLength = 0;
				data = OriData[i++] & 0x0FF;
				totalLength += (data << 24);
				data = OriData[i++] & 0x0FF;
				totalLength += (data << 16);
				data = OriData[i++] & 0x0FF;
				totalLength += (data << 8);
				data = OriData[i++] & 0x0FF;
				totalLength += (data << 0);

				// A non-zero incoming code is passed through without parsing
				if (reCode == 0) {
					if (totalLength == 0) {
						reCode = d_JAR_ERR_RSP_DATA_MISSING; // Invalid Total Length
					} else {
						data = OriData[i++] & 0x0FF;
						payloadLength += (data << 24);
						data = OriData[i++] & 0x0FF;
						payloadLength += (data << 16);
						data = OriData[i++] & 0x0FF;
						payloadLength += (data << 8);
						data = OriData[i++] & 0x0FF;
						payloadLength += (data << 0);

						if ((payloadLength + 4) != totalLength) {
							reCode = d_JAR_ERR_RSP_DATA_LEN_ERROR; // payloadlen + 4 != Total Len
						} else if (payloadLength < 3) {
							reCode = d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT; // Payload Len < 3
						} else {
							// Steps over the two bytes between the payload length and the
							// code-length byte.
							i += 2;
							rtnLrc = OriData[i++];

							// Res Code (length given by rtnLrc)
							reCode = 0;
							if (rtnLrc != 0) {
								// A one-byte code is sign-extended, so 0xFF gives -1; two to four
								// bytes are assembled unsigned.
								if (rtnLrc == 1) {
									reCode = OriData[i++];
								} else if (rtnLrc == 2) {
									reCode = 0x0FF & OriData[i++];
									reCode <<= 8;
									reCode |= 0x0FF & OriData[i++];
								} else if (rtnLrc == 3) {
									reCode = 0x0FF & OriData[i++];
									reCode <<= 8;
									reCode |= 0x0FF & OriData[i++];
									reCode <<= 8;
									reCode |= 0x0FF & OriData[i++];
								} else if (rtnLrc == 4) {
									reCode = 0x0FF & OriData[i++];
									reCode <<= 8;
									reCode |= 0x0FF & OriData[i++];
									reCode <<= 8;
									reCode |= 0x0FF & OriData[i++];
									reCode <<= 8;
									reCode |= 0x0FF & OriData[i++];
								} else {
									// Longer codes are stepped over so the data index still lands
									// after them.
									i += rtnLrc;
									reCode = d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT; // Invalid return code length
								}
							}
						}
					}
				}

				// When parsing was skipped or stopped early, payloadLength is 0, so no data is
				// reported and the data index is 4.
				if (payloadLength > (rtnLrc + 3))
					inLength = (payloadLength - (rtnLrc + 3));
				else
					inLength = 0;

				outReturnCode = reCode;
				outRtnLength = rtnLrc;
				outDataIndex = i;
				outDataLength = inLength;
				isUnpack = true;
				return (0);

			} catch (Exception e) {
				// fall through to the failure code
			}

			return (d_JAR_ERR_UNPACK_DATA_ERROR); // Unpack Fail
		}
	}

    /**
     * Wraps the EMV binder service in two request styles. Methods with a command code build a
     * payload, frame it with SrvcDispatchPacker and send it through serviceDispatch; they return
     * the packer's return code or a fixed error code. The other methods pass buf straight to the
     * service, with bytes 0..3 holding a big-endian payload length, and return the service result
     * cast to short.
     */
    private class EMVClass
    {

        /**
         * Must be assigned before any method is called. While it is null, every call throws inside
         * its try block and returns a phase error code; the SERIAL methods return -1 instead.
         */
        private IEMVAPI mService = null;
		private IEMVCallbackService mCBService = null;
		ToneGenerator toneG = null;

		private IEventAppListEx internalEventAppListEx = null;

		// Private value
		static final String TAG = "EMVClass";
		static final String SERVICE_EMV_NAME = "android.binder.emv";
		static final String SERVICE_EMVCALLBACK_NAME = "android.binder.emvcallback";

		static final byte d_TYPE_MASK_CHAR = 0x00;
		static final byte d_TYPE_MASK_PAN_1_TO_6 = 0x01;
		static final byte d_TYPE_MASK_PAN_13_TO_16 = 0x02;
		static final byte d_TYPE_MASK_EXP = 0x03;
		static final byte d_TYPE_MASK_SC = 0x04;

		// EMV Callback
		private static final byte d_EMV_EVENTID_CB_FUN_001  = 0x41;
		private static final byte d_EMV_EVENTID_CB_FUN_002  = 0x42;
		private static final byte d_EMV_EVENTID_CB_FUN_003  = 0x43;
		private static final byte d_EMV_EVENTID_CB_FUN_004  = 0x44;
		private static final byte d_EMV_EVENTID_CB_FUN_005  = 0x45;
		private static final byte d_EMV_EVENTID_CB_FUN_006  = 0x46;
		private static final byte d_EMV_EVENTID_CB_FUN_007  = 0x47;
		private static final byte d_EMV_EVENTID_CB_FUN_008  = 0x48;
		private static final byte d_EMV_EVENTID_CB_FUN_009  = 0x49;
		private static final byte d_EMV_EVENTID_CB_FUN_010  = 0x4A;
		private static final byte d_EMV_EVENTID_CB_FUN_011  = 0x4B;
		private static final byte d_EMV_EVENTID_CB_FUN_012  = 0x4C;
		private static final byte d_EMV_EVENTID_CB_FUN_013  = 0x4D;
		private static final byte d_EMV_EVENTID_CB_FUN_014  = 0x4E;
		private static final byte d_EMV_EVENTID_CB_FUN_015  = 0x4F;
		private static final byte d_EMV_EVENTID_CB_FUN_016  = 0x50;
		private static final byte d_EMV_EVENTID_CB_FUN_017  = 0x51;
		private static final byte d_EMV_EVENTID_CB_FUN_018  = 0x52;
		private static final byte d_EMV_EVENTID_CB_FUN_019  = 0x53;
		private static final byte d_EMV_EVENTID_CB_FUN_020  = 0x54;

		// EMV Service Define
		static final int d_CMD_EMV_DATA_GET_EX = 0x1001;
		static final int d_CMD_EMV_SET_SECURE_DATA_MASK = 0x1002;
		static final int d_CMD_EMV_SECURE_DATA_ENCRYPT_INFO_SET = 0x1003;
		static final int d_CMD_EMV_TXN_DATA_SET = 0x1004;
		static final int d_CMD_EMV_TXN_PRE_DATA_SET = 0x1009;
		static final int d_CMD_EMV_PARTIAL_TRANSACTION_SET = 0x100A;
		static final int d_CMD_EMV_PARTIAL_TRANSACTION_GET = 0x100B;
		static final int d_CMD_EMV_GET_LAST_ERROR = 0x100C;
		static final int d_CMD_EMV_TXN_DATA_SET_EX = 0x100D;
		static final int d_CMD_EMV_NULL_PIN_ENABLE = 0x100E;
		static final int d_CMD_EMV_NULL_PIN_DISABLE = 0x100F;
		static final int d_CMD_EMV_VIRTUAL_PIN_CANCEL = 0x1010;
		static final int d_CMD_EMV_PIN_CLEAR_BUTTON_BEHAVIOR_SET = 0x1011;
		static final int d_CMD_EMV_PIN_TIMEOUT_SET = 0x1013;
		static final int d_CMD_EMV_PIN_TIMEOUT_GET = 0x1014;
		static final int d_CMD_EMV_PREFERRED_ORDER_SET = 0x1016;
		static final int d_CMD_EMV_PREFERRED_ORDER_GET = 0x1017;
		static final int d_CMD_EMV_APP_FILTER_PARA_SET = 0x1018;
		static final int d_CMD_EMV_APP_FILTER_PARA_GET = 0x1019;
		static final int d_CMD_EMV_TXN_CARD_ACQUISITION_READ = 0x101A;
		static final int d_CMD_EMV_TXN_CARD_ACQUISITION_GET = 0x101B;
		static final int d_CMD_EMV_TXN_CARD_ACQUISITION_SEL = 0x101C;
		static final int d_CMD_EMV_SET_CONFIGURATION_FILE = 0x101D;
		static final int d_CMD_EMV_SET_CONFIGURATION = 0x101E;
		static final int d_CMD_EMV_SET_CONFIGURATION_EX = 0x101F;
		static final int d_CMD_EMV_DEL_CONFIGURATION_FILE_ALL = 0x1020;
		static final int d_CMD_EMV_DEL_CONFIGURATION_FILE = 0x1021;
		static final int d_CMD_EMV_CHANGE_WDB_PATH = 0x1023;
		static final int d_CMD_EMV_GET_WDB_PATH = 0x1024;
		static final int d_CMD_EMV_RESET_WDB_PATH = 0x1025;
		static final int d_CMD_EMV_DATA_INIT = 0x1026;
		static final int d_CMD_EMV_VERIFY_COMMAND_SW12_GET = 0x1027;
		static final int d_CMD_EMV_CAPK_SET_EX = 0x1028;
		static final int d_CMD_EMV_CARDHOLDER_SELECTION_CONFIRMATION_SET = 0x1029;
		static final int d_CMD_EMV_TXN_KERNEL_VERSION_GET = 0x102A;
		static final int d_CMD_EMV_TXN_SEL_FAIL_INFO_GET = 0x102B;
		static final int d_CMD_EMV_SECURE_DATA_INPUT_FOR_ONLINE_PIN = 0x102C;
		static final int d_CMD_EMV_PIN_TIMEOUT_BEHAVIOR_SET = 0x1032;
		static final int d_CMD_EMV_TXN_DATA_SET_V2 = 0x1043;

		EMVEvent emvEvent;

		/**
		 * Each lookup blocks; with mode 0 it tries 41 times, 3 s apart, so about two minutes per
		 * service before giving up with the interface left null. The callback service is looked up
		 * first.
		 *
         * Defaults are sound off, random pad on, moving pad off, pad style 2, and fixed 2-byte tag
         * mode.
		 */
		public EMVClass() {
			// Check Service
			getCallbackService(0);
			getAPIService(0);
        	
        	pinSound = 0;
        	
        	pinPadRandom = 1;
        	pinPadMoving = 0;
        	pinPadStyle = 2;
        	
        	bTagMode = 0;
		}

		private void getAPIService(int mode) {
			int i;
			int loopNum = 40;
			if (mode != 0)
				loopNum = 10;

RETRY_LOOP:

			for (i = 0; i <= loopNum; i++) {
				IBinder serviceBinder = null;
				if (i == 0)
					Log.d(TAG, "Find EMV_APIService");
				else
					Log.d(TAG, "Find EMV_APIService, Retry : "
							+ String.valueOf(i));
				try {
					// ServiceManager is not in the public SDK, so it is reached by reflection.
					Class classType = Class
							.forName("android.os.ServiceManager");
					// getService is static; the receiver is ignored
					Method md = classType.getMethod("getService", String.class);
					serviceBinder = (IBinder) md.invoke(null, SERVICE_EMV_NAME);
				} catch (Exception ex) {
					Log.d(TAG, ex.toString());
				}

				if (serviceBinder != null) {
					mService = IEMVAPI.Stub.asInterface(serviceBinder);
					Log.d(TAG, "Got EMV binder");
					// Resetting i keeps the i > loopNum check below from reporting failure.
					i = 0;
					break RETRY_LOOP;
				} else {
					Log.d(TAG, "EMV service is null.");
					if (serviceBinder != null) {
						continue;
					}

					try {
						// Every failed attempt waits 3 s, including the last one before giving up.
						Thread.sleep(3000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (i > loopNum) {
				Log.d(TAG, "Find EMV_APIService Fail");
				return;
			}
		}

		private void getCallbackService(int mode) {
			int i;
			int loopNum = 40;
			if (mode != 0)
				loopNum = 10;

RETRY_LOOP:

			for (i = 0; i <= loopNum; i++) {
				IBinder serviceBinder = null;
				if (i == 0)
					Log.d(TAG, "Find EMV_Callback_Service");
				else
					Log.d(TAG, "Find EMV_Callback_Service, Retry : "
							+ String.valueOf(i));
				try {
					Class classType = Class
							.forName("android.os.ServiceManager");
					// getService is static; the receiver is ignored
					Method md = classType.getMethod("getService", String.class);
					serviceBinder = (IBinder) md.invoke(null,
							SERVICE_EMVCALLBACK_NAME);
				} catch (Exception ex) {
					Log.d(TAG, ex.toString());
				}

				if (serviceBinder != null) {
					mCBService = IEMVCallbackService.Stub
							.asInterface(serviceBinder);
					Log.d(TAG, "Got EMV callback binder");
					// Resetting i keeps the i > loopNum check below from reporting failure.
					i = 0;
					break RETRY_LOOP;
				} else {
					Log.d(TAG, "EMV callback service is null.");
					if (serviceBinder != null) {
						continue;
					}

					try {
						Thread.sleep(3000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (i > loopNum) {
				Log.d(TAG, "Find EMV_Callback_Service Fail");
				return;
			}
		}

		/**
		 * Each callback gets one buffer for both request and reply, with bytes 0-3 holding the
		 * big-endian length of what follows. The request must be read in full before the reply is
		 * written from offset 4, because the reply overwrites it. emvEvent must be set before the
		 * service calls in, or these throw NullPointerException.
		 */
		class internalCallback extends IEMVCallback.Stub {
			final static int d_SATURN1000_LANE = 1;
			final static int d_SATURN1000_LANE_RESOLUTION_WIDTH = 1280;
			final static int d_SATURN1000_LANE_RESOLUTION_HEIGHT = 720;

			Activity activity;
			RelativeLayout layout;

			@Override
			public int onTxnDataGet(byte[] buf) {
				int i = 0;
				Log.d(TAG,
						"onTxnDataGet >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				EMVTxnData txnData;
				int r;
				int inDataLen;

				// The incoming length is only used for logging.
				inDataLen = buf[i++] & 0x0FF;
				inDataLen <<= 24;
				r = buf[i++] & 0x0FF;
				r <<= 16;
				inDataLen += r;
				r = buf[i++] & 0x0FF;
				r <<= 8;
				inDataLen += r;
				r = buf[i++] & 0x0FF;
				r <<= 0;
				inDataLen += r;
				EMVTool.Debugger.addInt(TAG, "In data Len", inDataLen);

				EMVTool.Debugger.addHex(TAG, "internalCB onTxnDataGet In",
						buf, inDataLen + 4);

				txnData = new EMVTxnData();

				// Only the low 16 bits of the handler's result go back to the service.
				r = emvEvent.onTxnDataGet(txnData);
				i = 4;
				buf[i++] = (byte) (r >> 8);
				buf[i++] = (byte) (r);
				buf[i++] = (byte) (txnData.version);
				buf[i++] = 0;
				buf[i++] = 0;
				buf[i++] = 0;
				buf[i++] = 0;

				buf[i++] = txnData.posEntryMode;
				buf[i++] = txnData.txnType;
				System.arraycopy(txnData.txnDate, 0, buf, i, 6);
				i += 6;
				System.arraycopy(txnData.txnTime, 0, buf, i, 6);
				i += 6;
				buf[i++] = 0;
				buf[i++] = 0;
				buf[i++] = 0;
				buf[i++] = 0;
				buf[i++] = 0;
				System.arraycopy(txnData.amount, 0, buf, i, 6);
				i += 6;
				System.arraycopy(txnData.amountOther, 0, buf, i, 6);
				i += 6;
				// The reply is 42 bytes, so the length field is 38 and buf must be at least 42
				// long. txnDate, txnTime, amount and amountOther must each hold at least 6 bytes.
				r = i;
				r -= 4;
				buf[0] = (byte) (r >> 24);
				buf[1] = (byte) (r >> 16);
				buf[2] = (byte) (r >> 8);
				buf[3] = (byte) (r >> 0);

				EMVTool.Debugger.addHex(TAG, "internalCB onTxnDataGet Out", buf, i);
				return 0;
			}

			@Override
			public int onAppListEx(byte[] buf) {
				int i = 0;

				Log.d(TAG,
						"onAppListEx >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				EMVAppListExData appListExData;
				int r;
				int inDataLen;

				inDataLen = buf[i++] & 0x0FF;
				inDataLen <<= 24;
				r = buf[i++] & 0x0FF;
				r <<= 16;
				inDataLen += r;
				r = buf[i++] & 0x0FF;
				r <<= 8;
				inDataLen += r;
				r = buf[i++] & 0x0FF;
				r <<= 0;
				inDataLen += r;
				EMVTool.Debugger.addInt(TAG, "In data Len", inDataLen);

				EMVTool.Debugger.addHex(TAG, "internalCB onAppListEx In", buf,
						inDataLen + 4);

				appListExData = new EMVAppListExData();

				// Each entry takes 36 bytes (version, 17-byte label, length byte, 17-byte AID), so
				// the count is capped by what the buffer holds. With 100 bytes and the count at
				// offset 4, at most 2 entries fit.
				appListExData.appNum += Math.min(
						EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]),
						(buf.length - i) / 36);
				appListExData.appInfo = new EMVAppInfo[appListExData.appNum];
				for (int j = 0; j < appListExData.appNum; j++) {
					appListExData.appInfo[j] = new EMVAppInfo();
					appListExData.appInfo[j].version = buf[i++];
					System.arraycopy(buf, i, appListExData.appInfo[j].appLabel,
							0, 17);
					i += 17;
					appListExData.appInfo[j].aidLen = buf[i++];
					// Copies at most 17 bytes and never more than the aid array holds; a negative
					// length copies nothing. The cursor still moves a full 17 bytes.
					int copyLen = Math.max(0, Math.min(appListExData.appInfo[j].aidLen,
							Math.min(17, appListExData.appInfo[j].aid.length)));
					System.arraycopy(buf, i, appListExData.appInfo[j].aid, 0,
							copyLen);
					i += 17;
				}
				// Queried before dispatch; its result is only logged.
				r = getSelFailInfoINTERNAL(appListExData.appPrevSelErr);
				EMVTool.Debugger.addInt(TAG, "getSelFailInfoINTERNAL rtn ", r);

				// A registered IEventAppListEx takes precedence over emvEvent.
				if (null != internalEventAppListEx) {
					r = internalEventAppListEx.eventAppListEx(appListExData);
				} else {
					r = emvEvent.onAppListEx(appListExData);
				}
				i = 4;
				buf[i++] = (byte) (r >> 8);
				buf[i++] = (byte) (r);
				buf[i++] = (byte) (appListExData.appSelectedIndex);
				// The reply is the 2-byte result and the selected index, so the length field is 3.
				r = i;
				r -= 4;
				buf[0] = (byte) (r >> 24);
				buf[1] = (byte) (r >> 16);
				buf[2] = (byte) (r >> 8);
				buf[3] = (byte) (r >> 0);

				EMVTool.Debugger.addHex(TAG, "internalCB onAppListEx Out", buf, i);
				return 0;
			}

			@Override
			public int onAppSelectedConfirm(byte[] buf) {
				int i = 0;
				Log.d(TAG,
						"onAppSelectedConfirm >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				boolean isManualSel;
				byte[] aid;
				byte aidLen;
				int r;
				int inDataLen;

				inDataLen = buf[i++] & 0x0FF;
				inDataLen <<= 24;
				r = buf[i++] & 0x0FF;
				r <<= 16;
				inDataLen += r;
				r = buf[i++] & 0x0FF;
				r <<= 8;
				inDataLen += r;
				r = buf[i++] & 0x0FF;
				r <<= 0;
				inDataLen += r;
				EMVTool.Debugger.addInt(TAG, "In data Len", inDataLen);

				EMVTool.Debugger.addHex(TAG, "internalCB onAppSelectedConfirm In", buf,
						inDataLen + 4);

				// Only the value 0x01 means manual selection.
				isManualSel = (buf[i++] == 0x01) ? true : false;
				// The length is read unsigned and then narrowed to byte, so values above 127 go
				// negative and are cut to 0. A length beyond the remaining bytes is cut to what
				// remains.
				aidLen = (byte) EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]);
				if (aidLen < 0)
					aidLen = 0;
				else if (aidLen > buf.length - i)
					aidLen = (byte) (buf.length - i);
				aid = new byte[aidLen];
				System.arraycopy(buf, i, aid, 0, aidLen);
				i += aidLen;

				r = emvEvent.onAppSelectedConfirm(isManualSel, aid, aidLen);
				i = 4;
				buf[i++] = (byte) (r >> 8);
				buf[i++] = (byte) (r);
				// The reply carries only the 2-byte result, so the length field is 2.
				r = i;
				r -= 4;
				buf[0] = (byte) (r >> 24);
				buf[1] = (byte) (r >> 16);
				buf[2] = (byte) (r >> 8);
				buf[3] = (byte) (r >> 0);

				EMVTool.Debugger.addHex(TAG, "internalCB onAppSelectedConfirm Out",
						buf, i);
				return 0;
			}
          
			@Override
			public int onErrorMsg(byte[] buf) {
				return 0;
			}
	        
			@Override
			public int onDisplayShow(byte[] buf) {
				return 0;
			}

			@Override
			public int onShowPINDigit(byte[] buf) {
				Log.d("EMVClass","onShowPINDigit >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int iOff = 0;
				int iDataLen = 0;
				iDataLen = iDataLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", iDataLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB onShowPINDigit In", buf, iDataLen + 4);

				int UIOff = 4;
				byte bNumDigit = 0;
				bNumDigit = buf[iOff++];
				EMVTool.Debugger.addInt("EMVClass", "digitsNum", (int)bNumDigit);
				try
				{
					emvEvent.onShowPINDigit(bNumDigit);
				}
				catch(Exception e)
				{
					EMVTool.Debugger.addStr("EMVClass", e.toString());
				}
				if (1==pinSound && pinDigitCount>0) {
					if (null==toneG)
					{
						toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 
								                   ToneGenerator.MAX_VOLUME);
					}
					toneG.startTone(ToneGenerator.TONE_DTMF_D,
							         100);   
				}
				pinDigitCount++;
				buf[0+UIOff - 4] = 0x00; buf[1+UIOff - 4] = 0x00;
				buf[2+UIOff - 4] = 0x00; buf[3+UIOff - 4] = 0x00;
				EMVTool.Debugger.addHex("EMVClass", "internalCB onShowPINDigit Out", buf, UIOff);	

				return 0;
			}

			@Override
			public int onShowPINBypass(byte[] buf) {
				Log.d("EMVClass","onShowPINBypass >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int iOff = 0;
				int iDataLen = 0;
				iDataLen = iDataLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", iDataLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB onShowPINBypass In", buf, iDataLen + 4);

				int UIOff = 4;
				emvEvent.onShowPINBypass();

				buf[0+UIOff - 4] = 0x00; buf[1+UIOff - 4] = 0x00;
				buf[2+UIOff - 4] = 0x00; buf[3+UIOff - 4] = 0x00;
				EMVTool.Debugger.addHex("EMVClass", "internalCB onShowPINBypass Out", buf, UIOff);	

				return 0;
			}

			@Override
			public int onTxnOnline(byte[] buf) {
				Log.d("EMVClass","onTxnOnline >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int iOff = 0;
				int iDataLen = 0;
				iDataLen = iDataLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", iDataLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB onTxnOnline In", buf, iDataLen + 4);

				int UIOff = 4;

				buf[0+UIOff - 4] = (byte)((iOff-4) >> 24); 
				buf[1+UIOff - 4] = (byte)((iOff-4) >> 16);
				buf[2+UIOff - 4] = (byte)((iOff-4) >> 8);
				buf[3+UIOff - 4] = (byte)((iOff-4) >> 0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB onTxnOnline Out", buf, iOff);	

				return 0;
			}

			@Override
			public int onTxnResult(byte[] buf) {
				Log.d("EMVClass","onTxnResult >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int iOff = 0;
				int iDataLen = 0;
				iDataLen = iDataLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", iDataLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB onTxnResult In", buf, iDataLen + 4);

				int UIOff = 4;

				byte bTxnResult = 0x00;
				boolean bSignRequired = false;

				bTxnResult = buf[0+iOff];  
				if (0x01 == buf[1+iOff]) {
					bSignRequired = true;
				}
				else {
					bSignRequired = false;
				}
				iOff++;
				iOff++;

				EMVTool.Debugger.addInt("EMVClass", "txnResult", (int)(bTxnResult));
				if (bSignRequired) {
					EMVTool.Debugger.addStr("EMVClass", "IsSignatureRequired : true");
				}
				else {
					EMVTool.Debugger.addStr("EMVClass", "IsSignatureRequired : false");
				}
				emvEvent.onTxnResult(bTxnResult, bSignRequired);	
				buf[0+UIOff - 4] = 0x00; buf[1+UIOff - 4] = 0x00;
				buf[2+UIOff - 4] = 0x00; buf[3+UIOff - 4] = 0x00;

				EMVTool.Debugger.addHex("EMVClass", "internalCB onTxnResult Out", buf, UIOff);	

				return 0;
			}

			@Override
			public int onGetPinNotify(byte[] buf) {
				Log.d("EMVClass","onGetPinNotify >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				EMVGetPINFuncPara getPINFuncPara = new EMVGetPINFuncPara();

				pinDigitCount = 0;

				int iOff = 0;
				int iDataLen = 0;
				iDataLen = iDataLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", iDataLen);		
				EMVTool.Debugger.addHex("EMVClass", "internalCB onGetPinNotify In", buf, iDataLen + 4);

				int UIOff = 4;

				byte pinPromptMode = 0x00;
				pinPromptMode = buf[iOff++];
				int offset = 0;
				offset = offset + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						                  (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);	
				emvEvent.onGetPINNotify(pinPromptMode, offset, getPINFuncPara);


				buf[0+UIOff] = getPINFuncPara.isInternalPINPad;
				buf[1+UIOff] = (byte)getPINFuncPara.version;
				buf[2+UIOff] = 0; buf[3+UIOff] = 0; buf[4+UIOff] = 0; buf[5+UIOff] = 0; 
				buf[6+UIOff] = 0; buf[7+UIOff] = 0; buf[8+UIOff]  = (byte)(getPINFuncPara.timeout >> 24);
				buf[9+UIOff] = (byte)(getPINFuncPara.timeout >> 16); buf[10+UIOff] = (byte)(getPINFuncPara.timeout >> 8); buf[11+UIOff] = (byte)getPINFuncPara.timeout;
				buf[12+UIOff] = getPINFuncPara.maxPINDigitLength; buf[13+UIOff] = getPINFuncPara.minPINDigitLength;
				buf[14+UIOff] = 0; buf[15+UIOff] = 0;
				buf[16+UIOff] = (byte)(getPINFuncPara.onlinePINCipherKeySet >> 8); buf[17+UIOff] = (byte)getPINFuncPara.onlinePINCipherKeySet;
				buf[18+UIOff] = (byte)(getPINFuncPara.onlinePINCipherKeyIndex >> 8); buf[19+UIOff] = (byte)getPINFuncPara.onlinePINCipherKeyIndex;

				int UIOff2 = UIOff+20;

				// the next 33 bytes of the reply are skipped and left unchanged
				UIOff2 = UIOff2 + 33;

				buf[0] = (byte)((UIOff2-4) >> 24); buf[1] = (byte)((UIOff2-4) >> 16);
				buf[2] = (byte)((UIOff2-4) >> 8); buf[3] = (byte)((UIOff2-4) >> 0);

				EMVTool.Debugger.addHex("EMVClass", "internalCB onGetPinNotify Out", buf, UIOff2);	
				
				return 0;
			}
			
			
			@Override
			public int onOnlinePinBlockGet(byte[] buf) {
				Log.d("EMVClass","onOnlinePinBlockGet >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				
				EMVOnlinePinData onlinePinData = new EMVOnlinePinData();
				
				int iOff = 0;
				int iDataLen = 0;
				iDataLen = iDataLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", iDataLen);		
				EMVTool.Debugger.addHex("EMVClass", "internalCB onOnlinePinBlockGet In", buf, iDataLen + 4);
				
				int UIOff = 4;
				int iRet = internalEventOnlinePinBlockGet.eventOnlinePinBlockGet(onlinePinData);
				
				buf[0+UIOff] = (byte)(iRet >> 24); buf[1+UIOff] = (byte)(iRet >> 16); 
				buf[2+UIOff] = (byte)(iRet >> 8); buf[3+UIOff] = (byte)(iRet >> 0);
				
				if (true == onlinePinData.isOnlinePinRquired) {
					buf[4+UIOff] = 0x01;
				}
				else {
					buf[4+UIOff] = 0x00;
				}
				
				int UIOff2 = 5;
				if (1 <= onlinePinData.pinLen && 254 >= onlinePinData.pinLen) {
					buf[0+UIOff2+UIOff] = onlinePinData.pinLen;
					System.arraycopy(onlinePinData.pin, 0, buf, 1+UIOff2+UIOff, onlinePinData.pinLen);
					
					UIOff2 = UIOff2 + 1 + onlinePinData.pinLen;
				}
				else {
					onlinePinData.pinLen = 0;
					buf[0+UIOff2+UIOff] = onlinePinData.pinLen;
					UIOff2 = UIOff2 + 1;
				}

				buf[0] = (byte)((UIOff2+UIOff - 4) >> 24);
				buf[1] = (byte)((UIOff2+UIOff - 4) >> 16);
				buf[2] = (byte)((UIOff2+UIOff - 4) >> 8);
				buf[3] = (byte)((UIOff2+UIOff - 4) >> 0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB onOnlinePinBlockGet Out", buf, UIOff2 + UIOff);	

				return 0;
			}
			@Override
			public int onOfflinePinBlockGet(byte[] buf) {
				Log.d("EMVClass","onOfflinePinBlockGet >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				int iOff = 0;
				int iDataLen = 0;
				iDataLen = iDataLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", iDataLen);		
				EMVTool.Debugger.addHex("EMVClass", "internalCB onOfflinePinBlockGet In", buf, iDataLen + 4);

				int UIOff = 4;

				int iRet = internalEventOfflinePinBlockGet.eventOfflinePinBlockGet();

				buf[0+UIOff] = (byte)(iRet >> 24); buf[1+UIOff] = (byte)(iRet >> 16); 
				buf[2+UIOff] = (byte)(iRet >> 8); buf[3+UIOff] = (byte)(iRet >> 0);
				int UIOff2 = UIOff+4;

				buf[0] = (byte)((UIOff2 - 4) >> 24); buf[1] = (byte)((UIOff2 - 4) >> 16);
				buf[2] = (byte)((UIOff2 - 4) >> 8); buf[3] = (byte)((UIOff2 - 4) >> 0);	
				EMVTool.Debugger.addHex("EMVClass", "internalCB onOfflinePinBlockGet Out", buf, UIOff2);	

				return 0;
			}

			@Override
			public int onHashVerify(byte[] buf) {
				return 0;
			}

			@Override
			public int onTerminalDataGet(byte[] buf) {
				return 0;
			}

			@Override
			public int onTxnIssuerScriptResult(byte[] buf) {
				return 0;
			}

			@Override
			public int onTotalAmountGet(byte[] buf) {
				Log.d("EMVClass","onTotalAmountGet >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				int iOff = 0;
				int iDataLen = 0;
				iDataLen = iDataLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", iDataLen);		
				EMVTool.Debugger.addHex("EMVClass", "internalCB onTotalAmountGet In", buf, iDataLen + 4);

				byte biBuf[];
				byte bLen = 0;
				bLen = buf[iOff++];
				int iInLen = Math.min(EMVTool.UnsignedConverter.unsignedByteToInt(bLen), buf.length - iOff);
				biBuf = new byte[iInLen];
				
				System.arraycopy(buf, iOff, biBuf, 0, iInLen);
				iOff = iOff + iInLen;

				EMVByteBufData emvByteBufData = internalEventTotalAmountGet.eventTotalAmountGet(biBuf, (byte)iInLen);

				int UIOff = 4;

				long lAmt = 0;

				if (null == emvByteBufData) {
					EMVTool.Debugger.addInt("EMVClass", "onTotalAmountGet amt null", 1);	
				}
				else if (null == emvByteBufData.dataBuf) {
					EMVTool.Debugger.addInt("EMVClass", "onTotalAmountGet amt buf null", 2);	
				}
				else {
					EMVTool.Debugger.addInt("EMVClass", "onTotalAmountGet amt size", emvByteBufData.dataBuf.length);	
					EMVTool.Debugger.addInt("EMVClass", "onTotalAmountGet amt len ", emvByteBufData.dataLen);	
					int ilen = 0;
					if (emvByteBufData.dataBuf.length>=4 && emvByteBufData.dataLen>=4) {
						ilen = Math.min(emvByteBufData.dataBuf.length, emvByteBufData.dataLen);
						ilen = ilen - 4;
						lAmt =   lAmt + (EMVTool.UnsignedConverter.unsignedByteToInt(emvByteBufData.dataBuf[ilen++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(emvByteBufData.dataBuf[ilen++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(emvByteBufData.dataBuf[ilen++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(emvByteBufData.dataBuf[ilen++]) << 0);	
					}
					else if (emvByteBufData.dataBuf.length>=3 && emvByteBufData.dataLen>=3) {
						ilen = Math.min(emvByteBufData.dataBuf.length, emvByteBufData.dataLen);
						ilen = ilen - 3;
						lAmt =   lAmt + (EMVTool.UnsignedConverter.unsignedByteToInt(emvByteBufData.dataBuf[ilen++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(emvByteBufData.dataBuf[ilen++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(emvByteBufData.dataBuf[ilen++]) << 0);
					}
					else if (emvByteBufData.dataBuf.length>=2 && emvByteBufData.dataLen>=2) {
						ilen = Math.min(emvByteBufData.dataBuf.length, emvByteBufData.dataLen);
						ilen = ilen - 2;
						lAmt =   lAmt + (EMVTool.UnsignedConverter.unsignedByteToInt(emvByteBufData.dataBuf[ilen++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(emvByteBufData.dataBuf[ilen++]) << 0);
					}
					else if (emvByteBufData.dataBuf.length>=1 && emvByteBufData.dataLen>=1) {
						ilen = Math.min(emvByteBufData.dataBuf.length, emvByteBufData.dataLen);
						ilen = ilen - 1;
						lAmt =   lAmt + (EMVTool.UnsignedConverter.unsignedByteToInt(emvByteBufData.dataBuf[ilen++]) << 0);
					}
				}

				buf[0+UIOff] = (byte)(lAmt >> 24); 
				buf[1+UIOff] = (byte)(lAmt >> 16); 
				buf[2+UIOff] = (byte)(lAmt >> 8);
				buf[3+UIOff] = (byte)(lAmt >> 0);

				int UIOff2 = UIOff + 4;
				buf[0] = (byte)((UIOff2 - 4) >> 24); 
				buf[1] = (byte)((UIOff2 - 4) >> 16);
				buf[2] = (byte)((UIOff2 - 4) >> 8);  
				buf[3] = (byte)((UIOff2 - 4) >> 0);	
				EMVTool.Debugger.addHex("EMVClass", "internalCB onTotalAmountGet Out", buf, UIOff2);	

				return 0;
			}

			@Override
			public int onCapkGet(byte[] buf) {
				Log.d("EMVClass","onCapkGet >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				CAPublicKey caPublicKey = new CAPublicKey();
				byte[] RID = new byte[0x05];

				int iOff = 0;
				int iDataLen = 0;
				iDataLen = iDataLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", iDataLen);		
				EMVTool.Debugger.addHex("EMVClass", "internalCB onCapkGet In", buf, iDataLen + 4);

				try 
				{
					System.arraycopy(buf, iOff, RID, 0, RID.length);
					iOff = iOff + 5;

					caPublicKey.index = buf[iOff++];

					boolean isPresent = internalEventCAPKGet.eventCapkGet(RID, caPublicKey);    

					int UIOff = 4;
					buf[0+UIOff-4] = 0x00; buf[1+UIOff-4] = 0x00;
					buf[2+UIOff-4] = 0x00; buf[3+UIOff-4] = 0x00;
					if (isPresent) {
						EMVTool.Debugger.addInt("EMVClass", "CAPK is Present ", 1);
						buf[0+UIOff] = 0x01;
					}
					else {
						EMVTool.Debugger.addInt("EMVClass", "CAPK is NOT Present ", 1);
						buf[0+UIOff] = 0x00;
					}
					UIOff++;

					buf[0+UIOff] = (byte)((caPublicKey.modulusLen) >> 8); 
					buf[1+UIOff] = (byte)((caPublicKey.modulusLen) >> 0); 
					System.arraycopy(caPublicKey.modulus, 0, buf, 2+UIOff, caPublicKey.modulusLen);
					UIOff = UIOff + 2 + caPublicKey.modulusLen;

					buf[0+UIOff] = (byte)((caPublicKey.exponentLen) >> 8); 
					buf[1+UIOff] = (byte)((caPublicKey.exponentLen) >> 0); 
					System.arraycopy(caPublicKey.exponent, 0, buf, 2+UIOff, caPublicKey.exponentLen);
					UIOff = UIOff + 2 + caPublicKey.exponentLen;		

					buf[0] = (byte)((UIOff-4) >> 24); 
					buf[1] = (byte)((UIOff-4) >> 16);
					buf[2] = (byte)((UIOff-4) >> 8); 
					buf[3] = (byte)((UIOff-4) >> 0);

					EMVTool.Debugger.addHex("EMVClass", "internalCB onCapkGet Out", buf, UIOff);	

				}
				catch(Exception e)
				{
					EMVTool.Debugger.addStr("EMVClass", e.toString());
				}

				return 0;
			}

			@Override
			public int onEmvConfigActive(byte[] buf) {
				return 0;
			}

			@Override
			public int onOfflinePinVerifyResult(byte[] buf) {
				Log.d("EMVClass","onOfflinePinVerifyResult >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				int iOff = 0;
				int iDataLen = 0;
				iDataLen = iDataLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", iDataLen);		
				EMVTool.Debugger.addHex("EMVClass", "internalCB onOfflinePinVerifyResult In", buf, iDataLen + 4);


				int iResult = 0;
				iResult = iResult + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						                        (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);

				internalEventOfflinePINVerifyResult.eventOfflinePINVerifyResult(iResult);

				int UIOff = 4;
				buf[0+UIOff - 4] = 0x00; buf[1+UIOff - 4] = 0x00;
				buf[2+UIOff - 4] = 0x00; buf[3+UIOff - 4] = 0x00;
				EMVTool.Debugger.addHex("EMVClass", "internalCB onOfflinePinVerifyResult Out", buf, UIOff);	

				return 0;
			}

			@Override
			public int onExceptionFileCheck(byte[] data) {
				Log.d("EMVClass", "onExceptionFileCheck >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int offset = 0;
				int inLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 24)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 16)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB onExceptionFileCheck In", data, inLen + 4);
				// Input layout is one length byte followed by that many field bytes. The field has
				// to be copied out before the reply overwrites the front of the same buffer.
				byte fieldLen = data[offset++];
				byte[] field = new byte[fieldLen];
				System.arraycopy(data, offset, field, 0, fieldLen);
				boolean found = EMVClass.this.internalEventExceptionFileCheck.eventExceptionFileCheck(field,
						fieldLen);
				// The reply is one byte, 1 if found and 0 otherwise, so outLen is always 1.
				int outPos = 4;
				if (found) {
					data[outPos++] = 1;
				} else {
					data[outPos++] = 0;
				}
				int outLen = outPos - 4;
				data[0] = (byte) (outLen >> 24);
				data[1] = (byte) (outLen >> 16);
				data[2] = (byte) (outLen >> 8);
				data[3] = (byte) (outLen >> 0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB onExceptionFileCheck Out", data, outPos);
				return 0;
			}

			@Override
			public int onCapkRevocationCheck(byte[] data) {
				Log.d("EMVClass", "onCapkRevocationCheck >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				byte[] rid = new byte[5];
				byte[] serial = new byte[3];
				int offset = 0;
				int inLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 24)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 16)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB onCapkRevocationCheck In", data, inLen + 4);
				// Input layout is a 5-byte RID, a 1-byte key index and a 3-byte serial, 9 bytes in
				// all. Every part is copied out before the reply reuses bytes 4 and up.
				System.arraycopy(data, offset, rid, 0, 5);
				offset += 5;
				short keyIndex = (short) EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]);
				System.arraycopy(data, offset, serial, 0, 3);
				offset += 3;
				boolean revoked = EMVClass.this.internalEventCapkRevocationCheck.eventCapkRevocationCheck(rid,
						keyIndex, serial);
				// The reply is one byte, 1 when revoked, so outLen is 1.
				int outPos = 4;
				if (revoked) {
					data[outPos++] = 1;
				} else {
					data[outPos++] = 0;
				}
				int outLen = outPos - 4;
				data[0] = (byte) (outLen >> 24);
				data[1] = (byte) (outLen >> 16);
				data[2] = (byte) (outLen >> 8);
				data[3] = (byte) (outLen >> 0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB onCapkRevocationCheck Out", data, outPos);
				return 0;
			}

			@Override
			public int eventOutputCardApdu(byte[] data) {
				Log.d("EMVClass", "eventOutputCardApdu >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int offset = 0;
				int inLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 24)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 16)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventOutputCardApdu In", data, inLen + 4);
				// The payload is two blocks, each a 2-byte big-endian length and then its bytes:
				// first the command, then the response. For example, 00 05 plus 5 bytes, then 00
				// 02 plus 2 bytes.
				int commandLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 0);
				byte[] command = new byte[commandLen];
				System.arraycopy(data, offset, command, 0, commandLen);
				int responseOffset = offset + commandLen;
				int responseLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[responseOffset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[responseOffset++]) << 0);
				byte[] response = new byte[responseLen];
				System.arraycopy(data, responseOffset, response, 0, responseLen);
				EMVClass.this.internalEventOutputCardApdu.eventOutputCardApdu(command, commandLen, response, responseLen);
				int outPos = 4;
				// An all-zero header gives a reply of length 0. Whatever follows in the buffer is
				// not part of the reply.
				data[0] = 0;
				data[1] = 0;
				data[2] = 0;
				data[3] = 0;
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventOutputCardApdu Out", data, outPos);
				return 0;
			}

			@Override
			public int eventDisablePinNull(byte[] data) {
				Log.d("EMVClass", "eventDisablePinNull >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int offset = 0;
				int inLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 24)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 16)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventDisablePinNull In", data, inLen + 4);
				int outPos = 4;
				data[0] = 0;
				data[1] = 0;
				data[2] = 0;
				data[3] = 0;
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventDisablePinNull Out", data, outPos);
				return 0;
			}

			@Override
			public int eventFirstGenACTermDecision(byte[] data) {
				Log.d("EMVClass", "eventFirstGenACTermDecision >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int offset = 0;
				int inLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 24)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 16)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventFirstGenACTermDecision In", data, inLen + 4);
				// The payload is one byte, the terminal decision. The listener's returned byte
				// becomes the 1-byte reply.
				byte termDecision = data[offset++];
				byte decision = EMVClass.this.internalEventFirstGenACTermDecision.eventFirstGenACTermDecision(termDecision);
				int outPos = 4;
				data[outPos++] = decision;
				int outLen = outPos - 4;
				data[0] = (byte) (outLen >> 24);
				data[1] = (byte) (outLen >> 16);
				data[2] = (byte) (outLen >> 8);
				data[3] = (byte) (outLen >> 0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventFirstGenACTermDecision Out", data, outPos);
				return 0;
			}

			@Override
			public int eventDisplayAppList(byte[] data) {
				return 0;
			}

			@Override
			public int eventInternalGetPinCancelKeyBypass(byte[] data) {
				Log.d("EMVClass", "eventInternalGetPinCancelKeyBypass >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int offset = 0;
				int inLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 24)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 16)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventInternalGetPinCancelKeyBypass In", data, inLen + 4);
				int outPos = 4;
				data[0] = 0;
				data[1] = 0;
				data[2] = 0;
				data[3] = 0;
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventInternalGetPinCancelKeyBypass Out", data, outPos);
				return 0;
			}

			@Override
			public int eventNonEmvCard(byte[] data) {
				Log.d("EMVClass", "eventNonEmvCard >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int offset = 0;
				int inLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 24)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 16)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventNonEmvCard In", data, inLen + 4);
				int outPos = 4;
				data[0] = 0;
				data[1] = 0;
				data[2] = 0;
				data[3] = 0;
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventNonEmvCard Out", data, outPos);
				return 0;
			}

			@Override
			public int eventMccsDynamicTerminalSupportAid(byte[] data) {
				return 0;
			}

			@Override
			public int eventNsiccPayment(byte[] data) {
				Log.d("EMVClass", "eventNsiccPayment >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int offset = 0;
				int inLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 24)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 16)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventNsiccPayment In", data, inLen + 4);
				int outPos = 4;
				data[0] = 0;
				data[1] = 0;
				data[2] = 0;
				data[3] = 0;
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventNsiccPayment Out", data, outPos);
				return 0;
			}

			@Override
			public int eventTxnForcedOnline(byte[] data) {
				Log.d("EMVClass", "eventTxnForcedOnline >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int offset = 0;
				int inLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 24)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 16)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventTxnForcedOnline In", data, inLen + 4);
				// The input payload is logged but not read. The reply is the single byte from the
				// listener.
				byte forcedOnline = EMVClass.this.internalEventTxnForcedOnline.eventTxnForcedOnline();
				int outPos = 4;
				data[outPos++] = forcedOnline;
				int outLen = outPos - 4;
				data[0] = (byte) (outLen >> 24);
				data[1] = (byte) (outLen >> 16);
				data[2] = (byte) (outLen >> 8);
				data[3] = (byte) (outLen >> 0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventTxnForcedOnline Out", data, outPos);
				return 0;
			}

			@Override
			public int eventShowVirtualPIN(byte[] data) {
				Log.d("EMVClass", "eventShowVirtualPIN >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				EMVClass.this.isEventVirtualPINTriggered = true;
				int pos = 0;
				int inLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[pos++]) << 24)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[pos++]) << 16)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[pos++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[pos++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventShowVirtualPIN In", data, inLen + 4);
				// The Ex listener takes precedence. The plain listener is used only when no Ex
				// listener is set. If neither is set, pos is still 4 from reading the header, so
				// the reply length is 0.
				if (EMVClass.this.internalEventShowVirtualPINEx != null) {
					// Stays 0 when getprop fails or no output line matches one of the three names,
					// and then the keys are sent unrotated.
					int rotateKeys = 0;
					// these device models need the key rectangles remapped
					try {
						Process process = Runtime.getRuntime().exec("getprop ro.oem.device");
						InputStreamReader streamReader = new InputStreamReader(process.getInputStream());
						BufferedReader reader = new BufferedReader(streamReader);
						String line;
						while ((line = reader.readLine()) != null) {
							EMVTool.Debugger.addStr("EMVClass",
									new StringBuilder().append("getprop ro.oem.device ID:").append(line).toString());
							if (line.equals("Saturn1000_Lane_Uart") || line.equals("S1L2") || line.equals("S1L2N")) {
								rotateKeys = 1;
								break;
							}
						}
						reader.close();
						process.destroy();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Each row needs at least 5 entries: left, top, right, bottom and one more
					// value sent as a single byte. Coordinates are sent as 16-bit big-endian, so
					// values above 65535 lose their high bits.
					int[][] keys = EMVClass.this.internalEventShowVirtualPINEx.eventShowVirtualPINEx();
					short status = (short) 0;
					pos = 4;
					data[pos++] = (byte) (status >> 8);
					data[pos++] = (byte) status;
					// Reply layout is a 2-byte status, the two fixed bytes 0 and 16, then a 2-byte
					// length of the key table, then 9 bytes per key.
					data[pos++] = 0;
					data[pos++] = 16;
					data[pos++] = 0;
					// Only the low byte of the table length is written, and the high byte is
					// always 0. That limits the table to 28 keys: 28 × 9 = 252.
					data[pos++] = (byte) (keys.length * 9);
					if (rotateKeys == 1) {
						for (int k = 0; k < keys.length; k++) {
							int left = keys[k][0];
							int top = keys[k][1];
							int right = keys[k][2];
							// This reduces to 720 - bottom. The x axis becomes 720 minus the old
							// y, and the new y is the old x. For example, left 100, top 200, right
							// 300, bottom 260 becomes 460, 100, 520, 300.
							int rotatedLeft = d_SATURN1000_LANE_RESOLUTION_HEIGHT - top - (keys[k][3] - top);
							int rotatedTop = left;
							int rotatedRight = d_SATURN1000_LANE_RESOLUTION_HEIGHT - top;
							int rotatedBottom = right;
							data[pos++] = (byte) (rotatedLeft >> 8);
							data[pos++] = (byte) rotatedLeft;
							data[pos++] = (byte) (rotatedTop >> 8);
							data[pos++] = (byte) rotatedTop;
							data[pos++] = (byte) (rotatedRight >> 8);
							data[pos++] = (byte) rotatedRight;
							data[pos++] = (byte) (rotatedBottom >> 8);
							data[pos++] = (byte) rotatedBottom;
							data[pos++] = (byte) keys[k][4];
						}
					} else {
						for (int k = 0; k < keys.length; k++) {
							data[pos++] = (byte) (keys[k][0] >> 8);
							data[pos++] = (byte) keys[k][0];
							data[pos++] = (byte) (keys[k][1] >> 8);
							data[pos++] = (byte) keys[k][1];
							data[pos++] = (byte) (keys[k][2] >> 8);
							data[pos++] = (byte) keys[k][2];
							data[pos++] = (byte) (keys[k][3] >> 8);
							data[pos++] = (byte) keys[k][3];
							data[pos++] = (byte) keys[k][4];
						}
					}
				} else if (EMVClass.this.internalEventShowVirtualPIN != null) {
					EMVVirtualPINPara para = EMVClass.this.internalEventShowVirtualPIN.eventShowVirtualPIN();
					short status = (short) 0;
					// The current orientation is saved so it can be restored after the pad is laid
					// out. SCREEN_ORIENTATION_LOCKED holds the orientation while the pad is built.
					int requestedOrientation = para.activity.getRequestedOrientation();
					para.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
					EMVTool.Debugger.addInt("EMVClass", "internalCB eventShowVirtualPIN, Get RequestedOrientation()",
							requestedOrientation);
					EMVTool.Debugger.addInt("EMVClass", "internalCB eventShowVirtualPIN, Set RequestedOrientation()",
							ActivityInfo.SCREEN_ORIENTATION_LOCKED);
					int[][] pinPadLocation = new VirtualPINPad_KMS_Style(para.activity, para.layout,
							EMVClass.this.pinPadRandom, EMVClass.this.pinPadMoving, EMVClass.this.pinPadStyle)
							.getPINPadLocation();
					// Restored before any reply bytes are written, whether or not a layout came
					// back.
					para.activity.setRequestedOrientation(requestedOrientation);
					EMVTool.Debugger.addInt("EMVClass", "internalCB eventShowVirtualPIN, Restore RequestedOrientation",
							requestedOrientation);
					pos = 4;
					if (pinPadLocation != null) {
						data[pos++] = (byte) (status >> 8);
						data[pos++] = (byte) status;
						data[pos++] = 0;
						data[pos++] = 16;
						data[pos++] = 0;
						// As a signed byte, -112 is 0x90 = 144, which is 16 keys × 9 bytes. This
						// branch therefore needs at least 16 rows of 5 entries from
						// getPINPadLocation.
						data[pos++] = -112;
						for (int k = 0; k < 16; k++) {
							data[pos++] = (byte) (pinPadLocation[k][0] >> 8);
							data[pos++] = (byte) pinPadLocation[k][0];
							data[pos++] = (byte) (pinPadLocation[k][1] >> 8);
							data[pos++] = (byte) pinPadLocation[k][1];
							data[pos++] = (byte) (pinPadLocation[k][2] >> 8);
							data[pos++] = (byte) pinPadLocation[k][2];
							data[pos++] = (byte) (pinPadLocation[k][3] >> 8);
							data[pos++] = (byte) pinPadLocation[k][3];
							data[pos++] = (byte) pinPadLocation[k][4];
						}
					} else {
						// When no layout is returned, the status becomes 0x0002 and the table is
						// still 144 zero bytes. The reply keeps the same 150-byte length as a
						// successful one. Mended: this wrote 00 00 | 00 02, a status of OK with
						// sixteen empty keys; it is now status 00 02, then 00 10 as on success.
						data[pos++] = 0;
						data[pos++] = 2;
						data[pos++] = 0;
						data[pos++] = 16;
						data[pos++] = 0;
						data[pos++] = -112;
						for (int k = 0; k < 16; k++) {
							data[pos++] = 0;
							data[pos++] = 0;
							data[pos++] = 0;
							data[pos++] = 0;
							data[pos++] = 0;
							data[pos++] = 0;
							data[pos++] = 0;
							data[pos++] = 0;
							data[pos++] = 0;
						}
					}
				}
				// pos already counts the 4 header bytes. For example, a 16-key table gives pos 154
				// and outLen 150.
				int outLen = pos - 4;
				data[0] = (byte) (outLen >> 24);
				data[1] = (byte) (outLen >> 16);
				data[2] = (byte) (outLen >> 8);
				data[3] = (byte) (outLen >> 0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventShowVirtualPIN Out", data, pos);
				return 0;
			}

			//--------------------------------------------------------------------------------------------
			@Override
			public int eventGetPINDone(byte[] data) 
			{
				Log.d("EMVClass", "eventGetPINDone >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				EMVClass.this.isEventVirtualPINTriggered = false;
				int 	i = 0;
				int		inSourceDataLen = 0;
				short	outDataLen		= 0;
				//------------------------------------------------------------------------------
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 24);
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 16);
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 8);
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inSourceDataLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventGetPINDone In", data, (4+inSourceDataLen));
				// Bumping the serial here makes any confirm thread still waiting on its listener
				// discard its answer once PIN entry has finished.
				addThreadSN();
				outDataLen = (short)EMVClass.this.internalEventGetPINDone.eventGetPINDone();
				//------------------------------------------------------------------------------
				i = 4;
				// The listener result goes big-endian into bytes 4..5. For example, 300 is written
				// as 01 2C.
				data[i++] = (byte)(outDataLen>>8);
				data[i++] = (byte)(outDataLen>>0);
				//------------------------------------------------------------------------------
				// Mended: the header was zeroed here, so the service read an empty reply and lost
				// the result above. Like its siblings, the header is now i-4 (2).
				data[0] = (byte)((i-4)>>24);
				data[1] = (byte)((i-4)>>16);
				data[2] = (byte)((i-4)>>8);
				data[3] = (byte)((i-4)>>0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventGetPINDone Out", data, i);			
				return 0;
			}	
			
			//--------------------------------------------------------------------------------------------
			@Override
			public int eventDebugMsg(byte[] data) 
			{
				Log.d("EMVClass", "eventDebugMsg >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				byte[] 	msg = new byte[2048];
				int 	i = 0;
				int 	inSourceDataLen = 0;
				int		msgLen = 0;
				//------------------------------------------------------------------------------
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 24);
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 16);
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 8);
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 0);		
						
				// The message length is a 2-byte big-endian field at offset 4, with the text
				// following from offset 6.
				msgLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 8);
				msgLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "msgLen", msgLen);
				// Only 1..2047 bytes are copied into the 2048-byte buffer. Any other length,
				// including 0, is passed on as an empty message.
				if((msgLen > 0) && (msgLen < 2048))
				{					
					System.arraycopy(data,  i, msg, 0, msgLen);
					i += msgLen;				
				}
				else
				{
					msgLen = 0;
				}
				//------------------------------------------------------------------------------
				// Calls client's function
				if(EMVClass.this.internalEventDebugMsg != null)
					EMVClass.this.internalEventDebugMsg.eventDebugMsg(msg, msgLen);
				else
					EMVTool.Debugger.addStr("EMVClass", "internalCB internalEventDebugMsg null !");
				//------------------------------------------------------------------------------
				// Only the header is zeroed. The message bytes are left in the array.
				data[0] = 0;
				data[1] = 0;
				data[2] = 0;
				data[3] = 0;
				return 0;
			}	
			
			//--------------------------------------------------------------------------------------------
			@Override
			public int eventPINBypass(byte[] data) 
			{
				Log.d("EMVClass", "eventPINBypass >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int 	i = 0;
				int 	inSourceDataLen = 0;
				byte	pinBypass;
				//------------------------------------------------------------------------------
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 24);
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 16);
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 8);
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 0);		
				//------------------------------------------------------------------------------
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventPINBypass In", data, (4+inSourceDataLen));
				pinBypass = EMVClass.this.internalEventPINBypass.eventPINBypass();
				//------------------------------------------------------------------------------
				i = 4;
				// Reply layout is two zero bytes, then the one-byte listener result. With i ending
				// at 7, the header becomes 00 00 00 03.
				data[i++] = 0x00;
				data[i++] = 0x00;
				data[i++] = pinBypass;
				//------------------------------------------------------------------------------
				inSourceDataLen = i-4;
				data[0] = (byte)(inSourceDataLen>>24);
				data[1] = (byte)(inSourceDataLen>>16);
				data[2] = (byte)(inSourceDataLen>>8);
				data[3] = (byte)(inSourceDataLen>>0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventPINBypass Out", data, i);	
				return 0;
			}		

			//--------------------------------------------------------------------------------------------
			@Override
			public int eventForcedAcceptance(byte[] data) 
			{
				Log.d("EMVClass", "eventForcedAcceptance >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int 	i = 0;
				int 	inSourceDataLen = 0;
				byte	forcedAcceptance;
				//------------------------------------------------------------------------------
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 24);
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 16);
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 8);
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 0);		
				//------------------------------------------------------------------------------
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventForcedAcceptance In", data, (4+inSourceDataLen));
				forcedAcceptance = EMVClass.this.internalEventForcedAcceptance.eventForcedAcceptance();
				//------------------------------------------------------------------------------
				i = 4;
				// Same reply layout as eventPINBypass: 00 00 then the result, with header 3.
				data[i++] = 0x00;
				data[i++] = 0x00;
				data[i++] = forcedAcceptance;
				//------------------------------------------------------------------------------
				inSourceDataLen = i-4;
				data[0] = (byte)(inSourceDataLen>>24);
				data[1] = (byte)(inSourceDataLen>>16);
				data[2] = (byte)(inSourceDataLen>>8);
				data[3] = (byte)(inSourceDataLen>>0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventForcedAcceptance Out", data, i);	
				return 0;
			}	
			
			//--------------------------------------------------------------------------------------------
		    // PIN Cancel Confirm thread controlling
			Object syncTokenPinCancelConfirmAction = new Object();
			Object syncTokenExceptionOccurs = new Object();
		    Object syncTokenThreadSN = new Object();
			Thread thCancelPinConfirm = null;
			boolean exceptionOccursFlag = false;
			int intThreadSN = 0;
			
			// Check thread exception
			Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler()
	        {
	            @Override
	            public void uncaughtException(Thread th, Throwable ex)
	            {
	            	// The flag is set before any logging, so the next poll sees the failure even
	            	// if logging itself throws.
	            	setExceptionOccursFlag();
	            	
	            	if(th != null)
	            	{
		 		    	Log.e("EMVClass", "***************************************************");
			    		Log.e("EMVClass", "*                                                  ");
			    		Log.e("EMVClass", "*                                                  ");
			    		Log.e("EMVClass", "*eventCancelPINConfirm uncaughtException in AP : " + ex.toString() 
			    				+"(Thread id:"+String.valueOf(th.getId())+")");
						Log.e("EMVClass", "*                                                  ");
						Log.e("EMVClass", "*                                                  ");
						Log.e("EMVClass", "***************************************************");
	            	}
	            	else
	            	{
		 		    	Log.e("EMVClass", "***************************************************");
			    		Log.e("EMVClass", "*                                                  ");
			    		Log.e("EMVClass", "*                                                  ");
			    		Log.e("EMVClass", "eventCancelPINConfirm uncaughtException in AP : " + ex.toString());
						Log.e("EMVClass", "*                                                  ");
						Log.e("EMVClass", "*                                                  ");
						Log.e("EMVClass", "***************************************************");
	            	}

		    		ex.printStackTrace(System.out);	            
	            }
	        };	   

		    void clearExceptionOccursFlag()
		    {
		    	synchronized (syncTokenExceptionOccurs)
		    	{
		    		exceptionOccursFlag = false;
		    	}
		    }

		    void setExceptionOccursFlag()
		    {
		    	synchronized (syncTokenExceptionOccurs)
		    	{
		    		exceptionOccursFlag = true;
		    	}
		    }
		    
		    boolean getExceptionOccursFlag()
		    {
		    	boolean exceptionOccursFlagReturn;
		    	synchronized (syncTokenExceptionOccurs)
		    	{
		    		exceptionOccursFlagReturn = exceptionOccursFlag;
		    	}
		    	return exceptionOccursFlagReturn;
		    }		

		    /**
		     * The serial works as a generation counter. Each confirm thread takes a new value at
		     * start, and a thread whose value is no longer the newest has its answer dropped.
		     */
		    int addThreadSN()
		    {
		    	synchronized (syncTokenThreadSN)
		    	{
		    		intThreadSN++;
		    		return intThreadSN;
		    	}
		    }
		    
		    int getThreadSN()
		    {
		    	synchronized (syncTokenThreadSN)
		    	{
		    		return intThreadSN;
		    	}
		    }
		    
		    
			void setPinCancelConfirmAction(byte action)
			{
				synchronized (syncTokenPinCancelConfirmAction)
				{
					EMVClass.this.pinCancelConfirmAction = action;
				}
			}
			
			byte getPinCancelConfirmAction()
			{
				synchronized (syncTokenPinCancelConfirmAction)
				{
					return EMVClass.this.pinCancelConfirmAction;
				}
			}
			
			/**
			 * Status values supplied by the caller in byte 4 of the request.
			 */
			private final static byte d_CANCEL_PIN_CONFIRM_STATUS_INFORM = 0;
			private final static byte d_CANCEL_PIN_CONFIRM_STATUS_POLLING_CHECK = 1;
			private final static byte d_CANCEL_PIN_CONFIRM_STATUS_CARD_REMOVED_ALERT = 2;
			
			/**
			 * Action values returned in byte 6 of the reply.
			 */
			private final static byte d_CANCEL_PIN_CONFIRM_ACTION_NOT_READY		   = 0x00;
			private final static byte d_CANCEL_PIN_CONFIRM_ACTION_ABORT_CANCEL	   = 0x01;
			private final static byte d_CANCEL_PIN_CONFIRM_ACTION_CANCEL_PIN		 = 0x02;
			// Cancel PIN input if card has been pull out, no related to AP confirm
			private final static byte d_CANCEL_PIN_CONFIRM_ACTION_ABORT_BY_CARD_REMOVED = 0x10;
			
			//--------------------------------------------------------------------------------------------
			@Override
			public int eventCancelPINConfirm(byte[] data) 
			{
				Log.d("EMVClass", "eventCancelPINConfirm >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int 	i = 0;
				int 	inSourceDataLen = 0;
				byte	cancelPINConfirm = 0;
				byte	status = 0;
				//------------------------------------------------------------------------------
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 24);
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 16);
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 8);
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(data[i++]) << 0);		
				//------------------------------------------------------------------------------
								
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventCancelPINConfirm In", data, (4+inSourceDataLen));			
				
				// The status byte sits right after the 4-byte length header, at offset 4.
				status = data[i++];
				
				// With no listener, every status answers CANCEL_PIN and starts no thread.
				if(EMVClass.this.internalEventCancelPINConfirm == null)
				{
					EMVTool.Debugger.addStr("EMVClass", "eventCancelPINConfirm, Err! internalEventCancelPINConfirm Null");
					cancelPINConfirm = d_CANCEL_PIN_CONFIRM_ACTION_CANCEL_PIN;	
					setPinCancelConfirmAction(cancelPINConfirm);
					cancelPINConfirm = d_CANCEL_PIN_CONFIRM_ACTION_CANCEL_PIN;					
				}							
				else if(status == d_CANCEL_PIN_CONFIRM_STATUS_INFORM)
				{					
					setPinCancelConfirmAction(d_CANCEL_PIN_CONFIRM_ACTION_NOT_READY);
					
			    	// The flag is cleared before the new thread starts, so a failure from an
			    	// earlier round cannot cancel this one.
			    	clearExceptionOccursFlag();
				  
					// Check Previous One has been done
					boolean previousOneIsDone = true;
					// A thread still running is only logged. A new thread starts anyway, and the
					// old one's answer is later discarded by the serial check.
					if(thCancelPinConfirm == null)
					{
						previousOneIsDone = true;
					}
					else if(thCancelPinConfirm.isAlive() == false)
					{
						previousOneIsDone = true; // Previous One was done normally
					}
					else
					{
						previousOneIsDone = false; // Previous One has been not done yet !
						EMVTool.Debugger.addStr("EMVClass", "eventCancelPINConfirm, Err! Previous One Not Complete Normally");
					}					
					
					// Ask the AP in a new thread; the result is picked up by later polling checks.
					// The serial is taken now, so an alert that comes before the thread runs wins.
					final int addedSN = addThreadSN();
					thCancelPinConfirm = new Thread(new Runnable(){
							@Override
							public void run(){
							
								EMVTool.Debugger.addStr("EMVClass", "eventCancelPINConfirm, Go AP. (Thread id:" 
										+ Thread.currentThread().getId()+", SN:"+addedSN+")");
			    					            	
							byte cancelPINConfirmAP = EMVClass.this.internalEventCancelPINConfirm.eventCancelPINConfirm(d_CANCEL_PIN_CONFIRM_STATUS_INFORM);
							
				            		EMVTool.Debugger.addInt("EMVClass", "eventCancelPINConfirm, Exit AP Return Action(Thread id:"
				                    		+ Thread.currentThread().getId()+", SN:"+addedSN+")", (int)cancelPINConfirmAP);
							
							
							// Only ABORT_CANCEL (1) or CANCEL_PIN (2) may reach the shared action.
							// Letting NOT_READY (0) through would keep the caller polling, so
							// every other value becomes CANCEL_PIN.
							if((cancelPINConfirmAP != d_CANCEL_PIN_CONFIRM_ACTION_ABORT_CANCEL)
									&& (cancelPINConfirmAP != d_CANCEL_PIN_CONFIRM_ACTION_CANCEL_PIN))
							{
								EMVTool.Debugger.addStr("EMVClass", "eventCancelPINConfirm, Err! Action Not Allowed -> Set To Cancel PIN");
								cancelPINConfirmAP = d_CANCEL_PIN_CONFIRM_ACTION_CANCEL_PIN;					
							}

							int newestSN = getThreadSN();
							
							// The thread's answer is stored only if no newer generation started
							// while the listener ran. A later INFORM, a card-removed alert, an
							// unknown status or eventGetPINDone each bump the serial, so a late
							// answer cannot overwrite a newer state.
							if(addedSN == newestSN)
							{
								setPinCancelConfirmAction(cancelPINConfirmAP);
							}
							else
							{
							    EMVTool.Debugger.addStr("EMVClass", "eventCancelPINConfirm, Old Thread Ignore!(Thread id:" 
							    		+ Thread.currentThread().getId()+", SN:"+addedSN+", Newest SN:"+newestSN+")");
							}
						}
					});
					thCancelPinConfirm.setUncaughtExceptionHandler(uncaughtHandler);
					// Run Thread
					thCancelPinConfirm.start();
					
					
					// INFORM always answers NOT_READY at once. The listener's real choice is
					// collected by later POLLING_CHECK calls.
					cancelPINConfirm = d_CANCEL_PIN_CONFIRM_ACTION_NOT_READY;
				}
				else if(status == d_CANCEL_PIN_CONFIRM_STATUS_POLLING_CHECK)
				{
					if(thCancelPinConfirm == null)
					{
						EMVTool.Debugger.addStr("EMVClass", "eventCancelPINConfirm, Err! Poll Check But Thread Not Exist-> Set To Cancel PIN");
						cancelPINConfirm = d_CANCEL_PIN_CONFIRM_ACTION_CANCEL_PIN;			
						setPinCancelConfirmAction(cancelPINConfirm);
					}
					else
					{
						// If the listener thread threw, it never stored an answer, so CANCEL_PIN
						// is forced here. Without this, polling would see NOT_READY until it gave
						// up.
						boolean exceptionOccurs = getExceptionOccursFlag();
						if(exceptionOccurs == true)
						{
							EMVTool.Debugger.addStr("EMVClass", "eventCancelPINConfirm, Exception Occurs in AP! -> Ignore AP Return, Set To Cancel PIN");
							cancelPINConfirm = d_CANCEL_PIN_CONFIRM_ACTION_CANCEL_PIN;												
							setPinCancelConfirmAction(cancelPINConfirm);
						}
						
						cancelPINConfirm = getPinCancelConfirmAction();
						boolean isThreadAlive = thCancelPinConfirm.isAlive();
						EMVTool.Debugger.addInt("EMVClass", "eventCancelPINConfirm Poll Check, Action",cancelPINConfirm);
		  				EMVTool.Debugger.addStr("EMVClass", "eventCancelPINConfirm Poll Check, Thread isAlive :"+String.valueOf(isThreadAlive));
						
						// Keep polling while the action is d_CANCEL_PIN_CONFIRM_ACTION_NOT_READY(0)
						if(cancelPINConfirm != d_CANCEL_PIN_CONFIRM_ACTION_NOT_READY)
						{
							if(isThreadAlive == false)
							{
								// Release Thread
								thCancelPinConfirm = null;
							}
						}
					}
				}
				else if(status == d_CANCEL_PIN_CONFIRM_STATUS_CARD_REMOVED_ALERT)
				{
					// Card removal bumps the serial so a pending listener answer cannot replace
					// the abort. It answers without asking the listener.
					int addedSN = addThreadSN();
					
					setPinCancelConfirmAction(d_CANCEL_PIN_CONFIRM_ACTION_ABORT_BY_CARD_REMOVED);
					cancelPINConfirm = d_CANCEL_PIN_CONFIRM_ACTION_ABORT_BY_CARD_REMOVED;
					
					EMVTool.Debugger.addInt("EMVClass", "eventCancelPINConfirm, Card Removed Return Action(Thread id:"
	                   		+ Thread.currentThread().getId()+", SN:"+addedSN+")", (int)cancelPINConfirm);
				}
				else
				{
					// An unknown status also bumps the serial, so a pending thread's answer is
					// ignored and CANCEL_PIN stands.
					addThreadSN();
					
					EMVTool.Debugger.addInt("EMVClass", "eventCancelPINConfirm, Unknown Status From SecuModu -> Set To Cancel PIN", (int)status);
					cancelPINConfirm = d_CANCEL_PIN_CONFIRM_ACTION_CANCEL_PIN;					
					setPinCancelConfirmAction(cancelPINConfirm);
				}	
				
				// Reply is 00 00 then the action byte, with header 3, the same as eventPINBypass.
				i = 4;
				data[i++] = 0x00;
				data[i++] = 0x00;
				data[i++] = cancelPINConfirm;
				//------------------------------------------------------------------------------
				inSourceDataLen = i-4;
				data[0] = (byte)(inSourceDataLen>>24);
				data[1] = (byte)(inSourceDataLen>>16);
				data[2] = (byte)(inSourceDataLen>>8);
				data[3] = (byte)(inSourceDataLen>>0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventCancelPINConfirm Out", data, i);			
				return 0;
			}	
						
			//--------------------------------------------------------------------------------------------
			@Override
			public int eventEMVCB_Fun_001(byte[] data) 
			{
				EMVTool.Debugger.addStr("EMVClass", "eventPINPadInfo(Rsv01) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				try
				{
					int 	i = 0;
					int 	inSourceDataLen = 0;
					int 	info = 0;
					int 	subInfo = 0;
					int 	outLen = 0;
					int 	eventPINPadInfoOut = 0;
					int 	respLenTmp = 0;
					int		oriMaxRespLen = 0;
					byte[] 	respBufTmp = new byte[8];

					inSourceDataLen += (((EMVTool.UnsignedConverter.unsignedByteToInt(data[i++])) << 24));
					inSourceDataLen += (((EMVTool.UnsignedConverter.unsignedByteToInt(data[i++])) << 16));
					inSourceDataLen += (((EMVTool.UnsignedConverter.unsignedByteToInt(data[i++])) << 8));
					inSourceDataLen += (((EMVTool.UnsignedConverter.unsignedByteToInt(data[i++])) << 0));

					//------------------------------------------------------------------------------
					EMVTool.Debugger.addHex("EMVClass", "internalCB eventPINPadInfo In", data, (4+inSourceDataLen));
					
					// When outLen is 0, info and subInfo stay 0 and the maximum size is read from
					// offset 6 rather than 10.
					outLen = 0;
					outLen += (((EMVTool.UnsignedConverter.unsignedByteToInt(data[i++])) << 8));
					outLen += (((EMVTool.UnsignedConverter.unsignedByteToInt(data[i++])) << 0));
					if(outLen > 0)
					{
						info = 0;
						info += (((EMVTool.UnsignedConverter.unsignedByteToInt(data[i++])) << 8));
						info += (((EMVTool.UnsignedConverter.unsignedByteToInt(data[i++])) << 0));
						subInfo = 0;
						subInfo += (((EMVTool.UnsignedConverter.unsignedByteToInt(data[i++])) << 8));
						subInfo += (((EMVTool.UnsignedConverter.unsignedByteToInt(data[i++])) << 0));				
					}

					oriMaxRespLen = 0;
					oriMaxRespLen += (((EMVTool.UnsignedConverter.unsignedByteToInt(data[i++])) << 8));
					oriMaxRespLen += (((EMVTool.UnsignedConverter.unsignedByteToInt(data[i++])) << 0));

					EMVTool.Debugger.addInt("EMVClass", "internal eventPINPadInfo, info", info);
					eventPINPadInfoOut = internalEventPINPadInfo.eventPINPadInfo(info, subInfo);
					EMVTool.Debugger.addInt("EMVClass", "internal eventPINPadInfo, Out", eventPINPadInfoOut);

					respLenTmp = 0;
					i = 4;
					data[i++] = 0;
					data[i++] = 0;

					// For AP Out data buffer saving temporary variable, which will be copied into buffer later	
					int respLen = 0;

					// The record is always 7 bytes: AA AA, 02, two bytes of respLenTmp (always 0
					// here), then the listener result big-endian. For example, a result of 0x0123
					// ends in 01 23.
					respBufTmp[respLen++] = (byte)0XAA;
					respBufTmp[respLen++] = (byte)0XAA;
					respBufTmp[respLen++] = 2; // tag Len		
					respBufTmp[respLen++] = (byte)(respLenTmp>>8);  // tag value
					respBufTmp[respLen++] = (byte)(respLenTmp>>0);	 // tag value
					respBufTmp[respLen++] = (byte)(eventPINPadInfoOut>>8);  // tag value
					respBufTmp[respLen++] = (byte)(eventPINPadInfoOut>>0);  // tag value			

					// On success the reply is 00 00, a 2-byte length of 7, then the record. That
					// makes i 15 and the header 11.
					if(respLen <= oriMaxRespLen)
					{
						data[i++] = (byte)(respLen>>8);
						data[i++] = (byte)(respLen>>0);
						System.arraycopy(respBufTmp, 0, data, i, respLen);
						i += respLen;
					}
					else
					{
						EMVTool.Debugger.addInt("EMVClass", "internalCB eventPINPadInfo OutBuf Overflow, MaxSize", oriMaxRespLen);
						EMVTool.Debugger.addInt("EMVClass", "internalCB eventPINPadInfo OutBuf Overflow, DataLen", respLen);

						// If the caller allows fewer than 7 bytes, bytes 4..5 become 0F 02 and no
						// record is written. The header then reads 2.
						data[4] = 0X000F;
						data[5] = 2;
					}
					inSourceDataLen = i-4;
					data[0] = (byte)(inSourceDataLen>>24);
					data[1] = (byte)(inSourceDataLen>>16);
					data[2] = (byte)(inSourceDataLen>>8);
					data[3] = (byte)(inSourceDataLen>>0);

					EMVTool.Debugger.addHex("EMVClass", "internalCB eventPINPadInfo Out", data, i);			
					// respLenTmp is never changed above, so this path always returns 0.
					return respLenTmp;
				}
				catch(Exception e)
				{
					EMVTool.Debugger.addStr("EMVClass", e.toString());
					return 0;
				}
			}

			@Override
			public int eventEMVCB_Fun_002(byte[] sBytePara) {

				EMVTool.Debugger.addStr("EMVClass", "eventEMVCB_Fun_002 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				try {
					int sIdx = 0;
					int sPkgLen = 0;
					int Rtn = 0;
					long ULLotteryOK = 0;
					long ULLotteryTotal = 0;

					int ii = 0;
					byte[] fnBuf = new byte[64];

					sIdx = 0;


					// Masking with 0xFF turns each signed byte into 0..255 before the shift.
					// Without it a byte of 0x80 or more would sign-extend and spoil the upper
					// bits.
					sPkgLen += (0x00FF & sBytePara[sIdx++]) << 24;
					sPkgLen += (0x00FF & sBytePara[sIdx++]) << 16;
					sPkgLen += (0x00FF & sBytePara[sIdx++]) << 8;
					sPkgLen += (0x00FF & sBytePara[sIdx++]) << 0;

					// Dumps the header plus the declared length, so a length of 10 logs 14 bytes.
					EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_002 In", sBytePara, sPkgLen + 4);
					sIdx += 2;

					ULLotteryOK += (0x000000FF & sBytePara[sIdx++]) << 24;
					ULLotteryOK += (0x000000FF & sBytePara[sIdx++]) << 16;
					ULLotteryOK += (0x000000FF & sBytePara[sIdx++]) << 8;
					ULLotteryOK += (0x000000FF & sBytePara[sIdx++]) << 0;

					ULLotteryTotal += (0x000000FF & sBytePara[sIdx++]) << 24;
					ULLotteryTotal += (0x000000FF & sBytePara[sIdx++]) << 16;
					ULLotteryTotal += (0x000000FF & sBytePara[sIdx++]) << 8;
					ULLotteryTotal += (0x000000FF & sBytePara[sIdx++]) << 0;

					// The reply code is fixed at 0xF0F0 whatever values were read above.
					Rtn = 0xF0F0;

					EMVTool.Debugger.addInt("EMVClass", "internalCB eventEMVCB_Fun_002, Rtn", Rtn);

					sIdx = 4;

					sBytePara[sIdx++] = (byte) (Rtn >> 8);
					sBytePara[sIdx++] = (byte) (Rtn >> 0);

					sBytePara[sIdx++] = (byte) (fnBuf[ii] >> 8);
					sBytePara[sIdx++] = (byte) (fnBuf[ii + 1] >> 0);

					int sLen = 0;

					sLen += (0x000000FF & sBytePara[sIdx - 2]) << 8;
					sLen += (0x000000FF & sBytePara[sIdx - 1]) << 0;

					System.arraycopy(fnBuf, 0, sBytePara, sIdx, sLen);
					sIdx = sIdx + sLen;




					sPkgLen = sIdx - 4;

					sIdx = 0;

					// The header is written last because the reply length is known only once sIdx
					// stops moving.
					sBytePara[sIdx++] = (byte) (sPkgLen >> 24);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 16);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 8);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 0);

					EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_002 Out", sBytePara, sPkgLen + 4);

					return Rtn;

				}catch(Exception e) {
					EMVTool.Debugger.addStr("EMVClass", e.toString());
					return 0;
				}
			}

			/**
			 * Request after the header: a 2-byte field length; if nonzero, a 1-byte AID length and
			 * the AID bytes, then a 2-byte LCD length and the LCD bytes; then the 2-byte maximum
			 * reply size.
			 */
			@Override
			public int eventEMVCB_Fun_003(byte[] sBytePara) {

				EMVTool.Debugger.addStr("EMVClass", "eventFinalSelectionConfirm(Rsv03) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				try {
					int sIdx = 0;
					int sPkgLen = 0;
					int Rtn = 0;
					EMVByteBufData sActionData;
					int sAryAIDLen = 16;
					byte[] inAIDBuf = new byte[sAryAIDLen];
					int sAryLCDLen = 300;
					byte[] inLCDBuf = new byte[sAryLCDLen];
					byte inAIDBufLen = 0;
					int inLCDBufLen = 0;

					int sMaxOutLen = 0;
					int sCTOSHeadLen = 4;
					int ii = 0;
					byte[] sOutBuf = new byte[64];

					sIdx = 0;
			
					sPkgLen += (0x00FF & sBytePara[sIdx++]) << 24;
					sPkgLen += (0x00FF & sBytePara[sIdx++]) << 16;
					sPkgLen += (0x00FF & sBytePara[sIdx++]) << 8;
					sPkgLen += (0x00FF & sBytePara[sIdx++]) << 0;

					EMVTool.Debugger.addHex("EMVClass", "internalCB eventFinalSelectionConfirm In", sBytePara,
							sPkgLen + 4);



					sPkgLen = 0;
					sPkgLen += (0x000000FF & sBytePara[sIdx++]) << 8;
					sPkgLen += (0x000000FF & sBytePara[sIdx++]) << 0;

					if (sPkgLen > 0) {

						// The AID buffer holds 16 bytes and the LCD buffer 300. Longer input makes
						// arraycopy throw, and the call returns 0.
						inAIDBufLen = sBytePara[sIdx++];
						if(inAIDBufLen>0){
							System.arraycopy(sBytePara, sIdx, inAIDBuf, 0, inAIDBufLen);
						}
						sIdx = sIdx + inAIDBufLen;
						
						sPkgLen = 0;
						sPkgLen += (0x000000FF & sBytePara[sIdx++]) << 8;
						sPkgLen += (0x000000FF & sBytePara[sIdx++]) << 0;

						inLCDBufLen = sPkgLen;
						if(inLCDBufLen>0){
							System.arraycopy(sBytePara, sIdx, inLCDBuf, 0, inLCDBufLen);
						}
						sIdx = sIdx + inLCDBufLen;
					}
					
					sPkgLen = 0;
					sPkgLen += (0x000000FF & sBytePara[sIdx++]) << 8;
					sPkgLen += (0x000000FF & sBytePara[sIdx++]) << 0;
					sMaxOutLen = sPkgLen;

					sActionData = new EMVByteBufData();
					// The handler reports its choice in byte 0 of dataBuf, and only that byte is
					// forwarded.
					sActionData.dataBuf = new byte[1];

					Rtn = EMVClass.this.internalEventFinalSelectionConfirm.eventFinalSelectionConfirm(inAIDBuf, inAIDBufLen, inLCDBuf,
							inLCDBufLen, sActionData);

					EMVTool.Debugger.addInt("EMVClass", "internalCB eventFinalSelectionConfirm, Rtn", Rtn);

					sIdx = 4;

					// The two status bytes at offset 4 start at 0 and become 0x0F 0x02 when the
					// reply exceeds the caller's maximum.
					sBytePara[sIdx++] = 0;
					sBytePara[sIdx++] = 0;

					ii = 0;
					// The payload starts with 0xAA 0xAA and a 2, then the handler result
					// big-endian. With the action byte it is 6 bytes.
					sOutBuf[ii++] = (byte) 0xaa;
					sOutBuf[ii++] = (byte) 0xaa;
					sOutBuf[ii++] = 2;

					sOutBuf[ii++] = (byte) (Rtn >> 8);
					sOutBuf[ii++] = (byte) (Rtn >> 0);

					boolean sErrCheck = false;

					if (sActionData.dataBuf == null) {
						EMVTool.Debugger.addStr("EMVClass", "Action DataBuf is null!");
						sErrCheck = true;
					} else {
						if (sActionData.dataLen < 1) {
							EMVTool.Debugger.addStr("EMVClass", "Action DataLen Error!");
							sErrCheck = true;
						}
					}

					// A null buffer or a length below 1 sends 0x00 as the action byte instead of
					// failing the callback.
					if (sErrCheck == true) {
						EMVTool.Debugger.addStr("EMVClass", "Action Data Error , fill default value 0x00");

						sOutBuf[ii++] = (byte) 0x00;
					} else {
						sOutBuf[ii++] = sActionData.dataBuf[0];
					}


					// Mended: the length and record were also written here once, unchecked, before
					// the check below wrote them again, so the reply carried the record twice. Like
					// its siblings, it is now written once, inside the check.
					if (ii <= sMaxOutLen) {
						sBytePara[sIdx++] = (byte) (ii >> 8);
						sBytePara[sIdx++] = (byte) (ii >> 0);

						System.arraycopy(sOutBuf, 0, sBytePara, sIdx, ii);
						sIdx = sIdx + ii;
					} else {
						EMVTool.Debugger.addInt("EMVClass",
								"internalCB eventFinalSelectionConfirm OutBuf Overflow, MaxSize", sMaxOutLen);
						EMVTool.Debugger.addInt("EMVClass",
								"internalCB eventFinalSelectionConfirm OutBuf Overflow, DataLen", ii);

						// Status 0x0F 0x02 marks a reply that did not fit the caller's maximum.
						sBytePara[sCTOSHeadLen + 0] = (byte) 0x000f;
						sBytePara[sCTOSHeadLen + 1] = (byte) 0x0002;
					}


					sPkgLen = sIdx - 4;

					sIdx = 0;

					sBytePara[sIdx++] = (byte) (sPkgLen >> 24);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 16);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 8);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 0);

					EMVTool.Debugger.addHex("EMVClass", "internalCB eventFinalSelectionConfirm Out", sBytePara,
							sPkgLen + 4);

					return Rtn;

				}catch(Exception e) {
					EMVTool.Debugger.addStr("EMVClass", e.toString());
					return 0;
				}
			}

			/**
			 * Request after the header: a 2-byte field length; if nonzero, a 1-byte key and a
			 * 2-byte big-endian value; then the 2-byte maximum reply size.
			 */
			@Override
			public int eventEMVCB_Fun_004(byte[] sBytePara) {

				EMVTool.Debugger.addStr("EMVClass", "eventPINOtherKeys(Rsv04) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				try {
					int sIdx = 0;
					int sPkgLen = 0;
					int Rtn = 0;
					short key = 0;
					int value = 0;

					int sMaxOutLen = 0;
					int sCTOSHeadLen = 4;
					int ii = 0;
					byte[] sOutBuf = new byte[8];

					sIdx = 0;

					sPkgLen += (0x00FF & sBytePara[sIdx++]) << 24;
					sPkgLen += (0x00FF & sBytePara[sIdx++]) << 16;
					sPkgLen += (0x00FF & sBytePara[sIdx++]) << 8;
					sPkgLen += (0x00FF & sBytePara[sIdx++]) << 0;

					EMVTool.Debugger.addHex("EMVClass", "internalCB eventPINOtherKeys In", sBytePara, sPkgLen + 4);



					sPkgLen = 0;
					sPkgLen += (0x000000FF & sBytePara[sIdx++]) << 8;
					sPkgLen += (0x000000FF & sBytePara[sIdx++]) << 0;

					if (sPkgLen > 0) {
						key += (0x000000FF & sBytePara[sIdx++]) << 0;

						value += (0x000000FF & sBytePara[sIdx++]) << 8;
						value += (0x000000FF & sBytePara[sIdx++]) << 0;
					}

					sPkgLen = 0;
					sPkgLen += (0x000000FF & sBytePara[sIdx++]) << 8;
					sPkgLen += (0x000000FF & sBytePara[sIdx++]) << 0;
					sMaxOutLen = sPkgLen;

					EMVTool.Debugger.addInt("EMVClass", "internal eventPINOtherKeys, key", key);

					Rtn = EMVClass.this.internalEventPINOtherKeys.eventPINOtherKeys(key, value);

					EMVTool.Debugger.addInt("EMVClass", "internal eventPINOtherKeys, Out", Rtn);

					sIdx = 4;

					sBytePara[sIdx++] = 0;
					sBytePara[sIdx++] = 0;

					ii = 0;

					int SW1 = 0;

					// The 7-byte payload is 0xAA 0xAA, 2, SW1, then the handler result. With a
					// maximum of at least 7 the header records 2 + 2 + 7 = 11.
					sOutBuf[ii++] = (byte) 0xaa;
					sOutBuf[ii++] = (byte) 0xaa;
					sOutBuf[ii++] = 2;
					sOutBuf[ii++] = (byte) (SW1 >> 8);
					sOutBuf[ii++] = (byte) (SW1 >> 0);

					sOutBuf[ii++] = (byte) (Rtn >> 8);
					sOutBuf[ii++] = (byte) (Rtn >> 0);

					if (ii <= sMaxOutLen) {
						sBytePara[sIdx++] = (byte) (ii >> 8);
						sBytePara[sIdx++] = (byte) (ii >> 0);

						System.arraycopy(sOutBuf, 0, sBytePara, sIdx, ii);
						sIdx = sIdx + ii;
					} else {
						EMVTool.Debugger.addInt("EMVClass", "internalCB eventPINOtherKeys OutBuf Overflow, MaxSize",
								sMaxOutLen);
						EMVTool.Debugger.addInt("EMVClass", "internalCB eventPINOtherKeys OutBuf Overflow, DataLen", ii);

						// On overflow sIdx stays at 6, so the header records a length of 2: the
						// status bytes and no payload.
						sBytePara[sCTOSHeadLen + 0] = (byte) 0x000f;
						sBytePara[sCTOSHeadLen + 1] = (byte) 0x0002;
					}

					sPkgLen = sIdx - 4;

					sIdx = 0;

					sBytePara[sIdx++] = (byte) (sPkgLen >> 24);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 16);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 8);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 0);

					EMVTool.Debugger.addHex("EMVClass", "internalCB eventPINOtherKeys Out", sBytePara, sPkgLen + 4);

					// Returns SW1, which is always 0 here. The handler result reaches the caller
					// only through the payload.
					return SW1;

				}catch(Exception e) {
					EMVTool.Debugger.addStr("EMVClass", e.toString());
					return 0;
				}
			}

			@Override
			public int eventEMVCB_Fun_005(byte[] sBytePara) {

				EMVTool.Debugger.addStr("EMVClass", "eventEMVCB_Fun_005 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				try {
					int sIdx = 0;
					int sPkgLen = 0;
					int Rtn = 0;
					long ULLotteryOK = 0;
					long ULLotteryTotal = 0;

					int ii = 0;
					byte[] fnBuf = new byte[64];

					sIdx = 0;


					sPkgLen += (0x00FF & sBytePara[sIdx++]) << 24;
					sPkgLen += (0x00FF & sBytePara[sIdx++]) << 16;
					sPkgLen += (0x00FF & sBytePara[sIdx++]) << 8;
					sPkgLen += (0x00FF & sBytePara[sIdx++]) << 0;

					EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_005 In", sBytePara, sPkgLen + 4);
					sIdx += 2;

					ULLotteryOK += (0x000000FF & sBytePara[sIdx++]) << 24;
					ULLotteryOK += (0x000000FF & sBytePara[sIdx++]) << 16;
					ULLotteryOK += (0x000000FF & sBytePara[sIdx++]) << 8;
					ULLotteryOK += (0x000000FF & sBytePara[sIdx++]) << 0;

					ULLotteryTotal += (0x000000FF & sBytePara[sIdx++]) << 24;
					ULLotteryTotal += (0x000000FF & sBytePara[sIdx++]) << 16;
					ULLotteryTotal += (0x000000FF & sBytePara[sIdx++]) << 8;
					ULLotteryTotal += (0x000000FF & sBytePara[sIdx++]) << 0;

					Rtn = 0xF0F0;

					EMVTool.Debugger.addInt("EMVClass", "internalCB eventEMVCB_Fun_005, Rtn", Rtn);

					sIdx = 4;

					sBytePara[sIdx++] = (byte) (Rtn >> 8);
					sBytePara[sIdx++] = (byte) (Rtn >> 0);

					sBytePara[sIdx++] = (byte) (fnBuf[ii] >> 8);
					sBytePara[sIdx++] = (byte) (fnBuf[ii + 1] >> 0);

					int sLen = 0;

					sLen += (0x000000FF & sBytePara[sIdx - 2]) << 8;
					sLen += (0x000000FF & sBytePara[sIdx - 1]) << 0;

					System.arraycopy(fnBuf, 0, sBytePara, sIdx, sLen);
					sIdx = sIdx + sLen;




					sPkgLen = sIdx - 4;

					sIdx = 0;

					sBytePara[sIdx++] = (byte) (sPkgLen >> 24);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 16);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 8);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 0);

					EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_005 Out", sBytePara, sPkgLen + 4);

					return Rtn;

				}catch(Exception e) {
					EMVTool.Debugger.addStr("EMVClass", e.toString());
					return 0;
				}
			}

			/**
			 * Request after the header: a 2-byte field length, a 4-byte big-endian tag when that
			 * length is exactly 4, then the 2-byte maximum reply size.
			 */
			@Override
			public int eventEMVCB_Fun_006(byte[] sBytePara) {

				EMVTool.Debugger.addStr("EMVClass", "eventTermDataGet(Rsv06) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				try {
					int sIdx = 0;
					int sPkgLen = 0;
					int Rtn = 0;
					TlvData sTlvData;
					sTlvData = new TlvData();
					int sCTOSHeadLen = 4;
					int ii = 0;
					int sOutBufSize = 256;
					byte[] sOutBuf = new byte[sOutBufSize];

					sIdx = 0;


					sPkgLen += (0x00FF & sBytePara[sIdx++]) << 24;
					sPkgLen += (0x00FF & sBytePara[sIdx++]) << 16;
					sPkgLen += (0x00FF & sBytePara[sIdx++]) << 8;
					sPkgLen += (0x00FF & sBytePara[sIdx++]) << 0;

					EMVTool.Debugger.addHex("EMVClass", "internalCB eventTermDataGet In", sBytePara, sPkgLen + 4);



					sPkgLen = 0;
					sPkgLen += (0x000000FF & sBytePara[sIdx++]) << 8;
					sPkgLen += (0x000000FF & sBytePara[sIdx++]) << 0;

					// The tag stays 0 unless the field is exactly 4 bytes.
					sTlvData.tag = 0;
					if (sPkgLen == 4) {
						sTlvData.tag += (0x000000FF & sBytePara[sIdx++]) << 24;
						sTlvData.tag += (0x000000FF & sBytePara[sIdx++]) << 16;
						sTlvData.tag += (0x000000FF & sBytePara[sIdx++]) << 8;
						sTlvData.tag += (0x000000FF & sBytePara[sIdx++]) << 0;
					}

					int sOutMaxSize = 0;
					sOutMaxSize += (0x000000FF & sBytePara[sIdx++]) << 8;
					sOutMaxSize += (0x000000FF & sBytePara[sIdx++]) << 0;

					EMVTool.Debugger.addInt("EMVClass", "internal eventTermDataGet, tlvData.tag", sTlvData.tag);

					Rtn = EMVClass.this.internalEventTermDataGet.eventTermDataGet(sTlvData);

					EMVTool.Debugger.addInt("EMVClass", "internalCB eventTermDataGet, Rtn", Rtn);
					EMVTool.Debugger.addInt("EMVClass", "internal eventTermDataGet, Out tlvData.len", sTlvData.len);
					EMVTool.Debugger.addHex("EMVClass", "internalCB eventTermDataGet Out tlvData.value", sTlvData.value,
							sTlvData.len);

					sIdx = 4;

					sBytePara[sIdx++] = 0;
					sBytePara[sIdx++] = 0;

					ii = 0;
					sOutBuf[ii++] = (byte) 0xaa;
					sOutBuf[ii++] = (byte) 0xaa;
					sOutBuf[ii++] = 2;

					sOutBuf[ii++] = (byte) (Rtn >> 8);
					sOutBuf[ii++] = (byte) (Rtn >> 0);

					// The payload is 0xAA 0xAA, 2, the result, a 2-byte value length, then the
					// value. A 5-byte value gives 12 payload bytes and a header length of 2 + 2 +
					// 12 = 16.
					sOutBuf[ii++] = (byte) (sTlvData.len >> 8);
					sOutBuf[ii++] = (byte) (sTlvData.len >> 0);

					if (sTlvData.len > 0) {
						// The value is copied only while the total stays under 256, which allows
						// at most 248 value bytes. Past that only the overflow is logged, and the
						// length bytes above still hold the full length.
						if ((ii + sTlvData.len) < sOutBufSize) {
							System.arraycopy(sTlvData.value, 0, sOutBuf, ii, sTlvData.len);
							ii += sTlvData.len;
						} else {
							EMVTool.Debugger.addInt("EMVClass",
									"internalCB eventTermDataGet outData Overflow, MaxSize", sOutBufSize);
							EMVTool.Debugger.addInt("EMVClass",
									"internalCB eventTermDataGet outData Overflow, DataLen", ii + sTlvData.len);
						}

					}
					if (ii <= sOutMaxSize) {
						sBytePara[sIdx++] = (byte) (ii >> 8);
						sBytePara[sIdx++] = (byte) (ii >> 0);

						System.arraycopy(sOutBuf, 0, sBytePara, sIdx, ii);
						sIdx = sIdx + ii;
					} else {
						EMVTool.Debugger.addInt("EMVClass", "internalCB eventTermDataGet OutBuf Overflow, MaxSize",
								sOutMaxSize);
						EMVTool.Debugger.addInt("EMVClass", "internalCB eventTermDataGet OutBuf Overflow, DataLen", ii);

						sBytePara[sCTOSHeadLen + 0] = (byte) 0x000f;
						sBytePara[sCTOSHeadLen + 1] = (byte) 0x0002;
					}

					sPkgLen = sIdx - 4;

					sIdx = 0;

					sBytePara[sIdx++] = (byte) (sPkgLen >> 24);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 16);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 8);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 0);

					EMVTool.Debugger.addHex("EMVClass", "internalCB eventTermDataGet Out", sBytePara, sPkgLen + 4);
					return Rtn;
					
				}catch(Exception e) {
					EMVTool.Debugger.addStr("EMVClass", e.toString());
					return 0;
				}
			}

            /**
             * Request layout: bytes 0-3 length, 4-5 ignored, 6-9 ICC number, 10-13 PSAM number, so
             * the array needs at least 14 bytes. The reply is written over the same array from
             * offset 4. It is 8 bytes long, with a length prefix of 4. It returns 61680, or 0 if
             * any step throws.
             */
            @Override
            public int eventEMVCB_Fun_007(byte[ ] paramAry_InnerBuf ) {
                EMVTool.Debugger.addStr( "EMVClass", "eventEMVCB_Fun_007 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>" );
                try {

                    byte[]	sendBuf = new byte[64] ;
                    int		sendBuf_len = 0 ;
                    long	iccNum = 0 ;
                    long	psamNum = 0 ;
                    int		CountingMonitorIdx = 0 ;
                    int		CountingMonitorLen = 0 ;

                    // Unpack Data
                    CountingMonitorIdx = 0 ;

                    CountingMonitorLen = 0 ;

                    // Leading 4 bytes hold the length of the data that follows
                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventEMVCB_Fun_007 In", paramAry_InnerBuf,
                            ( ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) + 4 ) ;

                    // 1. Skip two bytes
                    CountingMonitorIdx += 2 ;

                    // 2. ICC num
                    iccNum = ( (EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    // 3. PSAM num
                    psamNum = ( (EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    // Do somethinbg here, Modify Rtn Code.
                    int nRtnCode = 61680 ;

                    EMVTool.Debugger.addInt( "EMVClass", "internalCB eventEMVCB_Fun_007, Rtn", nRtnCode ) ;

                    // Build Data - Rtn Code

                    // Rtn Code
                    CountingMonitorLen = 4 ;
                    // The reply overwrites the request in place, so every input field must be
                    // parsed before this point. Moving these writes earlier would corrupt the ICC
                    // and PSAM reads. 61680 is below 65536, so these two bytes hold the whole
                    // code.
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( nRtnCode >> 8 ) ;
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( nRtnCode >> 0 ) ;

                    // Taken from the (empty) send buffer
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( sendBuf[ 0 ] >> 8 ) ;
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( sendBuf[ 1 ] >> 0 ) ;

                    // Data Len and Data
                    sendBuf_len = 0 ;
                    // This reads back the two bytes just taken from sendBuf. sendBuf is freshly
                    // allocated and all zero, so the length comes out as 0 and the arraycopy below
                    // copies nothing. CountingMonitorLen ends at 8.
                    sendBuf_len += ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorLen - 2 ] ) << 8 ) + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorLen - 1 ] ) << 0 ) ;
                    System.arraycopy( sendBuf, 0, paramAry_InnerBuf, CountingMonitorLen, sendBuf_len ) ;
                    CountingMonitorLen += sendBuf_len ;

                    // Length
                    sendBuf_len = CountingMonitorLen - 4 ;
                    // The prefix counts everything after itself. With CountingMonitorLen at 8 it
                    // is 8 - 4 = 4, written as 00 00 00 04.
                    paramAry_InnerBuf[ 0 ] = (byte)( sendBuf_len >> 24 ) ;
                    paramAry_InnerBuf[ 1 ] = (byte)( sendBuf_len >> 16 ) ;
                    paramAry_InnerBuf[ 2 ] = (byte)( sendBuf_len >> 8 ) ;
                    paramAry_InnerBuf[ 3 ] = (byte)( sendBuf_len >> 0 ) ;

                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventEMVCB_Fun_007 Out", paramAry_InnerBuf, CountingMonitorLen ) ;
                    // The same code goes back both in reply bytes 4-5 and as the return value.
                    return nRtnCode ;
                } catch ( Exception e ) {
                    EMVTool.Debugger.addStr( "EMVClass", e.toString() ) ;
                }



                // This is reached only after an exception. A request shorter than 14 bytes lands
                // here, and the reply may then be only partly written.
                return 0 ;

            }

            /**
             * Request layout: bytes 0-3 length, then a 2-byte count. If the count is non-zero, a
             * 4-byte field follows. After that comes a 2-byte maximum reply size. A successful
             * reply is 14 bytes: prefix, two zero status bytes, a 2-byte data length of 6, then 6
             * data bytes. This method always returns 0, so the outcome is carried only in the
             * buffer.
             */
            @Override
            public int eventEMVCB_Fun_008( byte[ ] paramAry_InnerBuf ) {
                EMVTool.Debugger.addStr( "EMVClass", "eventCVMPINBlockedAction(Rsv08) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>" );
                try {

                    byte[]	sendBuf = new byte[64] ;
                    int		sendBuf_len = 0 ;
                    int		CountingMonitorIdx = 0 ;
                    int		CountingMonitorLen = 0 ;
                    int		paramAry_InnerBuf_len = 0 ;

                    // Unpack Data
                    CountingMonitorIdx = 0 ;

                    CountingMonitorLen = 0 ;

                    // The declared length excludes the prefix itself, which is why the log below
                    // adds 4.
                    paramAry_InnerBuf_len = ( ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventCVMPINBlockedAction In", paramAry_InnerBuf, paramAry_InnerBuf_len+4 ) ;

                    // A non-zero 2-byte value is followed by an extra 4-byte field, which is skipped
                    if( ( ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) > 0 ) {
                        // When the count is non-zero, the index skips those 4 bytes. That
                        // shift moves where the maximum reply size is read from.
                        CountingMonitorIdx += 4 ;
                    }

                    // Out Buffer Maximum Size
                    sendBuf_len = 0 ;
                    // The maximum is compared below against the full reply including the 4-byte
                    // prefix. A maximum under 14 therefore takes the overflow branch.
                    sendBuf_len += ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 ) + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ;




                    //检查输出缓存区长度,sendBuf_len为输出缓存区的最大长度.
                    byte        retByte = internalEventCVMPINBlockedAction.eventCVMPINBlockedAction() ;

                    //prepare out buffer place for length
                    paramAry_InnerBuf[ 4 ] = 0 ;
                    paramAry_InnerBuf[ 5 ] = 0 ;
                    // Reply data starts after the prefix and the two status bytes. The request
                    // fields at offsets 4 onward are all read above, before these writes overwrite
                    // them.
                    CountingMonitorLen = 6 ;






                    // Output Buffer
                    sendBuf[ 0 ] = (byte)0xAA ;
                    // The first five reply bytes are fixed. Only the last one carries the
                    // handler's result.
                    sendBuf[ 1 ] = (byte)0xAA ;
                    sendBuf[ 2 ] = (byte)0x02 ;
                    sendBuf[ 3 ] = (byte)0x00 ;
                    sendBuf[ 4 ] = (byte)0x00 ;
                    sendBuf[ 5 ] = retByte ;
                    // The required size is 6 + 2 + 6 = 14 bytes. The maximum must be at least that
                    // for the data to be written.
                    if( ( sendBuf_len >= ( CountingMonitorLen + 2 + 6 ) ) ) {
                        // Output Buffer Length
                        paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)(6 >> 8) ;
                        paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)(6 >> 0) ;

                        // Output Buffer Data
                        System.arraycopy( sendBuf, 0, paramAry_InnerBuf, CountingMonitorLen, 6 ) ;
                        CountingMonitorLen += 6 ;
                    } else {
                        EMVTool.Debugger.addInt( "EMVClass", "internalCB eventCVMPINBlockedAction OutBuf Overflow, MaxSize", sendBuf_len ) ;
                        EMVTool.Debugger.addInt( "EMVClass", "internalCB eventCVMPINBlockedAction OutBuf Overflow, DataLen", CountingMonitorLen + 2 + 6 ) ;
                        // On overflow, the status bytes become 0x0F 0x02 and no data is appended.
                        // CountingMonitorLen stays at 6, so the prefix below becomes 2.
                        paramAry_InnerBuf[ 4 ] = (byte) 0x0F ;
                        paramAry_InnerBuf[ 5 ] = (byte) 0x02 ;
                    }


                    // Length
                    sendBuf_len = CountingMonitorLen - 4 ;
                    // On success CountingMonitorLen is 14, giving a prefix of 10. On overflow it
                    // is 6, giving a prefix of 2.
                    paramAry_InnerBuf[ 0 ] = (byte)( sendBuf_len >> 24 ) ;
                    paramAry_InnerBuf[ 1 ] = (byte)( sendBuf_len >> 16 ) ;
                    paramAry_InnerBuf[ 2 ] = (byte)( sendBuf_len >> 8 ) ;
                    paramAry_InnerBuf[ 3 ] = (byte)( sendBuf_len >> 0 ) ;

                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventCVMPINBlockedAction Out", paramAry_InnerBuf, CountingMonitorLen ) ;

                } catch ( Exception e ) {
                    EMVTool.Debugger.addStr( "EMVClass", e.toString() ) ;
                }

                // The return value is 0 on success, on overflow and after an exception alike.
                // Callers must read the status bytes to tell them apart.
                return 0 ;

            }

            /**
             * Same request layout and reply as eventEMVCB_Fun_007. It needs at least 14 bytes,
             * writes an 8-byte reply with a prefix of 4, and returns 61680, or 0 on an exception.
             */
            @Override
            public int eventEMVCB_Fun_009(byte[ ] paramAry_InnerBuf ) {
                EMVTool.Debugger.addStr( "EMVClass", "eventEMVCB_Fun_009 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>" );
                try {

                    byte[]	sendBuf = new byte[64] ;
                    int		sendBuf_len = 0 ;
                    long	iccNum = 0 ;
                    long	psamNum = 0 ;
                    int		CountingMonitorIdx = 0 ;
                    int		CountingMonitorLen = 0 ;

                    // Unpack Data
                    CountingMonitorIdx = 0 ;

                    CountingMonitorLen = 0 ;

                    // Leading 4 bytes hold the length of the data that follows
                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventEMVCB_Fun_009 In", paramAry_InnerBuf,
                            ( ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) + 4 ) ;

                    // 1. Skip two bytes
                    CountingMonitorIdx += 2 ;

                    // 2. ICC num
                    iccNum = ( (EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    // 3. PSAM num
                    psamNum = ( (EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    // Do somethinbg here, Modify Rtn Code.
                    int nRtnCode = 61680 ;

                    EMVTool.Debugger.addInt( "EMVClass", "internalCB eventEMVCB_Fun_009, Rtn", nRtnCode ) ;

                    // Build Data - Rtn Code

                    // Rtn Code
                    CountingMonitorLen = 4 ;
                    // The input is fully parsed before these writes reuse offsets 4 onward.
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( nRtnCode >> 8 ) ;
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( nRtnCode >> 0 ) ;

                    // Taken from the (empty) send buffer
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( sendBuf[ 0 ] >> 8 ) ;
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( sendBuf[ 1 ] >> 0 ) ;

                    // Data Len and Data
                    sendBuf_len = 0 ;
                    // Reads back the two zero bytes just written, so the length is 0 and nothing
                    // is copied.
                    sendBuf_len += ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorLen - 2 ] ) << 8 ) + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorLen - 1 ] ) << 0 ) ;
                    System.arraycopy( sendBuf, 0, paramAry_InnerBuf, CountingMonitorLen, sendBuf_len ) ;
                    CountingMonitorLen += sendBuf_len ;

                    // Length
                    sendBuf_len = CountingMonitorLen - 4 ;
                    // With CountingMonitorLen at 8, the prefix is 4.
                    paramAry_InnerBuf[ 0 ] = (byte)( sendBuf_len >> 24 ) ;
                    paramAry_InnerBuf[ 1 ] = (byte)( sendBuf_len >> 16 ) ;
                    paramAry_InnerBuf[ 2 ] = (byte)( sendBuf_len >> 8 ) ;
                    paramAry_InnerBuf[ 3 ] = (byte)( sendBuf_len >> 0 ) ;

                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventEMVCB_Fun_009 Out", paramAry_InnerBuf, CountingMonitorLen ) ;
                    return nRtnCode ;
                } catch ( Exception e ) {
                    EMVTool.Debugger.addStr( "EMVClass", e.toString() ) ;
                }



                // Reached only when an exception was caught above.
                return 0 ;
            }

            /**
             * Same request layout and reply as eventEMVCB_Fun_007. It needs at least 14 bytes,
             * writes an 8-byte reply with a prefix of 4, and returns 61680, or 0 on an exception.
             */
            @Override
            public int eventEMVCB_Fun_010( byte[ ] paramAry_InnerBuf ) {
                EMVTool.Debugger.addStr( "EMVClass", "eventEMVCB_Fun_010 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>" );
                try {

                    byte[]	sendBuf = new byte[64] ;
                    int		sendBuf_len = 0 ;
                    long	iccNum = 0 ;
                    long	psamNum = 0 ;
                    int		CountingMonitorIdx = 0 ;
                    int		CountingMonitorLen = 0 ;

                    // Unpack Data
                    CountingMonitorIdx = 0 ;

                    CountingMonitorLen = 0 ;

                    // Leading 4 bytes hold the length of the data that follows
                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventEMVCB_Fun_010 In", paramAry_InnerBuf,
                            ( ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) + 4 ) ;

                    // 1. Skip two bytes
                    CountingMonitorIdx += 2 ;

                    // 2. ICC num
                    iccNum = ( (EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    // 3. PSAM num
                    psamNum = ( (EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    // Do somethinbg here, Modify Rtn Code.
                    int nRtnCode = 61680 ;

                    EMVTool.Debugger.addInt( "EMVClass", "internalCB eventEMVCB_Fun_010, Rtn", nRtnCode ) ;

                    // Build Data - Rtn Code

                    // Rtn Code
                    CountingMonitorLen = 4 ;
                    // The input is fully parsed before these writes reuse offsets 4 onward.
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( nRtnCode >> 8 ) ;
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( nRtnCode >> 0 ) ;

                    // Taken from the (empty) send buffer
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( sendBuf[ 0 ] >> 8 ) ;
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( sendBuf[ 1 ] >> 0 ) ;

                    // Data Len and Data
                    sendBuf_len = 0 ;
                    // Reads back the two zero bytes just written, so the length is 0 and nothing
                    // is copied.
                    sendBuf_len += ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorLen - 2 ] ) << 8 ) + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorLen - 1 ] ) << 0 ) ;
                    System.arraycopy( sendBuf, 0, paramAry_InnerBuf, CountingMonitorLen, sendBuf_len ) ;
                    CountingMonitorLen += sendBuf_len ;

                    // Length
                    sendBuf_len = CountingMonitorLen - 4 ;
                    // With CountingMonitorLen at 8, the prefix is 4.
                    paramAry_InnerBuf[ 0 ] = (byte)( sendBuf_len >> 24 ) ;
                    paramAry_InnerBuf[ 1 ] = (byte)( sendBuf_len >> 16 ) ;
                    paramAry_InnerBuf[ 2 ] = (byte)( sendBuf_len >> 8 ) ;
                    paramAry_InnerBuf[ 3 ] = (byte)( sendBuf_len >> 0 ) ;

                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventEMVCB_Fun_010 Out", paramAry_InnerBuf, CountingMonitorLen ) ;
                    return nRtnCode ;
                } catch ( Exception e ) {
                    EMVTool.Debugger.addStr( "EMVClass", e.toString() ) ;
                }



                // Reached only when an exception was caught above.
                return 0 ;

            }

            /**
             * Same request layout and reply as eventEMVCB_Fun_007. It needs at least 14 bytes,
             * writes an 8-byte reply with a prefix of 4, and returns 61680, or 0 on an exception.
             */
            @Override
            public int eventEMVCB_Fun_011( byte[ ] paramAry_InnerBuf ) {

                EMVTool.Debugger.addStr( "EMVClass", "eventEMVCB_Fun_011 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>" );
                try {

                    byte[]	sendBuf = new byte[64] ;
                    int		sendBuf_len = 0 ;
                    long	iccNum = 0 ;
                    long	psamNum = 0 ;
                    int		CountingMonitorIdx = 0 ;
                    int		CountingMonitorLen = 0 ;

                    // Unpack Data
                    CountingMonitorIdx = 0 ;

                    CountingMonitorLen = 0 ;

                    // Leading 4 bytes hold the length of the data that follows
                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventEMVCB_Fun_011 In", paramAry_InnerBuf,
                            ( ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) + 4 ) ;

                    // 1. Skip two bytes
                    CountingMonitorIdx += 2 ;

                    // 2. ICC num
                    iccNum = ( (EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    // 3. PSAM num
                    psamNum = ( (EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    // Do somethinbg here, Modify Rtn Code.
                    int nRtnCode = 61680 ;

                    EMVTool.Debugger.addInt( "EMVClass", "internalCB eventEMVCB_Fun_011, Rtn", nRtnCode ) ;

                    // Build Data - Rtn Code

                    // Rtn Code
                    CountingMonitorLen = 4 ;
                    // The input is fully parsed before these writes reuse offsets 4 onward.
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( nRtnCode >> 8 ) ;
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( nRtnCode >> 0 ) ;

                    // Taken from the (empty) send buffer
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( sendBuf[ 0 ] >> 8 ) ;
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( sendBuf[ 1 ] >> 0 ) ;

                    // Data Len and Data
                    sendBuf_len = 0 ;
                    // Reads back the two zero bytes just written, so the length is 0 and nothing
                    // is copied.
                    sendBuf_len += ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorLen - 2 ] ) << 8 ) + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorLen - 1 ] ) << 0 ) ;
                    System.arraycopy( sendBuf, 0, paramAry_InnerBuf, CountingMonitorLen, sendBuf_len ) ;
                    CountingMonitorLen += sendBuf_len ;

                    // Length
                    sendBuf_len = CountingMonitorLen - 4 ;
                    // With CountingMonitorLen at 8, the prefix is 4.
                    paramAry_InnerBuf[ 0 ] = (byte)( sendBuf_len >> 24 ) ;
                    paramAry_InnerBuf[ 1 ] = (byte)( sendBuf_len >> 16 ) ;
                    paramAry_InnerBuf[ 2 ] = (byte)( sendBuf_len >> 8 ) ;
                    paramAry_InnerBuf[ 3 ] = (byte)( sendBuf_len >> 0 ) ;

                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventEMVCB_Fun_011 Out", paramAry_InnerBuf, CountingMonitorLen ) ;
                    return nRtnCode ;
                } catch ( Exception e ) {
                    EMVTool.Debugger.addStr( "EMVClass", e.toString() ) ;
                }

                // Reached only when an exception was caught above.
                return 0 ;

            }

            /**
             * Same request layout and reply as eventEMVCB_Fun_007. It needs at least 14 bytes,
             * writes an 8-byte reply with a prefix of 4, and returns 61680, or 0 on an exception.
             */
            @Override
            public int eventEMVCB_Fun_012( byte[ ] paramAry_InnerBuf ) {
                EMVTool.Debugger.addStr( "EMVClass", "eventEMVCB_Fun_012 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>" );
                try {

                    byte[]	sendBuf = new byte[64] ;
                    int		sendBuf_len = 0 ;
                    long	iccNum = 0 ;
                    long	psamNum = 0 ;
                    int		CountingMonitorIdx = 0 ;
                    int		CountingMonitorLen = 0 ;

                    // Unpack Data
                    CountingMonitorIdx = 0 ;

                    CountingMonitorLen = 0 ;

                    // Leading 4 bytes hold the length of the data that follows
                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventEMVCB_Fun_012 In", paramAry_InnerBuf,
                            ( ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) + 4 ) ;

                    // 1. Skip two bytes
                    CountingMonitorIdx += 2 ;

                    // 2. ICC num
                    iccNum = ( (EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    // 3. PSAM num
                    psamNum = ( (EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    // Do somethinbg here, Modify Rtn Code.
                    int nRtnCode = 61680 ;

                    EMVTool.Debugger.addInt( "EMVClass", "internalCB eventEMVCB_Fun_012, Rtn", nRtnCode ) ;

                    // Build Data - Rtn Code

                    // Rtn Code
                    CountingMonitorLen = 4 ;
                    // The input is fully parsed before these writes reuse offsets 4 onward.
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( nRtnCode >> 8 ) ;
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( nRtnCode >> 0 ) ;

                    // Taken from the (empty) send buffer
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( sendBuf[ 0 ] >> 8 ) ;
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( sendBuf[ 1 ] >> 0 ) ;

                    // Data Len and Data
                    sendBuf_len = 0 ;
                    // Reads back the two zero bytes just written, so the length is 0 and nothing
                    // is copied.
                    sendBuf_len += ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorLen - 2 ] ) << 8 ) + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorLen - 1 ] ) << 0 ) ;
                    System.arraycopy( sendBuf, 0, paramAry_InnerBuf, CountingMonitorLen, sendBuf_len ) ;
                    CountingMonitorLen += sendBuf_len ;

                    // Length
                    sendBuf_len = CountingMonitorLen - 4 ;
                    // With CountingMonitorLen at 8, the prefix is 4.
                    paramAry_InnerBuf[ 0 ] = (byte)( sendBuf_len >> 24 ) ;
                    paramAry_InnerBuf[ 1 ] = (byte)( sendBuf_len >> 16 ) ;
                    paramAry_InnerBuf[ 2 ] = (byte)( sendBuf_len >> 8 ) ;
                    paramAry_InnerBuf[ 3 ] = (byte)( sendBuf_len >> 0 ) ;

                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventEMVCB_Fun_012 Out", paramAry_InnerBuf, CountingMonitorLen ) ;
                    return nRtnCode ;
                } catch ( Exception e ) {
                    EMVTool.Debugger.addStr( "EMVClass", e.toString() ) ;
                }


                // Reached only when an exception was caught above.
                return 0 ;

            }

            @Override
            public int eventEMVCB_Fun_013(byte[] arg) {
                EMVTool.Debugger.addStr("EMVClass", "eventEMVCB_Fun_013 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                int iRet = 0;
                try {
                    int iTmp = 0;
                    int iOutLen = 0;
                    int iInLen = 0;

                    byte[] baOutTemp = new byte[64];

                    int iInStrPos = 0;

                    long usKerID = 0;
                    long usICID = 0;

                    // Input: message total length (4 bytes), command code (2 bytes),
                    // kernel ID (4 bytes), IC ID (4 bytes)
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    // The length prefix does not count itself, so the dump covers iInLen plus the
                    // 4 prefix bytes.
                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_013 In", arg, iInLen + 4);

                    // Skips the 2-byte command code; it is not checked here.
                    iInStrPos += 2;

                    // Kernel ID and IC ID must be read before the reply is written, because the
                    // reply starts at offset 4 and overwrites the same array from there on.
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    iRet = 0xF0F0;
                    EMVTool.Debugger.addInt("EMVClass", "internalCB eventEMVCB_Fun_013, Rtn", iRet);

                    // Output: message total length (4 bytes), return code (2 bytes),
                    // output size (2 bytes, from baOutTemp), data
                    iTmp = 0x04;

                    // Return code, big-endian: 0xF0F0 becomes 0xF0, 0xF0 at offsets 4 and 5.
                    arg[iTmp++] = (byte) (iRet >> 8);
                    arg[iTmp++] = (byte) (iRet >> 0);

                    // baOutTemp is newly allocated and all zero, so offsets 6 and 7 are written as
                    // 0.
                    arg[iTmp++] = (byte) (baOutTemp[0] >> 8);
                    arg[iTmp++] = (byte) (baOutTemp[1] >> 0);

                    // Output size, read back from offsets 6 and 7 just written, so 0.
                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp - 2]) << 8);
                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp - 1]) << 0);

                    // An output size above 64, the length of baOutTemp, makes arraycopy throw and
                    // the catch returns 0. So does a size that runs past the end of arg.
                    System.arraycopy(baOutTemp, 0, arg, iTmp, iOutLen);
                    iTmp += iOutLen;

                    // The stored length does not count the 4-byte prefix itself. With an output
                    // size of 0, iTmp ends at 8 and bytes 0 to 3 become 00 00 00 04.
                    iTmp -= 4;
                    arg[0] = (byte) (iTmp >> 24);
                    arg[1] = (byte) (iTmp >> 16);
                    arg[2] = (byte) (iTmp >> 8);
                    arg[3] = (byte) (iTmp >> 0);

                    // Dumps the whole reply, length prefix included.
                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_013 Out", arg, iTmp+4);

                } catch (Exception e) {
                    EMVTool.Debugger.addStr("EMVClass", e.toString());
                    iRet = 0;
                }
                return iRet;
            }

            @Override
            public int eventEMVCB_Fun_014(byte[] arg) {
                EMVTool.Debugger.addStr("EMVClass", "eventEMVCB_Fun_014 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                int iRet = 0;
                try {
                    int iTmp = 0;
                    int iOutLen = 0;
                    int iInLen = 0;

                    byte[] baOutTemp = new byte[64];

                    int iInStrPos = 0;

                    long usKerID = 0;
                    long usICID = 0;

                    // Input: message total length (4 bytes), command code (2 bytes),
                    // kernel ID (4 bytes), IC ID (4 bytes)
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);
                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_014 In", arg, iInLen + 4);
                    iInStrPos += 2;
                    // Read before any reply byte is written, since the reply overwrites arg from
                    // offset 4.
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    iRet = 0xF0F0;
                    EMVTool.Debugger.addInt("EMVClass", "internalCB eventEMVCB_Fun_014, Rtn", iRet);
                    // Output: message total length (4 bytes), return code (2 bytes),
                    // output size (2 bytes, from baOutTemp), data
                    iTmp = 0x04;
                    arg[iTmp++] = (byte) (iRet >> 8);
                    arg[iTmp++] = (byte) (iRet >> 0);

                    arg[iTmp++] = (byte) (baOutTemp[0] >> 8);
                    arg[iTmp++] = (byte) (baOutTemp[1] >> 0);

                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp - 2]) << 8);
                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp - 1]) << 0);
                    // Throws, and so returns 0, when the output size exceeds 64 or runs past the
                    // end of arg.
                    System.arraycopy(baOutTemp, 0, arg, iTmp, iOutLen);
                    iTmp += iOutLen;

                    // The length excludes its own 4 bytes; an output size of 0 gives 00 00 00 04.
                    iTmp -= 4;
                    arg[0] = (byte) (iTmp >> 24);
                    arg[1] = (byte) (iTmp >> 16);
                    arg[2] = (byte) (iTmp >> 8);
                    arg[3] = (byte) (iTmp >> 0);
                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_014 Out", arg, iTmp+4);
                } catch (Exception e) {
                    EMVTool.Debugger.addStr("EMVClass", e.toString());
                    iRet = 0;
                }
                return iRet;
            }

            @Override
            public int eventEMVCB_Fun_015(byte[] arg) {
                EMVTool.Debugger.addStr("EMVClass", "eventEMVCB_Fun_015 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                int iRet = 0;
                try {
                    int iTmp = 0;
                    int iOutLen = 0;
                    int iInLen = 0;

                    byte[] baOutTemp = new byte[64];

                    int iInStrPos = 0;

                    long usKerID = 0;
                    long usICID = 0;

                    // Input: message total length (4 bytes), command code (2 bytes),
                    // kernel ID (4 bytes), IC ID (4 bytes)
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);
                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_015 In", arg, iInLen + 4);
                    iInStrPos += 2;
                    // Read before any reply byte is written, since the reply overwrites arg from
                    // offset 4.
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    iRet = 0xF0F0;
                    EMVTool.Debugger.addInt("EMVClass", "internalCB eventEMVCB_Fun_015, Rtn", iRet);
                    // Output: message total length (4 bytes), return code (2 bytes),
                    // output size (2 bytes, from baOutTemp), data
                    iTmp = 0x04;
                    arg[iTmp++] = (byte) (iRet >> 8);
                    arg[iTmp++] = (byte) (iRet >> 0);

                    arg[iTmp++] = (byte) (baOutTemp[0] >> 8);
                    arg[iTmp++] = (byte) (baOutTemp[1] >> 0);

                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp - 2]) << 8);
                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp - 1]) << 0);
                    // Throws, and so returns 0, when the output size exceeds 64 or runs past the
                    // end of arg.
                    System.arraycopy(baOutTemp, 0, arg, iTmp, iOutLen);
                    iTmp += iOutLen;

                    // The length excludes its own 4 bytes; an output size of 0 gives 00 00 00 04.
                    iTmp -= 4;
                    arg[0] = (byte) (iTmp >> 24);
                    arg[1] = (byte) (iTmp >> 16);
                    arg[2] = (byte) (iTmp >> 8);
                    arg[3] = (byte) (iTmp >> 0);
                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_015 Out", arg, iTmp+4);
                } catch (Exception e) {
                    EMVTool.Debugger.addStr("EMVClass", e.toString());
                    iRet = 0;
                }
                return iRet;
            }

            @Override
            public int eventEMVCB_Fun_016(byte[] arg) {
                EMVTool.Debugger.addStr("EMVClass", "eventEMVCB_Fun_016 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                int iRet = 0;
                try {
                    int iTmp = 0;
                    int iOutLen = 0;
                    int iInLen = 0;

                    byte[] baOutTemp = new byte[64];

                    int iInStrPos = 0;

                    long usKerID = 0;
                    long usICID = 0;

                    // Input: message total length (4 bytes), command code (2 bytes),
                    // kernel ID (4 bytes), IC ID (4 bytes)
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);
                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_016 In", arg, iInLen + 4);
                    iInStrPos += 2;
                    // Read before any reply byte is written, since the reply overwrites arg from
                    // offset 4.
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    iRet = 0xF0F0;
                    EMVTool.Debugger.addInt("EMVClass", "internalCB eventEMVCB_Fun_016, Rtn", iRet);
                    // Output: message total length (4 bytes), return code (2 bytes),
                    // output size (2 bytes, from baOutTemp), data
                    iTmp = 0x04;
                    arg[iTmp++] = (byte) (iRet >> 8);
                    arg[iTmp++] = (byte) (iRet >> 0);

                    arg[iTmp++] = (byte) (baOutTemp[0] >> 8);
                    arg[iTmp++] = (byte) (baOutTemp[1] >> 0);

                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp - 2]) << 8);
                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp - 1]) << 0);
                    // Throws, and so returns 0, when the output size exceeds 64 or runs past the
                    // end of arg.
                    System.arraycopy(baOutTemp, 0, arg, iTmp, iOutLen);
                    iTmp += iOutLen;

                    // The length excludes its own 4 bytes; an output size of 0 gives 00 00 00 04.
                    iTmp -= 4;
                    arg[0] = (byte) (iTmp >> 24);
                    arg[1] = (byte) (iTmp >> 16);
                    arg[2] = (byte) (iTmp >> 8);
                    arg[3] = (byte) (iTmp >> 0);
                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_016 Out", arg, iTmp+4);
                } catch (Exception e) {
                    EMVTool.Debugger.addStr("EMVClass", e.toString());
                    iRet = 0;
                }
                return iRet;
            }

            @Override
            public int eventEMVCB_Fun_017(byte[] arg) {
                EMVTool.Debugger.addStr("EMVClass", "eventEMVCB_Fun_017 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                int iRet = 0;
                try {
                    int iTmp = 0;
                    int iOutLen = 0;
                    int iInLen = 0;

                    byte[] baOutTemp = new byte[64];

                    int iInStrPos = 0;

                    long usKerID = 0;
                    long usICID = 0;

                    // Input: message total length (4 bytes), command code (2 bytes),
                    // kernel ID (4 bytes), IC ID (4 bytes)
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_017 In", arg, iInLen + 4);

                    iInStrPos += 2;

                    // Read before any reply byte is written, since the reply overwrites arg from
                    // offset 4.
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    iRet = 0xF0F0;
                    EMVTool.Debugger.addInt("EMVClass", "internalCB eventEMVCB_Fun_017, Rtn", iRet);

                    // Output: message total length (4 bytes), return code (2 bytes),
                    // output size (2 bytes, from baOutTemp), data
                    iTmp = 0x04;

                    arg[iTmp++] = (byte) (iRet >> 8);
                    arg[iTmp++] = (byte) (iRet >> 0);

                    arg[iTmp++] = (byte) (baOutTemp[0] >> 8);
                    arg[iTmp++] = (byte) (baOutTemp[1] >> 0);

                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp - 2]) << 8);
                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp - 1]) << 0);

                    // Throws, and so returns 0, when the output size exceeds 64 or runs past the
                    // end of arg.
                    System.arraycopy(baOutTemp, 0, arg, iTmp, iOutLen);
                    iTmp += iOutLen;

                    // The length excludes its own 4 bytes; an output size of 0 gives 00 00 00 04.
                    iTmp -= 4;
                    arg[0] = (byte) (iTmp >> 24);
                    arg[1] = (byte) (iTmp >> 16);
                    arg[2] = (byte) (iTmp >> 8);
                    arg[3] = (byte) (iTmp >> 0);

                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_017 Out", arg, iTmp+4);

                } catch (Exception e) {
                    EMVTool.Debugger.addStr("EMVClass", e.toString());
                    iRet = 0;
                }
                return iRet;
            }

            @Override
            public int eventEMVCB_Fun_018(byte[] arg) {
                EMVTool.Debugger.addStr("EMVClass", "eventEMVCB_Fun_018 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                int iRet = 0;
                try {
                    int iTmp = 0;
                    int iOutLen = 0;
                    int iInLen = 0;

                    byte[] baOutTemp = new byte[64];

                    int iInStrPos = 0;

                    long usKerID = 0;
                    long usICID = 0;

                    // Input: message total length (4 bytes), command code (2 bytes),
                    // kernel ID (4 bytes), IC ID (4 bytes)
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_018 In", arg, iInLen + 4);

                    iInStrPos += 2;

                    // Read before any reply byte is written, since the reply overwrites arg from
                    // offset 4.
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    iRet = 0xF0F0;
                    EMVTool.Debugger.addInt("EMVClass", "internalCB eventEMVCB_Fun_018, Rtn", iRet);

                    // Output: message total length (4 bytes), return code (2 bytes),
                    // output size (2 bytes, from baOutTemp), data
                    iTmp = 0x04;

                    arg[iTmp++] = (byte) (iRet >> 8);
                    arg[iTmp++] = (byte) (iRet >> 0);

                    arg[iTmp++] = (byte) (baOutTemp[0] >> 8);
                    arg[iTmp++] = (byte) (baOutTemp[1] >> 0);

                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp - 2]) << 8);
                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp - 1]) << 0);

                    // Throws, and so returns 0, when the output size exceeds 64 or runs past the
                    // end of arg.
                    System.arraycopy(baOutTemp, 0, arg, iTmp, iOutLen);
                    iTmp += iOutLen;

                    // The length excludes its own 4 bytes; an output size of 0 gives 00 00 00 04.
                    iTmp -= 4;
                    arg[0] = (byte) (iTmp >> 24);
                    arg[1] = (byte) (iTmp >> 16);
                    arg[2] = (byte) (iTmp >> 8);
                    arg[3] = (byte) (iTmp >> 0);


                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_018 Out", arg, iTmp+4);


                } catch (Exception e) {
                    EMVTool.Debugger.addStr("EMVClass", e.toString());
                    iRet = 0;
                }
                return iRet;
            }
			
			/**
			 * Handles a request that arrives in one shared buffer and writes the reply into that
			 * same buffer. Request layout is a 4-byte big-endian length, two skipped bytes, then a
			 * 4-byte position and a 4-byte size. The reply always carries status 0xF0F0 and an empty
			 * data part.
			 */
			@Override
			public int eventEMVCB_Fun_019(byte[] in) {
				EMVTool.Debugger.addStr("EMVClass","eventEMVCB_Fun_019 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				try
				{
					// Never filled, so the data copied into the reply is at most 64 zero bytes.
					byte[] outData = new byte[64];
					int ret = 0;
					int inLen = 0;
					int i = 0;
					
					inLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 24);
					inLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 16);
					inLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 8);
					inLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 0);
					
					// The logged span is the length field's value plus its own 4 header bytes.
					EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_019 In", in, inLen+4);
					// Skipping bytes 4 and 5 puts position at bytes 6 to 9 and size at 10 to 13; a
					// buffer shorter than 14 bytes throws here and the method returns 0.
					i += 2;
					long position = 0;
					position += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 24);
					position += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 16);
					position += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 8);
					position += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 0);
					long size = 0;
					size += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 24);
					size += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 16);
					size += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 8);
					size += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 0);

					ret = 0xF0F0;
					EMVTool.Debugger.addInt("EMVClass", "internalCB eventEMVCB_Fun_019, Rtn", ret);

					// The reply overwrites the request from byte 4 on, so position and size have
					// to be read before this point.
					i = 4;
					in[i++] = (byte) (ret >> 8);
					in[i++] = (byte) (ret >> 0);
					in[i++] = (byte) (outData[0] >> 8);
					in[i++] = (byte) (outData[1] >> 0);

					// output length is read back from the two bytes just written
					int outLen = 0;
					outLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i - 2])) << 8);
					outLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i - 1])) << 0);
					// Clamped to the 64-byte source and to the room left in the buffer.
					outLen = Math.min(outLen, Math.min(outData.length, in.length - i));

					System.arraycopy(outData, 0, in, i, outLen);
					i += outLen;

					// The header counts only what follows it: ending at 8 gives a header of 4,
					// while the whole 8 bytes are logged.
					int total = i;
					i -= 4;
					in[0] = (byte) (i >> 24);
					in[1] = (byte) (i >> 16);
					in[2] = (byte) (i >> 8);
					in[3] = (byte) (i >> 0);

					EMVTool.Debugger.addHex("EMVClass","internalCB eventEMVCB_Fun_019 Out",in,total);
				return ret;

				}catch(Exception e)
				{
					// After an exception the buffer may be partly rewritten, and the caller gets 0
					// instead of 0xF0F0.
					EMVTool.Debugger.addStr("EMVClass", e.toString());
				}
				 return 0;
			}
		

			/**
			 * Same request layout and reply as eventEMVCB_Fun_019; the two bodies have to change
			 * together.
			 */
			@Override
			public int eventEMVCB_Fun_020(byte[] in) {
				EMVTool.Debugger.addStr("EMVClass","eventEMVCB_Fun_020 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				try
				{
					byte[] outData = new byte[64];
					int ret = 0;
					int inLen = 0;
					int i = 0;
					
					inLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 24);
					inLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 16);
					inLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 8);
					inLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 0);
					
					EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_020 In", in, inLen+4);
					i += 2;
					long position = 0;
					position += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 24);
					position += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 16);
					position += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 8);
					position += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 0);
					long size = 0;
					size += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 24);
					size += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 16);
					size += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 8);
					size += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 0);

					ret = 0xF0F0;
					EMVTool.Debugger.addInt("EMVClass", "internalCB eventEMVCB_Fun_020, Rtn", ret);

					i = 4;
					in[i++] = (byte) (ret >> 8);
					in[i++] = (byte) (ret >> 0);
					in[i++] = (byte) (outData[0] >> 8);
					in[i++] = (byte) (outData[1] >> 0);

					// output length is read back from the two bytes just written
					int outLen = 0;
					outLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i - 2])) << 8);
					outLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i - 1])) << 0);
					outLen = Math.min(outLen, Math.min(outData.length, in.length - i));

					System.arraycopy(outData, 0, in, i, outLen);
					i += outLen;

					int total = i;
					i -= 4;
					in[0] = (byte) (i >> 24);
					in[1] = (byte) (i >> 16);
					in[2] = (byte) (i >> 8);
					in[3] = (byte) (i >> 0);

					EMVTool.Debugger.addHex("EMVClass","internalCB eventEMVCB_Fun_020 Out",in,total);
				return ret;

				}catch(Exception e)
				{
					EMVTool.Debugger.addStr("EMVClass", e.toString());
				}
				 return 0;
			}
		}

		private IEventOnlinePinBlockGet internalEventOnlinePinBlockGet = null;
		private IEventOfflinePinBlockGet internalEventOfflinePinBlockGet = null;
		private IEventOfflinePINVerifyResult internalEventOfflinePINVerifyResult = null;
		private IEventTotalAmountGet internalEventTotalAmountGet = null;
		private IEventCAPKGet internalEventCAPKGet = null;
			// PIN sound: 0 = disabled, 1 = enabled
			private int pinSound;
		private int pinDigitCount = 0;

		private IEventOutputCardApdu internalEventOutputCardApdu;
		private IEventShowVirtualPIN internalEventShowVirtualPIN = null;
		private IEventFirstGenACTermDecision internalEventFirstGenACTermDecision = null;
		private IEventTxnForcedOnline internalEventTxnForcedOnline = null;
		private IEventShowVirtualPINEx internalEventShowVirtualPINEx = null;
		private IEventExceptionFileCheck internalEventExceptionFileCheck = null;
		private IEventCapkRevocationCheck internalEventCapkRevocationCheck = null;
		/**
		 * These three values go unchanged into the VirtualPINPad_KMS_Style constructor in
		 * eventShowVirtualPIN.
		 */
		private byte pinPadRandom = 1;
		private byte pinPadMoving = 0;
		private int pinPadStyle = 2;
		/**
		 * Set at the start of every eventShowVirtualPIN call, even when neither virtual PIN
		 * listener is set. Nothing here ever clears it.
		 */
		boolean isEventVirtualPINTriggered = false;

		//===========EMV Related======Start=================
		private IEventGetPINDone 					internalEventGetPINDone 				= null;
		private IEventDebugMsg 						internalEventDebugMsg					= null;
		private IEventPINBypass 					internalEventPINBypass 					= null;
		private IEventForcedAcceptance 				internalEventForcedAcceptance 			= null;
		private IEventCancelPINConfirm 				internalEventCancelPINConfirm 			= null;
		private IEventPINPadInfo 					internalEventPINPadInfo 				= null;
		
		private byte 	pinCancelConfirmAction = 0x00;

		private IEventPINOtherKeys internalEventPINOtherKeys = null;
		private IEventFinalSelectionConfirm internalEventFinalSelectionConfirm = null;
		private IEventTermDataGet internalEventTermDataGet = null;

        /**
         * This handler supplies the byte returned in the eventEMVCB_Fun_008 reply. It starts as
         * null here, so it has to be set before that event arrives.
         */
        private IEventCVMPINBlockedAction internalEventCVMPINBlockedAction = null;
		
		
        /**
         * One instance for the life of EMVClass, registered again on every initialize and
         * initializeV2 call.
         */
        private internalCallback internalCB = new internalCallback();
        private int acqCandidateNum = 0;

        private String mRtnString = null;
        /**
         * A value of 3 makes tag encoding and decoding go through EMVTool.TLV_Fun. Any other value
         * uses a fixed 2-byte tag and a 2-byte length.
         */
        private byte bTagMode = 0;

        static final int d_NO_ACTION_FOR_SCREEN_BROADCAST = 0;

        static final int d_CANCEL_PIN_WHEN_SCREEN_OFF_OR_LONG_PRESS_POWER_KEY = 1;

        // Binds the services if needed, registers the callback and starts the initialization flow.
        public final short initialize(EMVEvent emvEvent)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "initialize");
            byte[] outData = new byte[2048];
            int ret = -1;
            int iRet = -1;

            // Binding happens only on first use. If a service is still null afterwards, the calls
            // below throw, the exception is only logged and initialize returns -1.
            if (mCBService == null) {
                Log.d("EMVClass", "EMV mCBService is null");
                getCallbackService(1);
            }

            if (mService == null) {
                Log.d("EMVClass", "EMV mService is null");
                getAPIService(1);
            }

            // A failure to register is logged and initialization still goes on.
            try {
                mCBService.setCallback(internalCB);
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
            }
            Log.d("EMVClass", "setCallback");
            try {
                int i = 0;
                // Bytes 0 to 3 are kept for the length header, written once the body is complete.
                i = 4;
                // A 4-byte big-endian field whose top three bytes are always zero, so only the low
                // 8 bits of emvEvent.version are sent.
                outData[i++] = (byte) (0 >> 24);
                outData[i++] = (byte) (0 >> 16);
                outData[i++] = (byte) (0 >> 8);
                outData[i++] = (byte) emvEvent.version;
                // Count of event entries that follow; it has to match the seven 0xF1 triplets
                // below.
                outData[i++] = 0x07;
                // event entries: 0xF1, event id, enabled
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x04;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x06;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x09;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x10;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x19;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x1E;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x1F;
                outData[i++] = 0x01;

                // Closing zero byte; it is counted in the length.
                outData[i++] = 0;

                // The length excludes the header itself: 4 + 1 + 7*3 + 1 = 27, so the header holds
                // 27.
                i -= 4;
                outData[0] = (byte) (i >> 24);
                outData[1] = (byte) (i >> 16);
                outData[2] = (byte) (i >> 8);
                outData[3] = (byte) (i >> 0);

                // The service writes its reply into outData; ret is the call's own return value.
                ret = mService.initialize(outData);

                i = 0;
                iRet = 0;
                iRet += ((EMVTool.UnsignedConverter.unsignedByteToInt(outData[i++])) << 24);
                iRet += ((EMVTool.UnsignedConverter.unsignedByteToInt(outData[i++])) << 16);
                iRet += ((EMVTool.UnsignedConverter.unsignedByteToInt(outData[i++])) << 8);
                iRet += ((EMVTool.UnsignedConverter.unsignedByteToInt(outData[i++])) << 0);
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
            }

            // Stored even when the service call failed.
            this.emvEvent = emvEvent;
            // Narrowed to short, so only the low 16 bits of the service result reach the caller;
            // -1 means the call never completed.
            return (short)ret;

        }

        // Same as initialize, with a trailing tag mode byte.
        public final short initializeV2(EMVEvent emvEvent, byte bTagMode)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "initializeV2");
            byte[] outData = new byte[2048];
            int ret = -1;
            int iRet = -1;

            if (mCBService == null) {
                Log.d("EMVClass", "EMV mCBService is null");
                getCallbackService(1);
            }

            if (mService == null) {
                Log.d("EMVClass", "EMV mService is null");
                getAPIService(1);
            }

            try {
                mCBService.setCallback(internalCB);
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
            }
            Log.d("EMVClass", "setCallback");
            try {
                int i = 0;
                i = 4;
                outData[i++] = (byte) (0 >> 24);
                outData[i++] = (byte) (0 >> 16);
                outData[i++] = (byte) (0 >> 8);
                outData[i++] = (byte) emvEvent.version;
                // Count of event entries; it has to match the seven 0xF1 triplets below.
                outData[i++] = 0x07;
                // event entries: 0xF1, event id, enabled
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x04;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x06;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x09;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x10;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x19;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x1E;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x1F;
                outData[i++] = 0x01;

                outData[i++] = 0;

                // TLV tag support
                outData[i++] = bTagMode;

                // With the tag mode byte the body is 28 bytes, one more than in initialize.
                i -= 4;
                outData[0] = (byte) (i >> 24);
                outData[1] = (byte) (i >> 16);
                outData[2] = (byte) (i >> 8);
                outData[3] = (byte) (i >> 0);

                ret = mService.initializeV2(outData);

                i = 0;
                iRet = 0;
                iRet += ((EMVTool.UnsignedConverter.unsignedByteToInt(outData[i++])) << 24);
                iRet += ((EMVTool.UnsignedConverter.unsignedByteToInt(outData[i++])) << 16);
                iRet += ((EMVTool.UnsignedConverter.unsignedByteToInt(outData[i++])) << 8);
                iRet += ((EMVTool.UnsignedConverter.unsignedByteToInt(outData[i++])) << 0);
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
            }

            this.emvEvent = emvEvent;

            // Only set here, so a later initialize call leaves the previous mode in place.
            this.bTagMode = bTagMode;

            // As in initialize, only the low 16 bits reach the caller.
            return (short)ret;

        }

        /**
         * Sends a configuration stream to the service in blocks of up to 1500 bytes, then a last
         * block holding the SHA-1 of the data. Returns 0x0E010002 for a null stream or a failure
         * before any block got result 0, 0x0E010003 for a failure after that, otherwise the result
         * of the last block.
         */
        public final int setConfigurationFileINTERNAL(String fileName, InputStream in, boolean bForce) {
            EMVTool.Debugger.c_addStr("EMVClass", "setConfigurationFile(DP)");
            byte[] outData = new byte[2048];
            int inData = 0;
            // Returned unchanged for an empty stream, since the first read ends the loop before
            // anything is dispatched.
            int iRet = d_JAR_ERR_FUN_NOT_PERFORM;
            int stage = 0;
            int sendcounter = 0;
            int totalNumRead = 0;
            int numRead = 0;
            byte[] buf = new byte[1500];
            boolean eof = false;

            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            int cmd = d_CMD_EMV_SET_CONFIGURATION_FILE;

            byte[] sha1sum = null;

            try {
                // stage is never set back to 1, so once one block has got result 0, any later
                // exception reports 0x0E010003, even one raised while reading.
                stage = 1;
                int i = 0;
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.reset();

                if (in == null)
                    return d_JAR_ERR_PACK_DATA_ERROR;

                // the file is sent in chunks, followed by a final block holding its SHA-1
                while (!eof) {
                    numRead = in.read(buf);
                    if (numRead > -1) {
                        eof = false;
                    } else {
                        // End of stream only counts after at least one block was sent; otherwise
                        // the loop breaks with nothing sent.
                        if ((numRead == -1) && (sendcounter > 0)) {
                            eof = true;
                        } else {
                            break;
                        }
                    }
                    i = 0;
                    Log.d("EMVClass", "sendcounter : "+String.format("%d", sendcounter));
                    // Block flag: 3 or 0 for the first block depending on bForce, 1 for middle
                    // blocks, 2 for the hash block. A stream that fits in one read goes out as a
                    // first block followed by the hash block.
                    if (sendcounter == 0)
                    {
                        if (!bForce)
                            outData[i++] = 3;
                        else
                            outData[i++] = 0;
                    } else {
                        if (eof)
                            outData[i++] = 2;
                        else
                            outData[i++] = 1;

                    }

                    if ((fileName != null) && (fileName.length() > 0)) {
                        // The length byte counts the terminating zero, so the name has to stay
                        // under 255 bytes; with no name a single zero byte is sent.
                        byte[] nameBytes = fileName.getBytes();
                        outData[i++] = (byte) (nameBytes.length + 1);
                        System.arraycopy(nameBytes, 0, outData, i, nameBytes.length);
                        i += nameBytes.length;

                        outData[i++] = 0;
                    } else {
                        outData[i++] = 0;

                    }

                    if (!eof) {
                        Log.d("EMVClass", "numRead : "+String.format("%d", numRead));

                        // The digest covers only the file data, never the name or the block
                        // headers.
                        md.update(buf, 0, numRead);
                    } else {
                        // After end of stream the first 20 bytes of buf are replaced by the digest
                        // and numRead becomes 20, so the last block carries 20 bytes of data.
                        sha1sum = md.digest();
                        numRead = 20;
                        System.arraycopy(sha1sum, 0, buf, 0, numRead);
                        Log.d("EMVClass", "Hash(sha1) "+EMVTool.Converter.byteArray2HexString(sha1sum, 20));
                    }
                    outData[i++] = (byte) (numRead >> 24);
                    outData[i++] = (byte) (numRead >> 16);
                    outData[i++] = (byte) (numRead >> 8);
                    outData[i++] = (byte) (numRead >> 0);
                    System.arraycopy(buf, 0, outData, i, numRead);
                    i+=numRead;

                    // Block size is 1 flag byte + name field + 4 length bytes + data, e.g. 1 + 9 +
                    // 4 + 1500 = 1514 for an 8-character name.
                    iRet = packer.pack(cmd, outData, i);
                    // The packed buffer replaces outData, and the service writes its reply back
                    // into the same array.
                    if ((iRet == 0) && (packer.getPackLen() > 0)) {
                        System.arraycopy(packer.getPackBuf(), 0, outData, 0, packer
                                .getPackLen());

                        iRet = mService.serviceDispatch(outData);
                    }

                    // iRet is not checked before the next read, so a non-zero result on a middle
                    // block does not stop the loop; only the last block's result is returned.
                    if (iRet == 0) {
                        stage = 2;
                        iRet = packer.unpack(iRet, outData);
                        if (iRet == 0) {
                            iRet = packer.getReturnCode();
                            if (packer.getDataLen() > 0) {
                                inData = packer.getDataIndex();
                            }
                        }
                    }
                    // The hash block adds 20, so totalNumRead ends at the file size plus 20.
                    totalNumRead += numRead;
                    sendcounter++;
                    Log.d("EMVClass", "totalNumRead : "+String.format("%d", totalNumRead));

            Log.d("EMVClass", "intRtn : "+String.format("%04X", iRet));

                }
                // Reached only when the loop ends without an exception; the catch closes it too.
                in.close();

            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                try {
                    in.close();
                } catch (IOException ignored) {
                }
                if (stage == 1)
                    iRet = d_JAR_ERR_PACK_DATA_ERROR;
                else if (stage == 2)
                    iRet = d_JAR_ERR_UNPACK_DATA_ERROR;

            }
            Log.d("EMVClass", "setConfiguration OUT");
            return iRet;
        }

        /**
         * Sends the aid under command 4126. A null or empty aid returns 235012097 without
         * contacting the service.
         */
        public final int setConfigurationINTERNAL(String aid)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "setConfiguration(DP)");

            int i = 0;
            int ret = d_JAR_ERR_FUN_NOT_PERFORM;
            byte[] buf = new byte[2048];
            boolean hasData = false;
            int bufLen = 0;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            // 1: before the dispatch returned, 2: after; selects the error code on exception
            int step = 0;
            int cmd = d_CMD_EMV_SET_CONFIGURATION;

            try
            {
                step = 1;

                if (aid == null || aid.length() == 0)
                {
                    return d_JAR_ERR_BUF_NULL;
                }

                i = 0;
                // The aid is sent as its bytes followed by a zero terminator. "A0" gives 'A','0',0
                // and bufLen 3.
                byte[] aidBytes = aid.getBytes();
                System.arraycopy(aidBytes, 0, buf, i, aidBytes.length);
                i = i + aidBytes.length;
                buf[i++] = 0;
                bufLen = i;

                ret = packer.pack(cmd, buf, bufLen);
                if (ret == 0)
                {
                    if (packer.getPackLen() > 0)
                    {
                        // The packed frame is copied over buf, and unpack later reads the reply
                        // from this same buffer. buf must therefore stay the dispatch buffer until
                        // unpack.
                        System.arraycopy(packer.getPackBuf(), 0, buf, 0, packer.getPackLen());
                        ret = mService.serviceDispatch(buf);
                    }
                }

                if (ret == 0)
                {
                    // Set only once the dispatch returned 0. An exception while unpacking maps to
                    // 234946563, and any earlier one, including a null mService or a null
                    // argument, maps to 234946562.
                    step = 2;

                    ret = packer.unpack(ret, buf);
                    if (ret == 0)
                    {
                        ret = packer.getReturnCode();
                        if (packer.getDataLen() > 0)
                        {
                            i = packer.getDataIndex();

                            hasData = true;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());

                if (step == 1)
                {
                    ret = d_JAR_ERR_PACK_DATA_ERROR;
                }
                else if (step == 2)
                {
                    ret = d_JAR_ERR_UNPACK_DATA_ERROR;
                }
            }
            return ret;
        }

        /**
         * Sends version, filename, isSelActive, selIndex and action under command 4127. A null or
         * empty configFilename returns 235012097.
         */
        public final int setConfigurationExINTERNAL(EMVConfigData configData)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "setConfigurationEx(DP)");

            int i = 0;
            int ret = d_JAR_ERR_FUN_NOT_PERFORM;
            byte[] buf = new byte[2048];
            boolean hasData = false;
            int bufLen = 0;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            // 1: before the dispatch returned, 2: after; selects the error code on exception
            int step = 0;
            int cmd = d_CMD_EMV_SET_CONFIGURATION_EX;

            try
            {
                step  = 1;

                // A null configData throws here, and the catch below reports it as 234946562.
                if (configData.configFilename == null || configData.configFilename.length()== 0)
                {
                    return d_JAR_ERR_BUF_NULL;
                }

                i = 0;

                // version goes out big-endian, most significant byte first.
                buf[i++] = (byte)(configData.version >> 24);
                buf[i++] = (byte)(configData.version >> 16);
                buf[i++] = (byte)(configData.version >> 8);
                buf[i++] = (byte)(configData.version);

                // The length byte counts the terminating zero. "cfg" gives 4, followed by
                // 'c','f','g',0. The whole payload is 4 + 1 + n + 1 + 3 bytes, which is 12 for
                // "cfg".
                byte[] nameBytes = configData.configFilename.getBytes();
                buf[i++] = (byte)(nameBytes.length + 1);
                System.arraycopy(nameBytes, 0, buf, i, nameBytes.length);
                i = i + nameBytes.length;
                buf[i++] = 0;

                buf[i++] = configData.isSelActive;
                buf[i++] = configData.selIndex;
                buf[i++] = configData.action;

                bufLen = i;

                ret = packer.pack(cmd, buf, bufLen);
                if (ret == 0)
                {
                    if (packer.getPackLen() > 0)
                    {
                        System.arraycopy(packer.getPackBuf(), 0, buf, 0, packer.getPackLen());
                        ret = mService.serviceDispatch(buf);
                    }
                }

                if (ret == 0)
                {
                    step = 2;

                    ret = packer.unpack(ret, buf);
                    if (ret == 0)
                    {
                        ret = packer.getReturnCode();
                        if (packer.getDataLen() > 0)
                        {
                            i = packer.getDataIndex();

                            hasData = true;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());

                if (step == 1)
                {
                    ret = d_JAR_ERR_PACK_DATA_ERROR;
                }
                else if (step == 2)
                {
                    ret = d_JAR_ERR_UNPACK_DATA_ERROR;
                }
            }
            return ret;
        }

        /**
         * Sends command 4128 with an empty payload.
         */
        public final int delConfigurationFileAllINTERNAL()
        {
            EMVTool.Debugger.c_addStr("EMVClass", "delConfigurationFileAll(DP)");

            int i = 0;
            int ret = d_JAR_ERR_FUN_NOT_PERFORM;
            byte buf[] = new byte[2048];
            boolean hasData = false;
            int bufLen = 0;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            // 1: before the dispatch returned, 2: after; selects the error code on exception
            int step = 0;
            int cmd = d_CMD_EMV_DEL_CONFIGURATION_FILE_ALL;

            try
            {
                step  = 1;

                // There is no payload; only the command code is framed.
                ret = packer.pack(cmd, buf, 0);
                if (ret == 0)
                {
                    if (packer.getPackLen() > 0)
                    {
                        System.arraycopy(packer.getPackBuf(), 0, buf, 0, packer.getPackLen());
                        ret = mService.serviceDispatch(buf);
                    }
                }

                if (ret == 0)
                {
                    step = 2;

                    ret = packer.unpack(ret, buf);
                    if (ret == 0)
                    {
                        ret = packer.getReturnCode();
                        if (packer.getDataLen() > 0)
                        {
                            i = packer.getDataIndex();

                            hasData = true;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());

                if (step == 1)
                {
                    ret = d_JAR_ERR_PACK_DATA_ERROR;
                }
                else if (step == 2)
                {
                    ret = d_JAR_ERR_UNPACK_DATA_ERROR;
                }
            }
            return ret;
        }

        /**
         * Sends the filename under command 4129. A null or empty filename returns 235012097.
         */
        public final int delConfigurationFileINTERNAL(String filename)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "delConfigurationFile(DP)");

            int i = 0;
            int ret = d_JAR_ERR_FUN_NOT_PERFORM;
            byte[] buf = new byte[2048];
            boolean hasData = false;
            int bufLen = 0;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            // 1: before the dispatch returned, 2: after; selects the error code on exception
            int step = 0;
            int cmd = d_CMD_EMV_DEL_CONFIGURATION_FILE;

            try
            {
                step  = 1;

                if (filename == null || filename.length()== 0)
                {
                    return d_JAR_ERR_BUF_NULL;
                }

                i = 0;
                // The filename is sent as its bytes plus a zero terminator. "f1" gives 'f','1',0
                // and bufLen 3.
                byte[] nameBytes = filename.getBytes();
                System.arraycopy(nameBytes, 0, buf, i, nameBytes.length);
                i = i + nameBytes.length;
                buf[i++] = 0;

                bufLen = i;

                ret = packer.pack(cmd, buf, bufLen);
                if (ret == 0)
                {
                    if (packer.getPackLen() > 0)
                    {
                        System.arraycopy(packer.getPackBuf(), 0, buf, 0, packer.getPackLen());
                        ret = mService.serviceDispatch(buf);
                    }
                }

                if (ret == 0)
                {
                    step = 2;

                    ret = packer.unpack(ret, buf);
                    if (ret == 0)
                    {
                        ret = packer.getReturnCode();
                        if (packer.getDataLen() > 0)
                        {
                            i = packer.getDataIndex();

                            hasData = true;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());

                if (step == 1)
                {
                    ret = d_JAR_ERR_PACK_DATA_ERROR;
                }
                else if (step == 2)
                {
                    ret = d_JAR_ERR_UNPACK_DATA_ERROR;
                }
            }
            return ret;
        }

        /**
         * On a 0 result, fills appInfo with the selected aid and label.
         */
        public final short txnAppSelect(EMVAppInfo appInfo)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "txnAppSelect");

            int i = 0;
            int retLen = 0;
            int ret = -1;
            byte[] buf = new byte[2048];

            try
            {
                i = 0;

                // A zero length prefix means the request carries no payload.
                buf[i++] = 0;
                buf[i++] = 0;
                buf[i++] = 0;
                buf[i++] = 0;

                ret = mService.txnAppSelect(buf);

                i = 0;

                // The reply replaces buf from index 0 with its own 4-byte big-endian length, so
                // reply fields start at index 4.
                retLen = EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 24;
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 16);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 8);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 0);

                if (ret == 0)
                {
                    // Reply fields are one length byte then the aid, followed by one length byte
                    // then the label. appInfo.aid and appInfo.appLabel must be large enough for
                    // the lengths returned.
                    appInfo.aidLen = buf[i++];

                    if (appInfo.aidLen > 0)
                    {
                        System.arraycopy(buf, i, appInfo.aid, 0, appInfo.aidLen);
                        i = i + appInfo.aidLen;
                    }

                    appInfo.appLabelLen = buf[i++];

                    if (appInfo.appLabelLen > 0)
                    {
                        System.arraycopy(buf, i, appInfo.appLabel, 0, appInfo.appLabelLen);
                        i = i + appInfo.appLabelLen;
                    }

                    EMVTool.Debugger.addHex("EMVClass", "aid", appInfo.aid, appInfo.aidLen);
                    EMVTool.Debugger.addHex("EMVClass", "label", appInfo.appLabel, appInfo.appLabelLen);
                }
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());
            }

            // Only the low 16 bits of the service result are returned. -1 remains when the service
            // call did not return.
            return (short) ret;
        }

        public final short txnPerform()
        {
            EMVTool.Debugger.c_addStr("EMVClass", "txnPerform");

            int i = 0;
            int retLen = 0;
            int ret = -1;
            byte[] buf = new byte[2048];

            try
            {
                // The tone generator exists only for the duration of txnPerform. It is released
                // and cleared below even when the call throws, so each call starts with a fresh
                // one.
                if (toneG == null)
                {
                    toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                }

                i = 0;

                buf[i++] = 0;
                buf[i++] = 0;
                buf[i++] = 0;
                buf[i++] = 0;

                ret = mService.txnPerform(buf);

                i = 0;

                retLen = EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 24;
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 16);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 8);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 0);
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());
            }

            // Runs outside the try, so the generator is released on both success and exception.
            if (toneG != null)
            {
                toneG.release();
                toneG = null;
            }

            return (short) ret;
        }

        /**
         * Sends action, authorization code, issuer authentication data and issuer script, each
         * block preceded by its 4-byte big-endian length.
         */
        public final short txnCompletion(EMVOnlineResponseData responseData)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "txnCompletion");

            int i = 0;
            int retLen = 0;
            int dataLen = 0;
            int ret = -1;
            byte[] buf = new byte[2048];

            try
            {
                i = 4;

                buf[i++] = responseData.action;

                // authorizationCode must hold at least 2 bytes, and only the first two are sent.
                buf[i++] = responseData.authorizationCode[0];
                buf[i++] = responseData.authorizationCode[1];

                buf[i++] = (byte)(responseData.issuerAuthenticationDataLen >> 24);
                buf[i++] = (byte)(responseData.issuerAuthenticationDataLen >> 16);
                buf[i++] = (byte)(responseData.issuerAuthenticationDataLen >> 8);
                buf[i++] = (byte)(responseData.issuerAuthenticationDataLen);

                if (responseData.issuerAuthenticationDataLen > 0)
                {
                    System.arraycopy(responseData.issuerAuthenticationData, 0, buf, i, responseData.issuerAuthenticationDataLen);
                    i = i + responseData.issuerAuthenticationDataLen;
                }

                buf[i++] = (byte)(responseData.issuerScriptLen >> 24);
                buf[i++] = (byte)(responseData.issuerScriptLen >> 16);
                buf[i++] = (byte)(responseData.issuerScriptLen >> 8);
                buf[i++] = (byte)(responseData.issuerScriptLen);

                if (responseData.issuerScriptLen > 0)
                {
                    System.arraycopy(responseData.issuerScript, 0, buf, i, responseData.issuerScriptLen);
                    i = i + responseData.issuerScriptLen;
                }

                // Bytes 0..3 were skipped at the start and are filled only now, once the body size
                // is known. With no issuer data and no script, the body is action 1 + code 2 + two
                // 4-byte lengths = 11, so the prefix is 00 00 00 0B.
                dataLen = (i - 4);

                buf[0] = (byte)(dataLen >> 24);
                buf[1] = (byte)(dataLen >> 16);
                buf[2] = (byte)(dataLen >> 8);
                buf[3] = (byte)(dataLen);

                ret = mService.txnCompletion(buf);

                i = 0;

                retLen = EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 24;
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 16);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 8);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 0);
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());
            }

            return (short) ret;
        }

        public final short setDebug(byte enable, byte port)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "setDebug");

            int i = 0;
            int retLen = 0;
            int dataLen = 0;
            int ret = -1;
            byte[] buf = new byte[2048];

            // Enabling port 0xF4 first registers a special event handler. If that fails, its code
            // is returned and nothing is sent to the service.
            if ((enable == 1) && (port == (byte)0xF4))
            {
                EMVTool.Debugger.addStr("EMVClass", "Port : 0xF4");

                short regRet = specialEventRegister(CtEMV.d_EVENTID_DEBUG_MSG, new EMVTool());
                if (regRet != 0)
                {
                    EMVTool.Debugger.addInt("EMVClass", "Reg Port 0xF4 Err", regRet);
                    return regRet;
                }
            }

            try
            {
                // The body is enable then port, so dataLen is 2.
                i = 4;

                buf[i++] = enable;
                buf[i++] = port;

                dataLen = (i - 4);

                buf[0] = (byte)(dataLen >> 24);
                buf[1] = (byte)(dataLen >> 16);
                buf[2] = (byte)(dataLen >> 8);
                buf[3] = (byte)(dataLen);

                ret = mService.setDebug(buf);

                i = 0;

                retLen = EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 24;
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 16);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 8);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 0);
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());
            }

            return (short) ret;
        }

        public final short dataGet(TlvData tlvData)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "dataGet");

            int i = 0;
            int retLen = 0;
            int dataLen = 0;
            int ret = -1;
            byte[] buf = new byte[2048];

            try
            {
                i = 4;

                // The request body is the tag followed by the current len, each 4 bytes
                // big-endian, 8 bytes in all.
                buf[i++] = (byte)(tlvData.tag >> 24);
                buf[i++] = (byte)(tlvData.tag >> 16);
                buf[i++] = (byte)(tlvData.tag >> 8);
                buf[i++] = (byte)(tlvData.tag);

                buf[i++] = (byte)(tlvData.len >> 24);
                buf[i++] = (byte)(tlvData.len >> 16);
                buf[i++] = (byte)(tlvData.len >> 8);
                buf[i++] = (byte)(tlvData.len);

                dataLen = (i - 4);

                buf[0] = (byte)(dataLen >> 24);
                buf[1] = (byte)(dataLen >> 16);
                buf[2] = (byte)(dataLen >> 8);
                buf[3] = (byte)(dataLen);

                ret = mService.dataGet(buf);

                i = 0;

                retLen = EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 24;
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 16);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 8);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 0);

                if (ret == 0)
                {
                    // On success the reply holds a 4-byte big-endian length after the prefix, then
                    // the value. tlvData.len is replaced by that length, and tlvData.value must
                    // have room for it. Otherwise the copy throws, the exception is only logged,
                    // and ret keeps the service result.
                    tlvData.len = 0;

                    tlvData.len = tlvData.len + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 24);
                    tlvData.len = tlvData.len + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 16);
                    tlvData.len = tlvData.len + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 8);
                    tlvData.len = tlvData.len + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 0);

                    System.arraycopy(buf, i, tlvData.value, 0, tlvData.len);
                    i = i + tlvData.len;
                }
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());
            }

            return (short) ret;
        }

        /**
         * Requests the TLV data for reqData.tagList under command 4097. The result is written to
         * reqData.tlvLen and reqData.tlvBuf.
         */
        public final int dataGetEx(EMVDataGetExPara reqData)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "dataGetEx(DP)");

            int i = 0;
            int ret = d_JAR_ERR_FUN_NOT_PERFORM;
            byte buf[] = new byte[2048];
            boolean hasData = false;
            int bufLen = 0;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            // 1: before the dispatch returned, 2: after; selects the error code on exception
            int step = 0;
            int cmd = d_CMD_EMV_DATA_GET_EX;

            try
            {
                step  = 1;

                i = 0;

                // Request layout is tagListLen and maxTlvBufSize as 4-byte big-endian values, then
                // the tag list. With tagListLen 3 the payload is 4 + 4 + 3 = 11 bytes.
                buf[i++] = (byte)(reqData.tagListLen >> 24);
                buf[i++] = (byte)(reqData.tagListLen >> 16);
                buf[i++] = (byte)(reqData.tagListLen >> 8);
                buf[i++] = (byte)(reqData.tagListLen);

                buf[i++] = (byte)(reqData.maxTlvBufSize >> 24);
                buf[i++] = (byte)(reqData.maxTlvBufSize >> 16);
                buf[i++] = (byte)(reqData.maxTlvBufSize >> 8);
                buf[i++] = (byte)(reqData.maxTlvBufSize);

                if(reqData.tagListLen > 0)
                {
                    System.arraycopy(reqData.tagList, 0, buf, i, reqData.tagListLen);

                    i = i + reqData.tagListLen;
                }
                bufLen = i;

                ret = packer.pack(cmd, buf, bufLen);
                if (ret == 0)
                {
                    if (packer.getPackLen() > 0)
                    {
                        System.arraycopy(packer.getPackBuf(), 0, buf, 0, packer.getPackLen());
                        ret = mService.serviceDispatch(buf);
                    }
                }

                if (ret == 0)
                {
                    step = 2;

                    ret = packer.unpack(ret, buf);
                    if (ret == 0)
                    {
                        ret = packer.getReturnCode();
                        if (packer.getDataLen() > 0)
                        {
                            i = packer.getDataIndex();

                            hasData = true;
                        }
                    }
                }

                // hasData is set whenever unpack succeeded and data is present, even if the
                // packer's return code is nonzero, so tlvLen is read in that case too. i points at
                // the payload start taken from getDataIndex.
                if (hasData)
                {
                    reqData.tlvLen = 0;

                    reqData.tlvLen = reqData.tlvLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 24);
                    reqData.tlvLen = reqData.tlvLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 16);
                    reqData.tlvLen = reqData.tlvLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 8);
                    reqData.tlvLen = reqData.tlvLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 0);

                    EMVTool.Debugger.addInt("EMVClass", "reqData.tlvLen", reqData.tlvLen);

                    // Copies only when 0 < tlvLen < maxTlvBufSize. A tlvLen equal to or above the
                    // limit leaves tlvBuf untouched, but tlvLen still reports the service's value.
                    if (reqData.tlvLen > 0 && reqData.tlvLen < reqData.maxTlvBufSize)
                    {
                        System.arraycopy(buf, i, reqData.tlvBuf, 0, reqData.tlvLen);
                    }
                    i = i + reqData.tlvLen;
                }
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());

                if (step == 1)
                {
                    ret = d_JAR_ERR_PACK_DATA_ERROR;
                }
                else if (step == 2)
                {
                    ret = d_JAR_ERR_UNPACK_DATA_ERROR;
                }
            }
            return ret;
        }

        /**
         * Same request layout as dataGet, sent through dataGetV2.
         */
        public final short dataGetV2(TlvData tlvData)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "dataGetV2");

            int i = 0;
            int retLen = 0;
            int dataLen = 0;
            int ret = -1;
            byte[] buf = new byte[2048];

            try
            {
                i = 4;

                buf[i++] = (byte)(tlvData.tag >> 24);
                buf[i++] = (byte)(tlvData.tag >> 16);
                buf[i++] = (byte)(tlvData.tag >> 8);
                buf[i++] = (byte)(tlvData.tag);

                buf[i++] = (byte)(tlvData.len >> 24);
                buf[i++] = (byte)(tlvData.len >> 16);
                buf[i++] = (byte)(tlvData.len >> 8);
                buf[i++] = (byte)(tlvData.len);

                dataLen = (i - 4);

                buf[0] = (byte)(dataLen >> 24);
                buf[1] = (byte)(dataLen >> 16);
                buf[2] = (byte)(dataLen >> 8);
                buf[3] = (byte)(dataLen);

                ret = mService.dataGetV2(buf);

                i = 0;

                retLen = EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 24;
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 16);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 8);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 0);

                if (ret == 0)
                {
                    tlvData.len = 0;

                    // Same reply layout as dataGet: tlvData.len takes the returned length, and
                    // tlvData.value must have room for it.
                    tlvData.len = tlvData.len + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 24);
                    tlvData.len = tlvData.len + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 16);
                    tlvData.len = tlvData.len + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 8);
                    tlvData.len = tlvData.len + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 0);

                    System.arraycopy(buf, i, tlvData.value, 0, tlvData.len);
                    i = i + tlvData.len;
                }
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());
            }

            return (short) ret;
        }

		/**
		 * Sends one TLV to service 4100 as tag (4 bytes big-endian), length (2 bytes big-endian),
		 * then the value. Example: tag 0x9F02 with len 6 gives 00 00 9F 02 00 06 and six value
		 * bytes, 12 bytes in all.
		 */
		public final  int txnDataSetINTERNAL(TlvData tlvData)
		{
			EMVTool.Debugger.addStr("EMVClass", "txnDataSet IN(DP)");

			// Header plus value must fit in 2048 bytes. A longer value makes arraycopy throw, and
			// the method returns 0x0E010002.
			byte[]                     pack          = new byte[2048];
			int                        packLen       = 65535         ;
			int                        step          = 0             ;
			int                        ret           = 0             ;
			int                        result        = d_JAR_ERR_FUN_NOT_PERFORM;
			int   					   reqSrvcId	 = d_CMD_EMV_TXN_DATA_SET; 		// service id of the TLV data set request
			SrvcDispatchPacker         srvcDispObj   = new SrvcDispatchPacker();

			try {
				step = 1;
				int reqDataIdx  = 0; 	// Parameters request data index

				// Fill Parameters request
				// 1, tag
				pack[reqDataIdx++] = (byte) (tlvData.tag >> 24);
				pack[reqDataIdx++] = (byte) (tlvData.tag >> 16);
				pack[reqDataIdx++] = (byte) (tlvData.tag >> 8);
				pack[reqDataIdx++] = (byte) (tlvData.tag);
				// 2, len
				pack[reqDataIdx++] = (byte) (tlvData.len >> 8);
				// Only the low 16 bits of len go on the wire, but arraycopy still copies len
				// bytes.
				pack[reqDataIdx++] = (byte) (tlvData.len);
				// 3, value
				System.arraycopy(tlvData.value, 0, pack, reqDataIdx, tlvData.len);
				reqDataIdx += tlvData.len;

				// -----------------------------------------------------------------
				// Pack the service dispatch struct.
				// -----------------------------------------------------------------
				packLen = reqDataIdx;
				// A nonzero result from pack skips the dispatch and is returned as the result.
				ret = srvcDispObj.pack(reqSrvcId, pack, packLen);

				if(ret == 0 && srvcDispObj.getPackLen() > 0) {
					// The packed request replaces the raw parameters at the start of pack. A
					// packed form longer than 2048 bytes throws here, still in step 1.
					System.arraycopy(srvcDispObj.getPackBuf(), 0, pack, 0, srvcDispObj.getPackLen());
					ret = mService.serviceDispatch(pack);
				}

				// -----------------------------------------------------------------
				// unPack the service dispatch struct.
				// -----------------------------------------------------------------
				if(ret == 0) {
					step = 2;
					// unpack reads the service response back out of the same pack buffer.
					ret  = srvcDispObj.unpack(ret, pack);

					if(ret == 0) {
						// On success the service's own return code is the result, not ret.
						result = srvcDispObj.getReturnCode();
						if(srvcDispObj.getDataLen() > 0) {
							srvcDispObj.getDataIndex();
						}
					}
					else {
						result = ret;
					}
				}
				else {
					result = ret;
				}
			}
			catch(Exception e) {
				// A null tlvData or a null mService also lands here. Step 1 covers building and
				// dispatch (0x0E010002); step 2 covers unpacking (0x0E010003).
				Log.d("EMVClass", e.toString());
				if(step == 1)
					result = d_JAR_ERR_PACK_DATA_ERROR;
				else if(step == 2)
					result = d_JAR_ERR_UNPACK_DATA_ERROR;
			}

			return result;
		}

		/**
		 * Same layout and error codes as txnDataSetINTERNAL. Only the service id (4163) differs.
		 */
		public final  int txnDataSetV2INTERNAL(TlvData tlvData)
		{
			EMVTool.Debugger.addStr("EMVClass", "txnDataSetV2 IN(DP)");

			byte[]                     pack          = new byte[2048];
			int                        packLen       = 65535         ;
			int                        step          = 0             ;
			int                        ret           = 0             ;
			int                        result        = d_JAR_ERR_FUN_NOT_PERFORM;
			int   					   reqSrvcId	 = d_CMD_EMV_TXN_DATA_SET_V2; 		// service id of the TLV data set (V2) request
			SrvcDispatchPacker         srvcDispObj   = new SrvcDispatchPacker();

			try {
				step = 1;
				int reqDataIdx  = 0; 	// Parameters request data index
				// Fill Parameters request
				// 1, tag
				pack[reqDataIdx++] = (byte) (tlvData.tag >> 24);
				pack[reqDataIdx++] = (byte) (tlvData.tag >> 16);
				pack[reqDataIdx++] = (byte) (tlvData.tag >> 8);
				pack[reqDataIdx++] = (byte) (tlvData.tag);
				// 2, len
				pack[reqDataIdx++] = (byte) (tlvData.len >> 8);
				pack[reqDataIdx++] = (byte) (tlvData.len);
				// 3, value
				System.arraycopy(tlvData.value, 0, pack, reqDataIdx, tlvData.len);
				reqDataIdx += tlvData.len;

				// -----------------------------------------------------------------
				// Pack the service dispatch struct.
				// -----------------------------------------------------------------
				packLen = reqDataIdx;
				ret = srvcDispObj.pack(reqSrvcId, pack, packLen);

				if(ret == 0 && srvcDispObj.getPackLen() > 0) {
					System.arraycopy(srvcDispObj.getPackBuf(), 0, pack, 0, srvcDispObj.getPackLen());
					ret = mService.serviceDispatch(pack);
				}

				// -----------------------------------------------------------------
				// unPack the service dispatch struct.
				// -----------------------------------------------------------------
				if(ret == 0) {
					step = 2;
					ret  = srvcDispObj.unpack(ret, pack);

					if(ret == 0) {
						result = srvcDispObj.getReturnCode();
						if(srvcDispObj.getDataLen() > 0) {
							srvcDispObj.getDataIndex();
						}
					}
					else {
						result = ret;
					}
				}
				else {
					result = ret;
				}
			}
			catch(Exception e) {
				Log.d("EMVClass", e.toString());
				if(step == 1)
					result = d_JAR_ERR_PACK_DATA_ERROR;
				else if(step == 2)
					result = d_JAR_ERR_UNPACK_DATA_ERROR;
			}

			return result;
		}

		/**
		 * Sends already-encoded bytes to service 4109 as a 2-byte big-endian length and then the
		 * bytes. Example: len 300 gives header 01 2C. The caller's buffer must hold at least len
		 * bytes, or arraycopy throws and 0x0E010002 is returned.
		 */
		public final  int txnDataSetExINTERNAL(byte[] txnDataSet, int len)
		{
			EMVTool.Debugger.addStr("EMVClass", "txnDataSetEx IN(DP)");

			byte[]                     pack          = new byte[2048];
			int                        packLen       = 65535         ;
			int                        step          = 0             ;
			int                        ret           = 0             ;
			int                        result        = d_JAR_ERR_FUN_NOT_PERFORM;
			int   					   reqSrvcId	 = d_CMD_EMV_TXN_DATA_SET_EX; 		// service id of the raw data set request
			SrvcDispatchPacker         srvcDispObj   = new SrvcDispatchPacker();

			try {
				step = 1;

				int reqDataIdx = 0; 	// Parameters request data index

				// Fill Parameters request
				// 1, len
				pack[reqDataIdx++] = (byte) (len >> 8);
				pack[reqDataIdx++] = (byte) (len);
				// 2, value
				System.arraycopy(txnDataSet, 0, pack, reqDataIdx, len);
				reqDataIdx += len;

				// -----------------------------------------------------------------
				// Pack the service dispatch struct.
				// -----------------------------------------------------------------
				packLen = reqDataIdx;
				ret = srvcDispObj.pack(reqSrvcId, pack, packLen);

				if(ret == 0 && srvcDispObj.getPackLen() > 0) {
					System.arraycopy(srvcDispObj.getPackBuf(), 0, pack, 0, srvcDispObj.getPackLen());
					ret = mService.serviceDispatch(pack);
				}

				// -----------------------------------------------------------------
				// unPack the service dispatch struct.
				// -----------------------------------------------------------------
				if(ret == 0) {
					step = 2;
					ret  = srvcDispObj.unpack(ret, pack);

					if(ret == 0) {
						result = srvcDispObj.getReturnCode();
						if(srvcDispObj.getDataLen() > 0) {
							srvcDispObj.getDataIndex();
						}
					}
					else {
						result = ret;
					}
				}
				else {
					result = ret;
				}
			}
			catch(Exception e) {
				Log.d("EMVClass", e.toString());
				if(step == 1)
					result = d_JAR_ERR_PACK_DATA_ERROR;
				else if(step == 2)
					result = d_JAR_ERR_UNPACK_DATA_ERROR;
			}

			return result;
		}

		/**
		 * Same framing and error codes as txnDataSetExINTERNAL, but sent to service 4105.
		 */
		public final  int txnPreDataSetINTERNAL(byte[] txnPreDataSet, int len)
		{
			EMVTool.Debugger.addStr("EMVClass", "txnPreDataSet IN(DP)");

			byte[]                     pack          = new byte[2048];
			int                        packLen       = 65535         ;
			int                        step          = 0             ;
			int                        ret           = 0             ;
			int                        result        = d_JAR_ERR_FUN_NOT_PERFORM;
			int   					   reqSrvcId	 = d_CMD_EMV_TXN_PRE_DATA_SET; 		// service id of the pre-data set request
			SrvcDispatchPacker         srvcDispObj   = new SrvcDispatchPacker();

			try {
				step = 1;

				int reqDataIdx = 0; 	// Parameters request data index

				// Fill Parameters request
				// 1, len
				pack[reqDataIdx++] = (byte) (len >> 8);
				pack[reqDataIdx++] = (byte) (len);
				// 2, value
				System.arraycopy(txnPreDataSet, 0, pack, reqDataIdx, len);
				reqDataIdx += len;

				// -----------------------------------------------------------------
				// Pack the service dispatch struct.
				// -----------------------------------------------------------------
				packLen = reqDataIdx;
				ret = srvcDispObj.pack(reqSrvcId, pack, packLen);

				if(ret == 0 && srvcDispObj.getPackLen() > 0) {
					System.arraycopy(srvcDispObj.getPackBuf(), 0, pack, 0, srvcDispObj.getPackLen());
					ret = mService.serviceDispatch(pack);
				}

				// -----------------------------------------------------------------
				// unPack the service dispatch struct.
				// -----------------------------------------------------------------
				if(ret == 0) {
					step = 2;
					ret  = srvcDispObj.unpack(ret, pack);

					if(ret == 0) {
						result = srvcDispObj.getReturnCode();
						if(srvcDispObj.getDataLen() > 0) {
							srvcDispObj.getDataIndex();
						}
					}
					else {
						result = ret;
					}
				}
				else {
					result = ret;
				}
			}
			catch(Exception e) {
				Log.d("EMVClass", e.toString());
				if(step == 1)
					result = d_JAR_ERR_PACK_DATA_ERROR;
				else if(step == 2)
					result = d_JAR_ERR_UNPACK_DATA_ERROR;
			}

			return result;
		}

		/**
		 * Direct service calls use a 4-byte big-endian payload length followed by the payload from
		 * offset 4. Here the payload is the single mode byte, so the header is 00 00 00 01.
		 * Returns -1 if the call throws, including when mService is null.
		 */
		public final  short cdaModeSet(byte mode) 
		{
			EMVTool.Debugger.c_addStr("EMVClass", "cdaModeSet");

			byte[]                   	pack          = new byte[2048];
			int                        ret           = -1            ;

			try{			
				//-----------------------------------------------------------------
				//	Fill Parameters request
				//-----------------------------------------------------------------  
				int reqDataIdx  = 0; 	// Parameters request data index

				pack[4 + reqDataIdx++] = mode;

				int tempLen = reqDataIdx;
				pack[0] = (byte) (tempLen >> 24);
				pack[1] = (byte) (tempLen >> 16);
				pack[2] = (byte) (tempLen >> 8);
				pack[3] = (byte) (tempLen >> 0);

				ret = mService.cdaModeSet(pack);

				//-----------------------------------------------------------------
				//	Unpack the return data
				//-----------------------------------------------------------------  
				int outDataLen  = 0;  	// Parameters response data depends on the Main Action			  
				int outDataIdx  = 0;  	// Parameters response data's index depends on the Main Action

				outDataLen  = 0;
				// The service call writes its response into pack. The first four bytes are read
				// back as a big-endian length, and the returned value comes only from ret.
				outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) << 24);
				outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) << 16);
				outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) <<  8);
				outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) <<  0);
			}
			catch(Exception e) {
				Log.d("EMVClass", e.toString());
			}

			return (short) ret;
		}

		/**
		 * Encodes support as one payload byte, 1 or 0, with the same 4-byte length header as
		 * cdaModeSet.
		 */
		public final  short subsequentPINBypassSupport(boolean support)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "subsequentPinBypassSupport");

			byte[]                   	pack          = new byte[2048];
			int                        ret           = -1            ;

			try{
				//-----------------------------------------------------------------
				//	Fill Parameters request
				//-----------------------------------------------------------------  
				int reqDataIdx  = 0; 	// Parameters request data index

				if(support)
					pack[4 + reqDataIdx++] = 1;
				else
					pack[4 + reqDataIdx++] = 0;

				int tempLen = reqDataIdx;
				pack[0] = (byte) (tempLen >> 24);
				pack[1] = (byte) (tempLen >> 16);
				pack[2] = (byte) (tempLen >> 8);
				pack[3] = (byte) (tempLen);

				ret = mService.subsequentPINBypassSupport(pack);

				//-----------------------------------------------------------------
				//	Unpack the return data
				//-----------------------------------------------------------------
				int outDataLen  = 0;  	// Parameters response data depends on the Main Action			  
				int outDataIdx  = 0;  	// Parameters response data's index depends on the Main Action

				outDataLen  = 0;
				outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) << 24);
				outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) << 16);
				outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) <<  8);
				outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) <<  0);
			}
			catch(Exception e) {
				Log.d("EMVClass", e.toString());
			}

			return (short) ret;
		}


		/**
		 * Stores the handler and then tells the service to enable the event. Registering again for
		 * the same id replaces the earlier handler. The handler is stored before the service call,
		 * so it stays stored even if the call fails or returns nonzero. Returns -1 when the id is
		 * unknown, when the handler is of the wrong type, or when Event is null, because
		 * instanceof is false for null; in those cases the service is not called and no handler is
		 * cleared.
		 */
		public final  short specialEventRegister(byte eventID,IEMVSpecialEvent Event) 
		{
			EMVTool.Debugger.c_addStr("EMVClass", "specialEventRegister");
			EMVTool.Debugger.addInt("EMVClass", "eventID", eventID);

			byte[]                   	pack          = new byte[2048];
			int                        ret           = -1            ;
			// Set only by the assignment inside each case's if, so the service call happens only
			// when Event matches the type expected for eventID.
			boolean instance = false;
			
			// Some events are registered at the service under a different id
			switch(eventID)
			{
				// eventID is a signed byte, so ids from 0x80 up appear as negatives here. For
				// example, -64 is 0xC0.
				case CtEMV.d_EVENTID_OUTPUT_CARDAPDU:		
					if(instance = Event instanceof IEventOutputCardApdu) 
					internalEventOutputCardApdu = (IEventOutputCardApdu)Event;
					break;
										
				case CtEMV.d_EVENTID_GET_PIN_DONE:
					if(instance = Event instanceof IEventGetPINDone)
					internalEventGetPINDone = (IEventGetPINDone)Event;
					break;

				case CtEMV.d_EVENTID_FIRSTGENAC_TERMDECISION:
					if(instance = Event instanceof IEventFirstGenACTermDecision)
					internalEventFirstGenACTermDecision = (IEventFirstGenACTermDecision)Event;
					break;

				case CtEMV.d_EVENTID_TXN_FORCED_ONLINE:
					if(instance = Event instanceof IEventTxnForcedOnline)
					internalEventTxnForcedOnline = (IEventTxnForcedOnline)Event;
					break;

				case CtEMV.d_EVENTID_SHOW_VIRTUAL_PIN:
					if(instance = Event instanceof IEventShowVirtualPIN)
					internalEventShowVirtualPIN = (IEventShowVirtualPIN)Event;
					break;

				case CtEMV.d_EVENTID_SHOW_VIRTUAL_PIN_EX:
					// Stored in its own field, but registered at the service under id 12, the same
					// id as IEventShowVirtualPIN.
					if(instance = Event instanceof IEventShowVirtualPINEx){
					internalEventShowVirtualPINEx = (IEventShowVirtualPINEx)Event;
					eventID = CtEMV.d_EVENTID_SHOW_VIRTUAL_PIN;}
					break;

				case CtEMV.d_EVENTID_ONLINE_PINBLOCK_GET:
					if(instance = Event instanceof IEventOnlinePinBlockGet)
					internalEventOnlinePinBlockGet = (IEventOnlinePinBlockGet)Event;
					break;

				case CtEMV.d_EVENTID_OFFLINE_PINBLOCK_GET:
					if(instance = Event instanceof IEventOfflinePinBlockGet)
					internalEventOfflinePinBlockGet = (IEventOfflinePinBlockGet)Event;
					break;

				case CtEMV.d_EVENTID_PIN_OTHER_KEYS:
					if(instance = Event instanceof IEventPINOtherKeys)
					internalEventPINOtherKeys = (IEventPINOtherKeys)Event;
					// These reassignments change only the id sent to the service, not which field
					// holds the handler. For example, 35 is sent as 68.
					eventID = d_EMV_EVENTID_CB_FUN_004;
					break;

				case CtEMV.d_EVENTID_OFFLINE_PIN_VERIFY_RESULT:
					if(instance = Event instanceof IEventOfflinePINVerifyResult)
					internalEventOfflinePINVerifyResult = (IEventOfflinePINVerifyResult)Event;
					break;

				case CtEMV.d_EVENTID_DEBUG_MSG:
					if(instance = Event instanceof IEventDebugMsg)
						internalEventDebugMsg = (IEventDebugMsg)Event;
					break;

				case CtEMV.d_EVENTID_PIN_BYPASS:
					if(instance = Event instanceof IEventPINBypass)
						internalEventPINBypass = (IEventPINBypass)Event;
					break;

				case CtEMV.d_EVENTID_APP_LIST_ALWAYS:
					if(instance = Event instanceof IEventAppListEx)
						internalEventAppListEx = (IEventAppListEx)Event;
					break;

				case CtEMV.d_EVENTID_TXN_FORCED_ACCEPTANCE:
					if(instance = Event instanceof IEventForcedAcceptance)
					internalEventForcedAcceptance = (IEventForcedAcceptance)Event;
					break;

				case CtEMV.d_EVENTID_CANCEL_PIN_CONFIRM:
					if(instance = Event instanceof IEventCancelPINConfirm)
						internalEventCancelPINConfirm = (IEventCancelPINConfirm) Event;
					break;

				case CtEMV.d_EVENTID_PINPAD_INFO:
					if(instance = Event instanceof IEventPINPadInfo)
						internalEventPINPadInfo = (IEventPINPadInfo) Event;
					// -60 is sent as 65.
					eventID = d_EMV_EVENTID_CB_FUN_001;
					break;

				case CtEMV.d_EVENTID_TOTAL_AMOUNT_GET:
					if(instance = Event instanceof IEventTotalAmountGet)
						internalEventTotalAmountGet = (IEventTotalAmountGet) Event;
					break;

				case CtEMV.d_EVENTID_EXCEPTION_FILE_CHECK:
					if(instance = Event instanceof IEventExceptionFileCheck)
						internalEventExceptionFileCheck = (IEventExceptionFileCheck) Event;
					break;

				case CtEMV.d_EVENTID_CAPK_REVOCATION_CHECK:
					if(instance = Event instanceof IEventCapkRevocationCheck)
						internalEventCapkRevocationCheck = (IEventCapkRevocationCheck) Event;
					break;

				case CtEMV.d_EVENTID_FINAL_SELECTION_CONFIRM:
					if(instance = Event instanceof IEventFinalSelectionConfirm)
						internalEventFinalSelectionConfirm = (IEventFinalSelectionConfirm) Event;
					// 34 is sent as 67.
					eventID = d_EMV_EVENTID_CB_FUN_003;
					break;

				case CtEMV.d_EVENTID_CAPK_GET:
					if(instance = Event instanceof IEventCAPKGet)
						internalEventCAPKGet = (IEventCAPKGet) Event;
					break;

				case CtEMV.d_EVENTID_TERMINAL_DATA_GET:
					if(instance = Event instanceof IEventTermDataGet)
						internalEventTermDataGet = (IEventTermDataGet) Event;
					// -54 (0xCA) is sent as 70.
					eventID = d_EMV_EVENTID_CB_FUN_006;
					break;

				case CtEMV.d_EVENTID_CVM_PIN_BLOCKED_ACTION:
					if(instance = Event instanceof IEventCVMPINBlockedAction)
						internalEventCVMPINBlockedAction = (IEventCVMPINBlockedAction) Event;
					// 37 is sent as 72.
					eventID = d_EMV_EVENTID_CB_FUN_008;
					break;

				default:
					// instance stays false, so nothing is sent and -1 is returned.
					EMVTool.Debugger.addInt("EMVClass", "specialEventRegister, Unknown eventID", eventID);
			}

			Log.d("EMVClass", "Check INSTANCEOF, Result : " + instance);

			if(instance)
			{
				try {
					//-----------------------------------------------------------------
					//	Fill Parameters request
					//-----------------------------------------------------------------
					int reqDataIdx = 0; 	// Parameters request data index

					// Payload is two bytes, the id as the service knows it and then 1 to turn it
					// on, so the header is 00 00 00 02.
					pack[4 + reqDataIdx++] = eventID;
					pack[4 + reqDataIdx++] = 1; // support

					int tempLen = reqDataIdx;
					pack[0] = (byte) (tempLen >> 24);
					pack[1] = (byte) (tempLen >> 16);
					pack[2] = (byte) (tempLen >> 8);
					pack[3] = (byte) (tempLen >> 0);

					ret = mService.specialEventRegister(pack);

					//-----------------------------------------------------------------
					//	Unpack the return data
					//-----------------------------------------------------------------
					int outDataLen = 0;  	// Parameters response data depends on the Main Action
					int outDataIdx = 0;  	// Parameters response data's index depends on the Main Action

					outDataLen  = 0;
					outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) << 24);
					outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) << 16);
					outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) << 8);
					outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) << 0);
				} catch (Exception e) {
					Log.d("EMVClass", e.toString());
				}
			}

			return (short) ret;
		}

		/**
		 * Sends the selection flag and capacity, and on success fills cardApp with the candidate
		 * entries and the confirmation flag.
		 */
		public final short txnCandidateList(EMVCandidateList cardApp)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "txnCandidateList");
			int ret = -1;
			try
			{
				byte[] buf = new byte[2048];
				// Requests are framed as a 4-byte big-endian payload length at buf[0..3], with the
				// payload from offset 4. The frame, header included, must fit in 2048 bytes.
				int iOffset = 4 + 0;
				int iLen = 0;
				// INPUT //
				buf[iOffset++] = cardApp.newSel;
				buf[iOffset++] = (byte)(cardApp.maxCandidateNum>>24);
				buf[iOffset++] = (byte)(cardApp.maxCandidateNum>>16);
				buf[iOffset++] = (byte)(cardApp.maxCandidateNum>>8);
				buf[iOffset++] = (byte)cardApp.maxCandidateNum;
				// The length counts only the payload, not the header. Here it is newSel (1) plus
				// maxCandidateNum (4), so 5, sent as 00 00 00 05.
				iLen = iOffset - 4;
				buf[0] = (byte)(iLen>>24);
				buf[1] = (byte)(iLen>>16);
				buf[2] = (byte)(iLen>>8);
				buf[3] = (byte)iLen;

				ret = mService.txnCandidateList(buf);

				// The reply is read back from the same array the request was written into. It
				// starts with its own 4-byte big-endian length, and the output fields follow from
				// offset 4.
				iOffset = 0;
				iLen = 0;
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<24);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<16);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<8);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<0);  
				// Output fields are parsed only when the service returns 0. On any other code the
				// caller's object is left untouched.
				if(ret==0) 
				{
					// OUTPUT //
					cardApp.candidateNum = 0;
					cardApp.candidateNum += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<24);
					cardApp.candidateNum += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<16);
					cardApp.candidateNum += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<8);
					cardApp.candidateNum += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<0);
					// Each entry is a 1-byte label length, the label, a 1-byte AID length, then
					// the AID. candidateBuf must already hold candidateNum entries with arrays
					// large enough for those lengths.
					for(int i=0; i<cardApp.candidateNum; i++)
					{
						// Lengths are single signed Java bytes, so data is copied and the offset
						// advanced only for values 1 to 127. A 0 means the field is empty.
						cardApp.candidateBuf[i].appLabelLen = buf[iOffset++];
						if(cardApp.candidateBuf[i].appLabelLen > 0)
						{
							System.arraycopy(buf, iOffset, cardApp.candidateBuf[i].appLabel, 0, (cardApp.candidateBuf[i].appLabelLen));
							iOffset += cardApp.candidateBuf[i].appLabelLen;
						}
						cardApp.candidateBuf[i].aidLen = buf[iOffset++];
						if(cardApp.candidateBuf[i].aidLen > 0)
						{   
							System.arraycopy(buf, iOffset, cardApp.candidateBuf[i].aid, 0, (cardApp.candidateBuf[i].aidLen));
							iOffset += cardApp.candidateBuf[i].aidLen;
						}
					}

					// The trailing byte after the last entry sets the flag only when it equals
					// 0x01. Any other value clears it.
					if(buf[iOffset++]==0x01) cardApp.isCardholderConfirmation = true;
					else cardApp.isCardholderConfirmation = false;

				}
			}catch(Exception e){Log.d("EMVClass", e.toString());}

			// If parsing throws after the service call, the exception is only logged and the
			// service's return code is still returned. If the call itself never returns a code, -1
			// is returned.
			return (short)ret;
		}

		/**
		 * Sends the chosen application index as 4 bytes big-endian and returns the service code
		 * narrowed to short.
		 */
		public final short txnFinalSelection(int appSelected)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "txnFinalSelection");
			short ret = -1;
			try
			{
				byte[] buf = new byte[2048];
				int iOffset = 4 + 0;
				int iLen = 0;
				// INPUT //
				buf[iOffset++] = (byte)(appSelected>>24);
				buf[iOffset++] = (byte)(appSelected>>16);
				buf[iOffset++] = (byte)(appSelected>>8);
				buf[iOffset++] = (byte)appSelected;
				iLen = iOffset - 4;
				buf[0] = (byte)(iLen>>24);
				buf[1] = (byte)(iLen>>16);
				buf[2] = (byte)(iLen>>8);
				buf[3] = (byte)iLen;

				ret = (short)mService.txnFinalSelection(buf);

				iOffset = 0;
				iLen = 0;
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<24);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<16);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<8);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<0);  

			}catch(Exception e){Log.d("EMVClass", e.toString());}

			return ret;
		}

		/**
		 * Sends appIdx then maxDirEntrySize, an 8-byte payload. On success dirEntryLen bytes are
		 * copied into dirEntry, which must be at least that large.
		 */
		public final short txnCandidateDirEntry(EMVCandidateDirEntry candidateDirEntry)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "txnCandidateDirEntry");
			int ret = -1;
			try
			{
				byte[] buf = new byte[2048];
				int iOffset = 4 + 0;
				int iLen = 0;
				// INPUT //
				buf[iOffset++] = (byte)(candidateDirEntry.appIdx>>24);
				buf[iOffset++] = (byte)(candidateDirEntry.appIdx>>16);
				buf[iOffset++] = (byte)(candidateDirEntry.appIdx>>8);
				buf[iOffset++] = (byte)candidateDirEntry.appIdx;
				buf[iOffset++] = (byte)(candidateDirEntry.maxDirEntrySize>>24);
				buf[iOffset++] = (byte)(candidateDirEntry.maxDirEntrySize>>16);
				buf[iOffset++] = (byte)(candidateDirEntry.maxDirEntrySize>>8);
				buf[iOffset++] = (byte)candidateDirEntry.maxDirEntrySize;
				iLen = iOffset - 4;
				buf[0] = (byte)(iLen>>24);
				buf[1] = (byte)(iLen>>16);
				buf[2] = (byte)(iLen>>8);
				buf[3] = (byte)iLen;

				ret = mService.txnCandidateDirEntry(buf);

				iOffset = 0;
				iLen = 0;
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<24);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<16);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<8);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<0);  
				if(ret==0) 
				{
					// OUTPUT //
					candidateDirEntry.dirEntryLen = 0;
					candidateDirEntry.dirEntryLen += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<24);
					candidateDirEntry.dirEntryLen += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<16);
					candidateDirEntry.dirEntryLen += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<8);
					candidateDirEntry.dirEntryLen += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<0);
					// A zero length leaves dirEntry unchanged and only dirEntryLen is updated.
					if(candidateDirEntry.dirEntryLen > 0)
					{
						System.arraycopy(buf, iOffset, candidateDirEntry.dirEntry, 0, candidateDirEntry.dirEntryLen);
						iOffset += candidateDirEntry.dirEntryLen;
					}

				}
			}catch(Exception e){Log.d("EMVClass", e.toString());}

			return (short)ret;
		}

		/**
		 * Sends the caller's buffer capacity, and on success copies rspBufLen reply bytes into
		 * rspBuf, which must hold that many.
		 */
		public final short txnPSERsp(EMVTxnPSERsp pseRsp)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "txnPSERsp");
			int ret = -1;
			try
			{
				byte[] buf = new byte[2048];
				int iOffset = 4 + 0;
				int iLen = 0;
				// INPUT //
				buf[iOffset++] = (byte)(pseRsp.maxRspBufSize>>24);
				buf[iOffset++] = (byte)(pseRsp.maxRspBufSize>>16);
				buf[iOffset++] = (byte)(pseRsp.maxRspBufSize>>8);
				buf[iOffset++] = (byte)pseRsp.maxRspBufSize;
				iLen = iOffset - 4;
				buf[0] = (byte)(iLen>>24);
				buf[1] = (byte)(iLen>>16);
				buf[2] = (byte)(iLen>>8);
				buf[3] = (byte)iLen;

				ret = mService.txnPSERsp(buf);

				iOffset = 0;
				iLen = 0;
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<24);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<16);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<8);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<0);  
				if(ret==0) 
				{
					// OUTPUT //
					pseRsp.rspBufLen = 0;
					pseRsp.rspBufLen += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<24);
					pseRsp.rspBufLen += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<16);
					pseRsp.rspBufLen += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<8);
					pseRsp.rspBufLen += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<0);
					// A zero length leaves rspBuf unchanged.
					if(pseRsp.rspBufLen > 0)
					{
						System.arraycopy(buf, iOffset, pseRsp.rspBuf, 0, pseRsp.rspBufLen);
						iOffset += pseRsp.rspBufLen;
					}

				}
			}catch(Exception e){Log.d("EMVClass", e.toString());}

			return (short)ret;
		}

		/**
		 * Sent through SrvcDispatchPacker under command id 0x1003 instead of a length-prefixed
		 * buffer. The packer does its own framing.
		 */
		public final int secureDataEncryptInfoSet(EMVSecureDataInfo info)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "secureDataEncryptInfoSet(DP)");

			byte[] data = new byte[2048];

			int iErrorNode = 0;
			int iReadIndex = 0;
			int dataIndex = 0;
			int dataSet = 0;
			SrvcDispatchPacker ipcDispPacker = new SrvcDispatchPacker();
			// 0x0E010001 is returned only if nothing later assigns ret. An exception while packing
			// or sending gives 0x0E010002, and one while unpacking gives 0x0E010003.
			int ret = d_JAR_ERR_FUN_NOT_PERFORM;
			int inId = d_CMD_EMV_SECURE_DATA_ENCRYPT_INFO_SET;

			try
			{
				iErrorNode = 1;
				iReadIndex = 0;

				// pack data
				data[iReadIndex++] = (byte)(info.version >>  24);
				data[iReadIndex++] = (byte)(info.version >>  16);
				data[iReadIndex++] = (byte)(info.version >>  8);
				data[iReadIndex++] = (byte)(info.version);

				// Every field is one byte except version and the key set and index values, which
				// are 4 bytes big-endian. With version below 3 and ICVLen 0 the payload is 21
				// bytes, and with ICVLen 8 it is 29.
				data[iReadIndex++] = (byte)info.keyType;

				data[iReadIndex++] = (byte)(info.cipherKeySet >>  24);
				data[iReadIndex++] = (byte)(info.cipherKeySet >>  16);
				data[iReadIndex++] = (byte)(info.cipherKeySet >>  8);
				data[iReadIndex++] = (byte)(info.cipherKeySet);

				data[iReadIndex++] = (byte)(info.cipherKeyIndex >>  24);
				data[iReadIndex++] = (byte)(info.cipherKeyIndex >>  16);
				data[iReadIndex++] = (byte)(info.cipherKeyIndex >>  8);
				data[iReadIndex++] = (byte)(info.cipherKeyIndex);

				data[iReadIndex++] = (byte)info.cipherMethod;

				// ICVLen is sent as one byte and exactly that many bytes are copied from ICV,
				// which must hold at least ICVLen bytes.
				data[iReadIndex++] = (byte)info.ICVLen;
				if(info.ICVLen > 0){
					System.arraycopy(info.ICV, 0, data, iReadIndex, info.ICVLen);
					iReadIndex += info.ICVLen;
				}

				data[iReadIndex++] = (byte)info.checksumType;

				data[iReadIndex++] = (byte)info.paddingMethod;

				data[iReadIndex++] = (byte)info.LRCIncluded;

				data[iReadIndex++] = (byte)info.SS_ESIncluded;

				data[iReadIndex++] = (byte)info.isKSNFixed;

				// This fixed 0x01 byte holds its position in the layout. Moving or dropping it
				// shifts every later field.
				data[iReadIndex++] = (byte)0x01;

				// Versions 3 and up append the MAC block: 17 bytes plus macICVLen. Older versions
				// send none of these fields.
				if(info.version >= 3)
				{
					data[iReadIndex++] = (byte)info.derivedKeyUsage;

					data[iReadIndex++] = (byte)info.derivedKeyType;

					data[iReadIndex++] = (byte)info.macPara;

					data[iReadIndex++] = (byte)(info.macCipherKeySet >>  24);
					data[iReadIndex++] = (byte)(info.macCipherKeySet >>  16);
					data[iReadIndex++] = (byte)(info.macCipherKeySet >>  8);
					data[iReadIndex++] = (byte)(info.macCipherKeySet);

					data[iReadIndex++] = (byte)(info.macCipherKeyIndex >>  24);
					data[iReadIndex++] = (byte)(info.macCipherKeyIndex >>  16);
					data[iReadIndex++] = (byte)(info.macCipherKeyIndex >>  8);
					data[iReadIndex++] = (byte)(info.macCipherKeyIndex);

					data[iReadIndex++] = (byte)info.macCipherMethod;

					data[iReadIndex++] = (byte)info.macICVLen;
					if(info.macICVLen > 0){
						System.arraycopy(info.macICV, 0, data, iReadIndex, info.macICVLen);
						iReadIndex += info.macICVLen;
					}

					data[iReadIndex++] = (byte)info.macIsKSNFixed;

					data[iReadIndex++] = (byte)info.macDerivedKeyUsage;

					data[iReadIndex++] = (byte)info.macDerivedKeyType;
				}

				// A non-zero result from pack is returned as it is, and nothing is sent.
				ret = ipcDispPacker.pack(inId, data, iReadIndex);
				if( ret == 0 && ipcDispPacker.getPackLen() > 0 )
				{
					// copy back the packed data
					System.arraycopy(ipcDispPacker.getPackBuf(), 0, data, 0, ipcDispPacker.getPackLen());
					// send the packed request to the service
					ret = mService.serviceDispatch(data);
				}
				// The packed request was copied over data, so unpack reads the service's reply
				// from that same array.
				if( ret == 0 )
				{
					iErrorNode = 2;

					ret = ipcDispPacker.unpack(ret, data);
					if( ret == 0 )
					{
						// From here ret is the service's own result code rather than a transport
						// status.
						ret = ipcDispPacker.getReturnCode();
						// get data
						if( ipcDispPacker.getDataLen() > 0 )
						{
							dataIndex = ipcDispPacker.getDataIndex();
							dataSet = 1;
						}
					}
				}
			}
			catch(Exception e){ 
				Log.d("EMVClass", e.toString());
				if( iErrorNode == 1 )
					ret = d_JAR_ERR_PACK_DATA_ERROR;
				else if( iErrorNode == 2 )
					ret = d_JAR_ERR_UNPACK_DATA_ERROR;
			}
			return ret;
		}

		/**
		 * The payload is type (1), length (4), then the data. whitelistData must hold at least
		 * whitelistDataLen bytes, and at most 2039 fit after the 9 bytes of header and fields.
		 */
		public final short whitelistSet(byte type,byte[] whitelistData,int whitelistDataLen)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "whitelistSet");
			short ret = -1;
			try
			{
				byte[] buf = new byte[2048];
				int iOffset = 4 + 0;
				int iLen = 0;
				// INPUT //
				buf[iOffset++] = type;
				buf[iOffset++] = (byte)(whitelistDataLen>>24);
				buf[iOffset++] = (byte)(whitelistDataLen>>16);
				buf[iOffset++] = (byte)(whitelistDataLen>>8);
				buf[iOffset++] = (byte)whitelistDataLen;
				if(whitelistDataLen > 0)
				{
					System.arraycopy(whitelistData, 0, buf, iOffset, whitelistDataLen);
					iOffset += whitelistDataLen;
				}
				// For a 100-byte whitelist the payload length is 1 + 4 + 100 = 105.
				iLen = iOffset - 4;
				buf[0] = (byte)(iLen>>24);
				buf[1] = (byte)(iLen>>16);
				buf[2] = (byte)(iLen>>8);
				buf[3] = (byte)iLen;

				ret = (short)mService.whitelistSet(buf);

				iOffset = 0;
				iLen = 0;
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<24);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<16);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<8);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<0);  

			}catch(Exception e){Log.d("EMVClass", e.toString());}

			return ret;
		}

		/**
		 * Uses command id 0x1002, shared with the three masking calls. The first payload byte
		 * picks the operation, and here it is 0x00.
		 */
		public final int setMaskChar(byte padChar)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "setMaskChar(DP)");

			byte[] data = new byte[2048];

			int iErrorNode = 0;
			int iReadIndex = 0;
			int dataIndex = 0;
			int dataSet = 0;
			SrvcDispatchPacker ipcDispPacker = new SrvcDispatchPacker();
			int ret = d_JAR_ERR_FUN_NOT_PERFORM;
			int inId = d_CMD_EMV_SET_SECURE_DATA_MASK;

			try
			{
				iErrorNode = 1;
				iReadIndex = 0;

				// pack data: type 0, four reserved zeros, 01, the character (as the mask-digit
				// calls pack theirs; it went out in a reserved byte, with 0 as its value)
				data[iReadIndex++] = d_TYPE_MASK_CHAR;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x01;
				data[iReadIndex++] = padChar;

				ret = ipcDispPacker.pack(inId, data, iReadIndex);
				if( ret == 0 && ipcDispPacker.getPackLen() > 0 )
				{
					// copy back the packed data
					System.arraycopy(ipcDispPacker.getPackBuf(), 0, data, 0, ipcDispPacker.getPackLen());
					// send the packed request to the service
					ret = mService.serviceDispatch(data);
				}
				if( ret == 0 )
				{
					iErrorNode = 2;

					ret = ipcDispPacker.unpack(ret, data);
					if( ret == 0 )
					{
						ret = ipcDispPacker.getReturnCode();
						// get data
						if( ipcDispPacker.getDataLen() > 0 )
						{
							dataIndex = ipcDispPacker.getDataIndex();
							dataSet = 1;
						}
					}
				}
			}
			catch(Exception e){ 
				Log.d("EMVClass", e.toString());
				if( iErrorNode == 1 )
					ret = d_JAR_ERR_PACK_DATA_ERROR;
				else if( iErrorNode == 2 )
					ret = d_JAR_ERR_UNPACK_DATA_ERROR;
			}
			return ret;
		}

		public final int maskPANDigits1To6(byte padChar)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "maskPANDigits1To6(DP)");

			byte[] data = new byte[2048];

			int iErrorNode = 0;
			int iReadIndex = 0;
			int dataIndex = 0;
			int dataSet = 0;
			SrvcDispatchPacker ipcDispPacker = new SrvcDispatchPacker();
			int ret = d_JAR_ERR_FUN_NOT_PERFORM;
			int inId = d_CMD_EMV_SET_SECURE_DATA_MASK;

			try
			{
				iErrorNode = 1;
				iReadIndex = 0;

				// pack data
				data[iReadIndex++] = d_TYPE_MASK_PAN_1_TO_6;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x01;
				data[iReadIndex++] = padChar;

				ret = ipcDispPacker.pack(inId, data, iReadIndex);
				if( ret == 0 && ipcDispPacker.getPackLen() > 0 )
				{
					// copy back the packed data
					System.arraycopy(ipcDispPacker.getPackBuf(), 0, data, 0, ipcDispPacker.getPackLen());
					// send the packed request to the service
					ret = mService.serviceDispatch(data);
				}
				if( ret == 0 )
				{
					iErrorNode = 2;

					ret = ipcDispPacker.unpack(ret, data);
					if( ret == 0 )
					{
						ret = ipcDispPacker.getReturnCode();
						// get data
						if( ipcDispPacker.getDataLen() > 0 )
						{
							dataIndex = ipcDispPacker.getDataIndex();
							dataSet = 1;
						}
					}
				}
			}
			catch(Exception e){ 
				Log.d("EMVClass", e.toString());
				if( iErrorNode == 1 )
					ret = d_JAR_ERR_PACK_DATA_ERROR;
				else if( iErrorNode == 2 )
					ret = d_JAR_ERR_UNPACK_DATA_ERROR;
			}
			return ret;
		}

		public final int maskPANDigits13To16(byte padChar)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "maskPANDigits13To16(DP)");

			byte[] data = new byte[2048];

			int iErrorNode = 0;
			int iReadIndex = 0;
			int dataIndex = 0;
			int dataSet = 0;
			SrvcDispatchPacker ipcDispPacker = new SrvcDispatchPacker();
			int ret = d_JAR_ERR_FUN_NOT_PERFORM;
			int inId = d_CMD_EMV_SET_SECURE_DATA_MASK;

			try
			{
				iErrorNode = 1;
				iReadIndex = 0;

				// pack data
				data[iReadIndex++] = d_TYPE_MASK_PAN_13_TO_16;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x01;
				data[iReadIndex++] = padChar;

				ret = ipcDispPacker.pack(inId, data, iReadIndex);
				if( ret == 0 && ipcDispPacker.getPackLen() > 0 )
				{
					// copy back the packed data
					System.arraycopy(ipcDispPacker.getPackBuf(), 0, data, 0, ipcDispPacker.getPackLen());
					// send the packed request to the service
					ret = mService.serviceDispatch(data);
				}
				if( ret == 0 )
				{
					iErrorNode = 2;

					ret = ipcDispPacker.unpack(ret, data);
					if( ret == 0 )
					{
						ret = ipcDispPacker.getReturnCode();
						// get data
						if( ipcDispPacker.getDataLen() > 0 )
						{
							dataIndex = ipcDispPacker.getDataIndex();
							dataSet = 1;
						}
					}
				}
			}
			catch(Exception e){ 
				Log.d("EMVClass", e.toString());
				if( iErrorNode == 1 )
					ret = d_JAR_ERR_PACK_DATA_ERROR;
				else if( iErrorNode == 2 )
					ret = d_JAR_ERR_UNPACK_DATA_ERROR;
			}
			return ret;
		}

		public final int maskEXPDigits1To4(byte padChar)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "maskEXPDigits1To4(DP)");

			byte[] data = new byte[2048];

			int iErrorNode = 0;
			int iReadIndex = 0;
			int dataIndex = 0;
			int dataSet = 0;
			SrvcDispatchPacker ipcDispPacker = new SrvcDispatchPacker();
			int ret = d_JAR_ERR_FUN_NOT_PERFORM;
			int inId = d_CMD_EMV_SET_SECURE_DATA_MASK;

			try
			{
				iErrorNode = 1;
				iReadIndex = 0;

				// pack data
				data[iReadIndex++] = d_TYPE_MASK_EXP;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x01;
				data[iReadIndex++] = padChar;

				ret = ipcDispPacker.pack(inId, data, iReadIndex);
				if( ret == 0 && ipcDispPacker.getPackLen() > 0 )
				{
					// copy back the packed data
					System.arraycopy(ipcDispPacker.getPackBuf(), 0, data, 0, ipcDispPacker.getPackLen());
					// send the packed request to the service
					ret = mService.serviceDispatch(data);
				}
				if( ret == 0 )
				{
					iErrorNode = 2;

					ret = ipcDispPacker.unpack(ret, data);
					if( ret == 0 )
					{
						ret = ipcDispPacker.getReturnCode();
						// get data
						if( ipcDispPacker.getDataLen() > 0 )
						{
							dataIndex = ipcDispPacker.getDataIndex();
							dataSet = 1;
						}
					}
				}
			}
			catch(Exception e){ 
				Log.d("EMVClass", e.toString());
				if( iErrorNode == 1 )
					ret = d_JAR_ERR_PACK_DATA_ERROR;
				else if( iErrorNode == 2 )
					ret = d_JAR_ERR_UNPACK_DATA_ERROR;
			}
			return ret;
		}

        /**
         * Sends a fixed seven-byte payload ending in bMask under function code 4098, and returns
         * the service's return code.
         */
        public final int maskCSCDigits1To3(byte bMask) {
            EMVTool.Debugger.c_addStr("EMVClass", "maskCSCDigits1To3(DP)");
            int nPackBufLen = 2048;
            byte[] pPackBuf = new byte[nPackBufLen];
            int nFunctionPhase = 0;
            boolean bCompleteFunctionCall = false;
            SrvcDispatchPacker pack = new SrvcDispatchPacker();
            int ret = d_JAR_ERR_FUN_NOT_PERFORM;
            int nFunctionCode = d_CMD_EMV_SET_SECURE_DATA_MASK;

            try {
                nFunctionPhase = 1;
                int pos = 0;
                pPackBuf[pos] = d_TYPE_MASK_SC;
                pos += 1;
                pPackBuf[pos] = 0;
                pos += 1;
                pPackBuf[pos] = 0;
                pos += 1;
                pPackBuf[pos] = 0;
                pos += 1;
                pPackBuf[pos] = 0;
                pos += 1;
                pPackBuf[pos] = 1;
                pos += 1;
                pPackBuf[pos] = bMask;
                pos += 1;

                ret = pack.pack(nFunctionCode, pPackBuf, pos);
                if (ret == 0) {
                    if (pack.getPackLen() > 0) {
                        // serviceDispatch is given the packed frame in pPackBuf, and unpack then
                        // reads the reply from that same array.
                        System.arraycopy(pack.getPackBuf(), 0, pPackBuf, 0, pack.getPackLen());
                        ret = this.mService.serviceDispatch(pPackBuf);
                    }

                    if (ret == 0) {
                        // The phase is advanced before unpack, so an exception while parsing the
                        // reply yields 234946563 rather than 234946562.
                        nFunctionPhase = 2;
                        ret = pack.unpack(ret, pPackBuf);
                        if (ret == 0) {
                            ret = pack.getReturnCode();
                            if (pack.getDataLen() > 0) {
                                pos = pack.getDataIndex();
                                bCompleteFunctionCall = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nFunctionPhase == 1) {
                    ret = d_JAR_ERR_PACK_DATA_ERROR;
                } else if (nFunctionPhase == 2) {
                    ret = d_JAR_ERR_UNPACK_DATA_ERROR;
                }
            }

            return ret;
        }

        /**
         * Payload is a count byte, then one record per AID: length byte, AID bytes, ASI byte.
         * Example: two 7-byte AIDs give dataLen = 1 + 2 * (1 + 7 + 1) = 19.
         */
        public int applicationListSetINTERNAL(byte aidQty, EMVApplicationPara[] appList) {
            EMVTool.Debugger.c_addStr("EMVClass", "applicationListSet");
            int nPackBufLen = 2048;
            byte[] pPackBuf = new byte[nPackBufLen];
            int nFunctionPhase = 0;
            // nFunctionPhase never leaves 0 here, so any exception, such as a null entry or an aid
            // array shorter than aidLen, returns 65535.
            int ret = 65535;

            try {
                int pos = 4;
                // aidQty is signed. A count of 128 or more arrives negative, so the loop writes no
                // records while the count byte is still sent.
                pPackBuf[pos] = aidQty;
                pos += 1;
                for (byte i = 0; i < aidQty; i++) {
                    pPackBuf[pos] = appList[i].aidLen;
                    pos += 1;
                    System.arraycopy(appList[i].aid, 0, pPackBuf, pos, appList[i].aidLen);
                    pos += appList[i].aidLen;
                    pPackBuf[pos] = appList[i].asi;
                    pos += 1;
                }

                // The length header counts everything after its own four bytes.
                int dataLen = pos - 4;

                pPackBuf[0] = (byte) (dataLen >> 24);
                pPackBuf[1] = (byte) (dataLen >> 16);
                pPackBuf[2] = (byte) (dataLen >> 8);
                pPackBuf[3] = (byte) (dataLen >> 0);

                ret = mService.appListSet(pPackBuf);
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nFunctionPhase == 1) {
                    ret = d_JAR_ERR_PACK_DATA_ERROR;
                } else if (nFunctionPhase == 2) {
                    ret = d_JAR_ERR_UNPACK_DATA_ERROR;
                } else if (nFunctionPhase == 3) {
                    ret = d_JAR_ERR_SERVICE_ERROR;
                }
            }

            return ret;
        }

        /**
         * The caller supplies the whole frame, including the length header. Input longer than 2048
         * bytes throws and returns -1, and the service result is truncated to 16 bits.
         */
        public final short appListSetSERIAL(byte[] pAppListPara) {
            Log.d("EMVClass", "appListSet2");

            byte[] buf = new byte[2048];
            int ret = -1;
            try {
                System.arraycopy(pAppListPara, 0, buf, 0, pAppListPara.length);

                ret = mService.appListSet(buf);
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
            }

            return (short) ret;
        }

        public int capkSetINTERNAL(byte[] rid, CAPublicKey capk) {
            EMVTool.Debugger.c_addStr("EMVClass", "capkSet");
            byte[] buf = new byte[2048];
            int ret = 65535;
            int nFunctionPhase = 0;
            try {
                nFunctionPhase = 1;
                // Writing starts at 5 because byte 4 holds the action, written after the body. The
                // length at 0..3 includes that action byte. Example: modulusLen 128 and
                // exponentLen 1 end at pos 164, so dataLen = 160.
                int pos = 5;
                System.arraycopy(rid, 0, buf, pos, 5);
                pos += 5;
                buf[pos] = capk.index;
                pos += 1;
                // The modulus length takes two big-endian bytes and the exponent length takes one
                // byte.
                buf[pos] = (byte) (capk.modulusLen >> 8);
                pos += 1;
                buf[pos] = (byte) (capk.modulusLen >> 0);
                pos += 1;
                System.arraycopy(capk.modulus, 0, buf, pos, capk.modulusLen);
                pos += capk.modulusLen;
                buf[pos] = (byte) capk.exponentLen;
                pos += 1;
                System.arraycopy(capk.exponent, 0, buf, pos, capk.exponentLen);
                pos += capk.exponentLen;
                // The hash length is always sent as 20, so capk.hash must hold at least 20 bytes.
                // Otherwise arraycopy throws and 234946562 is returned.
                buf[pos] = 20;
                pos += 1;
                System.arraycopy(capk.hash, 0, buf, pos, 20);
                pos += 20;

                int dataLen = pos - 4;

                buf[0] = (byte) (dataLen >> 24);
                buf[1] = (byte) (dataLen >> 16);
                buf[2] = (byte) (dataLen >> 8);
                buf[3] = (byte) (dataLen >> 0);

                // action: set
                buf[4] = 0;

                // While capkSet runs, nFunctionPhase is 3, so an exception thrown by the service
                // call maps to 234946570.
                nFunctionPhase = 3;
                ret = mService.capkSet(buf);
                nFunctionPhase = 2;
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nFunctionPhase == 1) {
                    ret = d_JAR_ERR_PACK_DATA_ERROR;
                } else if (nFunctionPhase == 2) {
                    ret = d_JAR_ERR_UNPACK_DATA_ERROR;
                } else if (nFunctionPhase == 3) {
                    ret = d_JAR_ERR_SERVICE_ERROR;
                }
            }
            return ret;
        }

        /**
         * Uses the same frame as capkSetINTERNAL with action 1: RID, index, then four zero bytes.
         * dataLen is always 11.
         */
        public int capkDeleteINTERNAL(byte[] rid, byte index) {
            EMVTool.Debugger.c_addStr("EMVClass", "capkDelete");
            byte[] buf = new byte[2048];
            int ret = 65535;
            int nFunctionPhase = 0;
            try {
                nFunctionPhase = 1;
                int pos = 5;
                System.arraycopy(rid, 0, buf, pos, 5);
                pos += 5;
                buf[pos] = index;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;

                int dataLen = pos - 4;

                buf[0] = (byte) (dataLen >> 24);
                buf[1] = (byte) (dataLen >> 16);
                buf[2] = (byte) (dataLen >> 8);
                buf[3] = (byte) (dataLen >> 0);

                // action: delete one key
                buf[4] = 1;

                nFunctionPhase = 3;
                ret = mService.capkSet(buf);
                nFunctionPhase = 2;
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nFunctionPhase == 1) {
                    ret = d_JAR_ERR_PACK_DATA_ERROR;
                } else if (nFunctionPhase == 2) {
                    ret = d_JAR_ERR_UNPACK_DATA_ERROR;
                } else if (nFunctionPhase == 3) {
                    ret = d_JAR_ERR_SERVICE_ERROR;
                }
            }
            return ret;
        }

        /**
         * Ten zero bytes stand where RID, index and padding go. That keeps dataLen at 11, the same
         * as a single delete.
         */
        public int capkDeleteAllINTERNAL() {
            EMVTool.Debugger.c_addStr("EMVClass", "capkDeleteAll");
            byte[] buf = new byte[2048];
            int ret = 65535;
            int nFunctionPhase = 0;
            try {
                nFunctionPhase = 1;
                int pos = 5;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;

                int dataLen = pos - 4;

                buf[0] = (byte) (dataLen >> 24);
                buf[1] = (byte) (dataLen >> 16);
                buf[2] = (byte) (dataLen >> 8);
                buf[3] = (byte) (dataLen >> 0);

                // action: delete all keys
                buf[4] = 2;

                nFunctionPhase = 3;
                ret = mService.capkSet(buf);
                nFunctionPhase = 2;
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nFunctionPhase == 1) {
                    ret = d_JAR_ERR_PACK_DATA_ERROR;
                } else if (nFunctionPhase == 2) {
                    ret = d_JAR_ERR_UNPACK_DATA_ERROR;
                } else if (nFunctionPhase == 3) {
                    ret = d_JAR_ERR_SERVICE_ERROR;
                }
            }
            return ret;
        }

        /**
         * Returns 522 without contacting the service when paraQty is not positive, paras is null,
         * or any of the first paraQty entries is null. Keys go out in batches of up to three. The
         * returned value comes from the last batch processed.
         */
        public int capkSetExINTERNAL(int paraQty, CAPublicKeyEx[] paras) {
            EMVTool.Debugger.c_addStr("EMVClass", "capkSetEx");
            int nPackBufLen = 2048;
            byte[] pPackBuf = new byte[nPackBufLen];
            int nFunctionPhase = 0;
            boolean bCompleteFunctionCall = false;
            SrvcDispatchPacker pack = new SrvcDispatchPacker();
            int ret = d_JAR_ERR_FUN_NOT_PERFORM;
            int nFunctionCode = d_CMD_EMV_CAPK_SET_EX;

            try {
                int k = 0;
                boolean bTransactionEnd = false;
                int nMaxSendNum = 3;

                if (paraQty <= 0 || paras == null) {
                    return d_EMVAPLIB_ERR_INVALID_INPUT_PARA;
                }

                for (int j = 0; j < paraQty; j++) {
                    if (paras[j] == null) {
                        return d_EMVAPLIB_ERR_INVALID_INPUT_PARA;
                    }
                }

                nFunctionPhase = 1;
                // keys are sent in batches of at most nMaxSendNum until one is rejected
                while ((k < paraQty) && (!bTransactionEnd)) {
                    byte sendNum = 0;
                    // Each batch rebuilds from byte 6 (length at 0..3, key count at 4..5). This
                    // overwrites both the previous batch and the packed frame left in the same
                    // buffer.
                    int pos = 6;

                    while ((k < paraQty) && (sendNum < nMaxSendNum)) {
                        // Each key takes 35 + modulusLen + exponentLen bytes. Example: three keys
                        // with a 248-byte modulus and a 3-byte exponent take 858 bytes, so pos
                        // ends at 864 and dataLen is 860.
                        pPackBuf[pos] = (byte) (paras[k].version >> 24);
                        pos += 1;
                        pPackBuf[pos] = (byte) (paras[k].version >> 16);
                        pos += 1;
                        pPackBuf[pos] = (byte) (paras[k].version >> 8);
                        pos += 1;
                        pPackBuf[pos] = (byte) (paras[k].version >> 0);
                        pos += 1;
                        pPackBuf[pos] = paras[k].action;
                        pos += 1;
                        System.arraycopy(paras[k].rid, 0, pPackBuf, pos, 5);
                        pos += 5;
                        pPackBuf[pos] = paras[k].index;
                        pos += 1;
                        pPackBuf[pos] = (byte) (paras[k].modulusLen >> 8);
                        pos += 1;
                        pPackBuf[pos] = (byte) (paras[k].modulusLen >> 0);
                        pos += 1;
                        System.arraycopy(paras[k].modulus, 0, pPackBuf, pos, paras[k].modulusLen);
                        pos += paras[k].modulusLen;
                        pPackBuf[pos] = (byte) paras[k].exponentLen;
                        pos += 1;
                        System.arraycopy(paras[k].exponent, 0, pPackBuf, pos, paras[k].exponentLen);
                        pos += paras[k].exponentLen;
                        pPackBuf[pos] = 20;
                        pos += 1;
                        System.arraycopy(paras[k].hash, 0, pPackBuf, pos, 20);
                        pos += 20;

                        sendNum = (byte) (sendNum + 1);
                        k += 1;
                    }

                    // dataLen includes the two key-count bytes.
                    int dataLen = pos - 4;

                    pPackBuf[0] = (byte) (dataLen >> 24);
                    pPackBuf[1] = (byte) (dataLen >> 16);
                    pPackBuf[2] = (byte) (dataLen >> 8);
                    pPackBuf[3] = (byte) (dataLen >> 0);

                    pPackBuf[4] = (byte) (sendNum >> 8);
                    pPackBuf[5] = sendNum;

                    ret = pack.pack(nFunctionCode, pPackBuf, pos);
                    if (ret == 0) {
                        if (pack.getPackLen() > 0) {
                            System.arraycopy(pack.getPackBuf(), 0, pPackBuf, 0, pack.getPackLen());
                            ret = this.mService.serviceDispatch(pPackBuf);
                        }

                        if (ret == 0) {
                            nFunctionPhase = 2;
                            ret = pack.unpack(ret, pPackBuf);
                            if (ret == 0) {
                                ret = pack.getReturnCode();
                                if (pack.getDataLen() > 0) {
                                    pos = pack.getDataIndex();
                                    bCompleteFunctionCall = true;
                                }
                            }
                        }
                    }
                    // A failed pack, dispatch or unpack, or a nonzero service return code, ends
                    // the loop. Keys from batches already accepted stay sent, since no request is
                    // made to revert them.
                    bTransactionEnd = ret != 0;
                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nFunctionPhase == 1) {
                    ret = d_JAR_ERR_PACK_DATA_ERROR;
                } else if (nFunctionPhase == 2) {
                    ret = d_JAR_ERR_UNPACK_DATA_ERROR;
                }
            }

            return ret;
        }

        /**
         * The caller supplies the whole frame. Input over 2048 bytes throws and returns -1, and
         * the result is truncated to 16 bits.
         */
        public final short capkSetSERIAL(byte[] ppCAPK) {
            Log.d("EMVClass", "capkSet2");

            byte[] buf = new byte[2048];
            int ret = -1;
            try {
                System.arraycopy(ppCAPK, 0, buf, 0, ppCAPK.length);

                ret = mService.capkSet(buf);
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
            }
            return (short) ret;
        }

        /**
         * Frame: the 4-byte length is dataLen + 3, covering the action byte and the 2-byte inner
         * length. Then come the action byte, the inner length (dataLen) and the tag records.
         */
        public int terminalTagsSetINTERNAL(byte tagQty, TlvData[] tagData) {
            EMVTool.Debugger.c_addStr("EMVClass", "terminalTagsSet");
            byte[] buf = new byte[2048];
            int ret = 65535;
            int nFunctionPhase = 0;
            try {
                nFunctionPhase = 1;
                // Records start at 7, after the length, action and inner-length fields.
                int pos = 7;
                for (byte j = 0; j < tagQty; j++) {
                    if (bTagMode == 3) {
                        int nOutLen = 0;
                        // In mode 3 each tag is packed into a 256-byte scratch buffer. A packing
                        // failure returns 515 before anything is sent.
                        byte[] buffTLV = new byte[256];
                        int[] nTLVLen = new int[1];
                        nTLVLen[0] = 0;
                        int nRetCode = EMVTool.TLV_Fun.TLV_Pack(tagData[j], buffTLV, nOutLen, nTLVLen, 256);
                        if (nRetCode != 0) {
                            EMVTool.Debugger.addInt("EMVClass", "TLV Pack Failed", nRetCode);
                            return 515;
                        }

                        System.arraycopy(buffTLV, 0, buf, pos, nTLVLen[0]);
                        pos += nTLVLen[0];
                    } else {
                        // Outside mode 3, the low 16 bits of tag and len are written big-endian,
                        // and value must hold at least len bytes.
                        buf[pos] = (byte) (tagData[j].tag >> 8);
                        pos += 1;
                        buf[pos] = (byte) (tagData[j].tag >> 0);
                        pos += 1;
                        buf[pos] = (byte) (tagData[j].len >> 8);
                        pos += 1;
                        buf[pos] = (byte) (tagData[j].len >> 0);
                        pos += 1;
                        System.arraycopy(tagData[j].value, 0, buf, pos, tagData[j].len);
                        pos += tagData[j].len;
                    }
                }

                int dataLen = pos - 7;

                // Example outside mode 3: tags with 3 and 5 value bytes give dataLen = 7 + 9 = 16.
                // The outer length is then 19 and the inner length bytes are 0x00 0x10.
                buf[0] = (byte) (dataLen + 2 + 1 >> 24);
                buf[1] = (byte) (dataLen + 2 + 1 >> 16);
                buf[2] = (byte) (dataLen + 2 + 1 >> 8);
                buf[3] = (byte) (dataLen + 2 + 1 >> 0);

                // action: set tags
                buf[4] = 0;
                buf[5] = (byte) (dataLen >> 8);
                buf[6] = (byte) (dataLen >> 0);

                nFunctionPhase = 3;
                ret = mService.terminalTagsSet(buf);
                nFunctionPhase = 2;
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nFunctionPhase == 1) {
                    ret = d_JAR_ERR_PACK_DATA_ERROR;
                } else if (nFunctionPhase == 2) {
                    ret = d_JAR_ERR_UNPACK_DATA_ERROR;
                } else if (nFunctionPhase == 3) {
                    ret = d_JAR_ERR_SERVICE_ERROR;
                }
            }
            return ret;
        }

        /**
         * Sends tlvDataArray.version and, on a zero result, parses the reply that the service
         * leaves in buf. tlvData is replaced by a new array sized from the reply.
         */
        public int terminalTagsGetExINTERNAL(TlvDataArray tlvDataArray) {
            EMVTool.Debugger.c_addStr("EMVClass", "terminalTagsGetEx");
            byte[] buf = new byte[2048];
            int ret = 65535;
            int pos = 0;
            int nFunctionPhase = 0;
            try {
                pos = 4;
                nFunctionPhase = 1;

                buf[pos] = (byte) (tlvDataArray.version >> 24);
                pos += 1;
                buf[pos] = (byte) (tlvDataArray.version >> 16);
                pos += 1;
                buf[pos] = (byte) (tlvDataArray.version >> 8);
                pos += 1;
                buf[pos] = (byte) (tlvDataArray.version >> 0);
                pos += 1;

                int dataLen = pos - 4;

                buf[0] = (byte) (dataLen >> 24);
                buf[1] = (byte) (dataLen >> 16);
                buf[2] = (byte) (dataLen >> 8);
                buf[3] = (byte) (dataLen >> 0);
                nFunctionPhase = 3;
                ret = mService.terminalTagsGetEx(buf);
                nFunctionPhase = 2;
                if (ret == 0) {
                    // response: 4-byte length, 4-byte tag count, then the tags
                    pos = 0;
                    int packLen = (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 24) + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 16) + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 8) + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 0);

                    tlvDataArray.tlvDataNum = 0;
                    tlvDataArray.tlvDataNum += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 24);
                    tlvDataArray.tlvDataNum += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 16);
                    tlvDataArray.tlvDataNum += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 8);
                    tlvDataArray.tlvDataNum += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 0);

                    EMVTool.Debugger.addInt("EMVClass", "tlvDataArray.tlvDataNum", tlvDataArray.tlvDataNum);

                    // The count comes from the reply. If its top byte is 0x80 or more the size is
                    // negative, and the allocation throws. Any such exception, including reading
                    // past 2048 bytes, returns 234946563 because nFunctionPhase is already 2.
                    tlvDataArray.tlvData = new TlvData[tlvDataArray.tlvDataNum];
                    for (int k = 0; k < tlvDataArray.tlvDataNum; k++) {
                        tlvDataArray.tlvData[k] = new TlvData();
                        // Every parsed entry is marked version 1 whatever version was requested.
                        tlvDataArray.tlvData[k].version = 1;

                        if (bTagMode == 3) {
                            int[] nTLVLen = new int[1];
                            nTLVLen[0] = 0;
                            // TLV_GetTLV fills tlvData[k] from buf at pos and reports the bytes it
                            // consumed in nTLVLen[0]. On failure 515 is returned, and entries
                            // already parsed stay in tlvDataArray.
                            int nRetCode = EMVTool.TLV_Fun.TLV_GetTLV(buf, pos, tlvDataArray.tlvData, k, nTLVLen);
                            if (nRetCode != 0) {
                                EMVTool.Debugger.addInt("EMVClass", "Get TLV Failed", nRetCode);
                                return 515;
                            }

                            pos += nTLVLen[0];
                        } else {
                            tlvDataArray.tlvData[k].tag = 0;
                            tlvDataArray.tlvData[k].tag += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 8);
                            tlvDataArray.tlvData[k].tag += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 0);

                            tlvDataArray.tlvData[k].len = 0;
                            tlvDataArray.tlvData[k].len += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 8);
                            tlvDataArray.tlvData[k].len += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 0);

                            tlvDataArray.tlvData[k].value = new byte[tlvDataArray.tlvData[k].len];

                            System.arraycopy(buf, pos, tlvDataArray.tlvData[k].value, 0, tlvDataArray.tlvData[k].len);

                            pos += tlvDataArray.tlvData[k].len;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nFunctionPhase == 1) {
                    return d_JAR_ERR_PACK_DATA_ERROR;
                }
                if (nFunctionPhase == 2) {
                    return d_JAR_ERR_UNPACK_DATA_ERROR;
                }
                if (nFunctionPhase == 3) {
                    return d_JAR_ERR_SERVICE_ERROR;
                }
            }
            return ret;
        }

        /**
         * Same frame as terminalTagsSetINTERNAL with action 1. The records are tag numbers only,
         * with no lengths or values.
         */
        public int terminalConfigDeleteINTERNAL(byte tagQty, int[] tagList) {
            EMVTool.Debugger.c_addStr("EMVClass", "terminalConfigDelete");
            byte[] buf = new byte[2048];
            int ret = 65535;
            int nFunctionPhase = 0;
            try {
                nFunctionPhase = 1;
                int pos = 7;
                for (byte j = 0; j < tagQty; j++) {
                    if (bTagMode == 3) {
                        // In mode 3 the tag's width comes from TLV_GetTagLen and its low bytes are
                        // written big-endian. For example, tag 0x9F1A at width 2 becomes 0x9F
                        // 0x1A. Any width outside 1..4 returns 515 before sending.
                        int nRetCode = EMVTool.TLV_Fun.TLV_GetTagLen(tagList[j]);
                        if (nRetCode == 1) {
                            buf[pos] = (byte) tagList[j];
                            pos += 1;
                        } else if (nRetCode == 2) {
                            buf[pos] = (byte) (tagList[j] >> 8);
                            pos += 1;
                            buf[pos] = (byte) (tagList[j] >> 0);
                            pos += 1;
                        } else if (nRetCode == 3) {
                            buf[pos] = (byte) (tagList[j] >> 16);
                            pos += 1;
                            buf[pos] = (byte) (tagList[j] >> 8);
                            pos += 1;
                            buf[pos] = (byte) (tagList[j] >> 0);
                            pos += 1;
                        } else if (nRetCode == 4) {
                            buf[pos] = (byte) (tagList[j] >> 24);
                            pos += 1;
                            buf[pos] = (byte) (tagList[j] >> 16);
                            pos += 1;
                            buf[pos] = (byte) (tagList[j] >> 8);
                            pos += 1;
                            buf[pos] = (byte) (tagList[j] >> 0);
                            pos += 1;
                        } else {
                            EMVTool.Debugger.addInt("EMVClass", "Tag not support", nRetCode);
                            return 515;
                        }
                    } else {
                        // Outside mode 3 every tag takes exactly two bytes.
                        buf[pos] = (byte) (tagList[j] >> 8);
                        pos += 1;
                        buf[pos] = (byte) (tagList[j] >> 0);
                        pos += 1;
                    }
                }

                int dataLen = pos - 7;

                buf[0] = (byte) (dataLen + 2 + 1 >> 24);
                buf[1] = (byte) (dataLen + 2 + 1 >> 16);
                buf[2] = (byte) (dataLen + 2 + 1 >> 8);
                buf[3] = (byte) (dataLen + 2 + 1 >> 0);

                // action: delete listed tags
                buf[4] = 1;
                buf[5] = (byte) (dataLen >> 8);
                buf[6] = (byte) (dataLen >> 0);

                nFunctionPhase = 3;
                ret = mService.terminalTagsSet(buf);
                nFunctionPhase = 2;
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nFunctionPhase == 1) {
                    ret = d_JAR_ERR_PACK_DATA_ERROR;
                } else if (nFunctionPhase == 2) {
                    ret = d_JAR_ERR_UNPACK_DATA_ERROR;
                } else if (nFunctionPhase == 3) {
                    ret = d_JAR_ERR_SERVICE_ERROR;
                }
            }
            return ret;
        }

        /**
         * No tag records, so dataLen is 0, the outer length is 3 and the inner length is 0.
         */
        public int terminalConfigDeleteAllINTERNAL() {
            EMVTool.Debugger.c_addStr("EMVClass", "terminalConfigDeleteAll");
            byte[] buf = new byte[2048];
            int ret = 65535;
            int nFunctionPhase = 0;
            try {
                nFunctionPhase = 1;
                int pos = 7;

                int dataLen = pos - 7;

                buf[0] = (byte) (dataLen + 2 + 1 >> 24);
                buf[1] = (byte) (dataLen + 2 + 1 >> 16);
                buf[2] = (byte) (dataLen + 2 + 1 >> 8);
                buf[3] = (byte) (dataLen + 2 + 1 >> 0);

                // action: delete all tags
                buf[4] = 2;
                buf[5] = (byte) (dataLen >> 8);
                buf[6] = (byte) (dataLen >> 0);

                nFunctionPhase = 3;
                ret = mService.terminalTagsSet(buf);
                nFunctionPhase = 2;
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nFunctionPhase == 1) {
                    ret = d_JAR_ERR_PACK_DATA_ERROR;
                } else if (nFunctionPhase == 2) {
                    ret = d_JAR_ERR_UNPACK_DATA_ERROR;
                } else if (nFunctionPhase == 3) {
                    ret = d_JAR_ERR_SERVICE_ERROR;
                }
            }
            return ret;
        }

        /**
         * The caller supplies the whole frame. Input over 2048 bytes throws and returns -1, and
         * the result is truncated to 16 bits.
         */
        public final short terminalTagsSetSERIAL(byte[] ppTerminalTagList) {
            Log.d("EMVClass", "terminalTagsSet2");
            byte[] buf = new byte[2048];
            int ret = -1;
            try {
                System.arraycopy(ppTerminalTagList, 0, buf, 0, ppTerminalTagList.length);

                ret = mService.terminalTagsSet(buf);
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
            }
            return (short) ret;
        }


		/**
		 * Set one or more tags in the application configuration record
		 *
		 * @param tagsArr					Tag IDs
		 * @param tagsLen					Number of bytes in tagsArr
		 * @param num						Number of entries in tlvDatas
		 * @param tlvDatas					Tag data to set
		 *
		 * @return 0 on success, 517 if packing a TLV fails, otherwise an error code
		 */
		public int appConfigSetINTERNAL( byte[] tagsArr, byte tagsLen, byte num, TlvData[] tlvDatas )
		{
			Log.d("EMVClass", "appConfigSet");

			byte[] tmpTagsArr = new byte[2048];

			int index;
			// This value is returned only if the service call is never reached without an
			// exception. Every normal path overwrites it with the service result.
			int retval = 65535;
			
			// nFunctionPhase records the current stage, so the catch block can report where the
			// failure happened: 1 while packing, 3 during the service call, 2 after the call
			// returns.
			int nFunctionPhase = -1;
			
			try
			{
				// 前 4 bytes 為長度欄位, 第 5 byte 為命令
				index = 5;
				
				nFunctionPhase = 1;
				
				// 加入TAG IDS
				tmpTagsArr[index++] = tagsLen;
				// A negative tagsLen or a short tagsArr makes this copy throw, which is reported
				// as 234946562.
				System.arraycopy( tagsArr, 0, tmpTagsArr, index, tagsLen );
				index += tagsLen;
				
				// 先保留TAG DATA長度欄位
				int tagDataIndex = index;
				// Reserves the 2-byte total TLV length. It is filled in after the loop, once the
				// size is known.
				index+= 2;
				int tagDataLen = 0;

				for(byte i=0;i < num;i++)//fetch all TLV_Datas members
				{
					// Mode 3 uses BER-TLV packing through TLV_Pack. Any other mode writes a 2-byte
					// tag, a 2-byte length and then len value bytes. The tag and length are
					// big-endian and cut to 16 bits.
					if ( bTagMode == 3 )
					{
						byte[] buff = new byte[256];
						int[] len = new int[1]; len[0] = 0;
						
						// One packed TLV must fit in 256 bytes. A packing failure aborts with 517
						// before anything is sent.
						int ret = EMVTool.TLV_Fun.TLV_Pack( tlvDatas[i], buff, 0, len, 256 );
						if ( ret != 0 )
						{
							EMVTool.Debugger.addInt("EMVClass", "TLV Pack Failed", ret);
							return 517;
						}
						
						System.arraycopy( buff, 0, tmpTagsArr, index, len[0] );
						index += len[0];
						tagDataLen += len[0];
					} else
					{
						//1.TAG
						tmpTagsArr[index++] = (byte)(tlvDatas[i].tag>>8);
						tagDataLen++;
						
						tmpTagsArr[index++] = (byte)(tlvDatas[i].tag);
						tagDataLen++;
						
						//2.LEN
						tmpTagsArr[index++] = (byte)(tlvDatas[i].len>>8);
						tagDataLen++;
						
						tmpTagsArr[index++] = (byte)(tlvDatas[i].len);
						tagDataLen++;
						
						//3.VALUE
						System.arraycopy( tlvDatas[i].value, 0, tmpTagsArr, index, tlvDatas[i].len );
						index += tlvDatas[i].len;
						tagDataLen += tlvDatas[i].len;
					}
				}
				
				// Writes the total into the reserved slot, big-endian and cut to 16 bits. Anything
				// past the 2048-byte frame has already thrown by this point.
				tmpTagsArr[tagDataIndex] = (byte)(tagDataLen>>8);
				tmpTagsArr[tagDataIndex+1] = (byte)tagDataLen;
				
				// Example: tagsLen 2 and one fixed-mode TLV with a 3-byte value. index goes
				// 5→6→8→10→17, so packLen is 13 and the TLV total is 7.
				int packLen = index - 4;	// 扣掉最前面 4 bytes長度欄位
				tmpTagsArr[0] = (byte)(packLen>>24);
				tmpTagsArr[1] = (byte)(packLen>>16);
				tmpTagsArr[2] = (byte)(packLen>>8);
				tmpTagsArr[3] = (byte)packLen;
				
				// 設定
				tmpTagsArr[4] = 0;
				
				// If mService is still null, the call throws and the result is reported as
				// 234946570.
				nFunctionPhase = 3;
				retval = mService.appTagsSet(tmpTagsArr);
				nFunctionPhase = 2;
			}
			catch ( Exception e )
			{
				Log.d("EMVClass", e.toString());
				if ( nFunctionPhase == 1 )
					return d_JAR_ERR_PACK_DATA_ERROR;
				else if ( nFunctionPhase == 2 )
					return d_JAR_ERR_UNPACK_DATA_ERROR;
				else if ( nFunctionPhase == 3 )
	            return d_JAR_ERR_SERVICE_ERROR;
	        }
	
	        return retval;
    }


        /**
		 * Read the requested application configuration tags
		 *
		 * @param tagSets					Tag IDs
		 * @param tagNum					Number of bytes in tagSets
		 * @param tlvDataArray				Receives the tag data; its version is sent with the request
		 * @return 0 on success, 517 if parsing a TLV fails, otherwise an error code
		 */
		public int appConfigGetExINTERNAL(byte[] tagSets, byte tagNum, TlvDataArray tlvDataArray)
		{
			Log.d("EMVClass", "appConfigGetEx");

			byte[] tmpTagsArr = new byte[2048];
			int index;	
			int retval = 65535;
			
			int nFunctionPhase = -1;
			
			try
			{
				// 加入TAG IDS (前 4 bytes 為長度欄位)
				index = 4;
				// The read request has no command byte. Its layout is a length field, the tag
				// count, the tag IDs and the 4-byte version. Example: 3 tag bytes give a packLen
				// of 1+3+4 = 8.
				nFunctionPhase = 1;
				
				tmpTagsArr[index++] = tagNum;
				System.arraycopy( tagSets, 0, tmpTagsArr, index, tagNum );
				index += tagNum;
				
				// 加入TAG DATA的VERSION
				tmpTagsArr[index++] = (byte)(tlvDataArray.version>>24);
				tmpTagsArr[index++] = (byte)(tlvDataArray.version>>16);
				tmpTagsArr[index++] = (byte)(tlvDataArray.version>>8);
				tmpTagsArr[index++] = (byte)tlvDataArray.version;
				
				int packLen = index - 4;	// 扣掉最前面 4 bytes長度欄位
				tmpTagsArr[0] = (byte)(packLen>>24);
				tmpTagsArr[1] = (byte)(packLen>>16);
				tmpTagsArr[2] = (byte)(packLen>>8);
				tmpTagsArr[3] = (byte)packLen;
				
				nFunctionPhase = 3;
				
				// The response is read back from the same buffer the request was sent in.
				retval = mService.appTagsGetEx(tmpTagsArr);
				nFunctionPhase = 2;

	            if ( retval == 0 )
	            {		            
					// The response starts with a 4-byte length, followed by a 4-byte big-endian
					// entry count and then the entries. A parse overrun here is reported as
					// 234946563.
					index = 0;
					
					int tagDataLen = 0;
					tagDataLen += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 24;
					tagDataLen += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 16;
					tagDataLen += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 8;
					tagDataLen += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 0;
	
					// 讀取TAG DATA個數
					tlvDataArray.tlvDataNum = 0;
					tlvDataArray.tlvDataNum += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 24;
					tlvDataArray.tlvDataNum += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 16;
					tlvDataArray.tlvDataNum += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 8;
					tlvDataArray.tlvDataNum += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 0;
					
					EMVTool.Debugger.addInt( "EMVClass", "tlvDataArray.tlvDataNum", tlvDataArray.tlvDataNum );
					
					// Any entries this call had already filled are replaced by a new array sized
					// from the response count.
					tlvDataArray.tlvData = new TlvData[tlvDataArray.tlvDataNum];
	
					// 將全部TAG DATA讀出來
	
					for ( int i = 0; i < tlvDataArray.tlvDataNum; i++ )
					{
						tlvDataArray.tlvData[i] = new TlvData();
						// Every returned entry is marked version 1, whatever version was sent with
						// the request.
						tlvDataArray.tlvData[i].version = 1;
						
						if ( bTagMode == 3 )
						{
							int[] len = new int[1]; len[0] = 0;
							// TLV_GetTLV fills tlvData[i] and reports the number of bytes it
							// consumed in len[0]. That count advances the cursor.
							int ret = EMVTool.TLV_Fun.TLV_GetTLV( tmpTagsArr, index, tlvDataArray.tlvData, i, len );						
	                	
							if ( ret != 0 )
							{
								EMVTool.Debugger.addInt("EMVClass", "Get TLV Failed", ret);
	                		    return 517;
							}
	
							index += len[0];
						} else
						{							
							// Fixed mode mirrors the set layout: a 2-byte tag, a 2-byte length and
							// then the value.
							tlvDataArray.tlvData[i].tag = 0;
							tlvDataArray.tlvData[i].tag += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 8;
							tlvDataArray.tlvData[i].tag += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 0;
							
							tlvDataArray.tlvData[i].len = 0;
							tlvDataArray.tlvData[i].len += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 8;
							tlvDataArray.tlvData[i].len += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 0;
							
							tlvDataArray.tlvData[i].value = new byte[tlvDataArray.tlvData[i].len];
							
							System.arraycopy( tmpTagsArr, index, tlvDataArray.tlvData[i].value, 0, tlvDataArray.tlvData[i].len );
							index += tlvDataArray.tlvData[i].len;
						}					
					}
	            }
	        }
	        catch ( Exception e )
			{
				Log.d("EMVClass", e.toString());
				if ( nFunctionPhase == 1 )
					return d_JAR_ERR_PACK_DATA_ERROR;
				else if ( nFunctionPhase == 2 )
					return d_JAR_ERR_UNPACK_DATA_ERROR;
				else if ( nFunctionPhase == 3 )
	            return d_JAR_ERR_SERVICE_ERROR;
	        }

	        return retval;
		}


		/**
		 * Delete one or more tags from the application configuration record
		 *
		 * @param tagSet					Tag IDs
		 * @param tagsLen					Number of bytes in tagSet
		 * @param num						Number of entries in tlvData
		 * @param tlvData					Tags to delete
		 *
		 * @return 0 on success, 517 if a tag length is not supported, otherwise an error code
		 */
		public int appConfigDeleteINTERNAL( byte[] tagSet, byte tagsLen, byte num, int[] tlvData )
		{
			Log.d("EMVClass", "appConfigDelete");

			byte[] tmpTagsArr = new byte[2048];

			int index;
			int retval = 65535;
			
			int nFunctionPhase = -1;
			
			try
			{
				// 前 4 bytes 為長度欄位, 第 5 byte 為命令
				index = 5;
				
				nFunctionPhase = 1;
				
				// 加入TAG IDS
				tmpTagsArr[index++] = tagsLen;
				System.arraycopy( tagSet, 0, tmpTagsArr, index, tagsLen );
				index += tagsLen;
				
				// 先保留TAG DATA長度欄位
				int tagDataIndex = index;
				index+= 2;
				int tagDataLen = 0;

				for(byte i=0; i < num ;i++)
				{
					if ( bTagMode == 3 )
					{
						// In mode 3 the tag is written in its own byte count, from 1 to 4 bytes,
						// high byte first. Example: a 2-byte tag gives the bytes (tag>>8) and then
						// tag. Any other length aborts with 517 and nothing is sent.
						int len = EMVTool.TLV_Fun.TLV_GetTagLen( tlvData[i] );
						
						if ( len == 1 )
						{
							tmpTagsArr[index++] = (byte)tlvData[i];
							tagDataLen++;
						} else if ( len == 2 )
						{
							tmpTagsArr[index++] = (byte)(tlvData[i]>>8);
							tagDataLen++;
							tmpTagsArr[index++] = (byte)(tlvData[i]);
							tagDataLen++;
						} else if ( len == 3 )
						{
							tmpTagsArr[index++] = (byte)(tlvData[i]>>16);
							tagDataLen++;
							tmpTagsArr[index++] = (byte)(tlvData[i]>>8);
							tagDataLen++;
							tmpTagsArr[index++] = (byte)(tlvData[i]);
							tagDataLen++;
						} else if ( len == 4 )
						{
							tmpTagsArr[index++] = (byte)(tlvData[i]>>24);
							tagDataLen++;
							tmpTagsArr[index++] = (byte)(tlvData[i]>>16);
							tagDataLen++;
							tmpTagsArr[index++] = (byte)(tlvData[i]>>8);
							tagDataLen++;
							tmpTagsArr[index++] = (byte)(tlvData[i]);
							tagDataLen++;
						} else
						{
							EMVTool.Debugger.addInt("EMVClass", "Tag not support", len);
							return 517;
						}
					} else
					{
						// Fixed mode sends only the low 16 bits of each tag.
						tmpTagsArr[index++] = (byte)(tlvData[i]>>8);
						tagDataLen++;
						
						tmpTagsArr[index++] = (byte)(tlvData[i]);
						tagDataLen++;
					}
				}
				
				tmpTagsArr[tagDataIndex] = (byte)(tagDataLen>>8);
				tmpTagsArr[tagDataIndex+1] = (byte)tagDataLen;
				
				int packLen = index - 4;	// 扣掉最前面 4 bytes長度欄位
				tmpTagsArr[0] = (byte)(packLen>>24);
				tmpTagsArr[1] = (byte)(packLen>>16);
				tmpTagsArr[2] = (byte)(packLen>>8);
				tmpTagsArr[3] = (byte)packLen;
				
				// 刪除
				tmpTagsArr[4] = 1;
				
				// Deletion uses the same service call as setting. Only command byte 1 at offset 4
				// tells them apart.
				nFunctionPhase = 3;
				retval = mService.appTagsSet(tmpTagsArr);
				nFunctionPhase = 2;

	        }
	        catch ( Exception e )
			{
				Log.d("EMVClass", e.toString());
				if ( nFunctionPhase == 1 )
					return d_JAR_ERR_PACK_DATA_ERROR;
				else if ( nFunctionPhase == 2 )
					return d_JAR_ERR_UNPACK_DATA_ERROR;
				else if ( nFunctionPhase == 3 )
	            return d_JAR_ERR_SERVICE_ERROR;
	        }
				
	        return retval;
	}

        /**
         * Delete all data from the application configuration record
         * 
         * @return 0 on success, otherwise an error code
         */
        public int appConfigDeleteAllINTERNAL()
        {
        	Log.d("EMVClass", "appConfigDeleteAll");
        	
        	 byte[] tmpTagsArr = new byte[2048];
             int index;
             
             int retval = 65535;
             
             int nFunctionPhase = -1;
        	
             try
	         {
	        	index = 0;
				
	        	// The 4 counted bytes are the command byte and three zero bytes, so the whole
	        	// frame is 8 bytes.
	        	int packLen = 4;	// 扣掉最前面 4 bytes長度欄位
	        	tmpTagsArr[index++] = (byte)(packLen>>24);
	        	tmpTagsArr[index++] = (byte)(packLen>>16);
	        	tmpTagsArr[index++] = (byte)(packLen>>8);
	        	tmpTagsArr[index++] = (byte)packLen;
	        	
	        	// 刪除TAG DATABASE
	        	tmpTagsArr[index++] = 2;
	        	tmpTagsArr[index++] = 0;
	        	tmpTagsArr[index++] = 0;
	        	tmpTagsArr[index++] = 0;
	        	
				nFunctionPhase = 3;
				retval = mService.appTagsSet(tmpTagsArr);
				nFunctionPhase = 2;
	         }
             catch ( Exception e )
			{
				Log.d("EMVClass", e.toString());
				if ( nFunctionPhase == 1 )
					return d_JAR_ERR_PACK_DATA_ERROR;
				else if ( nFunctionPhase == 2 )
					return d_JAR_ERR_UNPACK_DATA_ERROR;
				else if ( nFunctionPhase == 3 )
                 return d_JAR_ERR_SERVICE_ERROR;
        	
             }

             return retval;
        }


        /**
         * Sends a frame the caller has already built, unchanged. The caller must include the
         * length field and command byte. A frame longer than 2048 bytes throws, and any exception
         * returns -1. The service result is cut to a short.
         */
        public final short appTagsSetSERIAL(byte[] tags) {

            Log.d("EMVClass", "appTagsSet2");
            byte[] tErr = new byte[2048];
            short retval = -1;
            try{
                System.arraycopy(tags,0,tErr,0,tags.length);
                int iAppTagsSetRet = mService.appTagsSet(tErr);
                retval = (short)iAppTagsSetRet;
            }
            catch(Exception e){
                Log.d("EMVClass", e.toString());
            }
            return retval;
        }


        /**
         * Set the partial transaction type
         * @param nType			Partial transaction type
         * @return 0 on success, otherwise an error code
         */
        public final int partialTransactionSetINTERNAL( int nType )
        {
        	// Sends a 4-byte big-endian type through the service dispatcher as request 4106. The
        	// packed frame is copied back over data before it is sent.
        	EMVTool.Debugger.c_addStr("EMVClass", "partialTransactionSet(DP)");
        	
        	// (1)產生 packet
		    // (2)與 service dispacher 溝通
			
        	int nFunctionPhase = -1;
        	
        	byte[] data = new byte[2048];
        	
        	// Placeholder result that pack overwrites straight away.
        	int rtn = d_JAR_ERR_FUN_NOT_PERFORM;
        	int dataLen = 0;
        	
        	SrvcDispatchPacker srvc = new SrvcDispatchPacker();
        	
  			try
  			{
  				nFunctionPhase = 1;
	  			
				int index = 0;
				
				// 加入TYPE
				data[index++] = (byte)(nType>>24);
				data[index++] = (byte)(nType>>16);
				data[index++] = (byte)(nType>>8);
				data[index++] = (byte)(nType>>0);		// nType
				dataLen = index;
      			
      			// 組數據 (partial transaction set service)
      			rtn = srvc.pack( d_CMD_EMV_PARTIAL_TRANSACTION_SET, data, dataLen );
      			
      			// If packing fails, its nonzero result is returned and nothing is dispatched.
      			if ( rtn == 0 && srvc.getPackLen() > 0 )	// 有數據格式
      			{
      				// 取得可已傳給SERVICE DISPACHER的數據
      				System.arraycopy( srvc.getPackBuf(), 0, data, 0, srvc.getPackLen() );
      				
      				// 發送並或得回來的數據
      				rtn = mService.serviceDispatch(data);
      			}
      			
      			// 取得命令回傳OK (但要看 unpack 後的結果)
      			if ( rtn == 0 )
      			{
      				nFunctionPhase = 2;
      				
      				// The response comes back in data. A zero dispatch result only means the
      				// transport worked, so the service's own return code becomes the result.
      				rtn = srvc.unpack( rtn, data );
      				
      				if ( rtn == 0 )
      				{
      					rtn = srvc.getReturnCode();
      					
      					if ( srvc.getDataLen() > 0 )	// 有回傳數據
      					{
      						index = srvc.getDataIndex();
      					}
      				}
      			}
  				
  			}
  			catch ( Exception e )
			{
				Log.d("EMVClass", e.toString());
				// Exceptions from the dispatch call fall under stage 1 here, so they are reported
				// as 234946562.
				if ( nFunctionPhase == 1 )
                rtn = d_JAR_ERR_PACK_DATA_ERROR;
            else if ( nFunctionPhase == 2 )
                rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
	        }
	        
	        return rtn;
        }


        /**
         * Get the partial transaction type
         * @return The current partial transaction type, or an error code
         */
        public final int partialTransactionGetINTERNAL( )
        {
        	EMVTool.Debugger.c_addStr("EMVClass", "partialTransactionGet(DP)");
        	
        	// (1)產生 packet
		    // (2)與 service dispacher 溝通
			
        	int retval = -1;
        	
        	// Same dispatcher exchange as the setter, using request 4107 with no payload.
        	int nFunctionPhase = -1;

        	byte[] data = new byte[2048];
        	
        	int index = 0;
        	
        	int rtn = d_JAR_ERR_FUN_NOT_PERFORM;
        	int dataLen = 0;
        	
        	boolean hasData = false;
        	
        	SrvcDispatchPacker srvc = new SrvcDispatchPacker();
        	
  			try
  			{
  				nFunctionPhase = 1;
      			
      			// 組數據 (partial transaction get service)
      			rtn = srvc.pack( d_CMD_EMV_PARTIAL_TRANSACTION_GET, data, dataLen );
      			
      			if ( rtn == 0 && srvc.getPackLen() > 0 )	// 有數據格式
      			{
      				// 取得可以傳給SERVICE DISPACHER的數據
      				System.arraycopy( srvc.getPackBuf(), 0, data, 0, srvc.getPackLen() );
      				
      				// 發送並或得回來的數據
      				rtn = mService.serviceDispatch(data);
      			}
      			
      			// 取得命令回傳OK (但要看 unpack 後的結果)
      			if ( rtn == 0 )
      			{
      				nFunctionPhase = 2;
      				
      				rtn = srvc.unpack( rtn, data );
      				
      				if ( rtn == 0 )
      				{
      					rtn = srvc.getReturnCode();
      					
      					if ( srvc.getDataLen() > 0 )	// 有回傳數據
      					{
      						index = srvc.getDataIndex();
      						hasData = true;
      					}
      				}
      			}
  				
  				// 擷取資料
  				if ( hasData )
  				{
  					// On success the decoded type itself is returned, not 0. If the service sent
  					// no data, its return code is returned instead.
  					if ( rtn == 0 )
  					{
						retval = 0; //init
							
						// Rebuilds the type from 4 big-endian bytes at the data index the unpacker
						// reports.
						retval += EMVTool.UnsignedConverter.unsignedByteToInt(data[index++]) << 24;
						retval += EMVTool.UnsignedConverter.unsignedByteToInt(data[index++]) << 16;
						retval += EMVTool.UnsignedConverter.unsignedByteToInt(data[index++]) << 8;
						retval += EMVTool.UnsignedConverter.unsignedByteToInt(data[index++]) << 0;
						EMVTool.Debugger.addInt("EMVClass", "Type", retval);
						rtn = retval;
  					} else
  						EMVTool.Debugger.addInt( "EMVClass", "intRtn", rtn );
  				}
  			}
  			catch ( Exception e )
			{
				Log.d("EMVClass", e.toString());
				if ( nFunctionPhase == 1 )
					rtn = d_JAR_ERR_PACK_DATA_ERROR;
				else if ( nFunctionPhase == 2 )
					rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
	        }
	        
	        return rtn;
        }

        /**
         * Retrieve the last transaction error status
         * @return The service's return code, or an error code
         */
        public final int getLastErrorINTERNAL( )
        {
        	// Request 4108 with no payload. The result is the service's return code, or a stage
        	// error code.
        	EMVTool.Debugger.c_addStr("EMVClass", "getLastError(DP)");
        	
        	// (1)產生 packet
		    // (2)與 service dispacher 溝通
        	
        	int nFunctionPhase = -1;

        	byte[] data = new byte[2048];
        	
        	int rtn = d_JAR_ERR_FUN_NOT_PERFORM;
        	int dataLen = 0;
        	
        	SrvcDispatchPacker srvc = new SrvcDispatchPacker();
        	
  			try
  			{
  				nFunctionPhase = 1;
      			
      			// 組數據 (last error service)
      			rtn = srvc.pack( d_CMD_EMV_GET_LAST_ERROR, data, dataLen );
      			
      			if ( rtn == 0 && srvc.getPackLen() > 0 )	// 有數據格式
      			{
      				// 取得可已傳給SERVICE DISPACHER的數據
      				System.arraycopy( srvc.getPackBuf(), 0, data, 0, srvc.getPackLen() );
      				
      				// 發送並或得回來的數據
      				rtn = mService.serviceDispatch(data);
      			}
      			
      			// 取得命令回傳OK (但要看 unpack 後的結果)
      			if ( rtn == 0 )
      			{
      				nFunctionPhase = 2;
      				
      				rtn = srvc.unpack( rtn, data );
      				
      				if ( rtn == 0 )
      				{
      					rtn = srvc.getReturnCode();
      					
      					if ( srvc.getDataLen() > 0 )	// 有回傳數據
      					{
      						dataLen = srvc.getDataIndex();
      					}
      				}
      			}
  				
  			}
  			catch ( Exception e )
			{
				Log.d("EMVClass", e.toString());
				if ( nFunctionPhase == 1 )
                rtn = d_JAR_ERR_PACK_DATA_ERROR;
            else if ( nFunctionPhase == 2 )
                rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
	        }
	        
	        return rtn;
        }

        /**
         * Enable NULL (zero length) PIN
         * 
         * @return 0 on success, otherwise an error code
         */
        public final int enableNullPININTERNAL()
        {
        	// Request 4110 with no payload. It has the same result rules as getLastErrorINTERNAL.
        	EMVTool.Debugger.c_addStr("EMVClass", "enableNullPIN(DP)");
        	
        	// (1)產生 packet
		    // (2)與 service dispacher 溝通
        	
        	int nFunctionPhase = -1;

        	byte[] data = new byte[2048];
        	
        	int rtn = d_JAR_ERR_FUN_NOT_PERFORM;
        	int dataLen = 0;
        	
        	SrvcDispatchPacker srvc = new SrvcDispatchPacker();
        	
  			try
  			{
  				nFunctionPhase = 1;
      			
      			// 組數據 (enable null PIN service)
      			rtn = srvc.pack( d_CMD_EMV_NULL_PIN_ENABLE, data, dataLen );
      			
      			if ( rtn == 0 && srvc.getPackLen() > 0 )	// 有數據格式
      			{
    				// 取得可已傳給SERVICE DISPACHER的數據
    				System.arraycopy( srvc.getPackBuf(), 0, data, 0, srvc.getPackLen() );
    				
    				// 發送並或得回來的數據
  					rtn = mService.serviceDispatch(data);
      			}
      			
    			// 取得命令回傳OK (但要看 unpack 後的結果)
    			if ( rtn == 0 )
    			{
    				nFunctionPhase = 2;
    				
    				rtn = srvc.unpack( rtn, data );
    				
    				if ( rtn == 0 )
    				{
    					rtn = srvc.getReturnCode();
    					
    					if ( srvc.getDataLen() > 0 )	// 有回傳數據
      					{
      						dataLen = srvc.getDataIndex();
      					}
    				}
    			}
  				
  			}
  			catch ( Exception e )
			{
				Log.d("EMVClass", e.toString());
				if ( nFunctionPhase == 1 )
                rtn = d_JAR_ERR_PACK_DATA_ERROR;
            else if ( nFunctionPhase == 2 )
                rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
	        }
	        
	        return rtn;
        }

        /**
         * Disable NULL (zero length) PIN
         * 
         * @return 0 on success, otherwise an error code
         */
        public final int disableNullPININTERNAL( )
        {
        	// Request 4111 with no payload. It has the same result rules as getLastErrorINTERNAL.
        	EMVTool.Debugger.c_addStr("EMVClass", "disableNullPIN(DP)");
        	
        	// (1)產生 packet
		    // (2)與 service dispacher 溝通
        	
        	int nFunctionPhase = -1;

        	byte[] data = new byte[2048];
        	
        	int rtn = d_JAR_ERR_FUN_NOT_PERFORM;
        	int dataLen = 0;
        	
        	SrvcDispatchPacker srvc = new SrvcDispatchPacker();
        	
  			try
  			{
  				nFunctionPhase = 1;
      			
      			// 組數據 (disable null PIN service)
      			rtn = srvc.pack( d_CMD_EMV_NULL_PIN_DISABLE, data, dataLen );
      			
      			if ( rtn == 0 && srvc.getPackLen() > 0 )	// 有數據格式
      			{
    				// 取得可已傳給SERVICE DISPACHER的數據
    				System.arraycopy( srvc.getPackBuf(), 0, data, 0, srvc.getPackLen() );
    				
    				// 發送並或得回來的數據
  					rtn = mService.serviceDispatch(data);
      			}
      			
    			// 取得命令回傳OK (但要看 unpack 後的結果)
    			if ( rtn == 0 )
    			{
    				nFunctionPhase = 2;
    				
    				rtn = srvc.unpack( rtn, data );
    				
    				if ( rtn == 0 )
    				{
    					rtn = srvc.getReturnCode();
    					
    					if ( srvc.getDataLen() > 0 )	// 有回傳數據
      					{
      						dataLen = srvc.getDataIndex();
      					}
    				}
    			}
  				
  			}
  			catch ( Exception e )
			{
				Log.d("EMVClass", e.toString());
				if ( nFunctionPhase == 1 )
                rtn = d_JAR_ERR_PACK_DATA_ERROR;
            else if ( nFunctionPhase == 2 )
                rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
	        }
	        
	        return rtn;
        }

        /**
         * Enable PIN input sound
         * 
         * @return 0
         */
        public final int enablePINSoundINTERNAL( )
        {
        	// Only stored locally. The service is not contacted, and the call always returns 0.
        	pinSound = 1;
        	
	        return 0;
        }


   /**
         * Disable PIN input sound
         * 
         * @return 0
         */
        public final int disablePINSoundINTERNAL( )
        {
        	pinSound = 0;
        	
	        return 0;
        }


        /**
         * Enable random virtual PIN pad
         * 
         * @return 0
         */
        public final int enableRandomVirtualPININTERNAL( )
        {
        	pinPadRandom = 1;
        	
	        return 0;
        }


        /**
         * Disable random virtual PIN pad
         * 
         * @return 0
         */
        public final int disableRandomVirtualPININTERNAL( )
        {
        	pinPadRandom = 0;
        	
	        return 0;
        }


        /**
         * Enable moving virtual PIN pad
         * 
         * @return 0
         */
        public final int enableMovingVirtualPININTERNAL( )
        {
        	pinPadMoving = 1;
        	
	        return 0;
        }


        /**
         * Disable moving virtual PIN pad
         * 
         * @return 0
         */
        public final int disableMovingVirtualPININTERNAL( )
        {
        	pinPadMoving = 0;
        	
	        return 0;
        }


        /**
         * Set the virtual PIN pad style
         * 
         * @param id new virtual PIN pad style, 1 or 2 (default 2)
         * @return 0 on success, 2 if the style is invalid
         */
        public final int setVirtualPINPadStyleINTERNAL( int id )
        {
        	// Only styles 1 and 2 are accepted. Any other id returns 2 and keeps the current
        	// style.
        	if ( id != 1 
        		&& id != 2 )
        	{
        		EMVTool.Debugger.addInt("EMVClass", "setVirtualPINPadStyle, invalid id!!", id);
        		
	        	return d_EMVAPLIB_ERR_INVALID_PARA;
	        }
        	
        	EMVTool.Debugger.addInt("EMVClass", "setVirtualPINPadStyle, id", id);
        	
        	pinPadStyle = id;
        	
        	return 0;
        }


        /**
         * Get the current virtual PIN pad style
         * 
         * @return the current virtual PIN pad style
         */
        public final int getVirtualPINPadStyleINTERNAL( )
        {			
			return pinPadStyle;
        }


        /**
         * Cancel virtual PIN entry
         * 
         * @return 0 on success, otherwise an error code
         */
        public final int cancelVirtualPININTERNAL( )
        {
        	// Request 4112 with no payload. It has the same result rules as the other dispatcher
        	// calls.
        	EMVTool.Debugger.c_addStr("EMVClass", "cancelVirtualPIN(DP)");
        	
        	// (1)產生 packet
		    // (2)與 service dispacher 溝通
        	
        	int nFunctionPhase = -1;

        	byte[] data = new byte[2048];
        	
        	int rtn = d_JAR_ERR_FUN_NOT_PERFORM;
        	int dataLen = 0;
        	
        	SrvcDispatchPacker srvc = new SrvcDispatchPacker();
        	
  			try
  			{
  				nFunctionPhase = 1;
      			
      			// 組數據 (cancel virtual PIN service)
      			rtn = srvc.pack( d_CMD_EMV_VIRTUAL_PIN_CANCEL, data, dataLen );
      			
      			if ( rtn == 0 && srvc.getPackLen() > 0 )	// 有數據格式
      			{
      				// 取得可已傳給SERVICE DISPACHER的數據
      				System.arraycopy( srvc.getPackBuf(), 0, data, 0, srvc.getPackLen() );
      				
      				// 發送並或得回來的數據
      				rtn = mService.serviceDispatch(data);
      			}
      			
      			// 取得命令回傳OK (但要看 unpack 後的結果)
      			if ( rtn == 0 )
      			{
      				nFunctionPhase = 2;
      				
      				rtn = srvc.unpack( rtn, data );
      				
      				if ( rtn == 0 )
      				{
      					rtn = srvc.getReturnCode();
      					
      					if ( srvc.getDataLen() > 0 )	// 有回傳數據
      					{
      						dataLen = srvc.getDataIndex();
      					}
      				}
      			}
  				
  			}
  			catch ( Exception e )
			{
				Log.d("EMVClass", e.toString());
				if ( nFunctionPhase == 1 )
                rtn = d_JAR_ERR_PACK_DATA_ERROR;
            else if ( nFunctionPhase == 2 )
                rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
	        }
	        
	        return rtn;
        }
		
		/**
		* To set the PIN entry timeout
		*
		* @param dataPara PIN timeout settings
		*
		* @return Result code (0 means OK)
		*/					
		public final int setPINTimeoutINTERNAL(EMVPINTimeout dataPara)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "setPINTimeout(DP)");
			
			int iStep = -1;
			int iResultCode = d_JAR_ERR_FUN_NOT_PERFORM;
			// The service key selects the remote operation. Each method uses a different key, and
			// it has to match what the service expects.
			int iSKey = d_CMD_EMV_PIN_TIMEOUT_SET;
			byte[] pbCommPack = new byte[2048];
			byte[] pbCommUnpack = null;
			int iPackLen = 0;
			int iUnpackLen = 0;
			int iIndex = 0;
			boolean bIsReturnStatus = false;
			int iDataIndex = 0;			
			SrvcDispatchPacker clsSrvcDispatchPacker = new SrvcDispatchPacker();
			
			// Only layout version 1 is accepted. Any other version returns 2 before anything is
			// packed or sent.
			if (dataPara.version != 1)
			{
				EMVTool.Debugger.addInt("EMVClass", "setPINTimeout, ver. Err", dataPara.version);
				return d_EMVAPLIB_ERR_INVALID_PARA;
			}
			
			// Unpack
			bIsReturnStatus = false;			
			
			EMVTool.Debugger.addInt("EMVClass", "type", dataPara.type);
			EMVTool.Debugger.addInt("EMVClass", "status", dataPara.status);
			EMVTool.Debugger.addInt("EMVClass", "timeoutSec", dataPara.timeoutSec);			
			
			try
			{
				// Call AIDL
				iStep = 1;
				
				iIndex = 0;
				
				// Version
				pbCommPack[iIndex] = (byte)(dataPara.version >> 24); iIndex++;
				pbCommPack[iIndex] = (byte)(dataPara.version >> 16); iIndex++;
				pbCommPack[iIndex] = (byte)(dataPara.version >> 8); iIndex++;
				pbCommPack[iIndex] = (byte)(dataPara.version >> 0); iIndex++;
				// Type
				pbCommPack[iIndex] = (byte)(dataPara.type); iIndex++;
				// Status
				pbCommPack[iIndex] = (byte)(dataPara.status); iIndex++;
				// Timeout Sec
				if (dataPara.timeoutSec < 0)
				{
					// A negative timeout is rejected with 2 before anything is sent. The bytes
					// already written are never dispatched.
					EMVTool.Debugger.addInt("EMVClass", "setPINTimeout, timeoutSec Err", dataPara.timeoutSec);
					return d_EMVAPLIB_ERR_INVALID_PARA;
				}
				
				// Timeout Sec
				if (dataPara.timeoutSec > 0xFFFF)
				{
					// Values above 0xFFFF are clamped to 0xFFFF and the call still goes ahead. The
					// field is four bytes, but its top two are always zero, so 70000 is sent as 00
					// 00 FF FF.
					pbCommPack[iIndex] = (byte)(0x00); iIndex++;
					pbCommPack[iIndex] = (byte)(0x00); iIndex++;
					pbCommPack[iIndex] = (byte)(0xFF); iIndex++;
					pbCommPack[iIndex] = (byte)(0xFF); iIndex++;
					EMVTool.Debugger.addInt("EMVClass", "setPINTimeout, timeoutSec Exceeds Max Value", dataPara.timeoutSec);
				}
				// Timeout Sec
				else
				{
					// The timeout is sent big-endian as a 16-bit value behind two zero bytes, so
					// 300 goes out as 00 00 01 2C.
					pbCommPack[iIndex] = (byte)(0x00); iIndex++;
					pbCommPack[iIndex] = (byte)(0x00); iIndex++;
					pbCommPack[iIndex] = (byte)(dataPara.timeoutSec >> 8); iIndex++;
					pbCommPack[iIndex] = (byte)(dataPara.timeoutSec >> 0); iIndex++;					
				}
				
				// Pack
				iResultCode = clsSrvcDispatchPacker.pack(iSKey, pbCommPack, iIndex);
	
				// The packed frame is copied back over the request buffer. The service writes its
				// reply into that same array, and the reply is unpacked from it in place.
				if (iResultCode == 0 && clsSrvcDispatchPacker.getPackLen() > 0)
				{
					System.arraycopy(clsSrvcDispatchPacker.getPackBuf(), 0, pbCommPack, 0, clsSrvcDispatchPacker.getPackLen());
					iResultCode = mService.serviceDispatch(pbCommPack);
				}
				
				// Unpack
				if (iResultCode == 0)
				{
					// Setting the step here means exceptions from this point on are reported as
					// unpack errors.
					iStep = 2;
					
					// Get Unpack Buffer
					iResultCode = clsSrvcDispatchPacker.unpack(iResultCode,pbCommPack);
					
					// On a successful unpack, the transport code is replaced by the remote
					// function's own return code, and that is what the caller receives.
					if (iResultCode == 0)
					{
						// The Result Code of Function.
						iResultCode = clsSrvcDispatchPacker.getReturnCode();
						
						// The data index is recorded only when the reply carries a payload.
						// Without one, the output fields keep their previous values.
						if (clsSrvcDispatchPacker.getDataLen() > 0)
						{
							iDataIndex = clsSrvcDispatchPacker.getDataIndex();
							bIsReturnStatus = true;
						}
					}
				}
			}
			catch (Exception e)
			{
				Log.d("EMVClass", e.toString());
				// Exceptions are mapped by stage. A null mService or a failed dispatch gives
				// 234946562 (step 1), and a failure while unpacking or reading the reply gives
				// 234946563 (step 2).
				if (iStep == 1)
				{
					// Pack / Call AIDL
					iResultCode = d_JAR_ERR_PACK_DATA_ERROR;
				}
				else if (iStep == 2)
				{
					// Unpack
					iResultCode = d_JAR_ERR_UNPACK_DATA_ERROR;
				}
			}
			
			return iResultCode;
		}
		
		public final int getPINTimeoutINTERNAL(EMVPINTimeout dataPara)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "getPINTimeout(DP)");
			
			int iStep = -1;
			int iResultCode = d_JAR_ERR_FUN_NOT_PERFORM;
			// The request is only the version and the one-byte type, 5 bytes in all.
			int iSKey = d_CMD_EMV_PIN_TIMEOUT_GET;
			byte[] pbCommPack = new byte[2048];
			byte[] pbCommUnpack = null;
			int iPackLen = 0;
			int iUnpackLen = 0;
			int iIndex = 0;
			boolean bIsReturnStatus = false;
			int iDataIndex = 0;			
			SrvcDispatchPacker clsSrvcDispatchPacker = new SrvcDispatchPacker();
			
			if (dataPara.version != 1)
			{
				EMVTool.Debugger.addInt("EMVClass", "getPINTimeout, ver. Err", dataPara.version);
				return d_EMVAPLIB_ERR_INVALID_PARA;
			}		
			
			// Unpack
			bIsReturnStatus = false;
			
			EMVTool.Debugger.addInt("EMVClass", "type", dataPara.type);			
			
			try
			{
				// Call AIDL
				iStep = 1;
				
				iIndex = 0;

				// Version
				pbCommPack[iIndex] = (byte)(dataPara.version >> 24); iIndex++;
				pbCommPack[iIndex] = (byte)(dataPara.version >> 16); iIndex++;
				pbCommPack[iIndex] = (byte)(dataPara.version >> 8); iIndex++;
				pbCommPack[iIndex] = (byte)(dataPara.version >> 0); iIndex++;
				
				// Type
				pbCommPack[iIndex] = (byte)(dataPara.type); iIndex++;

				// Pack
				iResultCode = clsSrvcDispatchPacker.pack(iSKey, pbCommPack, iIndex);
	
				if (iResultCode == 0 && clsSrvcDispatchPacker.getPackLen() > 0)
				{
					System.arraycopy(clsSrvcDispatchPacker.getPackBuf(), 0, pbCommPack, 0, clsSrvcDispatchPacker.getPackLen());
					iResultCode = mService.serviceDispatch(pbCommPack);
				}
				
				// Unpack
				if (iResultCode == 0)
				{
					iStep = 2;
					
					// Get Unpack Buffer
					iResultCode = clsSrvcDispatchPacker.unpack(iResultCode,pbCommPack);
					
					if (iResultCode == 0)
					{
						// The Result Code of Function.
						iResultCode = clsSrvcDispatchPacker.getReturnCode();
						
						if (clsSrvcDispatchPacker.getDataLen() > 0)
						{
							iDataIndex = clsSrvcDispatchPacker.getDataIndex();
							bIsReturnStatus = true;
						}
					}
				}
				
				// The output fields are written only when the reply carried data. On any failure
				// they keep the caller's values.
				if (bIsReturnStatus)
				{
					iIndex = iDataIndex;
					// Status is taken as a raw byte, unlike the timeout bytes below, which go
					// through unsigned conversion.
					dataPara.status = pbCommPack[iIndex]; iIndex++;
					dataPara.timeoutSec = 0;
					// The timeout is read as a full 32-bit big-endian value, although set only
					// ever sends 16 bits of it. 00 00 01 2C reads as 300.
					dataPara.timeoutSec += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 24; iIndex++;
					dataPara.timeoutSec += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 16; iIndex++;
					dataPara.timeoutSec += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 8; iIndex++;
					dataPara.timeoutSec += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 0; iIndex++;					
					
					EMVTool.Debugger.addInt("EMVClass", "status", dataPara.status);
					EMVTool.Debugger.addInt("EMVClass", "timeoutSec", dataPara.timeoutSec);
				}			
			}
			catch (Exception e)
			{
				Log.d("EMVClass", e.toString());
				if (iStep == 1)
				{
					// Pack / Call AIDL
					iResultCode = d_JAR_ERR_PACK_DATA_ERROR;
				}
				else if (iStep == 2)
				{
					// Unpack
					iResultCode = d_JAR_ERR_UNPACK_DATA_ERROR;
				}
			}
			
			return iResultCode;
		}		
		
		//Set candidate order for transactions.
		public final int preferredOrderSetINTERNAL(EMVByteBufData dataBuf)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "In preferredOrderSet(DP)");
			
			int iStep = -1;
			int iResultCode = d_JAR_ERR_FUN_NOT_PERFORM;
			int iSKey = d_CMD_EMV_PREFERRED_ORDER_SET;
			byte[] pbCommPack = new byte[2048];
			byte[] pbCommUnpack = null;
			int iPackLen = 0;
			int iUnpackLen = 0;
			int iIndex = 0;
			boolean bIsReturnStatus = false;
			int iDataIndex = 0;			
			SrvcDispatchPacker clsSrvcDispatchPacker = new SrvcDispatchPacker();
			
			// Unpack
			bIsReturnStatus = false;
	
			try
			{
				// Call AIDL
				iStep = 1;
				iIndex = 0;
				
				// Data Len
				if(dataBuf.dataLen > 0)
				{
					// When dataLen is positive, a non-null buffer of at least dataLen bytes is
					// required. Otherwise the method returns before anything is sent. A dataLen of
					// 0 sends only the length.
					if(dataBuf.dataBuf == null)
					{
						return d_JAR_ERR_BUF_NULL;
					}
					else if(dataBuf.dataBuf.length < dataBuf.dataLen)
					{
						return d_JAR_ERR_BUF_INSUFFICIENT;
					}
				}
				
				// The length goes first as 4 bytes big-endian, so 10 is sent as 00 00 00 0A. The
				// payload must fit in the remaining 2044 bytes, or arraycopy throws and the pack
				// error is returned.
				pbCommPack[iIndex] = (byte)(dataBuf.dataLen >> 24); iIndex++;
				pbCommPack[iIndex] = (byte)(dataBuf.dataLen >> 16); iIndex++;
				pbCommPack[iIndex] = (byte)(dataBuf.dataLen >> 8); iIndex++;
				pbCommPack[iIndex] = (byte)(dataBuf.dataLen); iIndex++;
				
				if (dataBuf.dataLen > 0)
				{
					System.arraycopy(dataBuf.dataBuf, 0, pbCommPack, iIndex, dataBuf.dataLen);
					iIndex += dataBuf.dataLen;
				}

				// Pack
				iResultCode = clsSrvcDispatchPacker.pack(iSKey, pbCommPack, iIndex);
	
				if (iResultCode == 0 && clsSrvcDispatchPacker.getPackLen() > 0)
				{
					System.arraycopy(clsSrvcDispatchPacker.getPackBuf(), 0, pbCommPack, 0, clsSrvcDispatchPacker.getPackLen());
					iResultCode = mService.serviceDispatch(pbCommPack);
				}
				
				// Unpack
				if (iResultCode == 0)
				{
					iStep = 2;
					
					// Get Unpack Buffer
					iResultCode = clsSrvcDispatchPacker.unpack(iResultCode,pbCommPack);
					
					if (iResultCode == 0)
					{
						// The Result Code of Function.
						iResultCode = clsSrvcDispatchPacker.getReturnCode();
						
						if (clsSrvcDispatchPacker.getDataLen() > 0)
						{
							iDataIndex = clsSrvcDispatchPacker.getDataIndex();
							bIsReturnStatus = true;
						}
					}
				}
			}
			catch (Exception e)
			{
				Log.d("EMVClass", e.toString());
				if (iStep == 1)
				{
					// Pack / Call AIDL
					iResultCode = d_JAR_ERR_PACK_DATA_ERROR;
				}
				else if (iStep == 2)
				{
					// Unpack
					iResultCode = d_JAR_ERR_UNPACK_DATA_ERROR;
				}
			}
			
			return iResultCode;
		}
		
		//Get candidate order for transactions
		public final int preferredOrderGetINTERNAL(EMVByteBufData dataBuf)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "In preferredOrderGet(DP)");
			
			int iStep = -1;
			int iResultCode = d_JAR_ERR_FUN_NOT_PERFORM;
			// The request carries no payload; the packer is given a length of 0.
			int iSKey = d_CMD_EMV_PREFERRED_ORDER_GET;
			byte[] pbCommPack = new byte[2048];
			byte[] pbCommUnpack = null;
			int iPackLen = 0;
			int iUnpackLen = 0;
			int iIndex = 0;
			boolean bIsReturnStatus = false;
			int iDataIndex = 0;			
			SrvcDispatchPacker clsSrvcDispatchPacker = new SrvcDispatchPacker();
			
			// Unpack
			bIsReturnStatus = false;
	
			try
			{
				// Call AIDL
				iStep = 1;
				iIndex = 0;

				// Pack
				iResultCode = clsSrvcDispatchPacker.pack(iSKey, pbCommPack, iIndex);
	
				if (iResultCode == 0 && clsSrvcDispatchPacker.getPackLen() > 0)
				{
					System.arraycopy(clsSrvcDispatchPacker.getPackBuf(), 0, pbCommPack, 0, clsSrvcDispatchPacker.getPackLen());
					iResultCode = mService.serviceDispatch(pbCommPack);
				}
				
				// Unpack
				if (iResultCode == 0)
				{
					iStep = 2;
					
					// Get Unpack Buffer
					iResultCode = clsSrvcDispatchPacker.unpack(iResultCode,pbCommPack);
					
					if (iResultCode == 0)
					{
						// The Result Code of Function.
						iResultCode = clsSrvcDispatchPacker.getReturnCode();
						
						if (clsSrvcDispatchPacker.getDataLen() > 0)
						{
							iDataIndex = clsSrvcDispatchPacker.getDataIndex();
							bIsReturnStatus = true;
						}
					}
				}
				
				if (bIsReturnStatus)
				{
					iIndex = iDataIndex;
					
					// Data Len
					dataBuf.dataLen = 0;
					dataBuf.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 24; iIndex++;
					dataBuf.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 16; iIndex++;
					dataBuf.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 8; iIndex++;
					dataBuf.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 0; iIndex++;
					
					// Data Content
					dataBuf.dataBuf = new byte[dataBuf.dataLen];
					
					if (dataBuf.dataLen > 0)
					{
						System.arraycopy(pbCommPack, iIndex, dataBuf.dataBuf, 0, dataBuf.dataLen);
						iIndex += dataBuf.dataLen;
					}
				}
			}
			catch (Exception e)
			{
				Log.d("EMVClass", e.toString());
				if (iStep == 1)
				{
					// Pack / Call AIDL
					iResultCode = d_JAR_ERR_PACK_DATA_ERROR;
				}
				else if (iStep == 2)
				{
					// Unpack
					iResultCode = d_JAR_ERR_UNPACK_DATA_ERROR;
				}
			}
			
			return iResultCode;
		}
		
		//Application filtering parameters.
		public final int appFilteringParaSetINTERNAL(EMVByteBufData dataBuf)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "In appFilteringParaSet(DP)");
			
			int iStep = -1;
			int iResultCode = d_JAR_ERR_FUN_NOT_PERFORM;
			int iSKey = d_CMD_EMV_APP_FILTER_PARA_SET;
			byte[] pbCommPack = new byte[2048];
			byte[] pbCommUnpack = null;
			int iPackLen = 0;
			int iUnpackLen = 0;
			int iIndex = 0;
			boolean bIsReturnStatus = false;
			int iDataIndex = 0;			
			SrvcDispatchPacker clsSrvcDispatchPacker = new SrvcDispatchPacker();
			
			// Unpack
			bIsReturnStatus = false;
	
			try
			{
				// Call AIDL
				iStep = 1;
				iIndex = 0;
	
				// Data Len
				if(dataBuf.dataLen > 0)
				{
					if(dataBuf.dataBuf == null)
					{
						return d_JAR_ERR_BUF_NULL;
					}
					else if(dataBuf.dataBuf.length < dataBuf.dataLen)
					{
						return d_JAR_ERR_BUF_INSUFFICIENT;
					}
				}
				
				// The same layout as the preferred order set applies: a 4-byte big-endian length,
				// followed by dataLen bytes of payload.
				pbCommPack[iIndex] = (byte)(dataBuf.dataLen >> 24); iIndex++;
				pbCommPack[iIndex] = (byte)(dataBuf.dataLen >> 16); iIndex++;
				pbCommPack[iIndex] = (byte)(dataBuf.dataLen >> 8); iIndex++;
				pbCommPack[iIndex] = (byte)(dataBuf.dataLen); iIndex++;
				
				if (dataBuf.dataLen > 0)
				{
					System.arraycopy(dataBuf.dataBuf, 0, pbCommPack, iIndex, dataBuf.dataLen);
					iIndex += dataBuf.dataLen;
				}

				// Pack
				iResultCode = clsSrvcDispatchPacker.pack(iSKey, pbCommPack, iIndex);
	
				if (iResultCode == 0 && clsSrvcDispatchPacker.getPackLen() > 0)
				{
					System.arraycopy(clsSrvcDispatchPacker.getPackBuf(), 0, pbCommPack, 0, clsSrvcDispatchPacker.getPackLen());
					iResultCode = mService.serviceDispatch(pbCommPack);
				}
				
				// Unpack
				if (iResultCode == 0)
				{
					iStep = 2;
					
					// Get Unpack Buffer
					iResultCode = clsSrvcDispatchPacker.unpack(iResultCode,pbCommPack);
					
					if (iResultCode == 0)
					{
						// The Result Code of Function.
						iResultCode = clsSrvcDispatchPacker.getReturnCode();
						
						if (clsSrvcDispatchPacker.getDataLen() > 0)
						{
							iDataIndex = clsSrvcDispatchPacker.getDataIndex();
							bIsReturnStatus = true;
						}
					}
				}
			}
			catch (Exception e)
			{
				Log.d("EMVClass", e.toString());
				if (iStep == 1)
				{
					// Pack / Call AIDL
					iResultCode = d_JAR_ERR_PACK_DATA_ERROR;
				}
				else if (iStep == 2)
				{
					// Unpack
					iResultCode = d_JAR_ERR_UNPACK_DATA_ERROR;
				}
			}
			
			return iResultCode;
		}
		
		//Get application filtering parameter.
		public final int appFilteringParaGetINTERNAL(EMVByteBufData dataBuf)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "In appFilteringParaGet(DP)");
			
			int iStep = -1;
			int iResultCode = d_JAR_ERR_FUN_NOT_PERFORM;
			int iSKey = d_CMD_EMV_APP_FILTER_PARA_GET;
			byte[] pbCommPack = new byte[2048];
			byte[] pbCommUnpack = null;
			int iPackLen = 0;
			int iUnpackLen = 0;
			int iIndex = 0;
			boolean bIsReturnStatus = false;
			int iDataIndex = 0;			
			SrvcDispatchPacker clsSrvcDispatchPacker = new SrvcDispatchPacker();
			
			// Unpack
			bIsReturnStatus = false;
	
			try
			{
				// Call AIDL
				iStep = 1;
				iIndex = 0;
				
				// Data Content
				if(dataBuf.dataBuf == null)
				{
					// A null buffer is replaced by a 1024-byte array. The array's length, not
					// dataLen, is sent as the capacity: a 512-byte array goes out as 00 00 02 00.
					dataBuf.dataBuf = new byte[1024];
				}
				
				// Data Len
				pbCommPack[iIndex] = (byte)(dataBuf.dataBuf.length >> 24); iIndex++;
				pbCommPack[iIndex] = (byte)(dataBuf.dataBuf.length >> 16); iIndex++;
				pbCommPack[iIndex] = (byte)(dataBuf.dataBuf.length >> 8); iIndex++;
				pbCommPack[iIndex] = (byte)(dataBuf.dataBuf.length); iIndex++;

				// Pack
				iResultCode = clsSrvcDispatchPacker.pack(iSKey, pbCommPack, iIndex);
	
				if (iResultCode == 0 && clsSrvcDispatchPacker.getPackLen() > 0)
				{
					System.arraycopy(clsSrvcDispatchPacker.getPackBuf(), 0, pbCommPack, 0, clsSrvcDispatchPacker.getPackLen());
					iResultCode = mService.serviceDispatch(pbCommPack);
				}
				
				// Unpack
				if (iResultCode == 0)
				{
					iStep = 2;
					
					// Get Unpack Buffer
					iResultCode = clsSrvcDispatchPacker.unpack(iResultCode,pbCommPack);
					
					if (iResultCode == 0)
					{
						// The Result Code of Function.
						iResultCode = clsSrvcDispatchPacker.getReturnCode();
						
						if (clsSrvcDispatchPacker.getDataLen() > 0)
						{
							iDataIndex = clsSrvcDispatchPacker.getDataIndex();
							bIsReturnStatus = true;
						}
					}
				}
				
				if (bIsReturnStatus)
				{
					iIndex = iDataIndex;
					
					// Data Len
					dataBuf.dataLen = 0;
					dataBuf.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 24; iIndex++;
					dataBuf.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 16; iIndex++;
					dataBuf.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 8; iIndex++;
					dataBuf.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 0; iIndex++;
					
					// Data Content
					dataBuf.dataBuf = new byte[dataBuf.dataLen];
					
					if (dataBuf.dataLen > 0)
					{
						System.arraycopy(pbCommPack, iIndex, dataBuf.dataBuf, 0, dataBuf.dataLen);
						iIndex += dataBuf.dataLen;
					}
				}
			}
			catch (Exception e)
			{
				Log.d("EMVClass", e.toString());
				if (iStep == 1)
				{
					// Pack / Call AIDL
					iResultCode = d_JAR_ERR_PACK_DATA_ERROR;
				}
				else if (iStep == 2)
				{
					// Unpack
					iResultCode = d_JAR_ERR_UNPACK_DATA_ERROR;
				}
			}
			
			return iResultCode;
		}
		//Card acquisition: reads the number of candidates found.
		public final int txnCardAcquisitionReadINTERNAL()
		{
			EMVTool.Debugger.c_addStr("EMVClass", "txnCardAcquisitionRead(DP)");
			
			int iStep = -1;
			int iResultCode = d_JAR_ERR_FUN_NOT_PERFORM;
			int iSKey = d_CMD_EMV_TXN_CARD_ACQUISITION_READ;
			byte[] pbCommPack = new byte[2048];
			byte[] pbCommUnpack = null;
			int iPackLen = 0;
			int iUnpackLen = 0;
			int iIndex = 0;
			boolean bIsReturnStatus = false;
			int iDataIndex = 0;			
			SrvcDispatchPacker clsSrvcDispatchPacker = new SrvcDispatchPacker();
			
			// Unpack
			bIsReturnStatus = false;
	
			try
			{
				// Call AIDL
				iStep = 1;
				iIndex = 0;
				
				// Reset
				acqCandidateNum = 0;

				// Pack
				iResultCode = clsSrvcDispatchPacker.pack(iSKey, pbCommPack, iIndex);
	
				if (iResultCode == 0 && clsSrvcDispatchPacker.getPackLen() > 0)
				{
					System.arraycopy(clsSrvcDispatchPacker.getPackBuf(), 0, pbCommPack, 0, clsSrvcDispatchPacker.getPackLen());
					iResultCode = mService.serviceDispatch(pbCommPack);
				}
				
				// Unpack
				if (iResultCode == 0)
				{
					iStep = 2;
					
					// Get Unpack Buffer
					iResultCode = clsSrvcDispatchPacker.unpack(iResultCode,pbCommPack);
					
					if (iResultCode == 0)
					{
						// The Result Code of Function.
						iResultCode = clsSrvcDispatchPacker.getReturnCode();
						
						if (clsSrvcDispatchPacker.getDataLen() > 0)
						{
							iDataIndex = clsSrvcDispatchPacker.getDataIndex();
							bIsReturnStatus = true;
						}
					}
				}
				
				if (bIsReturnStatus)
				{
					iIndex = iDataIndex;
					
					// Data
					acqCandidateNum = 0;
					// The candidate count is a 4-byte big-endian value, so 00 00 00 03 means three
					// candidates.
					acqCandidateNum += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 24; iIndex++;
					acqCandidateNum += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 16; iIndex++;
					acqCandidateNum += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 8; iIndex++;
					acqCandidateNum += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 0; iIndex++;
				}
			}
			catch (Exception e)
			{
				Log.d("EMVClass", e.toString());
				if (iStep == 1)
				{
					// Pack / Call AIDL
					iResultCode = d_JAR_ERR_PACK_DATA_ERROR;
				}
				else if (iStep == 2)
				{
					// Unpack
					iResultCode = d_JAR_ERR_UNPACK_DATA_ERROR;
				}
			}
			
			return iResultCode;
		}
		//Get Candidate Number found in Card Acquisition.
		public final int txnCardAcquisitionAppNumGetINTERNAL()
		{
			EMVTool.Debugger.c_addStr("EMVClass", "txnCardAcquisitionAppNumGet");
			
			return acqCandidateNum;
		}

        /**
         * Fetches acquisition data for candidates 0 to acqCandidateNum-1, one service round trip
         * each, and fills acq in place; acq must hold at least acqCandidateNum entries. rtn is
         * overwritten for every candidate, so the result reflects only the last one. With no
         * candidates the default 234946561 is returned without any call.
         */
        public final int txnCardAcquisitionAppDataGetINTERNAL(EMVCardAcquisitionData [] acq) {

            EMVTool.Debugger.c_addStr("EMVClass", "txnCardAcquisitionAppDataGet(DP)");

            int nSrvcErrSeq = -1;
            // default error code, kept when nothing overwrites it
            int rtn = d_JAR_ERR_FUN_NOT_PERFORM;

            // 1. packing
            for(int i=0;i<acqCandidateNum;i++)
            {
                // Null slots get new objects so the caller's array holds the results afterwards.
                if(acq[i] == null)
                {
                    acq[i] = new EMVCardAcquisitionData();
                }



                byte[] in_pack_buf = new byte[2048];
                int in_pack_index = 0;

                boolean bRtnSuccess = false;
                SrvcDispatchPacker packer = new SrvcDispatchPacker();
                // Mended: sent 4124 (d_CMD_EMV_TXN_CARD_ACQUISITION_SEL) for this get; it is the get.
                int nProcessingCode = d_CMD_EMV_TXN_CARD_ACQUISITION_GET;

                try {
                    nSrvcErrSeq = 1;

                    // The request payload is a 2-byte big-endian candidate index, then the 4-byte
                    // mode 1. For i = 3 the six bytes are 00 03 00 00 00 01. Indexes above 65535
                    // keep only their low 16 bits.
                    in_pack_buf[in_pack_index++] = (byte) (i >> 8);
                    in_pack_buf[in_pack_index++] = (byte) (i >> 0);

                    int dataGetMode = 1;
                    in_pack_buf[in_pack_index++] = (byte) (dataGetMode >> 24);
                    in_pack_buf[in_pack_index++] = (byte) (dataGetMode >> 16);
                    in_pack_buf[in_pack_index++] = (byte) (dataGetMode >> 8);
                    in_pack_buf[in_pack_index++] = (byte) (dataGetMode >> 0);

                    rtn = packer.pack(nProcessingCode, in_pack_buf, in_pack_index);
                    if (rtn == 0 && packer.getPackLen() > 0) {
                        // pack reads the payload from in_pack_buf, so the payload must be written
                        // before this call. The framed request then overwrites the buffer from
                        // offset 0.
                        System.arraycopy(packer.getPackBuf(), 0, in_pack_buf, 0, packer.getPackLen());
                        // The reply is read back from this same array by unpack and by the payload
                        // parsing below, so the array passed here must be the one parsed
                        // afterwards.
                        rtn = mService.serviceDispatch(in_pack_buf);
                    }

                    // 2. un-packing (with post-service)
                    if (rtn == 0) {
                        // nSrvcErrSeq becomes 2 only after dispatch returned 0, so any failure
                        // before this point is reported as stage 1.
                        nSrvcErrSeq = 2;
                        rtn = packer.unpack(rtn, in_pack_buf);

                        if (rtn == 0) {
                            // From here rtn is the service's own return code. The payload is still
                            // parsed whenever data is present, even when that code is nonzero.
                            rtn = packer.getReturnCode();

                            if (packer.getDataLen() > 0) {
                                in_pack_index = packer.getDataIndex();
                                bRtnSuccess = true;
                            }
                        }
                    }

                    if(bRtnSuccess) {
                        int dataTotalLen = 0;

                        // The reply fields come in this order: a 4-byte total length (only
                        // logged), the TLV block with a 4-byte length, then aid, pan and
                        // issuerCountryCode, each with a 1-byte length (0 to 255). Each block
                        // starts where the previous one ended, so reordering any read shifts every
                        // later field. Example: bytes 00 00 01 0A read as 266.
                        dataTotalLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 24);
                        dataTotalLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 16);
                        dataTotalLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 8);
                        dataTotalLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 0);
                        EMVTool.Debugger.addInt("EMVClass", "dataTotalLen", dataTotalLen);

                        {// TLV
                            if(acq[i].tlv == null)
                            {
                                acq[i].tlv = new EMVByteBufData();
                            }

                            acq[i].tlv.dataLen = 0;
                            acq[i].tlv.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 24);
                            acq[i].tlv.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 16);
                            acq[i].tlv.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 8);
                            acq[i].tlv.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 0);
                            EMVTool.Debugger.addInt("EMVClass", "acq[i].tlv.dataLen", acq[i].tlv.dataLen);
                            // dataBuf is always replaced by a new array of exactly dataLen bytes;
                            // a length of 0 gives an empty array.
                            acq[i].tlv.dataBuf = new byte[acq[i].tlv.dataLen];
                            System.arraycopy(in_pack_buf, in_pack_index, acq[i].tlv.dataBuf, 0, acq[i].tlv.dataLen);
                            in_pack_index += acq[i].tlv.dataLen;
                        }

                        {// aid
                            if(acq[i].aid == null)
                            {
                                acq[i].aid = new EMVByteBufData();
                            }

                            acq[i].aid.dataLen = 0;
                            acq[i].aid.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 0);
                            EMVTool.Debugger.addInt("EMVClass", "acq[i].aid.dataLen", acq[i].aid.dataLen);
                            acq[i].aid.dataBuf = new byte[acq[i].aid.dataLen];
                            System.arraycopy(in_pack_buf, in_pack_index, acq[i].aid.dataBuf, 0, acq[i].aid.dataLen);
                            in_pack_index += acq[i].aid.dataLen;
                        }

                        {// pan
                            if(acq[i].pan == null)
                            {
                                acq[i].pan = new EMVByteBufData();
                            }

                            acq[i].pan.dataLen = 0;
                            acq[i].pan.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 0);
                            EMVTool.Debugger.addInt("EMVClass", "acq[i].pan.dataLen", acq[i].pan.dataLen);
                            acq[i].pan.dataBuf = new byte[acq[i].pan.dataLen];
                            System.arraycopy(in_pack_buf, in_pack_index, acq[i].pan.dataBuf, 0, acq[i].pan.dataLen);
                            in_pack_index += acq[i].pan.dataLen;
                        }

                        {// issuerCountryCode
                            if(acq[i].issuerCountryCode == null)
                            {
                                acq[i].issuerCountryCode = new EMVByteBufData();
                            }

                            acq[i].issuerCountryCode.dataLen = 0;
                            acq[i].issuerCountryCode.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 0);
                            EMVTool.Debugger.addInt("EMVClass", "acq[i].issuerCountryCode.dataLen", acq[i].issuerCountryCode.dataLen);
                            acq[i].issuerCountryCode.dataBuf = new byte[acq[i].issuerCountryCode.dataLen];
                            System.arraycopy(in_pack_buf, in_pack_index, acq[i].issuerCountryCode.dataBuf, 0, acq[i].issuerCountryCode.dataLen);
                            in_pack_index += acq[i].issuerCountryCode.dataLen;
                        }

                    }
                } catch (Exception e) {
                    // Stage 1 covers packing and dispatch. Stage 2 covers everything after
                    // dispatch returned 0, including the parsing above, so reads past the
                    // 2048-byte buffer report 234946563. The loop then goes on with the next
                    // candidate.
                    Log.d("EMVClass", e.toString());
                    // error code depends on the stage that failed
                    if (nSrvcErrSeq == 1)
                        rtn = d_JAR_ERR_PACK_DATA_ERROR;
                    else if (nSrvcErrSeq == 2)
                        rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
                }
            }

            return rtn;
        }

        /**
         * Fetches the kernel version string into mRtnString, which is read through
         * getRtnStringINTERNAL. The request has no payload.
         */
        public final int txnKernelVersionGetINTERNAL() {

            EMVTool.Debugger.c_addStr("EMVClass", "txnKernelVersionGet(DP)");

            int nSrvcErrSeq = -1;
            int rtn = d_JAR_ERR_FUN_NOT_PERFORM;

            // 1. packing
            byte[] in_pack_buf = new byte[2048];
            int in_pack_index = 0;

            boolean bRtnSuccess = false;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            int nProcessingCode = d_CMD_EMV_TXN_KERNEL_VERSION_GET;

            try {
                nSrvcErrSeq = 1;

                // Cleared before the call so that a failed or empty reply leaves null rather than
                // an earlier string.
                mRtnString = null;

                rtn = packer.pack( nProcessingCode, in_pack_buf, in_pack_index );
                if( rtn == 0 && packer.getPackLen() > 0 ) {
                    System.arraycopy(packer.getPackBuf(), 0, in_pack_buf, 0, packer.getPackLen());
                    rtn = mService.serviceDispatch(in_pack_buf);
                }

                // 2. un-packing (with post-service)
                if( rtn == 0) {
                    nSrvcErrSeq = 2;
                    rtn = packer.unpack( rtn, in_pack_buf );

                    if( rtn == 0 ) {
                        rtn = packer.getReturnCode();

                        if( packer.getDataLen() > 0 ) {
                            in_pack_index = packer.getDataIndex();
                            bRtnSuccess = true;
                        }
                    }
                }

                if(bRtnSuccess)
                {
                    int k = 0;
                    // One length byte, so the version is 0 to 255 bytes; 0 leaves mRtnString null.
                    // The bytes are decoded with the platform default charset.
                    k += EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]);

                    if(k > 0)
                    {
                        byte [] out_buf = new byte[k];
                        System.arraycopy(in_pack_buf, in_pack_index, out_buf, 0, k);
                        mRtnString = new String(out_buf);

                    }
                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nSrvcErrSeq == 1)
                    rtn = d_JAR_ERR_PACK_DATA_ERROR;
                else if (nSrvcErrSeq == 2)
                    rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
            }

            return rtn;
        }

        /**
         * Sends a request with no payload. Any reply data is ignored; only the return code
         * matters.
         */
        public final int resetWDBPathINTERNAL() {

            EMVTool.Debugger.c_addStr("EMVClass", "resetWDBPath(DP)");

            int nSrvcErrSeq = -1;
            int rtn = d_JAR_ERR_FUN_NOT_PERFORM;

            // 1. packing
            byte[] in_pack_buf = new byte[2048];
            int in_pack_index = 0;

            boolean bRtnSuccess = false;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            int nProcessingCode = d_CMD_EMV_RESET_WDB_PATH;

            try {
                nSrvcErrSeq = 1;

                rtn = packer.pack( nProcessingCode, in_pack_buf, in_pack_index );
                if( rtn == 0 && packer.getPackLen() > 0 ) {
                    System.arraycopy(packer.getPackBuf(), 0, in_pack_buf, 0, packer.getPackLen());
                    rtn = mService.serviceDispatch(in_pack_buf);
                }

                // 2. un-packing (with post-service)
                if( rtn == 0) {
                    nSrvcErrSeq = 2;
                    rtn = packer.unpack( rtn, in_pack_buf );

                    if( rtn == 0 ) {
                        rtn = packer.getReturnCode();

                        if( packer.getDataLen() > 0 ) {
                            in_pack_index = packer.getDataIndex();
                            bRtnSuccess = true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nSrvcErrSeq == 1)
                    rtn = d_JAR_ERR_PACK_DATA_ERROR;
                else if (nSrvcErrSeq == 2)
                    rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
            }

            return rtn;
        }

        /**
         * Sends strVal as a 4-byte big-endian length followed by its bytes; null or "" sends
         * length 0 and no bytes. Example: "abc" gives 00 00 00 03 61 62 63. More than 2044
         * characters don't fit after the length, so arraycopy throws and 234946562 is returned.
         */
        public final int changeWDBPathINTERNAL(String strVal) {

            EMVTool.Debugger.c_addStr("EMVClass", "changeWDBPath(DP)");

            int nSrvcErrSeq = -1;
            int rtn = d_JAR_ERR_FUN_NOT_PERFORM;

            // 1. packing
            byte[] in_pack_buf = new byte[2048];
            int in_pack_index = 0;

            boolean bRtnSuccess = false;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            int nProcessingCode = d_CMD_EMV_CHANGE_WDB_PATH;

            try {
                nSrvcErrSeq = 1;

                int k = 0;
                if(strVal != null)
                {
                    k = strVal.getBytes().length;
                }

                in_pack_buf[in_pack_index++] = (byte) (k >> 24);
                in_pack_buf[in_pack_index++] = (byte) (k >> 16);
                in_pack_buf[in_pack_index++] = (byte) (k >> 8);
                in_pack_buf[in_pack_index++] = (byte) (k >> 0);

                if(k>0)
                {
                    System.arraycopy(strVal.getBytes(), 0, in_pack_buf, in_pack_index, k);
                    in_pack_index += k;
                }

                rtn = packer.pack( nProcessingCode, in_pack_buf, in_pack_index );
                if( rtn == 0 && packer.getPackLen() > 0 ) {
                    System.arraycopy(packer.getPackBuf(), 0, in_pack_buf, 0, packer.getPackLen());
                    rtn = mService.serviceDispatch(in_pack_buf);
                }

                // 2. un-packing (with post-service)
                if( rtn == 0) {
                    nSrvcErrSeq = 2;
                    rtn = packer.unpack( rtn, in_pack_buf );

                    if( rtn == 0 ) {
                        rtn = packer.getReturnCode();

                        if( packer.getDataLen() > 0 ) {
                            in_pack_index = packer.getDataIndex();
                            bRtnSuccess = true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nSrvcErrSeq == 1)
                    rtn = d_JAR_ERR_PACK_DATA_ERROR;
                else if (nSrvcErrSeq == 2)
                    rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
            }

            return rtn;
        }

        /**
         * Fetches the path string into mRtnString, which is read through getRtnStringINTERNAL.
         */
        public final int getWDBPathINTERNAL() {

            EMVTool.Debugger.c_addStr("EMVClass", "getWDBPath(DP)");

            int nSrvcErrSeq = -1;
            int rtn = d_JAR_ERR_FUN_NOT_PERFORM;

            // 1. packing
            byte[] in_pack_buf = new byte[2048];
            int in_pack_index = 0;

            boolean bRtnSuccess = false;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            int nProcessingCode = d_CMD_EMV_GET_WDB_PATH;

            try {
                nSrvcErrSeq = 1;

                mRtnString = null;

                // Sent as the 4-byte big-endian value 00 00 04 00.
                int k = 1024;
                in_pack_buf[in_pack_index++] = (byte) (k >> 24);
                in_pack_buf[in_pack_index++] = (byte) (k >> 16);
                in_pack_buf[in_pack_index++] = (byte) (k >> 8);
                in_pack_buf[in_pack_index++] = (byte) (k >> 0);

                rtn = packer.pack( nProcessingCode, in_pack_buf, in_pack_index );
                if( rtn == 0 && packer.getPackLen() > 0 ) {
                    System.arraycopy(packer.getPackBuf(), 0, in_pack_buf, 0, packer.getPackLen());
                    rtn = mService.serviceDispatch(in_pack_buf);
                }

                // 2. un-packing (with post-service)
                if( rtn == 0) {
                    nSrvcErrSeq = 2;
                    rtn = packer.unpack( rtn, in_pack_buf );

                    if( rtn == 0 ) {
                        rtn = packer.getReturnCode();

                        if( packer.getDataLen() > 0 ) {
                            in_pack_index = packer.getDataIndex();
                            bRtnSuccess = true;
                        }
                    }
                }

                if(bRtnSuccess)
                {
                    // k is reused for the reply: a 4-byte big-endian length followed by that many
                    // bytes. A length of 0 leaves mRtnString null.
                    k = 0;
                    k += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 24);
                    k += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 16);
                    k += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 8);
                    k += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 0);

                    if(k > 0)
                    {
                        byte [] out_buf = new byte[k];
                        System.arraycopy(in_pack_buf, in_pack_index, out_buf, 0, k);
                        mRtnString = new String(out_buf);
                        EMVTool.Debugger.addStr("EMVClass", "WDB Path : " + mRtnString);

                    }
                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nSrvcErrSeq == 1)
                    rtn = d_JAR_ERR_PACK_DATA_ERROR;
                else if (nSrvcErrSeq == 2)
                    rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
            }

            return rtn;
        }

        /**
         * Holds the result of whichever of txnKernelVersionGetINTERNAL or getWDBPathINTERNAL ran
         * last. It is null after a failure or an empty reply.
         */
        public final String getRtnStringINTERNAL() {

            return mRtnString;
        }

        /**
         * Sends a request with no payload. Any reply data is ignored; only the return code
         * matters.
         */
        public final int dataInitINTERNAL() {

            EMVTool.Debugger.c_addStr("EMVClass", "dataInit(DP)");

            int nSrvcErrSeq = -1;
            int rtn = d_JAR_ERR_FUN_NOT_PERFORM;

            // 1. packing
            byte[] in_pack_buf = new byte[2048];
            int in_pack_index = 0;

            boolean bRtnSuccess = false;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            int nProcessingCode = d_CMD_EMV_DATA_INIT;

            try {
                nSrvcErrSeq = 1;

                rtn = packer.pack( nProcessingCode, in_pack_buf, in_pack_index );
                if( rtn == 0 && packer.getPackLen() > 0 ) {
                    System.arraycopy(packer.getPackBuf(), 0, in_pack_buf, 0, packer.getPackLen());
                    rtn = mService.serviceDispatch(in_pack_buf);
                }

                // 2. un-packing (with post-service)
                if( rtn == 0) {
                    nSrvcErrSeq = 2;
                    rtn = packer.unpack( rtn, in_pack_buf );

                    if( rtn == 0 ) {
                        rtn = packer.getReturnCode();

                        if( packer.getDataLen() > 0 ) {
                            in_pack_index = packer.getDataIndex();
                            bRtnSuccess = true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nSrvcErrSeq == 1)
                    rtn = d_JAR_ERR_PACK_DATA_ERROR;
                else if (nSrvcErrSeq == 2)
                    rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
            }

            return rtn;
        }

        /**
         * The reply payload is 1 status byte, then the 2 sw12 bytes. The caller's buffers are
         * reused when they hold at least 1 and 2 bytes and are replaced otherwise. cmdStatus and
         * sw12 themselves must be non-null, or the exception is reported as 234946563.
         */
        public final int verifyCommandSW12GetINTERNAL(EMVByteBufData cmdStatus, EMVByteBufData sw12) {

            EMVTool.Debugger.c_addStr("EMVClass", "verifyCommandSW12Get(DP)");

            int nSrvcErrSeq = -1;
            int rtn = d_JAR_ERR_FUN_NOT_PERFORM;

            // 1. packing
            byte[] in_pack_buf = new byte[2048];
            int in_pack_index = 0;

            boolean bRtnSuccess = false;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            int nProcessingCode = d_CMD_EMV_VERIFY_COMMAND_SW12_GET;

            try {
                nSrvcErrSeq = 1;

                rtn = packer.pack( nProcessingCode, in_pack_buf, in_pack_index );
                if( rtn == 0 && packer.getPackLen() > 0 ) {
                    System.arraycopy(packer.getPackBuf(), 0, in_pack_buf, 0, packer.getPackLen());
                    rtn = mService.serviceDispatch(in_pack_buf);
                }

                // 2. un-packing (with post-service)
                if( rtn == 0) {
                    nSrvcErrSeq = 2;
                    rtn = packer.unpack( rtn, in_pack_buf );

                    if( rtn == 0 ) {
                        rtn = packer.getReturnCode();

                        if( packer.getDataLen() > 0 ) {
                            in_pack_index = packer.getDataIndex();
                            bRtnSuccess = true;
                        }
                    }
                }

                if(bRtnSuccess)
                {
                    boolean bNewBuf = false;
                    if(cmdStatus.dataBuf == null)
                    {
                        bNewBuf = true;
                    }
                    else
                    {
                        if(cmdStatus.dataBuf.length < 1)
                        {
                            bNewBuf = true;
                        }
                    }
                    if(bNewBuf == true)
                    {
                        EMVTool.Debugger.addStr("EMVClass", "new cmdStatus Buf");
                        cmdStatus.dataBuf = new byte[1];
                    }

                    bNewBuf = false;
                    if(sw12.dataBuf == null)
                    {
                        bNewBuf = true;
                    }
                    else
                    {
                        if(sw12.dataBuf.length < 2)
                        {
                            bNewBuf = true;
                        }
                    }
                    if(bNewBuf == true)
                    {
                        EMVTool.Debugger.addStr("EMVClass", "new sw12 Buf");
                        sw12.dataBuf = new byte[2];
                    }

                    // dataLen is set to the number of bytes written, even when the reused buffer
                    // is longer.
                    cmdStatus.dataLen = 1;
                    cmdStatus.dataBuf[0] = in_pack_buf[in_pack_index++];

                    sw12.dataLen = 2;
                    sw12.dataBuf[0] = in_pack_buf[in_pack_index++];
                    sw12.dataBuf[1] = in_pack_buf[in_pack_index++];

                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nSrvcErrSeq == 1)
                    rtn = d_JAR_ERR_PACK_DATA_ERROR;
                else if (nSrvcErrSeq == 2)
                    rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
            }

            return rtn;
        }


        /**
         * Only the low 8 bits of iVal are sent; for example, 257 goes out as 01. Reply data is not
         * read, only the return code.
         */
        public final int cardholderSelectionConfirmationSetINTERNAL(int iVal) {

            EMVTool.Debugger.c_addStr("EMVClass", "cardholderSelectionConfirmationSet(DP)");

            byte[] in_pack_buf = new byte[2048];
            int nSrvcErrSeq = 0;
            boolean bSrvcResult = false;
            int in_pack_index = 0;

            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            int rtn = d_JAR_ERR_FUN_NOT_PERFORM;
            int nProcessingCode = d_CMD_EMV_CARDHOLDER_SELECTION_CONFIRMATION_SET;

            try {
                nSrvcErrSeq = 1;

                in_pack_buf[in_pack_index++] = (byte) iVal;

                rtn = packer.pack( nProcessingCode, in_pack_buf, in_pack_index );
                if( rtn == 0 && packer.getPackLen() > 0 ) {
                    System.arraycopy(packer.getPackBuf(), 0, in_pack_buf, 0, packer.getPackLen());
                    rtn = mService.serviceDispatch(in_pack_buf);
                }

                if( rtn == 0) {
                    nSrvcErrSeq = 2;
                    rtn = packer.unpack( rtn, in_pack_buf );

                    if( rtn == 0 ) {
                        rtn = packer.getReturnCode();

                        if( packer.getDataLen() > 0 ) {
                            in_pack_index = packer.getDataIndex();
                            bSrvcResult = true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nSrvcErrSeq == 1)
                    rtn = d_JAR_ERR_PACK_DATA_ERROR;
                else if (nSrvcErrSeq == 2)
                    rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
            }
            EMVTool.Debugger.addInt("EMVClass", "cardholderSelectionConfirmationSet(DP) Out, Rtn", rtn);

            return rtn;
        }

        /**
         * Fills the caller's selErr in place. Its aid, appLabel and sw12 arrays are not allocated
         * here and must hold at least 16, 32 and 2 bytes.
         */
        public final int getSelFailInfoINTERNAL(EMVPrevSelErr selErr) {

            EMVTool.Debugger.c_addStr("EMVClass", "getSelFailInfo(DP)");

            int rtn = d_JAR_ERR_FUN_NOT_PERFORM;
            int nSrvcErrSeq = -1;
            boolean bSrvcResult = false;
            byte[] in_pack_buf = new byte[2048];
            int in_pack_index = 0;

            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            int nProcessingCode = d_CMD_EMV_TXN_SEL_FAIL_INFO_GET;

            try {
                nSrvcErrSeq = 1;

                {
                    // 4-byte big-endian value 1
                    in_pack_buf[in_pack_index++] = 0;
                    in_pack_buf[in_pack_index++] = 0;
                    in_pack_buf[in_pack_index++] = 0;
                    in_pack_buf[in_pack_index++] = 1;
                }

                rtn = packer.pack( nProcessingCode, in_pack_buf, in_pack_index );
                if( rtn == 0 && packer.getPackLen() > 0 ) {
                    System.arraycopy(packer.getPackBuf(), 0, in_pack_buf, 0, packer.getPackLen());
                    rtn = mService.serviceDispatch(in_pack_buf);
                }

                if( rtn == 0) {
                    nSrvcErrSeq = 2;
                    rtn = packer.unpack( rtn, in_pack_buf );

                    if( rtn == 0 ) {
                        rtn = packer.getReturnCode();

                        if( packer.getDataLen() > 0 ) {
                            in_pack_index = packer.getDataIndex();
                            bSrvcResult = true;
                        }
                    }
                }

                if( bSrvcResult ) {

                    // Length bytes are read as signed values, so 0x80 and above become negative.
                    // Only aid lengths 1 to 16 and label lengths 1 to 32 are copied and skipped
                    // over. For any other value only the length byte is consumed.
                    selErr.aidLen = in_pack_buf[in_pack_index++];
                    if(selErr.aidLen > 0 && selErr.aidLen <= 16)
                    {
                        System.arraycopy(in_pack_buf, in_pack_index, selErr.aid, 0, selErr.aidLen);
                        in_pack_index += selErr.aidLen;
                    }

                    selErr.appLabelLen = in_pack_buf[in_pack_index++];
                    if(selErr.appLabelLen > 0 && selErr.appLabelLen <= 32)
                    {
                        System.arraycopy(in_pack_buf, in_pack_index, selErr.appLabel, 0, selErr.appLabelLen);
                        in_pack_index += selErr.appLabelLen;
                    }

                    // The 4-byte big-endian status, then the 2 sw12 bytes, follow the
                    // variable-length aid and label.
                    selErr.status = 0;
                    selErr.status += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 24);
                    selErr.status += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 16);
                    selErr.status += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 8);
                    selErr.status += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 0);

                    selErr.sw12[0] = in_pack_buf[in_pack_index++];
                    selErr.sw12[1] = in_pack_buf[in_pack_index++];

                    EMVTool.Debugger.addInt("EMVClass", "getSelFailInfo(DP) aidLen :", selErr.aidLen);
                    EMVTool.Debugger.addInt("EMVClass", "getSelFailInfo(DP) appLabelLen :", selErr.appLabelLen);
                    EMVTool.Debugger.addHex("EMVClass", "getSelFailInfo(DP) sw12 :", selErr.sw12, 2);
                    EMVTool.Debugger.addInt("EMVClass", "getSelFailInfo(DP) status :", selErr.status);
                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nSrvcErrSeq == 1)
                    rtn = d_JAR_ERR_PACK_DATA_ERROR;
                else if (nSrvcErrSeq == 2)
                    rtn = d_JAR_ERR_UNPACK_DATA_ERROR;
            }
            EMVTool.Debugger.addInt("EMVClass", "getSelFailInfo(DP) Out, Rtn", rtn);

            return rtn;
        }

        /**
         * Sends inputNumber as four big-endian bytes; for example, 0x00000102 becomes 00 00 01 02.
         */
        public final int secureDataInputForOnlinePinINTERNAL(int inputNumber) {
            EMVTool.Debugger.c_addStr("EMVClass", "secureDataInputForOnlinePinINTERNAL(DP)");

            byte[] SendBuf = new byte[2048];

            int iRet;

            SrvcDispatchPacker packer;
            int srvcID;

            int step = -1;
            int iRtn;

            boolean isNeedUpdate = false;

            packer = new SrvcDispatchPacker();
            srvcID = d_CMD_EMV_SECURE_DATA_INPUT_FOR_ONLINE_PIN;
            // result when nothing was dispatched
            iRet = d_JAR_ERR_FUN_NOT_PERFORM;

            try {
                step = 1;
                int pos = 0;
                SendBuf[pos++] = (byte) (inputNumber >> 24);
                SendBuf[pos++] = (byte) (inputNumber >> 16);
                SendBuf[pos++] = (byte) (inputNumber >> 8);
                SendBuf[pos++] = (byte) (inputNumber);

                iRet = packer.pack(srvcID, SendBuf, pos);
                if (iRet == 0 && packer.getPackLen() > 0) {
                    // SendBuf serves as both request and response. The packed frame overwrites the
                    // payload, and the same array given to serviceDispatch is later passed to
                    // unpack, so every frame must fit in its 2048 bytes.
                    System.arraycopy(packer.getPackBuf(), 0, SendBuf, 0, packer.getPackLen());

                    iRet = mService.serviceDispatch(SendBuf);
                }

                // A zero dispatch result is replaced by the return code the packer reads from the
                // reply.
                if (iRet == 0) {
                    step = 2;
                    iRet = packer.unpack(iRet, SendBuf);
                    if (iRet == 0) {
                        iRet = packer.getReturnCode();

                        if (packer.getDataLen() > 0) {
                            pos = packer.getDataIndex();
                            isNeedUpdate = true;
                        }
                    }
                }
            } catch (Exception e) {
                // A null mService or a failing dispatch throws while step is still 1, so it is
                // reported with the pack error code.
                Log.d("EMVClass", e.toString());
                if (step == 1)
                    iRet = d_JAR_ERR_PACK_DATA_ERROR; // pack error
                else if (step == 2)
                    iRet = d_JAR_ERR_UNPACK_DATA_ERROR; // unpack error
            }

            EMVTool.Debugger.addInt("EMVClass", "secureDataInputForOnlinePinINTERNAL(DP) Out, Rtn", iRet);
            iRtn = iRet;
            return iRtn;
        }

        /**
         * The mode is sent as one byte. Only 1 is logged as a PIN bypass on timeout; any other
         * value is logged as terminating.
         */
        public final int setPINTimeoutBehaviorINTERNAL(byte mode) {
            EMVTool.Debugger.c_addStr("EMVClass", "setPINTimeoutBypass(DP)");

            byte[] SendBuf = new byte[2048];
            int step = -1;
            int iRet, iRtn;
            SrvcDispatchPacker packer;
            int srvcID;

            packer = new SrvcDispatchPacker();
            EMVTool.Debugger.addInt("EMVClass", "Timeout PIN Behavior (mode):", mode);

            if (mode == 1)
                EMVTool.Debugger.addInt("EMVClass", "Timeout PIN Bypass", mode);
            else
                EMVTool.Debugger.addInt("EMVClass", "Timeout Terminated", mode);

            // result when nothing was dispatched
            iRet = d_JAR_ERR_FUN_NOT_PERFORM;
            srvcID = d_CMD_EMV_PIN_TIMEOUT_BEHAVIOR_SET;
            try {
                step = 1;
                int pos = 0;
                SendBuf[pos++] = (byte) (mode);
                iRet = packer.pack(srvcID, SendBuf, pos);
                if (iRet == 0 && packer.getPackLen() > 0) {
                    System.arraycopy(packer.getPackBuf(), 0, SendBuf, 0, packer.getPackLen());

                    iRet = mService.serviceDispatch(SendBuf);
                }

                if (iRet == 0) {
                    step = 2;
                    iRet = packer.unpack(iRet, SendBuf);
                    if (iRet == 0) {
                        iRet = packer.getReturnCode();

                        if (packer.getDataLen() > 0) {
                            pos = packer.getDataIndex();
                        }
                    }
                }

            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (step == 1)
                    iRet = d_JAR_ERR_PACK_DATA_ERROR; // pack error
                else if (step == 2)
                    iRet = d_JAR_ERR_UNPACK_DATA_ERROR; // unpack error
            }
            iRtn = iRet;
            return iRtn;
        }

        /**
         * The mode is sent as one byte. Only 2 is logged as clearing all digits; any other value
         * is logged as clearing one digit.
         */
        public final int setPINClearButtonBehaviorINTERNAL(byte mode) {
            EMVTool.Debugger.c_addStr("EMVClass", "setPINClearButtonBehavior(DP)");

            byte[] SendBuf = new byte[2048];

            int step = -1;
            int iRet, iRtn;
            SrvcDispatchPacker packer;
            int srvcID;

            packer = new SrvcDispatchPacker();
            EMVTool.Debugger.addInt("EMVClass", "ClearButton Behavior (mode):", mode);

            if (mode == 2)
                EMVTool.Debugger.addInt("EMVClass", "Press ClearButton -> Clear All Digit", 1);
            else
                EMVTool.Debugger.addInt("EMVClass", "Press ClearButton -> Clear One Digit", 1);
            // result when nothing was dispatched
            iRet = d_JAR_ERR_FUN_NOT_PERFORM;
            srvcID = d_CMD_EMV_PIN_CLEAR_BUTTON_BEHAVIOR_SET;
            try {

                step = 1;
                int pos = 0;

                SendBuf[pos++] = (byte) (mode);

                iRet = packer.pack(srvcID, SendBuf, pos);
                if (iRet == 0 && packer.getPackLen() > 0) {
                    System.arraycopy(packer.getPackBuf(), 0, SendBuf, 0, packer.getPackLen());

                    iRet = mService.serviceDispatch(SendBuf);
                }

                if (iRet == 0) {
                    step = 2;
                    iRet = packer.unpack(iRet, SendBuf);
                    if (iRet == 0) {
                        iRet = packer.getReturnCode();

                        if (packer.getDataLen() > 0) {
                            pos = packer.getDataIndex();
                        }
                    }
                }

            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (step == 1)
                    iRet = d_JAR_ERR_PACK_DATA_ERROR; // pack error
                else if (step == 2)
                    iRet = d_JAR_ERR_UNPACK_DATA_ERROR; // unpack error
            }

            iRtn = iRet;

            return iRtn;
        }

        // 1: screen events may cancel the virtual PIN pad
        int intScrnBrdcstRcverMode = 0;

        /**
         * Cancels the virtual PIN pad on screen off or on a power-button long press, but only
         * while the mode is 1 and isEventVirtualPINTriggered is set.
         */
        class ScreenBroadcastReceiver extends BroadcastReceiver {
            long lastMilliSec = 0;

            /**
             * Creating the receiver clears isEventVirtualPINTriggered, so it has to be set again
             * after registration before any event can cancel.
             */
            public ScreenBroadcastReceiver() {
                isEventVirtualPINTriggered = false;
                this.lastMilliSec = 0;
            }

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intScrnBrdcstRcverMode != 1)
                {
                    return;
                } else
                {
                    boolean preFilterPass = false;
                    boolean isOKForCancelVirtualPin = false;
                    String action = intent.getAction();
                    String msg = "";

                    // Screen ON is only logged and never cancels the PIN pad.
                    if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        msg = "Screen ON";
                        EMVTool.Debugger.addStr("EMVClass", msg);
                    } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        msg = "Screen OFF";
                        EMVTool.Debugger.addStr("EMVClass", msg);
                        preFilterPass = true;
                    } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                        // Only the power menu closing with reason "globalactions" (any case)
                        // counts; other dialog closes are ignored.
                        String reason = intent.getStringExtra("reason");
                        if (reason != null && reason.equalsIgnoreCase("globalactions")) {
                            msg = "Power Button Long Pressed";
                            EMVTool.Debugger.addStr("EMVClass", msg);

                            preFilterPass = true;
                        }
                    }

                    if (preFilterPass == true) {
                        // The first qualifying event is always accepted.
                        if (this.lastMilliSec == 0) {
                            EMVTool.Debugger.addStr("EMVClass", "lastMilliSec == 0");
                            isOKForCancelVirtualPin = true;
                            this.lastMilliSec = Calendar.getInstance().getTimeInMillis();
                        } else {
                            long nowMilliSec = Calendar.getInstance().getTimeInMillis();
                            long chkVal = nowMilliSec - this.lastMilliSec;
                            // ignore events that follow the last one within 300 ms
                            if (chkVal > 300L) {
                                isOKForCancelVirtualPin = true;
                                this.lastMilliSec = nowMilliSec;
                            }
                        }

                        // The debounce time is updated even when no virtual PIN is active.
                        if (isOKForCancelVirtualPin == true) {
                            if (isEventVirtualPINTriggered) {
                                int iRet = CtEMV.this.cancelVirtualPIN();
                                EMVTool.Debugger.addInt("EMVClass", "ScrnBrdcstRcver cancelVirtualPIN(), Rtn", iRet);
                            }
                            else {
                                EMVTool.Debugger.addStr("EMVClass", "isEventVirtualPINTriggered : 0");
                            }
                        }
                    }
                }
            }
        }

        private ScreenBroadcastReceiver screenBroadcastReceiver = null;
        private IntentFilter intentFilter = null;
        private boolean isScreenBroadcastReceiverReg = false;

        private int regScrnBrdcstRcver(int iMode, Context ctx) {
            // The mode is stored before the check, so a later call with any mode other than 1
            // silences an already registered receiver without unregistering it.
            this.intScrnBrdcstRcverMode = iMode;
            if (intScrnBrdcstRcverMode != 1) {
                return 0;
            } else
            {
                EMVTool.Debugger.c_addStr("EMVClass", "Reg Screen BrdcstRcver");
                // Registers at most once per EMVClass; later calls with mode 1 only re-enable
                // handling.
                if (isScreenBroadcastReceiverReg == false) {
                    isScreenBroadcastReceiverReg = true;
                    screenBroadcastReceiver = new ScreenBroadcastReceiver();

                    intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                    intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                    intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    ctx.registerReceiver(screenBroadcastReceiver, intentFilter);
                } else {
                    EMVTool.Debugger.addStr("EMVClass", "Screen BrdcstRcver Already Reg");
                }

                return 0;
            }
        }
    }

	/**
	 * Registered with event id 37, which reaches the service as 72.
	 */
	public interface IEventCVMPINBlockedAction extends IEMVSpecialEvent
	{
		public byte eventCVMPINBlockedAction();
	}

	/**
	 * Registered with event id -54, which reaches the service as 70.
	 */
	public interface IEventTermDataGet extends IEMVSpecialEvent
	{
		public int eventTermDataGet(TlvData result);
	}

	public interface IEventCAPKGet extends IEMVSpecialEvent
	{
		public boolean eventCapkGet(byte[] rid, CAPublicKey capk);
	}

	/**
	 * Registered with event id 34, which reaches the service as 67.
	 */
	public interface IEventFinalSelectionConfirm extends IEMVSpecialEvent
	{
		public int eventFinalSelectionConfirm(byte[] aid, byte aidlen, byte[] label, int label_len, EMVByteBufData preferName);
	}

    public interface IEventCapkRevocationCheck extends IEMVSpecialEvent
    {
        boolean eventCapkRevocationCheck(byte[] rid, short keyIndex, byte[] serialNumber);
    }

	public interface IEventExceptionFileCheck extends IEMVSpecialEvent
	{
		public boolean eventExceptionFileCheck(byte[] pan, byte panLength);
	}
    /// <summary>
	/// Get txn total amount
	/// </summary>
    public interface IEventTotalAmountGet extends IEMVSpecialEvent { EMVByteBufData eventTotalAmountGet(byte[] transType, byte transCurrency); }

	/**
	 * Registered with event id -60, which reaches the service as 65.
	 */
	public interface IEventPINPadInfo extends IEMVSpecialEvent
	{
		public int eventPINPadInfo(int maxLen , int minLen );
	}
    public interface IEventCancelPINConfirm extends IEMVSpecialEvent { byte eventCancelPINConfirm(byte PINPadKey); }

	public interface IEventAppListEx extends IEMVSpecialEvent
	{
		public int eventAppListEx(EMVAppListExData appListExData);
	}

	public interface IEventForcedAcceptance extends IEMVSpecialEvent
	{
		byte eventForcedAcceptance();
	};

	public interface IEventPINBypass extends IEMVSpecialEvent
	{
		byte eventPINBypass();
	};

    public interface IEventDebugMsg extends IEMVSpecialEvent
    {
        int eventDebugMsg(byte[] msg, int msgLen);
    }

	public interface IEventOfflinePINVerifyResult extends IEMVSpecialEvent
	{
		public int eventOfflinePINVerifyResult(int result);
	}

	/**
	 * Registered with event id 35, which reaches the service as 68.
	 */
	public interface IEventPINOtherKeys extends IEMVSpecialEvent
	{
		public int eventPINOtherKeys(short PinLen,int return_Code);
	}

	public interface IEventOfflinePinBlockGet extends IEMVSpecialEvent
	{
		int eventOfflinePinBlockGet();
	};

	public interface IEventOnlinePinBlockGet extends IEMVSpecialEvent
	{
		int eventOnlinePinBlockGet(EMVOnlinePinData onlinePinData);
	};

	public interface IEventTxnForcedOnline extends IEMVSpecialEvent
	{
		byte eventTxnForcedOnline();
	};

	public interface IEventFirstGenACTermDecision extends IEMVSpecialEvent
	{
		byte eventFirstGenACTermDecision(byte termAction);
	};

	public interface IEventGetPINDone extends IEMVSpecialEvent
	{
		int eventGetPINDone();
	};

	/**
	 * Registered with event id 14, which reaches the service as 12.
	 */
	public interface IEventShowVirtualPINEx extends IEMVSpecialEvent
	{
		int[][] eventShowVirtualPINEx();
	};

	/**
	 * Registered with event id 12.
	 */
	public interface IEventShowVirtualPIN extends IEMVSpecialEvent
	{
		EMVVirtualPINPara eventShowVirtualPIN();
	};

    public interface IEventOutputCardApdu extends IEMVSpecialEvent
    {
        void eventOutputCardApdu(byte[] comm_data_format, int comm_data_length, byte[] actual_comm_data_format, int actual_comm_data_length);
    }

    /**
     * Builds a 16-key PIN pad with shuffled digits inside rl and records each key's screen
     * rectangle and key code for getPINPadLocation.
     */
    private class VirtualPINPad {
        String TAG = "EMVClass";

        private static final byte VKBD_0 = 0x30;
        private static final byte VKBD_1 = 0x31;
        private static final byte VKBD_2 = 0x32;
        private static final byte VKBD_3 = 0x33;
        private static final byte VKBD_4 = 0x34;
        private static final byte VKBD_5 = 0x35;
        private static final byte VKBD_6 = 0x36;
        private static final byte VKBD_7 = 0x37;
        private static final byte VKBD_8 = 0x38;
        private static final byte VKBD_9 = 0x39;
        private static final byte VKBD_ENTER = 0x41;
        private static final byte VKBD_CLEAR = 0x52;
        private static final byte VKBD_CANCEL = 0x43;
        private static final byte VKBD_SPACE = 0x53;
        private static final int VKBD_TYPE_UNKNOWN = 0;
        private static final int VKBD_TYPE_NUM = 1;
        private static final int VKBD_TYPE_ENTER = 2;
        private static final int VKBD_TYPE_CLEAR = 3;
        private static final int VKBD_TYPE_CANCEL = 4;
        private static final int VKBD_TYPE_SPACE = 5;
        private TextView[] textView;
        // per key: X0, Y0, X1, Y1, key code (0x5F while the key is not laid out yet)
        private int[][] PINPadLocation
                  = new int[16][5];
        private byte[] PINPadBody = {VKBD_0, VKBD_1, VKBD_2, VKBD_3, VKBD_4, VKBD_5, VKBD_6, VKBD_7, VKBD_8, VKBD_9, VKBD_CANCEL, VKBD_CLEAR, VKBD_ENTER, VKBD_SPACE, VKBD_SPACE, VKBD_SPACE};

        public VirtualPINPad(final Activity activity, final RelativeLayout rl) {
            int iRltw = rl.getWidth();
            int iRlth = rl.getHeight();
            // Button size is a fixed share of the layout size, so a 720 x 1024 layout gives
            // buttons of about 130 x 130. If rl has not been laid out yet, both sizes are 0.
            double dblCalculateBtnW = iRltw * 0.1805555522441864;
            double dblCalculateBtnH = iRlth * 0.126953125;

            Log.d(TAG, "VPINPAD, LayoutWidth : " + String.valueOf(iRltw));
            Log.d(TAG, "VPINPAD, LayoutHeight : " + String.valueOf(iRlth));
            Log.d(TAG, "VPINPAD, Btn W : " + String.valueOf(dblCalculateBtnW));
            Log.d(TAG, "VPINPAD, Btn H : " + String.valueOf(dblCalculateBtnH));

            int numberOfTextView = 16;
            textView = new TextView[numberOfTextView];

            for (int i = 0; i < textView.length; i++) {
                textView[i] = new TextView(activity);
                textView[i].setGravity(Gravity.CENTER);
                textView[i].setTextColor(Color.DKGRAY);
                textView[i].setWidth((int) dblCalculateBtnW);
                textView[i].setHeight((int) dblCalculateBtnH);
                textView[i].setText("_");
            }

            // Must run before the UI runnable below reads PINPadBody for the key labels.
            shuffle();

            ViewTreeObserver observer = rl.getViewTreeObserver();
            // The listener may fire before the runnable has set the labels. Keys still reading "_"
            // give code 0x5F and fail isPINPadLocationAllOK, so the listener stays attached and
            // rechecks on the next layout pass.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Log.d(TAG, "VPINPAD, onGlobalLayout -->");
                    // Keeps getPINPadLocation's check from reading entries while the UI thread is
                    // rewriting them.
                    synchronized (PINPadLocation){
                        for (int i = 0; i < textView.length; i++) {
                            int locationX = 0;
                            int locationY = 0;

                            int location[] = new int[2];

                            textView[i].getLocationOnScreen(location);

                            locationX = location[0];
                            locationY = location[1];
                            Log.d(TAG, "VPINPAD, location(X,Y) : " + String.valueOf(location[0]) + ", " + String.valueOf(location[1]));
                            Log.d(TAG, "VPINPAD, tv.get(W,H) : " + String.valueOf(textView[i].getWidth()) + ", " + String.valueOf(textView[i].getHeight()));
                            // These are screen coordinates, and the 8-pixel margins are not
                            // included. A 130 x 130 key at (100, 900) is stored as 100, 900, 230,
                            // 1030.
                            PINPadLocation[i][0] = locationX; // X0
                            PINPadLocation[i][1] = locationY; // Y0
                            PINPadLocation[i][2] = locationX + textView[i].getWidth(); // X1
                            PINPadLocation[i][3] = locationY + textView[i].getHeight(); // Y1

                            // key code
                            String currentText = textView[i].getText().toString();
                            byte asciiValue;
                            if (currentText.equals("Enter"))
                                asciiValue = VKBD_ENTER;
                            else if (currentText.equals("Clear"))
                                asciiValue = VKBD_CLEAR;
                            else if (currentText.equals("Cancel"))
                                asciiValue = VKBD_CANCEL;
                            else if (currentText.equals(" "))
                                asciiValue = VKBD_SPACE;
                            else if(currentText.equals("1")||
                                    currentText.equals("2")||
                                    currentText.equals("3")||
                                    currentText.equals("4")||
                                    currentText.equals("5")||
                                    currentText.equals("6")||
                                    currentText.equals("7")||
                                    currentText.equals("8")||
                                    currentText.equals("9")||
                                    currentText.equals("0")){
                                asciiValue = currentText.getBytes()[0];
                            }
                            else
                            {
                                asciiValue = currentText.getBytes()[0];
                            }
                            PINPadLocation[i][4] = asciiValue;
                        }
                    }
                    // The listener is removed only once every key has a rectangle and a real code;
                    // until then each layout pass rewrites all 16 entries.
                    if (isPINPadLocationAllOK() == true) {
                        Log.d(TAG, "VPINPAD, Remove onGlobalLayout Listener");
                        // removeOnGlobalLayoutListener exists from API 16; older releases only
                        // have removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            rl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        else
                            rl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });

            // Views must be built on the UI thread. If the constructor already runs there, the
            // runnable executes at once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "VPINPAD, runOnUiThread -->");
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

                    TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);

                    TableLayout tableLayout = new TableLayout(activity);
                    tableLayout.setLayoutParams(layoutParams);
                    tableLayout.setGravity(Gravity.CENTER);

                    int k = 0;
                    int index = 0;
                    double dblMinDev = 0.0;
                    for (int i = 0; i < 4; i++) {
                        TableRow tableRow = new TableRow(activity);
                        tableRow.setGravity(Gravity.CENTER);
                        tableRow.setLayoutParams(tableLayoutParams);
                        for (int j = 0; j < 4; j++) {
                            TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                            tableRowParams.setMargins(8, 8, 8, 8);
                            GradientDrawable shape = new GradientDrawable();
                            shape.setColor(Color.WHITE);
                            shape.setStroke(3, Color.DKGRAY);
                            shape.setShape(GradientDrawable.RECTANGLE);
                            shape.setCornerRadius(20);

                            k = i * 4 + j;
                            textView[k].setLayoutParams(tableRowParams);

                            int iKeyType = VKBD_TYPE_UNKNOWN;
                            // This is a fixed 4x4 grid: index 3 is Cancel, 7 is Clear and 15 is
                            // Enter. Indexes 0-2, 4-6, 8-10 and 13 are the ten digits, and 11, 12
                            // and 14 stay blank.
                            if(k==3){
                                iKeyType = VKBD_TYPE_CANCEL;
                            }
                            else if (k == 7){
                                iKeyType = VKBD_TYPE_CLEAR;
                            }
                            else if (k ==15){
                                iKeyType = VKBD_TYPE_ENTER;
                            }
                            else{
                                if ((0 <= k && k <= 2) || (4 <= k && k <= 6) || (8 <= k && k <= 10) || (k == 13)){
                                    iKeyType = VKBD_TYPE_NUM;
                                }
                            }
                            switch(iKeyType){
                                case VKBD_TYPE_NUM:
                                    // Digit slots take PINPadBody[0..9] in row order, so the
                                    // shuffled order decides which digit shows on which key.
                                    textView[k].setText(new String(new byte[]{PINPadBody[index++]}));
                                    dblMinDev = Math.min(dblCalculateBtnH,dblCalculateBtnW);
                                    // Text size scales with the smaller button side; a side of 130
                                    // gives size 35 for digits.
                                    textView[k].setTextSize((int)(dblMinDev*0.26923078298568726));  //Btn Text font Size
                                    textView[k].setBackground(shape);
                                    break;
                                case VKBD_TYPE_CANCEL:
                                    textView[k].setText("Cancel");
                                    dblMinDev = Math.min(dblCalculateBtnH,dblCalculateBtnW);
                                    // The same 130 side gives size 20 for the word keys.
                                    textView[k].setTextSize((int)(dblMinDev*0.1538461595773697));  //Btn Text font Size
                                    textView[k].setBackground(shape);
                                    break;
                                case VKBD_TYPE_CLEAR:
                                    textView[k].setText("Clear");
                                    dblMinDev = Math.min(dblCalculateBtnH,dblCalculateBtnW);
                                    textView[k].setTextSize((int)(dblMinDev*0.1538461595773697));  //Btn Text font Size
                                    textView[k].setBackground(shape);
                                    break;
                                case VKBD_TYPE_ENTER:
                                    textView[k].setText("Enter");
                                    dblMinDev = Math.min(dblCalculateBtnH,dblCalculateBtnW);
                                    textView[k].setTextSize((int)(dblMinDev*0.1538461595773697));  //Btn Text font Size
                                    textView[k].setBackground(shape);
                                    break;
                                default:
                                    textView[k].setText(" ");
                                    break;
                            }

                            tableRow.addView(textView[k]);
                        }
                        tableLayout.addView(tableRow);
                    }
                    rl.addView(tableLayout);
                }
            });
        }

        /**
         * A key counts as not laid out when its rectangle is all zero or its code is still the "_"
         * placeholder.
         */
        private boolean isPINPadLocationAllOK() {
            synchronized (PINPadLocation) {
                for (int i = 0; i < textView.length; i++) {
                    if (PINPadLocation[i][0] == 0 &&
                            PINPadLocation[i][1] == 0 &&
                            PINPadLocation[i][2] == 0 &&
                            PINPadLocation[i][3] == 0)
                        return false;

                    if (PINPadLocation[i][4] == 0x5F) { // still the "_" placeholder
                        return false;
                    }
                }

                return true;
            }
        }

        private boolean isPINPadLocationChanged() {
            synchronized (PINPadLocation) {
                for (int[] inner : PINPadLocation) {
                    for (int item : inner) {
                        if (item != 0)
                            return true;
                    }
                }

                return false;
            }
        }

        private byte swap(byte one, byte another) {
            return one;
        }

        /**
         * Every index drawn falls in 0..9, so only the ten digit codes move; the Cancel, Clear,
         * Enter and space codes keep positions 10..15. The first swap of each round is a
         * Fisher-Yates step that fixes slot i; the second only mixes the slots after it, so every
         * order of the digits is equally likely.
         */
        private void shuffle() {
            Random r = new SecureRandom();

            int rand = 0, rand2 = 0;
            byte temp;
            // only the ten digit keys (indexes 0..9) are shuffled
            for (int i = 0; i < 9; i++) {
                rand = i;
                // Slot i takes any of the digits still in slots i..9.
                rand2 = i + r.nextInt(10 - i);

                temp = PINPadBody[rand];
                PINPadBody[rand] = PINPadBody[rand2];
                PINPadBody[rand2] = temp;

                rand = i + 1 + r.nextInt(9 - i);
                // The bound 10 - rand keeps rand2 in rand..9.
                rand2 = rand + r.nextInt(10 - rand);

                temp = PINPadBody[rand];
                PINPadBody[rand] = PINPadBody[rand2];
                PINPadBody[rand2] = temp;

            }
        }

        /**
         * Blocks the caller, polling every 200 ms for up to 120000 ms (600 checks), and returns
         * null if the keys are still not laid out by then. The layout listener runs on the UI
         * thread, so calling this on the UI thread stops layout from progressing and always ends
         * in the timeout. The returned array is the live PINPadLocation, not a copy.
         */
        public int[][] getPINPadLocation() {
            int sleep = 200;     // poll interval in ms
            long sleep_accum = 0; // total time waited in ms

            do {
                Log.d(TAG, "VPINPAD, getPINPadLocation Check ...");
                if (isPINPadLocationAllOK()) {
                    Log.d(TAG, "VPINPAD, getPINPadLocation OK");
                    return PINPadLocation;
                }

                try {
                    Thread.sleep(sleep);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sleep_accum += sleep;
            } while (sleep_accum < 120000L);

            Log.d(TAG, "VPINPAD, getPINPadLocation NOK, exceeds 120sec");
            return null;
        }

    }

    // Dynamic Virtual PIN Pad
    private class VirtualPINPad_KMS_Style {
        String TAG = "EMVClass";
        private static final int d_SCREEN_PORTRAIT = 0;
        private static final int d_SCREEN_LANDSCAPE = 1;
        private static final int d_SCREEN_REVERSE_PORTRAIT = 2;
        private static final int d_SCREEN_REVERSE_LANDSCAPE = 3;
        private static final byte VKBD_0 = (byte)'0';
        private static final byte VKBD_1 = (byte)'1';
        private static final byte VKBD_2 = (byte)'2';
        private static final byte VKBD_3 = (byte)'3';
        private static final byte VKBD_4 = (byte)'4';
        private static final byte VKBD_5 = (byte)'5';
        private static final byte VKBD_6 = (byte)'6';
        private static final byte VKBD_7 = (byte)'7';
        private static final byte VKBD_8 = (byte)'8';
        private static final byte VKBD_9 = (byte)'9';
        private static final byte VKBD_ENTER = (byte)'A';
        private static final byte VKBD_CLEAR = (byte)'R';
        private static final byte VKBD_CANCEL = (byte)'C';
        private static final byte VKBD_SPACE = (byte)'S';
        private static final int	VKBD_TYPE_UNKNOWN 	= 0x00;
        private static final int	VKBD_TYPE_NUM 		= 0x01;
        private static final int	VKBD_TYPE_ENTER 	= 0x02;
        private static final int	VKBD_TYPE_CLEAR 	= 0x03;
        private static final int	VKBD_TYPE_CANCEL 	= 0x04;
        private static final int	VKBD_TYPE_SPACE 	= 0x05;

        private byte[] PINPadBody;
        /**
         * One row per key: left, top, right, bottom in the natural-portrait frame, then the key
         * code. An all-zero rectangle means "not measured yet". The array also serves as the lock
         * between the layout callback and getPINPadLocation.
         */
        private int[][] PINPadLocation = new int[16][5];

        /**
         * pinPadRandom == 1 shuffles the digits. pinPadMoving != 0 offsets the whole pad randomly.
         * pinPadStyle 1 swaps where Clear and Cancel appear. The views are built later on the UI
         * thread, so the pad is not on screen when this returns. Layout size is read now, so an
         * unmeasured layout gives 0 and disables the random offset.
         */
        public VirtualPINPad_KMS_Style(final Activity activity, final RelativeLayout layout, final byte pinPadRandom, final byte pinPadMoving, final int pinPadStyle) {
            switch (pinPadStyle) {
                case 1:
                    // Slots 0-9 are digits, 10-12 are function keys and 13-15 are padding. Style 1
                    // has Clear at 10 and Cancel at 12; other styles reverse them.
                    PINPadBody = new byte[]{ '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', VKBD_CLEAR, VKBD_ENTER, VKBD_CANCEL, VKBD_SPACE, VKBD_SPACE, VKBD_SPACE};
                    break;
                default:
                    PINPadBody = new byte[]{ '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', VKBD_CANCEL, VKBD_ENTER, VKBD_CLEAR, VKBD_SPACE, VKBD_SPACE, VKBD_SPACE};
                    break;
            }
            final int intLayoutWidth = layout.getWidth();
            final int intLayoutHeight = layout.getHeight();
            Log.d(TAG, "VPINPAD, LayoutWidth : " + String.valueOf(intLayoutWidth));
            Log.d(TAG, "VPINPAD, LayoutHeight : " + String.valueOf(intLayoutHeight));
            textView = new TextView[16];
            for(int i=0; i<textView.length; i++) {
                textView[i] = new TextView(activity);
                textView[i].setGravity(Gravity.CENTER);//center number
                textView[i].setTextColor(Color.DKGRAY);
                textView[i].setWidth(140);
                textView[i].setHeight(140);
                textView[i].setText("_");
            }

            // Scale factor capped at 1, for example a 21 px default text size gives 0.75 and 42 px
            // gives 1. Every size and offset below is multiplied by it.
            final float resize = textView[0].getTextSize()/28 < 1? textView[0].getTextSize()/28:1;
            Log.d(TAG, "VPINPAD, Resize : " + String.valueOf(resize));
            // Slots 13-15 are never shown or measured. They get a fixed non-zero rectangle and the
            // space code so isPINPadLocationAllOK can pass.
            for(int i=13; i<textView.length; i++) {
                textView[i].setText(" ");
                PINPadLocation[i][0] = 0;
                PINPadLocation[i][1] = 0;
                PINPadLocation[i][2] = 20;
                PINPadLocation[i][3] = 20;
                PINPadLocation[i][4] = VKBD_SPACE;
            }

            // shuffle the digits when requested
            if(pinPadRandom == 1)
                shuffle();

            // swap keys 9 and 10
            PINPadBody[10] = swap(PINPadBody[9], PINPadBody[9] = PINPadBody[10]);
            // Runs on every layout pass until all key rectangles are known. The view labels, not
            // PINPadBody, decide each key code, so the codes follow whatever text was set on
            // screen.
            layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Log.d(TAG, "VPINPAD, onGlobalLayout -->");
                    // Holds the lock while all 13 rows are rewritten, so a polling reader never
                    // sees half-updated rows.
                    synchronized (PINPadLocation) {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        Display display;
                        display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);
                        int intScreenWidth = displayMetrics.widthPixels;
                        int intScreenHeight = displayMetrics.heightPixels;
                        int intScreenOrientation = 0;

                        //1.Screen Orintation Check.
                        int displayRotation = display.getRotation();
                        int mOrientation = activity.getResources().getConfiguration().orientation;
                        // Any pairing of configuration and rotation not listed falls back to
                        // portrait handling.
                        if (mOrientation == Configuration.ORIENTATION_PORTRAIT && displayRotation == Surface.ROTATION_0) {
                            intScreenOrientation = d_SCREEN_PORTRAIT;
                            Log.d(TAG, "VPINPAD, Screen Portrait");
                        } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && displayRotation == Surface.ROTATION_90) {
                            intScreenOrientation = d_SCREEN_LANDSCAPE;
                            Log.d(TAG, "VPINPAD, Screen Landscape");
                        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT && displayRotation == Surface.ROTATION_180) {
                            intScreenOrientation = d_SCREEN_REVERSE_PORTRAIT;
                            Log.d(TAG, "VPINPAD, Screen Reverse Portrait");
                        } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && displayRotation == Surface.ROTATION_270) {
                            intScreenOrientation = d_SCREEN_REVERSE_LANDSCAPE;
                            Log.d(TAG, "VPINPAD, Screen Reverse Landscape");
                        } else {
                            intScreenOrientation = d_SCREEN_PORTRAIT;
                            Log.d(TAG, "VPINPAD, Unknown Screen Orintation");
                        }
                        //2.Screen Resolution check
                        Log.d(TAG, "VPINPAD, Screen Resolution(W,H)  : " + String.valueOf(intScreenWidth) + ", " + String.valueOf(intScreenHeight));

                        //3.Save location Check of each TextView.
                        for (int i = 0; i < 13; i++) {
                            int sizeH = 0, sizeW = 0;
                            int[] location = new int[2];
                            textView[i].getLocationOnScreen(location);
                            String TextViewInfo = String.format("locationOrigin(X,Y,W,H) : %4d, %4d, %4d, %4d", location[0], location[1], textView[i].getWidth(), textView[i].getHeight());
                            Log.d(TAG, "VPINPAD, " + TextViewInfo);
                            if (intScreenOrientation == d_SCREEN_PORTRAIT) {
                                sizeW = textView[i].getWidth();
                                sizeH = textView[i].getHeight();
                                PINPadLocation[i][0] = location[0];
                                PINPadLocation[i][1] = location[1];
                                PINPadLocation[i][2] = location[0] + textView[i].getWidth();
                                PINPadLocation[i][3] = location[1] + textView[i].getHeight();
                            } else if (intScreenOrientation == d_SCREEN_LANDSCAPE) {
                                // width <-> height
                                sizeW = textView[i].getHeight();
                                sizeH = textView[i].getWidth();
                                // Maps landscape screen coordinates back to the portrait frame.
                                // For example, with a short side of 720, a key at y=100 with
                                // height 140 gives left 480 and right 620.
                                PINPadLocation[i][0] = intScreenHeight - location[1] - textView[i].getHeight();
                                PINPadLocation[i][1] = location[0];
                                PINPadLocation[i][2] = intScreenHeight - location[1] - textView[i].getHeight() + sizeW;
                                PINPadLocation[i][3] = location[0] + sizeH;
                            } else if (intScreenOrientation == d_SCREEN_REVERSE_PORTRAIT) {
                                // reverse x,y
                                sizeW = textView[i].getWidth();
                                sizeH = textView[i].getHeight();
                                // Reverse portrait mirrors both axes. For example, width 720 and a
                                // key at x=100, width 140 gives left 480.
                                PINPadLocation[i][0] = intScreenWidth - location[0] - textView[i].getWidth();
                                PINPadLocation[i][1] = intScreenHeight - location[1] - textView[i].getHeight();
                                PINPadLocation[i][2] = intScreenWidth - location[0] - textView[i].getWidth() + sizeW;
                                PINPadLocation[i][3] = intScreenHeight - location[1] - textView[i].getHeight() + sizeH;
                            } else if (intScreenOrientation == d_SCREEN_REVERSE_LANDSCAPE) {
                                // width <-> height, reverse x,y
                                sizeW = textView[i].getHeight();
                                sizeH = textView[i].getWidth();
                                PINPadLocation[i][0] = location[1];
                                PINPadLocation[i][1] = intScreenWidth - location[0] - textView[i].getWidth();
                                PINPadLocation[i][2] = location[1] + sizeW;
                                PINPadLocation[i][3] = intScreenWidth - location[0] - textView[i].getWidth() + sizeH;
                            }
                            String locationInfo = String.format("location(X,Y,W,H)       : %4d, %4d, %4d, %4d", PINPadLocation[i][0], PINPadLocation[i][1], sizeW, sizeH);
                            Log.d(TAG, "VPINPAD, " + locationInfo);
                            // key code of this view
                            String viewText = textView[i].getText().toString();
                            // These strings must equal the labels set in the UI Runnable below.
                            // Any other label falls through to the first byte of its text.
                            if (viewText.equals("Enter")) {
                                PINPadLocation[i][4] = VKBD_ENTER;
                            } else if (viewText.equals("Clear")) {
                                PINPadLocation[i][4] = VKBD_CLEAR;
                            } else if (viewText.equals("Cancel")) {
                                PINPadLocation[i][4] = VKBD_CANCEL;
                            } else if (viewText.equals(" ")) {
                                PINPadLocation[i][4] = VKBD_SPACE;
                            } else if (viewText.equals("1") || viewText.equals("2") || viewText.equals("3") ||
                                    viewText.equals("4") || viewText.equals("5") || viewText.equals("6") ||
                                    viewText.equals("7") || viewText.equals("8") || viewText.equals("9") ||
                                    viewText.equals("0")) {
                                PINPadLocation[i][4] = viewText.getBytes()[0];
                            } else {
                                // A view still showing the initial "_" gets the code '_', which
                                // keeps isPINPadLocationAllOK false.
                                PINPadLocation[i][4] = viewText.getBytes()[0];
                            }
                        }
                    }
                    // The listener stays attached until every slot is measured and labelled, so
                    // early layout passes with zero sizes are retried.
                    if (isPINPadLocationAllOK()) {
                        Log.d(TAG, "VPINPAD, Remove onGlobalLayout Listener");
                        if(Build.VERSION.SDK_INT >= 16) {
                            layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        else {
                            layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "VPINPAD, runOnUiThread -->");
                    RelativeLayout.LayoutParams tableLP;
                    int gravity;
                    // -1 is RelativeLayout.TRUE for addRule.
                    if (pinPadMoving == 0) {
                        tableLP = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        tableLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                        gravity = Gravity.CENTER;
                    } else {
                        Random r = new Random();
                        int _x = 0;
                        int _y = 0;
                        // random position, away from the previous one
                        if(intLayoutWidth - 160*resize*3 > 0 && intLayoutHeight - 160*resize*4 > 0){
                            int times = 0;
                            do {
                                _x = r.nextInt(intLayoutWidth - (int)(160 * resize) * 3);
                                _y = r.nextInt(intLayoutHeight - (int)(160 * resize) * 4);
                            } while ((Math.abs(prex - _x) < 140 * resize && Math.abs(prey - _y) < 140 * resize && times++ < 10) || _x == 0 || _y == 0);
                        } else{
                            _x = 0;
                            _y = 0;
                        }
                        prex = _x;
                        prey = _y;
                        tableLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        tableLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                        tableLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);

                        tableLP.setMargins(_x,
                                _y, 0, 0);
                        gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    }

                    TableLayout.LayoutParams tableRowLP = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                            TableLayout.LayoutParams.WRAP_CONTENT);

                    TableLayout tableLayout = new TableLayout(activity);
                    tableLayout.setLayoutParams(tableLP);
                    tableLayout.setGravity(gravity);
                    int k = 0;
                    for(int i = 0; i < 4; i++) {
                        TableRow tableRow = new TableRow(activity);
                        tableRow.setGravity(gravity);

                        for(int j = 0; j < 3; j++) {
                            k = i * 3 + j;
                            TableRow.LayoutParams textViewLP = new TableRow.LayoutParams(
                                    TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                            textViewLP.setMargins(0,0,0,0);

                            Animation animation = new AlphaAnimation(0, 1);
                            // Staggered fade-in: key 0 appears at once, key 11 after 3300 ms.
                            animation.setDuration(k * 300);

                            GradientDrawable drawable = new GradientDrawable();
                            if (PINPadBody[k] == VKBD_ENTER) {
                                if(pinPadStyle != 1) {
                                    drawable.setColor(0xFF94CE9C);
                                    drawable.setStroke(3, Color.DKGRAY);
                                    drawable.setShape(GradientDrawable.OVAL);
                                    textView[k].setBackground(drawable);
                                }
                                textView[k].setText("Enter");
                                textView[k].setTextSize(25 * resize);
                            } else if(PINPadBody[k] == VKBD_CANCEL) {
                                if(pinPadStyle != 1) {
                                    drawable.setColor(0xFFDF6668);
                                    drawable.setStroke(3, Color.DKGRAY);
                                    drawable.setShape(GradientDrawable.OVAL);
                                    textView[k].setBackground(drawable);
                                }
                                textView[k].setText("Cancel");
                                textView[k].setTextSize(20 * resize);
                            } else if(PINPadBody[k] == VKBD_CLEAR) {
                                textView[k].setText("Clear");
                                textView[k].setTextSize(20 * resize);
                            } else {
                                drawable.setColor(Color.WHITE);
                                drawable.setStroke(3, Color.DKGRAY);
                                drawable.setShape(GradientDrawable.OVAL);
                                // Digit keys show their byte from PINPadBody as a one-character
                                // label.
                                textView[k].setText(new String(new byte[]{PINPadBody[k]}));
                                textView[k].setTextSize(35 * resize);
                                textView[k].setBackground(drawable);
                            }
                            textView[k].setLayoutParams(textViewLP);
                            textView[k].setGravity(Gravity.CENTER);
                            textView[k].setTextColor(Color.DKGRAY);
                            textView[k].setHeight((int)(140 * resize));
                            textView[k].setWidth((int)(140 * resize));
                            textView[k].setAnimation(animation);
                            tableRow.addView(textView[k]);
                        }
                        tableLayout.addView(tableRow);
                    }
                    RelativeLayout.LayoutParams clearLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    clearLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                    clearLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
                    clearLP.setMargins(0,0,0,0);
                    // Index 12 is not in the table. It sits at the bottom-right of the parent
                    // layout and fades in last, after 3600 ms.
                    textView[12].setLayoutParams(clearLP);
                    if(pinPadStyle == 1) {
                        textView[12].setText("Cancel");
                    }
                    else {
                        textView[12].setText("Clear");
                    }
                    textView[12].setTextSize(20 * resize);
                    textView[12].setGravity(Gravity.CENTER);
                    textView[12].setTextColor(Color.GRAY);
                    textView[12].setHeight((int)(70 * resize));
                    textView[12].setWidth((int)(140 * resize));
                    Animation animation = new AlphaAnimation(0, 1);
                    animation.setDuration(3600);
                    textView[12].startAnimation(animation);
                    layout.addView(tableLayout);
                    layout.addView(textView[12]);
                }
            });
        }

        /**
         * False while any of the 16 rows has an all-zero rectangle or the '_' code.
         */
        private boolean isPINPadLocationAllOK() {
            boolean result = true;
            synchronized (PINPadLocation) {
                for(int i=0; i<16; i++) {
                    // An all-zero rectangle means the key has not been laid out yet.
                    if (PINPadLocation[i][0] == 0 && PINPadLocation[i][1] == 0 &&
                            PINPadLocation[i][2] == 0 && PINPadLocation[i][3] == 0) {
                        result=false;
                        break;
                    }
                    if(PINPadLocation[i][4] == '_') {
                        result=false;
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * True as soon as any coordinate or code is non-zero.
         */
        private boolean isPINPadLocationChanged() {
            boolean result = false;
            synchronized (PINPadLocation) {
                for(int row[]:PINPadLocation) {
                    for(int col:row) {
                        if(col != 0) {
                            result=true;
                            break;
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Used as swap(a, a = b). Arguments are evaluated left to right, so the old a is passed
         * before the assignment runs, and the caller stores it into b's slot. Here slot 9 takes
         * slot 10's key and slot 10 takes the old slot 9 digit, which puts a digit in the middle
         * of the bottom row.
         */
        private byte swap(byte a, byte b) {
            return a;
        }

        /**
         * Only indices 0-9 are ever picked, so only the digits move; the function keys at 10 and
         * above keep their slots. As in VirtualPINPad, each round fixes slot i with a
         * Fisher-Yates step and then only mixes the slots after it, so every digit order is
         * equally likely.
         */
        private void shuffle() {
            Random r = new SecureRandom();
            for (int i = 0; i < 9; i++) {
                int index = i;
                // Slot i takes any of the digits still in slots i..9.
                int dec = i + r.nextInt(10 - i);

                byte temp = PINPadBody[index];
                PINPadBody[index] = PINPadBody[dec];
                PINPadBody[dec] = temp;

                index = i + 1 + r.nextInt(9 - i);
                // The bound 10 - index keeps dec within index..9.
                dec = index + r.nextInt(10 - index);

                temp = PINPadBody[index];
                PINPadBody[index] = PINPadBody[dec];
                PINPadBody[dec] = temp;
            }
        }

        /**
         * Blocks the caller, polling every 200 ms for up to 120 s. The rectangles are filled by
         * the layout callback on the UI thread, so calling this on that thread cannot succeed and
         * will time out.
         */
        public int[][] getPINPadLocation() {
            long maxTimeout = 120000;    //120sec
            long timeout = 0;
            long checkInterval = 200;
            do {
                Log.d(TAG, "VPINPAD, getPINPadLocation Check ...");
                if (isPINPadLocationAllOK()) {
                    Log.d(TAG, "VPINPAD, getPINPadLocation OK");
                    break;
                } else {
                    try { Thread.sleep(checkInterval); } catch(Exception e) { e.printStackTrace(); }
                }
                timeout += checkInterval;
                if (timeout >= maxTimeout) {
                    Log.d(TAG, "VPINPAD, getPINPadLocation NOK, exceeds " + (maxTimeout/1000) + "sec");
                    // A timeout gives null instead of partial coordinates.
                    return null;
                }
            } while (true);
            // Returns the live array that the layout callback keeps writing to, not a snapshot.
            return PINPadLocation;
        }

        private TextView[] textView;
    }
}
