/*
 * Handles system broadcasts. Media mount and boot complete start SecurityService plainly. User
 * present starts it with the extra "on". Package install and removal update AppRepository; updates
 * and packages named under this app's own package are skipped. For a fresh install, the service is
 * also asked to lock the new package when the "lock_new" preference allows it, which it does by
 * default.
 */
package com.security.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.security.manager.core.AppRepository;
import com.security.manager.lib.ListViewUtils;

public class SecurityBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String act = intent.getAction();
        ListViewUtils.log("on receive " + intent.toString());
        // A switch on a null String throws NullPointerException, so every broadcast delivered here
        // must carry an action.
        switch (act) {
            case Intent.ACTION_MEDIA_MOUNTED:
                context.startService(new Intent(context, SecurityService.class));
                break;
            case Intent.ACTION_USER_PRESENT:
                context.startService(new Intent(context, SecurityService.class).putExtra("on",
                        true));
                break;
            case Intent.ACTION_PACKAGE_ADDED:
                if (intent.getDataString() != null
                        && !intent.getBooleanExtra(Intent.EXTRA_REPLACING,
                        false)) {
                    // The data string has the form "package:<name>"; for example
                    // "package:com.example.app" gives "com.example.app".
                    String insPackageName = intent.getDataString().substring(
                            "package:".length());
                    // startsWith also skips any package whose name merely begins with this app's
                    // package name, not only an exact match.
                    if (insPackageName.startsWith(context.getPackageName())) {
                        return;
                    }
                    AppRepository.add(context, insPackageName);
                    if (App
                            .getAppPreferences().getBoolean("lock_new", true)) {
                        // works=1 together with pkg hands the newly installed package name to the
                        // service.
                        context.startService(new Intent(context, SecurityService.class)
                                .putExtra("works", 1)
                                .putExtra("pkg", insPackageName));
                    }
                }
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                if (intent.getDataString() != null
                        && !intent.getBooleanExtra(Intent.EXTRA_REPLACING,
                        false)) {
                    String pkgName = intent.getDataString().substring(
                            "package:".length());
                    if (pkgName.startsWith(context.getPackageName())) {
                        return;
                    }
                    // The same prefix check and update check apply here, so only a real uninstall
                    // of another app removes it from the repository.
                    AppRepository.remove(pkgName);
                }
                break;
            case Intent.ACTION_BOOT_COMPLETED:
                context.startService(new Intent(context, SecurityService.class));
                break;
        }
    }
}
