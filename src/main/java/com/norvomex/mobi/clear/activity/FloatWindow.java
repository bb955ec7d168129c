/*
 * One FloatWindow per process, created lazily under a lock and holding the application context.
 * createView must run before update, show or hide. show and hide post to the main looper, where
 * they add or remove the circle view as an overlay at the right edge, vertically centred. The
 * shown flag is only touched there, so repeated show or hide calls do nothing.
 */
package com.norvomex.mobi.clear.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * The floating ball: a FloatCircleView in an overlay window, showing the memory use in percent.
 * A tap opens the quick-boost panel, FloatActivity. Its calls may come from any thread.
 */
public class FloatWindow {
    private static FloatWindow instance;
    private final Context context;
    private final WindowManager windowManager;
    /**
     * Window changes go through this main-looper handler because the view must be added and
     * removed on the thread that owns it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FloatCircleView circleView;
    private boolean shown;

    private FloatWindow(Context context) {
        // The application context is used so that the singleton never pins an activity.
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized FloatWindow getInstance(Context context) {
        if (instance == null) {
            instance = new FloatWindow(context);
        }
        return instance;
    }

    public void createView() {
        // The view is built once; later calls keep the existing view and its click listener.
        if (circleView != null) {
            return;
        }
        circleView = new FloatCircleView(context);
        circleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK is required because the activity is started from the application
                // context, not from an activity.
                context.startActivity(new Intent(context, FloatActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    public void update(int percent) {
        // Needs createView first; the percent is passed to the view unchanged.
        circleView.setProgress(percent);
    }

    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!shown) {
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                    : WindowManager.LayoutParams.TYPE_PHONE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                    params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    windowManager.addView(circleView, params);
                    shown = true;
                }
            }
        });
    }

    public void hide() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The posted runnables run in the order they were posted, so after mixed show and
                // hide calls the last one decides.
                if (shown) {
                    windowManager.removeView(circleView);
                    shown = false;
                }
            }
        });
    }
}
