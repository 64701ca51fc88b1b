/*
 * Wheel picker built as a vertical LinearLayout whose child rows are rebuilt from the adapter
 * after each change to the adapter, the cyclic flag, the row count or the current item. buildItems
 * lays out visibleItems rows centred on currentItem and passes the previous children back to the
 * adapter for reuse. onTouchEvent turns finger movement into setCurrentItem calls one row height
 * at a time, and turns a tap into a jump to the tapped row. setCurrentItem wraps or clamps the
 * index and notifies the listeners, and dispatchDraw marks the middle row with two lines.
 */
package com.calretor.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.calretor.gb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: shows visibleItems rows of its adapter with the current item in the middle row,
 * between two lines. Dragging moves the choice one row per row height; tapping a row selects it.
 * When cyclic, the rows wrap around from the last item to the first.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    /**
     * visibleItems / 2 is the middle row's child index, for example 2 for 5 rows.
     */
    private int visibleItems = 5;
    private boolean isCyclic = false;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private float lastTouchY;
    /**
     * Pixels of finger movement not yet turned into whole row steps; reset on each ACTION_DOWN.
     */
    private float scrollDelta;
    private boolean isDragged;
    private Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Rows that do not fit a fixed height are cut off equally above and below the middle row.
        setGravity(Gravity.CENTER_VERTICAL);
        setWillNotDraw(false);
        linePaint.setColor(context.getResources().getColor(R.color.line_gray));
        linePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        int count = getItemsCount();
        // A shorter adapter (e.g. fewer days in the month) keeps the choice inside its range.
        if (currentItem >= count) {
            // For example, a current item of 30 with a new count of 28 becomes 27, and a count of
            // 0 gives 0.
            currentItem = Math.max(0, count - 1);
        }
        buildItems();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        buildItems();
    }

    public void setVisibleItems(int count) {
        // A value of 0 or below becomes 1, which keeps the division by visibleItems in
        // getItemHeight defined.
        this.visibleItems = Math.max(1, count);
        buildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Out-of-range indexes wrap when cyclic and are clamped otherwise. The changing listeners are
     * told when the item really changes.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (isCyclic) {
            // The second modulo makes negative results positive: with 12 items, -1 gives (-1 + 12)
            // % 12 = 11 and 13 gives 1.
            index = ((index % count) + count) % count;
        } else {
            // With 10 items, 12 becomes 9 and -3 becomes 0.
            index = Math.max(0, Math.min(count - 1, index));
        }
        // An index that is unchanged, such as one already held at a clamped edge, rebuilds nothing
        // and notifies no one.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // The rows are rebuilt before the listeners run, so a listener already sees the new
            // rows and the new getCurrentItem.
            buildItems();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void buildItems() {
        // The current children are collected before removeAllViews so that each can be offered to
        // the adapter as the convert view for the same row position.
        List<View> oldViews = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            oldViews.add(getChildAt(i));
        }
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = getItemsCount();
        // With currentItem 7 and 5 rows, first is 5 and the rows show items 5 to 9; at item 0,
        // when not cyclic, indexes -2 and -1 fall out of range and become empty items.
        int first = currentItem - visibleItems / 2;
        for (int i = 0; i < visibleItems; i++) {
            int index = first + i;
            // The count > 0 check avoids a modulo by zero.
            if (isCyclic && count > 0) {
                index = ((index % count) + count) % count;
            }
            View convertView = i < oldViews.size() ? oldViews.get(i) : null;
            View view = null;
            if (index >= 0 && index < count) {
                view = viewAdapter.getItem(index, convertView, this);
            }
            if (view == null) {
                view = viewAdapter.getEmptyItem(convertView, this);
            }
            if (view == null) {
                // A plain view keeps the row count at visibleItems, so the middle row stays at
                // child index visibleItems / 2.
                view = new View(getContext());
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows keep their own height; the wheel then takes the height its parent gives.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // resolveSize fits the rows' summed height to the parent's spec: an exact spec gives the
        // parent's height, and AT_MOST gives the smaller of the two.
        setMeasuredDimension(getMeasuredWidth(), resolveSize(getMeasuredHeight(), heightMeasureSpec));
    }

    private int getItemHeight() {
        if (getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
            return getChildAt(0).getHeight();
        }
        // Before layout, each row gets an even share of the wheel's height, at least 1, so the
        // row-stepping loops in onTouchEvent end.
        return Math.max(1, getHeight() / visibleItems);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event is intercepted, so the rows never receive touches and taps are resolved by
        // row position in onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                scrollDelta = 0;
                isDragged = false;
                if (getParent() != null) {
                    // Asks ancestors such as a scroll container not to take over the vertical
                    // drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollDelta += lastTouchY - event.getY();
                lastTouchY = event.getY();
                // Once past the touch slop, the gesture counts as a drag even if no row step has
                // happened yet, so ACTION_UP does not treat it as a tap.
                if (Math.abs(scrollDelta) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    isDragged = true;
                }
                int itemHeight = getItemHeight();
                // Moving the finger up brings the next items into the middle.
                while (scrollDelta >= itemHeight) {
                    // The remainder stays in scrollDelta: with rows 40 px high, a delta of 95
                    // gives two steps and leaves 15.
                    scrollDelta -= itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                while (scrollDelta <= -itemHeight) {
                    scrollDelta += itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap moves by the tapped row's offset from the middle: with 5 rows, tapping row
                // 4 selects currentItem + 2.
                if (!isDragged) {
                    for (int row = 0; row < getChildCount(); row++) {
                        View child = getChildAt(row);
                        if (event.getY() >= child.getTop() && event.getY() < child.getBottom()) {
                            setCurrentItem(currentItem + row - visibleItems / 2);
                            break;
                        }
                    }
                }
                return true;
        }
        // Other actions, such as a cancel, are consumed without changing the item.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // This is null when no rows were built, for example before an adapter is set.
        View center = getChildAt(visibleItems / 2);
        if (center != null) {
            canvas.drawLine(0, center.getTop(), getWidth(), center.getTop(), linePaint);
            canvas.drawLine(0, center.getBottom(), getWidth(), center.getBottom(), linePaint);
        }
    }
}
