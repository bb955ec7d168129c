/*
 * A ScrollView that runs its own Scroller animation toward a target and slows flings.
 * startSlowScroll starts the animation and invalidates the view. Each computeScroll then moves the
 * view one step and posts another invalidate, until the scroller finishes or a touch sets touched.
 */
package com.norvomex.mobi.clear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.Scroller;

public class SlowScrollView extends ScrollView {

	private Scroller scroller;
	
	public SlowScrollView(Context context) {
		super(context);
		scroller = new Scroller(context);
	}
	
	public SlowScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}
	
	public SlowScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
	}

	
	/**
	 * Example: child bottom 2000, padding 0, height 800 and scrollY 300 give a distance of 900,
	 * ending at offset 1200. Requires a child at index 0.
	 */
	public void smoothScrollToBottom(int time){
		// The end of the content: its bottom edge, less the height that this view shows.
		startSlowScroll(0 - getScrollX(), getChildAt(0).getBottom() + getPaddingBottom() - getHeight() - getScrollY(), time);
	}


	public void startSlowScroll(int distanceX, int distanceY, int time) {
		//设置滚动的轨迹值。
		touched = false;
		// Only the vertical distance is animated; distanceX is not passed to the scroller.
		scroller.startScroll(getScrollX(), getScrollY(), 0,  distanceY, time);
		invalidate();
	}
	
	@Override
	public void computeScroll() {
		Log.e("aaa", "====================1");
		// A touch stops this animation; the next startSlowScroll clears touched again.
		if (scroller.computeScrollOffset() && !touched) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			Log.e("aaa", "====================2");
			postInvalidate();
		}
		super.computeScroll();
	}
	
	@Override
	public void fling(int velocityY) {
		// Quarters the velocity: a fling of 4000 becomes 1000, so it travels less far.
		super.fling(velocityY / 4);
	}
	
	/**
	 * Set by every touch event and cleared only by startSlowScroll.
	 */
	boolean touched;
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		touched = true;
		return super.onTouchEvent(ev);
	}
	
}
