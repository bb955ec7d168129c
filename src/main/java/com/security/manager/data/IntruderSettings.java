/*
 * Stores intruder-alert settings, a level and a sound switch, in a multi-process shared
 * preferences file. init must run first, because prefs is null until then. The defaults are level
 * 0 and sound on.
 */
package com.security.manager.data;

import android.content.Context;
import android.content.SharedPreferences;

public class IntruderSettings {
    private static SharedPreferences prefs;

    public static void init( Context context) {
        prefs = context.getSharedPreferences("_c_f_",
                Context.MODE_MULTI_PROCESS);
    }

    public static void setIntruderLevel(int level) {
        prefs.edit().putInt("_intruder_sl_", level).apply();
    }

    public static int getIntruderLevel() {
        return prefs.getInt("_intruder_sl_", 0);
    }


    public static boolean isIntruderSoundEnabled() {
        return prefs.getBoolean("intrd_soun_en", true);
    }

    public static void setIntruderSoundEnabled(boolean b) {
        prefs.edit().putBoolean("intrd_soun_en", b).apply();
    }

}
