/*
 * Each call reads only the usage events since the previous call and remembers the last foreground
 * package in between, so the answer survives calls that bring no new events. It is synchronized so
 * two callers cannot read the same window twice or skip one.
 */
package com.norvomex.mobi.clear.activity;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

/**
 * Tells which app is in the foreground, from the usage events (usage access needed).
 */
public class TopAppChecker {
    private final UsageStatsManager usageStatsManager;
    /**
     * 24 * 60 * 60 * 1000 ms is one day, so the first query reaches back a day.
     */
    private long lastQuery = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
    private String topPackage;

    public TopAppChecker(Context context) {
        usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    }

    /**
     * The package of the last app that came to the foreground; null while none is known.
     */
    public synchronized String getTopPackage() {
        long now = System.currentTimeMillis();
        UsageEvents events = usageStatsManager.queryEvents(lastQuery, now);
        UsageEvents.Event event = new UsageEvents.Event();
        // Events come in time order, so the last MOVE_TO_FOREGROUND wins. With no new event, the
        // previous answer is returned unchanged.
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                topPackage = event.getPackageName();
            }
        }
        lastQuery = now;
        return topPackage;
    }
}
