/*
 * Binds call records to rows of a swipe-menu list: each row shows the contact name or number, a
 * direction icon, duration, call time and an action button whose icon reflects selection. The
 * caller supplies records through the constructor or setRecords, and a selection map keyed by
 * record file name through setSelection; each setter redraws the list. Clicks, long clicks and
 * button taps are only forwarded, with the row position, to the OnItemActionListener, so the
 * caller changes selection and pushes it back through setSelection.
 */
package com.norvomex.call.record.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvomex.call.record.R;
import com.norvomex.call.record.model.CallRecord;
import com.norvomex.call.record.swipemenulistview.SwipeMenuBaseAdapter;

import java.util.ArrayList;
import java.util.Map;

public class CallRecordAdapter extends SwipeMenuBaseAdapter {

    private Context context;
    private ArrayList<CallRecord> records;
    /**
     * Keyed by CallRecord.getFileName(); while null, every row's button keeps the play icon
     * whatever selectionMode says.
     */
    private Map<String, CallRecord> selectedRecords;
    /**
     * When true, unselected rows show the empty check icon instead of the play icon; read only
     * while selectedRecords is non-null.
     */
    private boolean selectionMode;
    private OnItemActionListener listener;

    public CallRecordAdapter(Context context, ArrayList<CallRecord> records) {
        super();
        this.records = records;
        this.context = context;
    }

    public void setRecords(ArrayList<CallRecord> records) {
        // Keeps the caller's list reference, so the caller's later edits to it appear at the next
        // redraw.
        this.records = records;
        notifyDataSetChanged();
    }

    public void setSelection(Map<String, CallRecord> map, boolean selectionActive) {
        this.selectedRecords = map;
        this.selectionMode = selectionActive;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returning 0 for a null list means no rows are requested, so getItem and getView can
        // index records directly.
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        CallRecordViewHolder holder;
        // A new row is inflated and its child views looked up once, then kept in the tag holder
        // that recycled rows reuse.
        if (convertView == null) {
            holder = new CallRecordViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.ivy_record_main_fragment_list_item, null);
            convertView.setTag(holder);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ivy_record_record_layout);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivy_record_main_fragment_list_item_icon);
            holder.contactsNumView = (TextView) convertView.findViewById(R.id.ivy_record_main_fragment_list_item_contacts_num);
            holder.callFromIcon = (ImageView) convertView.findViewById(R.id.ivy_record_main_fragment_list_item_call_from);
            holder.durationView = (TextView) convertView.findViewById(R.id.ivy_record_main_fragment_list_item_call_duration);
            holder.callTimeView = (TextView) convertView.findViewById(R.id.ivy_record_main_fragment_list_item_call_time);
            holder.actionButton = (ImageView) convertView.findViewById(R.id.ivy_record_main_fragment_list_item_btn_image);
        } else {
            holder = (CallRecordViewHolder) convertView.getTag();
        }

        final CallRecord record = records.get(position);
        // A name of "-" is what resolveContactName returns for a number missing from the contacts
        // table; such rows show the raw number with the stranger icon.
        if (TextUtils.equals(record.contactName, "-")) {
            holder.icon.setImageResource(R.drawable.ivy_record_contacts_strange);
            holder.contactsNumView.setText(record.phoneNumber);
        } else {
            holder.icon.setImageResource(R.drawable.ivy_record_contacts_active);
            holder.contactsNumView.setText(record.contactName);
        }
        holder.durationView.setText(record.duration);
        holder.callTimeView.setText(record.date);
        // Any other direction, including null, gets the outgoing icon.
        if (TextUtils.equals(record.direction, "in")) {
            holder.callFromIcon.setImageResource(R.drawable.ivy_record_phone_in);
        } else {
            holder.callFromIcon.setImageResource(R.drawable.ivy_record_phone_out);
        }
        // Reset on every bind because a recycled row may still carry a selected icon.
        holder.actionButton.setImageResource(R.drawable.ivy_record_btn_start_radio);
        String fileName = record.getFileName();
        // Final icon: selected if the file name is a key in the map, else the empty check in
        // selection mode, else play.
        if (selectedRecords != null) {
            if (selectionMode) {
                holder.actionButton.setImageResource(R.drawable.ivy_record_btn_unslected);
            }
            if (selectedRecords.containsKey(fileName)) {
                holder.actionButton.setImageResource(R.drawable.ivy_record_btn_selected);
            } else {
                if (selectionMode) {
                    holder.actionButton.setImageResource(R.drawable.ivy_record_btn_unslected);
                } else {
                    holder.actionButton.setImageResource(R.drawable.ivy_record_btn_start_radio);
                }
            }
        }
        // Listeners are re-attached on every bind so the captured position belongs to the row now
        // shown, not the one the recycled view held before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position, parent);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, position, parent);
                }
                // Consumed, so the release does not also count as a click.
                return true;
            }
        });
        // The button has its own listener, so a tap on it reports onItemButtonClick rather than
        // the row's onItemClick.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemButtonClick(v, position, parent);
                }
            }
        });
        return convertView;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback gets the tapped view, the row position captured at bind time and the parent
     * list.
     */
    public interface OnItemActionListener {

        void onItemLongClick(View v, int position, ViewGroup parent);

        void onItemClick(View v, int position, ViewGroup parent);

        void onItemButtonClick(View v, int position, ViewGroup parent);
    }

    public class CallRecordViewHolder {
        LinearLayout layout;
        ImageView icon;
        TextView contactsNumView;
        ImageView callFromIcon;
        TextView durationView;
        TextView callTimeView;
        ImageView actionButton;
    }
}
