/*
 * Publishes the Application as a static context and keeps a main-thread handler, so any thread can
 * post work to the UI thread. getContext returns null until onCreate has run.
 */
package com.security.manager.lib;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

/**
 * The application base: holds the application context and the main thread's handler.
 */
public class BaseApp extends Application {
    private static Context context;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        // Set before super.onCreate, so code reached from there can already use getContext.
        context = this;
        super.onCreate();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Runs the runnable on the main thread.
     */
    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Whether this process is one of the app's other processes (a name with ":suffix").
     */
    public boolean isSecondaryProcess() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    // A second process of the app has a name such as the package plus ":remote",
                    // which differs from the package name.
                    return !getPackageName().equals(info.processName);
                }
            }
        }
        // Also false when the process list is null or this pid is not in it.
        return false;
    }
}
