/*
 * Keeps the lock profiles and an array of their names in static fields, filled when init starts
 * the loader Task. The loader's init opens the database, migrates any profiles still held in
 * shared preferences, reads every profile and rebuilds the names. Until that has run, the database
 * and profile fields are null, so the accessors and updateProfileNames depend on it. getProfiles
 * returns the shared list itself. The active profile id is kept in SafeDB, and a worker can be
 * notified when it changes.
 */
package com.security.manager.core;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import com.privacy.lock.aidl.IWorker;
import com.security.manager.App;
import com.security.manager.data.AppLockDatabase;
import com.security.manager.lib.io.SafeDB;
import com.security.manager.lib.task.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ProfileManager {
    private static String[] profileNames;

    private static List<AppLockDatabase.LockProfileDao> profiles;
    static SQLiteDatabase database;
    /**
     * Set true only when migration rewrote the active profile.
     */
    static boolean profileUpgraded = false;
    final static Task loader = new Task() {
        @Override
        protected void init() {
            database = AppLockDatabase.getInstance(App.getContext()).getWritableDatabase();
            migrateLegacyProfiles();
            profiles = AppLockDatabase.LockProfileDao.getAll(database);
            updateProfileNames();
        }

        // Moves profiles kept in shared preferences into the database once.
        private void migrateLegacyProfiles() {
            SharedPreferences preferences = App.getAppPreferences();
            // Migration needs the old key and an unset upgrade flag; setting the flag afterwards
            // makes it run once.
            if (preferences.contains("lock_profiles") && !SafeDB.getInstance().getBoolean("upgrade_profile", false)) {
                Set<String> profiles = preferences.getStringSet("lock_profiles", null);
                if (profiles != null) {
                    String activeProfileName = preferences.getString("active_profile", "Default");
                    List<String> profileData = new ArrayList<>();
                    // Stays 1 if the insert below fails.
                    long activeProfileId = 1;
                    try {
                        // The active profile is inserted first with an empty list so its id is
                        // known. Its apps are written when the loop reaches its name, and stay
                        // empty if the set lacks that name.
                        activeProfileId = AppLockDatabase.LockProfileDao.insertProfile(database, activeProfileName, profileData);
                        SafeDB.getInstance().putLong("active_profile_id", activeProfileId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    for (String profile : profiles) {
                        // Stored values are semicolon-separated, e.g. "a;b" adds a and b; a
                        // missing value gives "", which splits into one empty entry.
                        Collections.addAll(profileData, preferences.getString(profile, "").split(";"));
                        try {
                            if (profile.equals(activeProfileName)) {
                                AppLockDatabase.LockProfileDao.updateProfile(database, activeProfileId, profileData);
                                profileUpgraded = true;
                            } else {
                                AppLockDatabase.LockProfileDao.insertProfile(database, profile, profileData);
                            }
                            preferences.edit().remove(profile).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The list is reused, so it is cleared to keep one profile's apps out of
                        // the next.
                        profileData.clear();
                    }
                    SafeDB.getInstance().putBoolean("upgrade_profile", true).commit();
                    preferences.edit().remove("lock_profiles").apply();
                }
            } else if (SafeDB.getInstance().getLong("active_profile_id", 0L) == 0) {
                SafeDB.getInstance().putLong("active_profile_id", preferences.getLong("active_profile_id", 1)).commit();
            }
        }
    };

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Names are built in list order, so index i matches in both.
     */
    public static void updateProfileNames() {
        profileNames = new String[profiles.size()];
        for (int i = 0; i < profileNames.length; i++) {
            profileNames[i] = profiles.get(i).name;
        }
    }

    public static boolean isProfileUpgraded() {
        return profileUpgraded;
    }

    public static void init() {
        loader.start();
    }

    public static List<AppLockDatabase.LockProfileDao> getProfiles() {
        return profiles;
    }

    public static void addProfile(AppLockDatabase.LockProfileDao profile) {
        // The names are rebuilt right after adding so the array keeps the new profile.
        profiles.add(profile);
        updateProfileNames();
    }

    public static void saveActiveProfile(AppLockDatabase.LockProfileDao profile, IWorker worker) {
        // Id and name are written in one commit.
        SafeDB.getInstance().putLong("active_profile_id", profile.id).putString("active_profile", profile.name).commit();
        // The worker is optional; a RemoteException is only logged, and the saved profile stays
        // saved.
        if (worker != null) {
            try {
                worker.notifyProfileChanged();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
