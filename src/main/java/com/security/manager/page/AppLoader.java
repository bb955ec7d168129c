/*
 * Each new instance starts another background read of the installed apps in AppRepository.
 */
package com.security.manager.page;

import android.content.Context;

import com.security.manager.core.AppRepository;

/**
 * Reads the installed apps again when the lock list opens, so that it shows the current ones.
 */
public class AppLoader {
    public AppLoader(Context context) {
        AppRepository.init();
    }
}
