/*
 * Polls the app in front every POLL_MS on the main thread and hands it to checkTopApp, which puts
 * SecurityPatternActivity over a locked package. The locked set is rebuilt from AppLockDatabase
 * for the profile id kept in SafeDB. A rebuild happens on any IWorker call from a bound client and
 * on a lock request through onStartCommand. The pattern screen writes unlockedPackage and
 * checkTopApp reads and clears it.
 */
package com.security.manager;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.norvomex.mobi.clear.activity.TopAppChecker;
import com.privacy.lock.aidl.IWorker;
import com.security.manager.data.AppLockDatabase;
import com.security.manager.lib.io.SafeDB;

import java.util.ArrayList;
import java.util.Map;

/**
 * The lock service. It keeps the locked apps of the active profile and watches the app in front:
 * when a locked app comes to the front it covers it with the pattern screen. The right pattern lets
 * the user into that app until it leaves the front.
 */
public class SecurityService extends Service {
    private static final long POLL_MS = 500;
    /**
     * The locked app that the pattern screen let through last; null once it left the front.
     */
    static volatile String unlockedPackage;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Swapped whole by reload and never changed in place; volatile lets a map swapped in on
     * another thread reach the poll.
     */
    private volatile Map<String, Boolean> lockedApps;
    private TopAppChecker topAppChecker;
    /**
     * The package in front at the last poll; checkTopApp ignores a repeat of it.
     */
    private String lastTop;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            checkTopApp(topAppChecker.getTopPackage());
            handler.postDelayed(this, POLL_MS);
        }
    };

    private final IWorker.Stub worker = new IWorker.Stub() {
        @Override
        public void notifyChanged() {
            reload();
        }

        @Override
        public void notifyProfileChanged() {
            reload();
        }

        @Override
        public void refresh() {
            reload();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ApplockLiteC.startForegroundNotification(this);
        startService(new Intent(this, ApplockLiteC.class));
        topAppChecker = new TopAppChecker(this);
        // The map is loaded before the first poll is posted, so checkTopApp never reads a null
        // lockedApps.
        reload();
        handler.post(poll);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A start intent with works set to 1 and a pkg extra adds that package to the locked
            // set.
            if (intent.getIntExtra("works", 0) == 1 && intent.getStringExtra("pkg") != null) {
                lock(intent.getStringExtra("pkg"));
            }
            if (intent.getBooleanExtra("on", false)) {
                // the phone was unlocked: every locked app asks for its pattern again
                unlockedPackage = null;
                // With lastTop cleared, the app now in front counts as newly arrived and is
                // covered at the next poll.
                lastTop = null;
            }
        }
        // With START_STICKY the system may restart the service with a null intent, which the check
        // above allows for.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return worker;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    private long activeProfile() {
        return SafeDB.getInstance().getLong("active_profile_id", 1L);
    }

    /**
     * Reads the active profile's locked apps again.
     */
    void reload() {
        lockedApps = AppLockDatabase.LockProfileDao.getLockedApps(
                AppLockDatabase.getInstance(this).getWritableDatabase(), activeProfile());
    }

    /**
     * Adds an app to the active profile's locked apps.
     */
    void lock(String packageName) {
        // Reloads first, so the copy below starts from the database rather than from a map a
        // client may have left outdated.
        reload();
        ArrayList<String> packages = new ArrayList<>(lockedApps.keySet());
        if (!packages.contains(packageName)) {
            packages.add(packageName);
            AppLockDatabase.LockProfileDao.updateProfile(AppLockDatabase.getInstance(this).getWritableDatabase(),
                    activeProfile(), packages);
            reload();
        }
    }

    /**
     * The lock's rule for the app in front: a locked app that the pattern has not let through
     * is covered by the pattern screen, once each time it comes to the front.
     */
    void checkTopApp(String top) {
        if (top == null || top.equals(lastTop)) {
            return;
        }
        // lastTop takes this app's own package too, so when the pattern screen closes, the locked
        // app behind it counts as a new arrival.
        lastTop = top;
        if (top.equals(getPackageName())) {
            return;
        }
        // Any other app in front ends the pass. For example, leaving A for B clears A, and A asks
        // again when it returns.
        if (!top.equals(unlockedPackage)) {
            unlockedPackage = null;
            if (lockedApps.containsKey(top)) {
                startActivity(new Intent(this, SecurityPatternActivity.class)
                        .putExtra(SecurityPatternActivity.EXTRA_PACKAGE, top)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            }
        }
    }
}
