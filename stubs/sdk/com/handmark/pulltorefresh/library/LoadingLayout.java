/*
 * Stand-in for the header/footer loading layout of the pull-to-refresh library (com.handmark.pulltorefresh.library),
 * built in code: an inner layout (spinner and text) and the variant's inner image layout (hidden until shown).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingLayout extends FrameLayout {

    static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

    private final boolean mHeader;
    private final LinearLayout mInnerLayout;
    private final FrameLayout mInnerImageLayout;
    private final ProgressBar mProgress;
    private final TextView mText;

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, true);
    }

    public LoadingLayout(Context context, boolean header) {
        super(context);
        mHeader = header;
        mInnerLayout = new LinearLayout(context);
        mInnerLayout.setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context);
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        mInnerLayout.addView(mProgress, new LinearLayout.LayoutParams(size, size));
        mText = new TextView(context);
        mText.setPadding(size / 2, 0, 0, 0);
        mInnerLayout.addView(mText);
        addView(mInnerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mInnerImageLayout = new FrameLayout(context);
        mInnerImageLayout.addView(new ImageView(context),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mInnerImageLayout.setVisibility(GONE);
        addView(mInnerImageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setState(PULL);
    }

    public LinearLayout getmInnerLayout() {
        return mInnerLayout;
    }

    public FrameLayout getmInnerImageLayout() {
        return mInnerImageLayout;
    }

    void setState(int state) {
        mProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
        if (state == REFRESHING) {
            // The labels are fixed strings in this stub, while the library reads its pull, release
            // and refreshing labels from string resources.
            mText.setText("正在加载...");
        } else if (state == RELEASE) {
            mText.setText("松开刷新");
        } else {
            mText.setText(mHeader ? "下拉刷新" : "上拉加载更多");
        }
    }
}
