/*
 * Shows the mall's item list in a pull-to-refresh list, loaded from MarketApi.index and kept in
 * autoItems. A fetch runs when the host activity is created, on each pull-down, and on resume when
 * the stored fetch time or the loading value shows the data is stale. Every success replaces the
 * list, records the time and rebinds AutoAdapter. Empty or failed loads switch DefaultView to an
 * empty or no-network state. The publish button opens GoodsPublishAct, or the login flow for a
 * guest, and page start and end are reported to Umeng analytics from onResume and onPause.
 */
package com.lordemex.channel.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragment;
import com.lordemex.channel.activity.mall.publish.GoodsPublishAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.AutoItem;
import com.lordemex.channel.http.api.MarketApi;
import com.lordemex.channel.utils.PreferencesUtil;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class MallFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

    private final String TAG = "[MallFragment]";
    private RelativeLayout baseView;
    private PullToRefreshListView listView;
    private View listTypeView;
    private static final String SP_REQUEST_TIME_NAME = "SP_REQUEST_TIME_NAME";
    /**
     * 120000 ms, the age of the last successful fetch after which onResume fetches again.
     */
    private final long R_TIME = 2 * 60 * 1000;
    private List<AutoItem> autoItems = new ArrayList<>();
    private AutoAdapter autoAdapter;

    private DefaultView defaultNetWorkTv;//默认网络值
    public static final int REQUEST_ADD_FIRST_CODE = 1;//商品发布01
    public static final int REQUEST_ROP_CUSTOMER_CODE = REQUEST_ADD_FIRST_CODE + 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = (RelativeLayout) inflater.inflate(R.layout.fragment_mall, container, false);
        initView();
        return baseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    protected void initView() {
        listView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_mall_lv);
        // Only pull-down refresh is enabled; onPullUpToRefresh does nothing.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        listView.getFooterLayout().getmInnerLayout().setVisibility(View.INVISIBLE);
        listView.getFooterLayout().getmInnerImageLayout().setVisibility(View.VISIBLE);
        listView.setClose(false);//关闭底部刷新
        defaultNetWorkTv = (DefaultView) baseView.findViewById(R.id.fragment_mall_default_network_tv);
        baseView.findViewById(R.id.view_mall_publish_goods_tv).setOnClickListener(this);
    }

    public void initData() {
        requestItem();

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.view_mall_publish_goods_tv:
                if (App.getsInstance().isLogin()) {
                    // Started through the activity, so the result for request code 1 reaches the
                    // host activity's onActivityResult rather than this fragment's.
                    getActivity().startActivityForResult(new Intent(getActivity(), GoodsPublishAct.class)
                                    .putExtra("goods_type", 1),
                            REQUEST_ADD_FIRST_CODE);
                } else {
                    App.getsInstance().goLogin();
                }
                break;
            default:
                break;
        }
    }

    public void adapterMallList() {
        // The adapter is created and attached on the first successful load; later loads hand it
        // the new list object and then notify it, since onSuccess replaces autoItems rather than
        // filling it.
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
        MarketApi.index(new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                listView.onRefreshComplete();
                defaultNetWorkTv.hideView();
                // Replaces the list reference with the response, cast without a check to a list of
                // AutoItem.
                autoItems = (List<AutoItem>) data;
                PreferencesUtil.putLong(SP_REQUEST_TIME_NAME, System.currentTimeMillis());
                adapterMallList();
                if (autoItems.size() == 0) {//商品为空,显示空白无图
                    defaultNetWorkTv.showView(DefaultView.DEFAULT_NULL_DATA);
                }
                // The first item whose type is list is used to build the type view; with no such
                // item getItem returns -1 and nothing is built.
                int itemList = getItem();
                if (itemList >= 0) {
                    initTypeView(autoItems.get(itemList), itemList);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // Only ret -11 with nothing listed yet shows the no-network view; if items are
                // already shown, they stay as they are.
                if (-11 == ret && autoItems.size() == 0) {
                    defaultNetWorkTv.showView(DefaultView.DEFAULT_NO_NETWORK);
                }
            }
        });
    }

    public void initTypeView(AutoItem autoItem, int listPosition) {
        // Built from the given item and added to the root layout only once, hidden; later loads do
        // not rebuild it even if that item changes.
        if (listTypeView == null) {
            listTypeView = autoAdapter.initList(autoItem);
            baseView.addView(listTypeView);
            listTypeView.setVisibility(View.GONE);
        }
    }

    public int getItem() {
        int listPosition = -1;
        // Example: types banner, list, list give 1, the first match.
        for (int i = 0; i < autoItems.size(); i++) {
            if (autoItems.get(i).type.equals("list")) {
                listPosition = i;
                break;
            }
        }
        return listPosition;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        //1.2分钟后再次加载;
        if (PreferencesUtil.getLong(SP_REQUEST_TIME_NAME, 0) > 0) {
            if (System.currentTimeMillis() - PreferencesUtil.getLong(SP_REQUEST_TIME_NAME) > R_TIME) {
                requestItem();
            }
        }
        // The loading value is compared with time since boot from SystemClock.elapsedRealtime, not
        // wall-clock time, and this check runs independently of the two-minute one above.
        if (PreferencesUtil.getLong("loading") - SystemClock.elapsedRealtime() <= 0) {//当前数据已经过期,重新获取
            requestItem();
        }
        //友盟统计
        MobclickAgent.onPageStart("MallScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd("MallScreen");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        requestItem();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
