/*
 * Reads and writes the charge saver's settings, all in one private preferences file named
 * "charge_saver". BatteryService reads the notification's icon and title keys from here. Writes
 * use apply, so they reach disk in the background while reads see them at once.
 */
package com.norvomex.module.charge.saver.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The charge saver's settings: the title and icon that its notification shows.
 */
public class ChargeSaverSwitch {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("charge_saver", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }
}
