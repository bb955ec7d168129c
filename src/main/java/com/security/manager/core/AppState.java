/*
 * Holds mutable process-wide static flags, the app context and a shared holder.
 */
package com.security.manager.core;

import android.content.Context;

public class AppState {
    public static boolean active = false;
    public static boolean ready = false;
    public static Context appContext;
    public static com.security.manager.model.Holder holder;
}
