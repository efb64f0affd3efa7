/*
 * Supplies a do-nothing EMV event handler for tests: each callback that returns a value answers 0,
 * and the void ones ignore their arguments, so a test can pass it wherever an EMVEvent is needed.
 */
package CTOS;

import CTOS.emv.EMVAppListExData;
import CTOS.emv.EMVEvent;
import CTOS.emv.EMVGetPINFuncPara;
import CTOS.emv.EMVTxnData;

/** An app's EMVEvent for the tests; it answers 0 and does nothing. */
class TestEvents extends EMVEvent {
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
        // Ignores manual, aid and aidLen, so every application offered gets the same 0.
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
