/*
 * Hosts the news tabs: once the activity exists it asks NewsApi for the tab list, and only when
 * that list arrives does it attach a pager adapter, bind and style the tab strip and pick the
 * starting page. Each page is a NewsListFragment built from its tab's id and cached by position.
 * The pager adapter and the tab strip both read the shared titles list. initTab relies on pager
 * and tabs, which onCreateView finds before the request is made.
 */
package com.lordemex.channel.activity.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragment;
import com.lordemex.channel.bean.entity.NewsTab;
import com.lordemex.channel.http.api.NewsApi;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.view.PagerSlidingTabStrip;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFragment extends BaseFragment {

    public static final String EXTRA_CURR_ITEM = "EXTRA_CURR_ITEM";

    private View baseView;
    private String TAG = "[NewsFragment]";
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private DisplayMetrics dm;

    /**
     * Empty until the tab request succeeds; the pager's page count and titles come straight from
     * it.
     */
    private List<NewsTab> titles = new ArrayList();
    /**
     * Page fragments keyed by pager position, so getItem returns the same instance for a position
     * every time it is asked.
     */
    private Map<Integer, NewsListFragment> cMap = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_new, null);
        initView();
        return baseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits for onActivityCreated, so initTabCurrent can later read the activity's
        // intent.
        initData();
    }

    protected void initView() {
        pager = (ViewPager) baseView.findViewById(R.id.act_new_list_pager);
        tabs = (PagerSlidingTabStrip) baseView.findViewById(R.id.act_new_page_title_tab);
    }

    public void initData() {
        requestTab();
    }

    private void requestTab() {
        NewsApi.newsTab(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                titles = (List<NewsTab>) obj;
                // A null result leaves the pager without an adapter, so no tabs appear.
                if (titles != null) {
                    initTab();
                }
            }
        });
    }

    private void initTab() {
        dm = getResources().getDisplayMetrics();
        pager.setAdapter(new FragmPagerAdapter(getChildFragmentManager()));
        // Keeps two pages on each side of the current one alive, so their lists are not rebuilt
        // when the user swipes between nearby tabs.
        pager.setOffscreenPageLimit(2);
        tabs.setViewPager(pager);
        tabs.setShouldExpand(true);
        tabs.setDividerPadding(0);
        // Sizes are converted to pixels and truncated by the cast; at density 3.0, 2dp gives 6 px,
        // and 14sp at a scale of 3.0 gives 42 px.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14, dm));
        tabs.setIndicatorColor(getResources().getColor(
                R.color.text_color_blue));
        tabs.setUnderlineColor(getResources().getColor(
                R.color.color_transparent));
        tabs.setSelectedTextColor(getResources().getColor(
                R.color.text_color_blue));
        tabs.setTextColor(getResources().getColor(R.color.text_color_6));
        tabs.setTabBackground(0);

        initTabCurrent();
    }

    private void initTabCurrent() {
        // The activity can open a chosen tab through EXTRA_CURR_ITEM; without it the first tab is
        // shown.
        if (getActivity().getIntent().hasExtra(EXTRA_CURR_ITEM)) {
            pager.setCurrentItem(getActivity().getIntent().getIntExtra(EXTRA_CURR_ITEM, 0));
        } else {
            pager.setCurrentItem(0);
        }
    }

    private class FragmPagerAdapter extends FragmentPagerAdapter {

        public FragmPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position).name;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it holds no fragment for the position; the
            // cache then hands back the first instance made for that position.
            XLog.d(TAG, position);
            Fragment f = null;
            if (cMap.containsKey(position)) {
                f = cMap.get(position);
            } else {
                NewsListFragment newsListFragment = new NewsListFragment(titles.get(position).id);
                cMap.put(position, newsListFragment);
                f = newsListFragment;
            }
            return f;
        }
    }
}
