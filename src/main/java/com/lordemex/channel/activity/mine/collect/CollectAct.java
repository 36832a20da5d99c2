/*
 * Shows the user's saved items in two swipeable tabs, products and news, each backed by its own
 * list fragment. initView inflates the layout and finds the pager and tab strip, initTitle wires
 * the back button to close the screen, and initData attaches the adapter, styles the tab strip and
 * selects the starting tab, so it depends on the views found in initView. The adapter builds each
 * list fragment the first time it is asked for and keeps it in a field for reuse.
 */
package com.lordemex.channel.activity.mine.collect;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragment;
import com.lordemex.channel.activity.base.BaseFragmentActivity;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.view.PagerSlidingTabStrip;

/**
 * 收藏
 */
public class CollectAct extends BaseFragmentActivity {
    private String TAG = "[CollectAct]";

    private BaseTitle baseTitle;

    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private BaseFragment ListPage00;

    /**
     * These fields start null and are filled in getItem the first time a page is needed; after
     * that the same fragment instance is returned.
     */
    private BaseFragment ListPage01, ListPage02, ListPage03;//先初始化为空，当滑动到item者初始化
    private DisplayMetrics dm;

    /**
     * Intent extra with the zero-based index of the tab to open on; a missing extra means the
     * first tab.
     */
    public static final String EXTRA_CURR_ITEM = "EXTRA_CURR_ITEM";


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_order_list);
        pager = (ViewPager) findViewById(R.id.act_order_list_pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.act_order_page_title_tab);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle = (BaseTitle) findViewById(R.id.title);
        baseTitle.registerLeftBack();
        baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        baseTitle.setTitleContent("我的收藏");
    }

    @Override
    protected void initData() {
        super.initData();
        dm = getResources().getDisplayMetrics();
        pager.setAdapter(new FragmPagerAdapter(getSupportFragmentManager()));
        // This limit is above the two pages, so once both list fragments are created they stay
        // attached and keep their loaded data while the user swipes between tabs.
        pager.setOffscreenPageLimit(6);
        tabs.setViewPager(pager);

        tabs.setShouldExpand(true);
        tabs.setDividerPadding(0);
        // Sizes are converted from dp and sp to pixels and truncated by the int cast, e.g. 2dp at
        // density 3.0 gives 6px, and 16sp at scaled density 3.0 gives 48px.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        tabs.setIndicatorColor(getResources().getColor(R.color.text_color_blue));
        tabs.setUnderlineColor(getResources().getColor(R.color.color_transparent));
        tabs.setSelectedTextColor(getResources().getColor(R.color.text_color_blue));
        tabs.setTextColor(getResources().getColor(R.color.text_color_6));
        tabs.setTabBackground(0);
        // Runs last, after the adapter is attached, so the pager already knows its pages when the
        // current item is set.
        initTabCurrent();
    }

    private void initTabCurrent() {
        // A missing extra selects page 0, the products tab; ViewPager clamps larger indexes, so a
        // value of 5 would select the last page, index 1.
        if (getIntent().hasExtra(EXTRA_CURR_ITEM))
            pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURR_ITEM, 0));
        else
            pager.setCurrentItem(0);

    }


    /**
     * Position 0 maps to the insurance product collection and position 1 to the news collection;
     * titles supplies both the page count and the tab labels.
     */
    private class FragmPagerAdapter extends FragmentPagerAdapter {
        private final String[] titles = {"产品", "资讯"};

        public FragmPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 fall through and return null, which cannot happen while
            // getCount reports two pages.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    if (ListPage01 == null)
                        ListPage01 = new CollectInsListFragment();
                    fragment = ListPage01;
                    break;
                case 1:
                    if (ListPage03 == null)
                        ListPage03 = new CollectNewsListFragment();
                    fragment = ListPage03;
                    break;
            }

            return fragment;
        }
    }

    /**
     * Results are passed on to the stored page fragment only when that field holds one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //activity调用Fragment的回调方法：
        if (ListPage02 != null)
            ListPage02.onActivityResult(requestCode, resultCode, data);
    }
}
