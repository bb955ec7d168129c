/*
 * Shows the lockable-app list for the active profile. setupContent reads the active profile's name
 * and id from SafeDB. It then reuses the AppLockFragment tagged "fragment", or creates one with
 * the profile id, name and hide flag. After that it checks usage access and loads any extra config
 * data from the SDK. hideFlag comes from the launching intent or from saved state and is written
 * back on save. onPause has the fragment save the profile through lockService. After the service
 * connects, lockService is refreshed if the profile was upgraded.
 */
package com.security.manager;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.android.client.AndroidSdk;
import com.privacy.lock.R;
import com.security.manager.data.ConfigLoader;
import com.security.manager.core.LockSettings;
import com.security.manager.core.ProfileManager;
import com.security.manager.lib.ListViewUtils;
import com.security.manager.lib.io.SafeDB;
import com.security.manager.page.AppLockFragment;
import com.security.manager.page.MenuState;
import com.security.manager.page.UsageAccessGuide;

public class SecurityAppLock extends ClientActivitySecurity {

    AppLockFragment fragment;
    Toolbar toolbar;
    boolean hideFlag;
    private String profileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("rqy", "SecurityAppLock onCreate");
    }

    @TargetApi(21)
    public void checkUsageAccess() {
        // On Lollipop and later, the guide appears only when usage access is needed and some
        // activity can handle the usage-access settings intent. On older versions no prompt is
        // shown and a single analytics event is logged, guarded by the reported flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (ListViewUtils.needsUsageAccess(this)) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // An empty result means there is no settings screen to send the user to, so the
                // guide is skipped.
                boolean hasStartUsageIntent = getPackageManager().queryIntentActivities(intent,
                        0).size() > 0;
                if (hasStartUsageIntent) {
                    UsageAccessGuide.show(this);
                }

            }
        } else if (!LockSettings.isPermissionReported()) {
            AnalyticsTracker.logEvent("权限", "权限开启", "权限开启", 1L);
            LockSettings.setPermissionReported(true);
        }
    }


    @Override
    protected void handleIntent(Intent intent) {
        // Defaults to false when the launching intent carries no "hide" extra.
        hideFlag = intent.getBooleanExtra("hide", false);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        hideFlag = savedInstanceState.getBoolean("hide");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("hide", hideFlag);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        if (ProfileManager.isProfileUpgraded()) {
            try {
                // A refresh failure is printed and ignored so that the connection still completes.
                lockService.refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setupContent() {
        Log.e("rqy", "fragment=" + fragment);
        setContentView(R.layout.security_slidemenu_data);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar();
        MenuState.currentMenu = 0;
        setupToolbar(R.string.security_lock_app);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        profileName = SafeDB.getInstance().getString("active_profile",
                "Default");
        // Falls back to the name "Default" and id 1 when no active profile is stored.
        long profileId = SafeDB.getInstance().getLong("active_profile_id", 1L);
        fragment = (AppLockFragment) getFragmentManager()
                .findFragmentByTag("fragment");
        // After recreation the FragmentManager restores the tagged fragment with its original
        // arguments, so a new one is created only when none exists.
        if (fragment == null) {
            fragment = new AppLockFragment();
            Bundle args = new Bundle();
            args.putLong("profile_id", profileId);
            args.putString("profile_name", profileName);
            args.putBoolean("hide", hideFlag);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, "fragment")
                    .commit();
        }
        checkUsageAccess();
        handleExtraData();
    }

    @Override
    protected void onPause() {
        // The profile is saved on every pause, so changes are written whenever the user leaves the
        // screen.
        fragment.saveProfile(profileName, lockService);
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    private void initToolbar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item closes the screen. The method returns false for every item, home
        // included.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    private void handleExtraData() {
        String data = AndroidSdk.getExtraData();
        // Config data is loaded only when the SDK returns some.
        if (data != null) {
            ConfigLoader.load(this, data);
        }
    }

}
