/*
 * Lists running app processes and reports each one's private dirty memory as a FileInfo. It skips
 * ignored packages, names with the prefix in the check below, and system apps. The list and total
 * are rebuilt on each execute and passed to onFinished, even after a cancel.
 */
package com.norvomex.mobi.clear.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import com.norvomex.mobi.clear.d.FileInfo;
import com.norvomex.mobi.clear.e.AppSettings;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.List;

public class RamTask extends CleanTask {
	private long totalSize;
	private ArrayList<FileInfo> results;

	public RamTask(Context ctx, TaskCallback cb) {
		super(ctx, cb, "RamTask");
	}

	@Override
	void execute() {
		results = new ArrayList<FileInfo>();
		totalSize = 0;
		List<String> whitelist = AppSettings.getIgnoredPackages(context);
		List<AndroidAppProcess> appProcesses = AndroidProcesses.getRunningAppProcesses();
		for (AndroidAppProcess appProcess : appProcesses) {
			int pid = appProcess.pid;
			String packageName = appProcess.name;
			if (!whitelist.contains(packageName) && !packageName.startsWith("com.dornelor")) {
				addRunningApp(packageName, pid);
			}
			if (cancelled) {
				if (callback != null) {
					callback.onCancelled();
				}
				break;
			}
		}
		if (callback != null) {
			callback.onFinished(totalSize, results);
		}
	}

	private void addRunningApp(String packageName, int pid) {
		try {
			// A process name that is not an installed package makes this call throw, and the catch
			// below then skips that process.
			ApplicationInfo ai = packageManager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
			// Apps with the system flag are dropped here, using the same test as AppSizeTask.
			if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
				return;
			}
			Debug.MemoryInfo[] dmis = activityManager.getProcessMemoryInfo(new int[]{pid});
			// Private dirty memory is reported in kilobytes, and the next lines turn it into
			// bytes. For example, 2048 KB gives 2,097,152 bytes.
			int privateDirty = dmis[0].getTotalPrivateDirty();
			Drawable icon = packageManager.getApplicationIcon(ai);
			String title = (String) packageManager.getApplicationLabel(ai);
			FileInfo fi = new FileInfo(true, icon, title, privateDirty * 1024, packageName);
			totalSize += fi.size;
			results.add(fi);
			if (callback != null) {
				callback.onItemScanned(fi, fi.size);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
