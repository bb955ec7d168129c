/*
 * Holds two tables: profiles, with an autoincrement id and a name, and locked_apps, which pairs a
 * profile id with package names and declares no key between them. LockProfileDao is both a row of
 * profiles and the home of static queries on a database the caller opens. A profile's app set is
 * always rewritten whole, in one transaction.
 */
package com.security.manager.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lock profiles and the apps that each locks. Profile 1, "Default", exists from the start.
 */
public class AppLockDatabase extends SQLiteOpenHelper {
    private static AppLockDatabase instance;
    private final Context context;

    private AppLockDatabase(Context context) {
        // Version 1 with an empty onUpgrade: the schema comes only from onCreate.
        super(context, "applock.db", null, 1);
        this.context = context;
    }

    public static synchronized AppLockDatabase getInstance(Context context) {
        // The helper is replaced when the held context is not the current application context;
        // otherwise all callers share the one instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppLockDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE locked_apps (profile_id INTEGER NOT NULL, package TEXT NOT NULL)");
        ContentValues values = new ContentValues();
        // The explicit id 1 makes the default profile match the fallback id that SecurityService
        // reads from SafeDB.
        values.put("_id", 1);
        values.put("name", "Default");
        db.insert("profiles", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static class LockProfileDao {
        public long id;
        public String name;

        public static List<LockProfileDao> getAll(SQLiteDatabase db) {
            List<LockProfileDao> profiles = new ArrayList<>();
            // Ordered by _id, so Default comes first and later profiles follow in the order they
            // were added.
            try (Cursor cursor = db.query("profiles", new String[]{"_id", "name"}, null, null, null, null, "_id")) {
                while (cursor.moveToNext()) {
                    LockProfileDao profile = new LockProfileDao();
                    profile.id = cursor.getLong(0);
                    profile.name = cursor.getString(1);
                    profiles.add(profile);
                }
            }
            return profiles;
        }

        /**
         * Adds a profile with its apps and gives its id; a profile of that name already there is
         * given the apps instead, so that no name stands twice.
         */
        public static long insertProfile(SQLiteDatabase db, String name, List<String> packages) {
            long id;
            // SQLite's default "=" compares names exactly, so "Work" and "work" are two different
            // profiles.
            try (Cursor cursor = db.query("profiles", new String[]{"_id"}, "name = ?", new String[]{name}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(0);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("name", name);
                    // insertOrThrow throws on failure instead of returning -1, so the id passed on
                    // is a real row.
                    id = db.insertOrThrow("profiles", null, values);
                }
            }
            updateProfile(db, id, packages);
            return id;
        }

        /**
         * The profile locks exactly these apps from now on.
         */
        public static void updateProfile(SQLiteDatabase db, long id, List<String> packages) {
            // The delete and the inserts commit together: if an insert throws, endTransaction runs
            // without success, everything rolls back and the old set stays.
            db.beginTransaction();
            try {
                db.delete("locked_apps", "profile_id = ?", new String[]{String.valueOf(id)});
                for (String packageName : packages) {
                    // Empty names are skipped, but duplicates are not, so a package listed twice
                    // gets two rows.
                    if (packageName.isEmpty()) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put("profile_id", id);
                    values.put("package", packageName);
                    db.insertOrThrow("locked_apps", null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        public static Map<String, Boolean> getLockedApps(SQLiteDatabase db, long profileId) {
            Map<String, Boolean> locked = new HashMap<>();
            try (Cursor cursor = db.query("locked_apps", new String[]{"package"}, "profile_id = ?",
                    new String[]{String.valueOf(profileId)}, null, null, null)) {
                while (cursor.moveToNext()) {
                    // Every value is true, so the map acts as a set and duplicate rows collapse
                    // into one key.
                    locked.put(cursor.getString(0), true);
                }
            }
            return locked;
        }
    }
}
