/*
 * Carries 56 callbacks, each taking one byte array and returning an int, across processes over
 * Android Binder. A caller holding a Proxy writes the interface token and its array into a Parcel
 * and sends a numbered, blocking transaction. The receiving Stub checks the token, rebuilds the
 * array and runs its own method. It replies with a no-exception header, the int, then the array as
 * the method left it, and the Proxy copies that array back into the caller's array.
 * Stub.asInterface picks either the local object or a new Proxy. A process-wide default, set once
 * through setDefaultImpl, answers a call when transact returns false.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Both ends implement this type: the receiving process extends Stub, and a caller in another
 * process gets a Proxy with the same 56 methods. Every method treats its array as in-and-out data,
 * because the receiver's version of the array is written back over the caller's. The int is
 * whatever the implementation returns; nothing in this file reads or checks it.
 */
public interface IEMVCallback extends IInterface {
    /**
     * One string serves four uses: it is the token at the head of every request, the value
     * enforceInterface checks on arrival, the key given to attachInterface, and the answer to
     * INTERFACE_TRANSACTION. Both processes must hold the identical value, or every call fails at
     * the token check.
     */
    String DESCRIPTOR = "android.binder.aidl.IEMVCallback";

    /**
     * On a remote call the implementation receives a fresh array holding the caller's bytes and
     * may change it; the changed bytes are copied over the caller's array before the int returns.
     * On a call within one process, asInterface hands back the Stub itself, so the very same array
     * object is passed and changes are visible at once.
     */
    int onTxnDataGet(byte[] data) throws RemoteException;

    int onAppListEx(byte[] data) throws RemoteException;

    int onAppSelectedConfirm(byte[] data) throws RemoteException;

    int onTxnOnline(byte[] data) throws RemoteException;

    int onTxnResult(byte[] data) throws RemoteException;

    int onGetPinNotify(byte[] data) throws RemoteException;

    int onOnlinePinBlockGet(byte[] data) throws RemoteException;

    int onOfflinePinBlockGet(byte[] data) throws RemoteException;

    int onShowPINDigit(byte[] data) throws RemoteException;

    int onShowPINBypass(byte[] data) throws RemoteException;

    int onDisplayShow(byte[] data) throws RemoteException;

    int onErrorMsg(byte[] data) throws RemoteException;

    int onEmvConfigActive(byte[] data) throws RemoteException;

    int onHashVerify(byte[] data) throws RemoteException;

    int onTerminalDataGet(byte[] data) throws RemoteException;

    int onCapkGet(byte[] data) throws RemoteException;

    int onOfflinePinVerifyResult(byte[] data) throws RemoteException;

    int onTxnIssuerScriptResult(byte[] data) throws RemoteException;

    int onTotalAmountGet(byte[] data) throws RemoteException;

    int onExceptionFileCheck(byte[] data) throws RemoteException;

    int onCapkRevocationCheck(byte[] data) throws RemoteException;

    /**
     * The event-prefixed methods start here, at code 22, and run through eventCancelPINConfirm at
     * code 36. On the wire they are exchanged exactly like the on-prefixed methods above.
     */
    int eventOutputCardApdu(byte[] data) throws RemoteException;

    int eventDisablePinNull(byte[] data) throws RemoteException;

    int eventFirstGenACTermDecision(byte[] data) throws RemoteException;

    int eventDisplayAppList(byte[] data) throws RemoteException;

    int eventInternalGetPinCancelKeyBypass(byte[] data) throws RemoteException;

    int eventNonEmvCard(byte[] data) throws RemoteException;

    int eventMccsDynamicTerminalSupportAid(byte[] data) throws RemoteException;

    int eventNsiccPayment(byte[] data) throws RemoteException;

    int eventTxnForcedOnline(byte[] data) throws RemoteException;

    int eventShowVirtualPIN(byte[] data) throws RemoteException;

    int eventGetPINDone(byte[] data) throws RemoteException;

    int eventDebugMsg(byte[] data) throws RemoteException;

    int eventPINBypass(byte[] data) throws RemoteException;

    int eventForcedAcceptance(byte[] data) throws RemoteException;

    int eventCancelPINConfirm(byte[] data) throws RemoteException;

    /**
     * The twenty numbered handlers from here to eventEMVCB_Fun_020 take codes 37 through 56 in
     * order, so eventEMVCB_Fun_0NN has code 36 + NN. For example, eventEMVCB_Fun_012 is 36 + 12 =
     * 48.
     */
    int eventEMVCB_Fun_001(byte[] data) throws RemoteException;

    int eventEMVCB_Fun_002(byte[] data) throws RemoteException;

    int eventEMVCB_Fun_003(byte[] data) throws RemoteException;

    int eventEMVCB_Fun_004(byte[] data) throws RemoteException;

    int eventEMVCB_Fun_005(byte[] data) throws RemoteException;

    int eventEMVCB_Fun_006(byte[] data) throws RemoteException;

    int eventEMVCB_Fun_007(byte[] data) throws RemoteException;

    int eventEMVCB_Fun_008(byte[] data) throws RemoteException;

    int eventEMVCB_Fun_009(byte[] data) throws RemoteException;

    int eventEMVCB_Fun_010(byte[] data) throws RemoteException;

    int eventEMVCB_Fun_011(byte[] data) throws RemoteException;

    int eventEMVCB_Fun_012(byte[] data) throws RemoteException;

    int eventEMVCB_Fun_013(byte[] data) throws RemoteException;

    int eventEMVCB_Fun_014(byte[] data) throws RemoteException;

    int eventEMVCB_Fun_015(byte[] data) throws RemoteException;

    int eventEMVCB_Fun_016(byte[] data) throws RemoteException;

    int eventEMVCB_Fun_017(byte[] data) throws RemoteException;

    int eventEMVCB_Fun_018(byte[] data) throws RemoteException;

    int eventEMVCB_Fun_019(byte[] data) throws RemoteException;

    /**
     * This is the last declared method and has the highest code, 56. Any code the Stub does not
     * list is handed on to Binder.onTransact.
     */
    int eventEMVCB_Fun_020(byte[] data) throws RemoteException;

    /**
     * Receiving-side base class: a subclass supplies the 56 method bodies, and the Binder
     * machinery calls onTransact with each incoming code, which this class turns back into a
     * method call. The static helpers asInterface, setDefaultImpl and getDefaultImpl serve the
     * calling side rather than the receiver.
     */
    abstract class Stub extends Binder implements IEMVCallback {
        /**
         * Codes 1 to 56 follow declaration order and form the wire contract with the remote side.
         * Both processes must use the same numbering. Inserting or reordering a method shifts the
         * meaning of every later code for a peer that keeps the current numbering.
         */
        static final int TRANSACTION_onTxnDataGet = 1;
        static final int TRANSACTION_onAppListEx = 2;
        static final int TRANSACTION_onAppSelectedConfirm = 3;
        static final int TRANSACTION_onTxnOnline = 4;
        static final int TRANSACTION_onTxnResult = 5;
        static final int TRANSACTION_onGetPinNotify = 6;
        static final int TRANSACTION_onOnlinePinBlockGet = 7;
        static final int TRANSACTION_onOfflinePinBlockGet = 8;
        static final int TRANSACTION_onShowPINDigit = 9;
        static final int TRANSACTION_onShowPINBypass = 10;
        static final int TRANSACTION_onDisplayShow = 11;
        static final int TRANSACTION_onErrorMsg = 12;
        static final int TRANSACTION_onEmvConfigActive = 13;
        static final int TRANSACTION_onHashVerify = 14;
        static final int TRANSACTION_onTerminalDataGet = 15;
        static final int TRANSACTION_onCapkGet = 16;
        static final int TRANSACTION_onOfflinePinVerifyResult = 17;
        static final int TRANSACTION_onTxnIssuerScriptResult = 18;
        static final int TRANSACTION_onTotalAmountGet = 19;
        static final int TRANSACTION_onExceptionFileCheck = 20;
        static final int TRANSACTION_onCapkRevocationCheck = 21;
        static final int TRANSACTION_eventOutputCardApdu = 22;
        static final int TRANSACTION_eventDisablePinNull = 23;
        static final int TRANSACTION_eventFirstGenACTermDecision = 24;
        static final int TRANSACTION_eventDisplayAppList = 25;
        static final int TRANSACTION_eventInternalGetPinCancelKeyBypass = 26;
        static final int TRANSACTION_eventNonEmvCard = 27;
        static final int TRANSACTION_eventMccsDynamicTerminalSupportAid = 28;
        static final int TRANSACTION_eventNsiccPayment = 29;
        static final int TRANSACTION_eventTxnForcedOnline = 30;
        static final int TRANSACTION_eventShowVirtualPIN = 31;
        static final int TRANSACTION_eventGetPINDone = 32;
        static final int TRANSACTION_eventDebugMsg = 33;
        static final int TRANSACTION_eventPINBypass = 34;
        static final int TRANSACTION_eventForcedAcceptance = 35;
        static final int TRANSACTION_eventCancelPINConfirm = 36;
        static final int TRANSACTION_eventEMVCB_Fun_001 = 37;
        static final int TRANSACTION_eventEMVCB_Fun_002 = 38;
        static final int TRANSACTION_eventEMVCB_Fun_003 = 39;
        static final int TRANSACTION_eventEMVCB_Fun_004 = 40;
        static final int TRANSACTION_eventEMVCB_Fun_005 = 41;
        static final int TRANSACTION_eventEMVCB_Fun_006 = 42;
        static final int TRANSACTION_eventEMVCB_Fun_007 = 43;
        static final int TRANSACTION_eventEMVCB_Fun_008 = 44;
        static final int TRANSACTION_eventEMVCB_Fun_009 = 45;
        static final int TRANSACTION_eventEMVCB_Fun_010 = 46;
        static final int TRANSACTION_eventEMVCB_Fun_011 = 47;
        static final int TRANSACTION_eventEMVCB_Fun_012 = 48;
        static final int TRANSACTION_eventEMVCB_Fun_013 = 49;
        static final int TRANSACTION_eventEMVCB_Fun_014 = 50;
        static final int TRANSACTION_eventEMVCB_Fun_015 = 51;
        static final int TRANSACTION_eventEMVCB_Fun_016 = 52;
        static final int TRANSACTION_eventEMVCB_Fun_017 = 53;
        static final int TRANSACTION_eventEMVCB_Fun_018 = 54;
        static final int TRANSACTION_eventEMVCB_Fun_019 = 55;
        /**
         * This is the highest assigned code. A request carrying 57, or any other value not listed
         * above, reaches the default branch of onTransact.
         */
        static final int TRANSACTION_eventEMVCB_Fun_020 = 56;

        /**
         * attachInterface records this object under DESCRIPTOR. A later
         * queryLocalInterface(DESCRIPTOR) on the same Binder therefore returns it, which lets
         * asInterface skip the Proxy when caller and Stub share a process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a raw IBinder into the callback type. A null binder gives null. A binder whose
         * queryLocalInterface answers with an IEMVCallback is this process's own Stub; it is
         * returned as is, so calls run as plain Java calls. Any other binder is a remote handle
         * and gets a new Proxy on each call, so two calls yield two distinct Proxy objects over
         * the same binder.
         */
        public static IEMVCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns non-null only for a Binder in the current process that
            // called attachInterface with this descriptor; for a handle to another process it
            // returns null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test covers an object attached under the same descriptor that does
            // not implement this interface. Such an object is wrapped in a Proxy rather than cast,
            // so the cast on the next branch cannot fail.
            if (iin == null || !(iin instanceof IEMVCallback)) {
                return new Proxy(obj);
            }
            return (IEMVCallback) iin;
        }

        /**
         * The Stub is its own Binder, so the object that other processes receive is this very
         * instance.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs on a Binder thread of the receiving process for each incoming request. Every
         * handled code follows one sequence: check the token, read the array, call the matching
         * method, then write the no-exception header, the int result and the array. Writing the
         * array after the call is what carries the implementation's changes back to the Proxy. The
         * Proxy reads the three reply items in the same order, so neither side may add, drop or
         * reorder a field on its own.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The switch has 58 labels: one for each code from 1 to 56, the platform's
            // INTERFACE_TRANSACTION, and a fallback for everything else.
            switch (code) {
                // Code 1 is traced step by step below; every later numbered case repeats the same
                // five steps with its own method.
                case TRANSACTION_onTxnDataGet:
                    // enforceInterface reads the token the Proxy wrote first and throws when it
                    // differs from DESCRIPTOR, so a request stamped with another interface's
                    // descriptor never reaches onTxnDataGet.
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray builds a new array of the length that was sent. A null array
                    // sent by the caller arrives as null, and an empty one arrives as a
                    // zero-length array.
                    byte[] _arg0 = data.createByteArray();
                    // An exception thrown by the implementation leaves this method before
                    // writeNoException, so no result and no array are written for that call.
                    int _result = onTxnDataGet(_arg0);
                    // The Proxy's readException reads this header before anything else; placing
                    // the result ahead of it would make the result be taken as the header.
                    reply.writeNoException();
                    // The result goes first and the array second, because the Proxy calls readInt
                    // before readByteArray.
                    reply.writeInt(_result);
                    // The array written back is the same object the method received, so any bytes
                    // the method wrote are returned. If the method only read the array, the
                    // original bytes come back unchanged.
                    reply.writeByteArray(_arg0);
                    // Returning true tells Binder that the code was handled and the reply is
                    // complete.
                    return true;
                // Code 2, onAppListEx. Trace with a 4-byte request {1,2,3,4}: the handler gets its
                // own 4-byte copy, and if it sets index 0 to 9, the reply carries {9,2,3,4} back
                // to the caller.
                case TRANSACTION_onAppListEx:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg02 = data.createByteArray();
                    int _result2 = onAppListEx(_arg02);
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    reply.writeByteArray(_arg02);
                    return true;
                // Code 3 routes to onAppSelectedConfirm. The token, array, result and array-back
                // order are the same as for code 1; only the constant and the method differ.
                case TRANSACTION_onAppSelectedConfirm:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg03 = data.createByteArray();
                    int _result3 = onAppSelectedConfirm(_arg03);
                    reply.writeNoException();
                    reply.writeInt(_result3);
                    reply.writeByteArray(_arg03);
                    return true;
                // Code 4, onTxnOnline. If the implementation returns 7, the reply holds the
                // no-exception header, then 7, then the array, and the Proxy's onTxnOnline returns
                // 7.
                case TRANSACTION_onTxnOnline:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg04 = data.createByteArray();
                    int _result4 = onTxnOnline(_arg04);
                    reply.writeNoException();
                    reply.writeInt(_result4);
                    reply.writeByteArray(_arg04);
                    return true;
                // Code 5 dispatches to onTxnResult. A caller that passed null reaches the handler
                // with null here, since createByteArray rebuilds a null array as null.
                case TRANSACTION_onTxnResult:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg05 = data.createByteArray();
                    int _result5 = onTxnResult(_arg05);
                    reply.writeNoException();
                    reply.writeInt(_result5);
                    reply.writeByteArray(_arg05);
                    return true;
                // Code 6, onGetPinNotify. A zero-length request arrives as a zero-length array,
                // and the reply sends zero bytes back.
                case TRANSACTION_onGetPinNotify:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg06 = data.createByteArray();
                    int _result6 = onGetPinNotify(_arg06);
                    reply.writeNoException();
                    reply.writeInt(_result6);
                    reply.writeByteArray(_arg06);
                    return true;
                // Code 7, onOnlinePinBlockGet. Whatever bytes the implementation writes into the
                // array before returning are what the caller finds in its own array afterwards.
                case TRANSACTION_onOnlinePinBlockGet:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg07 = data.createByteArray();
                    int _result7 = onOnlinePinBlockGet(_arg07);
                    reply.writeNoException();
                    reply.writeInt(_result7);
                    reply.writeByteArray(_arg07);
                    return true;
                // Code 8, onOfflinePinBlockGet. The array cannot grow or shrink here: the handler
                // works on a fixed-length array, and the reply sends exactly that length.
                case TRANSACTION_onOfflinePinBlockGet:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg08 = data.createByteArray();
                    int _result8 = onOfflinePinBlockGet(_arg08);
                    reply.writeNoException();
                    reply.writeInt(_result8);
                    reply.writeByteArray(_arg08);
                    return true;
                // Code 9, onShowPINDigit. Requests arriving on different Binder threads may run
                // this handler at the same time, because nothing in this switch serialises them.
                case TRANSACTION_onShowPINDigit:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg09 = data.createByteArray();
                    int _result9 = onShowPINDigit(_arg09);
                    reply.writeNoException();
                    reply.writeInt(_result9);
                    reply.writeByteArray(_arg09);
                    return true;
                // Code 10, onShowPINBypass. The int result is opaque to this class, so any value,
                // negative ones included, is written and returned unchanged.
                case TRANSACTION_onShowPINBypass:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg010 = data.createByteArray();
                    int _result10 = onShowPINBypass(_arg010);
                    reply.writeNoException();
                    reply.writeInt(_result10);
                    reply.writeByteArray(_arg010);
                    return true;
                // Code 11 runs onDisplayShow. The remote caller stays blocked until this case
                // returns, because the Proxy sends with flags 0.
                case TRANSACTION_onDisplayShow:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg011 = data.createByteArray();
                    int _result11 = onDisplayShow(_arg011);
                    reply.writeNoException();
                    reply.writeInt(_result11);
                    reply.writeByteArray(_arg011);
                    return true;
                // Code 12, onErrorMsg. A RuntimeException thrown by the handler skips
                // writeNoException and the remaining lines of this case.
                case TRANSACTION_onErrorMsg:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg012 = data.createByteArray();
                    int _result12 = onErrorMsg(_arg012);
                    reply.writeNoException();
                    reply.writeInt(_result12);
                    reply.writeByteArray(_arg012);
                    return true;
                // Code 13 reaches onEmvConfigActive. A request whose token check fails throws
                // before createByteArray, so the handler never sees that array.
                case TRANSACTION_onEmvConfigActive:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg013 = data.createByteArray();
                    int _result13 = onEmvConfigActive(_arg013);
                    reply.writeNoException();
                    reply.writeInt(_result13);
                    reply.writeByteArray(_arg013);
                    return true;
                // Code 14, onHashVerify. For a 20-byte array the reply is the header, one int and
                // a 20-byte array, which matches what the Proxy copies back.
                case TRANSACTION_onHashVerify:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg014 = data.createByteArray();
                    int _result14 = onHashVerify(_arg014);
                    reply.writeNoException();
                    reply.writeInt(_result14);
                    reply.writeByteArray(_arg014);
                    return true;
                // Code 15 dispatches to onTerminalDataGet. Locals declared in a case share the
                // scope of the whole switch, which is why each case uses differently suffixed
                // names.
                case TRANSACTION_onTerminalDataGet:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg015 = data.createByteArray();
                    int _result15 = onTerminalDataGet(_arg015);
                    reply.writeNoException();
                    reply.writeInt(_result15);
                    reply.writeByteArray(_arg015);
                    return true;
                // Code 16, onCapkGet. Like every numbered case it ends with return true, so
                // control never falls through into the branch for code 17.
                case TRANSACTION_onCapkGet:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg016 = data.createByteArray();
                    int _result16 = onCapkGet(_arg016);
                    reply.writeNoException();
                    reply.writeInt(_result16);
                    reply.writeByteArray(_arg016);
                    return true;
                // Code 17 maps to onOfflinePinVerifyResult. The handler gets a copy read from the
                // Parcel, not the caller's object, so only the reply carries its changes back.
                case TRANSACTION_onOfflinePinVerifyResult:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg017 = data.createByteArray();
                    int _result17 = onOfflinePinVerifyResult(_arg017);
                    reply.writeNoException();
                    reply.writeInt(_result17);
                    reply.writeByteArray(_arg017);
                    return true;
                // Code 18, onTxnIssuerScriptResult, is read and answered in the same token, array,
                // result, array order as the cases above.
                case TRANSACTION_onTxnIssuerScriptResult:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg018 = data.createByteArray();
                    int _result18 = onTxnIssuerScriptResult(_arg018);
                    reply.writeNoException();
                    reply.writeInt(_result18);
                    reply.writeByteArray(_arg018);
                    return true;
                // Code 19 goes to onTotalAmountGet. Whatever int it returns, for example 1200,
                // travels as a 32-bit value and reaches the caller unchanged.
                case TRANSACTION_onTotalAmountGet:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg019 = data.createByteArray();
                    int _result19 = onTotalAmountGet(_arg019);
                    reply.writeNoException();
                    reply.writeInt(_result19);
                    reply.writeByteArray(_arg019);
                    return true;
                // Code 20, onExceptionFileCheck. As in every case, the reply array has the same
                // length as the request array.
                case TRANSACTION_onExceptionFileCheck:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg020 = data.createByteArray();
                    int _result20 = onExceptionFileCheck(_arg020);
                    reply.writeNoException();
                    reply.writeInt(_result20);
                    reply.writeByteArray(_arg020);
                    return true;
                // Code 21, onCapkRevocationCheck, is the last of the on-prefixed handlers.
                case TRANSACTION_onCapkRevocationCheck:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg021 = data.createByteArray();
                    int _result21 = onCapkRevocationCheck(_arg021);
                    reply.writeNoException();
                    reply.writeInt(_result21);
                    reply.writeByteArray(_arg021);
                    return true;
                // Code 22 starts the event-prefixed handlers with eventOutputCardApdu. Its wire
                // format is identical to that of codes 1 to 21, so the Proxy needs no separate
                // reading path.
                case TRANSACTION_eventOutputCardApdu:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg022 = data.createByteArray();
                    int _result22 = eventOutputCardApdu(_arg022);
                    reply.writeNoException();
                    reply.writeInt(_result22);
                    reply.writeByteArray(_arg022);
                    return true;
                // Code 23, eventDisablePinNull. A 1-byte request {0} comes back as {0} unless the
                // handler writes to it.
                case TRANSACTION_eventDisablePinNull:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg023 = data.createByteArray();
                    int _result23 = eventDisablePinNull(_arg023);
                    reply.writeNoException();
                    reply.writeInt(_result23);
                    reply.writeByteArray(_arg023);
                    return true;
                // Code 24, eventFirstGenACTermDecision. The result int and the array are
                // independent, so the handler can return one value and write others into the
                // array.
                case TRANSACTION_eventFirstGenACTermDecision:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg024 = data.createByteArray();
                    int _result24 = eventFirstGenACTermDecision(_arg024);
                    reply.writeNoException();
                    reply.writeInt(_result24);
                    reply.writeByteArray(_arg024);
                    return true;
                // Code 25 calls eventDisplayAppList, but only after the token check has passed.
                case TRANSACTION_eventDisplayAppList:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg025 = data.createByteArray();
                    int _result25 = eventDisplayAppList(_arg025);
                    reply.writeNoException();
                    reply.writeInt(_result25);
                    reply.writeByteArray(_arg025);
                    return true;
                // Code 26, eventInternalGetPinCancelKeyBypass. The array written back is the one
                // passed in, never a newly allocated one, so its length stays as sent.
                case TRANSACTION_eventInternalGetPinCancelKeyBypass:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg026 = data.createByteArray();
                    int _result26 = eventInternalGetPinCancelKeyBypass(_arg026);
                    reply.writeNoException();
                    reply.writeInt(_result26);
                    reply.writeByteArray(_arg026);
                    return true;
                // Code 27 reaches eventNonEmvCard through the same five steps as code 1.
                case TRANSACTION_eventNonEmvCard:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg027 = data.createByteArray();
                    int _result27 = eventNonEmvCard(_arg027);
                    reply.writeNoException();
                    reply.writeInt(_result27);
                    reply.writeByteArray(_arg027);
                    return true;
                // Code 28, eventMccsDynamicTerminalSupportAid. The handler reads and writes
                // through a single array, since the interface gives no separate output parameter.
                case TRANSACTION_eventMccsDynamicTerminalSupportAid:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg028 = data.createByteArray();
                    int _result28 = eventMccsDynamicTerminalSupportAid(_arg028);
                    reply.writeNoException();
                    reply.writeInt(_result28);
                    reply.writeByteArray(_arg028);
                    return true;
                // Code 29, eventNsiccPayment. An empty array in and an empty array out is a valid
                // exchange here.
                case TRANSACTION_eventNsiccPayment:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg029 = data.createByteArray();
                    int _result29 = eventNsiccPayment(_arg029);
                    reply.writeNoException();
                    reply.writeInt(_result29);
                    reply.writeByteArray(_arg029);
                    return true;
                // Code 30 reaches eventTxnForcedOnline, and the caller stays blocked until this
                // case has written its reply.
                case TRANSACTION_eventTxnForcedOnline:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg030 = data.createByteArray();
                    int _result30 = eventTxnForcedOnline(_arg030);
                    reply.writeNoException();
                    reply.writeInt(_result30);
                    reply.writeByteArray(_arg030);
                    return true;
                // Code 31, eventShowVirtualPIN. Its result is placed after the exception header,
                // exactly as in the other cases.
                case TRANSACTION_eventShowVirtualPIN:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg031 = data.createByteArray();
                    int _result31 = eventShowVirtualPIN(_arg031);
                    reply.writeNoException();
                    reply.writeInt(_result31);
                    reply.writeByteArray(_arg031);
                    return true;
                // Code 32, eventGetPINDone. A throw from the handler leaves the reply without
                // result or array.
                case TRANSACTION_eventGetPINDone:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg032 = data.createByteArray();
                    int _result32 = eventGetPINDone(_arg032);
                    reply.writeNoException();
                    reply.writeInt(_result32);
                    reply.writeByteArray(_arg032);
                    return true;
                // Code 33, eventDebugMsg. Even here the array is echoed back, so a large request
                // costs its size again in the reply.
                case TRANSACTION_eventDebugMsg:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg033 = data.createByteArray();
                    int _result33 = eventDebugMsg(_arg033);
                    reply.writeNoException();
                    reply.writeInt(_result33);
                    reply.writeByteArray(_arg033);
                    return true;
                // Code 34, eventPINBypass. The bytes the handler sees are a copy of the caller's,
                // taken before the call.
                case TRANSACTION_eventPINBypass:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg034 = data.createByteArray();
                    int _result34 = eventPINBypass(_arg034);
                    reply.writeNoException();
                    reply.writeInt(_result34);
                    reply.writeByteArray(_arg034);
                    return true;
                // Code 35, eventForcedAcceptance. The returned int is written without any range
                // check.
                case TRANSACTION_eventForcedAcceptance:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg035 = data.createByteArray();
                    int _result35 = eventForcedAcceptance(_arg035);
                    reply.writeNoException();
                    reply.writeInt(_result35);
                    reply.writeByteArray(_arg035);
                    return true;
                // Code 36, eventCancelPINConfirm, closes the named event handlers; the next code
                // begins the numbered run.
                case TRANSACTION_eventCancelPINConfirm:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg036 = data.createByteArray();
                    int _result36 = eventCancelPINConfirm(_arg036);
                    reply.writeNoException();
                    reply.writeInt(_result36);
                    reply.writeByteArray(_arg036);
                    return true;
                // Code 37 = 36 + 1, eventEMVCB_Fun_001, is the first of twenty numbered handlers
                // whose code is 36 plus the suffix.
                case TRANSACTION_eventEMVCB_Fun_001:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg037 = data.createByteArray();
                    int _result37 = eventEMVCB_Fun_001(_arg037);
                    reply.writeNoException();
                    reply.writeInt(_result37);
                    reply.writeByteArray(_arg037);
                    return true;
                // Code 38 = 36 + 2 dispatches to eventEMVCB_Fun_002.
                case TRANSACTION_eventEMVCB_Fun_002:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg038 = data.createByteArray();
                    int _result38 = eventEMVCB_Fun_002(_arg038);
                    reply.writeNoException();
                    reply.writeInt(_result38);
                    reply.writeByteArray(_arg038);
                    return true;
                // Code 39 = 36 + 3, eventEMVCB_Fun_003. Its array goes back after the int, as in
                // all cases.
                case TRANSACTION_eventEMVCB_Fun_003:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg039 = data.createByteArray();
                    int _result39 = eventEMVCB_Fun_003(_arg039);
                    reply.writeNoException();
                    reply.writeInt(_result39);
                    reply.writeByteArray(_arg039);
                    return true;
                // Code 40 = 36 + 4 reaches eventEMVCB_Fun_004 once the token matches.
                case TRANSACTION_eventEMVCB_Fun_004:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg040 = data.createByteArray();
                    int _result40 = eventEMVCB_Fun_004(_arg040);
                    reply.writeNoException();
                    reply.writeInt(_result40);
                    reply.writeByteArray(_arg040);
                    return true;
                // Code 41 = 36 + 5, eventEMVCB_Fun_005. Its reply layout is header, int, array.
                case TRANSACTION_eventEMVCB_Fun_005:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg041 = data.createByteArray();
                    int _result41 = eventEMVCB_Fun_005(_arg041);
                    reply.writeNoException();
                    reply.writeInt(_result41);
                    reply.writeByteArray(_arg041);
                    return true;
                // Code 42 = 36 + 6 maps to eventEMVCB_Fun_006.
                case TRANSACTION_eventEMVCB_Fun_006:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg042 = data.createByteArray();
                    int _result42 = eventEMVCB_Fun_006(_arg042);
                    reply.writeNoException();
                    reply.writeInt(_result42);
                    reply.writeByteArray(_arg042);
                    return true;
                // Code 43 = 36 + 7, eventEMVCB_Fun_007. A null request gives the handler null.
                case TRANSACTION_eventEMVCB_Fun_007:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg043 = data.createByteArray();
                    int _result43 = eventEMVCB_Fun_007(_arg043);
                    reply.writeNoException();
                    reply.writeInt(_result43);
                    reply.writeByteArray(_arg043);
                    return true;
                // Code 44 = 36 + 8 goes to eventEMVCB_Fun_008.
                case TRANSACTION_eventEMVCB_Fun_008:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg044 = data.createByteArray();
                    int _result44 = eventEMVCB_Fun_008(_arg044);
                    reply.writeNoException();
                    reply.writeInt(_result44);
                    reply.writeByteArray(_arg044);
                    return true;
                // Code 45 = 36 + 9, eventEMVCB_Fun_009. Bytes it writes into the array reach the
                // caller.
                case TRANSACTION_eventEMVCB_Fun_009:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg045 = data.createByteArray();
                    int _result45 = eventEMVCB_Fun_009(_arg045);
                    reply.writeNoException();
                    reply.writeInt(_result45);
                    reply.writeByteArray(_arg045);
                    return true;
                // Code 46 = 36 + 10 dispatches to eventEMVCB_Fun_010.
                case TRANSACTION_eventEMVCB_Fun_010:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg046 = data.createByteArray();
                    int _result46 = eventEMVCB_Fun_010(_arg046);
                    reply.writeNoException();
                    reply.writeInt(_result46);
                    reply.writeByteArray(_arg046);
                    return true;
                // Code 47 = 36 + 11, eventEMVCB_Fun_011. It returns true so Binder sends the
                // reply.
                case TRANSACTION_eventEMVCB_Fun_011:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg047 = data.createByteArray();
                    int _result47 = eventEMVCB_Fun_011(_arg047);
                    reply.writeNoException();
                    reply.writeInt(_result47);
                    reply.writeByteArray(_arg047);
                    return true;
                // Code 48 = 36 + 12 reaches eventEMVCB_Fun_012.
                case TRANSACTION_eventEMVCB_Fun_012:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg048 = data.createByteArray();
                    int _result48 = eventEMVCB_Fun_012(_arg048);
                    reply.writeNoException();
                    reply.writeInt(_result48);
                    reply.writeByteArray(_arg048);
                    return true;
                // Code 49 = 36 + 13, eventEMVCB_Fun_013. Its array length is unchanged on the way
                // back.
                case TRANSACTION_eventEMVCB_Fun_013:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg049 = data.createByteArray();
                    int _result49 = eventEMVCB_Fun_013(_arg049);
                    reply.writeNoException();
                    reply.writeInt(_result49);
                    reply.writeByteArray(_arg049);
                    return true;
                // Code 50 = 36 + 14 maps to eventEMVCB_Fun_014.
                case TRANSACTION_eventEMVCB_Fun_014:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg050 = data.createByteArray();
                    int _result50 = eventEMVCB_Fun_014(_arg050);
                    reply.writeNoException();
                    reply.writeInt(_result50);
                    reply.writeByteArray(_arg050);
                    return true;
                // Code 51 = 36 + 15, eventEMVCB_Fun_015. A token mismatch throws before it is
                // called.
                case TRANSACTION_eventEMVCB_Fun_015:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg051 = data.createByteArray();
                    int _result51 = eventEMVCB_Fun_015(_arg051);
                    reply.writeNoException();
                    reply.writeInt(_result51);
                    reply.writeByteArray(_arg051);
                    return true;
                // Code 52 = 36 + 16 goes to eventEMVCB_Fun_016.
                case TRANSACTION_eventEMVCB_Fun_016:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg052 = data.createByteArray();
                    int _result52 = eventEMVCB_Fun_016(_arg052);
                    reply.writeNoException();
                    reply.writeInt(_result52);
                    reply.writeByteArray(_arg052);
                    return true;
                // Code 53 = 36 + 17, eventEMVCB_Fun_017. The handler works on its own copy of the
                // caller's bytes.
                case TRANSACTION_eventEMVCB_Fun_017:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg053 = data.createByteArray();
                    int _result53 = eventEMVCB_Fun_017(_arg053);
                    reply.writeNoException();
                    reply.writeInt(_result53);
                    reply.writeByteArray(_arg053);
                    return true;
                // Code 54 = 36 + 18 dispatches to eventEMVCB_Fun_018.
                case TRANSACTION_eventEMVCB_Fun_018:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg054 = data.createByteArray();
                    int _result54 = eventEMVCB_Fun_018(_arg054);
                    reply.writeNoException();
                    reply.writeInt(_result54);
                    reply.writeByteArray(_arg054);
                    return true;
                // Code 55 = 36 + 19, eventEMVCB_Fun_019, follows the same five steps.
                case TRANSACTION_eventEMVCB_Fun_019:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg055 = data.createByteArray();
                    int _result55 = eventEMVCB_Fun_019(_arg055);
                    reply.writeNoException();
                    reply.writeInt(_result55);
                    reply.writeByteArray(_arg055);
                    return true;
                // Code 56 = 36 + 20, eventEMVCB_Fun_020, is the last numbered handler and the
                // highest code the switch knows.
                case TRANSACTION_eventEMVCB_Fun_020:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg056 = data.createByteArray();
                    int _result56 = eventEMVCB_Fun_020(_arg056);
                    reply.writeNoException();
                    reply.writeInt(_result56);
                    reply.writeByteArray(_arg056);
                    return true;
                // INTERFACE_TRANSACTION is the platform's code for asking a binder its descriptor.
                // The answer is DESCRIPTOR alone, with no token check and no exception header.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Any other code, such as 57, goes to Binder.onTransact, which handles the
                // platform's own codes and returns false for codes it does not know.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }


        /**
         * Caller-side implementation, used when the Stub lives in another process. It holds only
         * the remote handle. Each method builds a request Parcel, sends it synchronously and
         * unpacks the reply, and nothing is cached between calls.
         */
        private static class Proxy implements IEMVCallback {
            /**
             * Set once in the constructor. It is the binder every transact goes to and the object
             * asBinder returns.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Returns the remote handle rather than this object, so passing a Proxy's binder back
             * through asInterface wraps the same binder in a new Proxy.
             */
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Answered locally from the constant; no transaction is sent.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Synchronous round trip for code 1. The request is the token then the array; the
             * reply is the exception header, the int, then the array. The reply array is copied
             * into Data in place, so the caller sees the receiver's changes in its own object, and
             * the reply must therefore carry exactly Data.length bytes.
             */
            public int onTxnDataGet(byte[] Data) throws RemoteException {
                // Parcels come from a shared pool. The finally block returns both on every exit
                // path, including exceptions and the early return through the default.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    // The token must come first because the Stub's enforceInterface reads it
                    // before anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    // Flags 0 make this a two-way call that blocks until the Stub's case returns.
                    // transact returns false when the receiving side did not handle the code.
                    if (!mRemote.transact(TRANSACTION_onTxnDataGet, _data, _reply, 0)) {
                        // The call goes to the default only when transact reports the code
                        // unhandled and a process-wide default is set. The default gets the
                        // caller's own array, so it can change that array directly.
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onTxnDataGet(Data);
                            return _result;
                        }
                    }
                    // When transact returned false and no default is set, control still reaches
                    // this point and reads the reply. readException rethrows an exception that the
                    // Stub side wrote in place of the no-exception header.
                    _reply.readException();
                    // The reply is read in the order the Stub wrote it, so the result comes first.
                    _result = _reply.readInt();
                    // readByteArray fills the existing Data array rather than allocating a new
                    // one. With Data = {0,0,0} and a reply of {5,6,7}, Data holds {5,6,7}
                    // afterwards.
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    // The reply Parcel is recycled first, then the request. Neither may be touched
                    // after this, because the pool can hand them to another call.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends code 2, which the stub maps to onAppListEx.
             */
            public int onAppListEx(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_onAppListEx, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onAppListEx(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    // Copy-back into Data: a caller passing a 10-byte array gets the receiver's 10
                    // bytes written over it before the result is returned.
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Round trip for code 3. The caller's array is overwritten by the reply, so a caller
             * that still needs the bytes it sent must copy them before calling.
             */
            public int onAppSelectedConfirm(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_onAppSelectedConfirm, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onAppSelectedConfirm(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 4. The calling thread blocks for the whole remote call, so it waits as long as
             * the receiver's onTxnOnline runs.
             */
            public int onTxnOnline(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_onTxnOnline, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onTxnOnline(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 5. A RemoteException from transact, such as the DeadObjectException raised when
             * the receiving process has died, reaches the caller after both Parcels are recycled.
             */
            public int onTxnResult(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_onTxnResult, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onTxnResult(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 6. Same request and reply layout as code 1, with onGetPinNotify called on the
             * default when the code goes unhandled.
             */
            public int onGetPinNotify(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_onGetPinNotify, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onGetPinNotify(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 7. After return, the bytes in Data are the ones the receiver sent back; when
             * the receiver changed nothing, they equal the caller's originals.
             */
            public int onOnlinePinBlockGet(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_onOnlinePinBlockGet, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onOnlinePinBlockGet(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 8. Data's length is fixed by the caller: the receiver can change bytes but not
             * their count, since the copy-back writes into this array.
             */
            public int onOfflinePinBlockGet(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_onOfflinePinBlockGet, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onOfflinePinBlockGet(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 9. An exception raised on the receiving side is rethrown here by readException
             * before the result is read.
             */
            public int onShowPINDigit(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_onShowPINDigit, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onShowPINDigit(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 10. With no default set and the code unhandled, this method goes on to read the
             * reply Parcel as on a handled call.
             */
            public int onShowPINBypass(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_onShowPINBypass, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onShowPINBypass(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 11. The returned int is whatever the receiver's onDisplayShow returned, passed
             * through without checks.
             */
            public int onDisplayShow(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_onDisplayShow, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onDisplayShow(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 12. If the installed default is an instance of the Default class, an unhandled
             * code makes this return 0 and leave Data untouched.
             */
            public int onErrorMsg(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_onErrorMsg, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onErrorMsg(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 13. The Parcels obtained at the top are recycled in finally even if
             * writeByteArray or transact throws.
             */
            public int onEmvConfigActive(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_onEmvConfigActive, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onEmvConfigActive(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 14. For example, a Data of length 32 goes out as a length prefix and 32 bytes,
             * and 32 bytes are read back into it.
             */
            public int onHashVerify(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_onHashVerify, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onHashVerify(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 15. The early return through the default still runs the finally block, so the
             * Parcels are recycled on that path too.
             */
            public int onTerminalDataGet(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_onTerminalDataGet, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onTerminalDataGet(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 16. Each call obtains fresh Parcels, so concurrent calls from different threads
             * on one Proxy do not share request or reply buffers.
             */
            public int onCapkGet(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_onCapkGet, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onCapkGet(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 17. The token, then Data, then transact, in the order the Stub reads them.
             */
            public int onOfflinePinVerifyResult(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_onOfflinePinVerifyResult, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onOfflinePinVerifyResult(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 18. A default, if used, receives Data itself rather than a copy, unlike the
             * remote path, where the receiver works on a copy.
             */
            public int onTxnIssuerScriptResult(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_onTxnIssuerScriptResult, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onTxnIssuerScriptResult(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 19. The result is returned only after Data has been refilled, so both are in
             * place when the caller resumes.
             */
            public int onTotalAmountGet(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_onTotalAmountGet, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onTotalAmountGet(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 20. This method uses the same in-place copy-back as the others, so Data has to
             * match the reply's length.
             */
            public int onExceptionFileCheck(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_onExceptionFileCheck, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onExceptionFileCheck(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 21, the last of the on-prefixed round trips.
             */
            public int onCapkRevocationCheck(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_onCapkRevocationCheck, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().onCapkRevocationCheck(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 22, eventOutputCardApdu. The event-prefixed proxy methods use the same two-way,
             * copy-back exchange as the on-prefixed ones, so a reply is always awaited.
             */
            public int eventOutputCardApdu(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventOutputCardApdu, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventOutputCardApdu(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 23. The array passed in is both request and destination for the reply.
             */
            public int eventDisablePinNull(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventDisablePinNull, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventDisablePinNull(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 24. The int and the refilled Data together form the answer; neither replaces
             * the other.
             */
            public int eventFirstGenACTermDecision(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventFirstGenACTermDecision, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventFirstGenACTermDecision(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 25. Same exchange as code 1, with the fallback going to eventDisplayAppList.
             */
            public int eventDisplayAppList(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventDisplayAppList, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventDisplayAppList(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 26. A default, when used, answers without any Parcel traffic at all.
             */
            public int eventInternalGetPinCancelKeyBypass(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventInternalGetPinCancelKeyBypass, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventInternalGetPinCancelKeyBypass(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 27. The request carries only the token and Data; no other argument exists.
             */
            public int eventNonEmvCard(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventNonEmvCard, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventNonEmvCard(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 28. An exception header in the reply stops this method before Data is refilled.
             */
            public int eventMccsDynamicTerminalSupportAid(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventMccsDynamicTerminalSupportAid, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventMccsDynamicTerminalSupportAid(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 29. An empty Data is sent as length zero, and zero bytes are copied back.
             */
            public int eventNsiccPayment(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventNsiccPayment, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventNsiccPayment(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 30. This call waits for the receiver's eventTxnForcedOnline to return.
             */
            public int eventTxnForcedOnline(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventTxnForcedOnline, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventTxnForcedOnline(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 31. Data is overwritten with the receiver's version of the array.
             */
            public int eventShowVirtualPIN(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventShowVirtualPIN, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventShowVirtualPIN(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 32. Both Parcels go back to the pool whichever way the method exits.
             */
            public int eventGetPINDone(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventGetPINDone, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventGetPINDone(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 33. Even for this method the full array travels out and back.
             */
            public int eventDebugMsg(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventDebugMsg, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventDebugMsg(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 34. The result is read before the array, mirroring the Stub's write order.
             */
            public int eventPINBypass(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventPINBypass, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventPINBypass(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 35. On an unhandled code with a default present, the default's int is returned
             * instead.
             */
            public int eventForcedAcceptance(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventForcedAcceptance, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventForcedAcceptance(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 36, the last named event; the numbered proxies follow.
             */
            public int eventCancelPINConfirm(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventCancelPINConfirm, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventCancelPINConfirm(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 37 = 36 + 1. The number in the name sets the code, and with it which Stub
             * branch answers.
             */
            public int eventEMVCB_Fun_001(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventEMVCB_Fun_001, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventEMVCB_Fun_001(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 38 = 36 + 2, sent to the Stub's eventEMVCB_Fun_002 branch.
             */
            public int eventEMVCB_Fun_002(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventEMVCB_Fun_002, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventEMVCB_Fun_002(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 39 = 36 + 3. Data is refilled from the reply.
             */
            public int eventEMVCB_Fun_003(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventEMVCB_Fun_003, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventEMVCB_Fun_003(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 40 = 36 + 4. The call is blocking and two-way like all the others.
             */
            public int eventEMVCB_Fun_004(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventEMVCB_Fun_004, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventEMVCB_Fun_004(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 41 = 36 + 5. It falls back to the default's eventEMVCB_Fun_005 when the code is
             * unhandled.
             */
            public int eventEMVCB_Fun_005(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventEMVCB_Fun_005, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventEMVCB_Fun_005(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 42 = 36 + 6. The reply must match Data's length.
             */
            public int eventEMVCB_Fun_006(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventEMVCB_Fun_006, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventEMVCB_Fun_006(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 43 = 36 + 7. Remote exceptions surface through readException.
             */
            public int eventEMVCB_Fun_007(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventEMVCB_Fun_007, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventEMVCB_Fun_007(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 44 = 36 + 8. Parcels are recycled in finally.
             */
            public int eventEMVCB_Fun_008(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventEMVCB_Fun_008, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventEMVCB_Fun_008(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 45 = 36 + 9. The token comes first, then Data.
             */
            public int eventEMVCB_Fun_009(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventEMVCB_Fun_009, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventEMVCB_Fun_009(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 46 = 36 + 10. The int passes through unchanged.
             */
            public int eventEMVCB_Fun_010(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventEMVCB_Fun_010, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventEMVCB_Fun_010(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 47 = 36 + 11. The default receives the caller's own array.
             */
            public int eventEMVCB_Fun_011(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventEMVCB_Fun_011, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventEMVCB_Fun_011(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 48 = 36 + 12. This matches the worked example at the interface declaration.
             */
            public int eventEMVCB_Fun_012(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventEMVCB_Fun_012, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventEMVCB_Fun_012(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 49 = 36 + 13. The receiver's changes land in Data.
             */
            public int eventEMVCB_Fun_013(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventEMVCB_Fun_013, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventEMVCB_Fun_013(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 50 = 36 + 14. Same layout as code 1.
             */
            public int eventEMVCB_Fun_014(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventEMVCB_Fun_014, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventEMVCB_Fun_014(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 51 = 36 + 15. The caller blocks until the reply arrives.
             */
            public int eventEMVCB_Fun_015(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventEMVCB_Fun_015, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventEMVCB_Fun_015(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 52 = 36 + 16. Fresh Parcels are obtained on every call.
             */
            public int eventEMVCB_Fun_016(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventEMVCB_Fun_016, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventEMVCB_Fun_016(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 53 = 36 + 17. The result is read, then the array.
             */
            public int eventEMVCB_Fun_017(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventEMVCB_Fun_017, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventEMVCB_Fun_017(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 54 = 36 + 18. The default path skips the reply reading.
             */
            public int eventEMVCB_Fun_018(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventEMVCB_Fun_018, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventEMVCB_Fun_018(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 55 = 36 + 19. Data is overwritten in place.
             */
            public int eventEMVCB_Fun_019(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventEMVCB_Fun_019, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventEMVCB_Fun_019(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Code 56 = 36 + 20, the highest code any proxy method sends.
             */
            public int eventEMVCB_Fun_020(byte[] Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(Data);
                    if (!mRemote.transact(TRANSACTION_eventEMVCB_Fun_020, _data, _reply, 0)) {
                        if (getDefaultImpl() != null) {
                            _result = getDefaultImpl().eventEMVCB_Fun_020(Data);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(Data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Shared by every Proxy instance in the process and null until set. Being public and
             * static, it can also be assigned directly, which does not go through the once-only
             * check in setDefaultImpl.
             */
            public static IEMVCallback sDefaultImpl;
        }

        /**
         * Installs the process-wide fallback that each Proxy method uses when transact returns
         * false. Once a value is set, any further call throws IllegalStateException, even a call
         * passing null. While nothing is set, null returns false and changes nothing, so the first
         * non-null call wins.
         */
        public static boolean setDefaultImpl(IEMVCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        /**
         * Read by each Proxy method when transact returns false; returns null until setDefaultImpl
         * succeeds.
         */
        public static IEMVCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * In-process fallback whose every callback returns 0 without touching the array, and whose
     * asBinder returns null, so it has no binder that could be sent to another process.
     */
    class Default implements IEMVCallback {
        /**
         * Data is ignored here and 0 is returned. When this class is installed as the default, a
         * proxied call whose code goes unhandled yields 0 and leaves the caller's array as it was.
         */
        public int onTxnDataGet(byte[] Data) throws RemoteException {
            return 0;
        }


        public int onAppListEx(byte[] Data) throws RemoteException {
            return 0;
        }


        public int onAppSelectedConfirm(byte[] Data) throws RemoteException {
            return 0;
        }


        public int onTxnOnline(byte[] Data) throws RemoteException {
            return 0;
        }


        public int onTxnResult(byte[] Data) throws RemoteException {
            return 0;
        }


        public int onGetPinNotify(byte[] Data) throws RemoteException {
            return 0;
        }


        public int onOnlinePinBlockGet(byte[] Data) throws RemoteException {
            return 0;
        }


        public int onOfflinePinBlockGet(byte[] Data) throws RemoteException {
            return 0;
        }


        public int onShowPINDigit(byte[] Data) throws RemoteException {
            return 0;
        }


        public int onShowPINBypass(byte[] Data) throws RemoteException {
            return 0;
        }


        public int onDisplayShow(byte[] Data) throws RemoteException {
            return 0;
        }


        public int onErrorMsg(byte[] Data) throws RemoteException {
            return 0;
        }


        public int onEmvConfigActive(byte[] Data) throws RemoteException {
            return 0;
        }


        public int onHashVerify(byte[] Data) throws RemoteException {
            return 0;
        }


        public int onTerminalDataGet(byte[] Data) throws RemoteException {
            return 0;
        }


        public int onCapkGet(byte[] Data) throws RemoteException {
            return 0;
        }


        public int onOfflinePinVerifyResult(byte[] Data) throws RemoteException {
            return 0;
        }


        public int onTxnIssuerScriptResult(byte[] Data) throws RemoteException {
            return 0;
        }


        public int onTotalAmountGet(byte[] Data) throws RemoteException {
            return 0;
        }


        public int onExceptionFileCheck(byte[] Data) throws RemoteException {
            return 0;
        }


        public int onCapkRevocationCheck(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventOutputCardApdu(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventDisablePinNull(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventFirstGenACTermDecision(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventDisplayAppList(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventInternalGetPinCancelKeyBypass(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventNonEmvCard(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventMccsDynamicTerminalSupportAid(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventNsiccPayment(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventTxnForcedOnline(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventShowVirtualPIN(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventGetPINDone(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventDebugMsg(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventPINBypass(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventForcedAcceptance(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventCancelPINConfirm(byte[] Data) throws RemoteException {
            return 0;
        }


        /**
         * The numbered handlers also return 0, so with this class installed all 56 codes give the
         * same answer.
         */
        public int eventEMVCB_Fun_001(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventEMVCB_Fun_002(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventEMVCB_Fun_003(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventEMVCB_Fun_004(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventEMVCB_Fun_005(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventEMVCB_Fun_006(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventEMVCB_Fun_007(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventEMVCB_Fun_008(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventEMVCB_Fun_009(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventEMVCB_Fun_010(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventEMVCB_Fun_011(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventEMVCB_Fun_012(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventEMVCB_Fun_013(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventEMVCB_Fun_014(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventEMVCB_Fun_015(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventEMVCB_Fun_016(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventEMVCB_Fun_017(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventEMVCB_Fun_018(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventEMVCB_Fun_019(byte[] Data) throws RemoteException {
            return 0;
        }


        public int eventEMVCB_Fun_020(byte[] Data) throws RemoteException {
            return 0;
        }


        /**
         * Returns null rather than a binder, because this object exists only in the current
         * process.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
