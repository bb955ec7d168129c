package com.privacy.lock.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The lock service's binder interface: the screens tell it that the locked set or the active
 * profile changed, or that it should read both again.
 */
public interface IWorker extends IInterface {

    void notifyChanged() throws RemoteException;

    void notifyProfileChanged() throws RemoteException;

    void refresh() throws RemoteException;

    abstract class Stub extends Binder implements IWorker {
        private static final String DESCRIPTOR = "com.privacy.lock.aidl.IWorker";
        static final int TRANSACTION_notifyChanged = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_notifyProfileChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_refresh = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWorker asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWorker) {
                return (IWorker) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_notifyChanged:
                    data.enforceInterface(DESCRIPTOR);
                    notifyChanged();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_notifyProfileChanged:
                    data.enforceInterface(DESCRIPTOR);
                    notifyProfileChanged();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_refresh:
                    data.enforceInterface(DESCRIPTOR);
                    refresh();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IWorker {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifyChanged() throws RemoteException {
                call(TRANSACTION_notifyChanged);
            }

            @Override
            public void notifyProfileChanged() throws RemoteException {
                call(TRANSACTION_notifyProfileChanged);
            }

            @Override
            public void refresh() throws RemoteException {
                call(TRANSACTION_refresh);
            }
        }
    }
}
