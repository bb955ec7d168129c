/*
 * Keeps a floating window in step with the foreground app. Once started, it polls every two
 * seconds and shows the window with the storage use percentage while a home screen app is on top,
 * and hides it otherwise. Each start reuses the existing handler, window, managers and checker,
 * reloads the home package list, recreates the window view and restarts the poll chain one second
 * later.
 */
package com.norvomex.mobi.clear.activity;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;

import com.norvomex.mobi.clear.e.SizeFormatter;

import java.util.ArrayList;
import java.util.List;

public class MyFloatService extends Service {
    FloatWindow floatWindow;
    Handler handler;
    private List<String> homePackages;
    private PackageManager packageManager;
    private ActivityManager activityManager;
    private int countdown = 0;
    TopAppChecker topAppChecker;
    /**
     * Reposts itself after each run, so a single post starts a chain that continues until
     * onDestroy removes it.
     */
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            pollTopApp();
            handler.postDelayed(pollTask, 2000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (handler == null) {
            handler = new Handler();
        }
        if (floatWindow == null) {
            floatWindow = FloatWindow.getInstance(this);
        }
        if (packageManager == null) {
            packageManager = getPackageManager();
        }
        if (activityManager == null) {
            activityManager = (ActivityManager)
                    getSystemService(Context.ACTIVITY_SERVICE);
        }
        if (topAppChecker == null) {
            topAppChecker = new TopAppChecker(this);
        }
        homePackages = getHomePackages();
        floatWindow.createView();
        // Removing the pending poll first keeps repeated starts from running two poll chains side
        // by side.
        handler.removeCallbacks(pollTask);
        handler.postDelayed(pollTask, 1000);
        return START_REDELIVER_INTENT;
    }
    // Shows the float window only while a home screen app is in the foreground.
    private void pollTopApp() {
        // countdown starts at 0, so the first poll refreshes the percentage at once. It is then
        // set to 30 and drops by one per poll, so the refresh repeats every 30 polls, about 60 s
        // at 2 s each.
        if (countdown == 0) {
            countdown = 30;
            floatWindow.update(SizeFormatter.getUsedPercent(getApplicationContext()));
        }
        countdown--;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The foreground lookup and the show or hide run on a new thread for each poll,
                // off the handler's thread.
                String topAppName = topAppChecker.getTopPackage();
                if (homePackages.contains(topAppName)) {
                    floatWindow.update(SizeFormatter.getUsedPercent(
                            getApplicationContext()));
                    floatWindow.show();
                } else {
                    floatWindow.hide();
                }
            }
        }).start();
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    public List<String> getHomePackages() {
        List<String> names = new ArrayList<>();
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Each home activity adds its process name, its package name and a fixed package name, so
        // the list can hold duplicates. The contains check only needs a match on any one of them.
        for (ResolveInfo info : resolveInfo) {
            if (info.activityInfo != null) {
                names.add(info.activityInfo.processName);
                names.add(info.activityInfo.packageName);
                names.add("com.miui.core");
            }
        }
        return names;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(pollTask);
        super.onDestroy();
    }
}
