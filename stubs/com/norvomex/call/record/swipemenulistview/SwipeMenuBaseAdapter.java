package com.norvomex.call.record.swipemenulistview;

import android.widget.BaseAdapter;

/**
 * Replacement for the swipe-menu list library (no registry serves it): the base of an adapter
 * whose rows SwipeMenuListView gives a swipe menu.
 */
public abstract class SwipeMenuBaseAdapter extends BaseAdapter {
}
