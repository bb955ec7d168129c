/*
 * Seeds the Robolectric device for the cleaner tests and drives SaomiaoService until it has run.
 * Files go to external storage, apps and a home launcher go to the shadowed package manager, and
 * running processes go to the shadowed activity manager, with their memory in
 * ShadowPhoneActivityManager.PRIVATE_DIRTY. scan creates the service, and settle pumps the main
 * looper in real time so worker threads can post results. windows lists the overlay views, and
 * draw sends a swipe across a 3 x 3 grid.
 */
package com.norvomex.mobi.clear;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norvomex.mobi.clear.activity.SaomiaoService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.ShadowPhoneActivityManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Test helper: gives the host files and apps, and runs the background scan as the app starts it.
 */
public class ScanHost {

    /**
     * Writes that many zero bytes at the path under external storage, creating parent folders and
     * replacing any existing file, so the file's length equals bytes.
     */
    public static File file(String path, int bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    public static void installApp(String packageName, long code, long data, long cache) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.lastUpdateTime = 86_400_000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        PackageStats stats = new PackageStats(packageName);
        stats.codeSize = code;
        stats.dataSize = data;
        stats.cacheSize = cache;
        // installPackage makes the app appear in package listings, and addPackage attaches its
        // PackageStats so size queries return these code, data and cache byte counts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }

    /**
     * The phone's home screen app, a system app: com.android.launcher3.
     */
    public static void installHome() {
        ActivityInfo home = new ActivityInfo();
        home.name = "com.android.launcher3.Launcher";
        home.packageName = home.processName = "com.android.launcher3";
        home.applicationInfo = new ApplicationInfo();
        home.applicationInfo.packageName = home.applicationInfo.processName = home.packageName;
        // Flagged as a system app; the filter lets a MAIN + HOME query resolve to this launcher
        // activity.
        home.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(home);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new ComponentName(home.packageName, home.name), homeFilter);
    }

    /**
     * Runs the installed app in the background, as the phone lists its process, with its private
     * dirty memory in kB.
     */
    public static void runApp(String packageName, int kB) {
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The current list is copied before adding to it, and setProcesses then replaces the
        // shadow's list with the copy.
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(activityManager.getRunningAppProcesses());
        // The pid is 2000 plus the number of processes already listed, so each call gets a new pid
        // that keys its PRIVATE_DIRTY entry.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, 2000 + processes.size(), new String[]{packageName});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        processes.add(process);
        ShadowPhoneActivityManager.PRIVATE_DIRTY.put(process.pid, kB);
        shadowOf(activityManager).setProcesses(processes);
    }

    /**
     * The windows that the app shows over other apps, as the phone's window manager holds them.
     */
    public static List<View> windows() {
        List<View> windows = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // Activity windows have a DecorView root; skipping them leaves only views the app
            // added to the window manager itself.
            if (!view.getClass().getSimpleName().equals("DecorView")) {
                windows.add(view);
            }
        }
        return windows;
    }

    /**
     * A finger drawn across the cells (row * 3 + column) of the view's 3 x 3 grid.
     */
    public static void draw(View view, int... cells) {
        // Cells are squares a third of the shorter side, and each touch hits a cell's centre: for
        // cell 5 in a 300 x 300 view, column 5 % 3 = 2 and row 5 / 3 = 1 give (250, 150).
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // The first cell is the DOWN and the rest are MOVEs, each 1 ms apart; the UP follows
            // at (0, 0).
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (cells[i] % 3 + 0.5f) * cell, (cells[i] / 3 + 0.5f) * cell, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + cells.length, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Starts SaomiaoService and lets its worker threads and the main looper run until ready says
     * that the scan has found what the test made.
     */
    public static void scan(BooleanSupplier ready) {
        // Only create is called, so the scan has to start from onCreate; the ready check gets 10
        // s.
        Robolectric.buildService(SaomiaoService.class).create();
        settle(ready, 10000);
    }

    /**
     * Runs the main looper, with real time for the worker threads, until done or the time is up.
     */
    public static void settle(BooleanSupplier done, long millis) {
        // Returns quietly when time runs out, so the caller's assertions report a scan that never
        // got ready; done is checked before each round.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round advances the main looper by 50 ms of virtual time and sleeps 10 ms of
            // real time so the worker threads can progress and post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked so the test fails rather than keep looping.
                throw new IllegalStateException(e);
            }
        }
    }
}
