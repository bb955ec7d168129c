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
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norvomex.mobi.clear.activity.FloatActivity;
import com.norvomex.mobi.clear.activity.FloatCircleView;
import com.norvomex.mobi.clear.activity.MyFloatService;
import com.norvomex.mobi.clear.activity.SaomiaoService;
import com.norvomex.mobi.clear.d.FileInfo;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void memory(long total, long available) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = available;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private void toFront(String packageName) {
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    private List<View> overlay() {
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                app.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    @Test
    public void ballShowsMemoryUseOnTheHomeScreenHidesElsewhereAndOpensThePanel() throws Exception {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.processName = "com.example.launcher";
        home.activityInfo.name = "Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        memory(4000, 1000);
        toFront("com.example.launcher");

        Robolectric.buildService(MyFloatService.class).create().startCommand(0, 1);
        ScanHost.settle(() -> overlay().size() == 1, 5000);
        assertEquals(1, overlay().size());
        FloatCircleView ball = (FloatCircleView) overlay().get(0);
        Field text = FloatCircleView.class.getDeclaredField("percentText");
        text.setAccessible(true);
        assertEquals("75%", text.get(ball));

        toFront("com.example.game");
        ScanHost.settle(() -> overlay().isEmpty(), 5000);
        assertTrue(overlay().isEmpty());

        ball.performClick();
        Intent panel = shadowOf(app).getNextStartedActivity();
        assertEquals(FloatActivity.class.getName(), panel.getComponent().getClassName());
    }

    @Test
    public void panelBoostKillsTheRunningAppsAndRunsTheParticlesToTheEnd() {
        memory(4000, 1000);
        SaomiaoService.processItems.clear();
        SaomiaoService.processItems.add(new FileInfo(true, null, "Game", 1000, "com.example.game"));
        SaomiaoService.processSize = 1000;
        ScanHost.installApp("com.example.game", 1, 0, 0);
        FloatActivity panel = Robolectric.buildActivity(FloatActivity.class).setup().get();
        assertEquals(1, ((com.norvomex.mobi.clear.activity.HorizontalListView) panel.findViewById(R.id.horizontal_listview)).getChildCount());

        panel.findViewById(R.id.water_view).performClick();
        ImageView particle = panel.findViewById(R.id.iv_q1);
        ScanHost.settle(() -> panel.findViewById(R.id.fl_dian).getVisibility() == View.GONE, 15000);
        assertEquals(View.GONE, panel.findViewById(R.id.fl_dian).getVisibility());
        ScanHost.settle(() -> particle.getAlpha() == 1f, 3000);
        assertEquals(1f, particle.getAlpha(), 0.01f);
        assertEquals("com.example.game", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }

    @Test
    public void eachToggleChangesItsSettingAndItsIcon() throws Exception {
        memory(4000, 1000);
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
        assertEquals(254, Settings.System.getInt(app.getContentResolver(), "screen_brightness"));
        assertEquals(R.drawable.xianshi_gao, shadowOf(brightness.getDrawable()).getCreatedFromResId());
        Robolectric.buildActivity(FloatActivity.class).setup();
        FloatActivity reopened = Robolectric.buildActivity(FloatActivity.class).setup().get();
        assertEquals(R.drawable.xianshi_gao, shadowOf(((ImageView) reopened.findViewById(R.id.iv_xianshi)).getDrawable()).getCreatedFromResId());

        panel.findViewById(R.id.ll_gps).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(panel).getNextStartedActivity().getAction());
        panel.findViewById(R.id.ll_liuliang).performClick();
        assertNotNull(shadowOf(panel).getNextStartedActivity().getComponent());
    }
}
