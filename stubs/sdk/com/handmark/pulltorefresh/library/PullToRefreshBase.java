/*
 * Stand-in for PullToRefreshBase of the pull-to-refresh library (com.handmark.pulltorefresh.library), in the
 * variant the app was written against (2.1.1 plus setClose and getFooterLayout().getmInner*Layout()).
 * A vertical LinearLayout: header loading layout, the refreshable view (made in code), footer loading layout.
 * A pull past the threshold at the start (top) or end (bottom), as the Mode allows, refreshes on release.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    static final float FRICTION = 2.0f;
    private static final int PULL_NONE = 0, PULL_START = 1, PULL_END = 2;

    private T mRefreshableView;
    private LoadingLayout mHeaderLayout, mFooterLayout;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private boolean mEndOpen = true; // setClose(false) shuts pulls from the end
    private final int mTouchSlop;
    private final int mThreshold;
    private float mDownY;
    private int mPull = PULL_NONE;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The release threshold is a fixed 60 dp in this stub, while the library uses the measured
        // size of the loading layout.
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        showLayout(mHeaderLayout, 0);
        showLayout(mFooterLayout, 0);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Children given in XML go into the refreshable view, as in the library. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup");
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public LoadingLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    public LoadingLayout getFooterLayout() {
        return mFooterLayout;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        // The mode is only stored here, while the library's setMode also rebuilds the loading
        // layouts when the mode changes.
        mMode = mode;
    }

    /** The variant's switch for the bottom: false shuts pulls from the end whatever the Mode says. */
    public void setClose(boolean open) {
        mEndOpen = open;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mPull = PULL_NONE;
        showLayout(mHeaderLayout, 0);
        showLayout(mFooterLayout, 0);
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPull = PULL_NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev.getY() - mDownY);
            default:
                return mPull != PULL_NONE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing inside took the touch (e.g. an empty list): follow it from here.
                mDownY = ev.getY();
                mPull = PULL_NONE;
                return mMode != Mode.DISABLED && !mRefreshing;
            case MotionEvent.ACTION_MOVE:
                if (mPull == PULL_NONE && !startPull(ev.getY() - mDownY)) return false;
                pullTo(ev.getY() - mDownY);
                return true;
            case MotionEvent.ACTION_UP:
                if (mPull == PULL_NONE) return false;
                float distance = Math.abs(ev.getY() - mDownY) / FRICTION;
                if (!mRefreshing && distance >= mThreshold && sameDirection(ev.getY() - mDownY)) {
                    refresh(mPull == PULL_START);
                } else if (!mRefreshing) {
                    onRefreshComplete();
                }
                mPull = PULL_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!mRefreshing) onRefreshComplete();
                mPull = PULL_NONE;
                return true;
            default:
                return mPull != PULL_NONE;
        }
    }

    private boolean startPull(float dy) {
        if (mRefreshing || mMode == Mode.DISABLED || Math.abs(dy) <= mTouchSlop) return false;
        if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mPull = PULL_START;
        } else if (dy < 0 && mEndOpen && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mPull = PULL_END;
        }
        return mPull != PULL_NONE;
    }

    private boolean sameDirection(float dy) {
        return mPull == PULL_START ? dy > 0 : dy < 0;
    }

    private void pullTo(float dy) {
        if (mRefreshing) return;
        int height = sameDirection(dy) ? (int) (Math.abs(dy) / FRICTION) : 0;
        LoadingLayout layout = mPull == PULL_START ? mHeaderLayout : mFooterLayout;
        layout.setState(height >= mThreshold ? LoadingLayout.RELEASE : LoadingLayout.PULL);
        showLayout(layout, height);
    }

    private void refresh(boolean fromStart) {
        mRefreshing = true;
        LoadingLayout layout = fromStart ? mHeaderLayout : mFooterLayout;
        layout.setState(LoadingLayout.REFRESHING);
        showLayout(layout, mThreshold);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * Loading layouts are shown by setting their height at once, while the library hides them with
     * padding and scrolls the whole view, animating the return when a pull ends.
     */
    private void showLayout(LoadingLayout layout, int height) {
        if (height <= 0) layout.setState(LoadingLayout.PULL);
        layout.setVisibility(height > 0 ? VISIBLE : GONE);
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            layout.setLayoutParams(lp);
        }
    }

    /**
     * At the top: an empty list, or the first item shown whole; a scroll view at scroll 0. As in the library,
     * position 1 counts too: the list view's own header row has no height, so a layout may leave it unshown.
     */
    protected boolean isReadyForPullStart() {
        View v = mRefreshableView;
        if (v instanceof AbsListView) {
            AbsListView list = (AbsListView) v;
            if (list.getCount() == 0 || list.getChildCount() == 0) return true;
            return list.getFirstVisiblePosition() <= 1
                    && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return v.getScrollY() == 0;
    }

    /** At the bottom: an empty list, or the last item shown whole; a scroll view scrolled to its end. */
    protected boolean isReadyForPullEnd() {
        View v = mRefreshableView;
        if (v instanceof AbsListView) {
            AbsListView list = (AbsListView) v;
            int count = list.getCount(), children = list.getChildCount();
            if (count == 0 || children == 0) return true;
            return list.getLastVisiblePosition() == count - 1
                    && list.getChildAt(children - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
        if (v instanceof ScrollView) {
            View child = ((ScrollView) v).getChildAt(0);
            return child == null || v.getScrollY() >= child.getHeight() - v.getHeight();
        }
        return true;
    }
}
