/*
 * Loads the user's collected goods one page at a time from MarketApi, with pull-down to reload
 * page 1 and pull-up to fetch the next page. Both gestures set isRefresh and page before calling
 * requestCollectionList, whose callback either replaces or extends goodsList and passes it to the
 * adapter. An empty first page shows the empty-collection view, while an empty later page rolls
 * page back. Tapping a row opens the goods detail screen for a result, and a RESULT_OK return
 * reloads from page 1.
 */
package com.lordemex.channel.activity.mine.collect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragment;
import com.lordemex.channel.activity.mall.goods.GoodsAct;
import com.lordemex.channel.activity.mall.goods.GoodsCollectAdapter;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.http.api.MarketApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class CollectGoodsListFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView listView;
    private View baseView;
    private DefaultView collectDefaultTv;
    private List<Goods> goodsList = new ArrayList<>();
    private GoodsCollectAdapter adapter;
    /**
     * True means the next response replaces the list, and false means it is appended. It starts
     * true, so the first load replaces.
     */
    private boolean isRefresh = true;
    /**
     * One-based index of the page most recently requested.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.act_collect, null);
        initView();
        return baseView;
    }

    protected void initView() {
        listView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_collection_lv);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        collectDefaultTv = (DefaultView) baseView.findViewById(R.id.fragment_collect_default_tv);
        // Sets up the empty-state view once; the request callback later only toggles its
        // visibility.
        collectDefaultTv.showView(DefaultView.DEFAULT_NULL_COLLECT);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onCreateView has found the views, because the callback
        // touches listView and the empty view.
        initData();
    }

    protected void initData() {
        requestCollectionList();
    }

    private void initAdapter() {
        // The adapter is created and bound once; later calls give it the new list and redraw.
        if (adapter == null) {
            adapter = new GoodsCollectAdapter(getActivity());
            adapter.setData(goodsList);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(goodsList);
            adapter.notifyDataSetChanged();
        }
    }

    private void requestCollectionList() {
        MarketApi.getInstance().collectionList(page, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // The pull animation is ended first, whatever the response holds.
                listView.onRefreshComplete();
                List<Goods> goods = (List<Goods>) result;
                UIUtils.dismissLoadingDialog();
                if (goods.size() > 0) {
                    collectDefaultTv.setVisibility(View.GONE);
                    if (isRefresh) {
                        // The old list is cleared and the field then points at the returned list,
                        // so later appends go into the response's own list object.
                        if (goodsList != null)
                            goodsList.clear();
                        goodsList = goods;
                    } else {
                        goodsList.addAll(goods);
                    }
                    initAdapter();
                } else {
                    // An empty first page means nothing is collected, so the empty view shows and
                    // the list is emptied. An empty later page only marks the end, so page steps
                    // back: if page 3 returns nothing, page returns to 2 and the next pull-up asks
                    // for 3 again.
                    if (page == 1) {
                        collectDefaultTv.setVisibility(View.VISIBLE);
                        if (goodsList != null)
                            goodsList.clear();
                        goodsList = goods;
                        initAdapter();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        page--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                // On failure only the loading dialog and pull animation are ended; page and the
                // list keep their values.
                super.onFail(ret, msg);
                UIUtils.dismissLoadingDialog();
                listView.onRefreshComplete();

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Header rows shift list positions, so the header count is subtracted to get an index into
        // goodsList.
        int pos = position - listView.getRefreshableView().getHeaderViewsCount();
        if (goodsList != null && goodsList.size() > 0 && pos >= 0 && position > 0) {
            // Request code 1234. A RESULT_OK return reloads the list from page 1.
            startActivityForResult(new Intent(getActivity(), GoodsAct.class).putExtra("goods", goodsList.get(pos)), 1234);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK return triggers a full reload from page 1, whatever the request code.
        if (resultCode == getActivity().RESULT_OK) {
            //重新请求数据
            isRefresh = true;
            page = 1;
            requestCollectionList();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        page = 1;
        requestCollectionList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        page++;
        // With nothing loaded there is no next page to ask for, so only the pull animation is
        // ended.
        if (goodsList.size() > 0)
            requestCollectionList();
        else
            listView.onRefreshComplete();

    }
}
