package CTOS;

import android.app.Activity;
import android.binder.aidl.IEMVAPI;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;

public class CtEMV {
    /**
     * Each call packs a payload under a service ID, dispatches it and returns either a local error
     * code or the service's own return code.
     */
    private class EMVClass {
        private IEMVAPI mService = null;

        /**
         * Sends inputNumber as four big-endian bytes; for example, 0x00000102 becomes 00 00 01 02.
         */
        public final int secureDataInputForOnlinePinINTERNAL(int inputNumber) {
            EMVTool.Debugger.c_addStr("EMVClass", "secureDataInputForOnlinePinINTERNAL(DP)");

            byte[] SendBuf = new byte[2048];

            int iRet;

            SrvcDispatchPacker packer;
            int srvcID;

            int step = -1;
            int iRtn;

            boolean isNeedUpdate = false;

            packer = new SrvcDispatchPacker();
            srvcID = 0x102C;
            // result when nothing was dispatched
            iRet = 0x0E010001;

            try {
                step = 1;
                int pos = 0;
                SendBuf[pos++] = (byte) (inputNumber >> 24);
                SendBuf[pos++] = (byte) (inputNumber >> 16);
                SendBuf[pos++] = (byte) (inputNumber >> 8);
                SendBuf[pos++] = (byte) (inputNumber);

                iRet = packer.pack(srvcID, SendBuf, pos);
                if (iRet == 0 && packer.getPackLen() > 0) {
                    // SendBuf serves as both request and response. The packed frame overwrites the
                    // payload, and the same array given to serviceDispatch is later passed to
                    // unpack, so every frame must fit in its 2048 bytes.
                    System.arraycopy(packer.getPackBuf(), 0, SendBuf, 0, packer.getPackLen());

                    iRet = mService.serviceDispatch(SendBuf);
                }

                // A zero dispatch result is replaced by the return code the packer reads from the
                // reply.
                if (iRet == 0) {
                    step = 2;
                    iRet = packer.unpack(iRet, SendBuf);
                    if (iRet == 0) {
                        iRet = packer.getReturnCode();

                        if (packer.getDataLen() > 0) {
                            pos = packer.getDataIndex();
                            isNeedUpdate = true;
                        }
                    }
                }
            } catch (Exception e) {
                // A null mService or a failing dispatch throws while step is still 1, so it is
                // reported with the pack error code.
                Log.d("EMVClass", e.toString());
                if (step == 1)
                    iRet = 0x0E010002; // pack error
                else if (step == 2)
                    iRet = 0x0E010003; // unpack error
            }

            EMVTool.Debugger.addInt("EMVClass", "secureDataInputForOnlinePinINTERNAL(DP) Out, Rtn", iRet);
            iRtn = iRet;
            return iRtn;
        }

        /**
         * The mode is sent as one byte. Only 1 is logged as a PIN bypass on timeout; any other
         * value is logged as terminating.
         */
        public final int setPINTimeoutBehaviorINTERNAL(byte mode) {
            EMVTool.Debugger.c_addStr("EMVClass", "setPINTimeoutBypass(DP)");

            byte[] SendBuf = new byte[2048];
            int step = -1;
            int iRet, iRtn;
            SrvcDispatchPacker packer;
            int srvcID;

            packer = new SrvcDispatchPacker();
            EMVTool.Debugger.addInt("EMVClass", "Timeout PIN Behavior (mode):", mode);

            if (mode == 1)
                EMVTool.Debugger.addInt("EMVClass", "Timeout PIN Bypass", mode);
            else
                EMVTool.Debugger.addInt("EMVClass", "Timeout Terminated", mode);

            // result when nothing was dispatched
            iRet = 0x0E010001;
            srvcID = 0x1032;
            try {
                step = 1;
                int pos = 0;
                SendBuf[pos++] = (byte) (mode);
                iRet = packer.pack(srvcID, SendBuf, pos);
                if (iRet == 0 && packer.getPackLen() > 0) {
                    System.arraycopy(packer.getPackBuf(), 0, SendBuf, 0, packer.getPackLen());

                    iRet = mService.serviceDispatch(SendBuf);
                }

                if (iRet == 0) {
                    step = 2;
                    iRet = packer.unpack(iRet, SendBuf);
                    if (iRet == 0) {
                        iRet = packer.getReturnCode();

                        if (packer.getDataLen() > 0) {
                            pos = packer.getDataIndex();
                        }
                    }
                }

            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (step == 1)
                    iRet = 0x0E010002; // pack error
                else if (step == 2)
                    iRet = 0x0E010003; // unpack error
            }
            iRtn = iRet;
            return iRtn;
        }

        /**
         * The mode is sent as one byte. Only 2 is logged as clearing all digits; any other value
         * is logged as clearing one digit.
         */
        public final int setPINClearButtonBehaviorINTERNAL(byte mode) {
            EMVTool.Debugger.c_addStr("EMVClass", "setPINTimeoutBypass(DP)");

            byte[] SendBuf = new byte[2048];

            int step = -1;
            int iRet, iRtn;
            SrvcDispatchPacker packer;
            int srvcID;

            packer = new SrvcDispatchPacker();
            EMVTool.Debugger.addInt("EMVClass", "ClearButton Behavior (mode):", mode);

            if (mode == 2)
                EMVTool.Debugger.addInt("EMVClass", "Press ClearButton -> Clear All Digit", 1);
            else
                EMVTool.Debugger.addInt("EMVClass", "Press ClearButton -> Clear One Digit", 1);
            // result when nothing was dispatched
            iRet = 0x0E010001;
            srvcID = 0x1011;
            try {

                step = 1;
                int pos = 0;

                SendBuf[pos++] = (byte) (mode);

                iRet = packer.pack(srvcID, SendBuf, pos);
                if (iRet == 0 && packer.getPackLen() > 0) {
                    System.arraycopy(packer.getPackBuf(), 0, SendBuf, 0, packer.getPackLen());

                    iRet = mService.serviceDispatch(SendBuf);
                }

                if (iRet == 0) {
                    step = 2;
                    iRet = packer.unpack(iRet, SendBuf);
                    if (iRet == 0) {
                        iRet = packer.getReturnCode();

                        if (packer.getDataLen() > 0) {
                            pos = packer.getDataIndex();
                        }
                    }
                }

            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (step == 1)
                    iRet = 0x0E010002; // pack error
                else if (step == 2)
                    iRet = 0x0E010003; // unpack error
            }

            iRtn = iRet;

            return iRtn;
        }

        // 1: screen events may cancel the virtual PIN pad
        int intScrnBrdcstRcverMode = 0;
        // screen events cancel the virtual PIN pad only while this is set
        boolean isEventVirtualPINTriggered = false;

        /**
         * Cancels the virtual PIN pad on screen off or on a power-button long press, but only
         * while the mode is 1 and isEventVirtualPINTriggered is set.
         */
        class ScreenBroadcastReceiver extends BroadcastReceiver {
            long lastMilliSec = 0;

            /**
             * Creating the receiver clears isEventVirtualPINTriggered, so it has to be set again
             * after registration before any event can cancel.
             */
            public ScreenBroadcastReceiver() {
                isEventVirtualPINTriggered = false;
                this.lastMilliSec = 0;
            }

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intScrnBrdcstRcverMode != 1)
                {
                    return;
                } else
                {
                    boolean preFilterPass = false;
                    boolean isOKForCancelVirtualPin = false;
                    String action = intent.getAction();
                    String msg = "";

                    // Screen ON is only logged and never cancels the PIN pad.
                    if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        msg = "Screen ON";
                        EMVTool.Debugger.addStr("EMVClass", msg);
                    } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        msg = "Screen OFF";
                        EMVTool.Debugger.addStr("EMVClass", msg);
                        preFilterPass = true;
                    } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                        // Only the power menu closing with reason "globalactions" (any case)
                        // counts; other dialog closes are ignored.
                        String reason = intent.getStringExtra("reason");
                        if (reason != null && reason.equalsIgnoreCase("globalactions")) {
                            msg = "Power Button Long Pressed";
                            EMVTool.Debugger.addStr("EMVClass", msg);

                            preFilterPass = true;
                        }
                    }

                    if (preFilterPass == true) {
                        // The first qualifying event is always accepted.
                        if (this.lastMilliSec == 0) {
                            EMVTool.Debugger.addStr("EMVClass", "lastMilliSec == 0");
                            isOKForCancelVirtualPin = true;
                            this.lastMilliSec = Calendar.getInstance().getTimeInMillis();
                        } else {
                            long nowMilliSec = Calendar.getInstance().getTimeInMillis();
                            long chkVal = nowMilliSec - this.lastMilliSec;
                            // ignore events that follow the last one within 300 ms
                            if (chkVal > 300L) {
                                isOKForCancelVirtualPin = true;
                                this.lastMilliSec = nowMilliSec;
                            }
                        }

                        // The debounce time is updated even when no virtual PIN is active.
                        if (isOKForCancelVirtualPin == true) {
                            if (isEventVirtualPINTriggered) {
                                int iRet = CtEMV.this.cancelVirtualPIN();
                                EMVTool.Debugger.addInt("EMVClass", "ScrnBrdcstRcver cancelVirtualPIN(), Rtn", iRet);
                            }
                            else {
                                EMVTool.Debugger.addStr("EMVClass", "isEventVirtualPINTriggered : 0");
                            }
                        }
                    }
                }
            }
        }

        private ScreenBroadcastReceiver screenBroadcastRecver = null;
        private IntentFilter intentFilter = null;
        private boolean isScreenBroadcastReceiverReg = false;

        private int regScrnBrdcstRcver(int iMode, Context ctx) {
            // The mode is stored before the check, so a later call with any mode other than 1
            // silences an already registered receiver without unregistering it.
            this.intScrnBrdcstRcverMode = iMode;
            if (intScrnBrdcstRcverMode != 1) {
                return 0;
            } else
            {
                EMVTool.Debugger.c_addStr("EMVClass", "Reg Screen BrdcstRcver");
                // Registers at most once per EMVClass; later calls with mode 1 only re-enable
                // handling.
                if (isScreenBroadcastReceiverReg == false) {
                    isScreenBroadcastReceiverReg = true;
                    screenBroadcastRecver = new ScreenBroadcastReceiver();

                    intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                    intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                    intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    ctx.registerReceiver(screenBroadcastRecver, intentFilter);
                } else {
                    EMVTool.Debugger.addStr("EMVClass", "Screen BrdcstRcver Already Reg");
                }

                return 0;
            }
        }
    }

    /**
     * Builds a 16-key PIN pad with shuffled digits inside rl and records each key's screen
     * rectangle and key code for getPINPadLocation.
     */
    private class VirtualPINPad {
        String TAG = "EMVClass";

        private static final byte VKBD_0 = 0x30;
        private static final byte VKBD_1 = 0x31;
        private static final byte VKBD_2 = 0x32;
        private static final byte VKBD_3 = 0x33;
        private static final byte VKBD_4 = 0x34;
        private static final byte VKBD_5 = 0x35;
        private static final byte VKBD_6 = 0x36;
        private static final byte VKBD_7 = 0x37;
        private static final byte VKBD_8 = 0x38;
        private static final byte VKBD_9 = 0x39;
        private static final byte VKBD_ENTER = 0x41;
        private static final byte VKBD_CLEAR = 0x52;
        private static final byte VKBD_CANCEL = 0x43;
        private static final byte VKBD_SPACE = 0x53;
        private static final int VKBD_TYPE_UNKNOWN = 0;
        private static final int VKBD_TYPE_NUM = 1;
        private static final int VKBD_TYPE_ENTER = 2;
        private static final int VKBD_TYPE_CLEAR = 3;
        private static final int VKBD_TYPE_CANCEL = 4;
        private static final int VKBD_TYPE_SPACE = 5;
        private TextView[] textView;
        // per key: X0, Y0, X1, Y1, key code (0x5F while the key is not laid out yet)
        private int[][] PINPadLocation
                  = new int[16][5];
        private byte[] PINPadBody = {VKBD_0, VKBD_1, VKBD_2, VKBD_3, VKBD_4, VKBD_5, VKBD_6, VKBD_7, VKBD_8, VKBD_9, VKBD_CANCEL, VKBD_CLEAR, VKBD_ENTER, VKBD_SPACE, VKBD_SPACE, VKBD_SPACE};

        public VirtualPINPad(final Activity activity, final RelativeLayout rl) {
            int iRltw = rl.getWidth();
            int iRlth = rl.getHeight();
            // Button size is a fixed share of the layout size, so a 720 x 1024 layout gives
            // buttons of about 130 x 130. If rl has not been laid out yet, both sizes are 0.
            double dblCalculateBtnW = iRltw * 0.1805555522441864;
            double dblCalculateBtnH = iRlth * 0.126953125;

            Log.d(TAG, "VPINPAD, LayoutWidth : " + String.valueOf(iRltw));
            Log.d(TAG, "VPINPAD, LayoutHeight : " + String.valueOf(iRlth));
            Log.d(TAG, "VPINPAD, Btn W : " + String.valueOf(dblCalculateBtnW));
            Log.d(TAG, "VPINPAD, Btn H : " + String.valueOf(dblCalculateBtnH));

            int numberOfTextView = 16;
            textView = new TextView[numberOfTextView];

            for (int i = 0; i < textView.length; i++) {
                textView[i] = new TextView(activity);
                textView[i].setGravity(Gravity.CENTER);
                textView[i].setTextColor(Color.DKGRAY);
                textView[i].setWidth((int) dblCalculateBtnW);
                textView[i].setHeight((int) dblCalculateBtnH);
                textView[i].setText("_");
            }

            // Must run before the UI runnable below reads PINPadBody for the key labels.
            shuffle();

            ViewTreeObserver observer = rl.getViewTreeObserver();
            // The listener may fire before the runnable has set the labels. Keys still reading "_"
            // give code 0x5F and fail isPINPadLocationAllOK, so the listener stays attached and
            // rechecks on the next layout pass.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Log.d(TAG, "VPINPAD, onGlobalLayout -->");
                    // Keeps getPINPadLocation's check from reading entries while the UI thread is
                    // rewriting them.
                    synchronized (PINPadLocation){
                        for (int i = 0; i < textView.length; i++) {
                            int locationX = 0;
                            int locationY = 0;

                            int location[] = new int[2];

                            textView[i].getLocationOnScreen(location);

                            locationX = location[0];
                            locationY = location[1];
                            Log.d(TAG, "VPINPAD, location(X,Y) : " + String.valueOf(location[0]) + ", " + String.valueOf(location[1]));
                            Log.d(TAG, "VPINPAD, tv.get(W,H) : " + String.valueOf(textView[i].getWidth()) + ", " + String.valueOf(textView[i].getHeight()));
                            // These are screen coordinates, and the 8-pixel margins are not
                            // included. A 130 x 130 key at (100, 900) is stored as 100, 900, 230,
                            // 1030.
                            PINPadLocation[i][0] = locationX; // X0
                            PINPadLocation[i][1] = locationY; // Y0
                            PINPadLocation[i][2] = locationX + textView[i].getWidth(); // X1
                            PINPadLocation[i][3] = locationY + textView[i].getHeight(); // Y1

                            // key code
                            String currentText = textView[i].getText().toString();
                            byte asciiValue;
                            if (currentText.equals("Enter"))
                                asciiValue = VKBD_ENTER;
                            else if (currentText.equals("Clear"))
                                asciiValue = VKBD_CLEAR;
                            else if (currentText.equals("Cancel"))
                                asciiValue = VKBD_CANCEL;
                            else if (currentText.equals(" "))
                                asciiValue = VKBD_SPACE;
                            else if(currentText.equals("1")||
                                    currentText.equals("2")||
                                    currentText.equals("3")||
                                    currentText.equals("4")||
                                    currentText.equals("5")||
                                    currentText.equals("6")||
                                    currentText.equals("7")||
                                    currentText.equals("8")||
                                    currentText.equals("9")||
                                    currentText.equals("0")){
                                asciiValue = currentText.getBytes()[0];
                            }
                            else
                            {
                                asciiValue = currentText.getBytes()[0];
                            }
                            PINPadLocation[i][4] = asciiValue;
                        }
                    }
                    // The listener is removed only once every key has a rectangle and a real code;
                    // until then each layout pass rewrites all 16 entries.
                    if (isPINPadLocationAllOK() == true) {
                        Log.d(TAG, "VPINPAD, Remove onGlobalLayout Listener");
                        // removeOnGlobalLayoutListener exists from API 16; older releases only
                        // have removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            rl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        else
                            rl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });

            // Views must be built on the UI thread. If the constructor already runs there, the
            // runnable executes at once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "VPINPAD, runOnUiThread -->");
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

                    TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);

                    TableLayout tableLayout = new TableLayout(activity);
                    tableLayout.setLayoutParams(layoutParams);
                    tableLayout.setGravity(Gravity.CENTER);

                    int k = 0;
                    int index = 0;
                    double dblMinDev = 0.0;
                    for (int i = 0; i < 4; i++) {
                        TableRow tableRow = new TableRow(activity);
                        tableRow.setGravity(Gravity.CENTER);
                        tableRow.setLayoutParams(tableLayoutParams);
                        for (int j = 0; j < 4; j++) {
                            TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                            tableRowParams.setMargins(8, 8, 8, 8);
                            GradientDrawable shape = new GradientDrawable();
                            shape.setColor(Color.WHITE);
                            shape.setStroke(3, Color.DKGRAY);
                            shape.setShape(GradientDrawable.RECTANGLE);
                            shape.setCornerRadius(20);

                            k = i * 4 + j;
                            textView[k].setLayoutParams(tableRowParams);

                            int iKeyType = VKBD_TYPE_UNKNOWN;
                            // This is a fixed 4x4 grid: index 3 is Cancel, 7 is Clear and 15 is
                            // Enter. Indexes 0-2, 4-6, 8-10 and 13 are the ten digits, and 11, 12
                            // and 14 stay blank.
                            if(k==3){
                                iKeyType = VKBD_TYPE_CANCEL;
                            }
                            else if (k == 7){
                                iKeyType = VKBD_TYPE_CLEAR;
                            }
                            else if (k ==15){
                                iKeyType = VKBD_TYPE_ENTER;
                            }
                            else{
                                if ((0 <= k && k <= 2) || (4 <= k && k <= 6) || (8 <= k && k <= 10) || (k == 13)){
                                    iKeyType = VKBD_TYPE_NUM;
                                }
                            }
                            switch(iKeyType){
                                case VKBD_TYPE_NUM:
                                    // Digit slots take PINPadBody[0..9] in row order, so the
                                    // shuffled order decides which digit shows on which key.
                                    textView[k].setText(new String(new byte[]{PINPadBody[index++]}));
                                    dblMinDev = Math.min(dblCalculateBtnH,dblCalculateBtnW);
                                    // Text size scales with the smaller button side; a side of 130
                                    // gives size 35 for digits.
                                    textView[k].setTextSize((int)(dblMinDev*0.26923078298568726));  //Btn Text font Size
                                    textView[k].setBackground(shape);
                                    break;
                                case VKBD_TYPE_CANCEL:
                                    textView[k].setText("Cancel");
                                    dblMinDev = Math.min(dblCalculateBtnH,dblCalculateBtnW);
                                    // The same 130 side gives size 20 for the word keys.
                                    textView[k].setTextSize((int)(dblMinDev*0.1538461595773697));  //Btn Text font Size
                                    textView[k].setBackground(shape);
                                    break;
                                case VKBD_TYPE_CLEAR:
                                    textView[k].setText("Clear");
                                    dblMinDev = Math.min(dblCalculateBtnH,dblCalculateBtnW);
                                    textView[k].setTextSize((int)(dblMinDev*0.1538461595773697));  //Btn Text font Size
                                    textView[k].setBackground(shape);
                                    break;
                                case VKBD_TYPE_ENTER:
                                    textView[k].setText("Enter");
                                    dblMinDev = Math.min(dblCalculateBtnH,dblCalculateBtnW);
                                    textView[k].setTextSize((int)(dblMinDev*0.1538461595773697));  //Btn Text font Size
                                    textView[k].setBackground(shape);
                                    break;
                                default:
                                    textView[k].setText(" ");
                                    break;
                            }

                            tableRow.addView(textView[k]);
                        }
                        tableLayout.addView(tableRow);
                    }
                    rl.addView(tableLayout);
                }
            });
        }

        /**
         * A key counts as not laid out when its rectangle is all zero or its code is still the "_"
         * placeholder.
         */
        private boolean isPINPadLocationAllOK() {
            synchronized (PINPadLocation) {
                for (int i = 0; i < textView.length; i++) {
                    if (PINPadLocation[i][0] == 0 &&
                            PINPadLocation[i][1] == 0 &&
                            PINPadLocation[i][2] == 0 &&
                            PINPadLocation[i][3] == 0)
                        return false;

                    if (PINPadLocation[i][4] == 0x5F) { // still the "_" placeholder
                        return false;
                    }
                }

                return true;
            }
        }

        private boolean isPINPadLocationChanged() {
            synchronized (PINPadLocation) {
                for (int[] inner : PINPadLocation) {
                    for (int item : inner) {
                        if (item != 0)
                            return true;
                    }
                }

                return false;
            }
        }

        private byte swap(byte one, byte another) {
            return one;
        }

        /**
         * Every index drawn falls in 0..9, so only the ten digit codes move; the Cancel, Clear,
         * Enter and space codes keep positions 10..15.
         */
        private void shuffle() {
            Random r = new SecureRandom();

            int rand = 0, rand2 = 0;
            byte temp;
            // only the ten digit keys (indexes 0..9) are shuffled
            for (int i = 0; i < 9; i++) {
                rand = r.nextInt(10);
                // The bound i + rand + 1 reaches at most 19, and % 10 folds it back into 0..9. For
                // example, i = 8 and rand = 9 draw from 0..17, so 17 becomes 7.
                rand2 = r.nextInt(i + rand + 1) % 10;

                temp = PINPadBody[rand];
                PINPadBody[rand] = PINPadBody[rand2];
                PINPadBody[rand2] = temp;

                rand = r.nextInt(10);
                // The bound 10 - rand keeps rand2 in 0..9 - rand.
                rand2 = r.nextInt(10 - rand);

                temp = PINPadBody[rand];
                PINPadBody[rand] = PINPadBody[rand2];
                PINPadBody[rand2] = temp;

            }
        }

        /**
         * Blocks the caller, polling every 200 ms for up to 120000 ms (600 checks), and returns
         * null if the keys are still not laid out by then. The layout listener runs on the UI
         * thread, so calling this on the UI thread stops layout from progressing and always ends
         * in the timeout. The returned array is the live PINPadLocation, not a copy.
         */
        public int[][] getPINPadLocation() {
            int sleep = 200;     // poll interval in ms
            long sleep_accum = 0; // total time waited in ms

            do {
                Log.d(TAG, "VPINPAD, getPINPadLocation Check ...");
                if (isPINPadLocationAllOK()) {
                    Log.d(TAG, "VPINPAD, getPINPadLocation OK");
                    return PINPadLocation;
                }

                try {
                    Thread.sleep(sleep);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sleep_accum += sleep;
            } while (sleep_accum < 120000L);

            Log.d(TAG, "VPINPAD, getPINPadLocation NOK, exceeds 120sec");
            return null;
        }

    }
}
