/*
 * Shows a draggable 200×200 overlay ball that opens CallRecordActivity when tapped. createBall
 * must run first: it inflates the view, reads the screen size for the start position, and installs
 * a click listener and a touch listener. The touch listener moves the window by the finger's
 * movement and, on release, consumes the event when the ball has moved past the touch slop, so a
 * drag is not taken as a tap. showBall adds the window; hideBall removes it and clears the view
 * and manager, so showing it again needs a new createBall.
 */
package com.norvomex.call.record.floatview;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.norvomex.call.record.CallRecordActivity;
import com.norvomex.call.record.R;

public class FloatBall {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View ballView;
    /**
     * downX/downY hold the last raw touch point and are rebased on each move; pressX/pressY keep
     * the window position at the press for the release check.
     */
    private float downX, downY;
    private float rawX, rawY;
    private float dx, dy;
    private int pressX, pressY;

    public void createBall(final Context context) {

        ballView = LayoutInflater.from(context).inflate(R.layout.ivy_record_float_ball, null);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Screen size in pixels sets the start position: a 1080×1920 display puts the ball at x
        // 880, y 1640.
        int w = windowManager.getDefaultDisplay().getWidth();
        int h = windowManager.getDefaultDisplay().getHeight();
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A system window type, so the ball is drawn over other apps rather than inside one
        // activity.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.format = PixelFormat.RGBA_4444;
        // Not focusable, so key input keeps going to whatever window is behind the ball.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = 200;
        layoutParams.height = 200;
        layoutParams.x = w - 200;
        layoutParams.y = h - 280;

        ballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NEW_TASK is required when starting an activity from a context that is not an
                // activity; CLEAR_TOP brings an existing CallRecordActivity forward by removing
                // activities above it.
                Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(context, CallRecordActivity.class);
                context.startActivity(intent);
            }
        });

        ballView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = motionEvent.getRawX();
                        downY = motionEvent.getRawY();
                        pressX = layoutParams.x;
                        pressY = layoutParams.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        rawX = motionEvent.getRawX();
                        rawY = motionEvent.getRawY();
                        dx = rawX - downX;
                        dy = rawY - downY;
                        // dx is measured from the previous move event, not the press point,
                        // because each move rebases it below. Moving from raw 500 to 530 shifts x
                        // by 30. The compound assignment truncates the float to int on every step.
                        layoutParams.x += dx;
                        layoutParams.y += dy;

                        if ((windowManager != null) && (ballView != null) && (layoutParams != null)) {
                            windowManager.updateViewLayout(ballView, layoutParams);
                        }
                        downX = rawX;
                        downY = rawY;

                        break;
                    case MotionEvent.ACTION_UP:
                        // A ball dragged past the touch slop keeps the release, so no click fires.
                        return Math.abs(layoutParams.x - pressX) + Math.abs(layoutParams.y - pressY)
                                > ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                }

                // Returning false for down and move lets the view's own touch handling run, and
                // that is what fires the click listener.
                return false;
            }
        });
    }

    public void showBall() {
        if ((windowManager != null) && (ballView != null) && (layoutParams != null)) {
            windowManager.addView(ballView, layoutParams);
        }

    }

    /**
     * After this both fields are null, so showBall does nothing until createBall runs again.
     */
    public void hideBall() {
        if ((windowManager != null) && (ballView != null)) {
            windowManager.removeView(ballView);
            ballView = null;
            windowManager = null;
        }
    }

    /**
     * True from createBall until hideBall, whether or not the view has been added to the window
     * manager.
     */
    public boolean isShowing(){
        return ((ballView != null) || (windowManager != null));
    }

}
