package CTOS.emv;

/**
 * Key-in events of manual entry, implemented by the application and handed to
 * CtEMVManualEntry.registerEvent. Each method receives the event byte sent by the service and
 * runs on a binder thread, not the caller's.
 */
public interface EMVManualEntryEvent {
    void onShowPAN(byte event);     ///< PAN key-in event.

    void onShowEXP(byte event);     ///< Expiry date key-in event.

    void onShowCSC(byte event);     ///< Card security code key-in event.

    void onShowADR(byte event);     ///< Address key-in event.

    void onShowZIP(byte event);     ///< ZIP code key-in event.
}
