/*
 * Keeps one static list of lockable apps: init fills it on a background thread, and add and remove
 * change it afterwards. The list, ready and waiting are all guarded by the apps monitor, and
 * readers get fresh lists built under that lock. execute queues work until the first init
 * finishes; after that it posts straight to the main thread. Later init calls refill the list and
 * leave ready true.
 */
package com.security.manager.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.security.manager.AppListModels.AppInfo;
import com.security.manager.lib.BaseApp;
import com.security.manager.lib.util.ContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The installed apps that can be locked (all but system apps and this one), sorted by name and
 * read on a worker thread; work handed to execute() runs on the main thread once they are read.
 */
public class AppRepository {
    private static final List<AppInfo> apps = new ArrayList<>();
    private static final List<Runnable> waiting = new ArrayList<>();
    /**
     * False until the first init finishes; once true it stays true.
     */
    private static boolean ready;

    public static void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = ContextHolder.get();
                PackageManager pm = context.getPackageManager();
                // Built outside the lock, so the slow PackageManager calls never block readers.
                List<AppInfo> found = new ArrayList<>();
                for (PackageInfo info : pm.getInstalledPackages(0)) {
                    if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                            && !info.packageName.equals(context.getPackageName())) {
                        found.add(appInfo(pm, info.applicationInfo));
                    }
                }
                // The list swap, the flag and the queue flush share one locked block, so a
                // runnable given to execute cannot land in waiting after the flush.
                synchronized (apps) {
                    apps.clear();
                    apps.addAll(found);
                    sort();
                    ready = true;
                    for (Runnable runnable : waiting) {
                        BaseApp.post(runnable);
                    }
                    waiting.clear();
                }
            }
        }, "AppRepository").start();
    }

    private static AppInfo appInfo(PackageManager pm, ApplicationInfo application) {
        AppInfo app = new AppInfo();
        app.packageName = application.packageName;
        app.name = application.loadLabel(pm).toString();
        return app;
    }

    private static void sort() {
        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                // Ignores case, so "alpha" sorts before "Beta".
                return a.name.compareToIgnoreCase(b.name);
            }
        });
    }

    public static void add(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            // A package that is no longer installed throws NameNotFoundException, which is only
            // logged, and the list stays as it was.
            AppInfo app = appInfo(pm, pm.getApplicationInfo(packageName, 0));
            synchronized (apps) {
                // Removing first keeps one entry per package when the same package is added again;
                // the monitor is re-entrant, so remove's own lock does not block.
                remove(packageName);
                apps.add(app);
                sort();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void remove(String packageName) {
        synchronized (apps) {
            // Walks backwards so that removing at i does not shift the entries still to visit.
            for (int i = apps.size() - 1; i >= 0; i--) {
                if (apps.get(i).packageName.equals(packageName)) {
                    apps.remove(i);
                }
            }
        }
    }

    /**
     * All the apps, the locked ones first.
     */
    public static List<AppInfo> getApps(Map<String, Boolean> lockStates) {
        ArrayList<AppInfo> locked = new ArrayList<>();
        ArrayList<AppInfo> others = new ArrayList<>();
        synchronized (apps) {
            for (AppInfo app : apps) {
                (lockStates.containsKey(app.packageName) ? locked : others).add(app);
            }
        }
        locked.addAll(others);
        return locked;
    }

    /**
     * The apps that are not locked: the list with the locked ones hidden.
     */
    public static List<AppInfo> getHideModeApps(Map<String, Boolean> lockStates) {
        ArrayList<AppInfo> result = new ArrayList<>();
        synchronized (apps) {
            for (AppInfo app : apps) {
                if (!lockStates.containsKey(app.packageName)) {
                    result.add(app);
                }
            }
        }
        return result;
    }

    /**
     * Runs the runnable on the main thread once the apps are read.
     */
    public static void execute(Runnable runnable) {
        synchronized (apps) {
            if (ready) {
                BaseApp.post(runnable);
            } else {
                waiting.add(runnable);
            }
        }
    }
}
