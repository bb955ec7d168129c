/*
 * Static helpers that flip device settings from a Context. Mobile data goes through a reflective
 * ConnectivityManager call, Wi-Fi through WifiManager, and the ringer switches between normal and
 * silent through AudioManager.
 */
package com.norvomex.mobi.clear.activity;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

public class ToggleUtils {

    public static void setMobileData(Context pContext, boolean pBoolean)
    {
            try
            {
                    ConnectivityManager conman = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // setMobileDataEnabled is not public API, so it is called via reflection
                    conman.getClass().getMethod("setMobileDataEnabled", boolean.class).invoke(conman, pBoolean);
            }
            catch(Exception e)
            {
            		// Any failure, such as the method being absent or the call being refused, is
            		// only printed, so the caller gets no sign that mobile data did not change.
            		e.printStackTrace();
            }
    }
    
    public static int toggleWifi(Context mContext) {
		WifiManager manager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		// The state is read before it is flipped, so the result describes the old setting: 1 means
		// Wi-Fi was on and is being turned off, 2 means it was off and is being turned on.
		boolean isopen = manager.isWifiEnabled();
		int result = 0; 
		if(isopen){
			result = 1;
		}else{
			result = 2;
		}
		manager.setWifiEnabled(!isopen);
		return result;
	}

	public static void toggleSound(Context mContext) {
		Log.d("TEST","switchSound");
		AudioManager localAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		if (localAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			localAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);		
		} else {
			localAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
		Log.d("TEST","" + localAudioManager.getRingerMode());
	}
    private static Camera camera = null;



}
