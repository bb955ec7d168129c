package com.norvomex.call.record.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Replacement for the swipe-menu list library: a ListView whose rows, swiped to the left, show
 * the menu that the creator builds; a tap on a menu item goes to the listener with the row's
 * adapter position.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Hears a tap on a menu item; false closes the menu.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener listener;
    private final int touchSlop;
    private float downX, downY;
    private boolean swiping;
    private MenuRow touchedRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new BaseAdapter() {
            {
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        notifyDataSetInvalidated();
                    }
                });
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
                View content = adapter.getView(position, row == null ? null : row.content, parent);
                if (row == null || row.content != content) {
                    row = new MenuRow(getContext(), content);
                }
                row.position = position;
                row.close();
                return row;
            }
        });
    }

    private MenuRow rowAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow && y >= child.getTop() && y < child.getBottom()) {
                return (MenuRow) child;
            }
        }
        return null;
    }

    /**
     * Touching the list while a row's menu is open is handled here like any other touch. The
     * library's list first closes the open menu and takes that touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            swiping = false;
            touchedRow = rowAt(downX, downY);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && touchedRow != null
                && Math.abs(event.getX() - downX) > touchSlop && Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
            swiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swiping || touchedRow == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touchedRow.scrollTo((int) Math.max(0, Math.min(touchedRow.menuWidth, downX - event.getX() + touchedRow.openedBy)), 0);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // The row jumps open or shut with scrollTo, and opens only past half the menu's width.
            // The library's rows animate with a scroller and also open on a fast fling.
            if (touchedRow.getScrollX() > touchedRow.menuWidth / 2) {
                touchedRow.open();
            } else {
                touchedRow.close();
            }
            swiping = false;
        }
        return true;
    }

    /**
     * A row: the adapter's view, and beyond its right edge the menu's items.
     */
    private class MenuRow extends ViewGroup {
        final View content;
        final SwipeMenu menu = new SwipeMenu();
        int menuWidth;
        int openedBy;
        int position;

        MenuRow(Context context, View content) {
            super(context);
            this.content = content;
            addView(content);
            if (creator != null) {
                creator.create(menu);
            }
            for (int i = 0; i < menu.items.size(); i++) {
                final SwipeMenuItem item = menu.items.get(i);
                final int index = i;
                ImageView view = new ImageView(context);
                view.setBackgroundResource(item.background);
                view.setImageResource(item.icon);
                view.setScaleType(ImageView.ScaleType.CENTER);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener == null || !listener.onMenuItemClick(position, menu, index)) {
                            close();
                        }
                    }
                });
                addView(view);
                menuWidth += item.width;
            }
        }

        void open() {
            openedBy = menuWidth;
            scrollTo(menuWidth, 0);
        }

        void close() {
            openedBy = 0;
            scrollTo(0, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            content.measure(widthMeasureSpec, heightMeasureSpec);
            int height = content.getMeasuredHeight();
            for (int i = 1; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(menu.items.get(i - 1).width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(content.getMeasuredWidth(), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
            int x = content.getMeasuredWidth();
            for (int i = 1; i < getChildCount(); i++) {
                View item = getChildAt(i);
                item.layout(x, 0, x + item.getMeasuredWidth(), item.getMeasuredHeight());
                x += item.getMeasuredWidth();
            }
        }
    }
}
