/*
 * Sets up process-wide caching state once, in a static initializer that runs when the class is
 * first used. It creates a hidden history folder under external storage, builds an in-memory LRU
 * bitmap cache whose size is counted in pixel bytes, and creates a bounded thread pool.
 */
package com.security.manager.cache;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.util.LruCache;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapCache {
    public final static String baseDir = Environment.getExternalStorageDirectory() + "/.securityapps/";
    public final static String historyDir = baseDir + "h/";
    public final static LruCache<String, Bitmap> memoryCache;
    public static LruCache<String, Bitmap> bitmapCache;

    static Executor executor;

    static {
        new File(historyDir).mkdirs();
        // The budget is a quarter of the maximum heap in bytes, e.g. a 256 MB heap gives 64 MB;
        // sizeOf also returns bytes, so both use the same unit.
        final int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() * 0.25f);
        memoryCache =
                new LruCache<String, Bitmap>(memoryCacheSize) {

                    @Override
                    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                        onEntryChanged(evicted, key, oldValue, newValue);
                    }

                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        return entrySize(key, value);
                    }


                    protected int entrySize(String key, Bitmap value) {
                        // Bytes per row times rows gives the pixel buffer size, e.g. 400 bytes per
                        // row by 300 rows counts as 120,000.
                        return value.getRowBytes() * value.getHeight();
                    }


                    protected void onEntryChanged(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                        if (!evicted && oldValue != newValue && newValue != null && !oldValue.isRecycled()) {
                        }
                    }
                };
        // Five core threads run first, then up to 64 tasks queue; extra threads up to eight start
        // only when the queue is full, and idle ones end after 5 seconds. Beyond that, the default
        // policy rejects new tasks with an exception.
        executor = new ThreadPoolExecutor(5, 8, 5, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(64));
    }

}
