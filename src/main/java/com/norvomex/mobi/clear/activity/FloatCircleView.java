/*
 * Draws a fixed 30dp floating badge: either an icon while it is being dragged, or a background
 * image with a coloured bar rising from the bottom to the progress level, a centred percentage
 * label and an overlay image on top. onMeasure fixes the size and rebuilds all paints and scaled
 * bitmaps, and onDraw depends on them. setProgress may be called from any thread because it
 * redraws through postInvalidate. setDragState calls invalidate, so it belongs on the UI thread.
 */
package com.norvomex.mobi.clear.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.norvomex.mobi.clear.R;
import com.norvomex.mobi.clear.e.SizeFormatter;

public class FloatCircleView extends View {
	/**
	 * The size is fixed in dp and ignores the parent's measure specs; it is also the size every
	 * bitmap is scaled to.
	 */
	public int width = SizeFormatter.dp(30);
	public int height = SizeFormatter.dp(30);
	private Paint fillPaint;
	private Paint textPaint;
	private String percentText = "50%";
	private int progress;
	private boolean dragging = false;
	private float ratio = 0.4f;
	private Path path = new Path();
	private Bitmap iconBitmap;
	private Bitmap backgroundBitmap;
	private Bitmap overlayBitmap;
	private int margin = 20;
	private float speed = 0.05f;
	float phase = 0;
	boolean flag = false;

	public FloatCircleView(Context context) {
		this(context, null);
	}

	public FloatCircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FloatCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		enableSoftwareLayer();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
		// Paints and bitmaps are rebuilt on every measure pass, and onDraw reads them, so a
		// measure must happen before the first draw.
		initResources();
	}

	private void initResources() {
		// 填充路径的画笔
		fillPaint = new Paint();
		fillPaint.setColor(getResources().getColor(R.color.clear1));
		fillPaint.setAntiAlias(true);
		// SRC_IN keeps the bar only where the background bitmap already has opaque pixels, so the
		// bar takes the background's shape; the software layer set in the constructor supplies the
		// view's own buffer for that blend.
		fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// 填充文本的画笔
		textPaint = new Paint();
		textPaint.setTextSize(SizeFormatter.dp(12));
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setFakeBoldText(true);

		iconBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon),
				width, height, true);
		backgroundBitmap = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(getResources(), R.drawable.float_beijing), width, height, true);
		overlayBitmap = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(getResources(), R.drawable.float_mengceng), width, height, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.setDrawFilter(pfd);
		if (dragging) {
			canvas.drawBitmap(iconBitmap, 0, 0, null);
		} else {
			canvas.drawBitmap(backgroundBitmap, 0, 0, null);
			// Colour bands: 0–40 uses clear1, 41–80 uses clear2, and above 80 uses clear3; for
			// example 80 gives clear2 and 81 gives clear3.
			if (progress > 40 && progress <= 80)
				fillPaint.setColor(getResources().getColor(R.color.clear2));
			else if (progress > 80)
				fillPaint.setColor(getResources().getColor(R.color.clear3));
			else
				fillPaint.setColor(getResources().getColor(R.color.clear1));
			canvas.drawPath(createLevelPath(), fillPaint);
			float textWidth = textPaint.measureText(percentText);
			float textHorizontalPosition = (width / 2 - textWidth / 2);
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			// Ascent is negative and descent positive, so -(descent+ascent)/2 moves the baseline
			// down until the glyph box is centred; for ascent -11 and descent 3 the baseline sits
			// 4px below height/2.
			float textVerticalPosition = -(fontMetrics.descent + fontMetrics.ascent) / 2
					+ height / 2;
			canvas.drawText(percentText, textHorizontalPosition,
					textVerticalPosition, textPaint);
			// The overlay is drawn last so it covers both the bar and the text.
			canvas.drawBitmap(overlayBitmap, 0, 0, null);

		}
	}

	private Path createLevelPath() {
		path.reset();
		path.moveTo(0, height + 1);
		// The top edge is height*(100-progress)/100; with height 90px and progress 40 it lies at
		// y=54. The bottom at height+1 makes sure the last pixel row is covered.
		path.lineTo(0, height / 100f * (100 - progress));
		path.lineTo(width, height / 100f * (100 - progress));
		path.lineTo(width, height + 1);
		path.lineTo(0, height + 1);
		path.close();
		return path;
	}

	public void setDragState(boolean dragged) {
		this.dragging = dragged;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		percentText = progress + "%";
		postInvalidate();
	}

	/**
	 * Falls back to logging if setting the layer type throws; the software layer is what lets the
	 * SRC_IN fill blend against this view's pixels.
	 */
	private void enableSoftwareLayer() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
