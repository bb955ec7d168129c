/*
 * Decides which permissions the permission centre lists and checks the state of each one.
 * getPermissions keeps only what the manifest requests, with usage access first and the rest in
 * SHOWN order. isGranted checks each kind in its own way, because usage access and overlay drawing
 * are not ordinary runtime permissions. hasUsagePermission and hasPermission only call isGranted.
 */
package com.norvomex.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.security.manager.lib.ListViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The permissions that the app's features need, and whether they are granted. Usage access is
 * the pseudo-permission USAGE_ACCESS.
 */
public class PermissionUtils {
    /**
     * No platform permission has this name. It marks usage access only within these classes and
     * PermissionAdapter.
     */
    public static final String USAGE_ACCESS = "ivy.permission.USAGE_ACCESS_SETTINGS";
    private static final List<String> SHOWN = Arrays.asList(Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.SYSTEM_ALERT_WINDOW);

    /**
     * The permissions of the list that the app's manifest asks for, usage access first.
     */
    public static String[] getPermissions(Context context) {
        List<String> result = new ArrayList<>();
        try {
            String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest asks for nothing, which gives an
            // empty list.
            List<String> asked = requested == null ? new ArrayList<String>() : Arrays.asList(requested);
            // Usage access is listed when the manifest asks for PACKAGE_USAGE_STATS.
            if (asked.contains(Manifest.permission.PACKAGE_USAGE_STATS)) {
                result.add(USAGE_ACCESS);
            }
            for (String permission : SHOWN) {
                if (asked.contains(permission)) {
                    result.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup fails before anything is added, so an empty array is returned.
            e.printStackTrace();
        }
        return result.toArray(new String[0]);
    }

    /**
     * Whether this device has the permission: usage access from Android 5.
     */
    public static boolean isSupported(String permission) {
        // Every other permission counts as supported.
        return !USAGE_ACCESS.equals(permission) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isGranted(Context context, String permission) {
        if (USAGE_ACCESS.equals(permission)) {
            return !ListViewUtils.needsUsageAccess(context);
        }
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            // Before Android 6, overlay drawing is granted at install, so it counts as granted
            // there.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasUsagePermission(Context context) {
        return isGranted(context, USAGE_ACCESS);
    }

    public static boolean hasPermission(Context context, String permission) {
        return isGranted(context, permission);
    }
}
