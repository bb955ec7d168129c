/*
 * Lists contacts as name and number pairs and marks with a check icon those found in a separate
 * selected list, matching on both name and number text. setSelectedContacts swaps in a new
 * selected list and redraws; the adapter never edits either list itself.
 */
package com.norvomex.call.record.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvomex.call.record.R;
import com.norvomex.call.record.model.StringPair;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {

    private Context context;
    private List<StringPair> contacts;
    private List<StringPair> selectedContacts;

    public ContactListAdapter(Context context, List<StringPair> contacts, List<StringPair> selectedContacts) {
        this.context = context;
        this.contacts = contacts;
        this.selectedContacts = selectedContacts;
    }

    public void setSelectedContacts(List<StringPair> selectedContacts) {
        this.selectedContacts = selectedContacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // contacts must be non-null, since getCount, getItem and getView all index it directly.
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
        ContactViewHolder holder;
        // Inflated rows keep their three child views in a tag holder so recycled rows skip the
        // lookups.
        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ivy_record_contacts_list_item, null);
            convertView.setTag(holder);
            holder.nameView = (TextView) convertView.findViewById(R.id.ivy_record_contacts_list_item_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.ivy_record_contacts_list_item_number);
            holder.checkView = (ImageView) convertView.findViewById(R.id.ivy_record_contacts_list_item_check_btn);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        StringPair contactPair = contacts.get(position);
        holder.nameView.setText(contactPair.first);
        holder.numberView.setText(contactPair.second);
        // With a null selected list the check icon is not set, so it stays as the inflated layout
        // or the previous binding left it.
        if (selectedContacts != null) {
            StringPair pair = findMatchingContact(selectedContacts, contactPair);
            if (pair != null) {
                holder.checkView.setImageResource(R.drawable.ivy_record_btn_selected);
            } else {
                holder.checkView.setImageResource(R.drawable.ivy_record_btn_unslected);
            }
        }
        return convertView;
    }

    /**
     * Linear scan returning the first selected pair equal in both fields, where TextUtils.equals
     * also treats two nulls as equal; e.g. ("Ann","123") matches ("Ann","123") but not
     * ("Ann","1234"). Each row bind costs one pass over the selected list.
     */
    private StringPair findMatchingContact(List<StringPair> selectedContacts, StringPair pair) {
        for (StringPair sp : selectedContacts) {
            if (TextUtils.equals(pair.first, sp.first) && TextUtils.equals(pair.second, sp.second)) {
                return sp;
            }
        }
        return null;
    }

    class ContactViewHolder {
        TextView nameView;
        TextView numberView;
        ImageView checkView;
    }
}
