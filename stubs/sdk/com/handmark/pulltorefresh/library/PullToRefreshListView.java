/*
 * Stand-in for PullToRefreshListView of the pull-to-refresh library (com.handmark.pulltorefresh.library):
 * a PullToRefreshBase around a ListView made in code, which by default (ptrListViewExtrasEnabled) holds one header
 * row: a frame with the hidden loading view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        FrameLayout frame = new FrameLayout(context);
        LoadingLayout loading = new LoadingLayout(context, true);
        loading.setVisibility(GONE);
        frame.addView(loading, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        list.addHeaderView(frame, null, false);
        return list;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
