/*
 * Shows the user's orders in a tabbed pager with one list fragment per status filter. Tab titles,
 * status codes and cached fragments sit in three arrays indexed by page position. The pager
 * adapter creates or recovers each fragment into pages. That array is what lets onActivityResult
 * pass pay results to every list. Tab styling and the starting tab are set once in initData, after
 * the adapter is attached.
 */
package com.lordemex.channel.activity.mall.order;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragmentActivity;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.http.api.OrderApi;
import com.lordemex.channel.view.PagerSlidingTabStrip;

/**
 * 我的订单: one OrderListFragment per order status; EXTRA_CURR_ITEM picks the first tab shown.
 */
public class OrderListAct extends BaseFragmentActivity {

    public static final String EXTRA_CURR_ITEM = "EXTRA_CURR_ITEM";

    /**
     * Must stay in the same order and length as statuses; position i shows titles[i] and filters
     * by statuses[i].
     */
    private final String[] titles = {"全部", "待付款", "待发货", "待收货", "已完成", "已取消"};
    /** 0 sends no status, so the first tab lists every order. */
    private final int[] statuses = {0, OrderApi.ORDER_STATUS_PAY, OrderApi.ORDER_STATUS_SEND,
            OrderApi.ORDER_STATUS_INPUT, OrderApi.ORDER_STATUS_END, OrderApi.ORDER_STATUS_CANCEL};
    /**
     * Holds nulls until a page is first created or recovered by the pager.
     */
    private final OrderListFragment[] pages = new OrderListFragment[titles.length];

    private ViewPager pager;
    private PagerSlidingTabStrip tabs;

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
        BaseTitle baseTitle = (BaseTitle) findViewById(R.id.title);
        baseTitle.registerLeftBack();
        baseTitle.setTitleContent("我的订单");
    }

    @Override
    protected void initData() {
        super.initData();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        pager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        // A limit equal to the page count keeps all six fragments alive, so each one stays
        // attached and can receive forwarded pay results.
        pager.setOffscreenPageLimit(titles.length);
        tabs.setViewPager(pager);
        tabs.setShouldExpand(true);
        tabs.setDividerPadding(0);
        // The underline and indicator heights are 2dp and the text size is 14sp, each converted to
        // pixels for this screen's density and cut to an int.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        tabs.setIndicatorColor(getResources().getColor(R.color.text_color_blue));
        tabs.setUnderlineColor(getResources().getColor(R.color.color_transparent));
        tabs.setSelectedTextColor(getResources().getColor(R.color.text_color_blue));
        tabs.setTextColor(getResources().getColor(R.color.text_color_6));
        tabs.setTabBackground(0);
        // With no extra the pager opens on the first tab, the one showing every order.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURR_ITEM, 0));
    }

    /**
     * A PayAct opened from a row's pay button reports here (the adapter starts it through this
     * activity), so the result is handed on to the lists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pay request code is handed on, and only to fragments still attached to this
        // activity.
        if (requestCode == OrderListAdapter.REQUEST_CODE_PAY) {
            for (OrderListFragment page : pages) {
                if (page != null && page.isAdded()) {
                    page.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    private class OrderPagerAdapter extends FragmentPagerAdapter {

        OrderPagerAdapter(FragmentManager fm) {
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
            // FragmentPagerAdapter calls this only when it has no fragment for the position, and
            // the cache avoids building a second one.
            if (pages[position] == null) {
                pages[position] = new OrderListFragment(statuses[position]);
            }
            return pages[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager may hand back a fragment the FragmentManager restored rather than one made
            // by getItem; storing it keeps pages pointing at the live instance.
            Object item = super.instantiateItem(container, position);
            pages[position] = (OrderListFragment) item;
            return item;
        }
    }
}
