/*
 * Binds FileInfo entries to rows of the file item layout, showing the name, icon, formatted size
 * and a check mark. Each row's child views are cached in a ViewHolder stored in the view tag. Both
 * the row and its check icon toggle the item's checked flag, which stays on the FileInfo so the
 * selection survives row recycling.
 */
package com.norvomex.mobi.clear.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvomex.mobi.clear.R;
import com.norvomex.mobi.clear.adapter2.ObjectListAdapter;
import com.norvomex.mobi.clear.d.FileInfo;
import com.norvomex.mobi.clear.e.SizeFormatter;

public class FileListAdapter extends ObjectListAdapter<FileInfo> {
    public FileListAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FileInfo fileInfo = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // children are looked up once.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_file_item, null);
            viewHolder.appName = (TextView) convertView.findViewById(R.id.appname_tv);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time_tv);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon_iv);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.check_iv);
            viewHolder.size = (TextView) convertView.findViewById(R.id.size_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.appName.setText(fileInfo.name);
        Drawable icon = fileInfo.icon;
        viewHolder.icon.setImageDrawable(icon);

        // The mark is refreshed on every bind because a recycled row still shows the previous
        // item's mark.
        if (fileInfo.checked) {
            viewHolder.checkIcon.setImageResource(R.drawable.cl_pass);
        } else {
            viewHolder.checkIcon.setImageResource(R.drawable.cl_noral);
        }

        final ViewHolder clickHolder = viewHolder;
        // The listener is replaced on each bind so that a recycled row toggles the item it now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileInfo.checked = !fileInfo.checked;
                if (fileInfo.checked) {
                    clickHolder.checkIcon.setImageResource(R.drawable.cl_pass);
                } else {
                    clickHolder.checkIcon.setImageResource(R.drawable.cl_noral);
                }
            }
        });
        // Giving the icon its own listener makes it clickable, so a tap on it is consumed here and
        // flips the flag once instead of also reaching the row.
        viewHolder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileInfo.checked = !fileInfo.checked;
                if (fileInfo.checked) {
                    clickHolder.checkIcon.setImageResource(R.drawable.cl_pass);
                } else {
                    clickHolder.checkIcon.setImageResource(R.drawable.cl_noral);
                }
            }
        });
        // Shows the formatSize result with no surrounding text.
        viewHolder.size.setText(SizeFormatter.formatSize(fileInfo.size));
        return convertView;
    }

    public class ViewHolder {
        TextView appName;
        TextView time;
        ImageView icon;
        ImageView checkIcon;
        TextView size;
    }
}
