/*
 * Binds each PermissionInfo to a permission_item row and turns a tap on an ungranted row into a
 * request. Usage access and drawing over other apps can only be granted in system settings, so
 * those taps open the matching settings screen. Other permissions go through the runtime request
 * with code 1, whose answer goes to the activity. The adapter changes no item itself, so a row
 * shows a new state only after its item is updated and the row is bound again.
 */
package com.norvomex.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvomex.adapter.BaseListAdapter;
import com.norvomex.ui.R;

import java.util.List;

/**
 * The permission centre's rows: title, description and state. A tap on a permission not yet
 * granted asks for it, or opens the settings screen that grants it.
 */
public class PermissionAdapter extends BaseListAdapter<PermissionInfo> {
    private final Activity activity;

    public PermissionAdapter(List<PermissionInfo> items, Activity activity) {
        super(items, activity);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. The texts, the state and the click listener are all set again below,
        // so nothing from the previous item remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.permission_item, parent, false);
        }
        final PermissionInfo info = items.get(position);
        ((TextView) convertView.findViewById(R.id.permission_title)).setText(info.title);
        ((TextView) convertView.findViewById(R.id.permission_des)).setText(info.description);
        TextView state = (TextView) convertView.findViewById(R.id.permission_state);
        state.setText(info.granted ? R.string.ivy_permission_granted : R.string.ivy_permission_allow);
        // A granted permission shows its state text disabled, and tapping its row does nothing.
        state.setEnabled(!info.granted);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!info.granted) {
                    request(info.permission);
                }
            }
        });
        return convertView;
    }

    private void request(String permission) {
        if (PermissionUtils.USAGE_ACCESS.equals(permission)) {
            activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        } else if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            // The package: URI opens this app's own overlay setting.
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        }
    }
}
