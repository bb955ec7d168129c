/*
 * Creates a bitmap LruCache sized to an eighth of the app's memory class, with each entry counted
 * by its bytes.
 */
package com.security.gallery.view;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Makes the icon cache: an eighth of the app's memory, counted in bytes.
 */
public class CacheFactory {
    public static LruCache<String, Bitmap> create(Context context) {
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // getMemoryClass is in megabytes and is raised to at least 16 here. A class of 64 gives 64
        // × 1024 × 1024 / 8, which is 8 MB of bitmaps.
        return new LruCache<String, Bitmap>(Math.max(memoryClass, 16) * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }
}
