/*
 * Scans the device for cleanable items and keeps the results in static lists and byte totals that
 * other screens read and change directly. onCreate gets the ActivityManager, posts one poll that
 * runs scanAll, and starts MyFloatService when the float setting is on. scanAll empties every list
 * and total, then launches six tasks that cover seven categories. Each finishing callback raises
 * scanProgress, and checkScanDone sets scanDone once it reaches seven. The static remove and kill
 * helpers act on one item, subtract its size from the category total and drop it from the list,
 * while killAllProcesses and resetScanState act only once scanDone is set.
 */
package com.norvomex.mobi.clear.activity;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.util.Log;

import com.norvomex.mobi.clear.d.FileInfo;
import com.norvomex.mobi.clear.e.AppSettings;
import com.norvomex.mobi.clear.e.SizeFormatter;
import com.norvomex.mobi.clear.task.ApkScanTask;
import com.norvomex.mobi.clear.task.AppCacheTask;
import com.norvomex.mobi.clear.task.AppSizeTask;
import com.norvomex.mobi.clear.task.CacheScanTask;
import com.norvomex.mobi.clear.task.CleanTask;
import com.norvomex.mobi.clear.task.FileScanTask;
import com.norvomex.mobi.clear.task.RamTask;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SaomiaoService extends Service {
    /**
     * Counts categories, not task objects: cache, leftover, data, process and app add one each,
     * and the file scan adds two, for 1+1+2+1+1+1 = 7.
     */
    private static final int TOTAL_TASKS = 7;
    /**
     * Byte totals per category. scanAll resets each one, and the matching remove or kill helper
     * lowers it.
     */
    public static long cacheSize, apkFileSize, leftoverSize, logSize, dataSize, processSize, appSize;
    public static ArrayList<FileInfo> cacheItems = new ArrayList<>(), apkFileItems = new ArrayList<>(), leftoverItems = new ArrayList<>(), logItems = new ArrayList<>(), dataItems = new ArrayList<>(), processItems = new ArrayList<>(), appItems = new ArrayList<>();
    /**
     * Set in onCreate, so killProcess and killAllProcesses need the service to have been created
     * first.
     */
    private static ActivityManager activityManager;
    /**
     * Raised from the task callbacks; scanDone depends on it reaching TOTAL_TASKS.
     */
    private static int scanProgress;
    private static boolean scanDone = false;
    private TopAppChecker topAppChecker;
    private List<String> homePackages;
    private Handler handler;
    private Runnable pollTask;

    // Asks the system to free the whole data partition size, which clears every app's cache.
    public static void clearSystemCache(final Context context) {
        StatFs fs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        try {
            // freeStorageAndNotify is looked up by reflection. If the lookup or the call throws,
            // the exception is logged and the method carries on.
            Method method = context.getPackageManager().getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
            // Both factors are cast to long before multiplying, so 1,000,000 blocks of 4096 bytes
            // gives 4,096,000,000 instead of overflowing int.
            method.invoke(context.getPackageManager(), (long) fs.getBlockCount() * (long) fs.getBlockSize(), new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String s, boolean b) throws RemoteException {
                    Log.e("rqy", "clearsystemCache");
                }
            });
        } catch (Exception e) {
            Log.e("rqy", "clearsystemCache has exception=" + e.getMessage());
            e.printStackTrace();
        }
        // The cache list and total are emptied whether or not the reflective call succeeded.
        if (cacheItems != null) {
            cacheItems.clear();
            cacheSize = 0L;
        }
    }

    public static void killProcess(FileInfo info) {
        Log.e("rqy", "removeRam--" + info);
        activityManager.killBackgroundProcesses(info.packageName);
        processSize -= info.size;
        if (processItems != null) {
            processItems.remove(info);
        }
    }

    public static void removeData(FileInfo info) {
        // The file is deleted before the bookkeeping. Leftover, log and APK items follow the same
        // delete, subtract and remove steps.
        SizeFormatter.deleteFile(info.path);
        dataSize -= info.size;
        if (dataItems != null) {
            dataItems.remove(info);
        }
    }

    public static void removeLeftover(FileInfo info) {
        SizeFormatter.deleteFile(info.path);
        leftoverSize -= info.size;
        if (leftoverItems != null) {
            leftoverItems.remove(info);
        }
    }

    public static void removeLog(FileInfo info) {
        SizeFormatter.deleteFile(info.path);
        logSize -= info.size;
        if (logItems != null) {
            logItems.remove(info);
        }
    }

    public static void removeApkFile(FileInfo info) {
        SizeFormatter.deleteFile(info.path);
        apkFileSize -= info.size;
        if (apkFileItems != null) {
            apkFileItems.remove(info);
        }
    }

    public static void killAllProcesses() {
        // Does nothing until scanDone is set, which scanAll clears before each new scan starts.
        if (processItems != null && scanDone) {
            for (FileInfo info : processItems) {
                activityManager.killBackgroundProcesses(info.packageName);
            }
            processItems.clear();
            processSize = 0L;
        }
    }

    /**
     * processSize and appSize are not part of this total.
     */
    public static long getTotalSize() {
        // Sums the five file-based categories. For example, 10 MB of cache plus 5 MB of logs, with
        // the rest empty, gives 15 MB.
        return cacheSize + apkFileSize + leftoverSize + logSize + dataSize;
    }

    /**
     * This applies only after a completed scan. Process and app lists and their sizes are left as
     * they are.
     */
    public static void resetScanState(Context context) {
        if (scanDone) {
            cacheItems.clear();
            apkFileItems.clear();
            leftoverItems.clear();
            logItems.clear();
            dataItems.clear();
            cacheSize = 0L;
            apkFileSize = 0L;
            leftoverSize = 0L;
            logSize = 0L;
            dataSize = 0L;
            scanProgress = 0;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        pollTask = createPollTask();
        topAppChecker = new TopAppChecker(this);
        homePackages = SizeFormatter.getHomePackages(this);
        handler = new Handler();
        if (handler.hasCallbacks(pollTask)) {
            handler.removeCallbacks(pollTask);
        }
        // The poll task does not repost itself, so this post runs one scan each time the service
        // is created.
        handler.post(pollTask);
        if (AppSettings.isFloatEnabled(this)) {
            startService(new Intent(this, MyFloatService.class));
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Runnable createPollTask() {
        return new Runnable() {
            @Override
            public void run() {
                String topApp = topAppChecker.getTopPackage();
                // The scan runs whether or not a home app is in front.
                if (homePackages.contains(topApp)) {
                    scanAll();
                } else {
                    scanAll();
                }
            }
        };
    }

    private void scanAll() {
        // Lists and totals are emptied before any task starts, because the per-item callbacks
        // append to the lists and add to the totals.
        clearLists();
        resetSizes();
        startCacheScan();
        startLeftoverScan();
        startFileScan();
        startDataScan();
        startProcessScan();
        startAppScan();
    }

    private static void clearLists() {
        cacheItems.clear();
        apkFileItems.clear();
        leftoverItems.clear();
        logItems.clear();
        dataItems.clear();
        processItems.clear();
        appItems.clear();
    }

    private static void resetSizes() {
        cacheSize = 0L;
        apkFileSize = 0L;
        leftoverSize = 0L;
        logSize = 0L;
        dataSize = 0L;
        processSize = 0L;
        appSize = 0L;
        scanProgress = 0;
        // Clearing scanDone makes killAllProcesses and resetScanState wait for the new scan to
        // finish.
        scanDone = false;
    }

    private void startAppScan() {
        new AppSizeTask(this, new CleanTask.TaskCallback() {
            @Override
            public void onStart() {}

            @Override
            public void onItemScanned(FileInfo fileInfo, long itemSize) {
                appSize += itemSize;
                // appItems is cleared and refilled rather than replaced, so holders of the list
                // see the new items.
                appItems.add(fileInfo);
            }

            @Override
            public void onCancelled() {}

            @Override
            public void onFinished(long totalSize, ArrayList<FileInfo> items) {
                scanProgress++;
                checkScanDone();
            }
        }).start();
    }

    private void startProcessScan() {
        new RamTask(this, new CleanTask.TaskCallback() {
            @Override
            public void onStart() {}

            @Override
            public void onItemScanned(FileInfo fileInfo, long itemSize) {
                // The process total is built from the itemSize of each item as it arrives, and the
                // totalSize passed to onFinished is not used.
                processSize += itemSize;
                processItems.add(fileInfo);
            }

            @Override
            public void onCancelled() {}

            @Override
            public void onFinished(long totalSize, ArrayList<FileInfo> items) {
                scanProgress++;
                checkScanDone();
            }
        }).start();
    }

    public void startDataScan() {
        new AppCacheTask(this, new CleanTask.TaskCallback() {
            @Override
            public void onStart() {}

            @Override
            public void onItemScanned(FileInfo fileInfo, long itemSize) {}

            @Override
            public void onCancelled() {}

            @Override
            public void onFinished(long totalSize, ArrayList<FileInfo> items) {
                // Data results are taken whole when the task finishes, and items reported one by
                // one are ignored.
                dataSize = totalSize;
                // The list is replaced by the task's list, so earlier references keep the old
                // contents. The same holds for leftoverItems and apkFileItems.
                dataItems = items;
                scanProgress++;
                checkScanDone();
            }
        }).start();
    }

    public void startFileScan() {
        new FileScanTask(this, new FileScanTask.ScanCallback() {
            @Override
            public void onScanFinished(long apkBytes, long logBytes, ArrayList<FileInfo> apkList, ArrayList<FileInfo> logList) {
                // The file scan reports its APK and log results together in one callback.
                SaomiaoService.apkFileSize = apkBytes;
                logSize = logBytes;
                SaomiaoService.apkFileItems = apkList;
                int count = 0;
                // Only the first 25 log files are kept, and only they are counted.
                for (FileInfo fileInfo : logList) {
                    // count reaches 26 on the first dropped file. With 30 log files, 25 are added,
                    // and the sizes of the last 5 are taken off the total the task reported.
                    if (++count <= 25) {
                        // logItems is added to, not replaced, so it depends on scanAll having
                        // cleared it.
                        SaomiaoService.logItems.add(fileInfo);
                    } else {
                        logSize -= fileInfo.size;
                    }
                }
                // This task stands for two of the scans.
                scanProgress += 2;
                checkScanDone();
            }
        }).start();
    }

    public void startCacheScan() {
        new CacheScanTask(this, new CleanTask.TaskCallback() {
            @Override
            public void onStart() {}

            @Override
            public void onItemScanned(FileInfo fileInfo, long itemSize) {
                cacheSize += itemSize;
                // As with processes, the cache total is the running sum of itemSize values, not
                // the task's final totalSize.
                cacheItems.add(fileInfo);
            }

            @Override
            public void onCancelled() {}

            @Override
            public void onFinished(long totalSize, ArrayList<FileInfo> items) {
                Log.e("rqy", "finishLoading--end threadName=" + Thread.currentThread().getName());
                scanProgress++;
                checkScanDone();
            }
        }).start();
    }

    public void startLeftoverScan() {
        new ApkScanTask(this, new CleanTask.TaskCallback() {
            @Override
            public void onStart() {}

            @Override
            public void onItemScanned(FileInfo fileInfo, long itemSize) {}

            @Override
            public void onCancelled() {}

            @Override
            public void onFinished(long totalSize, ArrayList<FileInfo> items) {
                leftoverSize = totalSize;
                leftoverItems = items;
                scanProgress++;
                checkScanDone();
            }
        }).start();
    }

    public void checkScanDone() {
        Log.e("rqy", "=====" + scanProgress);
        // The seventh increment, from whichever task finishes last, sets scanDone.
        if (scanProgress >= TOTAL_TASKS) {
            scanDone = true;
        }
    }
}
