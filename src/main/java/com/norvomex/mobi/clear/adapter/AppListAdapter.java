/*
 * Binds FileInfo entries to rows of the app management layout, showing the icon, label, time,
 * formatted size and a check mark. Recycled rows keep their child views in a ViewHolder stored as
 * the view tag. Tapping a row flips the item's checked flag and redraws the mark.
 */
package com.norvomex.mobi.clear.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvomex.mobi.clear.R;
import com.norvomex.mobi.clear.adapter2.ObjectListAdapter;
import com.norvomex.mobi.clear.d.FileInfo;
import com.norvomex.mobi.clear.e.SizeFormatter;

public class AppListAdapter extends ObjectListAdapter<FileInfo> {
    public AppListAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FileInfo fileInfo = getItem(position);
        ViewHolder viewHolder;
        // Only a fresh row is inflated and searched; a recycled row already carries its holder in
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_appmng_item, null);
            viewHolder = new ViewHolder();
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.check);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.titl_iv);
            viewHolder.label = (TextView) convertView.findViewById(R.id.tv_app_lable);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_app_time);
            viewHolder.size = (TextView) convertView.findViewById(R.id.tv_app_size);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // This is set on every bind, because a recycled row still shows the previous item's mark.
        if (fileInfo.checked) {
            viewHolder.checkIcon.setImageResource(R.drawable.cl_pass);
        } else {
            viewHolder.checkIcon.setImageResource(R.drawable.cl_noral);
        }
        final ViewHolder clickHolder = viewHolder;
        // The listener is replaced on every bind so that a recycled row toggles the item it now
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
        viewHolder.icon.setImageDrawable(fileInfo.icon);
        viewHolder.label.setText(fileInfo.label);
        // The formatted size fills the app_mng_s string resource as its format argument.
        viewHolder.size.setText(context.getString(R.string.app_mng_s, SizeFormatter.formatSize(fileInfo.size)));
        viewHolder.time.setText(fileInfo.time);
        return convertView;
    }

    /**
     * Returns a BitmapDrawable's own bitmap, renders a NinePatchDrawable into a new bitmap of its
     * intrinsic size, and returns null for any other type.
     */
    private Bitmap toBitmap(Drawable icon) {
        Bitmap bitMap = null;

        if (icon instanceof BitmapDrawable) {
            bitMap = ((BitmapDrawable) icon).getBitmap();
        } else if (icon instanceof NinePatchDrawable) {
            // Translucent drawables need ARGB_8888 to keep alpha, while opaque ones use RGB_565 at
            // half the memory per pixel.
            bitMap = Bitmap.createBitmap(icon.getIntrinsicWidth(),
                icon.getIntrinsicHeight(), icon.getOpacity() != PixelFormat.OPAQUE ?
                            Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitMap);
            // The bounds must cover the new bitmap before drawing, or the drawable paints at its
            // old bounds.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            icon.draw(canvas);
        }
        return bitMap;
    }


    public class ViewHolder {
        ImageView checkIcon;
        ImageView icon;
        TextView label;
        TextView time;
        TextView size;
    }
}
