/*
 * Shows an app's icon from the static AppCache.cache. On a cache miss it draws the icon into a
 * bitmap and stores it there. A null cache only means nothing is cached.
 */
package com.security.lib.customview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.security.manager.lib.io.AppCache;

/**
 * An app's icon, kept in the icon cache (AppCache) once drawn.
 */
public class SecurityloadImage extends ImageView {

    public SecurityloadImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the cached icon; one not cached yet is read now when load is set, else left for a
     * later bind (as while the list flings).
     */
    public void loadIcon(String packageName, boolean load) {
        Bitmap icon = AppCache.cache == null ? null : AppCache.cache.get(packageName);
        if (icon == null && load) {
            try {
                Drawable drawable = getContext().getPackageManager().getApplicationIcon(packageName);
                // Intrinsic sizes are -1 for a drawable that has none, and createBitmap needs at
                // least 1 by 1, so both sizes are raised to 1.
                int size = Math.max(drawable.getIntrinsicWidth(), 1);
                icon = Bitmap.createBitmap(size, Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(icon);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                if (AppCache.cache != null) {
                    AppCache.cache.put(packageName, icon);
                }
            } catch (PackageManager.NameNotFoundException e) {
                icon = null;
            }
        }
        // A null icon clears the view, so a recycled row never keeps the previous app's icon.
        setImageBitmap(icon);
    }
}
