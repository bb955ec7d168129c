/*
 * Robolectric checks of the app shell: splash, main screen and side menu, shortcut prompts, the
 * scan result page with its notification and cooling, the animated virus scan's pause handling,
 * settings switches and the permission centre. Helpers drain the started-service queue and count
 * launcher shortcut broadcasts. Scan data comes from ScanHost, which fills SaomiaoService's static
 * lists.
 */
package com.dornelor.security.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dornelor.battery.BatteryCleanActivity;
import com.dornelor.battery.CoolingActivity;
import com.norvomex.activity.PermissionCenterActivity;
import com.norvomex.call.record.CallRecordActivity;
import com.norvomex.mobi.clear.ScanHost;
import com.norvomex.mobi.clear.activity.AllFileActivity;
import com.norvomex.mobi.clear.activity.AppMngActivity;
import com.norvomex.mobi.clear.activity.MyFloatService;
import com.norvomex.mobi.clear.activity.SaomiaoService;
import com.norvomex.module.charge.saver.service.BatteryService;
import com.norvomex.util.PrefsUtil;
import com.security.manager.App;
import com.security.manager.SecurityPatternActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import security.ivymobi.com.commonlib.notify.IntBox;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each getNextStartedService call removes an entry, so a later call sees only starts made
     * since this one.
     */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /**
     * The broadcast list is not consumed, so this counts every shortcut broadcast sent so far in
     * the test.
     */
    private long shortcuts() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
    }

    @Test
    public void splashStartsTheServicesMakesTheShortcutsOnceAndOpensTheMainScreen() {
        LodingActivity splash = Robolectric.buildActivity(LodingActivity.class).setup().get();
        // containsAll allows other service starts besides these three.
        assertTrue(startedServices().containsAll(java.util.Arrays.asList(SaomiaoService.class.getName(),
                BatteryService.class.getName(), MyFloatService.class.getName())));
        assertEquals(4L, shortcuts());
        // The splash finishes itself after a delay, so the wait allows up to 5 s before its next
        // start is read.
        ScanHost.settle(() -> splash.isFinishing(), 5000);
        assertEquals(SecurityActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A second launch sends no new shortcuts, so the count stays at 4; shortcut creation is
        // remembered across launches.
        Robolectric.buildActivity(LodingActivity.class).setup();
        assertEquals(4L, shortcuts());
    }

    @Test
    public void sideMenuRowsOpenTheirScreensAndTheLevelComesBack() {
        SecurityActivity main = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.side_menu);
        String[] expected = {VirusKillerActivity.class.getName(), BatteryCleanActivity.class.getName(),
                SecurityPatternActivity.class.getName(), AllFileActivity.class.getName(),
                CallRecordActivity.class.getName(), AppMngActivity.class.getName(), SecuritySettings.class.getName()};
        // Rows 0 to 6 map in order to the screens in expected; each start is taken off the queue
        // before the next row is clicked.
        for (int row = 0; row < expected.length; row++) {
            menu.getAdapter().getView(row, null, menu).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(expected[row], opened.getComponent().getClassName());
        }
        // Row 7 starts no screen but shows a dialog.
        menu.getAdapter().getView(7, null, menu).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        main.findViewById(R.id.bt_scan).performClick();
        assertEquals(ScannerResult.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Posting IntBox 1 on the default EventBus changes the level label to level_bad, so the
        // main screen listens for level events.
        EventBus.getDefault().post(new IntBox(1));
        assertEquals(app.getString(R.string.level_bad), ((TextView) main.findViewById(R.id.tv_level)).getText().toString());
    }

    @Test
    public void featureEntryOffersTheShortcutAndThenOpensTheFeature() {
        ActivityController<SecurityActivity> controller = Robolectric.buildActivity(SecurityActivity.class).setup();
        SecurityActivity main = controller.get();
        // The first open of a feature shows the "desktop" dialog fragment; accepting it sends one
        // shortcut broadcast and then starts the feature.
        main.findViewById(R.id.main_battery).performClick();
        ScanHost.settle(() -> false, 100);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("desktop");
        dialog.getDialog().findViewById(R.id.add_desktop_ok).performClick();
        ScanHost.settle(() -> false, 100);
        assertEquals(1L, shortcuts());
        assertEquals(BatteryCleanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scanResultShowsTheCardsTheLevelAndTheNotificationAndCoolingLowersTheTemperature() {
        // Battery temperature is given in tenths of a degree, so 350 is the 35℃ that cool_left
        // shows.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 350));
        ScanHost.installApp("com.example.one", 1, 0, 4096);
        ScanHost.runApp("com.example.one", 2);
        // scan waits until SaomiaoService holds exactly one cache item and one process item.
        ScanHost.scan(() -> SaomiaoService.cacheItems.size() == 1 && SaomiaoService.processItems.size() == 1);
        ActivityController<ScannerResult> controller = Robolectric.buildActivity(ScannerResult.class).setup();
        ScannerResult result = controller.get();
        ScanHost.settle(() -> false, 7000);
        assertEquals(View.VISIBLE, result.findViewById(R.id.layout_junk_clean).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.layout_ram_clean).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.layout_battery_saver).getVisibility());
        // The count of 3 matches the three visible cards: junk, RAM and battery saver.
        assertEquals("3", ((TextView) result.findViewById(R.id.wenti_num)).getText().toString());
        assertEquals("35℃", ((TextView) result.findViewById(R.id.cool_left)).getText().toString());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(100);
        assertEquals("com.ivybo.security.main", shadowOf(notification.contentIntent).getSavedIntent().getAction());

        result.findViewById(R.id.layout_cooling).performClick();
        Intent cooling = shadowOf(result).getNextStartedActivity();
        assertEquals(CoolingActivity.class.getName(), cooling.getComponent().getClassName());
        // This is the result shape CoolingActivity returns in the battery tests; 35 minus the 3
        // degrees returned gives 32.
        shadowOf(result).receiveResult(cooling, 2, new Intent().putExtra("_cooling_", 3));
        ScanHost.settle(() -> false, 1000);
        assertEquals("32℃", ((TextView) result.findViewById(R.id.cool_left)).getText().toString());

        // The subscriber is registered only around the pause, so it hears just the level the
        // result page posts when paused; 0 replaces its starting -1.
        LevelCatcher subscriber = new LevelCatcher();
        EventBus.getDefault().register(subscriber);
        controller.pause();
        EventBus.getDefault().unregister(subscriber);
        assertEquals(0, subscriber.level);
        // Static scan sizes are zeroed so later tests do not start with this scan's totals.
        SaomiaoService.cacheSize = 0;
        SaomiaoService.processSize = 0;
    }

    /** Hears the level that the scan result posts. */
    public static class LevelCatcher {
        int level = -1;

        /**
         * EventBus needs the subscriber method to be public.
         */
        @org.greenrobot.eventbus.Subscribe
        public void on(IntBox box) {
            level = box.value;
        }
    }

    @Test
    public void virusScanGoesOnAfterAPauseAndLeftInItsEndFadeOpensOneResultPage() {
        for (int i = 0; i < 13; i++) {
            ScanHost.installApp("com.example.app" + i, 1, 0, 0);
        }
        ScanHost.scan(() -> SaomiaoService.appItems.size() >= 13);
        ShadowChoreographer.setPaused(true); // animation frames come as the clock runs, as on a phone
        ActivityController<VirusKillerActivity> controller = Robolectric.buildActivity(VirusKillerActivity.class).setup();
        TextView scanning = controller.get().findViewById(R.id.security_virus_scanning);
        // Time moves only through this looper: 1.5 s of scanning, a 3 s pause, then resume. The
        // scan must carry on to its end text rather than stall.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(1500));
        controller.pause();
        looper.idleFor(Duration.ofMillis(3000));
        controller.resume();
        // Steps in 100 ms slices until the end text appears; the loop never ends if the scan does
        // not resume.
        while (!scanning.getText().toString().equals(app.getString(R.string.security_virus_kill_end))) {
            looper.idleFor(Duration.ofMillis(100));
        }
        // Leaving during the end fade must hold back the result page, so nothing may start during
        // 2 s in the paused state.
        controller.pause();
        looper.idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.resume();
        looper.idleFor(Duration.ofMillis(3000));
        assertEquals(VirusKillerResultActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // A second empty read shows that exactly one result page started after resume.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void virusScanLeftWithBackStopsSpinning() {
        ShadowChoreographer.setPaused(true);
        ActivityController<VirusKillerActivity> controller = Robolectric.buildActivity(VirusKillerActivity.class).setup();
        View spinner = controller.get().findViewById(R.id.virus_scan_img);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(200));
        controller.get().findViewById(R.id.layout_back).performClick();
        controller.pause().stop().destroy();
        // After back and destroy, the spinner's angle must stay fixed while 300 ms more pass,
        // which shows its animation stopped.
        float angle = spinner.getRotation();
        looper.idleFor(Duration.ofMillis(300));
        assertEquals(angle, spinner.getRotation(), 0f);
    }

    @Test
    public void settingsSwitchTheBallAndTheLockingOfNewApps() {
        SecuritySettings settings = Robolectric.buildActivity(SecuritySettings.class).setup().get();
        Switch ball = settings.findViewById(R.id.switch_float);
        // The ball switch starts checked. One click stores false under KEY_FLOAT and stops
        // MyFloatService; a second click starts the service again.
        assertTrue(ball.isChecked());
        ball.performClick();
        // The default of true makes a missing key fail the check.
        assertFalse((Boolean) PrefsUtil.getValue(app, "settings", "KEY_FLOAT", true));
        assertEquals(MyFloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ball.performClick();
        assertTrue(startedServices().contains(MyFloatService.class.getName()));

        ((Switch) settings.findViewById(R.id.switch_lock_new)).performClick();
        // lock_new is read with a default of true, so only a stored false passes.
        assertFalse(App.getAppPreferences().getBoolean("lock_new", true));
        settings.findViewById(R.id.settings_ignore).performClick();
        assertEquals("com.norvomex.mobi.clear.activity.IgnoreActivity",
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionCentreListsThePermissionsAndEnablesOkWhenAllAreGranted() {
        ActivityController<PermissionCenterActivity> controller = Robolectric.buildActivity(PermissionCenterActivity.class).setup();
        ListView list = controller.get().findViewById(com.norvomex.ui.R.id.listview);
        // Footer rows are excluded, which leaves five permission rows.
        assertEquals(5, list.getAdapter().getCount() - list.getFooterViewsCount());
        Button ok = controller.get().findViewById(com.norvomex.ui.R.id.permission_ok);
        assertFalse(ok.isEnabled());

        // Three runtime permissions plus overlay drawing are what turn OK on; the pause and resume
        // make the screen check again.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertTrue(controller.get().isFinishing());
    }
}
