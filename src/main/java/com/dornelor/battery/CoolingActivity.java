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
 * degrees by which that cools it ("_cooling_"): one for each app closed, at most MAX_DEGREES.
 */
public class CoolingActivity extends FragmentActivity {
    public static final int RESULT_COOLED = 2;
    static final int MAX_DEGREES = 5;

    static int degreesFor(int closedApps) {
        return Math.min(closedApps, MAX_DEGREES);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivy_battery_cooling);
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<AppItem> apps = AppScanner.getInstance(this).scanApps();
        for (AppItem app : apps) {
            am.killBackgroundProcesses(app.packageName);
        }
        int degrees = degreesFor(apps.size());
        ((TextView) findViewById(R.id.ivy_battery_cooling_text)).setText(
                getString(R.string.ivy_battery_cooling_result, apps.size(), degrees));
        setResult(RESULT_COOLED, new Intent().putExtra("_cooling_", degrees));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }
}
