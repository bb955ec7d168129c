/*
 * Measures, for each installed package other than this app, the size of its directory under
 * Android/data on the external storage root, and reports each non-empty one through the task
 * callback. Each hit becomes a FileInfo and adds to a running total. At the end onFinished gets
 * the total and the list, even after a cancel, so callers can receive partial results.
 */
package com.norvomex.mobi.clear.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.norvomex.mobi.clear.R;
import com.norvomex.mobi.clear.d.FileInfo;
import com.norvomex.mobi.clear.e.SizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppCacheTask extends CleanTask {

    public AppCacheTask(Context ctx, TaskCallback cb) {
        super(ctx, cb, "AppCacheTask");
    }

    @Override
    void execute() {
        //线程时间测试
        long startTime = System.currentTimeMillis();

        ArrayList<FileInfo> results = new ArrayList<FileInfo>();
        long totalSize = 0;
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        String external = MemoryUtils.getRootPath();
        for (PackageInfo packageInfo : packages) {
            final String packageName = packageInfo.packageName;

            if (packageName.equals(context.getPackageName())) {
                continue;
            }
            long cacheSize = 0;
            //路径为：/sdcard/Android/data/packageName
            String cachePath = external + "/Android/data/" + packageName;
            try {
                // A missing or unreadable directory either throws or yields 0, and in both cases
                // the check below leaves the package out.
                cacheSize = SizeFormatter.getDirSize(new File(cachePath));
            } catch (Exception e) {
            }
            if (cacheSize > 0) { //有cache数据
                Drawable icon;
                try {
                    // If the app's icon cannot be loaded, this app's own icon resource is used
                    // instead.
                    icon = packageInfo.applicationInfo.loadIcon(packageManager);
                } catch (Exception ex) {
                    icon = context.getResources().getDrawable(R.drawable.icon);
                }
                String title = (String) packageInfo.applicationInfo.loadLabel(
                        packageManager);
                FileInfo fi = new FileInfo(cachePath, title, packageName, true, icon, cacheSize);
                totalSize += cacheSize;
                results.add(fi);
                if (callback != null) {
                    callback.onItemScanned(fi, cacheSize);
                }
                icon.setCallback(null);

            }
            // The cancel flag is checked once per package, after that package is done. onCancelled
            // comes first, then the loop ends and onFinished still follows.
            if (cancelled) {
                if (callback != null) {
                    callback.onCancelled();
                }
                break;
            }
        }
        if (callback != null) {
            long time = System.currentTimeMillis() - startTime;
            Log.e("aaa", time + "======应用缓存时间");
            callback.onFinished(totalSize, results);
        }
    }
}
