/*
 * Drives CtEMVMSR against a CardService registered fresh for each test. A swiped card is read with
 * only track 2 enabled and checked for its lengths and masking; a read with no swipe is checked
 * for its error code and empty results.
 */
package CTOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import CTOS.emv.EMVMSRTracksLen;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.CardService;

@RunWith(RobolectricTestRunner.class)
public class CtEMVMSRTest {
    private CardService device;
    private CtEMVMSR msr;

    @Before
    public void setUp() {
        device = CardService.register();
        msr = new CtEMVMSR();
        assertEquals(CtEMVMSR.d_EMVMSR_OK, msr.initialize());
    }

    @Test
    public void swipedCardIsReadAndMasked() {
        assertEquals(CtEMVMSR.d_EMVMSR_OK, msr.enableTracks(false, true, false));
        assertEquals(CtEMVMSR.d_EMVMSR_OK, msr.setPANMaskChar((byte) '#'));
        // Track 1 is swiped too but stays disabled, so only track 2 is read.
        device.swipe("%B5413330089010434^TEST^2512101?", ";5413330089010434=2512101?", null);

        assertEquals(CtEMVMSR.d_EMVMSR_OK, msr.readTracks());
        EMVMSRTracksLen len = msr.getTracksLen();
        assertEquals(false, len.track1Enabled);
        assertEquals(true, len.track2Enabled);
        assertEquals(0, len.track1Len);
        // Track 2 is 26 characters: ';', 16 PAN digits, '=', the seven characters 2512101 and '?'.
        assertEquals(26, len.track2Len);
        // The masked track hides the six middle PAN digits with '*', while the '#' set above shows
        // only in getMaskedPAN.
        assertEquals(";541333******0434=2512101?", new String(msr.getMaskedTracks().track2maskedData));
        assertEquals("541333######0434", new String(msr.getMaskedPAN()));
    }

    @Test
    public void serviceCodesAreWidenedAndFailedReadsGiveNothing() {
        assertEquals(CtEMVMSR.d_EMVMSR_ERR_NO_SWIPE, msr.readTracks());
        assertNull(msr.getMaskedTracks());
        assertNull(msr.getMaskedPAN());
        assertEquals(CtEMVMSR.d_EMVMSR_ERR_NO_SWIPE, msr.getNoneFinanicalTracks().retrunCode);
    }
}
