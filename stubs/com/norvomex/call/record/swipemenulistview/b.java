package com.norvomex.call.record.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the swipe-menu list library: a row's swipe menu, its items in order.
 */
public class b {
    final List<e> items = new ArrayList<>();

    public void a(e item) {
        items.add(item);
    }
}
