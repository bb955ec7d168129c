/*
 * Draws a horizontal progress bar: a background strip, a filled part up to the current fraction,
 * and a round dot at the progress point. Height, maximum, progress and both colours come from the
 * ProgressbarView styleable attributes when the view is built. onMeasure replaces width and height
 * with the measured size, and onDraw derives every coordinate from those two values and
 * progress/max. setProgress clamps the value to max and requests a redraw.
 */
package com.norvomex.call.record.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.norvomex.call.record.R;

public class ProgressBarView extends View {
    private final int defaultWidth = 450;
    private final int defaultHeight = 10;
    private final int defaultMax = 100;
    private final int defaultProgress = 0;
    private final int defaultProgressColor = Color.parseColor("#17cc0e");
    private final int defaultBackColor = Color.parseColor("#2b2e4f");
    private final int defaultOffset = 0;

    private int progress = 0;
    private int max = 100;
    /**
     * Initial values only; onMeasure overwrites both with the measured pixel size before any draw.
     */
    private float width = 450;
    private float height = 10;

    private Context context;
    private int progressColor = defaultProgressColor;
    private int progressBackColor = defaultBackColor;

    private Paint paint;
    private float radius = 0;
    RectF bounds;

    /**
     * barLeft is the left inset of the bar and also the radius of the progress dot.
     */
    private float barLeft, barTop;

    public ProgressBarView(Context context) {
        this(context, null);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttributes(context, attrs, defStyleAttr);

    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // No default style resource is passed, so only the layout attributes and the defStyleAttr
        // theme attribute supply values.
        TypedArray typedAttributes = context.obtainStyledAttributes(attrs, R.styleable.ProgressbarView, defStyleAttr, 0);
        // This attribute height is replaced by the measured height in onMeasure, so it does not
        // reach onDraw.
        height = typedAttributes.getDimension(R.styleable.ProgressbarView_p_height, defaultHeight);
        max = typedAttributes.getInteger(R.styleable.ProgressbarView_p_maxValue, defaultMax);
        progress = typedAttributes.getInteger(R.styleable.ProgressbarView_p_progressValue, defaultProgress);
        progressColor = typedAttributes.getColor(R.styleable.ProgressbarView_p_progressColor, defaultProgressColor);
        progressBackColor = typedAttributes.getColor(R.styleable.ProgressbarView_p_progressBackColor, defaultBackColor);
        typedAttributes.recycle();

        paint = new Paint();
        bounds = new RectF();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#2b2e4f"));
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keep the measured size for drawing
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // reset clears the settings from initAttributes, so antialiasing and colour are set again
        // on every draw, from the colour attributes.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(progressBackColor);
        Resources resources = this.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // With COMPLEX_UNIT_PX the value is returned unscaled, so px is 1 and all offsets are raw
        // pixels: barLeft 20, bar 10 pixels tall.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, displayMetrics);
        barLeft = px * 20;
        barTop = height / 2 - px * 5;
        radius = 0;
        // With width 450 and height 10 the background spans x 20 to 430 and y 0 to 10.
        bounds.set(barLeft, barTop, width - 20, height / 2 + px * 5);
        canvas.drawRoundRect(bounds, radius, radius, paint);//背景

        paint.setColor(progressColor);
        // The float cast keeps the ratio fractional: 50/100 gives 0.5 rather than 0, so with width
        // 450 the right edge is 0.5 × 430 = 215.
        bounds.set(barLeft, barTop, progress / (float) max * (width - barLeft), height / 2 + px * 5);
        canvas.drawRoundRect(bounds, radius, radius, paint);//进度条

        // The dot uses the progress colour and a 20-pixel radius; its centre x with width 450 at
        // half progress is 20 + 0.5 × 410 = 225.
        canvas.drawCircle(barLeft + progress / (float) max * (width - barLeft * 2), height / 2, barLeft, paint);//进度圆点
    }

    /**
     * Neither redraws nor re-clamps the current progress; the new max applies at the next draw or
     * setProgress.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values above max are stored as max (max 100, input 130 gives 100); values below zero pass
     * through unchanged.
     */
    public void setProgress(int progress) {


        if (progress <= max) {
            this.progress = progress;
        } else {
            this.progress = max;
        }
        invalidate();
    }
}
