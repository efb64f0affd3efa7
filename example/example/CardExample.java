package example;

import CTOS.CtEMV;
import CTOS.CtEMVMSR;
import CTOS.emv.EMVAppListExData;
import CTOS.emv.EMVApplicationPara;
import CTOS.emv.EMVEvent;
import CTOS.emv.EMVGetPINFuncPara;
import CTOS.emv.EMVMSRMaskedTracks;
import CTOS.emv.EMVMSRNoneFinancialTracks;
import CTOS.emv.EMVMSRTracksLen;
import CTOS.emv.EMVOnlineResponseData;
import CTOS.emv.EMVTxnData;
import CTOS.emv.TlvData;
import java.math.BigInteger;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        EMVApplicationPara[] apps = new EMVApplicationPara[2];
        for (int i = 0; i < 2; i++) {
            apps[i] = new EMVApplicationPara();
            apps[i].aid = new byte[] {(byte) 0xA0, 0, 0, 0, (byte) (3 + i), 0x10, 0x10};
            apps[i].aidLen = 7;
        }
        System.out.println("applicationListSet: " + emv.applicationListSet((byte) 2, apps));
        device.insertCard("5413330089020011", "0840", "1234");
        TlvData floorLimit = new TlvData();
        floorLimit.tag = 0x9F1B;
        floorLimit.value = new byte[] {0, 0, 0x03, (byte) 0xE8};
        floorLimit.len = 4;
        System.out.println("txnDataSet floor limit 10.00: " + emv.txnDataSet(floorLimit));
        StringBuilder calls = new StringBuilder();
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
                calls.append("onTxnResult(" + Integer.toHexString(result & 0xFF) + ")");
            }
        });
        System.out.println("txnPerform: 0x" + Integer.toHexString(emv.txnPerform()) + " (0x304: go online)");
        EMVOnlineResponseData response = new EMVOnlineResponseData();
        response.authorizationCode = "00".getBytes();
        System.out.println("txnCompletion: " + emv.txnCompletion(response) + " (4298: approved online)");
        System.out.println("callbacks: " + calls);
        for (int tag : new int[] {0x9F02, 0x4F}) {
            TlvData data = new TlvData();
            data.tag = tag;
            data.value = new byte[16];
            data.len = 16;
            int rc = emv.dataGet(data);
            System.out.println("dataGet " + Integer.toHexString(tag) + ": " + rc + ", "
                    + new BigInteger(1, Arrays.copyOf(data.value, data.len)).toString(16));
        }
        emv.initialize(new AppEvents());
    }

    /** The virtual PIN pad, drawn on a Robolectric Activity. */
    private void pin(CtEMV emv) {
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
