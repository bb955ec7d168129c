/*
 * Tests the floating ball service and its FloatActivity panel against shadowed memory figures,
 * usage events, running processes and system settings. The ball is a window added by
 * MyFloatService that shows while the home app is in front and displays memory use as a
 * percentage. Its panel lists running apps, boosts them and flips Wi-Fi, ringer, brightness,
 * location and data settings. The private percentText fields are read by reflection to check the
 * shown figures.
 */
package com.norvomex.mobi.clear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.norvomex.mobi.clear.activity.FloatActivity;
import com.norvomex.mobi.clear.activity.FloatCircleView;
import com.norvomex.mobi.clear.activity.MyFloatService;
import com.norvomex.mobi.clear.activity.SaomiaoService;
import com.norvomex.mobi.clear.activity.FloatWaterView;
import com.norvomex.mobi.clear.task.MemoryUtils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets what ActivityManager.getMemoryInfo reports: total and available bytes.
     */
    private void memory(long total, long available) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = available;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /**
     * Records a move-to-foreground usage event stamped now, so the newest event names the app in
     * front.
     */
    private void toFront(String packageName) {
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    @Test
    public void ballShowsMemoryUseOnTheHomeScreenHidesElsewhereAndOpensThePanel() throws Exception {
        ScanHost.installHome();
        // Used memory is total minus available: (4000 - 1000) * 100 / 4000 = 75, shown as 75%.
        memory(4000, 1000);
        toFront("com.android.launcher3");

        // The service is created and started, then the settle waits up to 5 s for its single
        // window.
        Robolectric.buildService(MyFloatService.class).create().startCommand(0, 1);
        ScanHost.settle(() -> ScanHost.windows().size() == 1, 5000);
        assertEquals(1, ScanHost.windows().size());
        FloatCircleView ball = (FloatCircleView) ScanHost.windows().get(0);
        Field text = FloatCircleView.class.getDeclaredField("percentText");
        text.setAccessible(true);
        assertEquals("75%", text.get(ball));

        toFront("com.example.game");
        // Once another app is in front, the ball's window is removed.
        ScanHost.settle(() -> ScanHost.windows().isEmpty(), 5000);
        assertTrue(ScanHost.windows().isEmpty());

        // The removed view still answers a click by opening FloatActivity from the application
        // context.
        ball.performClick();
        Intent panel = shadowOf(app).getNextStartedActivity();
        assertEquals(FloatActivity.class.getName(), panel.getComponent().getClassName());
    }

    @Test
    public void panelListsTheRunningAppsAndItsBoostKillsThemAndShowsTheNewFigure() throws Exception {
        // The shadowed total is the one MemoryUtils reports, so the expected percentage below is
        // computed from the same figure; half of it is available.
        long total = MemoryUtils.getTotalMemory();
        memory(total, total / 2);
        ScanHost.installApp("com.example.game", 1, 0, 0);
        ScanHost.runApp("com.example.game", 2048);
        ScanHost.scan(() -> SaomiaoService.processItems.size() == 1);
        FloatActivity panel = Robolectric.buildActivity(FloatActivity.class).setup().get();
        // The running game is the only app in the panel's horizontal list.
        assertEquals(1, ((com.norvomex.mobi.clear.activity.HorizontalListView) panel.findViewById(R.id.horizontal_listview)).getChildCount());

        panel.findViewById(R.id.water_view).performClick();
        ImageView particle = panel.findViewById(R.id.iv_q1);
        // The test waits up to 15 s for fl_dian to be hidden, then up to 3 s for iv_q1 to return
        // to full alpha.
        ScanHost.settle(() -> panel.findViewById(R.id.fl_dian).getVisibility() == View.GONE, 15000);
        assertEquals(View.GONE, panel.findViewById(R.id.fl_dian).getVisibility());
        ScanHost.settle(() -> particle.getAlpha() == 1f, 3000);
        assertEquals(1f, particle.getAlpha(), 0.01f);
        FloatWaterView water = panel.findViewById(R.id.water_view);
        assertTrue(water.isShown());
        Field text = FloatWaterView.class.getDeclaredField("percentText");
        text.setAccessible(true);
        // The new figure subtracts the freed 2048 kB from used memory: with a total of 10485760
        // bytes, (10485760 - 5242880 - 2097152) * 100 / 10485760 = 30, so 30%.
        assertEquals((total - total / 2 - 2048L * 1024) * 100 / total + "%", text.get(water));
        assertEquals(1, ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().size());
    }

    @Test
    public void eachToggleChangesItsSettingAndItsIcon() throws Exception {
        memory(4000, 1000);
        // Brightness mode 0 is manual mode, starting at level 100.
        Settings.System.putInt(app.getContentResolver(), "screen_brightness_mode", 0);
        Settings.System.putInt(app.getContentResolver(), "screen_brightness", 100);
        FloatActivity panel = Robolectric.buildActivity(FloatActivity.class).setup().get();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        boolean wifiOn = wifi.isWifiEnabled();
        panel.findViewById(R.id.ll_wifi).performClick();
        assertNotEquals(wifiOn, wifi.isWifiEnabled());

        int ringer = audio.getRingerMode();
        panel.findViewById(R.id.ll_shengyin).performClick();
        assertNotEquals(ringer, audio.getRingerMode());

        ImageView brightness = panel.findViewById(R.id.iv_xianshi);
        panel.findViewById(R.id.ll_xianshi).performClick();
        // One tap on the brightness toggle sets level 254 and the xianshi_gao icon, and a newly
        // opened panel shows that icon from the stored setting.
        assertEquals(254, Settings.System.getInt(app.getContentResolver(), "screen_brightness"));
        assertEquals(R.drawable.xianshi_gao, shadowOf(brightness.getDrawable()).getCreatedFromResId());
        FloatActivity reopened = Robolectric.buildActivity(FloatActivity.class).setup().get();
        assertEquals(R.drawable.xianshi_gao, shadowOf(((ImageView) reopened.findViewById(R.id.iv_xianshi)).getDrawable()).getCreatedFromResId());

        panel.findViewById(R.id.ll_gps).performClick();
        // The location and data toggles do not change settings themselves: one opens the location
        // settings screen and the other starts an explicit component.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(panel).getNextStartedActivity().getAction());
        panel.findViewById(R.id.ll_liuliang).performClick();
        assertNotNull(shadowOf(panel).getNextStartedActivity().getComponent());
    }
}
