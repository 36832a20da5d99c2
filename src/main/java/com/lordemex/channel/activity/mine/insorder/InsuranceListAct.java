/*
 * Shows insurance orders in three swipeable tabs: a ViewPager fed by the inner FragmPagerAdapter,
 * with a PagerSlidingTabStrip bound to it for titles and the indicator. initView must run before
 * initData, because initData uses the pager and tabs that initView looks up. initTitle wires the
 * back area to finish. The adapter creates one InsuranceFragment per tab on first request and
 * keeps it in an activity field, so later getItem calls for that position return the same
 * instance. Callers can choose the starting tab through the EXTRA_CURR_ITEM intent extra.
 */
package com.lordemex.channel.activity.mine.insorder;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragmentActivity;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.view.PagerSlidingTabStrip;

public class InsuranceListAct extends BaseFragmentActivity {


    /**
     * Intent extra key holding the zero-based tab index to open; initTabCurrent reads it.
     */
    public static final String EXTRA_CURR_ITEM="EXTRA_CURR_ITEM";
    /**
     * One cached fragment per tab, created lazily by FragmPagerAdapter.getItem and reused on later
     * calls.
     */
    private InsuranceFragment ListPage00, ListPage01,ListPage02;
    private String TAG = "[InsuranceListAct]";
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;
    private BaseTitle baseTitle;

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
            public void onClick(View view) {
                finish();
            }
        });
        baseTitle.setTitleContent("订单管理");

    }


    @Override
    protected void initData() {
        super.initData();
        dm = getResources().getDisplayMetrics();
        pager.setAdapter(new FragmPagerAdapter(getSupportFragmentManager()));
        // With three pages, a limit of 6 keeps every tab's fragment alive while swiping instead of
        // destroying the off-screen ones.
        pager.setOffscreenPageLimit(6);
        tabs.setViewPager(pager);
        tabs.setShouldExpand(true);
        tabs.setDividerPadding(0);
        // Converts 2dp to pixels for the current screen density; at density 3.0 this gives 6
        // pixels, and the int cast truncates any fraction.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        // The text size is passed as pixels converted from 16sp, so it follows both screen density
        // and the user's font scale.
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        tabs.setIndicatorColor(getResources().getColor(R.color.text_color_blue));
        tabs.setUnderlineColor(getResources().getColor(R.color.color_transparent));
        tabs.setSelectedTextColor(getResources().getColor(R.color.text_color_blue));
        tabs.setTextColor(getResources().getColor(R.color.text_color_6));
        tabs.setTabBackground(0);
        // Runs last, after the adapter is attached, so setCurrentItem has pages to select.
        initTabCurrent();
    }
    private void initTabCurrent() {
        // A missing extra and a stored 0 both open the first tab. An index outside 0..2 is not
        // checked here, and ViewPager clamps it to the first or last page.
        if (getIntent().hasExtra(EXTRA_CURR_ITEM)) {
            pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURR_ITEM,0));
        } else {
            pager.setCurrentItem(0);
        }
    }

    private class FragmPagerAdapter extends FragmentPagerAdapter {

        /**
         * The tab titles; their count sets the number of pages.
         */
        private final String[] titles = {"全部", "待支付", "即将到期"};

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

        /**
         * Positions 0, 1 and 2 get fragments built with 1, 2 and 3. Any other position returns
         * null, but ViewPager only asks for positions below getCount, which is 3.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (ListPage00 == null) {
                        ListPage00 = new InsuranceFragment(1);
                    }
                    fragment = ListPage00;
                    break;
                case 1:
                    if (ListPage01 == null) {
                        ListPage01 = new InsuranceFragment(2);
                    }
                    fragment = ListPage01;
                    break;
                case 2:
                    if (ListPage02 == null) {
                        ListPage02 = new InsuranceFragment(3);
                    }
                    fragment = ListPage02;
                    break;

                default:
                    break;
            }
            return fragment;
        }
    }
}
