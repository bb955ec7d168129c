/*
 * Base list adapter that keeps its rows in a mutable list and leaves row views to subclasses. None
 * of the mutators call notifyDataSetChanged, so callers must do so after changing the list.
 */
package com.norvomex.mobi.clear.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectListAdapter<T> extends BaseAdapter {
    List<T> items;
    protected Context context;
    protected LayoutInflater inflater;

    public ObjectListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    public List<T> getItems() {
        return items;
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    public void insert(int location, T object) {
        items.add(location, object);
    }

    public void addAll(List<T> items) {
        this.items.addAll(items);
    }

    public void remove(T object) {
        this.items.remove(object);
    }

    /**
     * The given list is stored by reference, so later changes the caller makes to it also change
     * the adapter's rows.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so after an insert or remove an id refers to a different item.
        return position;
    }
}
