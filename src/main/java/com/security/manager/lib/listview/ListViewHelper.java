/*
 * Becomes the list's scroll listener in the constructor, replacing any listener set before, and
 * tracks whether the list is flinging. When a fling ends it refreshes the adapter, so rows bound
 * with cancel set are bound again in full.
 */
package com.security.manager.lib.listview;

import android.widget.AbsListView;
import android.widget.ListView;

import com.security.manager.lib.ListViewUtils;

/**
 * Follows a list's scrolling, so that rows bound during a fling can leave their icons for later.
 */
public class ListViewHelper implements AbsListView.OnScrollListener {
    final ListView listView;
    private boolean flinging;

    public ListViewHelper(ListView listView) {
        this.listView = listView;
        listView.setOnScrollListener(this);
    }

    boolean isFlinging() {
        return flinging;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        boolean wasFlinging = flinging;
        flinging = scrollState == SCROLL_STATE_FLING;
        if (wasFlinging && !flinging) {
            ListViewUtils.notifyDataSetChanged(listView);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
