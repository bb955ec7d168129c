/*
 * Walks external storage from its root, looking for files ending in .apk or .log, and reports both
 * lists and their byte totals in a single onScanFinished call. Every top-level entry is scanned.
 * Inside each directory, only the first 20 entries that listFiles returns are visited,
 * recursively, so large trees are only partly covered. The running totals are kept in fields,
 * while the lists belong to one scan.
 */
package com.norvomex.mobi.clear.task;

import android.content.Context;
import android.text.TextUtils;

import com.norvomex.mobi.clear.R;
import com.norvomex.mobi.clear.d.FileInfo;
import com.norvomex.mobi.clear.e.SizeFormatter;

import java.io.File;
import java.util.ArrayList;

public class FileScanTask extends Thread {
    private Context context;
    private ScanCallback callback;

    private String rootPath;

    private long logSize = 0;
    private long apkSize = 0;

    public FileScanTask(Context context, ScanCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        scan();
    }

    void scan() {
        rootPath = MemoryUtils.getRootPath();
        File rootFile = new File(rootPath);
        // listFiles returns null when the root is missing or unreadable. scanFiles then still
        // reports empty lists and zero sizes.
        File[] files = rootFile.listFiles();
        scanFiles(files);
    }

    private void scanFiles(File[] files) {
        ArrayList<FileInfo> apkFileList = new ArrayList<>();
        ArrayList<FileInfo> logFileList = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                scanFile(file, apkFileList, logFileList);
            }
        }
        if (callback != null) {
            callback.onScanFinished(apkSize, logSize, apkFileList, logFileList);
        }
    }

    private void scanFile(File file, ArrayList<FileInfo> apkFileList, ArrayList<FileInfo> logFileList) {
        if (file == null || !file.exists() || !file.canRead()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            //每个目录最多扫描前20项
            int count = 0;
            for (File f : files) {
                count++;
                // Returning here ends the whole directory. With 25 entries, entries 21 to 25 and
                // everything under them are never visited, and which 20 are kept depends on the
                // order listFiles gives.
                if (count > 20) {
                    return;
                }
                scanFile(f, apkFileList, logFileList);
            }
        } else {
            // Empty files are skipped, so a zero-length .apk or .log never appears in the results.
            if (file.length() > 0) {
                collectFile(file, apkFileList, logFileList);
            }
        }
    }

    private void collectFile(File file, ArrayList<FileInfo> apkFileList, ArrayList<FileInfo> logFileList) {
        if (!file.isFile()) {
            return;
        }
        String fileName = file.getName();
        int lastDotIndex = fileName.lastIndexOf(".");
        if (lastDotIndex < 0) {
            return;
        }

        // The extension after the last dot is lower-cased. "Crash.LOG" gives "log", while "notes."
        // gives "" and is rejected below. A hidden file named ".apk" counts as an apk.
        String extension = fileName.substring(lastDotIndex + 1, fileName.length()).toLowerCase();
        if (TextUtils.isEmpty(extension)) {
            return;
        }
        if ("apk".equals(extension)) {
            FileInfo fileInfo = new FileInfo(file.getAbsolutePath(), file.getName(), SizeFormatter.formatTime(file.lastModified()), true, SizeFormatter.getApkIcon(context, file.getAbsolutePath()), file.length());
            apkSize += file.length();
            apkFileList.add(fileInfo);
        }

        if ("log".equals(extension)) {
            FileInfo fileInfo = new FileInfo(file.getAbsolutePath(), file.getName(), SizeFormatter.formatTime(file.lastModified()), true, context.getResources().getDrawable(R.drawable.log_file), file.length());
            logSize += file.length();
            logFileList.add(fileInfo);
        }
    }

    public interface ScanCallback {
        void onScanFinished(long apkSize, long logSize, ArrayList<FileInfo> apkList, ArrayList<FileInfo> logList);
    }

}
