/*
 * Shows sales statistics in a pull-to-refresh list whose header holds a swipeable pager of period
 * summaries, a premium line chart and the sort controls. requestPageCount fetches the period
 * summaries for the current month or year mode, rebuilds the pager and selects its last page.
 * Selecting a page calls requestCount, which fetches the chart points and the per-member or
 * per-product rows into slist. Each response rebuilds the chart through initTimeTypeData and then
 * addEntry, and CountAdapter draws slist.userData according to currType. The fields currType,
 * currTimeType, statistics and slist are shared by the adapters and the marker, so a mode field
 * must be set before the request that reads it.
 */
package com.lordemex.channel.activity.mine.statistics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Statistic;
import com.lordemex.channel.bean.entity.StatisticList;
import com.lordemex.channel.http.api.ServiceApi;
import com.lordemex.channel.utils.RoundProgressBar;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.TimeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CountAct extends BaseActivity implements ICountAct, PullToRefreshBase.OnRefreshListener2 {

    /**
     * Log prefix passed to every XLog call in this activity.
     */
    private String TAG = "[CountAct]";

    /**
     * 按成员取数或按产品取数
     */
    private TextView memberTv, productTv;
    /**
     * 时间取数（年或月）
     */
    private TextView yearTv, monthTv;
    /**
     * 排序、列表标题
     */
    private ImageView proPopImg;
    /**
     * titleTv, inside the header, shows the selected period's title plus the premium caption;
     * bottomTv is the underline that slides between the month and year tabs.
     */
    private TextView titleTv, bottomTv;
    /**
     * The two sort labels carry their sort state in their view tags: 0 for unsorted, SORT_ASC or
     * SORT_DESC. sortList reads these tags.
     */
    private TextView priceSortTv, numSortTv, proPopBtn;
    /**
     * Column headings in the list header; initType shows exactly one of them to match currType.
     */
    private LinearLayout merTitleLayout, proTitleLayout;
    /**
     * 上半部分（头布局）
     */
    private PullToRefreshListView listView;
    /**
     * Pager of period summaries. It lives inside headerView, so it is looked up after the header
     * is attached to the list.
     */
    private ViewPager viewPager;
    private DefaultView defaultView;
    private CountAdapter countAdapter;
    private PageAdapter pageAdapter;
    private LinearLayout mViewPagerContainer;
    /**
     * Period summaries from the last successful requestPageCount, one per pager page; the pager
     * position indexes into this list.
     */
    private List<Statistic> statistics;
    /**
     * Chart points and list rows for the selected period and currType. It is set to null when the
     * grouping changes, so the list empties until the next response arrives.
     */
    private StatisticList slist;

    private View headerView;
    private TextView footerView;
    /**
     * Tag values used by the two sort labels; 0 means no sort by that column.
     */
    private final static int SORT_ASC = 1;    //升序排列
    private final static int SORT_DESC = 2;    //降序排列
    /**
     * 曲线图
     */
    private LineChart mChart;
    /**
     * This is a color resource id, not a color value, so every use goes through getMyColor.
     */
    private final int LINE_BG_COLOR = R.color.text_color_9;
    /**
     * Top of the chart's left axis. requestCount recomputes it before initTimeTypeData applies it;
     * 30 is used when no premium is above zero.
     */
    private float MAX_Y_VALUE = 30;

    /**
     * Values of currType select what the list groups by; values of currTimeType select the chart
     * span and the pager styling.
     */
    public final static int WHERE_TYPE_MEMBER = 1;  //按成员分类
    public final static int WHERE_TYPE_PRODUCT = 2;  //按产品分类
    public final static int WHERE_TYPE_TIME_MONTH = 3;  //按月（默认）
    public final static int WHERE_TYPE_TIME_YEAR = 4;  //按年
    /**
     * onClick and initType compare currType with the literals 1 and 2, which equal the member and
     * product constants.
     */
    private int currType = WHERE_TYPE_MEMBER;  //按成员分类(默认)
    private int currTimeType = WHERE_TYPE_TIME_MONTH;  //按月（默认）

    /**
     * Builds the view tree. The header and footer are added to the inner ListView before the
     * pager, the pager's container and the chart are looked up, because those views only exist
     * inside the header.
     */
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_count);

        memberTv = (TextView) findViewById(R.id.act_count_member_tv);
        productTv = (TextView) findViewById(R.id.act_count_product_tv);
        yearTv = (TextView) findViewById(R.id.act_count_time_type_year_tv);
        monthTv = (TextView) findViewById(R.id.act_count_time_type_month_tv);
        bottomTv = (TextView) findViewById(R.id.act_count_time_type_bottom_line);
        listView = (PullToRefreshListView) findViewById(R.id.act_count_list_view);
        // Inflated with no parent, so the list supplies the layout parameters when the header is
        // added.
        headerView = LayoutInflater.from(this).inflate(R.layout.view_count_list_title, null);
        listView.getRefreshableView().addHeaderView(headerView);
        // The footer is kept in footerView so requestCount can later write the row count into it.
        listView.getRefreshableView().addFooterView(footerView = getFooter());
        listView.setOnRefreshListener(this);
        defaultView = (DefaultView) findViewById(R.id.default_view);
        viewPager = (ViewPager) listView.findViewById(R.id.act_count_view_page);
        mViewPagerContainer = (LinearLayout) listView.findViewById(R.id.act_count_title_top_layout);
        mChart = (LineChart) listView.findViewById(R.id.act_count_line_chart);
        // An empty no-data text stops the chart from drawing a placeholder message before its
        // first data arrives.
        mChart.setNoDataText("");
        onScorll();
        //小标题
        merTitleLayout = (LinearLayout) headerView.findViewById(R.id.view_count_list_title_mer);
        proTitleLayout = (LinearLayout) headerView.findViewById(R.id.view_count_list_title_pro);
        numSortTv = (TextView) headerView.findViewById(R.id.view_count_list_num_sort);
        priceSortTv = (TextView) headerView.findViewById(R.id.view_count_list_price_sort);
        proPopBtn = (TextView) headerView.findViewById(R.id.view_count_list_pro_tv);
        proPopImg = (ImageView) headerView.findViewById(R.id.view_count_list_pro_img);
        proPopImg.setColorFilter(Color.parseColor("#4083F5"));
        titleTv = (TextView) headerView.findViewById(R.id.act_count_view_title);

        // The info icon and the product heading share one branch in onClick that shows the
        // explanation dialog.
        headerView.findViewById(R.id.view_count_list_pro_img).setOnClickListener(this);
        proPopBtn.setOnClickListener(this);
        numSortTv.setOnClickListener(this);
        priceSortTv.setOnClickListener(this);
        memberTv.setOnClickListener(this);
        productTv.setOnClickListener(this);
        yearTv.setOnClickListener(this);
        monthTv.setOnClickListener(this);

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
    }

    /**
     * Styles both tabs, attaches the list adapter (empty while slist is null) and starts the first
     * fetch. That fetch leads through page selection to requestCount.
     */
    @Override
    protected void initData() {
        super.initData();

        initType();
        initTimeType();
        adapterListData(currType);
        requestPageCount();
    }

    /**
     * Tab clicks do nothing when the tab is already active. This avoids refetching and, for the
     * time tabs, replaying the underline animation.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_count_member_tv: //按成员取数
                if(currType!=1) {
                    currType = 1;  //按成员
                    initType();
                    // Clearing slist before the adapter refresh empties the list at once, so rows
                    // of the old grouping are never drawn with the new currType's layout.
                    slist = null;
                    adapterListData(currType);
                    // Refetches the rows for the page now shown. Before the first page response
                    // there is no page, so nothing is requested.
                    if(statistics != null && statistics.size()>0) {
                        requestCount(statistics.get(viewPager.getCurrentItem()).title);
                    }
                }
                break;
            case R.id.act_count_product_tv:  //按产品取数
                if(currType!=2) {
                    currType = 2;  //按产品
                    initType();
                    slist = null;
                    adapterListData(currType);
                    if(statistics != null && statistics.size()>0) {
                        requestCount(statistics.get(viewPager.getCurrentItem()).title);
                    }
                }
                break;
            case R.id.act_count_time_type_month_tv:  //按月
                if(currTimeType!=3) {
                    currTimeType = 3;
                    initTimeType();
                    // Slides the underline back under the month tab. The year case moves it by
                    // half the screen width, so the tabs are taken to split the width evenly.
                    ViewPropertyAnimator.animate(bottomTv).setDuration(200).translationX(0).start();
                    // Month and year use different period lists, so the whole pager is refetched.
                    // Page selection then refetches the rows as well.
                    requestPageCount();
                }
                break;
            case R.id.act_count_time_type_year_tv:  //按年
                if(currTimeType!=4) {
                    currTimeType = 4;
                    initTimeType();
                    ViewPropertyAnimator.animate(bottomTv).setDuration(200).translationX(App.getsInstance().getScreenWidth() / 2).start();
                    requestPageCount();
                }
                break;
            // Turns on count sorting and turns off price sorting, so at most one of the two tags
            // is nonzero when sortList runs.
            case R.id.view_count_list_num_sort:
                priceSortTv.setText("保费排序");
                priceSortTv.setSelected(false);
                priceSortTv.setTextColor(Color.parseColor("#464646"));
                priceSortTv.setTag(0);
                //设置按钮事件
                numSortTv.setSelected(numSortTv.isSelected() ? false : true);
                if (numSortTv.isSelected()) {
                    // setTextPicture draws the character at index 3 of this label as the indicator
                    // image.
                    numSortTv.setText(setTextPicture("件数高到低", R.mipmap.ic_indicate));
                    numSortTv.setTag(SORT_DESC);
                } else {
                    numSortTv.setText(setTextPicture("件数低到高", R.mipmap.ic_indicate));
                    numSortTv.setTag(SORT_ASC);
                }
                numSortTv.setTextColor(Color.parseColor("#4083F5"));
                sortList();
                break;
            // Mirrors the count case: resets the count label to unsorted, then toggles price
            // sorting between descending (selected) and ascending.
            case R.id.view_count_list_price_sort:
                numSortTv.setSelected(false);
                numSortTv.setText("件数排序");
                numSortTv.setTextColor(Color.parseColor("#464646"));
                numSortTv.setTag(0);

                priceSortTv.setSelected(priceSortTv.isSelected() ? false : true);
                if (priceSortTv.isSelected()) {
                    priceSortTv.setText(setTextPicture("保费高到低", R.mipmap.ic_indicate));
                    priceSortTv.setTag(SORT_DESC);
                } else {
                    priceSortTv.setText(setTextPicture("保费低到高", R.mipmap.ic_indicate));
                    priceSortTv.setTag(SORT_ASC);
                }
                priceSortTv.setTextColor(Color.parseColor("#4083F5"));
                sortList();
                break;
            case R.id.view_count_list_pro_tv:
            case R.id.view_count_list_pro_img:
                UIUtils.alert(this, null, "产品销售量占比即该时间段内\n销售该款保险产品占\n该时间段内销售总保费的比例。", "知道了", null, null, null);
                break;
        }
    }

    /**
     * Restyles the member and product tabs as one segmented control. The active side gets the
     * filled background and white text, and only the matching column heading in the header is
     * shown.
     */
    @Override
    public void initType() {

        if (currType == 1) {
            memberTv.setTextColor(getMyColor(R.color.color_white));
            productTv.setTextColor(getMyColor(R.color.text_color_blue));
            // Both tab backgrounds must be GradientDrawable instances or these casts fail. The
            // corner radii round only the outer corners of each half.
            GradientDrawable from = (GradientDrawable) memberTv.getBackground();
            GradientDrawable fromPro = (GradientDrawable) productTv.getBackground();
            // Corner radii come in top-left, top-right, bottom-right, bottom-left x/y pairs, so
            // the member tab is rounded on the left and the product tab on the right.
            from.setCornerRadii(new float[]{SizeUtils.dip2px(3), SizeUtils.dip2px(3), 0, 0, 0, 0, SizeUtils.dip2px(3), SizeUtils.dip2px(3)});
            fromPro.setCornerRadii(new float[]{0, 0, SizeUtils.dip2px(3), SizeUtils.dip2px(3), SizeUtils.dip2px(3), SizeUtils.dip2px(3), 0, 0});
            from.setStroke(2, Color.parseColor("#4083F5"));
            fromPro.setStroke(2, Color.parseColor("#4083F5"));
            from.setColor(Color.parseColor("#4083F5"));
            fromPro.setColor(Color.parseColor("#FFFFFF"));
            merTitleLayout.setVisibility(View.VISIBLE);
            proTitleLayout.setVisibility(View.GONE);

        } else if (currType == 2) {
            productTv.setTextColor(getMyColor(R.color.color_white));
            memberTv.setTextColor(getMyColor(R.color.text_color_blue));
            GradientDrawable from = (GradientDrawable) memberTv.getBackground();
            GradientDrawable fromPro = (GradientDrawable) productTv.getBackground();
            from.setCornerRadii(new float[]{SizeUtils.dip2px(3), SizeUtils.dip2px(3), 0, 0, 0, 0, SizeUtils.dip2px(3), SizeUtils.dip2px(3)});
            fromPro.setCornerRadii(new float[]{0, 0, SizeUtils.dip2px(3), SizeUtils.dip2px(3), SizeUtils.dip2px(3), SizeUtils.dip2px(3), 0, 0});
            from.setStroke(2, Color.parseColor("#4083F5"));
            fromPro.setStroke(2, Color.parseColor("#4083F5"));
            from.setColor(Color.parseColor("#FFFFFF"));
            fromPro.setColor(Color.parseColor("#4083F5"));
            merTitleLayout.setVisibility(View.GONE);
            proTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colors only the tab labels; onClick moves the underline.
     */
    @Override
    public void initTimeType() {
        if (currTimeType == WHERE_TYPE_TIME_MONTH) { //按月
            yearTv.setTextColor(getMyColor(R.color.text_color_3));
            monthTv.setTextColor(getMyColor(R.color.text_color_blue));

        } else if (currTimeType == WHERE_TYPE_TIME_YEAR) { //按年
            yearTv.setTextColor(getMyColor(R.color.text_color_blue));
            monthTv.setTextColor(getMyColor(R.color.text_color_3));
        }
    }

    @Override
    public void initImageData(int currPage) {
    }

    /**
     * The adapter is created and attached once. Later calls only notify it, because the adapter
     * reads slist and currType each time getView runs.
     */
    @Override
    public void adapterListData(final int currPage) {
        if (countAdapter == null) {
            countAdapter = new CountAdapter();
            listView.setAdapter(countAdapter);
        } else {
            countAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 保费页数组(上半部分)
     * pageAdapter
     */
    @Override
    public void adapterPageData(final int currImg) {
        XLog.d(TAG, "adapterPageData");
        pageAdapter = new PageAdapter();
        viewPager.setClipChildren(false);
        mViewPagerContainer.setClipChildren(false);
        viewPager.setAdapter(pageAdapter);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Keeps two pages on each side alive so the visible neighbours are not destroyed while the
        // user swipes.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(30);
        viewPager.setOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        requestPageCount();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            XLog.d(TAG, "onPageSelected : " + position);
            // Can fire before the first response, while statistics is still null.
            if (statistics == null) return;
            requestCount(statistics.get(position).title);
            titleTv.setText(statistics.get(position).title + "保费(元)");
            priceSortTv.setText("保费排序");
            priceSortTv.setSelected(false);
            priceSortTv.setTextColor(Color.parseColor("#464646"));
            priceSortTv.setTag(0);
            numSortTv.setSelected(false);
            numSortTv.setText("件数排序");
            numSortTv.setTextColor(Color.parseColor("#464646"));
            numSortTv.setTag(0);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void requestPageCount() {
        XLog.d(TAG, "requestPageCount");
        ServiceApi.statistics(currTimeType, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Ends the pull-to-refresh animation whether the response came from a pull or from
                // a tab change.
                listView.onRefreshComplete();
                statistics = (List<Statistic>) obj;
                XLog.d(TAG, "statistics size = " + statistics.size());
                adapterPageData(0);
                if (statistics.size() > 0) {
                    // Selects the newest page, which is assumed to be last. With more than one
                    // page the pager moves off page 0 and onPageSelected fires by itself.
                    viewPager.setCurrentItem(statistics.size() - 1);
                    if (statistics.size() == 1) {//如果只有一个，viewpage不会被选中
                        // With a single page the pager is already at position 0, so no selection
                        // event fires and the listener is called directly. This is the only path
                        // that then loads the rows and the chart.
                        onPageChangeListener.onPageSelected(statistics.size() - 1);
                    }
                    defaultView.hideView();
                    listView.setVisibility(View.VISIBLE);
                } else {
                    defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void requestCount(String typeTitle) {
        XLog.d(TAG, "requestCount");
        ServiceApi.statisticList(typeTitle, currType, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                slist = (StatisticList) obj;
                // Clears the old series before the chart is configured again, so points from the
                // previous period are not drawn under the new axis range.
                if (mChart != null && mChart.getData() != null) {
                    mChart.clearValues();
                    mChart.clear();
                }

                // Takes the largest premium among the chart points; the premiums arrive as strings
                // and are parsed here.
                float maxY = 0;
                if (slist != null && slist.statisticsData.size() > 0) {
                    for (StatisticList.ChartData data : slist.statisticsData) {
                        if (Float.valueOf(data.premium) > maxY) {
                            maxY = Float.valueOf(data.premium);
                        }
                    }
                }
                XLog.d(TAG, "maxY : " + maxY);
                int maxIntY = (int) Math.ceil(maxY);
                // Leaves 25% headroom above the highest point. For example, a top premium of 123.4
                // rounds up to 124, and 124 × 1.25 gives an axis top of 155.0.
                MAX_Y_VALUE = (float) (maxIntY * 1.25);
                if (MAX_Y_VALUE == 0) {
                    MAX_Y_VALUE = 30;
                }
                XLog.d(TAG, "MAX_Y_VALUE : " + MAX_Y_VALUE);

                ((ListView) listView.getRefreshableView()).smoothScrollToPosition(0);
                // Written before the placeholder row is added, so an empty result reads as zero
                // records.
                footerView.setText("共" + slist.userData.size() + "条记录");
                // initTimeTypeData must run first: it applies MAX_Y_VALUE and installs an empty
                // data object, which addEntry then replaces with the real series.
                initTimeTypeData();
                addEntry();
                // An empty result gets one invisible placeholder row (isShow false). The list then
                // still has one item after the header, and getView hides both of that row's
                // layouts.
                if (slist.userData.size() == 0) {
                    StatisticList.UserData userData = new StatisticList.UserData();
                    userData.isShow = false;
                    slist.userData.add(userData);
                }
                adapterListData(currType);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // On failure the chart is cleared and set up empty, using whatever MAX_Y_VALUE the
                // last success left, while the list keeps its previous rows.
                if (mChart != null) {
                    mChart.clear();
                }
                initTimeTypeData();
            }
        });
    }

    @Override
    public void initTimeTypeData() {
        XLog.d(TAG, "initTimeTypeData");
        mChart.setDescription(" ");
        mChart.setNoDataTextDescription(" ");
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(false);
        mChart.setScaleXEnabled(true);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setBackgroundColor(Color.WHITE);

        // add an empty data object
        LineData data = new LineData();
        data.setValueTextColor(getMyColor(LINE_BG_COLOR));
        mChart.setData(data);
        mChart.setDrawMarkerViews(true);
        mChart.setVisibleXRangeMaximum(6);//显示最多时间个数

        // get the legend (only possible after setting data)
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(getMyColor(LINE_BG_COLOR));

        mChart.setOnChartValueSelectedListener(onChartValueSelectedListener);

        XAxis xl = mChart.getXAxis();
        xl.setTextColor(getMyColor(LINE_BG_COLOR));
        xl.setDrawGridLines(false);
        xl.setAvoidFirstLastClipping(true);
        xl.setSpaceBetweenLabels(2);
        xl.setEnabled(true);
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(getMyColor(LINE_BG_COLOR));
        // The minimum is pinned to 0 and the maximum to MAX_Y_VALUE, so the axis does not rescale
        // to the data.
        leftAxis.setAxisMaxValue(MAX_Y_VALUE);
        leftAxis.setAxisMinValue(0);
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawGridLines(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

    }

    /**
     * Turns slist.statisticsData into one series covering the whole period. Periods that have no
     * data point get a zero, and periods later than now are left out. The year and month come from
     * the first point's time string, whose parts are expected to be separated by '-'.
     */
    private void addEntry() {
        if (slist == null) return;
        if (slist.statisticsData.size() == 0) return;

        // Maps each point's time string to its premium. Lookups below use keys of the form
        // year-month-day or year-month, and duplicate times keep the last premium.
        Map<String, String> timeMap = new HashMap<>();
        for (StatisticList.ChartData data : slist.statisticsData) {
            timeMap.put(data.time, data.premium);
        }

        List<String> quarterStr = new ArrayList<>();
        ArrayList<Entry> entries = new ArrayList<Entry>();
        if (currTimeType == WHERE_TYPE_TIME_MONTH) { //按月(某月从1号到31号的统计信息)
            String[] times = slist.statisticsData.get(0).time.split("-");
            // Walks every day of that month. Day 5, for example, builds the key year-month-05,
            // labels it month.05 and places it at x index 4, with premium 0 when the day has no
            // data.
            int mouthDays = TimeUtils.getMonthCount(Integer.valueOf(times[0]), Integer.valueOf(times[1]));
            for (int i = 1; i <= mouthDays; i++) {
                String dayStr;
                if (i < 10) {
                    dayStr = "0" + i;
                } else {
                    dayStr = String.valueOf(i);
                }
                String dayNow = times[0] + "-" + times[1] + "-" + dayStr;
                // Days after the current time are skipped. The labels and entries therefore stop
                // at today, and the x indices still line up with the labels because the skipped
                // days come last.
                if ((TimeUtils.getStringToDate(dayNow, "yyyy-MM-dd")) <= System.currentTimeMillis()) {
                    if (i < 10) {
                        quarterStr.add(times[1] + ".0" + i);
                    } else {
                        quarterStr.add(times[1] + "." + i);
                    }
                    if (timeMap.containsKey(dayNow)) {
                        entries.add(new Entry(Float.valueOf(timeMap.get(dayNow)), i - 1));
                    } else {
                        entries.add(new Entry(0, i - 1));
                    }
                }
            }
        } else if (currTimeType == WHERE_TYPE_TIME_YEAR) { //按年(某年1月到12月的统计信息)
            String[] times = slist.statisticsData.get(0).time.split("-");
            // Walks months 1 to 12 of the year. Month 3, for example, builds the key year-03,
            // labels it 3月 and places it at x index 2.
            for (int i = 1; i <= 12; i++) {
                String mouthStr;
                if (i < 10) {
                    mouthStr = "0" + i;
                } else {
                    mouthStr = String.valueOf(i);
                }
                String mouthNow = times[0] + "-" + mouthStr;
                if ((TimeUtils.getStringToDate(mouthNow, "yyyy-MM")) <= System.currentTimeMillis()) {
                    quarterStr.add(i + "月");
                    if (timeMap.containsKey(mouthNow)) {
                        entries.add(new Entry(Float.valueOf(timeMap.get(mouthNow)), i - 1));
                    } else {
                        entries.add(new Entry(0, i - 1));
                    }
                }
            }

        }

        // Replaces the empty data object installed by initTimeTypeData. The visible range is set
        // again after the new data is in place.
        LineData data = new LineData(quarterStr, createLineDataSet(entries));
        mChart.setData(data);
        mChart.setVisibleXRangeMaximum(6);//显示最多时间个数
    }

    /**
     * Styles the single premium series: blue for month mode, orange for year mode. The fill colors
     * use the same hues with a low alpha.
     */
    private LineDataSet createLineDataSet(ArrayList<Entry> entries) {
        LineDataSet set = new LineDataSet(entries, "保费");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        if (currTimeType == WHERE_TYPE_TIME_MONTH) {//月
            set.setColor(getMyColor(R.color.text_color_blue));
            set.setCircleColor(getMyColor(R.color.text_color_blue));
            set.setFillColor(Color.parseColor("#334083F5"));
            set.setValueTextColor(getMyColor(R.color.text_color_blue));

        } else if (currTimeType == WHERE_TYPE_TIME_YEAR) {//年
            set.setColor(getMyColor(R.color.text_color_orange));
            set.setCircleColor(getMyColor(R.color.text_color_orange));
            set.setFillColor(Color.parseColor("#33FF7E00"));
            set.setValueTextColor(getMyColor(R.color.text_color_orange));
        }

        set.setCubicIntensity(0.2f);
        set.setLineWidth(1f);//设置线宽
        set.setCircleSize(3f);//设置点半径
        set.setDrawFilled(true);//设置是否填充
        set.setDrawCircleHole(true);
        set.setHighlightEnabled(true);
        // A transparent highlight hides the crosshair, so a selected point is shown only by the
        // marker view.
        set.setHighLightColor(Color.parseColor("#00000000"));//默认高亮颜色透明
        set.setDrawValues(false);//是否显示数字
        set.setValueTextSize(10f);
        return set;
    }

    /**
     * Builds a new marker on each selection, showing the point's value with the yuan suffix. The
     * marker picks its colors from currTimeType when it is constructed.
     */
    private OnChartValueSelectedListener onChartValueSelectedListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
            MyMarkerView myMarkerView = new MyMarkerView(CountAct.this, R.layout.item_count_marker_view);
            myMarkerView.setMarkerStr(e.getVal() + "(元)");
            mChart.setMarkerView(myMarkerView);
        }

        @Override
        public void onNothingSelected() {

        }
    };

    /**
     * One page per period summary. Each page shows the premium total, a month or year caption and
     * the policy count, with a background chosen by currTimeType.
     */
    class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Only created after statistics has been assigned in requestPageCount's success
            // handler, so the list is not null here.
            return statistics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Every page is inflated anew; nothing is recycled, so the holder only groups lookups
            // within this call.
            View view = LayoutInflater.from(CountAct.this).inflate(R.layout.item_count_page, null);
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.bgView = (RelativeLayout) view.findViewById(R.id.item_count_page_bg);
            viewHolder.priceTv = (TextView) view.findViewById(R.id.item_count_page_price_tv);
            viewHolder.titleTv = (TextView) view.findViewById(R.id.item_count_page_title_tv);
            viewHolder.contentTv = (TextView) view.findViewById(R.id.item_count_page_content_tv);

            if (statistics != null) {
                Statistic sBean = statistics.get(position);
                if (currTimeType == WHERE_TYPE_TIME_MONTH) {
                    viewHolder.bgView.setBackgroundResource(R.mipmap.bg_month_product);
                    viewHolder.priceTv.setText(sBean.premiums);
                    viewHolder.titleTv.setText(sBean.title + "月累计销量(元)");
                    viewHolder.contentTv.setText("共" + sBean.nums + "件保单");
                } else if (currTimeType == WHERE_TYPE_TIME_YEAR) {
                    viewHolder.bgView.setBackgroundResource(R.mipmap.bg_year_product);
                    viewHolder.priceTv.setText(sBean.premiums);
                    viewHolder.titleTv.setText(sBean.title + "年累计销量(元)");
                    viewHolder.contentTv.setText("共" + sBean.nums + "件保单");
                }
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are their own key objects, matching isViewFromObject.
            container.removeView((View) object);
        }

        class ViewHolder {
            RelativeLayout bgView;
            TextView priceTv, titleTv, contentTv;
        }
    }

    /**
     * Shrinks pages as they move away from the centre. At position 0.5 the scale is 0.8 + 0.5 ×
     * 0.2 = 0.9 and the translation is -1.8 px. Pages further than one page away stay at 0.8.
     */
    class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.8f;
        private static final float MAX_SCALE = 1.0f;

        @Override
        public void transformPage(View view, float position) {
            if (position < -1) { // [-Infinity,-1)

                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);

            } else if (position <= 1) { // [-1,1]

                float scaleFactor =
                        MIN_SCALE + (1 - Math.abs(position)) *
                                (MAX_SCALE - MIN_SCALE);
                view.setScaleX(scaleFactor);
                if (position > 0) {
                    // Shifts a page slightly toward the centre, by about 2 px at most. A page at
                    // exactly 0 keeps whatever translation it already had.
                    view.setTranslationX(-scaleFactor * 2);
                } else if (position < 0) {
                    view.setTranslationX(scaleFactor * 2);
                }

                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]

                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);

            }
        }

    }

    /**
     * List rows for slist.userData. currType picks the member layout or the product layout, and
     * placeholder rows hide both.
     */
    class CountAdapter extends BaseAdapter {

        /**
         * Avatars are cropped with a 23 dp corner radius and fall back to the default avatar while
         * loading and on failure.
         */
        ImageOptions imageOptions = new ImageOptions.Builder().setRadius(SizeUtils.dip2px(23)).setCrop(true)
                .setLoadingDrawableId(R.mipmap.ic_default_avatar).setFailureDrawableId(R.mipmap.ic_default_avatar).setImageScaleType(ImageView.ScaleType.FIT_XY).build();

        @Override
        public int getCount() {
            // Returns 0 while slist is null, which is how a grouping change empties the list
            // before the new data arrives.
            return (slist == null ? 0 : slist.userData.size());
        }

        @Override
        public StatisticList.UserData getItem(int position) {
            return slist.userData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Standard holder reuse: views are looked up once per inflated row and kept in the
            // row's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(CountAct.this).inflate(R.layout.item_count_list, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.item_count_list_user_icon);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_count_list_user_name);
                viewHolder.descView = (TextView) convertView.findViewById(R.id.item_count_list_user_position);
                viewHolder.numView = (TextView) convertView.findViewById(R.id.item_count_list_user_num);
                viewHolder.priceView = (TextView) convertView.findViewById(R.id.item_count_list_user_price);
                viewHolder.userLayout = (LinearLayout) convertView.findViewById(R.id.item_count_list_user_layout);
                viewHolder.proLayout = (LinearLayout) convertView.findViewById(R.id.item_count_list_pro_layout);
                viewHolder.progressTv = (RoundProgressBar) convertView.findViewById(R.id.progress_bar_percentage);
                viewHolder.insuranceNameTv = (TextView) convertView.findViewById(R.id.person_insurance_name_tv);
                viewHolder.insuranceNumberTv = (TextView) convertView.findViewById(R.id.person_insurance_number_tv);
                viewHolder.insuranceMoneyTv = (TextView) convertView.findViewById(R.id.person_insurance_money_tv);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            StatisticList.UserData userData = getItem(position);

            // Every branch sets the visibility of both layouts, so a recycled row never keeps the
            // other mode's layout or a placeholder's hidden state.
            if (userData.isShow) {
                if (currType == 1) {//成员
                    viewHolder.userLayout.setVisibility(View.VISIBLE);
                    viewHolder.proLayout.setVisibility(View.GONE);
                    x.image().bind(viewHolder.iconView, userData.img, imageOptions);
                    viewHolder.nameView.setText(userData.name);
                    viewHolder.descView.setText(userData.org_name);
                    viewHolder.numView.setText(String.valueOf(userData.nums));
                    viewHolder.priceView.setText(userData.premiums);

                } else if (currType == 2) {//产品
                    viewHolder.userLayout.setVisibility(View.GONE);
                    viewHolder.proLayout.setVisibility(View.VISIBLE);
                    viewHolder.insuranceNameTv.setText(userData.goods_name);
                    // The count and the amount are colored through inline HTML font tags, leaving
                    // the unit text in the default color.
                    viewHolder.insuranceNumberTv.setText(Html.fromHtml("<font color='#508CEE'>" + String.valueOf(userData.nums) + "</font>件"));
                    viewHolder.insuranceMoneyTv.setText(Html.fromHtml("<font color='#ED635B'>" + userData.premium + "</font>元"));
                    viewHolder.progressTv.setProgress(userData.percent);
                }
            } else {
                viewHolder.userLayout.setVisibility(View.GONE);
                viewHolder.proLayout.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView iconView;
            TextView nameView, descView, numView, priceView, insuranceNameTv, insuranceNumberTv, insuranceMoneyTv;
            RoundProgressBar progressTv;
            LinearLayout userLayout, proLayout;
        }
    }

    /**
     * 自定义MakerView
     */
    public class MyMarkerView extends MarkerView {

        private TextView markerTv;
        private ImageView markerArrow;
        private LinearLayout blueLayout, orangeLayout;

        /**
         * Colors the marker once, at construction, from currTimeType: blue parts for month mode,
         * orange parts for year mode. The listener creates a new marker on every selection, so the
         * colors follow mode changes.
         */
        public MyMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
            markerTv = (TextView) findViewById(R.id.item_count_marker_text);
            markerArrow = (ImageView) findViewById(R.id.item_count_marker_arrow);
            blueLayout = (LinearLayout) findViewById(R.id.item_count_marker_c_blue_layout);
            orangeLayout = (LinearLayout) findViewById(R.id.item_count_marker_c_orange_layout);

            if (currTimeType == WHERE_TYPE_TIME_MONTH) {
                markerTv.setBackgroundResource(R.drawable.btn_bg_shape_blue_small);
                blueLayout.setVisibility(View.VISIBLE);
                orangeLayout.setVisibility(View.GONE);
                markerArrow.setImageResource(R.mipmap.img_triangle_blue);
            } else if (currTimeType == WHERE_TYPE_TIME_YEAR) {
                markerTv.setBackgroundResource(R.drawable.btn_bg_shape_orange);
                blueLayout.setVisibility(View.GONE);
                orangeLayout.setVisibility(View.VISIBLE);
                markerArrow.setImageResource(R.mipmap.img_triangle_orange);
            }
        }

        /**
         * Sets the text shown above the selected point; the listener sets it before the marker is
         * attached to the chart.
         */
        public void setMarkerStr(String money) {
            markerTv.setText(money);
        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {

        }

        @Override
        public int getXOffset() {
            // Centres the marker horizontally on the selected point.
            return -(getWidth() / 2);
        }

        @Override
        public int getYOffset() {
            // Places the marker above the point, overlapping it by 5 dp so the arrow meets the
            // point.
            return -getHeight() + SizeUtils.dip2px(5);
        }
    }

    /**
     * 人员排序
     */
    public void sortList() {

        // Sorts slist.userData in place by whichever label holds a nonzero tag, then redraws the
        // list. Both tags are read with an int cast, so both must already be set, as onClick does
        // before calling this.
        if (slist == null) return;
        if (slist.userData == null) return;

        switch ((int) numSortTv.getTag()) {
            case SORT_ASC:
                Collections.sort(slist.userData, new Comparator<StatisticList.UserData>() {
                    @Override
                    public int compare(StatisticList.UserData lhs, StatisticList.UserData rhs) {
                        // Ascending by count. The descending comparator below swaps the tests.
                        return lhs.nums > rhs.nums ? 1 : (lhs.nums < rhs.nums ? -1 : 0);
                    }
                });
                break;
            case SORT_DESC:
                Collections.sort(slist.userData, new Comparator<StatisticList.UserData>() {
                    @Override
                    public int compare(StatisticList.UserData lhs, StatisticList.UserData rhs) {
                        return lhs.nums < rhs.nums ? 1 : (lhs.nums > rhs.nums ? -1 : 0);
                    }
                });
                break;
            default:
                break;
        }

        switch ((int) priceSortTv.getTag()) {
            case SORT_ASC:
                Collections.sort(slist.userData, new Comparator<StatisticList.UserData>() {
                    @Override
                    public int compare(StatisticList.UserData lhs, StatisticList.UserData rhs) {
                        // Premiums are strings and are parsed on each comparison, so every row's
                        // premiums value must parse as a float.
                        return Float.compare(Float.valueOf(lhs.premiums), Float.valueOf(rhs.premiums));
                    }
                });
                break;
            case SORT_DESC:
                Collections.sort(slist.userData, new Comparator<StatisticList.UserData>() {
                    @Override
                    public int compare(StatisticList.UserData lhs, StatisticList.UserData rhs) {
                        return Float.compare(Float.valueOf(rhs.premiums), Float.valueOf(lhs.premiums));
                    }
                });
                break;
            default:
                break;
        }
        // The argument is not read; the list is redrawn from the re-sorted slist.
        adapterListData(0);
    }

    /**
     * 获取Footer
     *
     * @return View
     */
    public TextView getFooter() {
        // The footer is built in code and sized for an AbsListView, as a list footer requires. Its
        // text starts at zero records until requestCount updates it.
        TextView view = new TextView(this);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, SizeUtils.dip2px(25), 0, SizeUtils.dip2px(25));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(Color.parseColor("#BFBFBF"));
        view.setBackgroundResource(R.color.color_bg);
        view.setText("共0条记录");
        return view;
    }

    /**
     * 文字旁边添图片
     *
     * @param text         文字
     * @param drawableId 图片
     * @return 文字+图片
     */
    public SpannableString setTextPicture(String text, int drawableId) {
        //让Span管理ImageSpan将他特殊化
        Drawable drawable = getResources().getDrawable(drawableId);
        // The indicator is drawn at a fixed 70 × 30 pixels whatever the screen density.
        drawable.setBounds(0, 0, 70, 30);
        ImageSpan imgSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);

        SpannableString spannableString = new SpannableString(text);
        // Replaces the character at index 3 with the image. The labels passed in have at least
        // five characters, so the index is in range.
        spannableString.setSpan(imgSpan, 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 滑动监听
     */
    public void onScorll() {
        // The listener returns false, so it never consumes an event and the chart's own touch
        // handling for dragging and selection still runs.
        mChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

}
