package example;

import CTOS.CtEMVMSR;
import CTOS.emv.EMVMSRMaskedTracks;
import CTOS.emv.EMVMSRNoneFinancialTracks;
import CTOS.emv.EMVMSRTracksLen;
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
    @Test
    public void run() {
        CardService device = CardService.register();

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
}
