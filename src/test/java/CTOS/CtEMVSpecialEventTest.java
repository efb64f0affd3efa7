/*
 * Runs whole transactions through CtEMV with one Handlers object registered for special events,
 * then checks the result from the device side. It checks the order of handler calls recorded in
 * Handlers.calls, the reply bytes each device callback received in CardService.eventReplies (keyed
 * by callback number), and the PIN pad keys the device got. setUp must run first: it initializes
 * CtEMV and loads a two-application list, which the app-list event later shows. The last test
 * skips txnPerform and invokes the device's callback interface directly by reflection.
 */
package CTOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import CTOS.emv.CAPublicKey;
import CTOS.emv.EMVAppListExData;
import CTOS.emv.EMVApplicationPara;
import CTOS.emv.EMVByteBufData;
import CTOS.emv.EMVOnlinePinData;
import CTOS.emv.TlvData;
import android.binder.aidl.IEMVCallback;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.CardService;

/** Special events: the app's handlers called during a transaction, their answers sent back. */
@RunWith(RobolectricTestRunner.class)
public class CtEMVSpecialEventTest {
    private CardService device;
    private CtEMV emv;

    @Before
    public void setUp() {
        device = CardService.register();
        emv = new CtEMV();
        assertEquals(0, emv.initialize(new TestEvents()));
        // Both entries carry ASI 1; the app-list handler later prints their AIDs in this order and
        // picks the second.
        EMVApplicationPara visa = app("A0000000031010"), electron = app("A0000000032010");
        assertEquals(0, emv.applicationListSet((byte) 2, new EMVApplicationPara[] {visa, electron}));
    }

    @Test
    public void eachRegisteredHandlerIsCalledInTheTransactionAndItsAnswerReachesTheDevice() {
        Handlers h = new Handlers();
        // Twenty-one ids, one for each interface Handlers implements, each of which must register
        // with return 0; an id dropped here would remove its line from h.calls and its reply from
        // eventReplies.
        byte[] ids = {CtEMV.d_EVENTID_OUTPUT_CARDAPDU, CtEMV.d_EVENTID_FIRSTGENAC_TERMDECISION,
                CtEMV.d_EVENTID_TXN_FORCED_ONLINE, CtEMV.d_EVENTID_SHOW_VIRTUAL_PIN_EX, CtEMV.d_EVENTID_GET_PIN_DONE,
                CtEMV.d_EVENTID_ONLINE_PINBLOCK_GET, CtEMV.d_EVENTID_OFFLINE_PINBLOCK_GET,
                CtEMV.d_EVENTID_TXN_FORCED_ACCEPTANCE, CtEMV.d_EVENTID_APP_LIST_ALWAYS,
                CtEMV.d_EVENTID_FINAL_SELECTION_CONFIRM, CtEMV.d_EVENTID_PIN_OTHER_KEYS,
                CtEMV.d_EVENTID_CVM_PIN_BLOCKED_ACTION, CtEMV.d_EVENTID_OFFLINE_PIN_VERIFY_RESULT,
                CtEMV.d_EVENTID_PIN_BYPASS, CtEMV.d_EVENTID_CANCEL_PIN_CONFIRM, CtEMV.d_EVENTID_PINPAD_INFO,
                CtEMV.d_EVENTID_TOTAL_AMOUNT_GET, CtEMV.d_EVENTID_EXCEPTION_FILE_CHECK,
                CtEMV.d_EVENTID_CAPK_REVOCATION_CHECK, CtEMV.d_EVENTID_CAPK_GET, CtEMV.d_EVENTID_TERMINAL_DATA_GET};
        for (byte id : ids)
            assertEquals(0, emv.specialEventRegister(id, h));

        // Every handler call happens inside this single txnPerform, so h.calls and eventReplies
        // are only read after it returns.
        assertEquals(CtEMV.d_EMVAPLIB_ERR_CAS_OFFLINE_APPROVED, emv.txnPerform());

        // the list is shown in application selection, before the other events
        assertEquals(Arrays.asList("appList 2 A0000000031010 A0000000032010",
                "apdu 00A4040007A000000003101000 9000", "decision 80", "forcedOnline",
                "virtualPINEx", "pinDone", "onlinePIN", "offlinePIN", "forcedAcceptance", "finalSelection A0000000031010 CONFIRM?",
                "otherKeys 4 42", "cvmBlocked", "verify 9000", "bypass", "cancelPIN 0", "pinPadInfo 12 4",
                "totalAmount 4761739001010119", "exceptionFile 4761739001010119", "revocation A000000003 146 012345",
                "capk A000000003 -110", "termData 9F1A"), h.calls);
        // by callback code, the reply after its length header; the five records: 00 00 | len2 | AA AA 02 ...
        String[][] replies = {{"22", ""}, {"24", "40"}, {"30", "01"},
                {"31", "0000" + "0010" + "0012" + "000A0014001E002831" + "0032003C0046005043"}, {"32", "012C"},
                {"7", "00000000" + "01" + "04" + "12345678"}, {"8", "00001234"}, {"35", "000001"},
                {"39", "0000" + "0006" + "AAAA02" + "0102" + "01"},
                {"40", "0000" + "0007" + "AAAA02" + "0000" + "0203"},
                {"44", "0000" + "0006" + "AAAA02" + "0000" + "05"}, {"17", ""}, {"34", "000001"}, {"36", "000001"},
                {"37", "0000" + "0007" + "AAAA02" + "0000" + "0304"}, {"19", "00002710"}, {"20", "01"}, {"21", "00"},
                {"16", "01" + "0003" + "C1D2E3" + "0001" + "03"},
                {"42", "0000" + "0009" + "AAAA02" + "0000" + "0002" + "0158"}};
        // Twenty replies for twenty-one handlers: the app list gets no reply, and the size check
        // proves no callback outside the table replied. Each reply is the handler's answer laid
        // out by the library, e.g. callback 39 carries 0102 from eventFinalSelectionConfirm's
        // return and then 01 from the one byte it wrote into name, with length 0006 = 3 + 2 + 1
        // bytes.
        assertEquals(replies.length, device.eventReplies.size());
        // More traces: callback 7 is the 4-byte return 0, 01 for isOnlinePinRquired, 04 for pinLen
        // and the PIN; callback 16 is 01 for true, modulus length 0003, modulus, exponent length
        // 0001 and exponent; callback 31 gives each key four 16-bit coordinates and a one-byte
        // code, 9 bytes, so the two keys make 0x0012 = 18.
        for (String[] r : replies)
            assertEquals("callback " + r[0], r[1], hex(device.eventReplies.get(Integer.parseInt(r[0]))));
        // Compared as text because assertEquals on two int[][] would test identity, while
        // deepToString shows every value.
        assertEquals(Arrays.deepToString(h.keys), Arrays.deepToString(device.pinPadKeys));
    }

    @Test
    public void onlyAnEventRegisteredWithAHandlerOfItsTypeIsRaisedUnderTheIdTheServiceKnows() {
        Handlers h = new Handlers();
        // 0x05 is refused as an id; the next two calls are refused for a handler lacking the
        // event's interface and for a null handler.
        assertEquals(-1, emv.specialEventRegister((byte) 0x05, h));
        assertEquals(-1, emv.specialEventRegister(CtEMV.d_EVENTID_PIN_BYPASS, new CtEMV.IEventForcedAcceptance() {
            @Override
            public byte eventForcedAcceptance() {
                return 1;
            }
        }));
        assertEquals(-1, emv.specialEventRegister(CtEMV.d_EVENTID_GET_PIN_DONE, null));
        // A refused registration reaches nothing: the device's registered set stays empty.
        assertTrue(device.registeredEvents.isEmpty());

        for (byte id : new byte[] {CtEMV.d_EVENTID_FINAL_SELECTION_CONFIRM, CtEMV.d_EVENTID_PIN_OTHER_KEYS,
                CtEMV.d_EVENTID_CVM_PIN_BLOCKED_ACTION, CtEMV.d_EVENTID_PINPAD_INFO,
                CtEMV.d_EVENTID_TERMINAL_DATA_GET, CtEMV.d_EVENTID_SHOW_VIRTUAL_PIN_EX})
            assertEquals(0, emv.specialEventRegister(id, h));
        // The device sees each registration under its own number, in the order registered: final
        // selection as 67, other keys as 68, and so on down to virtual PIN Ex as 12.
        assertEquals(Arrays.asList(67, 68, 72, 65, 70, 12), new ArrayList<>(device.registeredEvents));

        assertEquals(CtEMV.d_EMVAPLIB_ERR_CAS_OFFLINE_APPROVED, emv.txnPerform());
        // Only the six registered events got replies, and reply numbers differ from registration
        // numbers: final selection registers as 67 but replies on callback 39.
        assertEquals(Arrays.asList(39, 40, 44, 37, 42, 31), new ArrayList<>(device.eventReplies.keySet()));
        // Handlers still implements every other interface, yet only these six methods ran, so
        // calling depends on registration, not on the handler's type.
        assertEquals(Arrays.asList("finalSelection A0000000031010 CONFIRM?", "otherKeys 4 42", "cvmBlocked",
                "pinPadInfo 12 4", "termData 9F1A", "virtualPINEx"), h.calls);
    }

    @Test
    public void theCancelKeyWaitsForTheAppAndAnyAnswerButAbortOrCancelCancelsThePIN() {
        Handlers h = new Handlers();
        assertEquals(0, emv.specialEventRegister(CtEMV.d_EVENTID_CANCEL_PIN_CONFIRM, h));
        h.cancelAnswer = 1; // abort the cancel
        assertEquals(CtEMV.d_EMVAPLIB_ERR_CAS_OFFLINE_APPROVED, emv.txnPerform());
        // The reply's last byte is not the answer passed through: answer 1 gives 01 here and
        // answer 0 gives 02 below.
        assertEquals("000001", hex(device.eventReplies.get(36)));

        h.cancelAnswer = 0; // not ready: it would keep the kernel polling
        // Same CtEMV and device for a second transaction; callback 36's entry now holds the newer
        // reply.
        assertEquals(CtEMV.d_EMVAPLIB_ERR_CAS_OFFLINE_APPROVED, emv.txnPerform());
        assertEquals("000002", hex(device.eventReplies.get(36)));
    }

    @Test
    public void theCallbacksWithNoHandlerAnswerF0F0AndNoDataWhateverValuesTheyAreSent() throws Exception {
        // cmd2 | two 4-byte values, the first with a low half (1000) that is no reply length
        byte[] request = bytes("0000000A" + "0000" + "000003E8" + "00000001");
        // No handler is registered in this test; each of these callbacks gets the same request and
        // must return 0xF0F0 and rewrite the buffer head to length 4, then F0F0 and 0000.
        for (int n : new int[] {2, 5, 7, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20}) {
            // A fresh zero-padded copy per call, so one callback's reply written into the buffer
            // cannot change the next callback's request.
            byte[] buf = Arrays.copyOf(request, 2048);
            // %03d pads to three digits, e.g. 2 gives eventEMVCB_Fun_002.
            String name = String.format("eventEMVCB_Fun_%03d", n);
            // The cast to Object makes buf the single argument of the reflective call.
            Object rc = IEMVCallback.class.getMethod(name, byte[].class).invoke(device.callback, (Object) buf);
            // Reflection boxes the int result, so it is compared as an Integer.
            assertEquals(name, 0xF0F0, rc);
            assertEquals(name, "00000004" + "F0F0" + "0000", hex(Arrays.copyOf(buf, 8)));
        }
    }

    private static EMVApplicationPara app(String aid) {
        EMVApplicationPara p = new EMVApplicationPara();
        p.aid = bytes(aid);
        p.aidLen = (byte) p.aid.length;
        p.asi = 1;
        return p;
    }

    /**
     * Two hex digits per byte, high digit first, e.g. "0158" gives {0x01, 0x58}; an odd trailing
     * digit is dropped by the integer division.
     */
    static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String hex(byte[] b) {
        return hex(b, b.length);
    }

    /**
     * %02X on a byte prints its unsigned value, so (byte) 0xA0 gives A0; len above b.length
     * throws.
     */
    static String hex(byte[] b, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++)
            sb.append(String.format("%02X", b[i]));
        return sb.toString();
    }

    /** An app's handlers for every special event: each notes what it was given and answers. */
    static class Handlers implements CtEMV.IEventOutputCardApdu, CtEMV.IEventFirstGenACTermDecision,
            CtEMV.IEventTxnForcedOnline, CtEMV.IEventShowVirtualPINEx, CtEMV.IEventGetPINDone,
            CtEMV.IEventOnlinePinBlockGet, CtEMV.IEventOfflinePinBlockGet, CtEMV.IEventForcedAcceptance,
            CtEMV.IEventAppListEx, CtEMV.IEventFinalSelectionConfirm, CtEMV.IEventPINOtherKeys,
            CtEMV.IEventCVMPINBlockedAction, CtEMV.IEventOfflinePINVerifyResult, CtEMV.IEventPINBypass,
            CtEMV.IEventCancelPINConfirm, CtEMV.IEventPINPadInfo, CtEMV.IEventTotalAmountGet,
            CtEMV.IEventExceptionFileCheck, CtEMV.IEventCapkRevocationCheck, CtEMV.IEventCAPKGet,
            CtEMV.IEventTermDataGet {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        /**
         * Two keys of four coordinates and a key code; eventShowVirtualPINEx returns this array,
         * and the first test expects it back unchanged in the device's pinPadKeys.
         */
        final int[][] keys = {{10, 20, 30, 40, '1'}, {50, 60, 70, 80, 'C'}};
        /**
         * Answer given by eventCancelPINConfirm; the cancel test changes it between transactions.
         */
        byte cancelAnswer = 1;

        @Override
        public void eventOutputCardApdu(byte[] cmd, int cmdLen, byte[] rsp, int rspLen) {
            // Only the first cmdLen and rspLen bytes of each buffer are printed.
            calls.add("apdu " + hex(cmd, cmdLen) + " " + hex(rsp, rspLen));
        }

        @Override
        public byte eventFirstGenACTermDecision(byte termAction) {
            // The byte prints unsigned, e.g. decision 80 in the first test.
            calls.add("decision " + String.format("%02X", termAction));
            return 0x40;
        }

        @Override
        public byte eventTxnForcedOnline() {
            calls.add("forcedOnline");
            return 1;
        }

        @Override
        public int[][] eventShowVirtualPINEx() {
            calls.add("virtualPINEx");
            return keys;
        }

        @Override
        public int eventGetPINDone() {
            calls.add("pinDone");
            return 0x012C;
        }

        @Override
        public int eventOnlinePinBlockGet(EMVOnlinePinData data) {
            calls.add("onlinePIN");
            // Fills the caller's object in place; callback 7's reply carries these three fields
            // after the return value.
            data.isOnlinePinRquired = true;
            data.pin = bytes("12345678");
            data.pinLen = 4;
            return 0;
        }

        @Override
        public int eventOfflinePinBlockGet() {
            calls.add("offlinePIN");
            return 0x1234;
        }

        @Override
        public byte eventForcedAcceptance() {
            calls.add("forcedAcceptance");
            return 1;
        }

        @Override
        public int eventAppListEx(EMVAppListExData list) {
            // Only the first appNum entries are printed; index 1 picks the second, A0000000032010
            // in setUp's list.
            StringBuilder sb = new StringBuilder("appList " + list.appNum);
            for (int i = 0; i < list.appNum; i++)
                sb.append(' ').append(hex(list.appInfo[i].aid, list.appInfo[i].aidLen));
            calls.add(sb.toString());
            list.appSelectedIndex = 1;
            return 0;
        }

        @Override
        public int eventFinalSelectionConfirm(byte[] aid, byte aidLen, byte[] label, int labelLen,
                EMVByteBufData name) {
            // label is read as text of labelLen bytes; name.dataBuf must already exist, since only
            // its first byte is written here.
            calls.add("finalSelection " + hex(aid, aidLen) + " " + new String(label, 0, labelLen));
            name.dataBuf[0] = 1;
            name.dataLen = 1;
            return 0x0102;
        }

        @Override
        public int eventPINOtherKeys(short pinLen, int key) {
            calls.add("otherKeys " + pinLen + " " + key);
            return 0x0203;
        }

        @Override
        public byte eventCVMPINBlockedAction() {
            calls.add("cvmBlocked");
            return 5;
        }

        @Override
        public int eventOfflinePINVerifyResult(int result) {
            // toHexString turns 0x9000 into "9000", with no zero padding.
            calls.add("verify " + Integer.toHexString(result));
            return 0;
        }

        @Override
        public byte eventPINBypass() {
            calls.add("bypass");
            return 1;
        }

        @Override
        public byte eventCancelPINConfirm(byte status) {
            calls.add("cancelPIN " + status);
            return cancelAnswer;
        }

        @Override
        public int eventPINPadInfo(int max, int min) {
            calls.add("pinPadInfo " + max + " " + min);
            return 0x0304;
        }

        @Override
        public EMVByteBufData eventTotalAmountGet(byte[] data, byte len) {
            // A new 4-byte buffer; callback 19's reply is exactly these bytes.
            calls.add("totalAmount " + hex(data, len));
            EMVByteBufData amount = new EMVByteBufData();
            amount.dataBuf = bytes("00002710");
            amount.dataLen = 4;
            return amount;
        }

        @Override
        public boolean eventExceptionFileCheck(byte[] pan, byte len) {
            calls.add("exceptionFile " + hex(pan, len));
            // true comes back to the device as 01 on callback 20.
            return true;
        }

        @Override
        public boolean eventCapkRevocationCheck(byte[] rid, short index, byte[] serial) {
            calls.add("revocation " + hex(rid) + " " + index + " " + hex(serial));
            // false comes back as 00 on callback 21.
            return false;
        }

        @Override
        public boolean eventCapkGet(byte[] rid, CAPublicKey capk) {
            calls.add("capk " + hex(rid) + " " + capk.index);
            // Both lengths must match their arrays, since callback 16's reply carries each length
            // before its bytes.
            capk.modulus = bytes("C1D2E3");
            capk.modulusLen = 3;
            capk.exponent = bytes("03");
            capk.exponentLen = 1;
            return true;
        }

        @Override
        public int eventTermDataGet(TlvData tlv) {
            // The tag is printed in upper-case hex, e.g. 9F1A; the 2-byte value ends callback 42's
            // reply.
            calls.add("termData " + Integer.toHexString(tlv.tag).toUpperCase());
            tlv.value = bytes("0158");
            tlv.len = 2;
            return 0;
        }
    }
}
