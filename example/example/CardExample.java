/*
 * Drives the card library end to end against the card service registered at the start, printing
 * each result. The stripe reader reads a swiped card first, then one EMV kernel is initialized,
 * configured with terminal, application and CA key data, and runs a chip transaction through
 * online completion. The same kernel then runs a transaction that draws the virtual PIN pad on a
 * Robolectric activity. Manual entry keys in a PAN and expiry last. The shared device field feeds
 * every card, keypad and swipe input and records the PIN pad key layout the library reports.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import CTOS.CtEMV;
import CTOS.CtEMVMSR;
import CTOS.CtEMVManualEntry;
import CTOS.emv.CAPublicKey;
import CTOS.emv.EMVAppListExData;
import CTOS.emv.EMVApplicationPara;
import CTOS.emv.EMVEvent;
import CTOS.emv.EMVGetPINFuncPara;
import CTOS.emv.EMVManualEntryEvent;
import CTOS.emv.EMVMSRMaskedTracks;
import CTOS.emv.EMVMSRNoneFinancialTracks;
import CTOS.emv.EMVMSRTracksLen;
import CTOS.emv.EMVOnlineResponseData;
import CTOS.emv.EMVTxnData;
import CTOS.emv.EMVVirtualPINPara;
import CTOS.emv.TlvData;
import CTOS.emv.TlvDataArray;
import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.CardService;

/**
 * What a terminal app does with the library, run on Robolectric (the host) against the stand-in of
 * the terminal's card service: mvn -q test -Dtest=CardExample
 */
@RunWith(RobolectricTestRunner.class)
public class CardExample {
    /**
     * Set in run before any step; each later step pushes its input through it with swipe,
     * insertCard or typeKeys, and pin reads pinPadKeys back from it.
     */
    private CardService device;

    @Test
    public void run() throws Exception {
        // Registered before stripeReader, which swipes through this service.
        device = CardService.register();
        stripeReader();

        CtEMV emv = new CtEMV();
        // The default AppEvents only returns 0 or does nothing; transaction swaps in recording
        // callbacks and then puts these back.
        System.out.println("EMV initialize: " + emv.initialize(new AppEvents()));
        emv.txnKernelVersionGet();
        // The version text is taken from getRtnString after txnKernelVersionGet, so the two calls
        // must stay in this order.
        System.out.println("kernel version: " + emv.getRtnString());
        setUp(emv);
        transaction(emv);
        pin(emv);
        manualEntry();
    }

    /** Loads a small terminal configuration and reads it back. */
    private void setUp(CtEMV emv) {
        HexFormat hex = HexFormat.of();
        // Paired with values by index; each length comes from the parsed bytes, e.g. "0840" gives
        // 2 bytes and "000000010000" gives 6.
        int[] tags = {0x9F1A, 0x9F35, 0x9F33, 0x9F09, 0xDF01};
        String[] values = {"0840", "22", "E0F8C8", "008C", "000000010000"};
        TlvData[] tlvs = new TlvData[tags.length];
        for (int i = 0; i < tags.length; i++) {
            tlvs[i] = new TlvData();
            tlvs[i].tag = tags[i];
            tlvs[i].value = hex.parseHex(values[i]);
            tlvs[i].len = tlvs[i].value.length;
        }
        byte[] aid = hex.parseHex("A0000000031010");
        emv.terminalConfigSet((byte) 3, tlvs);
        // copyOfRange(tlvs, 3, 5) hands the application only entries 3 and 4, the 9F09 and DF01
        // items.
        emv.appConfigSet(aid, (byte) aid.length, (byte) 2, Arrays.copyOfRange(tlvs, 3, 5));
        TlvDataArray terminal = new TlvDataArray(), app = new TlvDataArray();
        System.out.println("terminalConfigGetEx: " + emv.terminalConfigGetEx(terminal) + ", appConfigGetEx: "
                + emv.appConfigGetEx(aid, (byte) aid.length, app));
        for (TlvDataArray read : new TlvDataArray[] {terminal, app}) {
            // Reference comparison tells the two arrays apart for the label.
            StringBuilder line = new StringBuilder(read == terminal ? "terminal:" : "application " + hex.formatHex(aid) + ":");
            // Only the first tlvDataNum entries are filled, so the loop stops there rather than at
            // the array length.
            for (int i = 0; i < read.tlvDataNum; i++)
                line.append(String.format(" %X=%s", read.tlvData[i].tag, hex.formatHex(read.tlvData[i].value)));
            System.out.println(line);
        }
        CAPublicKey key = new CAPublicKey();
        byte[] rid = hex.parseHex("A000000003");
        key.index = (byte) 0x92;
        // 128 bytes of repeated C1, so modulusLen becomes 128.
        key.modulus = hex.parseHex("C1".repeat(128));
        key.modulusLen = key.modulus.length;
        key.exponent = hex.parseHex("03");
        key.exponentLen = 1;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // The digest covers RID, index, modulus and exponent in this order; any other order
            // gives a different 20-byte hash.
            for (byte[] part : new byte[][] {rid, {key.index}, key.modulus, key.exponent})
                sha1.update(part);
            key.hash = sha1.digest();
        } catch (Exception e) {
            // getInstance throws a checked exception if SHA-1 is unavailable, and it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        System.out.println("capkSet " + hex.formatHex(rid) + "/92: " + emv.capkSet(rid, key));
    }

    /** Sets an application list, runs one transaction, completes it and reads data back. */
    private void transaction(CtEMV emv) {
        EMVApplicationPara[] apps = new EMVApplicationPara[2];
        for (int i = 0; i < 2; i++) {
            apps[i] = new EMVApplicationPara();
            // Byte 4 is 3 + i, giving A0000000031010 for the first entry and A0000000041010 for
            // the second.
            apps[i].aid = new byte[] {(byte) 0xA0, 0, 0, 0, (byte) (3 + i), 0x10, 0x10};
            apps[i].aidLen = 7;
        }
        System.out.println("applicationListSet: " + emv.applicationListSet((byte) 2, apps));
        // The card must be in place before txnPerform, which reads it.
        device.insertCard("5413330089020011", "0840", "1234");
        TlvData floorLimit = new TlvData();
        floorLimit.tag = 0x9F1B;
        // Big-endian 00 00 03 E8 is 1000, printed as 10.00 in minor units.
        floorLimit.value = new byte[] {0, 0, 0x03, (byte) 0xE8};
        floorLimit.len = 4;
        System.out.println("txnDataSet floor limit 10.00: " + emv.txnDataSet(floorLimit));
        StringBuilder calls = new StringBuilder();
        // Re-initializing replaces the kernel's callbacks for this transaction only; per EMVEvent
        // they run on a binder thread and append to calls.
        emv.initialize(new AppEvents() {
            @Override
            public int onTxnDataGet(EMVTxnData txnData) {
                calls.append("onTxnDataGet ");
                txnData.amount = new byte[] {0, 0, 0, 0, 0x12, 0x34};
                return 0;
            }

            @Override
            public int onAppListEx(EMVAppListExData list) {
                calls.append("onAppListEx(" + list.appNum + " apps) ");
                // Picks the second candidate in the list the kernel passes in.
                list.appSelectedIndex = 1;
                return 0;
            }

            @Override
            public int onAppSelectedConfirm(boolean manual, byte[] aid, byte aidLen) {
                calls.append("onAppSelectedConfirm ");
                return 0;
            }

            @Override
            public void onGetPINNotify(byte mode, int offset, EMVGetPINFuncPara para) {
                calls.append("onGetPINNotify ");
                para.maxPINDigitLength = 12;
            }

            @Override
            public void onShowPINDigit(byte digits) {
                calls.append("onShowPINDigit(" + digits + ") ");
            }

            @Override
            public void onTxnResult(byte result, boolean signatureRequired) {
                // Masking with 0xFF prints the byte unsigned, e.g. -1 prints ff rather than
                // ffffffff.
                calls.append("onTxnResult(" + Integer.toHexString(result & 0xFF) + ")");
            }
        });
        // Printed in hex so it can be compared with the 0x304 in the label.
        System.out.println("txnPerform: 0x" + Integer.toHexString(emv.txnPerform()) + " (0x304: go online)");
        EMVOnlineResponseData response = new EMVOnlineResponseData();
        response.authorizationCode = "00".getBytes();
        System.out.println("txnCompletion: " + emv.txnCompletion(response) + " (4298: approved online)");
        System.out.println("callbacks: " + calls);
        // Each tag gets a fresh 16-byte buffer, and dataGet's return code is printed beside the
        // value.
        for (int tag : new int[] {0x9F02, 0x4F}) {
            TlvData data = new TlvData();
            data.tag = tag;
            data.value = new byte[16];
            data.len = 16;
            int rc = emv.dataGet(data);
            // Only the first data.len bytes after the call are used; BigInteger drops leading
            // zeros, so 00 00 00 00 12 34 prints as 1234.
            System.out.println("dataGet " + Integer.toHexString(tag) + ": " + rc + ", "
                    + new BigInteger(1, Arrays.copyOf(data.value, data.len)).toString(16));
        }
        // Restores the plain callbacks so the PIN transaction does not append to calls.
        emv.initialize(new AppEvents());
    }

    /** The virtual PIN pad, drawn on a Robolectric Activity. */
    private void pin(CtEMV emv) {
        // setup() takes the activity through create, start and resume so its window can take a
        // layout.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        EMVVirtualPINPara para = new EMVVirtualPINPara();
        para.activity = activity;
        para.layout = layout;
        // The kernel asks this lambda for the activity and layout when it needs to show the PIN
        // pad.
        emv.specialEventRegister(CtEMV.d_EVENTID_SHOW_VIRTUAL_PIN, (CtEMV.IEventShowVirtualPIN) () -> para);
        emv.setPINScrambling(false);
        // the kernel runs the transaction on its thread while the main thread lays the pad out
        int[] rc = new int[1];
        // rc is a one-element array so the lambda can store txnPerform's result for the main
        // thread to read after the join loop.
        Thread txn = new Thread(() -> rc[0] = emv.txnPerform());
        txn.start();
        while (txn.isAlive()) {
            // Robolectric's main looper runs queued tasks only when idled, so this loop drains
            // what the pad layout posts until the transaction thread ends; parkNanos waits 10 ms
            // between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
        System.out.println("txnPerform with the PIN pad: " + rc[0] + ", style " + emv.getVirtualPINPadStyle()
                + ", keys the device got (code left,top-right,bottom):");
        // pinPadKeys is read as 16 entries in rows of 4, so row takes 0, 4, 8 and 12.
        for (int row = 0; row < 16; row += 4) {
            StringBuilder line = new StringBuilder(" ");
            for (int[] k : Arrays.copyOfRange(device.pinPadKeys, row, row + 4))
                line.append(String.format(" %c %d,%d-%d,%d ", k[4], k[0], k[1], k[2], k[3]));
            System.out.println(line);
        }
    }

    /** Keys in a PAN and an expiry date on the terminal's keypad. */
    private void manualEntry() {
        CtEMVManualEntry entry = new CtEMVManualEntry();
        System.out.println("manual entry initialize: " + entry.initialize());
        byte[] shown = new byte[2];
        entry.registerEvent(new EMVManualEntryEvent() {
            // The two callbacks record the last event value for PAN and expiry in shown[0] and
            // shown[1].
            public void onShowPAN(byte event) { shown[0] = event; }
            public void onShowEXP(byte event) { shown[1] = event; }
            public void onShowCSC(byte event) { }
            public void onShowADR(byte event) { }
            public void onShowZIP(byte event) { }
        });
        // MMYY matches the "1226" typed below.
        entry.setEXPKeyInFormat(CtEMVManualEntry.d_EMVMKE_EXP_KEY_IN_MMYY);
        // One key in the same five-int layout as the pad keys: left 10, top 10, right 20, bottom
        // 20, character '1'.
        int[][] keypad = {{10, 10, 20, 20, '1'}};
        // Queued before the keyin calls, which read these digits.
        device.typeKeys("5413330089010434", "1226");
        // Concatenation evaluates left to right, so keyinPAN runs before keyinEXP and keyinDone
        // comes last.
        System.out.println("keyinPAN: " + entry.keyinPAN(keypad) + ", keyinEXP: " + entry.keyinEXP(keypad)
                + ", keyinDone: " + entry.keyinDone() + "; digits shown: PAN " + shown[0] + ", EXP " + shown[1]);
        System.out.println("entry length: " + entry.getManualEntryLen());
        System.out.println("masked entry: " + new String(entry.getMaskedManualEntry()));
        System.out.println("masked PAN: " + new String(entry.getMaskedPAN()));
    }

    private void stripeReader() {
        CtEMVMSR msr = new CtEMVMSR();
        System.out.println("MSR initialize: " + msr.initialize());
        // Tracks 1 and 2 are enabled and track 3 is not, matching the null third track swiped
        // below.
        System.out.println("enableTracks: " + msr.enableTracks(true, true, false));
        device.swipe("%B4761739001010119^CARDHOLDER/TEST^25122011000000000000?", ";4761739001010119=25122011000000000000?", null);
        // The status is printed in hex.
        System.out.println("readTracks: " + Integer.toHexString(msr.readTracks()));
        EMVMSRTracksLen len = msr.getTracksLen();
        System.out.println("track lengths: " + len.track1Len + ", " + len.track2Len + ", " + len.track3Len);
        EMVMSRMaskedTracks masked = msr.getMaskedTracks();
        System.out.println("masked track 1: " + new String(masked.track1maskedData));
        System.out.println("masked track 2: " + new String(masked.track2maskedData));
        System.out.println("masked PAN: " + new String(msr.getMaskedPAN()));
        EMVMSRNoneFinancialTracks raw = msr.getNoneFinanicalTracks();
        // track2Data is read only up to track2DataLen.
        System.out.println("none-financial tracks: status " + raw.trackStatus + ", rc " + raw.retrunCode
                + ", track 2 " + new String(raw.track2Data, 0, raw.track2DataLen));
    }

    /** The app's answers to the kernel's transaction callbacks. */
    static class AppEvents extends EMVEvent {
        /**
         * Every int callback here returns 0 and every void one does nothing; the anonymous
         * subclass in transaction overrides the ones it records.
         */
        @Override
        public int onTxnDataGet(EMVTxnData txnData) {
            return 0;
        }

        @Override
        public int onAppListEx(EMVAppListExData appList) {
            return 0;
        }

        @Override
        public int onAppSelectedConfirm(boolean manual, byte[] aid, byte aidLen) {
            return 0;
        }

        @Override
        public void onShowPINDigit(byte digits) {
        }

        @Override
        public void onShowPINBypass() {
        }

        @Override
        public void onTxnResult(byte result, boolean signatureRequired) {
        }

        @Override
        public void onGetPINNotify(byte mode, int offset, EMVGetPINFuncPara para) {
        }
    }
}
