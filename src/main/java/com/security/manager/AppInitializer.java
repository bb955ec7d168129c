package com.security.manager;

import android.content.Context;

/**
 * Start-up of the app's outside services: the ad and analytics SDK, whose stand-in needs no
 * set-up beyond the start event.
 */
public class AppInitializer {
    public static void init(Context context) {
        AnalyticsTracker.logEvent("app", "start", context.getPackageName(), 1L);
    }
}
