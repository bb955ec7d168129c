/*
 * Base worker thread for the scans. run reports onStart, runs the subclass's execute on this same
 * thread, and logs how long it took. Every callback therefore fires on the worker thread, not on
 * the UI thread.
 */
package com.norvomex.mobi.clear.task;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.norvomex.mobi.clear.d.FileInfo;

import java.util.ArrayList;

public abstract class CleanTask extends Thread {
	protected Context context;
	protected TaskCallback callback;
	/**
	 * Volatile so that a cancel from another thread is seen by the loops in execute, which check
	 * it between items.
	 */
	protected volatile boolean cancelled;

	protected ActivityManager activityManager;
	protected PackageManager packageManager;

	@Override
	public void run() {
		super.run();
		if (callback != null) {
			callback.onStart();
		}
		long time = System.currentTimeMillis();
		execute();
		long last = System.currentTimeMillis() - time;
		Log.e("rqy", "线程" + Thread.currentThread().getName() + "--time=" + last);
	}

	public CleanTask(Context ctx, TaskCallback cb, String taskName) {
		super(taskName);
		this.context = ctx;
		this.callback = cb;

		packageManager = ctx.getPackageManager();
		activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
	}

	public void cancel() {
		this.cancelled = true;
	}

	abstract void execute();

	/**
	 * The subclasses shown still call onFinished after onCancelled.
	 */
	public interface TaskCallback {
		void onStart();
		void onItemScanned(FileInfo info, long size);
		void onFinished(long totalSize, ArrayList<FileInfo> results);
		void onCancelled();
	}
}
