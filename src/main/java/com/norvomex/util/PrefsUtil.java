/*
 * Wraps SharedPreferences, taking the file name on every call. Values are stored by their runtime
 * type and read back untyped through getAll. The rating flags "rated" and "rating_shown" live in
 * comment_file and use these same helpers. dp2px, openMarket and track only pass their arguments
 * on to CallUtils and AndroidSdk.
 */
package com.norvomex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.client.AndroidSdk;
import com.norvomex.call.record.util.CallUtils;

/**
 * SharedPreferences helper: each value lives in the preference file named by the caller, under its key.
 */
public class PrefsUtil {
    private static final String RATING_FILE = "comment_file";

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String file, String key) {
        return prefs(context, file).contains(key);
    }

    /**
     * Stores a Boolean, Integer, Long, Float or String under its own type; anything else as its text.
     */
    public static void putValue(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context, file).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as its text: a Double 1.5 becomes "1.5", and a null value
            // becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes in the background, and later reads in this process see the value at once.
        editor.apply();
    }

    /**
     * The stored value, or defaultValue when the key is not set.
     */
    public static Object getValue(Context context, String file, String key, Object defaultValue) {
        Object value = readValue(context, file, key);
        return value != null ? value : defaultValue;
    }

    /**
     * The stored value, or null when the key is not set.
     */
    public static Object readValue(Context context, String file, String key) {
        // getAll returns the value as it was stored, so its type is whatever putValue chose.
        return prefs(context, file).getAll().get(key);
    }

    public static boolean getBoolean(Context context, String file, String key) {
        // The key must hold a Boolean or be unset. A stored String or Integer makes this cast
        // throw ClassCastException.
        return (Boolean) getValue(context, file, key, false);
    }

    public static boolean hasEvaluated(Context context) {
        // True once setRated(context, true) has run.
        return getBoolean(context, RATING_FILE, "rated");
    }

    public static void setRated(Context context, boolean rated) {
        putValue(context, RATING_FILE, "rated", rated);
    }

    public static boolean isRatingShown(Context context) {
        return getBoolean(context, RATING_FILE, "rating_shown");
    }

    public static void setRatingShown(Context context, boolean shown) {
        putValue(context, RATING_FILE, "rating_shown", shown);
    }

    public static int dp2px(Context context, int dp) {
        return CallUtils.dpToPx(context, dp);
    }

    /**
     * Opens the store page of the package.
     */
    public static void openMarket(Context context, String packageName) {
        CallUtils.openUrl(context, packageName);
    }

    public static void track(String category, String action, String label, int value) {
        AndroidSdk.track(category, action, label, value);
    }
}
