/*
 * Subclasses supply the row count, createHolder and bindView. getView inflates a row only when
 * none is recycled, keeps its holder in the tag, and binds on every call. cancel carries the
 * helper's fling state, so bindView can skip slow work that ListViewHelper's refresh redoes later.
 */
package com.security.manager.lib.listview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter over one row layout: each row keeps a holder in its tag, and is bound with
 * cancel set while the list flings.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    private final ListViewHelper helper;
    private final int layout;

    public BaseListAdapter(ListViewHelper helper, int layout) {
        this.helper = helper;
        this.layout = layout;
    }

    protected abstract void bindView(int position, Object tag, boolean cancel);

    protected abstract Object createHolder(View view);

    @Override
    public Object getItem(int position) {
        // Rows are addressed by position alone: getItem gives null and the id is the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(helper.listView.getContext()).inflate(layout, parent, false);
            convertView.setTag(createHolder(convertView));
        }
        bindView(position, convertView.getTag(), helper.isFlinging());
        return convertView;
    }
}
