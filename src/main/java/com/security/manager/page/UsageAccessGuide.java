/*
 * Shows a long toast explaining the step, then opens the system usage-access settings. The
 * new-task flag is needed when the Context is not an Activity.
 */
package com.security.manager.page;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.privacy.lock.R;

/**
 * Takes the user to the usage-access settings, where the app lock is to be allowed to see the app
 * in front.
 */
public class UsageAccessGuide {
    public static void show(Context context) {
        Toast.makeText(context, R.string.security_usage_access, Toast.LENGTH_LONG).show();
        context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
