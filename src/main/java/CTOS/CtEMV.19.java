package CTOS;

import CTOS.emv.CAPublicKey;
import CTOS.emv.EMVByteBufData;
import CTOS.emv.TlvData;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.util.Random;

/**
 * Last random offset of the dynamic pad. It is static, so each new pad is placed away from where
 * the previous pad was.
 */
public class CtEMV {

    private static int prex;
    private static int prey;

    public interface IEMVSpecialEvent {
    }

    // Dynamic Virtual PIN Pad
    private class VirtualPINPad_KMS_Stytle {
        String TAG = "EMVClass";
        private static final int d_SCREEN_PORTRAIT = 0;
        private static final int d_SCREEN_LANDSCAPE = 1;
        private static final int d_SCREEN_REVERSE_PORTRAIT = 2;
        private static final int d_SCREEN_REVERSE_LANDSCAPE = 3;
        private static final byte VKBD_0 = (byte)'0';
        private static final byte VKBD_1 = (byte)'1';
        private static final byte VKBD_2 = (byte)'2';
        private static final byte VKBD_3 = (byte)'3';
        private static final byte VKBD_4 = (byte)'4';
        private static final byte VKBD_5 = (byte)'5';
        private static final byte VKBD_6 = (byte)'6';
        private static final byte VKBD_7 = (byte)'7';
        private static final byte VKBD_8 = (byte)'8';
        private static final byte VKBD_9 = (byte)'9';
        private static final byte VKBD_ENTER = (byte)'A';
        private static final byte VKBD_CLEAR = (byte)'R';
        private static final byte VKBD_CANCEL = (byte)'C';
        private static final byte VKBD_SPACE = (byte)'S';
        private static final int	VKBD_TYPE_UNKNOWN 	= 0x00;
        private static final int	VKBD_TYPE_NUM 		= 0x01;
        private static final int	VKBD_TYPE_ENTER 	= 0x02;
        private static final int	VKBD_TYPE_CLEAR 	= 0x03;
        private static final int	VKBD_TYPE_CANCEL 	= 0x04;
        private static final int	VKBD_TYPE_SPACE 	= 0x05;

        private byte[] PINPadBody;
        /**
         * One row per key: left, top, right, bottom in the natural-portrait frame, then the key
         * code. An all-zero rectangle means "not measured yet". The array also serves as the lock
         * between the layout callback and getPINPadLocation.
         */
        private int[][] PINPadLocation = new int[16][5];

        /**
         * Random == 1 shuffles the digits. Dynamic != 0 offsets the whole pad randomly.
         * pinPadStyle 1 swaps where Clear and Cancel appear. The views are built later on the UI
         * thread, so the pad is not on screen when this returns. Layout size is read now, so an
         * unmeasured layout gives 0 and disables the random offset.
         */
        public VirtualPINPad_KMS_Stytle(final Activity activity, final RelativeLayout layout, final byte Random, final byte Dynamic, final int pinPadStyle) {
            switch (pinPadStyle) {
                case 1:
                    // Slots 0-9 are digits, 10-12 are function keys and 13-15 are padding. Style 1
                    // has Clear at 10 and Cancel at 12; other styles reverse them.
                    PINPadBody = new byte[]{ '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', VKBD_CLEAR, VKBD_ENTER, VKBD_CANCEL, VKBD_SPACE, VKBD_SPACE, VKBD_SPACE};
                    break;
                default:
                    PINPadBody = new byte[]{ '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', VKBD_CANCEL, VKBD_ENTER, VKBD_CLEAR, VKBD_SPACE, VKBD_SPACE, VKBD_SPACE};
                    break;
            }
            final int intLayoutWidth = layout.getWidth();
            final int intLayoutHeight = layout.getHeight();
            Log.d(TAG, "VPINPAD, LayoutWidth : " + String.valueOf(intLayoutWidth));
            Log.d(TAG, "VPINPAD, LayoutHeight : " + String.valueOf(intLayoutHeight));
            textView = new TextView[16];
            for(int i=0; i<textView.length; i++) {
                textView[i] = new TextView(activity);
                textView[i].setGravity(Gravity.CENTER);//center number
                textView[i].setTextColor(Color.DKGRAY);
                textView[i].setWidth(140);
                textView[i].setHeight(140);
                textView[i].setText("_");
            }

            // Scale factor capped at 1, for example a 21 px default text size gives 0.75 and 42 px
            // gives 1. Every size and offset below is multiplied by it.
            final float resize = textView[0].getTextSize()/28 < 1? textView[0].getTextSize()/28:1;
            Log.d(TAG, "VPINPAD, Resize : " + String.valueOf(resize));
            // Slots 13-15 are never shown or measured. They get a fixed non-zero rectangle and the
            // space code so isPINPadLocationAllOK can pass.
            for(int i=13; i<textView.length; i++) {
                textView[i].setText(" ");
                PINPadLocation[i][0] = 0;
                PINPadLocation[i][1] = 0;
                PINPadLocation[i][2] = 20;
                PINPadLocation[i][3] = 20;
                PINPadLocation[i][4] = VKBD_SPACE;
            }

            // shuffle the digits when requested
            if(Random == 1)
                shuffle();

            // swap keys 9 and 10
            PINPadBody[10] = swap(PINPadBody[9], PINPadBody[9] = PINPadBody[10]);
            // Runs on every layout pass until all key rectangles are known. The view labels, not
            // PINPadBody, decide each key code, so the codes follow whatever text was set on
            // screen.
            layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Log.d(TAG, "VPINPAD, onGlobalLayout -->");
                    // Holds the lock while all 13 rows are rewritten, so a polling reader never
                    // sees half-updated rows.
                    synchronized (PINPadLocation) {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        Display display;
                        display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);
                        int intScreenWidth = displayMetrics.widthPixels;
                        int intScreenHeight = displayMetrics.heightPixels;
                        int intScreenOrientation = 0;

                        //1.Screen Orintation Check.
                        int displayRotation = display.getRotation();
                        int mOrientation = activity.getResources().getConfiguration().orientation;
                        // Any pairing of configuration and rotation not listed falls back to
                        // portrait handling.
                        if (mOrientation == Configuration.ORIENTATION_PORTRAIT && displayRotation == Surface.ROTATION_0) {
                            intScreenOrientation = d_SCREEN_PORTRAIT;
                            Log.d(TAG, "VPINPAD, Screen Portrait");
                        } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && displayRotation == Surface.ROTATION_90) {
                            intScreenOrientation = d_SCREEN_LANDSCAPE;
                            Log.d(TAG, "VPINPAD, Screen Landscape");
                        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT && displayRotation == Surface.ROTATION_180) {
                            intScreenOrientation = d_SCREEN_REVERSE_PORTRAIT;
                            Log.d(TAG, "VPINPAD, Screen Reverse Portrait");
                        } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && displayRotation == Surface.ROTATION_270) {
                            intScreenOrientation = d_SCREEN_REVERSE_LANDSCAPE;
                            Log.d(TAG, "VPINPAD, Screen Reverse Landscape");
                        } else {
                            intScreenOrientation = d_SCREEN_PORTRAIT;
                            Log.d(TAG, "VPINPAD, Unknown Screen Orintation");
                        }
                        //2.Screen Resolution check
                        Log.d(TAG, "VPINPAD, Screen Resolution(W,H)  : " + String.valueOf(intScreenWidth) + ", " + String.valueOf(intScreenHeight));

                        //3.Save location Check of each TextView.
                        for (int i = 0; i < 13; i++) {
                            int sizeH = 0, sizeW = 0;
                            int[] location = new int[2];
                            textView[i].getLocationOnScreen(location);
                            String TextViewInfo = String.format("locationOrigin(X,Y,W,H) : %4d, %4d, %4d, %4d", location[0], location[1], textView[i].getWidth(), textView[i].getHeight());
                            Log.d(TAG, "VPINPAD, " + TextViewInfo);
                            if (intScreenOrientation == d_SCREEN_PORTRAIT) {
                                sizeW = textView[i].getWidth();
                                sizeH = textView[i].getHeight();
                                PINPadLocation[i][0] = location[0];
                                PINPadLocation[i][1] = location[1];
                                PINPadLocation[i][2] = location[0] + textView[i].getWidth();
                                PINPadLocation[i][3] = location[1] + textView[i].getHeight();
                            } else if (intScreenOrientation == d_SCREEN_LANDSCAPE) {
                                // width <-> height
                                sizeW = textView[i].getHeight();
                                sizeH = textView[i].getWidth();
                                // Maps landscape screen coordinates back to the portrait frame.
                                // For example, with a short side of 720, a key at y=100 with
                                // height 140 gives left 480 and right 620.
                                PINPadLocation[i][0] = intScreenHeight - location[1] - textView[i].getHeight();
                                PINPadLocation[i][1] = location[0];
                                PINPadLocation[i][2] = intScreenHeight - location[1] - textView[i].getHeight() + sizeW;
                                PINPadLocation[i][3] = location[0] + sizeH;
                            } else if (intScreenOrientation == d_SCREEN_REVERSE_PORTRAIT) {
                                // reverse x,y
                                sizeW = textView[i].getWidth();
                                sizeH = textView[i].getHeight();
                                // Reverse portrait mirrors both axes. For example, width 720 and a
                                // key at x=100, width 140 gives left 480.
                                PINPadLocation[i][0] = intScreenWidth - location[0] - textView[i].getWidth();
                                PINPadLocation[i][1] = intScreenHeight - location[1] - textView[i].getHeight();
                                PINPadLocation[i][2] = intScreenWidth - location[0] - textView[i].getWidth() + sizeW;
                                PINPadLocation[i][3] = intScreenHeight - location[1] - textView[i].getHeight() + sizeH;
                            } else if (intScreenOrientation == d_SCREEN_REVERSE_LANDSCAPE) {
                                // width <-> height, reverse x,y
                                sizeW = textView[i].getHeight();
                                sizeH = textView[i].getWidth();
                                PINPadLocation[i][0] = location[1];
                                PINPadLocation[i][1] = intScreenWidth - location[0] - textView[i].getWidth();
                                PINPadLocation[i][2] = location[1] + sizeW;
                                PINPadLocation[i][3] = intScreenWidth - location[0] - textView[i].getWidth() + sizeH;
                            }
                            String locationInfo = String.format("location(X,Y,W,H)       : %4d, %4d, %4d, %4d", PINPadLocation[i][0], PINPadLocation[i][1], sizeW, sizeH);
                            Log.d(TAG, "VPINPAD, " + locationInfo);
                            // key code of this view
                            String viewText = textView[i].getText().toString();
                            // These strings must equal the labels set in the UI Runnable below.
                            // Any other label falls through to the first byte of its text.
                            if (viewText.equals("Enter")) {
                                PINPadLocation[i][4] = VKBD_ENTER;
                            } else if (viewText.equals("Clear")) {
                                PINPadLocation[i][4] = VKBD_CLEAR;
                            } else if (viewText.equals("Cancel")) {
                                PINPadLocation[i][4] = VKBD_CANCEL;
                            } else if (viewText.equals(" ")) {
                                PINPadLocation[i][4] = VKBD_SPACE;
                            } else if (viewText.equals("1") || viewText.equals("2") || viewText.equals("3") ||
                                    viewText.equals("4") || viewText.equals("5") || viewText.equals("6") ||
                                    viewText.equals("7") || viewText.equals("8") || viewText.equals("9") ||
                                    viewText.equals("0")) {
                                PINPadLocation[i][4] = viewText.getBytes()[0];
                            } else {
                                // A view still showing the initial "_" gets the code '_', which
                                // keeps isPINPadLocationAllOK false.
                                PINPadLocation[i][4] = viewText.getBytes()[0];
                            }
                        }
                    }
                    // The listener stays attached until every slot is measured and labelled, so
                    // early layout passes with zero sizes are retried.
                    if (isPINPadLocationAllOK()) {
                        Log.d(TAG, "VPINPAD, Remove onGlobalLayout Listener");
                        if(Build.VERSION.SDK_INT >= 16) {
                            layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        else {
                            layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "VPINPAD, runOnUiThread -->");
                    RelativeLayout.LayoutParams tableLP;
                    int gravity;
                    // -1 is RelativeLayout.TRUE for addRule.
                    if (Dynamic == 0) {
                        tableLP = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        tableLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                        gravity = Gravity.CENTER;
                    } else {
                        Random r = new Random();
                        int _x = 0;
                        int _y = 0;
                        // random position, away from the previous one
                        if(intLayoutWidth - 160*resize*3 > 0 && intLayoutHeight - 160*resize*4 > 0){
                            int times = 0;
                            do {
                                _x = r.nextInt(intLayoutWidth - (int)(160 * resize) * 3);
                                _y = r.nextInt(intLayoutHeight - (int)(160 * resize) * 4);
                            } while ((Math.abs(prex - _x) < 140 * resize && Math.abs(prey - _y) < 140 * resize && times++ < 10) || _x == 0 || _y == 0);
                        } else{
                            _x = 0;
                            _y = 0;
                        }
                        prex = _x;
                        prey = _y;
                        tableLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        tableLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                        tableLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);

                        tableLP.setMargins(_x,
                                _y, 0, 0);
                        gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    }

                    TableLayout.LayoutParams tableRowLP = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                            TableLayout.LayoutParams.WRAP_CONTENT);

                    TableLayout tableLayout = new TableLayout(activity);
                    tableLayout.setLayoutParams(tableLP);
                    tableLayout.setGravity(gravity);
                    int k = 0;
                    for(int i = 0; i < 4; i++) {
                        TableRow tableRow = new TableRow(activity);
                        tableRow.setGravity(gravity);

                        for(int j = 0; j < 3; j++) {
                            k = i * 3 + j;
                            TableRow.LayoutParams textViewLP = new TableRow.LayoutParams(
                                    TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                            textViewLP.setMargins(0,0,0,0);

                            Animation animation = new AlphaAnimation(0, 1);
                            // Staggered fade-in: key 0 appears at once, key 11 after 3300 ms.
                            animation.setDuration(k * 300);

                            GradientDrawable drawable = new GradientDrawable();
                            if (PINPadBody[k] == VKBD_ENTER) {
                                if(pinPadStyle != 1) {
                                    drawable.setColor(0xFF94CE9C);
                                    drawable.setStroke(3, Color.DKGRAY);
                                    drawable.setShape(GradientDrawable.OVAL);
                                    textView[k].setBackground(drawable);
                                }
                                textView[k].setText(new String("Enter"));
                                textView[k].setTextSize(25 * resize);
                            } else if(PINPadBody[k] == VKBD_CANCEL) {
                                if(pinPadStyle != 1) {
                                    drawable.setColor(0xFFDF6668);
                                    drawable.setStroke(3, Color.DKGRAY);
                                    drawable.setShape(GradientDrawable.OVAL);
                                    textView[k].setBackground(drawable);
                                }
                                textView[k].setText(new String("Cancel"));
                                textView[k].setTextSize(20 * resize);
                            } else if(PINPadBody[k] == VKBD_CLEAR) {
                                textView[k].setText(new String("Clear"));
                                textView[k].setTextSize(20 * resize);
                            } else {
                                drawable.setColor(Color.WHITE);
                                drawable.setStroke(3, Color.DKGRAY);
                                drawable.setShape(GradientDrawable.OVAL);
                                // Digit keys show their byte from PINPadBody as a one-character
                                // label.
                                textView[k].setText(new String(new byte[]{PINPadBody[k]}));
                                textView[k].setTextSize(35 * resize);
                                textView[k].setBackground(drawable);
                            }
                            textView[k].setLayoutParams(textViewLP);
                            textView[k].setGravity(Gravity.CENTER);
                            textView[k].setTextColor(Color.DKGRAY);
                            textView[k].setHeight((int)(140 * resize));
                            textView[k].setWidth((int)(140 * resize));
                            textView[k].setAnimation(animation);
                            tableRow.addView(textView[k]);
                        }
                        tableLayout.addView(tableRow);
                    }
                    RelativeLayout.LayoutParams clearLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    clearLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                    clearLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
                    clearLP.setMargins(0,0,0,0);
                    // Index 12 is not in the table. It sits at the bottom-right of the parent
                    // layout and fades in last, after 3600 ms.
                    textView[12].setLayoutParams(clearLP);
                    if(pinPadStyle == 1) {
                        textView[12].setText(new String("Cancel"));
                    }
                    else {
                        textView[12].setText(new String("Clear"));
                    }
                    textView[12].setTextSize(20 * resize);
                    textView[12].setGravity(Gravity.CENTER);
                    textView[12].setTextColor(Color.GRAY);
                    textView[12].setHeight((int)(70 * resize));
                    textView[12].setWidth((int)(140 * resize));
                    Animation animation = new AlphaAnimation(0, 1);
                    animation.setDuration(3600);
                    textView[12].startAnimation(animation);
                    layout.addView(tableLayout);
                    layout.addView(textView[12]);
                }
            });
        }

        /**
         * False while any of the 16 rows has an all-zero rectangle or the '_' code.
         */
        private boolean isPINPadLocationAllOK() {
            boolean result = true;
            synchronized (PINPadLocation) {
                for(int i=0; i<16; i++) {
                    // An all-zero rectangle means the key has not been laid out yet.
                    if (PINPadLocation[i][0] == 0 && PINPadLocation[i][1] == 0 &&
                            PINPadLocation[i][2] == 0 && PINPadLocation[i][3] == 0) {
                        result=false;
                        break;
                    }
                    if(PINPadLocation[i][4] == '_') {
                        result=false;
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * True as soon as any coordinate or code is non-zero.
         */
        private boolean isPINPadLocationChanged() {
            boolean result = false;
            synchronized (PINPadLocation) {
                for(int row[]:PINPadLocation) {
                    for(int col:row) {
                        if(col != 0) {
                            result=true;
                            break;
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Used as swap(a, a = b). Arguments are evaluated left to right, so the old a is passed
         * before the assignment runs, and the caller stores it into b's slot. Here slot 9 takes
         * slot 10's key and slot 10 takes the old slot 9 digit, which puts a digit in the middle
         * of the bottom row.
         */
        private byte swap(byte a, byte b) {
            return a;
        }

        /**
         * Only indices 0-9 are ever picked, so only the digits move; the function keys at 10 and
         * above keep their slots.
         */
        private void shuffle() {
            Random r = new Random();
            for (int i = 0; i < 9; i++) {
                int index = r.nextInt(10);
                // The modulo keeps the second index within 0-9 even when i + index + 1 exceeds 10.
                int dec = r.nextInt(i + index + 1) % 10;

                byte temp = PINPadBody[index];
                PINPadBody[index] = PINPadBody[dec];
                PINPadBody[dec] = temp;

                index = r.nextInt(10);
                // The bound 10 - index keeps dec within 0-9.
                dec = r.nextInt(10 - index);

                temp = PINPadBody[index];
                PINPadBody[index] = PINPadBody[dec];
                PINPadBody[dec] = temp;
            }
        }

        /**
         * Blocks the caller, polling every 200 ms for up to 120 s. The rectangles are filled by
         * the layout callback on the UI thread, so calling this on that thread cannot succeed and
         * will time out.
         */
        public int[][] getPINPadLocation() {
            long maxTimeout = 120000;    //120sec
            long timeout = 0;
            long checkInterval = 200;
            do {
                Log.d(TAG, "VPINPAD, getPINPadLocation Check ...");
                if (isPINPadLocationAllOK()) {
                    Log.d(TAG, "VPINPAD, getPINPadLocation OK");
                    break;
                } else {
                    try { Thread.sleep(checkInterval); } catch(Exception e) { e.printStackTrace(); }
                }
                timeout += checkInterval;
                if (timeout >= maxTimeout) {
                    Log.d(TAG, "VPINPAD, getPINPadLocation NOK, exceeds " + (maxTimeout/1000) + "sec");
                    // A timeout gives null instead of partial coordinates.
                    return null;
                }
            } while (true);
            // Returns the live array that the layout callback keeps writing to, not a snapshot.
            return PINPadLocation;
        }

        private TextView[] textView;
    }

    public interface IEventCVMPINBlockedAction extends IEMVSpecialEvent {
        byte eventCVMPINBlockedAction();
    }
    public interface IEventTermDataGet extends IEMVSpecialEvent {
        int eventTermDataGet(TlvData UpdatableTermData);
    }

    public interface IEventCAPKGet extends IEMVSpecialEvent {
        boolean eventCapkGet(byte[] RID, CAPublicKey CAPK);
    }

    public interface IEventFinalSelectionConfirm extends IEMVSpecialEvent {
        int eventFinalSelectionConfirm(byte[] AID,byte confirm,byte[] AppName,int AppNmLen,EMVByteBufData Fake_ApplSelIdx);
    }

    public interface IEventCapkRevocationCheck extends IEMVSpecialEvent {
        boolean eventCapkRevocationCheck(byte[] RID,short CAIndex,byte[] CertSN);
    }
}
