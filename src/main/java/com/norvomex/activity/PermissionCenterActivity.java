/*
 * Shows a full-screen list of the permissions that PermissionUtils reports for this app and marks
 * as supported, each with a localized title and description, and launches a caller-supplied intent
 * action when the user leaves. onCreate builds the PermissionInfo list once. onResume re-reads
 * every grant state each time the screen returns to the foreground, enables OK only when all are
 * granted, and then creates or refreshes the list adapter. Skip, OK and Back each launch the
 * action taken from the "permission_intent_action" extra before the activity closes.
 */
package com.norvomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norvomex.permission.PermissionAdapter;
import com.norvomex.permission.PermissionInfo;
import com.norvomex.permission.PermissionUtils;
import com.norvomex.ui.R;

import java.util.ArrayList;

/**
 * Desc: 权限中心
 */
public class PermissionCenterActivity extends FragmentActivity implements View.OnClickListener {

    private ListView listView;
    private Button okButton;
    private TextView skipButton;

    private PermissionAdapter adapter;

    /**
     * Action to start when leaving; null or empty means nothing is started.
     */
    private String action;

    /**
     * Filled once in onCreate; onResume later updates these same objects in place and then
     * notifies the adapter.
     */
    private ArrayList<PermissionInfo> permissions = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentView(R.layout.permission_center_activity);

        // Must run before the listeners are attached below, since the button fields are null until
        // initViews assigns them.
        initViews();

        action = getIntent().getStringExtra("permission_intent_action");

        skipButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Unsupported entries are dropped here, so they never appear in the list and never affect
        // whether OK is enabled.
        String[] perms = PermissionUtils.getPermissions(this);
        for (String perm : perms) {
            if (PermissionUtils.isSupported(perm)) {
                permissions.add(createPermission(perm));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts true, so an empty permission list leaves OK enabled; one denied entry (for
        // example CAMERA false) disables it.
        boolean allGranted = true;
        for (PermissionInfo perm : permissions) {
            perm.granted = PermissionUtils.isGranted(this, perm.permission);
            allGranted = allGranted && perm.granted;
        }

        okButton.setEnabled(allGranted);

        // The first onResume after onCreate creates the adapter; later returns only refresh it
        // with the updated grant flags.
        if (adapter == null) {
            // 初始化
            adapter = new PermissionAdapter(permissions, this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    private PermissionInfo createPermission(String permission) {
        PermissionInfo info = new PermissionInfo();
        info.permission = permission;
        fillPermission(info);
        return info;
    }

    /**
     * Sets the grant flag, then matches the permission string against eight known names to pick
     * title and description resources; an unmatched name leaves both fields as they were. For the
     * usage-access and device-admin entries, every literal "%s" in the text is replaced with the
     * app's label by plain string replacement, not by format().
     */
    public void fillPermission(PermissionInfo p) {
        p.granted = PermissionUtils.isGranted(this, p.permission);
        String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();

        if (TextUtils.equals(p.permission, "ivy.permission.USAGE_ACCESS_SETTINGS")) {
            p.title = getString(R.string.ivy_permission_usage_access_settings_title);
            p.description = getString(R.string.ivy_permission_usage_access_settings_des).replace("%s", appName);
        } else if (TextUtils.equals(p.permission, "android.permission.RECORD_AUDIO")) {
            p.title = getString(R.string.ivy_permission_record_audio_title);
            p.description = getString(R.string.ivy_permission_record_audio_des);
        } else if (TextUtils.equals(p.permission, "android.permission.READ_CONTACTS")) {
            p.title = getString(R.string.ivy_permission_read_contacts_title);
            p.description = getString(R.string.ivy_permission_read_contacts_des);
        } else if (TextUtils.equals(p.permission, "android.permission.ACCESS_FINE_LOCATION")) {
            p.title = getString(R.string.ivy_permission_access_fine_location_title);
            p.description = getString(R.string.ivy_permission_access_fine_location_des);
        } else if (TextUtils.equals(p.permission, "android.permission.BIND_DEVICE_ADMIN")) {
            p.title = getString(R.string.ivy_permission_bind_device_admin_title);
            p.description = getString(R.string.ivy_permission_bind_device_admin_des).replace("%s", appName);
        } else if (TextUtils.equals(p.permission, "android.permission.CAMERA")) {
            p.title = getString(R.string.ivy_permission_camera_title);
            p.description = getString(R.string.ivy_permission_camera_des);
        } else if (TextUtils.equals(p.permission, "android.permission.SYSTEM_ALERT_WINDOW")) {
            p.title = getString(R.string.ivy_permission_system_alert_window_title);
            p.description = getString(R.string.ivy_permission_system_alert_window_des);
        } else if (TextUtils.equals(p.permission, "ivy.permission.access_service")) {
            p.title = getString(R.string.ivy_permission_access_service_title);
            p.description = getString(R.string.ivy_permission_access_service_des);
        }
    }

    public void hideStatusBar() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        // The footer is added in onCreate, before onResume calls setAdapter; older ListView
        // versions accept footer views only before an adapter is set.
        View headView = LayoutInflater.from(this).inflate(R.layout.permission_footview, null);
        listView.addFooterView(headView);
        okButton = (Button) findViewById(R.id.permission_ok);
        skipButton = (TextView) findViewById(R.id.permission_skip);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // Skip and OK behave the same: both start the action and close the screen.
        if (v.getId() == R.id.permission_skip) {
            openAction();
            finish();
        } else if (v.getId() == R.id.permission_ok) {
            openAction();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        openAction();
        // The action is started first, then the default handling closes the activity.
        super.onBackPressed();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK starts the target as its own task. If no activity handles the action,
     * the exception is caught and logged, so leaving the screen still works.
     */
    private void openAction() {
        if (!TextUtils.isEmpty(action)) {
            Intent intent = new Intent(action);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e) {
                Log.e("PermissionCenter", "not found activity for intent action=" + action);
            }
        }
    }
}
