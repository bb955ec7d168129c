/*
 * Binds each screen of this kind to SecurityService from onCreate to onDestroy and keeps the
 * service's IWorker in lockService while the connection stands. Subclasses must check lockService
 * for null. The connection arrives after onCreate returns, and the field goes back to null if the
 * service's process dies.
 */
package com.security.manager;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.privacy.lock.aidl.IWorker;

/**
 * A screen bound to the lock service while it lives; lockService is null until it is connected.
 */
public abstract class ClientActivitySecurity extends SecurityAbsActivity implements ServiceConnection {
    protected IWorker lockService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, SecurityService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // asInterface returns the service object itself when it lives in this process, and a proxy
        // otherwise.
        lockService = IWorker.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        lockService = null;
    }
}
