/*
 * Wraps fixed SafeDB keys and their defaults, so callers never spell a key. Each setter commits at
 * once, which also writes any other puts still waiting in the shared SafeDB editor.
 */
package com.security.manager.core;

import com.security.manager.lib.io.SafeDB;

/**
 * The app lock's settings, kept in SafeDB.
 */
public class LockSettings {

    public static boolean isEnglishForced() {
        return SafeDB.getInstance().getBoolean("english_forced", false);
    }

    public static boolean isPermissionReported() {
        return SafeDB.getInstance().getBoolean("permission_reported", false);
    }

    public static void setPermissionReported(boolean reported) {
        SafeDB.getInstance().putBoolean("permission_reported", reported).commit();
    }

    public static boolean isHomeMode() {
        return SafeDB.getInstance().getBoolean("home_mode", false);
    }

    public static void setLockAll(boolean lockAll) {
        SafeDB.getInstance().putBoolean("lock_all", lockAll).commit();
    }

    public static boolean isDefaultLockStyle() {
        // Defaults to true, unlike the other flags here, which default to false.
        return SafeDB.getInstance().getBoolean("default_lock_style", true);
    }

    /**
     * The stored pattern (PatternEncoder.encode), or null before one is set.
     */
    public static String getPattern() {
        // SecurityPatternActivity takes null to mean that no pattern has been set yet.
        return SafeDB.getInstance().getString("pattern", null);
    }

    public static void setPattern(String pattern) {
        SafeDB.getInstance().putString("pattern", pattern).commit();
    }
}
