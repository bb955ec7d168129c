/*
 * Routes both view clicks and list-item clicks into onDebouncedClick through one shared
 * lastClickTime. An accepted view click therefore also blocks item clicks for the next second.
 */
package com.dornelor.security.free;

import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;

// Ignores clicks that come within one second of the last accepted one.
public abstract class DebouncedClickListener implements View.OnClickListener,AdapterView.OnItemClickListener {
  private long lastClickTime = 0;
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    long now = Calendar.getInstance().getTimeInMillis();
    if (now - lastClickTime  > 1000) {
      lastClickTime = now;
      onDebouncedClick(parent, view, position, id);
    }
  }

  /**
   * Receives (parent, view, position, id) for list items, or only the view for plain clicks.
   */
  public abstract void  onDebouncedClick(Object... args);

  @Override public void onClick(View v) {
    long now = Calendar.getInstance().getTimeInMillis();
    if (now - lastClickTime  > 1000) {
      lastClickTime = now;
      onDebouncedClick(v);
    }
  }
}
