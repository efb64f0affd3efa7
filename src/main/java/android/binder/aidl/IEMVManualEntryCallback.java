package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Key-in events sent by the manual entry callback service (android.binder.emvextmanualentrycallback)
 * to the object registered through IEMVManualEntryCallbackService. Each array holds a 4-byte
 * command id followed by the event byte.
 */
public interface IEMVManualEntryCallback extends IInterface {
    /**
     * Written as the interface token on every call and checked by enforceInterface; also the key
     * the stub registers under for queryLocalInterface.
     */
    String DESCRIPTOR = "android.binder.aidl.IEMVManualEntryCallback";

    /**
     * Sent as code 1.
     */
    int eventShowPAN(byte[] data) throws RemoteException;

    /**
     * Sent as code 2.
     */
    int eventShowEXP(byte[] data) throws RemoteException;

    /**
     * Sent as code 3.
     */
    int eventShowCSC(byte[] data) throws RemoteException;

    /**
     * Sent as code 4.
     */
    int eventShowADR(byte[] data) throws RemoteException;

    /**
     * Sent as code 5.
     */
    int eventShowZIP(byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements IEMVManualEntryCallback {
        /**
         * Codes follow declaration order and form the wire contract with the remote side.
         */
        static final int TRANSACTION_eventShowPAN = 1;
        static final int TRANSACTION_eventShowEXP = 2;
        static final int TRANSACTION_eventShowCSC = 3;
        static final int TRANSACTION_eventShowADR = 4;
        static final int TRANSACTION_eventShowZIP = 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder living in this process returns the stub itself; any other gets a new Proxy.
         */
        public static IEMVManualEntryCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IEMVManualEntryCallback)) {
                return new Proxy(obj);
            }
            return (IEMVManualEntryCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each code reads the token and array, calls one method, then writes status, result and the
         * array back, which makes the array an in/out buffer.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_eventShowPAN || code > TRANSACTION_eventShowZIP) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            byte[] _arg0 = data.createByteArray();
            int _result;
            switch (code) {
                case TRANSACTION_eventShowPAN:
                    _result = eventShowPAN(_arg0);
                    break;
                case TRANSACTION_eventShowEXP:
                    _result = eventShowEXP(_arg0);
                    break;
                case TRANSACTION_eventShowCSC:
                    _result = eventShowCSC(_arg0);
                    break;
                case TRANSACTION_eventShowADR:
                    _result = eventShowADR(_arg0);
                    break;
                case TRANSACTION_eventShowZIP:
                    _result = eventShowZIP(_arg0);
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            reply.writeInt(_result);
            reply.writeByteArray(_arg0);
            return true;
        }

        /**
         * Client side for a binder in another process: writes the token and the array, sends one
         * code, and copies the returned bytes back into the caller's array.
         */
        private static class Proxy implements IEMVManualEntryCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            private int call(int code, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    _reply.readByteArray(data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int eventShowPAN(byte[] data) throws RemoteException {
                return call(TRANSACTION_eventShowPAN, data);
            }

            public int eventShowEXP(byte[] data) throws RemoteException {
                return call(TRANSACTION_eventShowEXP, data);
            }

            public int eventShowCSC(byte[] data) throws RemoteException {
                return call(TRANSACTION_eventShowCSC, data);
            }

            public int eventShowADR(byte[] data) throws RemoteException {
                return call(TRANSACTION_eventShowADR, data);
            }

            public int eventShowZIP(byte[] data) throws RemoteException {
                return call(TRANSACTION_eventShowZIP, data);
            }
        }
    }
}
