/*
 * Loads the user's collected insurance products one page at a time from InsApi and shows a footer
 * with the item count. Pull-down resets to page 1 in replace mode, and pull-up moves to the next
 * page in append mode. One shared callback updates insGoods, the footer text and the empty view,
 * then hands the list to the adapter. Tapping a product opens its goods_url in H5Act.
 */
package com.lordemex.channel.activity.mine.collect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragment;
import com.lordemex.channel.activity.mall.insurance.InsAdapter;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.http.api.InsApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class CollectInsListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private View baseView;
    private PullToRefreshListView collectListView;
    /**
     * Footer row under the list; only its text is used, and its image is hidden.
     */
    private View footView;
    private TextView footTv;
    private InsAdapter insAdapter;
    private List<Goods> insGoods = new ArrayList<>();
    private int currPage = 1;
    /**
     * Starts false, so the first load appends page 1 to the empty initial list, which gives the
     * same result as replacing it.
     */
    private boolean isRefresh = false;
    private DefaultView collectDefault;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.act_collect, null);
        initView();
        return baseView;
    }

    private void initView() {
        collectListView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_collection_lv);
        // The footer is added to the inner ListView before adapterData sets any adapter, which
        // older ListView versions require for footers.
        collectListView.getRefreshableView().addFooterView(footView = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_message_view, null));
        collectListView.setOnItemClickListener(this);
        collectListView.setOnRefreshListener(this);
        collectListView.setMode(PullToRefreshBase.Mode.BOTH);
        collectDefault = (DefaultView) baseView.findViewById(R.id.fragment_collect_default_tv);
        collectDefault.showView(DefaultView.DEFAULT_NULL_COLLECT);
        footTv = (TextView) footView.findViewById(R.id.message_act_foot_tex);
        footView.findViewById(R.id.message_act_foot_img).setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        requestCollectList();
    }

    private void requestCollectList() {
        InsApi.collect(currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                collectListView.onRefreshComplete();
                List<Goods> insG = (List<Goods>) result;
                UIUtils.dismissLoadingDialog();
                if (insG.size() > 0) {
                    footView.setVisibility(View.VISIBLE);
                    // In replace mode the footer shows this page's size. In append mode the next
                    // branch overwrites it with the running total: 10 items already loaded plus 5
                    // new ones reads 15.
                    footTv.setText("共" + insG.size() + "条数据");
                    collectDefault.setVisibility(View.GONE);
                    if (isRefresh) {
                        if (insGoods != null)
                            insGoods.clear();
                        insGoods = insG;
                    } else {
                        insGoods.addAll(insG);
                        footTv.setText("共" + insGoods.size() + "条数据");
                    }
                    adapterData();
                } else {
                    // An empty first page shows the empty view, hides the footer and clears the
                    // list. An empty later page keeps the current list and only reports that there
                    // is no more data.
                    if (currPage == 1) {
                        collectDefault.setVisibility(View.VISIBLE);
                        footView.setVisibility(View.GONE);
                        if (insGoods != null)
                            insGoods.clear();
                        insGoods = insG;
                        adapterData();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        // Steps back so that the next pull-up asks for the same page again, e.g.
                        // an empty page 4 leaves currPage at 3.
                        currPage--;
                    }

                }

            }

        });
    }

    private void adapterData() {
        // The adapter is created and bound once; after that it only gets the new list and is told
        // to redraw.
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
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        int pos = position - collectListView.getRefreshableView().getHeaderViewsCount();
        // The footer row sits just after the last item, so its adjusted position equals
        // insGoods.size(); this check keeps footer taps from indexing past the list.
        if (pos < insGoods.size())
            startActivity(new Intent(getActivity(), H5Act.class).putExtra("url", insGoods.get(pos).goods_url));
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        requestCollectList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // currPage is raised before the request, and the callback lowers it again if that page
        // comes back empty.
        isRefresh = false;// 标记刷新方式
        currPage++;// 页数加1
        requestCollectList();
    }
}
