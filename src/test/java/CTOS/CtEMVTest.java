/*
 * Checks CtEMV's startup against the CardService registered in setUp: initializeV2 hands the
 * callback and tag mode to the device, the kernel version comes back through getRtnString, and
 * setDebug is refused or accepted by buffer size.
 */
package CTOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.CardService;

/** Connecting to the card service, initializing, debug and kernel version. */
@RunWith(RobolectricTestRunner.class)
public class CtEMVTest {
    private CardService device;
    private CtEMV emv;

    @Before
    public void setUp() {
        device = CardService.register();
        emv = new CtEMV();
    }

    @Test
    public void initializeHandsTheCallbackOverAndReadsTheKernelVersion() {
        assertEquals(0, emv.initializeV2(new TestEvents(), (byte) 3));
        assertNotNull(device.callback);
        assertEquals(3, device.tagMode);
        assertEquals(0, emv.txnKernelVersionGet());
        assertEquals(CardService.KERNEL_VERSION, emv.getRtnString());
    }

    @Test
    public void debugIsRefusedForAnUnsupportedBufferSizeAndTheDebugEventCannotBeRegistered() {
        // 0x10 is refused with the same code the direct debug-event registration gets below, and
        // nothing reaches the device.
        assertEquals(15794175, emv.setDebug((byte) 1, (byte) 0x10));
        assertNull(device.debug);
        assertEquals(15794175, emv.specialEventRegister(CtEMV.d_EVENTID_DEBUG_MSG, null));

        // 0xF4 is accepted: the device registers event 0xC1 and gets a two-element debug value.
        assertEquals(0, emv.setDebug((byte) 1, (byte) 0xF4));
        assertTrue(device.registeredEvents.contains(0xC1));
        assertEquals(2, device.debug.length);
    }
}
