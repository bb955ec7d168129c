/*
 * Sizes every installed non-system app other than this one through
 * PackageManager.getPackageSizeInfo, which it looks up by reflection. Each app is reported as a
 * FileInfo that records whether its package is in the ignore list. Answers arrive later on
 * observer callbacks, and each one goes through the synchronized addResult, which updates the
 * shared total and list. A semaphore counts the answers, so onFinished runs only after every
 * started request has replied. An app whose request could not be started is still listed with size
 * 0.
 */
package com.norvomex.mobi.clear.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.RemoteException;

import com.norvomex.mobi.clear.d.FileInfo;
import com.norvomex.mobi.clear.e.AppSettings;
import com.norvomex.mobi.clear.e.SizeFormatter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class AppSizeTask extends CleanTask {

    private List<String> whitelist;

    private long totalSize = 0;
    private ArrayList<FileInfo> results = new ArrayList<>();
    /**
     * Released once per observer answer. execute then acquires one permit for each call that was
     * started without throwing.
     */
    private final Semaphore answered = new Semaphore(0);
    private int requested = 0;

    public AppSizeTask(Context ctx, TaskCallback cb) {
        super(ctx, cb, "AppManager");
    }

    @Override
    void execute() {
        whitelist = AppSettings.getIgnoredPackages(context);
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);

        Method getPackageSizeInfoMethod = null;
        int getPackageSizeInfoType = 0;

        // API levels 18 through 23 use the overload that takes a user id, and every other level
        // uses the two-argument form.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            getPackageSizeInfoType = 1;
        }
        //getPackageSizeInfo 通过反射获取
        try {
            if (getPackageSizeInfoType == 0) {
                getPackageSizeInfoMethod = packageManager.getClass().getMethod(
                        "getPackageSizeInfo", String.class,
                        IPackageStatsObserver.class);
            } else if (getPackageSizeInfoType == 1) {
                getPackageSizeInfoMethod = packageManager.getClass().getMethod(
                        "getPackageSizeInfo", String.class, int.class,
                        IPackageStatsObserver.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (final PackageInfo packageInfo : packages) {
            final String packageName = packageInfo.packageName;
            if (packageName.equals(context.getPackageName())) {
                continue;
            }
            //排除系统自带应用
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                // FLAG_SYSTEM has the bit value 1, so this test skips apps that carry the system
                // flag.
                continue;
            }

            if (getPackageSizeInfoMethod == null) {
                addResult(false, null, packageInfo);
                continue;
            } else {
                try {
                    if (getPackageSizeInfoType == 1) {
                        Class cl = Class.forName("android.os.UserHandle");
                        Method myUserId = cl.getDeclaredMethod("myUserId");
                        // myUserId is static, so the receiver passed to invoke is ignored. The
                        // value identifies the current user.
                        final Integer userId = (int) myUserId.invoke(packageManager);
                        // The result does not come back here. addResult runs later from the
                        // observer; onFinished waits below until every observer has answered.
                        getPackageSizeInfoMethod.invoke(packageManager, new Object[]{
                                packageName, userId, new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(
                                    PackageStats pStats, boolean succeeded) throws RemoteException {
                                addResult(succeeded, pStats, packageInfo);
                                answered.release();
                            }

                        }
                        });
                        // Counted only after invoke returns. If invoke throws, the catch adds the
                        // app with size 0 directly, and no permit is awaited for it.
                        requested++;
                    } else {
                        getPackageSizeInfoMethod.invoke(packageManager, new Object[]{
                                packageName, new IPackageStatsObserver.Stub() {

                            @Override
                            public void onGetStatsCompleted(
                                    PackageStats pStats, boolean succeeded) throws RemoteException {
                                addResult(succeeded, pStats, packageInfo);
                                answered.release();
                            }

                        }
                        });
                        requested++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    addResult(false, null, packageInfo);
                }
            }
            if (cancelled) {
                if (callback != null) {
                    callback.onCancelled();
                }
                break;
            }
        }
        // Blocks until every started request has answered, even after a cancel, so onFinished then
        // runs with whatever was collected.
        answered.acquireUninterruptibly(requested);
        if (callback != null) {
            callback.onFinished(totalSize, results);
        }
    }

    /**
     * Synchronized because observer answers can run on other threads, concurrently with each other
     * and with execute's direct calls. onItemScanned can therefore fire on those threads. The lock
     * also orders these writes before the semaphore release that execute waits on.
     */
    public synchronized void addResult(boolean succeeded, PackageStats pStats, PackageInfo packageInfo) {
        long codeSize = 0;
        long dataSize = 0;
        final long appSize;
        if (succeeded) {
            codeSize = pStats.codeSize;
            dataSize = pStats.dataSize;
        }
        if (succeeded) {
            // The app size is code plus data. For example, 10 MB of code and 4 MB of data give 14
            // MB. Cache size is not added.
            appSize = codeSize + dataSize;
        } else {
            appSize = 0;
        }
        Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
        String title = (String) packageInfo.applicationInfo.loadLabel(packageManager);
        String pkg = packageInfo.packageName;
        String date = SizeFormatter.formatTime(packageInfo.lastUpdateTime);
        // The last argument marks the app as ignored when its package is in the whitelist read at
        // the start of execute.
        FileInfo fi = new FileInfo(false, icon, title, pkg, date, appSize, whitelist.contains(pkg));
        totalSize += appSize;
        results.add(fi);
        if (callback != null) {
            callback.onItemScanned(fi, appSize);
        }
    }
}
