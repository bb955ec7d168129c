package com.norvomex.mobi.clear;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;

import com.norvomex.mobi.clear.activity.SaomiaoService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: gives the host files and apps, and runs the background scan as the app starts it.
 */
public class ScanHost {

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
        info.applicationInfo.name = packageName;
        PackageStats stats = new PackageStats(packageName);
        stats.codeSize = code;
        stats.dataSize = data;
        stats.cacheSize = cache;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }

    /**
     * Starts SaomiaoService and lets its worker threads and the main looper run until ready says
     * that the scan has found what the test made.
     */
    public static void scan(BooleanSupplier ready) {
        Robolectric.buildService(SaomiaoService.class).create();
        settle(ready, 10000);
    }

    /**
     * Runs the main looper, with real time for the worker threads, until done or the time is up.
     */
    public static void settle(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
