/*
 * Start-up hook for the app's outside services. init runs no code.
 */
package com.security.manager;

import android.content.Context;

/**
 * Start-up of the app's outside services: the ad and analytics SDK, whose stand-in needs no
 * set-up.
 */
public class AppInitializer {
    public static void init(Context context) {
    }
}
