/*
 * Static helpers for the external storage root and for memory figures. Available memory comes from
 * ActivityManager, and total memory is read from /proc/meminfo. No state is kept between calls.
 */
package com.norvomex.mobi.clear.task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The storage root and the device's memory figures.
 */
public class MemoryUtils {

    /**
     * The external storage root, without a trailing slash.
     */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Available memory in bytes.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.availMem;
    }

    /**
     * Total memory in bytes, from MemTotal in /proc/meminfo; 1 when it can't be read, so that it
     * can always divide.
     */
    public static long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("MemTotal:")) {
                    // Every non-digit is stripped and the kB figure turned into bytes: "MemTotal:
                    // 3882384 kB" gives 3882384 × 1024.
                    return Long.parseLong(line.replaceAll("\\D", "")) * 1024;
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        // Reached when the file cannot be read, has no MemTotal line, or holds a number that won't
        // parse.
        return 1;
    }
}
