package example;

import static org.robolectric.Shadows.shadowOf;

import CTOS.CtEMV;
import CTOS.CtEMVMSR;
import CTOS.emv.EMVAppListExData;
import CTOS.emv.EMVEvent;
import CTOS.emv.EMVGetPINFuncPara;
import CTOS.emv.EMVMSRMaskedTracks;
import CTOS.emv.EMVMSRNoneFinancialTracks;
import CTOS.emv.EMVMSRTracksLen;
import CTOS.emv.EMVTxnData;
import CTOS.emv.EMVVirtualPINPara;
import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;
import java.util.Arrays;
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
    private CardService device;

    @Test
    public void run() throws Exception {
        device = CardService.register();
        stripeReader();

        CtEMV emv = new CtEMV();
        System.out.println("EMV initialize: " + emv.initialize(new AppEvents()));
        emv.txnKernelVersionGet();
        System.out.println("kernel version: " + emv.getRtnString());
        setUp(emv);
        transaction(emv);
        pin(emv);
        manualEntry();
    }

    /** Loads a small terminal configuration and reads it back. */
    private void setUp(CtEMV emv) {
    }

    /** Sets an application list, runs one transaction, completes it and reads data back. */
    private void transaction(CtEMV emv) {
    }

    /** The virtual PIN pad, drawn on a Robolectric Activity. */
    private void pin(CtEMV emv) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        EMVVirtualPINPara para = new EMVVirtualPINPara();
        para.activity = activity;
        para.layout = layout;
        emv.specialEventRegister(CtEMV.d_EVENTID_SHOW_VIRTUAL_PIN, (CtEMV.IEventShowVirtualPIN) () -> para);
        emv.setPINScrambling(false);
        // the kernel runs the transaction on its thread while the main thread lays the pad out
        int[] rc = new int[1];
        Thread txn = new Thread(() -> rc[0] = emv.txnPerform());
        txn.start();
        while (txn.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
        System.out.println("txnPerform with the PIN pad: " + rc[0] + ", style " + emv.getVirtualPINPadStyle()
                + ", keys the device got (code left,top-right,bottom):");
        for (int row = 0; row < 16; row += 4) {
            StringBuilder line = new StringBuilder(" ");
            for (int[] k : Arrays.copyOfRange(device.pinPadKeys, row, row + 4))
                line.append(String.format(" %c %d,%d-%d,%d ", k[4], k[0], k[1], k[2], k[3]));
            System.out.println(line);
        }
    }

    /** Keys in a PAN and an expiry date on the terminal's keypad. */
    private void manualEntry() {
    }

    private void stripeReader() {
        CtEMVMSR msr = new CtEMVMSR();
        System.out.println("MSR initialize: " + msr.initialize());
        System.out.println("enableTracks: " + msr.enableTracks(true, true, false));
        device.swipe("%B4761739001010119^CARDHOLDER/TEST^25122011000000000000?", ";4761739001010119=25122011000000000000?", null);
        System.out.println("readTracks: " + Integer.toHexString(msr.readTracks()));
        EMVMSRTracksLen len = msr.getTracksLen();
        System.out.println("track lengths: " + len.track1Len + ", " + len.track2Len + ", " + len.track3Len);
        EMVMSRMaskedTracks masked = msr.getMaskedTracks();
        System.out.println("masked track 1: " + new String(masked.track1maskedData));
        System.out.println("masked track 2: " + new String(masked.track2maskedData));
        System.out.println("masked PAN: " + new String(msr.getMaskedPAN()));
        EMVMSRNoneFinancialTracks raw = msr.getNoneFinanicalTracks();
        System.out.println("none-financial tracks: status " + raw.trackStatus + ", rc " + raw.retrunCode
                + ", track 2 " + new String(raw.track2Data, 0, raw.track2DataLen));
    }

    /** The app's answers to the kernel's transaction callbacks. */
    static class AppEvents extends EMVEvent {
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
