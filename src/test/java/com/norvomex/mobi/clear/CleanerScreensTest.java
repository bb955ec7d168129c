/*
 * Drives each cleaning screen under Robolectric after a real SaomiaoService scan of seeded files,
 * apps and processes. A test seeds the device through ScanHost, scans, opens the screen with open,
 * reads its text views and taps its confirm button. It then waits for the next started intent
 * through waitForNextScreen, checking the sizes carried as extras and what was removed from disk,
 * the scan lists or the process list. Scan results live in SaomiaoService's static fields, so each
 * screen reads what the preceding scan left there.
 */
package com.norvomex.mobi.clear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvomex.mobi.clear.activity.AllFileActivity;
import com.norvomex.mobi.clear.activity.AppMngActivity;
import com.norvomex.mobi.clear.activity.ClearFileActivity;
import com.norvomex.mobi.clear.activity.IgnoreActivity;
import com.norvomex.mobi.clear.activity.SaomiaoService;
import com.norvomex.mobi.clear.activity.SpeedUpActivity;
import com.norvomex.mobi.clear.activity.SuccessActivity;
import com.norvomex.mobi.clear.d.FileInfo;
import com.norvomex.mobi.clear.e.AppSettings;
import com.norvomex.mobi.clear.e.SizeFormatter;

import host.ShadowDevicePackageManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CleanerScreensTest {

    /**
     * Builds and sets up the screen. When it is not opened from a scan, the intent carries
     * isSaomiao set to false; otherwise that extra is absent. The 1600 ms settle lets start-up
     * work on the main looper and worker threads finish before the test reads the views.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> cls, boolean fromScan) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (!fromScan) {
            intent.putExtra("isSaomiao", false);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        ScanHost.settle(() -> false, 1600);
        return controller;
    }

    private static Intent waitForNextScreen(Activity activity) {
        // A one-slot array lets the lambda store the intent it polled; the loop stops as soon as
        // an activity start is seen or after 8 s.
        Intent[] next = new Intent[1];
        ScanHost.settle(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 8000);
        assertNotNull(next[0]);
        return next[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void junkCleanDeletesTheCheckedFilesAndReportsTheSize() throws Exception {
        File apk = ScanHost.file("Download/game.apk", 5000);
        File log = ScanHost.file("crash.log", 3000);
        File left = ScanHost.file("Android/data/com.gone.app/left.bin", 2000);
        ScanHost.scan(() -> SaomiaoService.apkFileItems.size() == 1 && SaomiaoService.logItems.size() == 1
                && SaomiaoService.leftoverItems.size() == 1);

        ActivityController<ClearFileActivity> controller = open(ClearFileActivity.class, false);
        ClearFileActivity activity = controller.get();
        // Each group shows its own formatted size, and the header shows the sum 5000 + 3000 + 2000
        // = 10000 as a bare value, with the unit KB in a separate view.
        assertEquals(SizeFormatter.formatSize(5000), text(activity, R.id.apk_size));
        assertEquals(SizeFormatter.formatSize(3000), text(activity, R.id.log_size));
        assertEquals(SizeFormatter.formatSize(2000), text(activity, R.id.unload_size));
        assertEquals(SizeFormatter.formatSizeValue(10000), text(activity, R.id.tv_run_size_all));
        assertEquals("KB", text(activity, R.id.tv_danwei));

        ShadowDevicePackageManager.freeingMillis = 5000; // a phone slow to free the caches
        // The click must return within 2 s even though freeing is made to take 5 s, so the tap
        // must not wait for the freeing; the delay is set back to zero right after the tap.
        long tapped = System.currentTimeMillis();
        activity.findViewById(R.id.bt_queren).performClick();
        ShadowDevicePackageManager.freeingMillis = 0;
        assertTrue(System.currentTimeMillis() - tapped < 2000);
        Intent success = waitForNextScreen(activity);
        assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
        // The success intent carries the 10000 bytes freed, and the files, lists and scan total
        // are all cleared by the time it starts.
        assertEquals(10000, success.getLongExtra("size", -1));
        assertFalse(apk.exists() || log.exists() || left.exists());
        assertTrue(SaomiaoService.apkFileItems.isEmpty() && SaomiaoService.leftoverItems.isEmpty());
        assertEquals(0, SaomiaoService.getTotalSize());
        // The result code is checked after pause, showing the screen has set RESULT_OK by then.
        controller.pause();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void successScreenShowsWhatTheJunkCleanCountedUpAndFreed() throws Exception {
        ScanHost.file("Download/game.apk", 10000);
        ScanHost.scan(() -> SaomiaoService.apkFileItems.size() == 1);

        // Opened as from a scan, so the intent has no isSaomiao extra; another second of settling
        // passes before the header is read.
        ClearFileActivity activity = open(ClearFileActivity.class, true).get();
        ScanHost.settle(() -> false, 1000);
        assertEquals(SizeFormatter.formatSizeValue(10000), text(activity, R.id.tv_run_size_all));
        activity.findViewById(R.id.bt_queren).performClick();
        // The success screen is built from the very intent the clean produced and must repeat
        // 10000 as value and KB as unit.
        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class, waitForNextScreen(activity)).setup().get();
        assertEquals(SizeFormatter.formatSizeValue(10000), text(success, R.id.tv_clear_all));
        assertEquals("KB", text(success, R.id.clear_all_danwei));
    }

    @Test
    public void junkCleanWithNothingFoundGoesStraightToSuccess() {
        ScanHost.scan(() -> true);
        // An empty device gives empty lists; with nothing to show, the screen starts
        // SuccessActivity on its own with size 0, no tap needed.
        ScanHost.settle(() -> false, 300);
        Intent success = waitForNextScreen(open(ClearFileActivity.class, false).get());
        assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(0, success.getLongExtra("size", -1));
    }

    @Test
    public void cleanAllDeletesFilesAndReportsFilesAndMemory() throws Exception {
        File apk = ScanHost.file("Download/game.apk", 5000);
        File data = ScanHost.file("Android/data/com.example.one/data.bin", 7000);
        ScanHost.installApp("com.example.one", 4096, 0, 0);
        // 1 kB of private dirty memory is reported as 1024 bytes on the RAM row.
        ScanHost.runApp("com.example.one", 1);
        ScanHost.scan(() -> SaomiaoService.apkFileItems.size() == 1 && SaomiaoService.dataItems.size() == 1
                && SaomiaoService.appItems.size() == 1 && SaomiaoService.processItems.size() == 1);

        AllFileActivity activity = open(AllFileActivity.class, true).get();
        ScanHost.settle(() -> false, 2500);
        assertEquals(SizeFormatter.formatSize(5000), text(activity, R.id.apk_size));
        assertEquals(SizeFormatter.formatSize(7000), text(activity, R.id.data_size));
        assertEquals(SizeFormatter.formatSize(1024), text(activity, R.id.ram_size));
        // The header adds files and memory: 5000 + 7000 + 1024 = 13024. The installed code size of
        // 4096 is not part of it.
        assertEquals(SizeFormatter.formatSizeValue(12000 + 1024), text(activity, R.id.tv_run_size_all));
        activity.findViewById(R.id.bt_queren).performClick();
        Intent success = waitForNextScreen(activity);
        assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
        // Files and memory are reported apart: size_1 holds the 12000 file bytes and size_2 the
        // 1024 memory bytes.
        assertEquals(12000, success.getLongExtra("size_1", -1));
        assertEquals(1024, success.getLongExtra("size_2", -1));
        assertFalse(apk.exists() || data.exists());
        // Robolectric's ActivityManager shadow records the package last passed to
        // killBackgroundProcesses, which shows the running app was killed.
        assertEquals("com.example.one", shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }

    @Test
    public void ramBoostListsTheRunningAppsAndAfterNothingIsCheckedStillKillsTheCheckedOne() {
        ScanHost.installApp("com.example.game", 1, 0, 0);
        ScanHost.runApp("com.example.game", 2);
        ScanHost.scan(() -> SaomiaoService.processItems.size() == 1);
        ActivityController<SpeedUpActivity> controller = open(SpeedUpActivity.class, false);
        SpeedUpActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.listview);
        assertEquals("com.example.game", ((FileInfo) list.getAdapter().getItem(0)).packageName);
        // The item starts checked, so the first tap unchecks it and confirming only shows the
        // toast_null message; the second tap checks it again.
        list.getAdapter().getView(0, null, list).performClick();
        activity.findViewById(R.id.bt_queren).performClick();
        assertEquals(activity.getString(R.string.toast_null), ShadowToast.getTextOfLatestToast());

        list.getAdapter().getView(0, null, list).performClick();
        activity.findViewById(R.id.bt_queren).performClick();
        Intent success = waitForNextScreen(activity);
        // 2 kB of private dirty memory gives 2048 bytes freed, and the process list and its size
        // are cleared.
        assertEquals(2048, success.getLongExtra("size", -1));
        assertTrue(SaomiaoService.processItems.isEmpty());
        assertEquals(0, SaomiaoService.processSize);
        // The process list drops back to a single entry after the kill.
        assertEquals(1, ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().size());

        // under the success page the screen waits for its answer, then closes with the clean done
        controller.pause().stop();
        assertFalse(activity.isFinishing());
        // A result for request code 1 is what finishes the screen; pausing and stopping alone do
        // not.
        shadowOf(activity).receiveResult(success, 1, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void appManagerListsSearchesAndUninstalls() {
        ScanHost.installApp("com.example.one", 40960, 0, 0);
        ScanHost.installApp("com.example.two", 8192, 0, 0);
        ScanHost.scan(() -> SaomiaoService.appItems.size() == 2);

        AppMngActivity activity = open(AppMngActivity.class, true).get();
        ListView list = activity.findViewById(R.id.listview);
        // Both installed apps are listed, and the count text is the app_mng_num string formatted
        // with the count as a string.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.app_mng_num, "2"), text(activity, R.id.app_num));

        activity.findViewById(R.id.iv_setting).performClick();
        // Tapping iv_setting and settling comes before typing, and typing two filters the list to
        // the one matching package.
        ScanHost.settle(() -> false, 1200);
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("two");
        assertEquals(1, list.getAdapter().getCount());
        FileInfo two = (FileInfo) list.getAdapter().getItem(0);
        assertEquals("com.example.two", two.packageName);

        // The check is set on the data item directly instead of tapping its row; confirming starts
        // the system uninstall intent for that package.
        two.checked = true;
        activity.findViewById(R.id.bt_queren).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.two"), uninstall.getData());

        // The removal broadcast makes the screen drop the app: the count goes to 1, and the
        // filtered list, still searching for two, is empty.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.two")));
        ScanHost.settle(() -> false, 200);
        assertEquals(activity.getString(R.string.app_mng_num, "1"), text(activity, R.id.app_num));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void ignoreListTapAddsAndRemovesAndTheNextScanShowsIt() {
        ScanHost.installApp("com.example.one", 4096, 0, 0);
        ScanHost.installApp("com.example.three", 8192, 0, 0);
        ScanHost.scan(() -> SaomiaoService.appItems.size() == 2);

        IgnoreActivity activity = open(IgnoreActivity.class, true).get();
        ListView list = activity.findViewById(R.id.abs_list);
        // The first open does not fix the order of the two apps, so the row of com.example.three
        // is looked up before tapping it.
        int position = "com.example.three".equals(((FileInfo) list.getAdapter().getItem(0)).packageName) ? 0 : 1;
        list.getAdapter().getView(position, null, list).performClick();
        assertTrue(AppSettings.getIgnoredPackages(activity).contains("com.example.three"));

        // After a new scan, the ignored app is listed first and flagged whiteList; tapping it once
        // more takes it off the ignore list.
        ScanHost.scan(() -> SaomiaoService.appItems.size() == 2);
        IgnoreActivity reopened = open(IgnoreActivity.class, true).get();
        ListView relist = reopened.findViewById(R.id.abs_list);
        FileInfo first = (FileInfo) relist.getAdapter().getItem(0);
        assertEquals("com.example.three", first.packageName);
        assertTrue(first.whiteList);

        relist.getAdapter().getView(0, null, relist).performClick();
        assertFalse(AppSettings.getIgnoredPackages(activity).contains("com.example.three"));
    }
}
