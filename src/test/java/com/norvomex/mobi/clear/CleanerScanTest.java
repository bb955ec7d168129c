/*
 * Checks what one run of SaomiaoService puts into its static lists and size totals, from files,
 * apps and processes seeded through ScanHost. Each test seeds the device, starts the scan, waits
 * until the lists reach the expected counts, then compares sizes and flags. The first test scans a
 * second time after deleting a file, showing the lists are rebuilt rather than kept.
 */
package com.norvomex.mobi.clear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvomex.mobi.clear.activity.SaomiaoService;
import com.norvomex.mobi.clear.d.FileInfo;
import com.norvomex.mobi.clear.e.AppSettings;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CleanerScanTest {

    /**
     * Returns the first item with the given package name; get() throws NoSuchElementException when
     * none matches, so a missing app fails the test.
     */
    private static FileInfo find(List<FileInfo> items, String packageName) {
        return items.stream().filter(item -> packageName.equals(item.packageName)).findFirst().get();
    }

    @Test
    public void scanFillsEveryListFromTheDeviceAndASecondScanSeesADeletion() throws Exception {
        File apk = ScanHost.file("Download/game.apk", 5000);
        ScanHost.file("crash.log", 3000);
        ScanHost.file("Android/data/com.example.one/files/data.bin", 7000);
        ScanHost.file("Android/data/com.gone.app/left.bin", 2000);
        ScanHost.installApp("com.example.one", 40960, 1024, 512);
        ScanHost.installApp("com.example.two", 8192, 0, 0);
        ScanHost.runApp("com.example.one", 1024);
        ScanHost.runApp("com.example.two", 2048);
        AppSettings.addIgnoredPackage(RuntimeEnvironment.getApplication(), "com.example.two");
        // Adding the same package twice must leave one entry: indexOf equals lastIndexOf only when
        // it occurs at most once, and the whiteList check further down shows it is present.
        AppSettings.addIgnoredPackage(RuntimeEnvironment.getApplication(), "com.example.two");
        List<String> ignored = AppSettings.getIgnoredPackages(RuntimeEnvironment.getApplication());
        assertEquals(ignored.indexOf("com.example.two"), ignored.lastIndexOf("com.example.two"));

        ScanHost.scan(() -> SaomiaoService.appItems.size() == 2 && SaomiaoService.apkFileItems.size() == 1
                && SaomiaoService.leftoverItems.size() == 1 && SaomiaoService.dataItems.size() == 1
                && SaomiaoService.cacheItems.size() == 1 && SaomiaoService.logItems.size() == 1
                && SaomiaoService.processItems.size() == 1);

        assertEquals(5000, SaomiaoService.apkFileSize);
        assertEquals(apk.getAbsolutePath(), SaomiaoService.apkFileItems.get(0).path);
        assertEquals(3000, SaomiaoService.logSize);
        assertEquals("crash.log", SaomiaoService.logItems.get(0).name);
        assertEquals(2000, SaomiaoService.leftoverSize);
        assertTrue(SaomiaoService.leftoverItems.get(0).path.endsWith("Android/data/com.gone.app"));
        assertEquals(7000, SaomiaoService.dataSize);
        assertEquals(512, SaomiaoService.cacheSize);
        // App size is code plus data per app, without cache: 40960 + 1024 for one and 8192 for
        // two. The 512 bytes of cache appear only in cacheSize.
        assertEquals(40960 + 1024 + 8192, SaomiaoService.appSize);
        assertEquals(40960 + 1024, find(SaomiaoService.appItems, "com.example.one").size);
        assertFalse(find(SaomiaoService.appItems, "com.example.one").whiteList);
        assertTrue(find(SaomiaoService.appItems, "com.example.two").whiteList);
        assertEquals("com.example.one", SaomiaoService.processItems.get(0).packageName);
        // Only com.example.one is listed as a process, since two is ignored; its 1024 kB become
        // 1024 * 1024 bytes.
        assertEquals(1024 * 1024, SaomiaoService.processSize);
        // The total adds the file and cache groups, 17512 bytes here, and leaves out app and
        // process sizes.
        assertEquals(5000 + 3000 + 2000 + 7000 + 512, SaomiaoService.getTotalSize());

        assertTrue(apk.delete());
        ScanHost.scan(() -> SaomiaoService.appItems.size() == 2 && SaomiaoService.dataItems.size() == 1
                && SaomiaoService.logItems.size() == 1);
        // The second ready check says nothing of APKs, so the looper runs a further 300 ms before
        // the APK list is read.
        ScanHost.settle(() -> false, 300);
        assertTrue(SaomiaoService.apkFileItems.isEmpty());
        assertEquals(0, SaomiaoService.apkFileSize);
    }

    @Test
    public void onlyTheFirst25LogsAreListedAndCounted() throws Exception {
        for (int i = 0; i < 30; i++) {
            // Integer division puts files 0 to 14 in logs0 and 15 to 29 in logs1, so the cap is
            // checked across two folders.
            ScanHost.file("logs" + i / 15 + "/l" + i + ".log", 100);
        }
        ScanHost.scan(() -> SaomiaoService.logItems.size() == 25);
        // Running on after the count first reaches 25 shows that it stays there: 25 files of 100
        // bytes give 2500.
        ScanHost.settle(() -> false, 200);
        assertEquals(25, SaomiaoService.logItems.size());
        assertEquals(2500, SaomiaoService.logSize);
    }
}
