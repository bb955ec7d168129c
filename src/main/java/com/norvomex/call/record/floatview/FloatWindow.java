/*
 * Shows a full-width overlay panel that the user can drag up and down and close with its close
 * control. createWindow inflates the view, wires the close button to hideWindow, and sets layout
 * parameters anchored to the top-left of the screen. Each move event repositions the panel so its
 * vertical centre follows the finger, while x stays fixed. showWindow adds the panel and
 * hideWindow removes it and clears the view and manager, so a new createWindow is needed before
 * showing it again.
 */
package com.norvomex.call.record.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.norvomex.call.record.R;

public class FloatWindow {
    private WindowManager windowManager;
    private View floatView;
    private WindowManager.LayoutParams layoutParams;
    private LinearLayout closeButton;

    public void createWindow(final Context context) {
        floatView = LayoutInflater.from(context).inflate(R.layout.ivy_record_float_window, null);
        closeButton = (LinearLayout) floatView.findViewById(R.id.ivy_record_float_window_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWindow();
            }
        });
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.format = PixelFormat.RGBA_4444;
        // FLAG_LAYOUT_IN_SCREEN together with the top-left gravity makes layoutParams.y a screen
        // offset, which matches the raw touch coordinates used below.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (isShowing()) {
                            int y = (int) event.getRawY();
                            // Centres the panel on the finger: raw y 800 and view height 200 give
                            // y 700.
                            layoutParams.y = y - floatView.getHeight() / 2;
                            windowManager.updateViewLayout(floatView, layoutParams);
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * isShowing is true from createWindow until hideWindow, so this adds the panel only when the
     * fields are set.
     */
    public void showWindow() {
        if (isShowing()) {
            windowManager.addView(floatView, layoutParams);
        }

    }

    /**
     * The close button calls this; clearing both fields makes later show and hide calls do
     * nothing.
     */
    public void hideWindow() {
        if (isShowing()) {
            windowManager.removeView(floatView);
            floatView = null;
            windowManager = null;
        }
    }

    public boolean isShowing() {
        return ((floatView != null) || (windowManager != null));
    }

}
