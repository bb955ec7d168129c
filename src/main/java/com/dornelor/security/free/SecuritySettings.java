/*
 * Shows two switches and two buttons. The float switch starts from AppSettings.isFloatEnabled;
 * each flip stores the new value and starts or stops MyFloatService to match. The lock-new switch
 * reads and writes its flag in App's preferences. One button opens IgnoreActivity and the other
 * just closes the screen.
 */
package com.dornelor.security.free;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.norvomex.mobi.clear.activity.IgnoreActivity;
import com.norvomex.mobi.clear.activity.MyFloatService;
import com.norvomex.mobi.clear.e.AppSettings;
import com.norvomex.util.PrefsUtil;
import com.security.manager.App;

import security.ivymobi.com.commonlib.BaseActivity;

/**
 * Settings: the floating ball ("settings"/"KEY_FLOAT"), the locking of newly installed apps
 * ("cf"/"lock_new") and the entry to the cleaner's ignore list.
 */
public class SecuritySettings extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_security_settings);
        Switch floatSwitch = findView(R.id.switch_float);
        // setChecked runs before the listener is attached, so showing the stored state neither
        // rewrites it nor starts or stops the service.
        floatSwitch.setChecked(AppSettings.isFloatEnabled(this));
        floatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean on) {
                // Storing the value and starting or stopping the service happen together on every
                // flip, so the saved choice and the running service stay in step.
                PrefsUtil.putValue(SecuritySettings.this, "settings", "KEY_FLOAT", on);
                Intent service = new Intent(SecuritySettings.this, MyFloatService.class);
                if (on) {
                    startService(service);
                } else {
                    stopService(service);
                }
            }
        });
        Switch lockNewSwitch = findView(R.id.switch_lock_new);
        // With nothing stored yet, the switch shows on.
        lockNewSwitch.setChecked(App.getAppPreferences().getBoolean("lock_new", true));
        lockNewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean on) {
                // apply writes to disk in the background, but the in-memory value changes at once,
                // so the next read sees the new state.
                App.getAppPreferences().edit().putBoolean("lock_new", on).apply();
            }
        });
        findView(R.id.settings_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SecuritySettings.this, IgnoreActivity.class));
            }
        });
        findView(R.id.settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
