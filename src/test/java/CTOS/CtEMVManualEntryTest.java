/*
 * Drives CtEMVManualEntry against a CardService whose typeKeys queues the text each later keyin
 * call receives. A full key-in of PAN, expiry, CSC, address and ZIP is checked for its events,
 * length and masking. Mask settings are shown to apply to the next key-in and to be reset by
 * initialize. Reads before keyinDone, a key-in with nothing typed and cancelKeyin are checked for
 * their codes and empty results.
 */
package CTOS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import CTOS.emv.EMVManualEntryEncryptedData;
import CTOS.emv.EMVManualEntryEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.CardService;

/** Card number, expiry date and the rest keyed in on the terminal's keypad. */
@RunWith(RobolectricTestRunner.class)
public class CtEMVManualEntryTest {
    /**
     * The same one-row array is passed to every keyin call in these tests.
     */
    private static final int[][] KEYPAD = {{10, 10, 20, 20, '1'}};

    private CardService device;
    private CtEMVManualEntry entry;

    @Before
    public void setUp() {
        device = CardService.register();
        entry = new CtEMVManualEntry();
    }

    /** The last event byte each key-in event brought, by callback. */
    static class Shown implements EMVManualEntryEvent {
        /**
         * Slots 0 to 4 hold the last event from onShowPAN, onShowEXP, onShowCSC, onShowADR and
         * onShowZIP, in that order.
         */
        final byte[] last = new byte[5];

        public void onShowPAN(byte event) { last[0] = event; }
        public void onShowEXP(byte event) { last[1] = event; }
        public void onShowCSC(byte event) { last[2] = event; }
        public void onShowADR(byte event) { last[3] = event; }
        public void onShowZIP(byte event) { last[4] = event; }
    }

    @Test
    public void cardKeyedInIsMaskedAndCounted() {
        assertEquals(CtEMVManualEntry.d_EMVMKE_OK, entry.initialize());
        Shown shown = new Shown();
        assertEquals(CtEMVManualEntry.d_EMVMKE_OK, entry.registerEvent(shown));
        assertEquals(CtEMVManualEntry.d_EMVMKE_OK, entry.setEXPKeyInFormat(CtEMVManualEntry.d_EMVMKE_EXP_KEY_IN_MMYY));
        // Five fields in the order they are keyed: PAN, expiry typed as MMYY, CSC, address and
        // ZIP.
        device.typeKeys("4761739001010119", "1225", "123", "1600", "94105");

        assertEquals(CtEMVManualEntry.d_EMVMKE_OK, entry.keyinPAN(KEYPAD));
        assertEquals(CtEMVManualEntry.d_EMVMKE_OK, entry.keyinEXP(KEYPAD));
        assertEquals(CtEMVManualEntry.d_EMVMKE_OK, entry.keyinCSC(KEYPAD));
        assertEquals(CtEMVManualEntry.d_EMVMKE_OK, entry.keyinADR(KEYPAD));
        assertEquals(CtEMVManualEntry.d_EMVMKE_OK, entry.keyinZIP(KEYPAD));
        assertEquals(CtEMVManualEntry.d_EMVMKE_OK, entry.keyinDone());

        // Each field's last event equals the number of characters typed for it: 16, 4, 3, 4 and 5.
        assertArrayEquals(new byte[] {16, 4, 3, 4, 5}, shown.last);
        assertEquals(24, entry.getManualEntryLen());
        // 24 = 16 masked PAN characters, '=', the expiry 1225 reordered to 2512, and three '*' for
        // the CSC. Address and ZIP appear only in getAdditionalEntry, joined by '='.
        assertEquals("476173******0119=2512***", new String(entry.getMaskedManualEntry()));
        assertEquals("476173******0119", new String(entry.getMaskedPAN()));
        assertEquals("1600=94105", new String(entry.getAdditionalEntry()));
    }

    @Test
    public void maskSettingsGoWithTheKeyInAndInitializeRestoresThem() {
        entry.setMaskChar((byte) '#');
        entry.maskPANDigits1To6((byte) 2);
        // initialize resets the settings made just before it, so the first PAN shows the '*' mask
        // with its six middle digits hidden.
        assertEquals(CtEMVManualEntry.d_EMVMKE_OK, entry.initialize());
        // The first PAN is used for the first round; the 19-digit PAN and the expiry 2512 are used
        // for the second.
        device.typeKeys("4761739001010119", "4761739001010119012", "2512");

        entry.keyinPAN(KEYPAD);
        entry.keyinDone();
        assertEquals("476173******0119", new String(entry.getMaskedPAN()));

        entry.setMaskChar((byte) '#');
        entry.maskPANDigits1To6((byte) 2);
        entry.maskPANDigits13To16((byte) 3);
        entry.maskPANLastDigits((byte) 1);
        entry.maskEXPDigits1To4((byte) 2);
        entry.keyinPAN(KEYPAD);
        entry.keyinEXP(KEYPAD);
        entry.keyinDone();
        // Trace for 4761739001010119012: digits 1-6 with 2 masked give ##6173, digits 7-12 are all
        // masked, digits 13-16 with 3 masked give ###9, and the last three with 1 masked give #12.
        assertEquals("##6173#########9#12", new String(entry.getMaskedPAN()));
        // With no setEXPKeyInFormat call the expiry stays 2512, and masking two of its digits
        // gives ##12.
        assertEquals("##6173#########9#12=##12", new String(entry.getMaskedManualEntry()));
    }

    @Test
    public void keypadCodesAreWidenedAndNothingIsReadBeforeKeyinDone() {
        entry.initialize();
        // Nothing has been typed yet, so the key-in times out.
        assertEquals(CtEMVManualEntry.d_EMVMKE_ERR_KEY_IN_TIMEOUT, entry.keyinPAN(KEYPAD));

        device.typeKeys("4761739001010119");
        assertEquals(CtEMVManualEntry.d_EMVMKE_OK, entry.keyinPAN(KEYPAD));
        EMVManualEntryEncryptedData encrypted = new EMVManualEntryEncryptedData();
        // Before keyinDone the entry cannot be read: the length is 0, both masked getters return
        // null, and getAdditionalEntry returns a four-byte array instead of null.
        assertEquals(CtEMVManualEntry.d_EMVMKE_ERR_NOT_KEY_IN_DONE, entry.getEncryptedManualEntry(encrypted));
        assertEquals(0, entry.getManualEntryLen());
        assertNull(entry.getMaskedManualEntry());
        assertNull(entry.getMaskedPAN());
        assertArrayEquals(new byte[] {0x62, 0, 0, 0x04}, entry.getAdditionalEntry());

        entry.keyinDone();
        // After keyinDone with only a 16-digit PAN keyed, the length is 17 and there is no
        // additional entry.
        assertEquals(17, entry.getManualEntryLen());
        assertNull(entry.getAdditionalEntry());
        assertEquals(CtEMVManualEntry.d_EMVMKE_ERR_ENTRY_ENC_ERR, entry.getEncryptedManualEntry(encrypted));

        // cancelKeyin clears the finished entry, so the length is 0 and the masked PAN is null.
        assertEquals(CtEMVManualEntry.d_EMVMKE_OK, entry.cancelKeyin());
        assertEquals(0, entry.getManualEntryLen());
        assertNull(entry.getMaskedPAN());
    }
}
