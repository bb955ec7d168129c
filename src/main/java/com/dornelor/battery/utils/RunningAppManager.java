/*
 * Returns AppScanner's scan as a new list typed as AppInfo, so callers may add or remove entries
 * freely. Every call builds a new manager and runs a fresh scan.
 */
package com.dornelor.battery.utils;

import android.content.Context;

import com.dornelor.battery.model.AppInfo;
import com.dornelor.battery.util.AppScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * The running apps of {@link AppScanner}, as the scan result counts them.
 */
public class RunningAppManager {
    private final Context context;

    private RunningAppManager(Context context) {
        this.context = context;
    }

    public static RunningAppManager getInstance(Context context) {
        return new RunningAppManager(context);
    }

    public List<AppInfo> getRunningApps() {
        // The copy is needed because a List<AppItem> cannot be used where a List<AppInfo> is
        // expected.
        return new ArrayList<AppInfo>(AppScanner.getInstance(context).scanApps());
    }
}
