package com.norvomex.call.record.swipemenulistview;

import android.content.Context;

/**
 * Replacement for the swipe-menu list library: one item of a swipe menu, with its background
 * colour (b: a colour resource), width in pixels (c) and icon (a: a drawable resource).
 */
public class e {
    int background;
    int width;
    int icon;

    public e(Context context) {
    }

    public void a(int iconRes) {
        icon = iconRes;
    }

    public void b(int colorRes) {
        background = colorRes;
    }

    public void c(int widthPx) {
        width = widthPx;
    }
}
