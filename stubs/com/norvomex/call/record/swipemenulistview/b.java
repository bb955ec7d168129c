package com.norvomex.call.record.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the swipe-menu list library: a row's swipe menu, its items in order.
 */
public class b {
    final Context context;
    final List<e> items = new ArrayList<>();

    b(Context context) {
        this.context = context;
    }

    public void a(e item) {
        items.add(item);
    }
}
