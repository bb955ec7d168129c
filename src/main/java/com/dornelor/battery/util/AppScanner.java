/*
 * Lists the non-system apps that have a running process, leaving out this app and listing each
 * package once, with its label and icon. Packages come from each process's package list, or from
 * its process name before any colon when that list is null. getInstance builds a new scanner on
 * every call.
 */
package com.dornelor.battery.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dornelor.battery.model.AppItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the apps that drain the battery: the running apps, less system apps and this one.
 */
public class AppScanner {
    private final Context context;

    private AppScanner(Context context) {
        // Only the application context is kept, so a scanner held for longer does not keep an
        // activity alive.
        this.context = context.getApplicationContext();
    }

    public static AppScanner getInstance(Context context) {
        return new AppScanner(context);
    }

    public List<AppItem> scanApps() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        List<AppItem> apps = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null; the scan then yields an empty list rather than
        // failing.
        if (processes == null) {
            return apps;
        }
        Set<String> seen = new HashSet<>();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Example: a process named "pkg:remote" with no package list yields "pkg".
            String[] packages = process.pkgList != null ? process.pkgList : new String[]{process.processName.split(":")[0]};
            for (String packageName : packages) {
                // seen.add returns false for a repeat, so a package shared by several processes
                // appears once. The own package is skipped before it ever enters seen.
                if (packageName.equals(context.getPackageName()) || !seen.add(packageName)) {
                    continue;
                }
                try {
                    ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                    // System apps are dropped after being added to seen, so later processes of the
                    // same package are skipped before another lookup.
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }
                    AppItem item = new AppItem();
                    item.packageName = packageName;
                    item.label = info.loadLabel(pm).toString();
                    item.icon = info.loadIcon(pm);
                    apps.add(item);
                } catch (PackageManager.NameNotFoundException e) {
                    // a process of no installed package
                }
            }
        }
        return apps;
    }
}
