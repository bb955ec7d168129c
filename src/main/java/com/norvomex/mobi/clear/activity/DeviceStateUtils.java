/*
 * Static helpers that read Wi-Fi, ringer, mobile data and GPS state through system services, each
 * taking a Context and returning a boolean. They keep no state, so every call asks the service
 * again. Mobile data is read by reflection, and the others through public manager calls.
 */
package com.norvomex.mobi.clear.activity;

import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class DeviceStateUtils {

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();

    }
    /**
     * 手机震动和响铃模式在此
     */

    private static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }


    public static boolean isRingerModeNormal(Context context) {
        return getAudioManager(context).getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Looks up getMobileDataEnabled on the runtime ConnectivityManager class by reflection. A null
     * obj means a lookup and call with no arguments; otherwise one parameter is typed as obj's
     * class. Any failure is swallowed and yields false, including a missing method, denied access,
     * or a null result failing to unbox.
     */
    public static boolean isMobileDataEnabled(Context context, Object[] obj) {
        boolean isMobileDataEnabled = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Reflexión
            Method getMobileDataEnabledMethod =
                    cm.getClass().getMethod("getMobileDataEnabled", obj != null ? new Class[]{obj.getClass()} : null);
            isMobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(cm, obj);
        } catch (Exception ex) {
        }
        return isMobileDataEnabled;
    }


    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

}
