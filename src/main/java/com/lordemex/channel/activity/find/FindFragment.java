/*
 * Shows the discovery feed: a pull-to-refresh list fed by MarketApi.find and rendered by
 * AutoAdapter. onCreateView inflates and wires the list, and onActivityCreated sets the title and
 * sends the first request. Each successful response replaces autoItems, stores the response time
 * in preferences and refreshes the adapter. onResume reloads when that stored time is more than
 * two minutes old, and a pull-down reloads on demand.
 */
package com.lordemex.channel.activity.find;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragment;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.mall.AutoAdapter;
import com.lordemex.channel.bean.entity.AutoItem;
import com.lordemex.channel.http.api.MarketApi;
import com.lordemex.channel.utils.PreferencesUtil;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现
 */
public class FindFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

    /**
     * Preference key for the time of the last successful feed load; onResume reads it to decide on
     * a reload.
     */
    private static final String SP_REQUEST_FIND_TIME_NAME = "SP_REQUEST_FIND_TIME_NAME";
    /**
     * Staleness window in milliseconds: 2 × 60 × 1000 = 120000, i.e. two minutes.
     */
    private final long R_TIME =  2 * 60 * 1000;
    private View baseView;
    private PullToRefreshListView listView;
    private AutoAdapter autoAdapter;
    private List<AutoItem> autoItems = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_find, null);

        initView();
        return baseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitle();
        initData();
    }

    protected void initTitle() {
        BaseTitle baseTitle = (BaseTitle) baseView.findViewById(R.id.title);
        baseTitle.setTitleContent("发现");

    }


    protected void initView() {
        listView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_find_lv);
        // Only pull-from-start is enabled, which is why onPullUpToRefresh has no body.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
    }

    protected void initData() {
        requestItem();
    }


    public void adapterMallList() {
        // The first load creates and attaches the adapter; later loads hand it the new list and
        // notify it, so the list view keeps one adapter.
        if (autoAdapter == null) {
            autoAdapter = new AutoAdapter(getActivity());
            autoAdapter.setAutoItems(autoItems);
            listView.setAdapter(autoAdapter);
        } else {
            autoAdapter.setAutoItems(autoItems);
            autoAdapter.notifyDataSetChanged();
        }
    }

    public void requestItem() {
        MarketApi.find(new AsyncCallback() {

            @Override
            public void onSuccess(Object data) {
                // The refresh spinner is ended on both success and failure, so a pull gesture does
                // not stay stuck.
                listView.onRefreshComplete();
                autoItems = (List<AutoItem>) data;
                // The timestamp is written only on success, so a failed load leaves the previous
                // time in place.
                PreferencesUtil.putLong(SP_REQUEST_FIND_TIME_NAME, System.currentTimeMillis());
                adapterMallList();
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only when a success has been recorded (stored time > 0) and it is older than
        // R_TIME. For example, a time stored at 0 and a resume at 150000 ms gives 150000 > 120000,
        // so a request is sent. Before any success, the default of 0 blocks this, leaving the
        // first load to initData.
        if (PreferencesUtil.getLong(SP_REQUEST_FIND_TIME_NAME, 0) > 0
                && (System.currentTimeMillis() - PreferencesUtil.getLong(SP_REQUEST_FIND_TIME_NAME) > R_TIME)) {
            requestItem();
        }

        // Paired with onPageEnd in onPause, so the analytics page span covers the time this tab is
        // resumed.
        MobclickAgent.onPageStart("FindScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FindScreen");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        requestItem();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }
}
