/*
 * Shows contacts as a plain name and number list, reusing the contact list row layout but hiding
 * its check icon, so rows carry no selection state.
 */
package com.norvomex.call.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvomex.call.record.R;
import com.norvomex.call.record.model.StringPair;

import java.util.List;

public class ContactPickerAdapter extends BaseAdapter {

    private Context context;
    private List<StringPair> contacts;

    public ContactPickerAdapter(Context context, List<StringPair> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        // The constructor's list is kept by reference and must be non-null; with no setter,
        // changes need an edit to that list followed by notifyDataSetChanged, or a new adapter.
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PickerViewHolder holder;
        if (convertView == null) {
            holder = new PickerViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ivy_record_contacts_list_item, null);
            convertView.setTag(holder);
            holder.nameView = (TextView) convertView.findViewById(R.id.ivy_record_contacts_list_item_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.ivy_record_contacts_list_item_number);
            holder.checkView = (ImageView) convertView.findViewById(R.id.ivy_record_contacts_list_item_check_btn);
        } else {
            holder = (PickerViewHolder) convertView.getTag();
        }
        // Hidden on every bind, not only on inflate, so the icon stays gone whichever branch above
        // produced the view.
        holder.checkView.setVisibility(View.GONE);
        StringPair pair = contacts.get(position);
        holder.nameView.setText(pair.first);
        holder.numberView.setText(pair.second);
        return convertView;
    }

    class PickerViewHolder {
        TextView nameView;
        TextView numberView;
        ImageView checkView;
    }
}
