package com.security.manager;

/**
 * The app-lock list's analytics events, sent as {@link AnalyticsTracker} sends them.
 */
public class Tracker {
    public static void sendEvent(String category, String action, String label, long value) {
        AnalyticsTracker.logEvent(category, action, label, value);
    }
}
