/*
 * Sets up the application when its process starts. Every process initializes the battery helper.
 * Only a process for which isSecondaryProcess is false goes on to set the shared context, apply
 * the optional forced-English locale, build the caches, load intruder settings, start
 * SecurityService and initialize the app and profile stores. getAppPreferences exposes the "cf"
 * preferences file, which other classes such as the boot receiver read.
 */
package com.security.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.dornelor.battery.BatteryHelper;
import com.security.gallery.view.CacheFactory;
import com.security.manager.cache.BitmapCache;
import com.security.manager.data.IntruderSettings;
import com.security.manager.core.AppRepository;
import com.security.manager.core.LockSettings;
import com.security.manager.core.ProfileManager;
import com.security.manager.lib.BaseApp;
import com.security.manager.lib.io.AppCache;
import com.security.manager.lib.util.ContextHolder;

import java.util.Locale;

public class App extends BaseApp {

    @Override
    public void onCreate() {
        super.onCreate();
        new BatteryHelper(this).init();
        // Everything below is skipped in secondary processes, so they never start the service or
        // load the repositories a second time.
        if (!isSecondaryProcess()) {
            ContextHolder.init(this);
            // The configuration is rewritten only when English is forced and the current locale
            // differs, so an already-English configuration is left untouched.
            if (LockSettings.isEnglishForced() && getResources().getConfiguration().locale != Locale.ENGLISH) {
                Configuration config = getResources().getConfiguration();
                config.locale = Locale.ENGLISH;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            }

            AppInitializer.init(this);
            AppCache.cache = CacheFactory.create(this);
            // BitmapCache is handed the same cache instance that CacheFactory created for
            // AppCache, so both names share one store.
            BitmapCache.bitmapCache = AppCache.cache;

            IntruderSettings.init(App.this);
            startService(new Intent(this, SecurityService.class));
            AppRepository.init();
            ProfileManager.init();
        }
    }

    /**
     * MODE_MULTI_PROCESS asks the platform to reload the file when another process has changed it.
     */
    public static SharedPreferences getAppPreferences() {
        return getContext()
                .getSharedPreferences("cf", Context.MODE_MULTI_PROCESS);
    }
}
