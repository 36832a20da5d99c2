/*
 * Shows an adapter's items as a vertical column centred on currentItem, with scrollOffset shifting
 * the rows by pixels between whole items. Drags feed moveRows, which adds to scrollOffset and
 * turns each half row passed into a step of currentItem through setCurrentItem, so changed
 * listeners hear every item crossed. On release, a Scroller fling when fast enough, then a snap,
 * are played frame by frame by the animation runnable until scrollOffset is within a pixel of
 * zero. Scroll listeners hear the start on the first real drag and the end when the runnable
 * settles or the view is detached. A tap without dragging maps its y to a row and reports that
 * item to the click listeners. Item views are borrowed from the adapter per row slot and drawn
 * straight onto the canvas without being added as children.
 */
package com.lordemex.channel.view.citywheel.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.lordemex.channel.view.citywheel.adapter.WheelViewAdapter;
import com.lordemex.channel.view.citywheel.callback.OnWheelChangedListener;
import com.lordemex.channel.view.citywheel.callback.OnWheelClickedListener;
import com.lordemex.channel.view.citywheel.callback.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: draws visibleItems rows of its adapter around the current item, scrolls and
 * flings on touch, then snaps to the nearest item. The current item changes while scrolling
 * (changed listeners), scrolling start and end go to the scroll listeners, a tap to the click
 * listeners.
 */
public class WheelView extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    /**
     * Length of the snap animation in milliseconds.
     */
    private static final int SNAP_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * Pixel height of one row, set in onMeasure; while it is 0, onDraw and moveRows do nothing.
     */
    private int itemHeight;
    /** How far the rows are moved up from the current item's place, in pixels. */
    private int scrollOffset;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    private final Scroller scroller;
    /**
     * The Scroller reports absolute positions from 0, so the last one is kept and only the
     * difference moves the rows.
     */
    private int lastScrollerY;
    /**
     * True between startScrolling and finishScrolling, keeping start and finish events paired.
     */
    private boolean scrolling;
    private VelocityTracker velocityTracker;
    private float downY, lastTouchY;
    /**
     * Set once a move passes touchSlop; until then the gesture may still be a tap.
     */
    private boolean dragged;
    private final int touchSlop, minFling, maxFling;

    private final Paint linePaint = new Paint();
    private final Paint shadePaint = new Paint();
    /** Item views reused between draws, one per row drawn. */
    private final List<View> rowViews = new ArrayList<>();

    /**
     * When the data changes, the current index is clamped to the new count (possibly firing
     * changed listeners) and the view is remeasured, since the row height comes from the first
     * item.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setCurrentItem(currentItem);
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            // Advances the scroller to the current time; false once it has finished.
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                moveRows(y - lastScrollerY);
                lastScrollerY = y;
            }
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else if (Math.abs(scrollOffset) > 1) {
                snap();
            } else {
                // Within a pixel the rows are set exactly in place and the scroll is finished.
                scrollOffset = 0;
                invalidate();
                finishScrolling();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The interpolator shapes the snap started by startScroll, slowing as it settles.
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Cached row views came from the old adapter, so they are dropped; any fling is stopped
        // and the rows are put back in place.
        rowViews.clear();
        scroller.forceFinished(true);
        scrollOffset = 0;
        // Keeps the old index clamped to the new item count, which fires changed listeners if the
        // clamp moves it.
        setCurrentItem(currentItem);
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    /** The number of rows shown; odd numbers keep the current item in the middle. */
    public void setVisibleItems(int count) {
        // Kept at least 1 so onMeasure never divides by zero.
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Selects index (kept within the items) and tells the changed listeners if it moved. */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        // Clamped to the item range, e.g. index 7 with 5 items gives 4 and -2 gives 0; with no
        // items it is 0.
        int item = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            // Zeroed so the new item sits exactly in the middle; moveRows overwrites it right
            // after this call.
            scrollOffset = 0;
            // Listeners are called over a copy, so one may add or remove listeners during the
            // call.
            for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
                l.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    // ---- measuring and drawing ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The first item, or an empty row when there are none, is measured at its natural size;
        // this also fills slot 0 of the reuse cache.
        View sample = rowView(0, itemsCount() > 0 ? 0 : -1);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int sampleW = 0, sampleH = 0;
        if (sample != null) {
            sample.measure(unspecified, unspecified);
            sampleW = sample.getMeasuredWidth();
            sampleH = sample.getMeasuredHeight();
        }
        // With no adapter or a zero-height item, rows fall back to 40dp.
        if (sampleH <= 0) {
            sampleH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    getResources().getDisplayMetrics());
        }

        int width = sampleW + getPaddingLeft() + getPaddingRight();
        // The natural width plus padding, unless the parent fixes it or caps it lower.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
            // A fixed height is shared among the rows, e.g. 250px inner height and 5 rows give
            // 50px; any remainder is unused, and rows are at least 1px.
            itemHeight = Math.max(1, (height - getPaddingTop() - getPaddingBottom()) / visibleItems);
        } else {
            itemHeight = sampleH;
            height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
            // When the natural height exceeds the parent's cap, the rows shrink to fit it.
            if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
                height = heightSize;
                itemHeight = Math.max(1, (height - getPaddingTop() - getPaddingBottom()) / visibleItems);
            }
        }
        setMeasuredDimension(Math.max(width, getSuggestedMinimumWidth()), height);
    }

    /** The item view for row slot, showing item index (an empty row outside the items). */
    private View rowView(int slot, int index) {
        // With no adapter there is nothing to draw; callers skip the null.
        if (viewAdapter == null) {
            return null;
        }
        // The cache grows with nulls, and a null convert view makes the adapter build a new one.
        while (rowViews.size() <= slot) {
            rowViews.add(null);
        }
        View convert = rowViews.get(slot);
        // Indexes above the first or below the last item get empty rows, so the column shows
        // blanks past its ends.
        View v = index >= 0 && index < itemsCount() ? viewAdapter.getItem(index, convert, null)
                : viewAdapter.getEmptyItem(convert, null);
        rowViews.set(slot, v);
        return v;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (itemHeight <= 0 || width <= 0) {
            return;
        }
        // Top of the middle row with the inner area centred, e.g. height 250, no padding and 50px
        // rows give 100.
        int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
        // One extra row on each side so a row sliding in while scrolling is already drawn; with 5
        // visible, half is 3 and items current-3 to current+3 fill slots 0 to 6.
        int half = visibleItems / 2 + 1;
        int slot = 0;
        canvas.save();
        // Clipping keeps the extra rows out of the padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View v = rowView(slot++, i);
            if (v == null) {
                continue;
            }
            // Each view is measured and laid out at row size here, as it has no parent to do so.
            v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            v.layout(0, 0, width, itemHeight);
            canvas.save();
            // Row i is drawn (i - currentItem) rows from the middle, and every row is raised by
            // scrollOffset, so a positive offset brings later items up.
            canvas.translate(getPaddingLeft(), centerTop + (i - currentItem) * itemHeight - scrollOffset);
            v.draw(canvas);
            canvas.restore();
        }
        canvas.restore();

        // the lines around the current item, and white shades over the rows far from it
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
        // Gradients are rebuilt on each draw because centerTop depends on the current size; the
        // colours are reversed for the bottom shade so both match toward the outer edges.
        shadePaint.setShader(new LinearGradient(0, 0, 0, centerTop, 0xF0FFFFFF, 0x30FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), centerTop, shadePaint);
        int bottom = centerTop + itemHeight;
        shadePaint.setShader(new LinearGradient(0, bottom, 0, getHeight(), 0x30FFFFFF, 0xF0FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawRect(0, bottom, getWidth(), getHeight(), shadePaint);
    }

    // ---- scrolling ----

    /** Moves the rows up by dy pixels, stepping the current item as rows pass the middle. */
    private void moveRows(int dy) {
        int count = itemsCount();
        // An empty or unmeasured wheel has nothing to move.
        if (count == 0 || itemHeight <= 0) {
            return;
        }
        scrollOffset += dy;
        // Rounds to the nearest whole row, e.g. with 50px rows an offset of 30 steps one item on
        // and leaves -20.
        int steps = Math.round((float) scrollOffset / itemHeight);
        int target = Math.max(0, Math.min(currentItem + steps, count - 1));
        int offset = scrollOffset - (target - currentItem) * itemHeight;
        // past either end the rows follow by at most one row
        offset = Math.max(-itemHeight, Math.min(offset, itemHeight));
        // At the first item pulled down or the last pushed up, the overshoot is held to half a
        // row, e.g. 25px for 50px rows.
        if (target == 0 && offset < 0 || target == count - 1 && offset > 0) {
            offset = Math.max(-itemHeight / 2, Math.min(offset, itemHeight / 2));
        }
        // Called before the offset is stored because it zeroes scrollOffset whenever the item
        // changes.
        setCurrentItem(target);
        scrollOffset = offset;
        invalidate();
    }

    private void startScrolling() {
        // Repeated calls send a single start event.
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        // Both the animation and detaching call this; the flag sends finish once.
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                l.onScrollingFinished(this);
            }
        }
    }

    /** Scrolls back to the nearest item's place. */
    private void snap() {
        // Scrolling from 0 by -scrollOffset makes the frame deltas add up to exactly cancel the
        // offset, e.g. offset 20 animates to -20.
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, -scrollOffset, SNAP_DURATION);
        // Removing any pending frame keeps a single animation chain running.
        removeCallbacks(animation);
        postOnAnimation(animation);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel leaves the touch to other views.
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A touch halts any fling or snap at once; scrolling stays true and is settled on
                // release.
                scroller.forceFinished(true);
                removeCallbacks(animation);
                downY = lastTouchY = event.getY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags start only past the slop, so small jitter still counts as a tap.
                if (!dragged && Math.abs(event.getY() - downY) > touchSlop) {
                    dragged = true;
                    startScrolling();
                }
                if (dragged) {
                    // A finger moving up gives a positive dy and brings later items up. lastTouchY
                    // moves by the truncated dy instead of being set to the new y, so fractions
                    // carry over, e.g. a 3.7px move gives dy 3 and leaves 0.7 for next time.
                    int dy = (int) (lastTouchY - event.getY());
                    moveRows(dy);
                    lastTouchY -= dy;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged) {
                    // Pixels per second, capped at maxFling.
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    int vy = (int) velocityTracker.getYVelocity();
                    // A slower release skips the fling; the posted runnable then finds the
                    // scroller finished and goes straight to snapping or finishing.
                    if (Math.abs(vy) > minFling) {
                        lastScrollerY = 0;
                        // Velocity is negated since a downward finger must lower the offset; the
                        // bounds allow travel of at most the list length in rows, and moveRows
                        // clamps at the ends anyway.
                        scroller.fling(0, 0, 0, -vy, 0, 0, -itemHeight * itemsCount(), itemHeight * itemsCount());
                    }
                    // fling, then snap
                    postOnAnimation(animation);
                } else if (scrolling) {
                    // a touch that stopped a running fling or snap: snap to the nearest item
                    postOnAnimation(animation);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Same middle-row top as in onDraw.
                    int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
                    // Floor rather than a cast so taps above the middle row give negative rows,
                    // e.g. 50px rows, centerTop 100 and y 60 give -0.8, so -1.
                    int rows = (int) Math.floor((event.getY() - centerTop) / itemHeight);
                    int item = currentItem + rows;
                    // Taps on blank rows past the ends notify no listener, yet performClick still
                    // runs.
                    if (item >= 0 && item < itemsCount()) {
                        for (OnWheelClickedListener l : new ArrayList<>(clickingListeners)) {
                            l.onItemClicked(this, item);
                        }
                    }
                    performClick();
                }
                // Recycled on every up or cancel; the next event obtains a new tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Every event is consumed so the wheel keeps the gesture.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending frames are dropped and the rows reset; finishing sends the end event to
        // listeners that heard a start.
        removeCallbacks(animation);
        scroller.forceFinished(true);
        scrollOffset = 0;
        finishScrolling();
        super.onDetachedFromWindow();
    }
}
