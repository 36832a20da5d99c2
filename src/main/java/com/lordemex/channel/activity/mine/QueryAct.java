/*
 * Shows a titled screen with four swipeable list pages, each a QueryFragment, and a tab strip
 * above them for switching pages. initView inflates the layout and finds the pager and tab strip.
 * initTitle makes the title's left area close the screen. initData attaches the pager adapter,
 * styles the tabs and picks the starting page. It uses the pager and tabs, so it relies on
 * initView having run first.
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
import com.lordemex.channel.view.PagerSlidingTabStrip;

public class QueryAct extends BaseFragmentActivity {
	/**
	 * Intent extra key holding the zero-based page index to open on; without it the first page is
	 * shown.
	 */
	public static final String EXTRA_CURR_ITEM = "EXTRA_CURR_ITEM";
	private BaseTitle baseTitle;
	/**
	 * Page fragments are filled lazily by the adapter's getItem and reused when the adapter asks
	 * for the same position again.
	 */
	private QueryFragment ListPage00;
	private QueryFragment ListPage01;
	private QueryFragment ListPage02;
	private QueryFragment ListPage03;
	private ViewPager pager;
	/** 带下划线的滚动栏 */
	private PagerSlidingTabStrip tabs;
	/**
	 * Screen metrics used in initData to convert dp and sp sizes to pixels.
	 */
	private DisplayMetrics dm;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.act_query_list);
		pager = (ViewPager) findViewById(R.id.act_query_list_pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.act_query_page_title_tab);

	}

	@Override
	protected void initTitle() {
		super.initTitle();
		baseTitle = (BaseTitle) findViewById(R.id.title);
		baseTitle.registerLeftBack();
		// Tapping the title's left area finishes this activity.
		baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		baseTitle.setTitleContent("常见问题");
	}

	@Override
	protected void initData() {
		super.initData();
		dm = getResources().getDisplayMetrics();

		pager.setAdapter(new FragmQueryAdapter(getSupportFragmentManager()));
		// A limit of 6 is above the four pages, so every page stays alive once created instead of
		// being torn down when swiped away.
		pager.setOffscreenPageLimit(6);
		// The strip is attached after setAdapter so it can read the page count and titles from the
		// adapter.
		tabs.setViewPager(pager);

		tabs.setShouldExpand(true);
		tabs.setDividerPadding(0);
		// Converts 2 dp to pixels; on a density of 3.0 this gives 6 px, and the int cast truncates
		// fractions.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setIndicatorColor(getResources().getColor(
				R.color.text_color_blue));
		tabs.setUnderlineColor(getResources().getColor(
				R.color.color_transparent));
		tabs.setSelectedTextColor(getResources()
				.getColor(R.color.text_color_blue));
		tabs.setTextColor(getResources().getColor(
				R.color.text_color_6));
		tabs.setTabBackground(0);

		// Runs after the tabs are set up so the chosen page is shown as selected in the strip.
		initTabCurrent();
	}

	private void initTabCurrent() {
		if (this.getIntent().hasExtra(EXTRA_CURR_ITEM)) {
			// The value is not range-checked here; ViewPager clamps an out-of-range index to the
			// first or last page.
			pager.setCurrentItem(this.getIntent().getIntExtra(EXTRA_CURR_ITEM,
					0));
		} else {
			pager.setCurrentItem(0);
		}

	}

	private class FragmQueryAdapter extends FragmentPagerAdapter {

		/**
		 * This array's length sets the page count, so getItem must cover every index from 0 to
		 * length minus 1.
		 */
		private final String[] titles = { "全部", "结算", "投保", "提现" };

		public FragmQueryAdapter(FragmentManager fm) {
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
			// A position outside 0 to 3 falls to default and returns null; getCount keeps
			// requested positions within range.
			Fragment fragment = null;
			switch (position) {
			case 0:
				if (ListPage00 == null) {
					// Each page receives its position plus one, so the tabs map to values 1
					// through 4.
					ListPage00 = new QueryFragment(1);
				}
				fragment = ListPage00;
				break;
			case 1:
				if (ListPage01 == null) {
					ListPage01 = new QueryFragment(2);
				}
				fragment = ListPage01;
				break;
			case 2:
				if (ListPage02 == null) {
					ListPage02 = new QueryFragment(3);
				}
				fragment = ListPage02;

				break;
			case 3:
				if (ListPage03 == null) {
					ListPage03 = new QueryFragment(4);
				}
				fragment = ListPage03;
				break;

			default:
				break;
			}
			return fragment;
		}
	}
}
