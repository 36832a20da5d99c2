/*
 * Hosts two MySupportFragment pages, likes received (status 1) and likes given (status 2), in a
 * ViewPager under a styled tab strip. initData wires the adapter and tabs, selects the starting
 * page from EXTRA_CURR_ITEM, and marks messages of type 6 as read, setting RESULT_OK once that
 * call succeeds.
 */
package com.lordemex.channel.activity.mine;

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
import com.lordemex.channel.http.api.MessageApi;
import com.lordemex.channel.view.PagerSlidingTabStrip;
import com.lordemex.util.AsyncCallback;

/**
 * 赞
 */
public class MySupportct extends BaseFragmentActivity {
	/** views */
	private ViewPager pager;
	private BaseTitle baseTitle;
	private PagerSlidingTabStrip tabs;


	/** vars */
	private DisplayMetrics dm;
	/**
	 * Created lazily by getItem and kept, so every later call returns the same instance.
	 */
	private MySupportFragment support01, support02;
	/**
	 * Optional int extra that gives the starting tab index; without it, tab 0 is shown.
	 */
	public static final String EXTRA_CURR_ITEM = "EXTRA_CURR_ITEM";

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.act_support_list);
		pager = (ViewPager) findViewById(R.id.act_support_list_pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.act_support_page_title_tab);
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		baseTitle = (BaseTitle) findViewById(R.id.title);
		baseTitle.registerLeftBack();
		// Replaces the back handler on the left of the title with a plain finish().
		baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		baseTitle.setTitleContent("赞");
	}

	@Override
	protected void initData() {
		super.initData();

		dm = getResources().getDisplayMetrics();
		pager.setAdapter(new FragmPagerAdapter(getSupportFragmentManager()));
		// The limit of 6 is above the two pages, so both fragments stay attached and do not reload
		// when the tabs are switched.
		pager.setOffscreenPageLimit(6);
		// Comes after setAdapter so the strip can read the adapter's page titles.
		tabs.setViewPager(pager);

		tabs.setShouldExpand(true);
		tabs.setDividerPadding(0);
		// Converts 2dp to pixels for this display, e.g. 6px at density 3.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		// 14sp is converted to pixels, so the text follows the user's font scale.
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
		tabs.setIndicatorColor(getResources().getColor(R.color.text_color_blue));
		tabs.setUnderlineColor(getResources().getColor(R.color.color_transparent));
		tabs.setSelectedTextColor(getResources().getColor(R.color.text_color_blue));
		tabs.setTextColor(getResources().getColor(R.color.text_color_6));
		tabs.setTabBackground(0);

		initTabCurrent();

		// On success RESULT_OK is set, which the launching screen receives when this one closes.
		readAllMsg(6);



	}



	private void readAllMsg(int type) {
		MessageApi.read(0L, type, new AsyncCallback() {
			@Override
			public void onSuccess(Object Obj) {
				setResult(RESULT_OK);
			}
		});
	}

	private void initTabCurrent() {
		if (getIntent().hasExtra(EXTRA_CURR_ITEM))
			pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURR_ITEM, 0));
		else
			pager.setCurrentItem(0);
	}

	private class FragmPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The order here matches getItem: index 0 is status 1, index 1 is status 2.
		 */
		private final String[] titles = { "谁赞过我", "我赞过谁" };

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
			switch (position) {
				case 0:
					if (support01 == null)
						support01 = new MySupportFragment(1);
					return support01;
				case 1:
					if (support02 == null)
						support02 = new MySupportFragment(2);
					return support02;
			}
			// Only reached for positions outside 0 and 1, which getCount never produces.
			return null;
		}
	}
}
