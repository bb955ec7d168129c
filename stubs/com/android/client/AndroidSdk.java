package com.android.client;

import android.app.Activity;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the ad and analytics SDK, which is not rebuilt here: no ad is ever ready or shown,
 * events are written to the log, and the remote config is empty ("{}"), so every screen keeps its
 * defaults. Only the members that the app calls.
 */
public class AndroidSdk {
    private static final String TAG = "AndroidSdk";

    public static class Builder {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onCreate(Activity activity, Builder builder) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onResumeWithoutTransition(Activity activity) {
    }

    public static void onPause() {
    }

    public static void track(String category, String action, String label, int value) {
        Log.i(TAG, "track " + category + " / " + action + " / " + label + " / " + value);
    }

    public static String getExtraData() {
        return "{}";
    }

    public static boolean hasNativeAd(String placement, int type) {
        return false;
    }

    public static View peekNativeAdViewWithLayout(String placement, int type, int layout, Object listener) {
        return null;
    }

    public static View peekNativeAdScrollViewWithLayout(String placement, int type, int scrollType, int layout,
                                                        Object listener, Object closeListener) {
        return null;
    }

    public static void destroyNativeAdView(String placement, View view) {
    }

    public static void showFullAd(String placement) {
    }
}
