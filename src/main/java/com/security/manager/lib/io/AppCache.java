/*
 * A static cache that is null until something assigns it; check before use.
 */
package com.security.manager.lib.io;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * The app icons' memory cache, keyed by package name.
 */
public class AppCache {
    public static LruCache<String, Bitmap> cache;
}
