/*
 * Robolectric checks of the battery features. Each test seeds fake apps through ScanHost and
 * builds an activity or service. It waits with ScanHost.settle where work runs later, then reads
 * the outcome from views, the last killed background package, result codes or posted
 * notifications.
 */
package com.dornelor.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelor.security.free.LodingActivity;
import com.norvomex.mobi.clear.ScanHost;
import com.norvomex.module.charge.saver.service.BatteryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Running processes as the host gives them, beside this app's own: user apps and a system app. */
    private void runningApps(String... packages) {
        for (String name : packages) {
            if (!name.startsWith("android")) {
                ScanHost.installApp(name, 1, 0, 0);
            }
            ScanHost.runApp(name, 1);
        }
    }

    /**
     * The shadow ActivityManager keeps only the latest package passed to killBackgroundProcesses,
     * so this shows the last app closed, not all of them.
     */
    private String lastKilled() {
        return shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
    }

    @Test
    public void saverListsTheRunningAppsAndCleansOnlyTheCheckedOnes() {
        runningApps("com.example.game", "com.example.video", "android");
        ActivityController<BatteryCleanActivity> controller = Robolectric.buildActivity(BatteryCleanActivity.class).setup();
        BatteryCleanActivity saver = controller.get();
        ListView list = saver.findViewById(R.id.ivy_battery_clean_list);
        ScanHost.settle(() -> list.getAdapter() != null, 8000);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2", ((TextView) saver.findViewById(R.id.ivy_battery_stats_num)).getText().toString());

        // Row order is not fixed, so the video app's index is found first; clicking it unchecks
        // that row, which leaves only the game to clean.
        int video = "com.example.video".equals(((com.dornelor.battery.model.AppItem) list.getAdapter().getItem(0)).packageName) ? 0 : 1;
        shadowOf(list).performItemClick(video);
        saver.findViewById(R.id.ivy_battery_clean_btn).performClick();
        View finish = saver.findViewById(R.id.ivy_battery_clean_finish);
        ScanHost.settle(() -> finish.getVisibility() == View.VISIBLE, 15000);
        assertEquals(View.VISIBLE, finish.getVisibility());
        assertEquals("1", ((TextView) saver.findViewById(R.id.ivy_battery_clean_apps_num)).getText().toString());
        assertEquals("com.example.game", lastKilled());

        finish.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(saver).getResultCode());
    }

    @Test
    public void coolingClosesTheRunningAppsAndReturnsTheDegrees() {
        runningApps("com.example.game", "com.example.video");
        CoolingActivity cooling = Robolectric.buildActivity(CoolingActivity.class).setup().get();
        // Setup alone is enough for cooling to set its result; the -1 default tells a missing
        // extra apart from a real value.
        assertEquals(2, shadowOf(cooling).getResultCode());
        assertEquals(2, shadowOf(cooling).getResultIntent().getIntExtra("_cooling_", -1));
        assertNotNull(lastKilled());
    }

    /**
     * The scale is 100, so the level reads directly as a percentage; a plugged value of 0 means
     * running on battery.
     */
    private static Intent battery(int plugged, int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    @Test
    public void chargerShowsTheChargeSaverNotificationAndUnpluggingRemovesIt() {
        Robolectric.buildActivity(LodingActivity.class).setup();
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_PLUGGED_AC, 42));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ScanHost.settle(() -> false, 100);
        // The splash screen starts several services, so the loop skips the other recorded starts
        // until it finds BatteryService's intent.
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !BatteryService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        // Robolectric only records service starts, so the service is built by hand from the found
        // intent and given start id 1.
        Robolectric.buildService(BatteryService.class, start).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(BatteryService.NOTIFICATION_ID);
        assertEquals(app.getString(R.string.app_name), shadowOf(shown).getContentTitle().toString());
        assertEquals("42%", shadowOf(shown).getContentText().toString());

        // An unplugged sticky update, with plugged 0, must remove the notification.
        app.sendStickyBroadcast(battery(0, 43));
        ScanHost.settle(() -> false, 100);
        assertNull(shadowOf(manager).getNotification(BatteryService.NOTIFICATION_ID));
    }
}
