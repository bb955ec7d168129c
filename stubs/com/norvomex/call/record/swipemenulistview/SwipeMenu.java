package com.norvomex.call.record.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the swipe-menu list library: a row's swipe menu, its items in order.
 */
public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
