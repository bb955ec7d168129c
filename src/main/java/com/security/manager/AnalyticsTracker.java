/*
 * Forwards an analytics event to AndroidSdk.track, narrowing the value to an int by a cast.
 */
package com.security.manager;

import com.android.client.AndroidSdk;

/**
 * Sends an analytics event through the ad and analytics SDK.
 */
public class AnalyticsTracker {
    public static void logEvent(String category, String action, String label, long value) {
        AndroidSdk.track(category, action, label, (int) value);
    }
}
