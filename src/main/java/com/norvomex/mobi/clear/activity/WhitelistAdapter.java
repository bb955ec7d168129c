/*
 * Shows apps as whitelist rows and lets the user toggle each one. Every row displays the app icon,
 * its label, a check icon and a status text chosen by FileInfo.whiteList. A tap on the row flips
 * that flag and stores it by adding or removing the package through AppSettings. It also redraws
 * the row in place and reports the change in a shared toast. The item list and the inflater come
 * from ObjectListAdapter.
 */
package com.norvomex.mobi.clear.activity;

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
import android.widget.Toast;

import com.android.client.AndroidSdk;
import com.norvomex.mobi.clear.R;
import com.norvomex.mobi.clear.adapter2.ObjectListAdapter;
import com.norvomex.mobi.clear.d.FileInfo;
import com.norvomex.mobi.clear.e.AppSettings;

/**
 * Whitelist rows: whiteList means the package is stored as ignored through AppSettings.
 */
public class WhitelistAdapter extends ObjectListAdapter<FileInfo> {

	private Toast toast;
	public WhitelistAdapter(Context context) {
		super(context);
	}

	public class WhitelistViewHolder {
		ImageView checkIcon;
		ImageView levelIcon;
		TextView nameView;
		TextView statusView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final FileInfo fileInfo = getItem(position);
		WhitelistViewHolder holder;

		// A new view is inflated, and its child views cached in a holder tag, only when no
		// recycled view is passed in.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_setting_item, null);
			holder = new WhitelistViewHolder();
			holder.checkIcon = (ImageView) convertView
					.findViewById(R.id.iv_check);
			holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_le);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.statusView = (TextView) 
					convertView.findViewById(R.id.tv_zhuangtai);
			convertView.setTag(holder);
		} else {
			holder = (WhitelistViewHolder) convertView.getTag();
		}
		// Both branches below set the icon and the text, so a recycled row never keeps the
		// previous item's state.
		holder.statusView.setVisibility(View.VISIBLE);
		if (fileInfo.whiteList) {
			holder.checkIcon.setImageResource(R.drawable.ignore_n);
			holder.statusView.setText(R.string.baimingdan_t);
		} else {
			holder.checkIcon.setImageResource(R.drawable.ignore_p);
			holder.statusView.setText(R.string.baimingdan_f);
		}
		
		// Copied to a final local so the click handler can update this row's views directly,
		// without a full list refresh.
		final WhitelistViewHolder myHolder = holder;
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The flag is flipped on the item itself, so the next bind of this item shows the
				// new state as well.
				fileInfo.whiteList = !fileInfo.whiteList;
				if(fileInfo.whiteList){
					myHolder.checkIcon.setImageResource(R.drawable.ignore_n);
					AppSettings.addIgnoredPackage(context, fileInfo.packageName);
					myHolder.statusView.setText(R.string.baimingdan_t);
					showToast(fileInfo.label+context.getText(R.string.join_bai));
					// Only additions are tracked, and the app label goes into the event name.
					AndroidSdk.track("白名单页面", "选中" +  fileInfo.label,"", 1);
				}else{
					myHolder.checkIcon.setImageResource(R.drawable.ignore_p);
					myHolder.statusView.setText(R.string.baimingdan_f);
					showToast(fileInfo.label+context.getText(R.string.remove_bai));
					AppSettings.removeIgnoredPackage(context, fileInfo.packageName);
				}
			}
			
		});
		holder.levelIcon.setImageDrawable(fileInfo.icon);
		holder.nameView.setText(fileInfo.label);
		return convertView;
	}

	/**
	 * A single Toast is kept and its text replaced, rather than a new one being created for each
	 * tap.
	 */
	public void showToast(String txt) {
		if (toast == null) {
			toast = Toast.makeText(context, txt, Toast.LENGTH_SHORT);
		} else {
			toast.setText(txt);
		}
		toast.show();
	}
	/**
	 * A BitmapDrawable returns its own bitmap. A nine-patch is drawn at its intrinsic size onto a
	 * new bitmap, which is RGB_565 when the drawable is opaque and ARGB_8888 otherwise. Any other
	 * drawable type yields null.
	 */
	private Bitmap toBitmap(Drawable drawable) {
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bmp= bitmapDrawable.getBitmap();
            
        } else if (drawable instanceof NinePatchDrawable) {
            // Nine-patch drawables are rendered onto a fresh bitmap
            bmp = Bitmap
                    .createBitmap( drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            drawable.getOpacity() != PixelFormat.OPAQUE? Bitmap.Config.ARGB_8888
                                    : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bmp);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bmp;
    }

}
