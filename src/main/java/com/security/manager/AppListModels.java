/*
 * Holds the app list's item type and searches a list on its own HandlerThread, posting the matches
 * back to the main thread. start must run once before search, because it creates the worker
 * handler. Searches run one at a time, in the order they were posted.
 */
package com.security.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app list's model and its search, which runs on a worker thread of its own and answers on
 * the main thread.
 */
public class AppListModels {
    private final HandlerThread thread = new HandlerThread("AppSearch");
    private Handler worker;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static class AppInfo {
        public String packageName;
        public String name;
    }

    public interface SearchListener {
        void onSearchResult(ArrayList<AppInfo> results);
    }

    public void start() {
        thread.start();
        worker = new Handler(thread.getLooper());
    }

    /**
     * The items whose name holds the query, whatever the case.
     */
    public void search(final String query, final List<AppInfo> items, final SearchListener listener) {
        // items is read on the worker thread, so the caller must not change the list until the
        // result arrives.
        worker.post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AppInfo> results = new ArrayList<>();
                for (AppInfo item : items) {
                    // Locale.ROOT keeps case folding the same in every language. An empty query
                    // matches every item.
                    if (item.name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                        results.add(item);
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSearchResult(results);
                    }
                });
            }
        });
    }
}
