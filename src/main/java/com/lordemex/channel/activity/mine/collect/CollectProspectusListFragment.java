/*
 * Shows the user's collected insurance goods in a pull-to-refresh list, loading pages through
 * InsApi.collect. The first page is requested once the activity is created. After that, a pull
 * down reloads page 1 and a pull up asks for the next page. Each path sets isRefresh first, and
 * the shared success callback reads it to decide whether to replace insGoods or append to it. The
 * callback also switches the empty-state view and steps the page number back when a later page
 * comes back empty. adapterData then hands the current list to a single InsAdapter that is created
 * lazily.
 */
package com.lordemex.channel.activity.mine.collect;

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
import com.lordemex.channel.activity.mall.insurance.InsAdapter;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.http.api.InsApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏 -投保
 */

public class CollectProspectusListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private PullToRefreshListView collectListView;
    private DefaultView collectDefault;
    private InsAdapter insAdapter;
    /**
     * Chooses the branch in the success callback: true replaces the list with the returned page,
     * false appends the page to it.
     */
    private boolean isRefresh = false;
    private List<Goods> insGoods = new ArrayList<>();
    /**
     * One-based page number sent to InsApi.collect; it is raised before a load-more request and
     * lowered again when that page comes back empty.
     */
    private int currPage = 1;
    private View baseView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.act_collect, null);
        initView();
        return baseView;
    }

    private void initView() {
        collectListView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_collection_lv);
        collectListView.setOnItemClickListener(this);
        collectListView.setOnRefreshListener(this);
        // Mode BOTH enables both gestures, pull down reaching onPullDownToRefresh and pull up
        // reaching onPullUpToRefresh.
        collectListView.setMode(PullToRefreshBase.Mode.BOTH);
        collectDefault = (DefaultView) baseView.findViewById(R.id.fragment_collect_default_tv);
        // The empty-state view gets its no-collection content once here; the rest of the code only
        // switches its visibility.
        collectDefault.showView(DefaultView.DEFAULT_NULL_COLLECT);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onCreateView has run initView, so the views the callback
        // touches already exist.
        initData();
    }

    private void initData() {
        // The empty-state view stays visible until a non-empty page arrives.
        collectDefault.setVisibility(View.VISIBLE);
        isRefresh = true;
        currPage = 1;
        requestCollectList();
    }

    /**
     * 保险收藏
     */
    private void requestCollectList() {
        InsApi.collect(currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The pull animation is ended first, whatever the page contains.
                collectListView.onRefreshComplete();
                List<Goods> insG = (List<Goods>) obj;
                UIUtils.dismissLoadingDialog();
                if (insG.size() > 0) {
                    collectDefault.setVisibility(View.GONE);
                    if (isRefresh) {
                        if (insGoods != null) {
                            insGoods.clear();
                        }
                        // On refresh the returned list object itself becomes insGoods, so later
                        // load-more pages are appended to it.
                        insGoods = insG;
                    } else {
                        insGoods.addAll(insG);
                    }
                    adapterData();
                } else {
                    // An empty page 1 means nothing is collected: the list becomes the empty
                    // result and the adapter is updated so old rows disappear.
                    if (currPage == 1) {
                        collectDefault.setVisibility(View.VISIBLE);
                        if (insGoods != null) {
                            insGoods.clear();
                        }
                        insGoods = insG;
                        adapterData();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        // Undoes the increment from onPullUpToRefresh: if page 3 comes back empty,
                        // currPage returns to 2 and the next pull up asks for page 3 again.
                        currPage--;
                    }
                }
            }
        });
    }

    private void adapterData() {
        // The adapter is created and attached only once. Later calls pass the list again because a
        // refresh replaces the insGoods reference, and then notify the list view to redraw.
        if (insAdapter == null) {
            insAdapter = new InsAdapter(getActivity());
            insAdapter.setInsGoods(insGoods);
            collectListView.setAdapter(insAdapter);
        } else {
            insAdapter.setInsGoods(insGoods);
            insAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        requestCollectList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        ++currPage;
        requestCollectList();
    }
}
