/*
 * Closes the background processes of every app that AppScanner reports and shows how many were
 * closed and by how many degrees. It then sets result code 2 with those degrees under "_cooling_"
 * and finishes itself two seconds later. The scan and the kills run on the main thread, after the
 * layout is set.
 */
package com.dornelor.battery;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dornelor.battery.model.AppItem;
import com.dornelor.battery.util.AppScanner;

import java.util.List;

/**
 * Cooling: closes the running apps that heat the battery and returns, with result code 2, the
 * degrees by which that cools it ("_cooling_"): one for each app closed, at most 5.
 */
public class CoolingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivy_battery_cooling);
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<AppItem> apps = AppScanner.getInstance(this).scanApps();
        for (AppItem app : apps) {
            am.killBackgroundProcesses(app.packageName);
        }
        // The degrees are capped at 5: three apps give 3, eight give 5, and an empty scan gives 0.
        int degrees = Math.min(apps.size(), 5);
        ((TextView) findViewById(R.id.ivy_battery_cooling_text)).setText(
                getString(R.string.ivy_battery_cooling_result, apps.size(), degrees));
        // The result is set now, before the delayed finish, so the caller receives it when the
        // screen closes.
        setResult(2, new Intent().putExtra("_cooling_", degrees));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }
}
