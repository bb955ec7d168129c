/*
 * Turns byte counts into text and holds the cleaner's small helpers for files, APK icons,
 * launchers, dp and memory. The three size formatters choose their unit through unitOf, so a
 * number and its unit label always agree. The other methods stand alone and keep no state.
 */
package com.norvomex.mobi.clear.e;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Sizes in bytes as text, in steps of 1024 (B, KB, MB, GB), and the small file, memory and screen
 * helpers of the cleaner.
 */
public class SizeFormatter {
    /**
     * Indexed by unitOf's result. There is no larger unit, so one terabyte shows as 1024.00 GB.
     */
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /**
     * The unit for a size: 0 B below 1024, 1 KB below 1024², 2 MB below 1024³, else 3 GB.
     */
    private static int unitOf(long bytes) {
        int unit = 0;
        // Each pass multiplies the limit by 1024, and unit < 3 stops the count at GB. For 1536:
        // 1536 >= 1024 gives 1, then 1536 < 1048576 stops the loop, so KB.
        for (long limit = 1024; unit < 3 && Math.abs(bytes) >= limit; limit *= 1024) {
            unit++;
        }
        return unit;
    }

    /**
     * The number alone, scaled to the unit that the screens show beside it.
     */
    public static String formatSizeValue(long bytes) {
        int unit = unitOf(bytes);
        if (unit == 0) {
            return String.valueOf(bytes);
        }
        // Locale.US keeps a dot as the decimal separator: 1536 gives "1.50", and formatSize then
        // adds " KB".
        return String.format(Locale.US, "%.2f", bytes / Math.pow(1024, unit));
    }

    public static String formatSize(long bytes) {
        return formatSizeValue(bytes) + " " + UNITS[unitOf(bytes)];
    }

    /**
     * One decimal and a one-letter unit, e.g. "1.5M".
     */
    public static String formatCompact(long bytes) {
        int unit = unitOf(bytes);
        if (unit == 0) {
            return bytes + "B";
        }
        // Only the first letter of the unit is kept: 2048 gives "2.0K".
        return String.format(Locale.US, "%.1f", bytes / Math.pow(1024, unit)) + UNITS[unit].charAt(0);
    }

    public static String formatTime(long millis) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // date is given in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /**
     * The icon of an .apk archive; the system's default icon when the file is no readable package.
     */
    public static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return pm.getDefaultActivityIcon();
        }
        // loadIcon reads the icon through these paths, so both are pointed at the archive before
        // it is called.
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        return info.applicationInfo.loadIcon(pm);
    }

    public static long getDirSize(File dir) {
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        // listFiles gives null for a missing path or an unreadable folder, and such a path then
        // adds 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getDirSize(file);
            }
        }
        return size;
    }

    /**
     * Deletes a file, or a folder with all that it holds.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        // Children are deleted first because File.delete removes only an empty folder. A failed
        // delete is not reported.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFile(child.getAbsolutePath());
            }
        }
        file.delete();
    }

    /**
     * The packages and processes of the launchers (home screens).
     */
    public static List<String> getHomePackages(Context context) {
        List<String> names = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            if (info.activityInfo != null) {
                // Each launcher adds two entries, its process and then its package, which are
                // often the same string.
                names.add(info.activityInfo.processName);
                names.add(info.activityInfo.packageName);
            }
        }
        return names;
    }

    public static int dp(int dp) {
        // The result is cut toward zero: 10 dp at density 2.75 gives 27 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Used memory in percent, 0 to 100; 0 when the system gives no total.
     */
    public static int getUsedPercent(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        if (info.totalMem <= 0) {
            return 0;
        }
        // Multiplying before dividing keeps integer precision: 4 GB total and 1 GB free gives 3 GB
        // × 100 / 4 GB = 75.
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }
}
