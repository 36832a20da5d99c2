/*
 * Shows one tab's paged list of items, fetched from NewsApi by page number and tab id. Pulling
 * down resets to page 1 and replaces the list, while pulling up asks for the next page and appends
 * it. The single callback in requestNews decides what to show from the result and from the shared
 * isRefresh and currPage fields. The pull handlers set those fields just before each request.
 * Tapping a row opens its url in H5Act.
 */
package com.lordemex.channel.activity.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragment;
import com.lordemex.channel.activity.mall.AutoAdapter;
import com.lordemex.channel.bean.entity.AutoItem;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.http.api.NewsApi;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class NewsListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    /**
     * True only after a pull-down, where it makes a successful result replace the list instead of
     * appending to it. It starts false, so the first load appends to the empty list.
     */
    private boolean isRefresh;

    private View baseView;
    private PullToRefreshListView listView;
    private AutoAdapter newsAdapter;
    private List<AutoItem> newsList = new ArrayList<>();
    /**
     * One-based page number. Pull-up raises it before the request, and the callbacks lower it
     * again when that page comes back empty or fails.
     */
    private int currPage = 1;

    private String newInds;

    private DefaultView defaultView;

    /**
     * The empty constructor lets the system recreate the fragment; the id then comes back from the
     * arguments bundle.
     */
    public NewsListFragment() {
    }

    @SuppressLint("ValidFragment")
    public NewsListFragment(String newIndex) {
        // The id also goes into the arguments, because onCreateView reads it from there and
        // arguments survive recreation while fields do not.
        this.newInds = newIndex;
        Bundle args = new Bundle();
        args.putString("newInds", newIndex);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments holding newInds, which only the String constructor sets.
        newInds = getArguments().getString("newInds");
        baseView = inflater.inflate(R.layout.fragment_news, null);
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

    }

    protected void initView() {
        listView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_news_lv);
        // BOTH enables pull-down refresh and pull-up load-more, which are routed to the two
        // listener methods below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        defaultView = (DefaultView) baseView.findViewById(R.id.fragment_news_default);
    }

    protected void initData() {
        requestNews();
    }

    private void initBannerView() {
        Banner banner = new Banner(getActivity());
        AbsListView.LayoutParams paramsScroll = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SizeUtils.dip2px(173));
        banner.setLayoutParams(paramsScroll);
        listView.getRefreshableView().addHeaderView(banner);
    }

    private void initAdapter() {
        // The first call creates the adapter and attaches it to the list. Later calls pass in the
        // current list, which may be a new object after a refresh, and ask for a redraw.
        if (newsAdapter == null) {
            newsAdapter = new AutoAdapter(getActivity());
            newsAdapter.setAutoItems(newsList);
            listView.setAdapter(newsAdapter);
        } else {
            newsAdapter.setAutoItems(newsList);
            newsAdapter.notifyDataSetChanged();
        }
    }

    private void requestNews() {
        NewsApi.list(currPage, newInds, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                defaultView.hideView();
                listView.onRefreshComplete();
                List<AutoItem> orderRe = (List<AutoItem>) obj;
                // For example, a pull-up to page 3 that returns 10 items appends them to the 20
                // already shown, giving 30; a pull-down that returns 10 replaces the list with
                // those 10.
                if (orderRe.size() > 0) {
                    if (isRefresh) {
                        if (newsList != null) {
                            newsList.clear();
                        }
                        newsList = orderRe;
                    } else {
                        newsList.addAll(orderRe);
                    }
                    initAdapter();
                } else if (currPage == 1) {
                    // no data at all
                    defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                    if (newsList != null) {
                        newsList.clear();
                    }
                    newsList = orderRe;
                    initAdapter();
                } else {
                    UIUtils.toastShort("无更多数据");
                    // An empty later page means the end was reached; stepping back makes the next
                    // pull-up ask for that same page again.
                    currPage--;
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // network error
                if (ret == -11) {
                    defaultView.showView(DefaultView.DEFAULT_NO_NETWORK);
                }
                // The refresh indicator is stopped on every failure, so the list can be pulled
                // again.
                listView.onRefreshComplete();
                // A failed load-more undoes the increment, so the next pull asks for the same page.
                if (!isRefresh && currPage > 1)
                    currPage--;
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        currPage = 1;
        isRefresh = true;
        // The old items are cleared and the view is redrawn at once, so the list stays empty while
        // the fresh page 1 loads.
        newsList.clear();
        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }
        requestNews();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        currPage++;
        isRefresh = false;
        requestNews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions count header rows, so subtracting the header count maps a click onto an
        // index in newsList; with one header, position 1 becomes item 0. Positions at or past the
        // end of the list are ignored.
        position = position - listView.getRefreshableView().getHeaderViewsCount();
        if (position < newsList.size()) {
            startActivity(new Intent(getActivity(), H5Act.class)
                    .putExtra("url", newsList.get(position).data.url));
        }
    }
}
