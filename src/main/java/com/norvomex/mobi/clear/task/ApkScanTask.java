/*
 * Lists the folders under Android/data and Android/obb whose name matches no installed package.
 * Each one is reported with its size as it is found, then the total and the full list follow. Both
 * folders feed one list and one total, so a package with both a data and an obb folder shows up
 * twice. cancelled, callback and packageManager come from CleanTask.
 */
package com.norvomex.mobi.clear.task;

import android.content.Context;
import android.content.pm.PackageManager;

import com.norvomex.mobi.clear.d.FileInfo;
import com.norvomex.mobi.clear.e.SizeFormatter;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds the leftovers of uninstalled apps: the folders under Android/data and Android/obb of the
 * storage root whose package is no longer installed.
 */
public class ApkScanTask extends CleanTask {

    public ApkScanTask(Context ctx, TaskCallback cb) {
        super(ctx, cb, "ApkScanTask");
    }

    @Override
    void execute() {
        ArrayList<FileInfo> results = new ArrayList<>();
        long totalSize = 0;
        for (String folder : new String[]{"/Android/data", "/Android/obb"}) {
            File[] dirs = new File(MemoryUtils.getRootPath() + folder).listFiles();
            if (dirs == null) {
                continue;
            }
            for (File dir : dirs) {
                if (cancelled) {
                    if (callback != null) {
                        callback.onCancelled();
                    }
                    break;
                }
                // Plain files are skipped. A folder whose name is not an installed package counts
                // as a leftover, even when the name is no package name at all.
                if (!dir.isDirectory() || isInstalled(dir.getName())) {
                    continue;
                }
                long size = SizeFormatter.getDirSize(dir);
                FileInfo info = new FileInfo(dir.getAbsolutePath(), dir.getName(),
                        SizeFormatter.formatTime(dir.lastModified()), true, packageManager.getDefaultActivityIcon(), size);
                totalSize += size;
                results.add(info);
                if (callback != null) {
                    callback.onItemScanned(info, size);
                }
            }
        }
        if (callback != null) {
            callback.onFinished(totalSize, results);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and only
     * that exception gives false.
     */
    private boolean isInstalled(String packageName) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
