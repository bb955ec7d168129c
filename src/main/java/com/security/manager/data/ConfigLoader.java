/*
 * Parses a JSON config string and applies it through one shared instance. A "version" object with
 * a higher versionCode than the installed app shows the usage-access guide, and "show_lockall"
 * sets lock-all on for 1 and off for any other number. Failures are caught and logged in both
 * steps.
 */
package com.security.manager.data;

import android.content.Context;
import android.util.Log;

import com.security.manager.core.LockSettings;
import com.security.manager.page.UsageAccessGuide;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {

    private static final ConfigLoader instance = new ConfigLoader();
    private JSONObject config;

    /**
     * Invalid JSON is caught here, so nothing is applied.
     */
    public static void load(Context context, String json) {
        JSONObject config;
        try {
            config = new JSONObject(json);
            instance.apply(context, config);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void apply(Context cxt, JSONObject config) throws JSONException {

        try {
            // Keeps the latest config on the instance.
            this.config = config;
        } catch (Exception e) {

            e.printStackTrace();
        }

        // A single try covers both keys, so a failure in the version check, e.g. a missing
        // versionCode, also skips show_lockall.
        try {
            if (this.config.has("version")) {
                Log.e("mtt", "version");
                int version = cxt.getPackageManager().getPackageInfo(
                        cxt.getPackageName(), 0).versionCode;;
                // E.g. {"version":{"versionCode":12}} with version 11 installed shows the guide;
                // an equal code does not.
                int newVersion = this.config.getJSONObject("version").getInt("versionCode");
                if (newVersion > version)
                    UsageAccessGuide.show(cxt);
            }
            if (this.config.has("show_lockall")) {
                Log.e("mtt", "lockvalue--------have");
                int result = this.config.getInt("show_lockall");
                if (result == 1) {
                    LockSettings.setLockAll(true);
                } else {
                    LockSettings.setLockAll(false);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
            Log.e("exception", e.getMessage());
        }

    }

}
