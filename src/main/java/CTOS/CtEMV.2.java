package CTOS;

import CTOS.emv.CAPublicKey;
import CTOS.emv.CAPublicKeyEx;
import CTOS.emv.EMVAppInfo;
import CTOS.emv.EMVApplicationPara;
import CTOS.emv.EMVByteBufData;
import CTOS.emv.EMVCandidateDirEntry;
import CTOS.emv.EMVCandidateList;
import CTOS.emv.EMVCardAcquisitionData;
import CTOS.emv.EMVConfigData;
import CTOS.emv.EMVDataGetExPara;
import CTOS.emv.EMVEvent;
import CTOS.emv.EMVOnlineResponseData;
import CTOS.emv.EMVPINTimeout;
import CTOS.emv.EMVSecureDataInfo;
import CTOS.emv.EMVTxnPSERsp;
import CTOS.emv.TlvData;
import CTOS.emv.TlvDataArray;
import android.content.Context;
import java.io.InputStream;

/**
 * Facade over one EMVClass instance created with each CtEMV. Every configuration and transaction
 * call made on the same CtEMV reaches that same instance, and its return code is passed back
 * unchanged.
 */
public class CtEMV {
    private EMVClass emv = new EMVClass();

    /**
     * Empty marker type. Any implementation can be handed to specialEventRegister.
     */
    public static interface IEMVSpecialEvent {

    }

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
    public static final int d_JAR_ERR_FUN_NOT_PERFORM = 234946561;
    public static final int d_JAR_ERR_PACK_DATA_ERROR = 234946562;
    public static final int d_JAR_ERR_UNPACK_DATA_ERROR = 234946563;
    public static final int d_JAR_ERR_RSP_DATA_MISSING = 234946564;
    public static final int d_JAR_ERR_RSP_DATA_LEN_ERROR = 234946565;
    public static final int d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT = 234946566;
    public static final int d_JAR_ERR_SRVC_PACK_DATA_ERROR = 234946567;
    public static final int d_JAR_ERR_SRVC_UNPACK_DATA_ERROR = 234946568;
    public static final int d_JAR_ERR_SRVC_NO_UNPACK_DATA = 234946569;
    public static final int d_JAR_ERR_SERVICE_ERROR = 234946570;
    /**
     * Buffer errors begin at 0x0E020001, separate from the pack/unpack group above.
     */
    public static final int d_JAR_ERR_BUF_NULL = 235012097;
    public static final int d_JAR_ERR_BUF_INSUFFICIENT = 235012098;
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
        int RET = -1;
        return emv.initialize(event);
    }

    public final int initializeV2(EMVEvent event, byte inAuthenticationMode) {
        int RET = -1;
        return emv.initializeV2(event, inAuthenticationMode);
    }

    /**
     * All three stream overloads share setConfigurationFileINTERNAL. This one passes a null file
     * name, and both setConfiguration stream forms pass true.
     */
    public final int setConfiguration(InputStream confData) {
        int RET = 15794175;
        return emv.setConfigurationFileINTERNAL(null, confData, true);
    }

    public final int setConfiguration(String filename, InputStream confData) {
        int RET = 15794175;
        return emv.setConfigurationFileINTERNAL(filename, confData, true);
    }

    /**
     * Same internal call as setConfiguration(String, InputStream), but with false as the last
     * argument, so the two are not interchangeable.
     */
    public final int setConfigurationFile(String filename, InputStream buffer) {
        int RET = 15794175;
        return emv.setConfigurationFileINTERNAL(filename, buffer, false);
    }

    public final int setConfiguration(String filename) {
        int RET = 15794175;
        return emv.setConfigurationINTERNAL(filename);
    }

    public final int setConfigurationEx(EMVConfigData confData) {
        int RET = 15794175;
        return emv.setConfigurationExINTERNAL(confData);
    }

    public final int delConfigurationFileAll() {
        int RET = 15794175;
        return emv.delConfigurationFileAllINTERNAL();
    }

    public final int delConfigurationFile(String filename) {
        int RET = 15794175;
        return emv.delConfigurationFileINTERNAL(filename);
    }

    public final int txnAppSelect(EMVAppInfo appInfoList) {
        int RET = -1;
        return emv.txnAppSelect(appInfoList);
    }

    public final int txnPerform() {
        int RET = -1;
        return emv.txnPerform();
    }

    public final int txnCompletion(EMVOnlineResponseData onlineResponseData) {
        int RET = -1;
        return emv.txnCompletion(onlineResponseData);
    }

    public final int dataGet(TlvData dataList) {
        int RET = -1;
        return emv.dataGet(dataList);
    }

    public final int dataGetEx(EMVDataGetExPara emvDataGetExPara) {
        int RET = 15794175;
        return emv.dataGetEx(emvDataGetExPara);
    }

    public final int dataGetV2(TlvData dataList) {
        int RET = -1;
        return emv.dataGetV2(dataList);
    }

    public final int txnDataSet(TlvData dataList) {
        int RET = 1048575;
        return emv.txnDataSetINTERNAL(dataList);
    }

    public final int txnDataSetV2(TlvData dataList) {
        int RET = 1048575;
        return emv.txnDataSetV2INTERNAL(dataList);
    }

    public final int txnDataSetEx(byte[] bBuffer, int nOffset) {
        int RET = 1048575;
        return emv.txnDataSetExINTERNAL(bBuffer, nOffset);
    }

    public final int txnPreDataSet(byte[] bBuffer, int nOffset) {
        int RET = 1048575;
        return emv.txnPreDataSetINTERNAL(bBuffer, nOffset);
    }

    /**
     * Any nBufferSize other than -12 returns 15794175 without calling the kernel, so MsgLevel is
     * not applied either in that case.
     */
    public final int setDebug(byte MsgLevel, byte nBufferSize) {
        int RET = -1;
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
        int RET = 15794175;
        return emv.txnKernelVersionGetINTERNAL();
    }

    public final int cdaModeSet(byte cdaMode) {
        int RET = -1;
        return emv.cdaModeSet(cdaMode);
    }

    public final int subsequentPINBypassSupport(boolean bSupport) {
        int RET = -1;
        return emv.subsequentPINBypassSupport(bSupport);
    }

    /**
     * Event number -63 is refused with 15794175 and nothing is registered. Any other number is
     * forwarded, even one with no matching constant here.
     */
    public final int specialEventRegister(byte SpecialEventNum, IEMVSpecialEvent specialEventObj) {
        int RET = 15794175;
        int result = -1;
        if(SpecialEventNum == -63){
            return RET;
        }
        return emv.specialEventRegister(SpecialEventNum, specialEventObj);
    }

    public final int txnCandidateList(EMVCandidateList emvCandidateList_Obj) {
        int RET = -1;
        return emv.txnCandidateList(emvCandidateList_Obj);
    }

    public final int txnFinalSelection(int nSelected) {
        int RET = -1;
        return emv.txnFinalSelection(nSelected);
    }

    public final int txnCandidateDirEntry(EMVCandidateDirEntry emvCandidateDirEntry_Obj) {
        int RET = -1;
        return emv.txnCandidateDirEntry(emvCandidateDirEntry_Obj);
    }

    public final int txnPSERsp(EMVTxnPSERsp emvTxnPSERspObj) {
        int RET = -1;
        return emv.txnPSERsp(emvTxnPSERspObj);
    }

    public final int secureDataEncryptInfoSet(EMVSecureDataInfo emvSecureDataInfo) {
        int RET = -1;
        return emv.secureDataEncryptInfoSet(emvSecureDataInfo);
    }

    public final int secureDataWhitelistSet(byte type, byte[] buffer, int length) {
        int RET = -1;
        return emv.whitelistSet(type, buffer, length);
    }

    public final int setMaskChar(byte maskChar) {
        int RET = 15794175;
        return emv.setMaskChar(maskChar);
    }

    /**
     * Separate setters cover PAN digits 1-6 and 13-16, expiry digits 1-4 and CSC digits 1-3. Each
     * takes its own digit count.
     */
    public final int maskPANDigits1To6(byte numberOfDigits) {
        int RET = 15794175;
        return emv.maskPANDigits1To6(numberOfDigits);
    }

    public final int maskPANDigits13To16(byte numberOfDigits) {
        int RET = 15794175;
        return emv.maskPANDigits13To16(numberOfDigits);
    }

    public final int maskEXPDigits1To4(byte numberOfDigits) {
        int RET = 15794175;
        return emv.maskEXPDigits1To4(numberOfDigits);
    }

    public final int maskCSCDigits1To3(byte numberOfDigits) {
        int RET = 15794175;
        return emv.maskCSCDigits1To3(numberOfDigits);
    }

    /**
     * itemCount is a byte, so at most 127 applications can be described in one call.
     */
    public final int applicationListSet(byte itemCount, EMVApplicationPara[] applicationList) {
        int RET = 15794175;
        return emv.applicationListSetINTERNAL(itemCount, applicationList);
    }

    public final int capkSet(byte[] RID, CAPublicKey publicKey) {
        int RET = 15794175;
        return emv.capkSetINTERNAL(RID, publicKey);
    }

    public final int capkDelete(byte[] RID, byte keyIndex) {
        int RET = 15794175;
        return emv.capkDeleteINTERNAL(RID, keyIndex);
    }

    public final int capkDeleteAll() {
        int RET = 15794175;
        return emv.capkDeleteAllINTERNAL();
    }

    /**
     * Unlike applicationListSet, the count here is an int.
     */
    public final int capkSetEx(int itemCount, CAPublicKeyEx[] capkeylist) {
        int RET = 15794175;
        return emv.capkSetExINTERNAL(itemCount, capkeylist);
    }

    /**
     * Terminal and application config calls go to the "Tags" internal methods, so
     * terminalConfigSet and terminalConfigGetEx reach terminalTagsSetINTERNAL and
     * terminalTagsGetExINTERNAL.
     */
    public final int terminalConfigSet(byte option, TlvData[] data) {
        int RET = 15794175;
        return emv.terminalTagsSetINTERNAL(option, data);
    }

    public final int terminalConfigGetEx(TlvDataArray data) {
        int RET = 15794175;
        return emv.terminalTagsGetExINTERNAL(data);
    }

    public final int terminalConfigDelete(byte option, int[] tagsArray) {
        int RET = 15794175;
        return emv.terminalConfigDeleteINTERNAL(option, tagsArray);
    }

    public final int terminalConfigDeleteAll() {
        int RET = 15794175;
        return emv.terminalConfigDeleteAllINTERNAL();
    }

    public final int appConfigSet(byte[] aid, byte kernel, byte option, TlvData[] data) {
        int RET = 15794175;
        return emv.appConfigSetINTERNAL(aid, kernel, option, data);
    }

    public final int appConfigGetEx(byte[] aid, byte kernel, TlvDataArray data) {
        int RET = 15794175;
        return emv.appConfigGetExINTERNAL(aid, kernel, data);
    }

    public final int appConfigDelete(byte[] aid, byte kernel, byte option, int[] tagsArray) {
        int RET = 15794175;
        return emv.appConfigDeleteINTERNAL(aid, kernel, option, tagsArray);
    }

    public final int appConfigDeleteAll() {
        int RET = 15794175;
        return emv.appConfigDeleteAllINTERNAL();
    }

    public final int partialTransactionSet(int subMethod) {
        int RET = 15794175;
        return emv.partialTransactionSetINTERNAL(subMethod);
    }

    public final int partialTransactionGet() {
        int RET = 15794175;
        return emv.partialTransactionGetINTERNAL();
    }

    public final int getLastError() {
        int RET = 15794175;
        return emv.getLastErrorINTERNAL();
    }

    public final int enableNullPIN() {
        int RET = 15794175;
        return emv.enableNullPININTERNAL();
    }

    public final int disableNullPIN() {
        int RET = 15794175;
        return emv.disableNullPININTERNAL();
    }

    public final int enablePINSound() {
        int RET = 15794175;
        return emv.enablePINSoundINTERNAL();
    }

    public final int disablePINSound() {
        int RET = 15794175;
        return emv.disablePINSoundINTERNAL();
    }

    /**
     * Returns nothing. The status of the enable or disable call is not passed back, so a caller
     * cannot tell whether the setting took.
     */
    public final void setPINPADMoving(boolean isMoving) {
        int RET = 15794175;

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
        int RET = 15794175;

        if(isScrambling){
            emv.enableRandomVirtualPININTERNAL();
        }else{
            emv.disableRandomVirtualPININTERNAL();
        }

        return;
    }

    public final int setPINTimeout(EMVPINTimeout pinTimeout) {
        int RET = 15794175;
        return emv.setPINTimeoutINTERNAL(pinTimeout);
    }

    public final int getPINTimeout(EMVPINTimeout pinTimeout) {
        int RET = 15794175;
        return emv.getPINTimeoutINTERNAL(pinTimeout);
    }
    /**
     * enable is passed through as a raw byte, not a boolean.
     */
    public final int setPINTimeoutBehavior(byte enable){
        int RET = 15794175;
        return emv.setPINTimeoutBehaviorINTERNAL(enable);
    }
    /**
     * Same byte-flag form as setPINTimeoutBehavior.
     */
    public final int setPINClearButtonBehavior(byte enable){
        int RET = 15794175;
        return emv.setPINClearButtonBehaviorINTERNAL(enable);
    }

    public final int preferredOrderSet(EMVByteBufData emvByteBufData) {
        int RET = 15794175;
        return emv.preferredOrderSetINTERNAL(emvByteBufData);
    }

    public final int preferredOrderGet(EMVByteBufData emvByteBufData) {
        int RET = 15794175;
        return emv.preferredOrderGetINTERNAL(emvByteBufData);
    }
    public final int appFilteringParaSet(EMVByteBufData emvByteBufData) {
        int RET = 15794175;
        return emv.appFilteringParaSetINTERNAL(emvByteBufData);
    }
    public final int appFilteringParaGet(EMVByteBufData emvByteBufData) {
        int RET = 15794175;
        return emv.appFilteringParaGetINTERNAL(emvByteBufData);
    }

    public final int txnCardAcquisitionRead(){
        int RET = 15794175;
        return emv.txnCardAcquisitionReadINTERNAL();
    }
    public final int txnCardAcquisitionAppNumGet(){
        int RET = 15794175;
        return emv.txnCardAcquisitionAppNumGetINTERNAL();
    }
    /**
     * The array is filled by the internal call, so it must be allocated by the caller before the
     * call.
     */
    public final int txnCardAcquisitionAppDataGet(EMVCardAcquisitionData[] appDataList){
        int RET = 15794175;
        return emv.txnCardAcquisitionAppDataGetINTERNAL(appDataList);
    }

    public final int cancelVirtualPIN(){
        int RET = 15794175;
        return emv.cancelVirtualPININTERNAL();
    }

    public final int changeWDBPath(String path) {
        int RET = 15794175;
        return emv.changeWDBPathINTERNAL(path);
    }

    public final int getWDBPath() {
        int RET = 15794175;
        return emv.getWDBPathINTERNAL();
    }

    public final String getRtnString() {
        return emv.getRtnStringINTERNAL();
    }
    public final int resetWDBPath() {
        int RET = 15794175;
        return emv.resetWDBPathINTERNAL();
    }
    public final int dataInit() {
        int RET = 15794175;
        return emv.dataInitINTERNAL();
    }

    public final int verifyCommandSW12Get(EMVByteBufData byteBufSW12Data_OnlinePIN, EMVByteBufData byteBufSW12Data_OfflinePIN) {
        int RET = 15794175;
        return emv.verifyCommandSW12GetINTERNAL(byteBufSW12Data_OnlinePIN, byteBufSW12Data_OfflinePIN);
    }

    public final int cardholderSelectionConfirmationSet(int value) {
        int RET = 15794175;
        return emv.cardholderSelectionConfirmationSetINTERNAL(value);
    }
    public final int secureDataInputForOnlinePin(int value) {
        int RET = 15794175;
        return emv.secureDataInputForOnlinePinINTERNAL(value);
    }
    public final int setVirtualPINPadStyle(int value) {
        int RET = 15794175;
        return emv.setVirtualPINPadStyleINTERNAL(value);
    }
    public final int getVirtualPINPadStyle() {
        int RET = 15794175;
        return emv.getVirtualPINPadStyleINTERNAL();
    }

    /**
     * Hands the caller's Context to regScrnBrdcstRcver together with inFlag, and returns its
     * result directly.
     */
    public final int monitorScreenEventForCancelVirtualPIN(int inFlag, Context context) {
        return emv.regScrnBrdcstRcver(inFlag, context);
    }
}
