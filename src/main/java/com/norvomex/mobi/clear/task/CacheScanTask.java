/*
 * Asks the package manager, through getPackageSizeInfo found by reflection, for the sizes of every
 * installed package and keeps those that have a cache. The answers arrive asynchronously through
 * observer callbacks. Each callback adds its result under the object's lock and releases one
 * semaphore permit. execute counts its requests, blocks until that many permits are back, and then
 * reports the total and the list.
 */
package com.norvomex.mobi.clear.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;

import com.norvomex.mobi.clear.d.FileInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Finds each installed app's cache (internal and external) through the hidden getPackageSizeInfo,
 * reporting every app that has one; it finishes once every lookup has answered.
 */
public class CacheScanTask extends CleanTask {
    private final ArrayList<FileInfo> results = new ArrayList<>();
    private long totalSize;

    public CacheScanTask(Context ctx, TaskCallback cb) {
        super(ctx, cb, "CacheScanTask");
    }

    @Override
    void execute() {
        Semaphore answered = new Semaphore(0);
        int requested = 0;
        try {
            // The method is looked up on the package manager's runtime class. If it is missing,
            // the catch is reached before any request, requested stays 0, and the task finishes at
            // once with an empty list.
            Method getPackageSizeInfo = packageManager.getClass().getMethod(
                    "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            List<PackageInfo> packages = packageManager.getInstalledPackages(0);
            for (final PackageInfo packageInfo : packages) {
                if (cancelled) {
                    if (callback != null) {
                        callback.onCancelled();
                    }
                    break;
                }
                getPackageSizeInfo.invoke(packageManager, packageInfo.packageName, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                        if (succeeded) {
                            addResult(stats.cacheSize + stats.externalCacheSize, packageInfo.applicationInfo);
                        }
                        // The permit is released on failure too, so every request gives back
                        // exactly one. Releasing after addResult puts the result in the list
                        // before the wait can end.
                        answered.release();
                    }
                });
                // A request is counted only after invoke has returned, so one that threw is never
                // waited for.
                requested++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With 3 requests made, this waits for 3 permits, whatever order the answers come in.
        answered.acquireUninterruptibly(requested);
        if (callback != null) {
            callback.onFinished(totalSize, results);
        }
    }

    private synchronized void addResult(long size, ApplicationInfo app) {
        // An app with no cache, or whose two cache sizes sum to 0, is not reported.
        if (size <= 0) {
            return;
        }
        FileInfo info = new FileInfo(null, app.loadLabel(packageManager).toString(), true,
                app.loadIcon(packageManager), size, true);
        info.packageName = app.packageName;
        totalSize += size;
        results.add(info);
        if (callback != null) {
            callback.onItemScanned(info, size);
        }
    }
}
