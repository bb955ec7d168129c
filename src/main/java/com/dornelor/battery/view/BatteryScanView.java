package com.dornelor.battery.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The battery scan's animation: a beam that sweeps round a battery ring. It starts by itself once
 * shown, and reports STATE_FINISHED (4) once, when its sweeps are done.
 */
public class BatteryScanView extends View {
    public static final int STATE_FINISHED = 4;
    private static final long SCAN_MS = 3000;

    public interface ScanCallBack {
        void onStateChanged(int state);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint beamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ScanCallBack callBack;
    private ValueAnimator animator;
    private float angle;
    private boolean finished;

    public BatteryScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.rgb(0x2E, 0x9E, 0x4F));
        beamPaint.setColor(Color.argb(0x80, 0x2E, 0x9E, 0x4F));
    }

    public void setScanCallBack(ScanCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator == null && !finished) {
            animator = ValueAnimator.ofFloat(0, 3 * 360);
            animator.setDuration(SCAN_MS);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    angle = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!finished) {
                        finished = true;
                        if (callBack != null) {
                            callBack.onStateChanged(STATE_FINISHED);
                        }
                    }
                }
            });
            animator.start();
        }
    }

    public void stopScan() {
        finished = true;
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) * 0.8f;
        bounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        ringPaint.setStrokeWidth(size * 0.04f);
        canvas.drawOval(bounds, ringPaint);
        canvas.drawArc(bounds, angle - 90, 45, true, beamPaint);
    }
}
