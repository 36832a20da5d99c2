/*
 * Hosts the first-run guide: a ViewPager filled by a UserGuideAdapter, with a two-bar page
 * indicator beneath it. The activity listens to its own pager, and each scroll callback restyles
 * the bars so the current page's bar is blue and twice as wide. The whole indicator is hidden once
 * the third page (index 2) is reached. IS_FIRST_INSTALL names the preference flag that
 * UserGuideFragment clears when the user leaves the guide.
 */
package com.lordemex.channel.activity.login.userguide;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragmentActivity;
import com.lordemex.channel.utils.SizeUtils;

public class UserGuideAct extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private UserGuideAdapter adapter;
    private LinearLayout mIndicatorLayout;
    private TextView mIndicatorOneTv, mIndicatorTwoTv;
    /**
     * Rebuilt on every changeIndicator call; params1 styles the active bar (weight 2) and params2
     * the inactive one (weight 1).
     */
    private LayoutParams params1, params2;
    public static final String IS_FIRST_INSTALL = "is_first_install";

    @Override
    protected void initTitle() {
        super.initTitle();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_user_guide);
        viewPager = (ViewPager) findViewById(R.id.act_user_guide_view_pager);
        viewPager.setOnPageChangeListener(this);
        adapter = new UserGuideAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        mIndicatorLayout = (LinearLayout) findViewById(R.id.act_user_guide_indicator_layout);
        mIndicatorOneTv = (TextView) findViewById(R.id.act_user_guide_indicator_one_tv);
        mIndicatorTwoTv = (TextView) findViewById(R.id.act_user_guide_indicator_two_tv);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ViewPager reports the leftmost visible page here, so while dragging from page 1 toward
        // page 2 position stays 1 and the indicator stays visible until page 2 fully settles; any
        // other index leaves the indicator untouched.
        if (position == 0) {
            mIndicatorLayout.setVisibility(View.VISIBLE);
            changeIndicator(position);
        } else if (1 == position) {
            mIndicatorLayout.setVisibility(View.VISIBLE);
            changeIndicator(position);
        } else if (2 == position) {
            mIndicatorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void changeIndicator(int position) {
        // Both bars are 4dp tall with a 3dp right margin and wrap_content width, and inside the
        // LinearLayout the weights split spare space 2:1, so the active bar is wider; for example,
        // position 1 swaps the pair, giving the second bar weight 2 and the blue background.
        params1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, SizeUtils.dip2px(4));
        params1.weight = 2.0f;
        params1.rightMargin = SizeUtils.dip2px(3);
        params2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, SizeUtils.dip2px(4));
        params2.weight = 1.0f;
        params2.rightMargin = SizeUtils.dip2px(3);
        if (position == 0) {
            mIndicatorOneTv.setBackgroundResource(R.drawable.btn_bg_shape_blue_main);
            mIndicatorTwoTv.setBackgroundResource(R.drawable.btn_bg_shape_gray_corner);
            mIndicatorOneTv.setLayoutParams(params1);
            mIndicatorTwoTv.setLayoutParams(params2);
        } else if (1 == position) {
            mIndicatorOneTv.setBackgroundResource(R.drawable.btn_bg_shape_gray_corner);
            mIndicatorTwoTv.setBackgroundResource(R.drawable.btn_bg_shape_blue_main);
            mIndicatorOneTv.setLayoutParams(params2);
            mIndicatorTwoTv.setLayoutParams(params1);
        }
    }

}
