/*
 * A ScrollView that does not jump to bring a focused child into view and that reports each scroll
 * change to one optional listener. setScrollViewListener sets the listener, any later call
 * replaces it, and passing null stops the reports.
 */
package com.norvomex.mobi.clear.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 改写的ScrollerView
 */
public class MyScrollView extends ScrollView {
    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // 子视图获得焦点时不自动滚动
        return 0;
    }

    /**
     * 回调接口，当页面滚动发生变化时供外部获取实时距离
     */
    public interface ScrollViewListener {

        void onScrolled(MyScrollView scrollView, int x, int y,
                        int oldx, int oldy);

    }

    /**
     * Holds at most one listener; null means no reports.
     */
    private ScrollViewListener listener = null;

    /**
     * 设置滚动监听
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.listener = scrollViewListener;
    }

    /**
     * 当ScrollView 滚动变化时调用
     */
    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The superclass runs first, so the view has already updated when the listener receives
        // the new offsets x and y and the previous ones oldx and oldy.
        super.onScrollChanged(x, y, oldx, oldy);
        if (listener != null) {
            listener.onScrolled(this, x, y, oldx, oldy);
        }
    }

}
