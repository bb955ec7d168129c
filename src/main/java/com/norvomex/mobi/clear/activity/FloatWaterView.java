/*
 * Draws a circular fill gauge: a white inner circle, a sine-wave-topped fill clipped to it, and a
 * centred percentage whose colour changes with the level. The level can be set directly, or
 * animated by ProgressThread, which first drains to zero and then fills to the target in 10ms
 * steps. WaveThread keeps requesting redraws every 100ms while waving is set, and each onDraw
 * advances the phase, so the wave scrolls. The animating and waving flags stop a second thread of
 * either kind from starting while one runs.
 */
package com.norvomex.mobi.clear.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import com.norvomex.mobi.clear.R;
import com.norvomex.mobi.clear.e.SizeFormatter;

public class FloatWaterView extends View {
	ProgressThread progressThread;
	WaveThread waveThread;
	public int height;
	public int width;
	private Paint fillPaint;
	private Paint circlePaint;
	private Bitmap circleBitmap;
	private Canvas canvas;
	private Paint textPaint;
	private String percentText = "50%";
	private int progress;
	private SurfaceHolder holder = null;
	private float phaseStep = 0.4f;
	private Path wavePath = new Path();
	private int amplitude = 5;
	private float frequency = 0.05f;
	float phase = 0;
	boolean animating = false;
	boolean waving = false;
	private boolean enabled = true;

	public FloatWaterView(Context context) {
		this(context, null);
	}

	public FloatWaterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FloatWaterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.enableSoftwareLayer();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = View.MeasureSpec.getSize(widthMeasureSpec);
		height = View.MeasureSpec.getSize(heightMeasureSpec);
		// The view becomes a square of the smaller side; a 300x200 spec gives width 200, and then
		// height stays 200.
		width = width < height ? width : height;
		height = height < width ? height : width;
		setMeasuredDimension(width, height);
		initPaints();
	}

	/**
	 * 初始化画笔
	 */
	private void initPaints() {
		// 填充路径的画笔
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		// SRC_IN with the software layer limits the wave fill to pixels the white circle already
		// covered, so the fill appears circular.
		fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// 内白圆的画笔
		circlePaint = new Paint();
		circlePaint.setColor(Color.WHITE);
		circlePaint.setAntiAlias(true);
		circlePaint.setFilterBitmap(true);
		// 填充文本的画笔
		textPaint = new Paint();
		textPaint.setTextSize(SizeFormatter.dp(17));
		textPaint.setAntiAlias(true);
		textPaint.setFakeBoldText(true);
		canvas = new Canvas();
		circleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.float_yuan);
	}

	/**
	 * The inner circle's radius is half the side minus 25dp. Fill and text colours switch at the
	 * same thresholds: 0–40, 41–80, and above 80.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// 内白圆
		canvas.drawCircle(width / 2, height / 2, width / 2 - SizeFormatter.dp(25), circlePaint);
		// 按进度切换颜色
		if (progress > 40 && progress <= 80) {
			fillPaint.setColor(getResources().getColor(R.color.clear_y_2));
			textPaint.setColor(getResources().getColor(R.color.clear2));
		} else if (progress > 80) {
			fillPaint.setColor(getResources().getColor(R.color.clear_y_3));
			textPaint.setColor(getResources().getColor(R.color.clear3));
		} else {
			fillPaint.setColor(getResources().getColor(R.color.clear_y_1));
			textPaint.setColor(getResources().getColor(R.color.clear1));
		}
		canvas.drawPath(buildWavePath(), fillPaint);
		float textWidth = textPaint.measureText(percentText);
		float textHorizontalPosition = (width / 2 - textWidth / 2);
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		float textVerticalPosition = -(fontMetrics.descent + fontMetrics.ascent) / 2 + height / 2;
		canvas.drawText(percentText, textHorizontalPosition, textVerticalPosition, textPaint);
		// The phase advances 0.4 rad on every draw, not per unit of time; at WaveThread's 100ms
		// pace this is about 4 rad/s, and any other redraw moves the wave further.
		phase += this.phaseStep;
	}
	private Path buildWavePath() {
		wavePath.reset();
		// The level is mapped onto a fixed 75dp span that starts 25dp from the top, whatever the
		// measured size; the path starts at the bottom-left of the band, at height-25dp.
		wavePath.moveTo(0,height - SizeFormatter.dp(25));
		// One vertex per pixel column, giving width+1 points along the crest.
		for (float x = 0; x <=width; x += 1) {
			float y;
			if (progress == 100) {
				// At exactly 100 the surface is flat at the top of the span, 25dp, with no ripple.
				y = SizeFormatter.dp(75)/ 100f * (100 - progress) + SizeFormatter.dp(25);
			} else {

				// y = 5*sin(0.05x+phase) + 75dp*(100-p)/100 + 25dp; the wave repeats every 2π/0.05
				// ≈ 126px, and progress 40 puts its centre line at 45dp+25dp = 70dp.
				y = (float) (this.amplitude * Math.sin(this.frequency * x + this.phase))
						+ SizeFormatter.dp(75)/ 100f * (100 - progress)+SizeFormatter.dp(25);
			}
			wavePath.lineTo(x, y);
		}
		// Closes the shape along the band's bottom edge so the area below the crest is filled.
		wavePath.lineTo(width, height - SizeFormatter.dp(25));
		wavePath.lineTo(0,height - SizeFormatter.dp(25));
		wavePath.close();

		return wavePath;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		percentText = progress + "%";
		// Uses postInvalidate because ProgressThread calls this method from a worker thread.
		postInvalidate();

	}

	public void animateProgress(int progress) {
		// While a run is active, further calls are dropped together with their target.
		if (!animating) {
			animating = true;
			progressThread = new ProgressThread(progress);
			progressThread.start();
		}

	}

	public void startWave() {
		if (!waving) {
			waving = true;
			waveThread = new WaveThread();
			waveThread.start();
		}
	}

	public void stopWave() {
		// Only clears the flag; WaveThread notices it after its current sleep, so redraws can
		// continue for up to 100ms.
		waving = false;
	}

	public class ProgressThread extends Thread {
		int progress;

		public ProgressThread(int progress) {
			this.progress = progress;
		}

		@Override
		public void run() {
			// Counts down from the level currently shown, then counts up from 0 to the target.
			// Showing 60 with a target of 30 takes 60 steps down and 31 steps up, roughly 0.9s of
			// sleeps.
			for (int i = FloatWaterView.this.progress; i > 0; i--) {
				FloatWaterView.this.setProgress(i);
				try {
					Thread.sleep(10);
					postInvalidate();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			for (int i = 0; i <= progress; i++) {
				FloatWaterView.this.setProgress(i);
				try {
					Thread.sleep(10);
					postInvalidate();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The listener runs on this worker thread. animating is cleared only afterwards, so a
			// animateProgress call from onFinished is ignored.
			if (listener != null)
				listener.onFinished();
			animating = false;
		}
	}

	public class WaveThread extends Thread {
		@Override
		public void run() {
			// A thread that a later startWave replaced ends as well.
			while (waving && waveThread == this) {
				try {
					Thread.sleep(100);
					postInvalidate();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	WaterListener listener;

	public void setFloatWaterListener(WaterListener listener) {
		this.listener = listener;
	}

	/**
	 * Called once per animateProgress run, after the level has reached its target.
	 */
	public interface WaterListener {
		void onFinished();
	}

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
