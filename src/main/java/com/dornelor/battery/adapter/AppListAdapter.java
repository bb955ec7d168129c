/*
 * Feeds a list view with one row per entry of apps. The selected list is only read, through
 * contains, to pick the checked or unchecked box image. The caller changes that list itself and
 * must then notify the adapter before rows redraw. Both lists are kept by reference, exactly as
 * passed in.
 */
package com.dornelor.battery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornelor.battery.R;
import com.dornelor.battery.model.AppItem;

import java.util.List;

/**
 * The battery saver's rows: icon, name and a check that shows whether the app is selected.
 */
public class AppListAdapter extends BaseAdapter {
    private final Context context;
    private final List<AppItem> apps;
    /**
     * Neither AppItem nor AppInfo overrides equals, so contains matches only the very objects held
     * in apps, not another item with the same package.
     */
    private final List<AppItem> selected;

    public AppListAdapter(Context context, List<AppItem> apps, List<AppItem> selected) {
        this.context = context;
        this.apps = apps;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is supplied. Icon, name and check are all set again
        // below, so nothing stale carries over.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ivy_battery_clean_item, parent, false);
        }
        AppItem app = apps.get(position);
        ((ImageView) convertView.findViewById(R.id.ivy_battery_clean_item_icon)).setImageDrawable(app.icon);
        ((TextView) convertView.findViewById(R.id.ivy_battery_clean_item_name)).setText(app.label);
        ((ImageView) convertView.findViewById(R.id.ivy_battery_clean_item_checkbox)).setImageResource(
                selected.contains(app) ? R.drawable.ivy_battery_clean_check_box_on : R.drawable.ivy_battery_clean_check_box_off);
        return convertView;
    }
}
