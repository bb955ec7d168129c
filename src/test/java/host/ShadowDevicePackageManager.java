/*
 * Makes freeStorageAndNotify finish asynchronously, as the package manager does on a device. Each
 * call starts a new thread that sleeps freeingMillis and then reports success to the observer.
 * Both overloads end in the three-argument one.
 */
package host;

import android.app.ApplicationPackageManager;
import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The host's part that Robolectric leaves out: freeStorageAndNotify answers its observer, from
 * another thread, as a device's package manager does once it has freed the caches.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowDevicePackageManager extends ShadowApplicationPackageManager {
    /** How long the phone takes to free the caches, in ms. */
    public static long freeingMillis;

    @Implementation
    protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
        // The overload without a volume passes a null volumeUuid on to the observer.
        freeStorageAndNotify(null, freeStorageSize, observer);
    }

    @Implementation
    protected void freeStorageAndNotify(final String volumeUuid, long freeStorageSize, final IPackageDataObserver observer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // freeingMillis is read when the thread runs, not when the call is made. With
                    // 0 the callback comes at once, but still on the worker thread, so a test has
                    // to wait for it.
                    Thread.sleep(freeingMillis);
                    // Always reports success. freeStorageSize is never looked at.
                    observer.onRemoveCompleted(volumeUuid, true);
                } catch (RemoteException | InterruptedException e) {
                    // An interrupt or an observer failure is rethrown on the worker thread. It
                    // ends that thread and never reaches the caller of freeStorageAndNotify.
                    throw new IllegalStateException(e);
                }
            }
        }).start();
    }
}
