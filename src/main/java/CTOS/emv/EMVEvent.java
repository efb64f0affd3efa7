package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     int  version;                    /**< Added the parameter "version" to trace the members information.
 *     int  (*onTxnDataGet)(...);       /**< Supply the transaction data.
 *     int  (*onAppListEx)(...);        /**< Choose from the candidate application list.
 *     int  (*onAppSelectedConfirm)(...); /**< Confirm the selected application.
 *     void (*onShowPINDigit)(...);     /**< Show the number of PIN digits entered.
 *     void (*onShowPINBypass)(...);    /**< Show that PIN entry was bypassed.
 *     void (*onTxnResult)(...);        /**< Report the transaction result.
 *     void (*onGetPINNotify)(...);     /**< Set up PIN entry.
 * } EMVEvent;
 * </pre>
 * Transaction callbacks, implemented by the application and handed to CtEMV.initialize or
 * CtEMV.initializeV2. They run on a binder thread, not the caller's.
 */
public abstract class EMVEvent {
    /**
     * Sent to the kernel by initialize; only the low 8 bits are used.
     */
    public int version;     ///< Added the parameter "version" to trace the members information.

    /**
     * Fill txnData; only the low 16 bits of the result are passed back to the kernel.
     */
    public abstract int onTxnDataGet(EMVTxnData txnData);

    /**
     * Choose an application from appListExData.appInfo and set appListExData.appSelectedIndex.
     * Not called when a CtEMV.IEventAppListEx is registered.
     */
    public abstract int onAppListEx(EMVAppListExData appListExData);

    /**
     * Confirm the application with the given AID; isManualSel is true when the cardholder chose it.
     */
    public abstract int onAppSelectedConfirm(boolean isManualSel, byte[] aid, byte aidLen);

    /**
     * Called for each change in the number of PIN digits entered.
     */
    public abstract void onShowPINDigit(byte numDigit);

    public abstract void onShowPINBypass();

    /**
     * txnResult is the kernel's result code; isSignatureRequired asks for a signature.
     */
    public abstract void onTxnResult(byte txnResult, boolean isSignatureRequired);

    /**
     * Fill getPINFuncPara to set up PIN entry in the given prompt mode.
     */
    public abstract void onGetPINNotify(byte pinPromptMode, int offset, EMVGetPINFuncPara getPINFuncPara);
}
