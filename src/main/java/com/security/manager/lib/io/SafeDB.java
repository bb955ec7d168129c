/*
 * Wraps the private SharedPreferences file safe_db with one long-lived editor. Reads go straight
 * to the preferences and puts collect in the editor. commit writes them synchronously and then
 * opens a fresh editor, so reads do not see a put until it is committed.
 */
package com.security.manager.lib.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.security.manager.lib.util.ContextHolder;

/**
 * The app lock's key-value store. Puts are kept until the next commit().
 */
public class SafeDB {
    private static SafeDB instance;
    private final Context context;
    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private SafeDB(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("safe_db", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static synchronized SafeDB getInstance() {
        // Rebuilt whenever ContextHolder holds a different context, so ContextHolder.init must run
        // before the first call; with a null context the constructor throws.
        if (instance == null || instance.context != ContextHolder.get()) {
            instance = new SafeDB(ContextHolder.get());
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public synchronized SafeDB putString(String key, String value) {
        editor.putString(key, value);
        return this;
    }

    public synchronized SafeDB putLong(String key, long value) {
        editor.putLong(key, value);
        return this;
    }

    public synchronized SafeDB putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        return this;
    }

    public synchronized boolean commit() {
        boolean done = editor.commit();
        // A fresh editor is taken even when commit returns false, so puts that failed are dropped,
        // not retried.
        editor = preferences.edit();
        return done;
    }
}
