package com.norvomex.call.record.swipemenulistview;

import android.content.Context;

/**
 * Replacement for the swipe-menu list library: one item of a swipe menu, with its background
 * colour (a colour resource), width in pixels and icon (a drawable resource).
 */
public class SwipeMenuItem {
    int background;
    int width;
    int icon;

    public SwipeMenuItem(Context context) {
    }

    public void setIcon(int iconRes) {
        icon = iconRes;
    }

    public void setBackground(int colorRes) {
        background = colorRes;
    }

    public void setWidth(int widthPx) {
        width = widthPx;
    }
}
