/*
 * Base list adapter that keeps the items, the context and a LayoutInflater for subclasses, which
 * supply getView. A null list counts as empty, and each item's id is its position.
 */
package com.norvomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> items;
    protected LayoutInflater inflater;
    protected Context context;

    public BaseListAdapter(List<T> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // With a non-null list, an out-of-range position throws from List.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
