/*
 * Binder interface through which the screens notify the lock service of changes. Stub registers
 * itself under DESCRIPTOR, and asInterface gets it back by that name through queryLocalInterface.
 * Stub defines no onTransact, so each call is a plain method call on that same object.
 */
package com.privacy.lock.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The lock service's binder interface: the screens tell it that the locked set or the active
 * profile changed, or that it should read both again. The service runs in the app's own process,
 * so the binder is always the local Stub.
 */
public interface IWorker extends IInterface {

    void notifyChanged() throws RemoteException;

    void notifyProfileChanged() throws RemoteException;

    void refresh() throws RemoteException;

    abstract class Stub extends Binder implements IWorker {
        private static final String DESCRIPTOR = "com.privacy.lock.aidl.IWorker";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWorker asInterface(IBinder binder) {
            // A null binder gives null, and so does a binder that holds no local interface under
            // DESCRIPTOR.
            return binder == null ? null : (IWorker) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
