/*
 * Defines the binder contract with the terminal's card service: 38 methods, each sending one byte
 * array and getting back an int result along with that array as the remote side left it. On the
 * calling side, asInterface wraps a remote binder in Proxy, whose shared call helper writes the
 * interface token and the array, transacts with the method's code, and copies the returned bytes
 * into the caller's own array. On the serving side, Stub.onTransact checks the token, rebuilds the
 * array and calls the matching method. It then writes status, result and the array in that order,
 * the order in which Proxy reads them. The code numbers in Stub are the only link between the two
 * sides, so both must use the same table.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The terminal's card service, found by name (android.binder.emv) through ServiceManager. Every
 * method takes one byte array that is both the request and, after the call, the reply.
 */
public interface IEMVAPI extends IInterface {
    /**
     * Written as the interface token on every call and checked by enforceInterface; also the key
     * the stub registers under for queryLocalInterface.
     */
    String DESCRIPTOR = "android.binder.aidl.IEMVAPI";

    /**
     * Sent as code 1.
     */
    int initialize(byte[] data) throws RemoteException;

    /**
     * Sent as code 2.
     */
    int initializeV2(byte[] data) throws RemoteException;

    /**
     * Sent as code 3.
     */
    int txnAppSelect(byte[] data) throws RemoteException;

    /**
     * Sent as code 4.
     */
    int txnPerform(byte[] data) throws RemoteException;

    /**
     * Sent as code 5.
     */
    int txnCompletion(byte[] data) throws RemoteException;

    /**
     * Sent as code 6.
     */
    int dataGet(byte[] data) throws RemoteException;

    /**
     * Sent as code 7.
     */
    int dataGetV2(byte[] data) throws RemoteException;

    /**
     * Sent as code 8.
     */
    int cdaModeSet(byte[] data) throws RemoteException;

    /**
     * Sent as code 9.
     */
    int subsequentPINBypassSupport(byte[] data) throws RemoteException;

    /**
     * Sent as code 10.
     */
    int specialEventRegister(byte[] data) throws RemoteException;

    /**
     * Sent as code 11.
     */
    int txnCandidateList(byte[] data) throws RemoteException;

    /**
     * Sent as code 12.
     */
    int txnFinalSelection(byte[] data) throws RemoteException;

    /**
     * Sent as code 13.
     */
    int txnCandidateDirEntry(byte[] data) throws RemoteException;

    /**
     * Sent as code 14.
     */
    int txnPSERsp(byte[] data) throws RemoteException;

    /**
     * Sent as code 15.
     */
    int whitelistSet(byte[] data) throws RemoteException;

    /**
     * Sent as code 16.
     */
    int setDebug(byte[] data) throws RemoteException;

    /**
     * Sent as code 17.
     */
    int appListSet(byte[] data) throws RemoteException;

    /**
     * Sent as code 18.
     */
    int capkSet(byte[] data) throws RemoteException;

    /**
     * Sent as code 19.
     */
    int terminalTagsSet(byte[] data) throws RemoteException;

    /**
     * Sent as code 20.
     */
    int terminalTagsGetEx(byte[] data) throws RemoteException;

    /**
     * Sent as code 21.
     */
    int appTagsSet(byte[] data) throws RemoteException;

    /**
     * Sent as code 22.
     */
    int appTagsGetEx(byte[] data) throws RemoteException;

    /**
     * Sent as code 23.
     */
    int serviceDispatch(byte[] data) throws RemoteException;

    /**
     * Sent as code 24.
     */
    int msr_initialize(byte[] data) throws RemoteException;

    /**
     * Sent as code 25.
     */
    int msr_enableTracks(byte[] data) throws RemoteException;

    /**
     * Sent as code 26.
     */
    int msr_flushTracksBuffer(byte[] data) throws RemoteException;

    /**
     * Sent as code 27.
     */
    int msr_setTracksEncrpytedSK(byte[] data) throws RemoteException;

    /**
     * Sent as code 28.
     */
    int msr_getMaskedPAN(byte[] data) throws RemoteException;

    /**
     * Sent as code 29.
     */
    int msr_getMaskedTracks(byte[] data) throws RemoteException;

    /**
     * Sent as code 30.
     */
    int msr_getEncrptedTracks(byte[] data) throws RemoteException;

    /**
     * Sent as code 31.
     */
    int msr_setMaskChar(byte[] data) throws RemoteException;

    /**
     * Sent as code 32.
     */
    int manetry_initialize(byte[] data) throws RemoteException;

    /**
     * Sent as code 33.
     */
    int manetry_keyin(byte[] data) throws RemoteException;

    /**
     * Sent as code 34.
     */
    int manetry_getEntryLen(byte[] data) throws RemoteException;

    /**
     * Sent as code 35.
     */
    int manetry_getMaskedEntry(byte[] data) throws RemoteException;

    /**
     * Sent as code 36.
     */
    int manetry_getMaskedPAN(byte[] data) throws RemoteException;

    /**
     * Sent as code 37.
     */
    int manetry_flushBuffer(byte[] data) throws RemoteException;

    /**
     * Sent as code 38.
     */
    int manetry_registerEvent(byte[] data) throws RemoteException;

    /**
     * Base for the serving side: a subclass supplies the 38 methods, and onTransact turns each
     * incoming code into one call on them, running on a binder thread of the process that hosts
     * the object.
     */
    abstract class Stub extends Binder implements IEMVAPI {
        /**
         * Codes follow declaration order and form the wire contract with the remote side.
         */
        static final int TRANSACTION_initialize = 1;
        static final int TRANSACTION_initializeV2 = 2;
        static final int TRANSACTION_txnAppSelect = 3;
        static final int TRANSACTION_txnPerform = 4;
        static final int TRANSACTION_txnCompletion = 5;
        static final int TRANSACTION_dataGet = 6;
        static final int TRANSACTION_dataGetV2 = 7;
        static final int TRANSACTION_cdaModeSet = 8;
        static final int TRANSACTION_subsequentPINBypassSupport = 9;
        static final int TRANSACTION_specialEventRegister = 10;
        static final int TRANSACTION_txnCandidateList = 11;
        static final int TRANSACTION_txnFinalSelection = 12;
        static final int TRANSACTION_txnCandidateDirEntry = 13;
        static final int TRANSACTION_txnPSERsp = 14;
        static final int TRANSACTION_whitelistSet = 15;
        static final int TRANSACTION_setDebug = 16;
        static final int TRANSACTION_appListSet = 17;
        static final int TRANSACTION_capkSet = 18;
        static final int TRANSACTION_terminalTagsSet = 19;
        static final int TRANSACTION_terminalTagsGetEx = 20;
        static final int TRANSACTION_appTagsSet = 21;
        static final int TRANSACTION_appTagsGetEx = 22;
        static final int TRANSACTION_serviceDispatch = 23;
        static final int TRANSACTION_msr_initialize = 24;
        static final int TRANSACTION_msr_enableTracks = 25;
        static final int TRANSACTION_msr_flushTracksBuffer = 26;
        static final int TRANSACTION_msr_setTracksEncrpytedSK = 27;
        static final int TRANSACTION_msr_getMaskedPAN = 28;
        static final int TRANSACTION_msr_getMaskedTracks = 29;
        static final int TRANSACTION_msr_getEncrptedTracks = 30;
        static final int TRANSACTION_msr_setMaskChar = 31;
        static final int TRANSACTION_manetry_initialize = 32;
        static final int TRANSACTION_manetry_keyin = 33;
        static final int TRANSACTION_manetry_getEntryLen = 34;
        static final int TRANSACTION_manetry_getMaskedEntry = 35;
        static final int TRANSACTION_manetry_getMaskedPAN = 36;
        static final int TRANSACTION_manetry_flushBuffer = 37;
        /**
         * Also the upper bound that onTransact checks before dispatching, so a method added after
         * this one must raise that bound or its code goes to Binder's default handling.
         */
        static final int TRANSACTION_manetry_registerEvent = 38;

        /**
         * Subclasses get this through super(), and it is what lets asInterface in the same process
         * hand back the object itself rather than a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder living in this process returns the stub itself; any other gets a new Proxy.
         */
        public static IEMVAPI asInterface(IBinder obj) {
            // A null binder, for example when the named service is not found, gives a null
            // interface, so callers must check the result before use.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // An object registered under this descriptor but of another type is treated like a
            // remote binder and wrapped.
            if (iin == null || !(iin instanceof IEMVAPI)) {
                return new Proxy(obj);
            }
            return (IEMVAPI) iin;
        }

        /**
         * The stub is itself the Binder, whereas Proxy returns the remote handle it wraps.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each code reads the token and array, calls one method, then writes status, result and the
         * array back, which makes the array an in/out buffer.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered before any token check, since this framework code carries no token and only
            // asks which interface the binder implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1..38 are left to Binder's own handling, which covers framework codes
            // and returns false for unknown ones, without the token being read.
            if (code < TRANSACTION_initialize || code > TRANSACTION_manetry_registerEvent) {
                return super.onTransact(code, data, reply, flags);
            }
            // Must run before the array is read, because the proxy writes the token first; a
            // mismatched token makes enforceInterface throw a SecurityException instead of
            // dispatching.
            data.enforceInterface(DESCRIPTOR);
            // Allocates a fresh array of the length the client sent, or gives null if the client
            // wrote a null array; every method gets it unchecked.
            byte[] _arg0 = data.createByteArray();
            int _result;
            // Each case hands the same array to the implementation, which reads the request from
            // it and may overwrite bytes in place to form the reply.
            switch (code) {
                case TRANSACTION_initialize:
                    _result = initialize(_arg0);
                    break;
                case TRANSACTION_initializeV2:
                    _result = initializeV2(_arg0);
                    break;
                case TRANSACTION_txnAppSelect:
                    _result = txnAppSelect(_arg0);
                    break;
                case TRANSACTION_txnPerform:
                    _result = txnPerform(_arg0);
                    break;
                case TRANSACTION_txnCompletion:
                    _result = txnCompletion(_arg0);
                    break;
                case TRANSACTION_dataGet:
                    _result = dataGet(_arg0);
                    break;
                case TRANSACTION_dataGetV2:
                    _result = dataGetV2(_arg0);
                    break;
                case TRANSACTION_cdaModeSet:
                    _result = cdaModeSet(_arg0);
                    break;
                case TRANSACTION_subsequentPINBypassSupport:
                    _result = subsequentPINBypassSupport(_arg0);
                    break;
                case TRANSACTION_specialEventRegister:
                    _result = specialEventRegister(_arg0);
                    break;
                case TRANSACTION_txnCandidateList:
                    _result = txnCandidateList(_arg0);
                    break;
                case TRANSACTION_txnFinalSelection:
                    _result = txnFinalSelection(_arg0);
                    break;
                case TRANSACTION_txnCandidateDirEntry:
                    _result = txnCandidateDirEntry(_arg0);
                    break;
                case TRANSACTION_txnPSERsp:
                    _result = txnPSERsp(_arg0);
                    break;
                case TRANSACTION_whitelistSet:
                    _result = whitelistSet(_arg0);
                    break;
                case TRANSACTION_setDebug:
                    _result = setDebug(_arg0);
                    break;
                case TRANSACTION_appListSet:
                    _result = appListSet(_arg0);
                    break;
                case TRANSACTION_capkSet:
                    _result = capkSet(_arg0);
                    break;
                case TRANSACTION_terminalTagsSet:
                    _result = terminalTagsSet(_arg0);
                    break;
                case TRANSACTION_terminalTagsGetEx:
                    _result = terminalTagsGetEx(_arg0);
                    break;
                case TRANSACTION_appTagsSet:
                    _result = appTagsSet(_arg0);
                    break;
                case TRANSACTION_appTagsGetEx:
                    _result = appTagsGetEx(_arg0);
                    break;
                case TRANSACTION_serviceDispatch:
                    _result = serviceDispatch(_arg0);
                    break;
                case TRANSACTION_msr_initialize:
                    _result = msr_initialize(_arg0);
                    break;
                case TRANSACTION_msr_enableTracks:
                    _result = msr_enableTracks(_arg0);
                    break;
                case TRANSACTION_msr_flushTracksBuffer:
                    _result = msr_flushTracksBuffer(_arg0);
                    break;
                case TRANSACTION_msr_setTracksEncrpytedSK:
                    _result = msr_setTracksEncrpytedSK(_arg0);
                    break;
                case TRANSACTION_msr_getMaskedPAN:
                    _result = msr_getMaskedPAN(_arg0);
                    break;
                case TRANSACTION_msr_getMaskedTracks:
                    _result = msr_getMaskedTracks(_arg0);
                    break;
                case TRANSACTION_msr_getEncrptedTracks:
                    _result = msr_getEncrptedTracks(_arg0);
                    break;
                case TRANSACTION_msr_setMaskChar:
                    _result = msr_setMaskChar(_arg0);
                    break;
                case TRANSACTION_manetry_initialize:
                    _result = manetry_initialize(_arg0);
                    break;
                case TRANSACTION_manetry_keyin:
                    _result = manetry_keyin(_arg0);
                    break;
                case TRANSACTION_manetry_getEntryLen:
                    _result = manetry_getEntryLen(_arg0);
                    break;
                case TRANSACTION_manetry_getMaskedEntry:
                    _result = manetry_getMaskedEntry(_arg0);
                    break;
                case TRANSACTION_manetry_getMaskedPAN:
                    _result = manetry_getMaskedPAN(_arg0);
                    break;
                case TRANSACTION_manetry_flushBuffer:
                    _result = manetry_flushBuffer(_arg0);
                    break;
                case TRANSACTION_manetry_registerEvent:
                    _result = manetry_registerEvent(_arg0);
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Writes the marker that readException on the proxy side expects before any payload;
            // without it the proxy would read the result as an exception header.
            reply.writeNoException();
            reply.writeInt(_result);
            // Sends the array after the method returned, so in-place changes reach the client, for
            // example a 10-byte request whose 10 bytes the method overwrites comes back as the 10
            // new bytes.
            reply.writeByteArray(_arg0);
            return true;
        }

        /**
         * Client side for a binder in another process: writes the token and the array, sends one
         * code, and copies the returned bytes back into the caller's array.
         */
        private static class Proxy implements IEMVAPI {
            /**
             * Set once at construction; every call goes through this handle to the serving
             * process.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Shared by all 38 methods, which differ only in the code they pass.
             */
            private int call(int code, byte[] data) throws RemoteException {
                // Both parcels come from the framework pool and go back to it in the finally
                // block, even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Must be written first, matching enforceInterface on the serving side, which
                    // rejects the call otherwise.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    // Flag 0 makes the call synchronous: the thread blocks until the serving side
                    // has run the method and filled _reply.
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows an exception that the serving side wrote into the reply, so a
                    // failure there surfaces here before any result is read.
                    _reply.readException();
                    // Read before the array because the stub writes the result first; swapping
                    // these reads would misparse the reply.
                    int _result = _reply.readInt();
                    // Copies into the caller's array rather than returning a new one, so the reply
                    // replaces the request in place; Parcel throws if the returned length differs
                    // from this array's length, so the serving side must keep the array size
                    // unchanged.
                    _reply.readByteArray(data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 1 is the first entry of the table that the stub's range check starts at.
             */
            public int initialize(byte[] data) throws RemoteException {
                return call(TRANSACTION_initialize, data);
            }

            public int initializeV2(byte[] data) throws RemoteException {
                return call(TRANSACTION_initializeV2, data);
            }

            public int txnAppSelect(byte[] data) throws RemoteException {
                return call(TRANSACTION_txnAppSelect, data);
            }

            public int txnPerform(byte[] data) throws RemoteException {
                return call(TRANSACTION_txnPerform, data);
            }

            public int txnCompletion(byte[] data) throws RemoteException {
                return call(TRANSACTION_txnCompletion, data);
            }

            public int dataGet(byte[] data) throws RemoteException {
                return call(TRANSACTION_dataGet, data);
            }

            public int dataGetV2(byte[] data) throws RemoteException {
                return call(TRANSACTION_dataGetV2, data);
            }

            public int cdaModeSet(byte[] data) throws RemoteException {
                return call(TRANSACTION_cdaModeSet, data);
            }

            public int subsequentPINBypassSupport(byte[] data) throws RemoteException {
                return call(TRANSACTION_subsequentPINBypassSupport, data);
            }

            public int specialEventRegister(byte[] data) throws RemoteException {
                return call(TRANSACTION_specialEventRegister, data);
            }

            public int txnCandidateList(byte[] data) throws RemoteException {
                return call(TRANSACTION_txnCandidateList, data);
            }

            public int txnFinalSelection(byte[] data) throws RemoteException {
                return call(TRANSACTION_txnFinalSelection, data);
            }

            public int txnCandidateDirEntry(byte[] data) throws RemoteException {
                return call(TRANSACTION_txnCandidateDirEntry, data);
            }

            /**
             * The caller's array is passed by reference, so after this returns it holds the
             * response bytes the serving side wrote, at the same length as sent.
             */
            public int txnPSERsp(byte[] data) throws RemoteException {
                return call(TRANSACTION_txnPSERsp, data);
            }

            public int whitelistSet(byte[] data) throws RemoteException {
                return call(TRANSACTION_whitelistSet, data);
            }

            public int setDebug(byte[] data) throws RemoteException {
                return call(TRANSACTION_setDebug, data);
            }

            public int appListSet(byte[] data) throws RemoteException {
                return call(TRANSACTION_appListSet, data);
            }

            public int capkSet(byte[] data) throws RemoteException {
                return call(TRANSACTION_capkSet, data);
            }

            public int terminalTagsSet(byte[] data) throws RemoteException {
                return call(TRANSACTION_terminalTagsSet, data);
            }

            public int terminalTagsGetEx(byte[] data) throws RemoteException {
                return call(TRANSACTION_terminalTagsGetEx, data);
            }

            public int appTagsSet(byte[] data) throws RemoteException {
                return call(TRANSACTION_appTagsSet, data);
            }

            public int appTagsGetEx(byte[] data) throws RemoteException {
                return call(TRANSACTION_appTagsGetEx, data);
            }

            public int serviceDispatch(byte[] data) throws RemoteException {
                return call(TRANSACTION_serviceDispatch, data);
            }

            /**
             * The msr_ methods take codes 24 to 31 in declaration order; renumbering one would
             * route calls to a different method on the serving side.
             */
            public int msr_initialize(byte[] data) throws RemoteException {
                return call(TRANSACTION_msr_initialize, data);
            }

            public int msr_enableTracks(byte[] data) throws RemoteException {
                return call(TRANSACTION_msr_enableTracks, data);
            }

            public int msr_flushTracksBuffer(byte[] data) throws RemoteException {
                return call(TRANSACTION_msr_flushTracksBuffer, data);
            }

            public int msr_setTracksEncrpytedSK(byte[] data) throws RemoteException {
                return call(TRANSACTION_msr_setTracksEncrpytedSK, data);
            }

            public int msr_getMaskedPAN(byte[] data) throws RemoteException {
                return call(TRANSACTION_msr_getMaskedPAN, data);
            }

            public int msr_getMaskedTracks(byte[] data) throws RemoteException {
                return call(TRANSACTION_msr_getMaskedTracks, data);
            }

            public int msr_getEncrptedTracks(byte[] data) throws RemoteException {
                return call(TRANSACTION_msr_getEncrptedTracks, data);
            }

            public int msr_setMaskChar(byte[] data) throws RemoteException {
                return call(TRANSACTION_msr_setMaskChar, data);
            }

            /**
             * The manetry_ methods take codes 32 to 38; like every method here, the int returned
             * is whatever the serving method produced, passed through unchanged.
             */
            public int manetry_initialize(byte[] data) throws RemoteException {
                return call(TRANSACTION_manetry_initialize, data);
            }

            public int manetry_keyin(byte[] data) throws RemoteException {
                return call(TRANSACTION_manetry_keyin, data);
            }

            public int manetry_getEntryLen(byte[] data) throws RemoteException {
                return call(TRANSACTION_manetry_getEntryLen, data);
            }

            public int manetry_getMaskedEntry(byte[] data) throws RemoteException {
                return call(TRANSACTION_manetry_getMaskedEntry, data);
            }

            public int manetry_getMaskedPAN(byte[] data) throws RemoteException {
                return call(TRANSACTION_manetry_getMaskedPAN, data);
            }

            public int manetry_flushBuffer(byte[] data) throws RemoteException {
                return call(TRANSACTION_manetry_flushBuffer, data);
            }

            /**
             * Uses the highest code, 38, which is exactly the bound onTransact accepts, so this
             * call is still dispatched.
             */
            public int manetry_registerEvent(byte[] data) throws RemoteException {
                return call(TRANSACTION_manetry_registerEvent, data);
            }
        }
    }
}
