/*
 * init keeps the application context of the context it is given, so an activity passed in is not
 * held; get returns null until init has run.
 */
package com.security.manager.lib.util;

import android.content.Context;

/**
 * The application context, for the stores that take none.
 */
public class ContextHolder {
    private static Context context;

    public static void init(Context context) {
        ContextHolder.context = context.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
