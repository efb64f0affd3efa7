package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback registry of the manual entry service, found by name
 * (android.binder.emvextmanualentrycallback) through ServiceManager. The library registers its
 * IEMVManualEntryCallback here so key-in events reach it.
 */
public interface IEMVManualEntryCallbackService extends IInterface {
    /**
     * Written as the interface token on every call and checked by enforceInterface; also the key
     * the stub registers under for queryLocalInterface.
     */
    String DESCRIPTOR = "android.binder.aidl.IEMVManualEntryCallbackService";

    /**
     * Sent as code 1. Hands the service the callback object it calls back into; the binder of cb
     * travels as a strong reference, and a null cb is sent as a null binder.
     */
    int setCallback(IEMVManualEntryCallback cb) throws RemoteException;

    abstract class Stub extends Binder implements IEMVManualEntryCallbackService {
        /**
         * The code forms the wire contract with the remote side.
         */
        static final int TRANSACTION_setCallback = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder living in this process returns the stub itself; any other gets a new Proxy.
         */
        public static IEMVManualEntryCallbackService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IEMVManualEntryCallbackService)) {
                return new Proxy(obj);
            }
            return (IEMVManualEntryCallbackService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads the token and the callback binder, calls setCallback, then writes status and
         * result.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IEMVManualEntryCallback _arg0 = IEMVManualEntryCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = setCallback(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side for a binder in another process: writes the token and the callback's binder,
         * and returns the result the service sends back.
         */
        private static class Proxy implements IEMVManualEntryCallbackService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public int setCallback(IEMVManualEntryCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_setCallback, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
