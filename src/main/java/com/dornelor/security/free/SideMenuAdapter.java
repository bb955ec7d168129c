/*
 * Builds side-menu rows from IntPair items, using first as an icon resource and second as a text
 * resource, and reuses row views through a ViewHolder kept in the view tag. A row's click opens a
 * screen chosen by the row's position, not by its data, so the list order must match the position
 * checks. A touch listener tints the row blue while it is pressed and restores its colours on
 * release.
 */
package com.dornelor.security.free;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvomex.adapter.BaseListAdapter;
import com.norvomex.call.record.CallRecordActivity;
import com.norvomex.util.PrefsUtil;
import com.norvomex.mobi.clear.activity.AllFileActivity;
import com.norvomex.mobi.clear.activity.AppMngActivity;
import com.norvomex.mobi.clear.d.IntPair;
import com.norvomex.rating.FiveStarDialog;
import com.dornelor.battery.BatteryCleanActivity;
import com.security.manager.SecurityPatternActivity;

import java.util.List;

public class SideMenuAdapter extends BaseListAdapter<IntPair> {
  public SideMenuAdapter(List<IntPair> data, Context context) {
    super(data, context);
  }

  @Override public View getView(final int position, View convertView, ViewGroup parent) {

    IntPair intPair = getItem(position);
    final ViewHolder holder;
    if (convertView == null) {
      // Inflated with a null parent, so the layout params of the row's root element are not
      // applied.
      convertView = inflater.inflate(R.layout.layout_side_item, null);
      holder = new ViewHolder();
      holder.icon = (ImageView) convertView.findViewById(R.id.iv_le);
      holder.name = (TextView) convertView.findViewById(R.id.tv_name);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    holder.name.setText(intPair.second);
    holder.icon.setImageResource(intPair.first);

    // The listener is set again on every bind because a recycled row may now stand at a different
    // position. For example, position 3 opens the file cleaner, 7 runs the rating step, and
    // positions past 7 do nothing.
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (position == 0) {
          openVirusKiller();
        } else if (position == 1) {
          openBattery();
        } else if (position == 2) {
          openSecurityPattern();
        } else if (position == 3) {
          openFileClean();
        } else if (position == 4) {
          openCallRecord();
        }  else if (position == 5) {
          openAppManager();
        }  else if (position == 6) {
          openSecuritySettings();
        } else if (position == 7) {
          // When PrefsUtil.hasEvaluated reports true, only a toast is shown; otherwise the
          // five-star dialog opens.
          if (PrefsUtil.hasEvaluated(context)) {
            Toast.makeText(context, R.string.have_evaluation_text, Toast.LENGTH_SHORT).show();
          } else {
            new FiveStarDialog(context).show();
          }
        }
      }
    });
    // Highlights the item while it is pressed.
    convertView.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:{
            Log.e("rqy", "action=ACTION_DOWN");
            // holder is this row's final local, captured by the listener, so the tint reaches only
            // this row's views.
            holder.icon.setColorFilter(0xFF2475FF);
            holder.name.setTextColor(0xFF2475FF);
          }
          break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL: {
            Log.e("rqy", "action=ACTION_UP");
            // Both up and cancel undo the pressed tint, so dragging off the row does not leave it
            // blue.
            holder.icon.setColorFilter(0);
            holder.name.setTextColor(0xFF5D6780);
          }
          break;
        }
        // Returning false leaves the event unconsumed, so the click listener still fires on
        // release.
        return false;
      }
    });
    return convertView;
  }

  private void openSecuritySettings() {
    Intent intent = new Intent(context, SecuritySettings.class);
    context.startActivity(intent);
  }

  private void openAppManager() {
    Intent intent = new Intent(context, AppMngActivity.class);
    // The screen title is passed in the "title" extra, as in openFileClean.
    intent.putExtra("title", context.getString(R.string.security_app_manager));
    context.startActivity(intent);
  }

  private void openSecurityPattern() {
    Intent intent = new Intent(context, SecurityPatternActivity.class);
    // Same "is_main" extra as the type 1 path in AddDesktopDialog.
    intent.putExtra("is_main", true);
    context.startActivity(intent);
  }

  private void openFileClean() {
    Intent intent = new Intent(context, AllFileActivity.class);
    intent.putExtra("title", context.getString(R.string.security_clean));
    context.startActivity(intent);
  }

  private void openBattery() {
    Intent intent = new Intent(context, BatteryCleanActivity.class);
    context.startActivity(intent);
  }

  private void openCallRecord() {
    Intent intent = new Intent(context, CallRecordActivity.class);
    context.startActivity(intent);
  }

  private void openVirusKiller() {
    Intent intent = new Intent(context, VirusKillerActivity.class);
    context.startActivity(intent);
  }

  public class ViewHolder {
    ImageView icon;
    TextView name;
  }
}
