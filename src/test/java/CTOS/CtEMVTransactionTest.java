/*
 * Runs transactions and selection steps through CtEMV with an Events subclass that logs each app
 * callback in calls and answers from its fields. setUp registers the CardService and then
 * initializes CtEMV with those events. Each test then loads the application list or inserts the
 * card (PAN, country code, PIN) it needs before calling txnPerform, txnAppSelect, the candidate
 * methods or card acquisition. Results are read back by EMV tag through dataGet, so the checks
 * cover both what the app was asked and what the kernel kept.
 */
package CTOS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import CTOS.emv.EMVAppInfo;
import CTOS.emv.EMVAppListExData;
import CTOS.emv.EMVApplicationPara;
import CTOS.emv.EMVCandidateDirEntry;
import CTOS.emv.EMVCandidateList;
import CTOS.emv.EMVCardAcquisitionData;
import CTOS.emv.EMVDataGetExPara;
import CTOS.emv.EMVEvent;
import CTOS.emv.EMVGetPINFuncPara;
import CTOS.emv.EMVOnlineResponseData;
import CTOS.emv.EMVTxnData;
import CTOS.emv.EMVTxnPSERsp;
import CTOS.emv.TlvData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.CardService;

/** A transaction with its callbacks, transaction data, candidate list and PSE, card acquisition. */
@RunWith(RobolectricTestRunner.class)
public class CtEMVTransactionTest {
    static final byte[] AID1 = hex("A0000000031010"), AID2 = hex("A0000000041010");

    private CardService device;
    private CtEMV emv;
    private Events events;

    /** The app's EMVEvent: records each call and answers as set. */
    static class Events extends EMVEvent {
        /**
         * Entries start with a short callback name; onAppSelectedConfirm counts the ones starting
         * with "confirm".
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Each list object the app was handed, kept so a test can inspect its entries and previous
         * selection failure afterwards.
         */
        final List<EMVAppListExData> lists = new ArrayList<>();
        /**
         * txnDataResult is what onTxnDataGet returns; pick is written as the chosen index.
         */
        int txnDataResult, pick;
        /** The first this many confirmations are answered with refusal. */
        int refusals, refusal = 0x6A81;
        /**
         * Copied into the PIN parameters on each PIN notice; one test lowers it to 4 to cut a
         * six-digit PIN short.
         */
        byte maxPIN = 12;

        @Override
        public int onTxnDataGet(EMVTxnData d) {
            calls.add("txnData");
            d.posEntryMode = 0x05;
            d.txnType = 0x09;
            // Six ASCII digits, which the kernel keeps packed two per byte, as the tag 9A check
            // shows.
            d.txnDate = "250115".getBytes();
            d.txnTime = "093005".getBytes();
            d.amount = hex("000000001234");
            d.amountOther = hex("000000000100");
            return txnDataResult;
        }

        @Override
        public int onAppListEx(EMVAppListExData list) {
            calls.add("appList " + list.appNum);
            lists.add(list);
            list.appSelectedIndex = (short) pick;
            return 0;
        }

        @Override
        public int onAppSelectedConfirm(boolean manual, byte[] aid, byte aidLen) {
            calls.add("confirm " + manual + " " + hex(aid, aidLen));
            // The current call is already logged, so the count includes it: with refusals 1, the
            // first confirmation counts 1 and is refused, the second counts 2 and is accepted. The
            // log is never cleared, so counts run on across calls within one test.
            return calls.stream().filter(c -> c.startsWith("confirm")).count() <= refusals ? refusal : 0;
        }

        @Override
        public void onShowPINDigit(byte n) {
            calls.add("digit " + n);
        }

        @Override
        public void onShowPINBypass() {
            calls.add("bypass");
        }

        @Override
        public void onTxnResult(byte result, boolean sign) {
            // & 0xFF prints the byte unsigned, e.g. 0x40 as 40.
            calls.add("result " + Integer.toHexString(result & 0xFF) + " " + sign);
        }

        @Override
        public void onGetPINNotify(byte mode, int offset, EMVGetPINFuncPara para) {
            calls.add("pin");
            para.maxPINDigitLength = maxPIN;
        }
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String hex(byte[] b, int len) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < len; i++)
            s.append(String.format("%02X", b[i]));
        return s.toString();
    }

    @Before
    public void setUp() {
        device = CardService.register();
        emv = new CtEMV();
        events = new Events();
        emv.initialize(events);
    }

    /**
     * Only aid and aidLen are set; applicationListSet must return 0.
     */
    private void appList(byte[]... aids) {
        EMVApplicationPara[] list = new EMVApplicationPara[aids.length];
        for (int i = 0; i < aids.length; i++) {
            list[i] = new EMVApplicationPara();
            list[i].aid = aids[i];
            list[i].aidLen = (byte) aids[i].length;
        }
        assertEquals(0, emv.applicationListSet((byte) aids.length, list));
    }

    /**
     * A 32-byte buffer; dataGet sets t.len to the value's length, which trims the copy, e.g. 6
     * bytes for 9F02.
     */
    private byte[] data(int tag) {
        TlvData t = tlv(tag, 32);
        assertEquals(0, emv.dataGet(t));
        return Arrays.copyOf(t.value, t.len);
    }

    private static TlvData tlv(int tag, int len) {
        TlvData t = new TlvData();
        t.tag = tag;
        t.len = len;
        t.value = new byte[len];
        return t;
    }

    /**
     * len comes from the text, two digits per byte, before value is replaced by the parsed bytes
     * of that length.
     */
    private static TlvData tlv(int tag, String value) {
        TlvData t = tlv(tag, value.length() / 2);
        t.value = hex(value);
        return t;
    }

    /**
     * The response code goes as its ASCII bytes, e.g. "00" as 0x30 0x30; the 8 issuer
     * authentication bytes come back under tag 91 after completion.
     */
    private static EMVOnlineResponseData response(String arc) {
        EMVOnlineResponseData r = new EMVOnlineResponseData();
        r.authorizationCode = arc.getBytes();
        r.issuerAuthenticationData = hex("1122334455667788");
        r.issuerAuthenticationDataLen = 8;
        return r;
    }

    @Test
    public void aTransactionCallsTheAppInOrderGoesOnlineAndCompletes() {
        appList(AID1, AID2);
        // The four PIN digits yield the four digit calls below.
        device.insertCard("4761739001010119", "0840", "1234");
        // pick 1 selects AID2, hence the confirmation of A0000000041010 and tag 4F below.
        events.pick = 1;
        assertEquals(0, emv.cdaModeSet((byte) 2));
        assertEquals(0, emv.subsequentPINBypassSupport(true));
        // 9F1B is the EMV terminal floor limit, set here to 000003E8.
        assertEquals(0, emv.txnDataSet(tlv(0x9F1B, "000003E8")));

        // txnPerform returns at the online step; by then the app has had exactly these eight
        // calls.
        assertEquals(CtEMV.d_EMVAPLIB_ERR_EVENT_ONLINE, emv.txnPerform());
        assertEquals(Arrays.asList("txnData", "appList 2", "confirm true A0000000041010", "pin",
                "digit 1", "digit 2", "digit 3", "digit 4"), events.calls);
        // Completion continues from where txnPerform stopped and adds the ninth call: result 40,
        // no signature.
        assertEquals(CtEMV.d_EMVAPLIB_ERR_CAS_ONLINE_APPROVED, emv.txnCompletion(response("00")));
        assertEquals("result 40 false", events.calls.get(8));

        // The amount from onTxnDataGet, the chosen AID and the issuer data from the response are
        // all kept.
        assertArrayEquals(hex("000000001234"), data(0x9F02));
        assertArrayEquals(AID2, data(0x4F));
        assertArrayEquals(hex("1122334455667788"), data(0x91));
        // cdaModeSet and subsequentPINBypassSupport reach the device as set, true as 1.
        assertEquals(2, device.cdaMode);
        assertEquals(1, device.pinBypassSupport);
    }

    @Test
    public void transactionDataIsSetInEachFormAndReadBack() {
        assertEquals(0, emv.txnDataSet(tlv(0x9F1A, "0840")));
        assertEquals(0, emv.txnDataSetV2(tlv(0xDF8101, "01")));
        // Raw TLV with its total length: 5F2A, length 02 and value 0978 make 5 bytes; 9F35 01 22
        // makes 4.
        assertEquals(0, emv.txnDataSetEx(hex("5F2A020978"), 5));
        assertEquals(0, emv.txnPreDataSet(hex("9F350122"), 4));
        TlvData v2 = tlv(0xDF8101, 8);
        assertEquals(0, emv.dataGetV2(v2));
        assertArrayEquals(hex("01"), Arrays.copyOf(v2.value, v2.len));
        assertArrayEquals(hex("0840"), data(0x9F1A));

        EMVDataGetExPara ex = new EMVDataGetExPara();
        ex.tagList = hex("5F2A9F359F1A9F02");
        ex.tagListLen = ex.tagList.length;
        ex.maxTlvBufSize = 64;
        // TLVs come back in tag-list order; 9F02 was never set here and is left out rather than
        // failing the call, so the buffer holds three TLVs.
        assertEquals(0, emv.dataGetEx(ex));
        assertArrayEquals(hex("5F2A0209789F3501229F1A020840"), Arrays.copyOf(ex.tlvBuf, ex.tlvLen));
    }

    @Test
    public void candidatesAreTheApplicationListAndOneIsFinallySelected() {
        appList(AID1, AID2);
        EMVCandidateList list = new EMVCandidateList();
        list.maxCandidateNum = 4;
        list.candidateBuf = new EMVAppInfo[] {new EMVAppInfo(), new EMVAppInfo(), new EMVAppInfo(), new EMVAppInfo()};
        assertEquals(0, emv.txnCandidateList(list));
        assertEquals(2, list.candidateNum);
        // Candidates follow the application list order; the label is the AID's hex text, whose
        // first 13 characters are A000000004101.
        assertArrayEquals(AID2, Arrays.copyOf(list.candidateBuf[1].aid, list.candidateBuf[1].aidLen));
        assertEquals("A000000004101", new String(list.candidateBuf[1].appLabel, 0, 13));
        assertTrue(list.isCardholderConfirmation);

        EMVCandidateDirEntry dir = new EMVCandidateDirEntry();
        dir.appIdx = 1;
        dir.maxDirEntrySize = 64;
        assertEquals(0, emv.txnCandidateDirEntry(dir));
        // 61 with length 0x19 = 25: 4F 07 plus the 7 AID bytes (9) and 50 0E plus the 14 label
        // bytes (16).
        assertArrayEquals(hex("61194F07A0000000041010500E4130303030303030303431303130"),
                Arrays.copyOf(dir.dirEntry, dir.dirEntryLen));

        EMVTxnPSERsp pse = new EMVTxnPSERsp();
        pse.maxRspBufSize = 256;
        assertEquals(0, emv.txnPSERsp(pse));
        // The DDF name sits at offset 4, and the response ends with candidate 1's full 27-byte
        // entry at offsets 50 to 76.
        assertEquals("1PAY.SYS.DDF01", new String(pse.rspBuf, 4, 14));
        assertEquals(77, pse.rspBufLen);
        assertArrayEquals(Arrays.copyOf(dir.dirEntry, 27), Arrays.copyOfRange(pse.rspBuf, 50, 77));

        // Index 0 fixes AID1, so txnPerform then asks for no app list and tag 84 holds AID1.
        assertEquals(0, emv.txnFinalSelection(0));
        assertEquals(CtEMV.d_EMVAPLIB_ERR_CAS_OFFLINE_APPROVED, emv.txnPerform());
        assertFalse(events.calls.contains("appList 2"));
        assertArrayEquals(AID1, data(0x84));
    }

    @Test
    public void cardAcquisitionReadsEachApplicationOfTheCard() {
        appList(AID1, AID2);
        // No PIN is given for this card.
        device.insertCard("4761739001010119", "0840", null);
        assertEquals(0, emv.txnCardAcquisitionRead());
        assertEquals(2, emv.txnCardAcquisitionAppNumGet());
        EMVCardAcquisitionData[] acq = new EMVCardAcquisitionData[2];
        // The array goes in with null slots and the call fills them; acq[1] is the second
        // application.
        assertEquals(0, emv.txnCardAcquisitionAppDataGet(acq));
        assertArrayEquals(AID2, acq[1].aid.dataBuf);
        assertArrayEquals(hex("4761739001010119"), acq[1].pan.dataBuf);
        assertArrayEquals(hex("0840"), acq[1].issuerCountryCode.dataBuf);
        // The TLV data begins with tag 4F.
        assertEquals(0x4F, acq[1].tlv.dataBuf[0]);
    }

    @Test
    public void theCallbacksRepliesCarryEachFieldInPlaceAndOnly16BitsOfTheResult() {
        device.insertCard("4761739001010119", "0840", "123456");
        // A six-digit PIN with at most four digits allowed: only digits 1 to 4 are shown.
        events.maxPIN = 4;
        assertEquals(CtEMV.d_EMVAPLIB_ERR_CAS_OFFLINE_APPROVED, emv.txnPerform());
        // Each field from onTxnDataGet sits under its own tag, the ASCII digit strings packed two
        // digits per byte.
        assertArrayEquals(hex("05"), data(0x9F39));
        assertArrayEquals(hex("09"), data(0x9C));
        assertArrayEquals(hex("250115"), data(0x9A));
        assertArrayEquals(hex("093005"), data(0x9F21));
        assertArrayEquals(hex("000000000100"), data(0x9F03));
        assertArrayEquals(hex("4761739001010119"), data(0x5A));
        assertEquals(Arrays.asList("txnData", "pin", "digit 1", "digit 2", "digit 3", "digit 4", "result 40 false"),
                events.calls);

        // Only the low 16 bits of onTxnDataGet's result count: 0x10000 reads as 0 and passes,
        // 0x10001 reads as 1 and fails.
        events.txnDataResult = 0x10000;
        assertEquals(CtEMV.d_EMVAPLIB_ERR_CAS_OFFLINE_APPROVED, emv.txnPerform());
        events.txnDataResult = 0x10001;
        assertEquals(CtEMV.d_EMVAPLIB_ERR_ON_TXN_DATA_GET_FAIL, emv.txnPerform());
    }

    @Test
    public void theAppListShowsTheApplicationsLeftWithThePreviousSelectionFailure() {
        byte[] aid3 = hex("A0000000651010");
        // The first list offers all three apps, pick 0 takes AID1, and it is refused with 0x6A81.
        // The second list offers the two that are left, with that failure, and pick 0 now takes
        // AID2.
        appList(AID1, AID2, aid3);
        events.refusals = 1;
        EMVAppInfo chosen = new EMVAppInfo();
        assertEquals(0, emv.txnAppSelect(chosen));
        assertArrayEquals(AID2, Arrays.copyOf(chosen.aid, chosen.aidLen));
        assertEquals("A0000000041010", new String(chosen.appLabel, 0, chosen.appLabelLen));

        EMVAppListExData first = events.lists.get(0), second = events.lists.get(1);
        assertEquals(3, first.appNum);
        assertArrayEquals(aid3, Arrays.copyOf(first.appInfo[2].aid, first.appInfo[2].aidLen));
        assertEquals("A0000000651010", new String(first.appInfo[2].appLabel, 0, 14));
        // Before the first list there is no failure, so aidLen is 0.
        assertEquals(0, first.appPrevSelErr.aidLen);
        assertEquals(2, second.appNum);
        assertArrayEquals(AID1, Arrays.copyOf(second.appPrevSelErr.aid, second.appPrevSelErr.aidLen));
        assertEquals("A0000000031010", new String(second.appPrevSelErr.appLabel, 0, second.appPrevSelErr.appLabelLen));
        assertEquals(0x6A81, second.appPrevSelErr.status);

        // refusals counts from the start of the log, so 10 also covers this call's confirmations
        // and each is refused.
        events.refusals = 10;
        assertEquals(CtEMV.d_EMVAPLIB_ERR_ON_APP_CONFIRM_FAIL, emv.txnAppSelect(new EMVAppInfo()));
        events.refusal = 0x10000;
        assertEquals(0, emv.txnAppSelect(new EMVAppInfo()));
    }

    @Test
    public void aRegisteredAppListHandlerIsAskedInsteadOfTheEMVEvent() {
        appList(AID1, AID2);
        List<Short> asked = new ArrayList<>();
        // pick is still 0, so only this index 1 makes tag 4F read AID2.
        CtEMV.IEventAppListEx handler = list -> {
            asked.add(list.appNum);
            list.appSelectedIndex = 1;
            return 0;
        };
        assertEquals(0, emv.specialEventRegister(CtEMV.d_EVENTID_APP_LIST_ALWAYS, handler));
        assertEquals(CtEMV.d_EMVAPLIB_ERR_CAS_OFFLINE_APPROVED, emv.txnPerform());
        assertEquals(2, (short) asked.get(0));
        // The registered handler replaces onAppListEx, so Events never saw a list.
        assertTrue(events.lists.isEmpty());
        assertArrayEquals(AID2, data(0x4F));
    }

    @Test
    public void whatCannotBeAnsweredIsRefused() {
        // Completion before any txnPerform has started a transaction.
        assertEquals(CtEMV.d_EMVAPLIB_ERR_TXN_NOT_PROCESSING, emv.txnCompletion(response("00")));
        // With a zero floor limit, txnPerform stops at the online step.
        assertEquals(0, emv.txnDataSet(tlv(0x9F1B, "00000000")));
        assertEquals(CtEMV.d_EMVAPLIB_ERR_EVENT_ONLINE, emv.txnPerform());
        // ARC 05 declines; the result callback reports 0 with signature true.
        assertEquals(CtEMV.d_EMVAPLIB_ERR_CAS_ONLINE_DECLINED, emv.txnCompletion(response("05")));
        assertEquals("result 0 true", events.calls.get(events.calls.size() - 1));

        assertEquals(CtEMV.d_EMVAPLIB_ERR_DATA_NOT_FOUND, emv.dataGet(tlv(0x9F26, 8)));
        // A 4-byte buffer cannot take the 6-byte amount.
        assertEquals(CtEMV.d_EMVAPLIB_ERR_DATA_BUFFER_EXCEEDED, emv.dataGet(tlv(0x9F02, 4)));
        // No card has been inserted in this test.
        assertEquals(CtEMV.d_EMVAPLIB_ERR_SC_NOT_PRESENT, emv.txnCardAcquisitionRead());
        appList(AID1, AID2);
        EMVCandidateList list = new EMVCandidateList();
        // Two applications exceed room for one candidate.
        list.maxCandidateNum = 1;
        assertEquals(CtEMV.d_EMVAPLIB_ERR_CANDIDATE_LIST_FULL, emv.txnCandidateList(list));
        // Indexes run 0 to 1 for two applications.
        assertEquals(CtEMV.d_EMVAPLIB_ERR_INVALID_PARA, emv.txnFinalSelection(2));
    }
}
