/*
 * Loads the user's collected news articles one page at a time from NewsApi and shows a footer with
 * the item count. Pull-down resets to page 1 in replace mode, and pull-up moves to the next page
 * in append mode. One shared callback updates newsList, the footer text and the empty view, then
 * hands the list to NewAdapter. Tapping an article opens its url in H5Act.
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
import com.lordemex.channel.activity.news.NewAdapter;
import com.lordemex.channel.bean.entity.News;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.http.api.NewsApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class CollectNewsListFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {


    private View baseView;
    private PullToRefreshListView collectListView;
    /**
     * Footer row under the list; only its text is used, and its image is hidden.
     */
    private View footView;
    private TextView footTv;
    private NewAdapter adapter;
    private List<News> newsList = new ArrayList<>();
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
        // The footer is attached to the inner ListView before adapterData sets any adapter, which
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
        // The first request is made here, once the views from onCreateView exist.
        initData();
    }

    private void initData() {
        requestCollectList();
    }

    private void requestCollectList() {
        NewsApi.collect(currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                collectListView.onRefreshComplete();
                List<News> news = (List<News>) result;
                UIUtils.dismissLoadingDialog();
                if (news.size() > 0) {
                    footView.setVisibility(View.VISIBLE);
                    // In replace mode the footer shows this page's size. In append mode the next
                    // branch overwrites it with the running total, e.g. 20 loaded plus 3 new reads
                    // 23.
                    footTv.setText("共" + news.size() + "条数据");
                    collectDefault.setVisibility(View.GONE);
                    if (isRefresh) {
                        if (newsList != null)
                            newsList.clear();
                        // The old list is cleared and the field then points at the response's
                        // list, which later appends extend.
                        newsList = news;
                    } else {
                        newsList.addAll(news);
                        footTv.setText("共" + newsList.size() + "条数据");
                    }
                    adapterData();
                } else {
                    // An empty first page hides the footer, shows the empty view and clears the
                    // list. An empty later page keeps what is shown and only reports that there is
                    // no more data.
                    if (currPage == 1) {
                        footView.setVisibility(View.GONE);
                        collectDefault.setVisibility(View.VISIBLE);
                        if (newsList != null)
                            newsList.clear();
                        newsList = news;
                        adapterData();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        // Steps back so that the next pull-up asks for the same page again, e.g.
                        // an empty page 2 leaves currPage at 1.
                        currPage--;
                    }

                }
            }
        });
    }

    private void adapterData() {
        // The adapter is created and bound once; after that it only gets the new list and is told
        // to redraw.
        if (adapter == null) {
            adapter = new NewAdapter(getActivity());
            adapter.setNewsList(newsList);
            collectListView.setAdapter(adapter);
        } else {
            adapter.setNewsList(newsList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        int pos = position - collectListView.getRefreshableView().getHeaderViewsCount();
        // The footer's adjusted position equals newsList.size(), so this check ignores footer taps
        // instead of indexing past the list.
        if (pos < newsList.size())
            startActivity(new Intent(getActivity(), H5Act.class).putExtra("url", newsList.get(pos).url));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        requestCollectList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;// 标记刷新方式
        // The page is raised before the request; the callback lowers it again if that page comes
        // back empty.
        currPage++;// 页数加1
        requestCollectList();
    }
}
