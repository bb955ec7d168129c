/*
 * Backs a list of running apps. It keeps FileInfo entries in an in-memory list and binds each one
 * to an inflated row that shows an icon, a name and a delete button. Tapping delete drops the row,
 * asks ActivityManager to kill that package's background processes and refreshes the list. Callers
 * fill the list through addItems, clear and removeItem, and none of these methods notify the view
 * themselves.
 */
package com.norvomex.mobi.clear.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvomex.mobi.clear.R;
import com.norvomex.mobi.clear.d.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
	
	List<FileInfo> items;
	Bitmap appIcon;
	private Context context;
	private int selectedIndex = -1;
	private LayoutInflater inflater;
	/**
	 * Obtained once in the constructor and used by every row's delete handler.
	 */
	public ActivityManager activityManager;
	
	public AppListAdapter(Context context) {
		this.context = context;
		items = new ArrayList<FileInfo>();
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	@Override
	public int getCount() {
		// The constructor always creates the list, so the null branch only matters if items is
		// later reassigned.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}
	
	public void addItems(List<FileInfo> datas) {
		items.addAll(datas);
	}
	
	public void clear() {
		items.clear();
	}
	public List<FileInfo> getItems() {
		return items;
	}
	public void removeItem(int index) {
		items.remove(index);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when an earlier row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final FileInfo fileInfo = items.get(position);
		
		AppViewHolder holder = null;

		// A recycled row already carries its holder in its tag, so the lookups by id run only when
		// a row is first inflated.
		if (view == null) {
			holder = new AppViewHolder();
			view = inflater.inflate(R.layout.horizontal_list_item, null);
			holder.icon = (ImageView) view.findViewById(R.id.img_list_item);
			holder.title = (TextView) view.findViewById(R.id.text_list_item);
			holder.deleteButton = (ImageView) view.findViewById(R.id.delete_app);
			view.setTag(holder);
		} else {
			holder = (AppViewHolder) view.getTag();
		}
		
		holder.title.setText(fileInfo.name);
		holder.icon.setImageDrawable(fileInfo.icon);
		// The listener is replaced on every bind, so a recycled row acts on the item it currently
		// shows.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				items.remove(position);
				activityManager.killBackgroundProcesses(fileInfo.packageName);
				AppListAdapter.this.notifyDataSetChanged();
				Log.e("aaa", "delete_app======");
			}
		});
		
		
		return view;
	}

	private Bitmap toBitmap(Drawable drawable) {
		return ((BitmapDrawable) drawable).getBitmap();
	}
	
	private static class AppViewHolder {
		private ImageView icon;
		private TextView title;
		private ImageView deleteButton;
	}

}
