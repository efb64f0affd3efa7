package CTOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CTOS.emv.EMVVirtualPINPara;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.RelativeLayout;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.CardService;

/** The virtual PIN pad: drawn on the app's layout, its keys sent to the device, cancelled on screen off. */
@RunWith(RobolectricTestRunner.class)
public class CtEMVVirtualPINTest {
    private CardService device;
    private CtEMV emv;
    private Activity activity;
    private final Pad pad = new Pad();

    @Before
    public void setUp() {
        device = CardService.register();
        emv = new CtEMV();
        assertEquals(0, emv.initialize(new TestEvents()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void thePadIsDrawnOnTheAppsLayoutAndItsSixteenKeysReachTheDevice() throws Exception {
        assertEquals(0, emv.specialEventRegister(CtEMV.d_EVENTID_SHOW_VIRTUAL_PIN, pad));
        assertEquals(0, emv.specialEventRegister(CtEMV.d_EVENTID_GET_PIN_DONE, pad));

        int[][] keys = drawPad();

        assertEquals(2, pad.layout.getChildCount()); // the key table and the bottom-right key
        assertEquals(16, keys.length);
        char[] codes = codes(keys).toCharArray();
        Arrays.sort(codes);
        assertEquals("0123456789ACRSSS", new String(codes));
        int[] at = new int[2];
        pad.layout.getLocationOnScreen(at);
        for (int k = 0; k < 13; k++) {
            assertTrue(keys[k][0] >= at[0] && keys[k][2] <= at[0] + pad.layout.getWidth());
            assertTrue(keys[k][1] >= at[1] && keys[k][3] <= at[1] + pad.layout.getHeight());
            assertTrue(keys[k][2] > keys[k][0] && keys[k][3] > keys[k][1]);
        }
        assertEquals("0007", CtEMVSpecialEventTest.hex(device.eventReplies.get(32))); // the PIN done answer
    }

    @Test
    public void styleScramblingAndMovingShapeThePad() throws Exception {
        assertEquals(0, emv.specialEventRegister(CtEMV.d_EVENTID_SHOW_VIRTUAL_PIN, pad));
        assertEquals(2, emv.getVirtualPINPadStyle());
        assertEquals(2, emv.setVirtualPINPadStyle(3)); // refused, the style is kept
        assertEquals(2, emv.getVirtualPINPadStyle());
        emv.setPINScrambling(false);
        int[][] plain = drawPad();
        assertEquals("123456789C0ARSSS", codes(plain)); // Cancel left of 0, Clear at the bottom right

        assertEquals(0, emv.setVirtualPINPadStyle(1));
        assertEquals(1, emv.getVirtualPINPadStyle());
        assertEquals("123456789R0ACSSS", codes(drawPad())); // style 1 swaps Clear and Cancel

        emv.setPINScrambling(true);
        String scrambled = codes(drawPad());
        assertNotEquals("123456789R0ACSSS", scrambled);
        char[] sorted = scrambled.toCharArray();
        Arrays.sort(sorted);
        assertEquals("0123456789ACRSSS", new String(sorted));
        assertEquals("R0ACSSS", scrambled.substring(9).replaceAll("[0-9]", "0"));

        emv.setPINPADMoving(true);
        int[][] moved = drawPad();
        assertNotEquals(Arrays.toString(plain[0]), Arrays.toString(moved[0]));
        assertEquals(plain[0][2] - plain[0][0], moved[0][2] - moved[0][0]);
        assertEquals(plain[0][3] - plain[0][1], moved[0][3] - moved[0][1]);
    }

    @Test
    public void scramblingGivesEachDigitTheSameChanceInEachSlot() throws Exception {
        Class<?> type = Class.forName("CTOS.CtEMV$VirtualPINPad_KMS_Style");
        Constructor<?> pad = type.getDeclaredConstructor(CtEMV.class, Activity.class, RelativeLayout.class,
                byte.class, byte.class, int.class);
        pad.setAccessible(true);
        Field body = type.getDeclaredField("PINPadBody");
        body.setAccessible(true);
        int zeroAtTen = 0; // 0 starts in slot 9 and is swapped to slot 10 after the shuffle
        for (int n = 0; n < 1000; n++) {
            byte[] keys = (byte[]) body.get(pad.newInstance(emv, activity, new RelativeLayout(activity), (byte) 1, (byte) 0, 2));
            zeroAtTen += keys[10] == '0' ? 1 : 0;
        }
        assertTrue("0 in slot 10 " + zeroAtTen + " times in 1000", zeroAtTen > 60 && zeroAtTen < 140); // 100, sd 9.5
    }

    @Test
    public void screenOffDuringPINEntryCancelsThePINThroughTheService() throws Exception {
        assertEquals(0, emv.specialEventRegister(CtEMV.d_EVENTID_SHOW_VIRTUAL_PIN_EX,
                (CtEMV.IEventShowVirtualPINEx) () -> new int[16][5]));
        assertEquals(0, emv.monitorScreenEventForCancelVirtualPIN(1, activity));
        screenOff();
        assertEquals(0, device.pinCancels); // no PIN entry yet

        assertEquals(CtEMV.d_EMVAPLIB_ERR_CAS_OFFLINE_APPROVED, emv.txnPerform()); // the pad is shown, the PIN not done
        screenOff();
        assertEquals(1, device.pinCancels);

        assertEquals(0, emv.specialEventRegister(CtEMV.d_EVENTID_GET_PIN_DONE, pad));
        assertEquals(CtEMV.d_EMVAPLIB_ERR_CAS_OFFLINE_APPROVED, emv.txnPerform()); // shown, then done
        screenOff();
        assertEquals(1, device.pinCancels);
    }

    /** A screen-off broadcast, past the 300 ms in which the receiver ignores a repeat. */
    private void screenOff() throws InterruptedException {
        Thread.sleep(301);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String codes(int[][] keys) {
        StringBuilder sb = new StringBuilder();
        for (int[] key : keys)
            sb.append((char) key[4]);
        return sb.toString();
    }

    /** Runs a transaction with the pad on a fresh layout; returns the keys that reached the device. */
    private int[][] drawPad() throws Exception {
        pad.newLayout();
        assertEquals(CtEMV.d_EMVAPLIB_ERR_CAS_OFFLINE_APPROVED, txnPerform());
        return device.pinPadKeys;
    }

    /** The transaction runs on another thread while this (main) thread lays the pad out, as on a device. */
    private int txnPerform() throws Exception {
        FutureTask<Integer> txn = new FutureTask<>(emv::txnPerform);
        new Thread(txn).start();
        for (long end = System.currentTimeMillis() + 20000; !txn.isDone() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return txn.get(1, TimeUnit.SECONDS);
    }

    /** The app's PIN handlers: the pad goes on a fresh layout set as the Activity's content. */
    class Pad implements CtEMV.IEventShowVirtualPIN, CtEMV.IEventGetPINDone {
        RelativeLayout layout;

        RelativeLayout newLayout() {
            layout = new RelativeLayout(activity);
            activity.setContentView(layout);
            shadowOf(Looper.getMainLooper()).idle();
            return layout;
        }

        @Override
        public EMVVirtualPINPara eventShowVirtualPIN() {
            EMVVirtualPINPara para = new EMVVirtualPINPara();
            para.activity = activity;
            para.layout = layout;
            return para;
        }

        @Override
        public int eventGetPINDone() {
            return 7;
        }
    }
}
