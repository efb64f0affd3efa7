package CTOS.emv;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * <pre>
 * struct
 * {
 *     Activity         activity;   /**< Activity the virtual PIN pad is shown in.
 *     RelativeLayout   layout;     /**< Layout holding the PIN pad keys.
 * } EMVVirtualPINPara;
 * </pre>
 */
public class EMVVirtualPINPara {
    /**
     * Its requested orientation is locked while the PIN pad is laid out and restored afterwards.
     */
    public Activity         activity;   ///< Activity the virtual PIN pad is shown in.
    public RelativeLayout   layout;     ///< Layout holding the PIN pad keys.
}
