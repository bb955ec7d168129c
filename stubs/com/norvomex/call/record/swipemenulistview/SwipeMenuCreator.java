package com.norvomex.call.record.swipemenulistview;

/**
 * Replacement for the swipe-menu list library: builds the menu of a row (adds its items).
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
