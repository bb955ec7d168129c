/*
 * Places every adapter row side by side from the left, each at its own natural size. It scrolls by
 * moving its scroll offset, not the rows. All rows are built at once, without recycling, and
 * rebuilt whenever the adapter reports a change. Selection is not supported: there is no selected
 * view and setSelection does nothing.
 */
package com.norvomex.mobi.clear.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list whose rows stand side by side and scroll sideways; it lays them out again whenever its
 * adapter's data change.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private float lastX;
    /**
     * Registered only with the current adapter; setAdapter moves it from the old adapter to the
     * new one.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }

        @Override
        public void onInvalidated() {
            fillRows();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // The new adapter must not be null, since the observer is registered on it straight away.
        adapter.registerDataSetObserver(observer);
        fillRows();
    }

    private void fillRows() {
        // Every rebuild drops all rows and asks the adapter for new ones with no convertView, so
        // each row is created afresh.
        removeAllViewsInLayout();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Index -1 appends. True skips a layout request per child, because the single
            // requestLayout after the loop covers all of them.
            addViewInLayout(adapter.getView(i, null, this), -1, generateDefaultLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Rows are measured with no limit in either direction, so each takes its natural width and
        // height whatever the list's own size.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(unspecified, unspecified);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Example: rows 100, 150 and 80 wide sit at x 0, 100 and 250, for a total of 330.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Keeps the scroll in range after a relayout: 330 of rows in a 200-wide view allow offsets
        // 0..130, and rows narrower than the view force 0.
        scrollTo(Math.max(0, Math.min(getScrollX(), x - getWidth())), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
        }
        // The gesture is taken from the rows only after a move of more than 10 pixels from the
        // press, so taps still reach them.
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - lastX) > 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The right edge of the last row equals the total rows width that onLayout summed.
            int rowsWidth = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
            // Moving the finger left raises the offset: from 50, a finger going from x 300 to 280
            // scrolls to 70.
            int x = getScrollX() + (int) (lastX - event.getX());
            scrollTo(Math.max(0, Math.min(x, rowsWidth - getWidth())), 0);
        }
        // lastX follows every event, so each move scrolls only by the distance since the previous
        // event.
        lastX = event.getX();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }
}
