/*
 * Binds FileInfo entries to rows of the soft list layout, showing the icon, name, a compact size
 * and a check mark. Rows are recycled through a ViewHolder kept in the view tag. Taps on the row
 * or on the check icon flip the item's checked flag and redraw the mark, keeping the selection on
 * the FileInfo rather than in the view.
 */
package com.norvomex.mobi.clear.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvomex.mobi.clear.R;
import com.norvomex.mobi.clear.adapter2.ObjectListAdapter;
import com.norvomex.mobi.clear.d.FileInfo;
import com.norvomex.mobi.clear.e.SizeFormatter;

public class SoftListAdapter extends ObjectListAdapter<FileInfo> {
    public SoftListAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FileInfo aInfo = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_soft_list_item, null);
            holder = new ViewHolder();
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_iv);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_iv);
            holder.appName = (TextView) convertView.findViewById(R.id.appname_tv);
            holder.size = (TextView) convertView.findViewById(R.id.size_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The mark is reset on every bind so a recycled row does not show the previous item's
        // mark.
        holder.checkIcon.setImageResource(
            aInfo.checked ? R.drawable.cl_pass : R.drawable.cl_noral);

        final ViewHolder clickHolder = holder;
        // The listener is replaced on each bind so the row toggles the item it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aInfo.checked = !aInfo.checked;
                if (aInfo.checked) {
                    clickHolder.checkIcon.setImageResource(R.drawable.cl_pass);
                } else {
                    clickHolder.checkIcon.setImageResource(R.drawable.cl_noral);
                }
            }
        });

        // The icon's own listener makes it clickable, so taps on it are consumed here and do not
        // also reach the row listener, which would flip the flag back.
        holder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aInfo.checked = !aInfo.checked;
                if (aInfo.checked) {
                    clickHolder.checkIcon.setImageResource(R.drawable.cl_pass);
                } else {
                    clickHolder.checkIcon.setImageResource(R.drawable.cl_noral);
                }
            }
        });

        holder.icon.setImageDrawable(aInfo.icon);
        holder.appName.setText(aInfo.name);
        // formatCompact is used here, where the other adapters use formatSize.
        holder.size.setText(SizeFormatter.formatCompact(aInfo.size));
        return convertView;
    }

    /**
     * Assumes the icon is a BitmapDrawable; any other Drawable type throws ClassCastException.
     */
    private Bitmap toBitmap(Drawable icon) {
        return ((BitmapDrawable) icon).getBitmap();
    }

    public class ViewHolder {
        ImageView checkIcon;
        ImageView icon;
        TextView appName;
        TextView size;
    }
}
