/*
 * Robolectric tests for the Mine tab's statistics screens, together with helpers that other test
 * classes import. Member statistics is driven through its filters, premium sort and search; sales
 * statistics through its cards, line chart and sortable lists; the ranking through its type and
 * group pickers and paging. fromMineTab opens MainAct, switches to the Mine tab, taps an item and
 * follows the screen it starts. rows renders each adapter row and joins one text field's values,
 * and waitForRows polls until that string equals the expected order. Several expectations are
 * computed from LocalDate.now(), so year and month indexes shift with the current date.
 */
package com.lordemex.channel;

import static com.lordemex.channel.MineJobsTest.follow;
import static com.lordemex.channel.MineJobsTest.nextStarted;
import static com.lordemex.channel.MineJobsTest.waitFor;
import static com.lordemex.channel.MineJobsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.message.TeamMsgListAct;
import com.lordemex.channel.activity.mine.MemberSearchAct;
import com.lordemex.channel.activity.mine.MemberStatisticsAct;
import com.lordemex.channel.activity.mine.MyMessageAct;
import com.lordemex.channel.activity.mine.RankingListAct;
import com.lordemex.channel.activity.mine.statistics.CountAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.concurrent.Callable;

/** Member statistics, sales statistics and the ranking, opened from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MineStatsJobsTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.signIn();
    }

    /** Opens the Mine tab and taps one of its items; returns the screen it starts. */
    static <T extends Activity> T fromMineTab(int item, Class<T> screen) throws Exception {
        final MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        // tab_ll_04 switches MainAct to the Mine page; the wait then holds until mine_title is in
        // the view hierarchy.
        main.findViewById(R.id.tab_ll_04).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.mine_title) != null;
            }
        });
        // Takes the intent that is next in line, so that follow, run after the item click, reads
        // the intent started by that click.
        nextStarted();
        main.findViewById(item).performClick();
        return follow(screen);
    }

    /** The names that a pull-to-refresh list's rows show, in order, joined by spaces. */
    static String rows(View list, int nameId) {
        ListView lv = ((PullToRefreshListView) list).getRefreshableView();
        StringBuilder sb = new StringBuilder();
        // The loop bounds skip headers and footers: with one header, one footer and an adapter
        // count of 4, only positions 1 and 2 are read.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            // Each row is built fresh through getView with no recycled view, so the text is what
            // the adapter produces for that position, not what is currently laid out.
            View row = lv.getAdapter().getView(i, null, lv);
            sb.append(((TextView) row.findViewById(nameId)).getText()).append(' ');
        }
        // trim drops the trailing space; a list with no data rows yields an empty string.
        return sb.toString().trim();
    }

    static void waitForRows(final View list, final int nameId, final String names) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView lv = ((PullToRefreshListView) list).getRefreshableView();
                // A null adapter means the list is not set up yet; returning false keeps polling
                // instead of throwing inside rows.
                return lv.getAdapter() != null && rows(list, nameId).equals(names);
            }
        });
    }

    @Test
    public void memberStatisticsFiltersSortsSearchesAndOpensPages() throws Exception {
        MemberStatisticsAct act = fromMineTab(R.id.fragment_mine_member_statistics_item, MemberStatisticsAct.class);
        View list = act.findViewById(R.id.act_member_piece_lv);
        waitForRows(list, R.id.custom_list_name_tv, "王明"); // own org; the agent is the header row
        // The header row outside the list shows the agent, with a premium total of 7510.00.
        assertEquals("李青松", ((TextView) act.findViewById(R.id.piece_list_name_tv)).getText().toString());
        assertEquals("7510.00", ((TextView) act.findViewById(R.id.piece_list_premiums_tv)).getText().toString());
        act.onPullUpToRefresh((PullToRefreshListView) list); // the next page holds no more members
        WalletJobsTest.waitForToast("无更多数据");
        waitForRows(list, R.id.custom_list_name_tv, "王明");

        // the Shanghai org instead (own org is not offered), then sort by premium both ways
        act.findViewById(R.id.member_filtrate_tv).performClick();
        // The org grid belongs to the filter panel opened by the click above.
        final GridView orgs = (GridView) act.findViewById(R.id.act_member_grid_view01);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orgs.getAdapter() != null; // the filters come with their own answer
            }
        });
        // Two orgs are offered; index 0 is the one chosen.
        assertEquals(2, orgs.getAdapter().getCount());
        orgs.performItemClick(null, 0, 0);
        // The grid selections take effect only when the confirm button is clicked.
        act.findViewById(R.id.member_affirm_bt).performClick();
        waitForRows(list, R.id.custom_list_name_tv, "赵丽 孙强");
        // Each premium click reverses the order, so the second click restores the first order.
        act.findViewById(R.id.member_premium_tv).performClick();
        waitForRows(list, R.id.custom_list_name_tv, "孙强 赵丽");
        act.findViewById(R.id.member_premium_tv).performClick();
        waitForRows(list, R.id.custom_list_name_tv, "赵丽 孙强");

        // this year and month: figures of this month only
        act.findViewById(R.id.member_filtrate_tv).performClick();
        GridView years = (GridView) act.findViewById(R.id.act_member_grid_view02);
        // In the year grid, count − 2 is the current year; the month grid is zero-based, so
        // January is index 0.
        years.performItemClick(null, years.getAdapter().getCount() - 2, 0);
        ((GridView) act.findViewById(R.id.act_member_grid_view03)).performItemClick(null, LocalDate.now().getMonthValue() - 1, 0);
        act.findViewById(R.id.member_affirm_bt).performClick();
        waitForRows(list, R.id.custom_list_name_tv, "孙强 赵丽");
        waitForText(act.findViewById(R.id.piece_list_premiums_tv), "1950.00");

        ((BaseTitle) act.findViewById(R.id.title)).getRightText().performClick();
        assertEquals(TeamMsgListAct.class.getName(), nextStarted().getComponent().getClassName());
        ListView lv = ((PullToRefreshListView) list).getRefreshableView();
        // Tapping the first data row opens that member's page, and the member's id is passed in
        // the MY_MESSAGE_ID extra.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Intent page = nextStarted();
        assertEquals(MyMessageAct.class.getName(), page.getComponent().getClassName());
        assertEquals("10004", page.getStringExtra(MyMessageAct.MY_MESSAGE_ID));

        // search: a name from another org, then one that matches nobody
        act.findViewById(R.id.act_member_search_layout).performClick();
        MemberSearchAct search = follow(MemberSearchAct.class);
        EditText et = (EditText) search.findViewById(R.id.act_member_search_et);
        et.setText("赵");
        // setText alone does not search; the IME_ACTION_SEARCH editor action starts it.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View found = search.findViewById(R.id.act_customer_list_view);
        waitForRows(found, R.id.custom_list_name_tv, "赵丽");
        ListView flv = ((PullToRefreshListView) found).getRefreshableView();
        flv.performItemClick(null, flv.getHeaderViewsCount(), 0);
        assertEquals("10003", nextStarted().getStringExtra(MyMessageAct.MY_MESSAGE_ID));
        et.setText("钱");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final View searchLayout = search.findViewById(R.id.act_search_layout);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A search that matches nobody is detected by the search layout turning GONE.
                return searchLayout.getVisibility() == View.GONE;
            }
        });

        // an earlier year, then a month: that year's figures, with that year alone marked
        LocalDate then = LocalDate.now().minusMonths(14); // 周敏's sale, in the Guangzhou org
        act.findViewById(R.id.member_filtrate_tv).performClick();
        orgs.performItemClick(null, 1, 0);
        // The index counts back from the current year's slot at count − 2. Fourteen months back is
        // the previous year, or two years back in January and February, so with a grid of 6
        // entries the index is 3 or 2.
        years.performItemClick(null, years.getAdapter().getCount() - 2 - (LocalDate.now().getYear() - then.getYear()), 0);
        ((GridView) act.findViewById(R.id.act_member_grid_view03)).performItemClick(null, then.getMonthValue() - 1, 0);
        int marked = 0;
        // Each year cell's view is built fresh, and selected cells are counted, so exactly one
        // year may be marked.
        for (int i = 0; i < years.getAdapter().getCount(); i++) {
            marked += years.getAdapter().getView(i, null, years).findViewById(R.id.item_ins_list_where_tv).isSelected() ? 1 : 0;
        }
        assertEquals(1, marked);
        act.findViewById(R.id.member_affirm_bt).performClick();
        // After confirming, the list must show that earlier month's figure, 1360.00.
        waitForText(list, "1360.00");
    }

    @Test
    public void salesStatisticsCardsChartAndSortedLists() throws Exception {
        final CountAct act = fromMineTab(R.id.fragment_mine_market_statistics_item, CountAct.class);
        final ViewPager cards = (ViewPager) act.findViewById(R.id.act_count_view_page);
        final View list = act.findViewById(R.id.act_count_list_view);
        waitForRows(list, R.id.item_count_list_user_name, "李青松 王明 赵丽");
        // Six cards, and the current one is the last, index 5.
        assertEquals(6, cards.getAdapter().getCount());
        assertEquals(5, cards.getCurrentItem());
        // The first seven characters of the ISO date are the year-month part that the card label
        // starts with.
        String month = LocalDate.now().toString().substring(0, 7);
        // The expected text lists the amount, the month label and the policy count in their
        // display order.
        assertTrue(TestEnv.shownText(cards).contains("10640.00|" + month + "月累计销量(元)|共7件保单|"));
        // the month's texts lie on its card, inside the pager
        assertTrue(cards.getChildAt(0).findViewById(R.id.item_count_page_content_tv).getGlobalVisibleRect(new Rect()));
        LineData chart = ((LineChart) act.findViewById(R.id.act_count_line_chart)).getData();
        // One x value per day of the month so far; the first y value of the first data set is the
        // 10640 total.
        assertEquals(LocalDate.now().getDayOfMonth(), chart.getXValCount());
        assertEquals(10640f, chart.getDataSets().get(0).getYVals().get(0).getVal(), 0.01f);

        // local sorting by premium, high to low
        act.findViewById(R.id.view_count_list_price_sort).performClick();
        // Sorting happens locally, so the new order is checked at once, with no wait.
        assertEquals("王明 李青松 赵丽", rows(list, R.id.item_count_list_user_name));
        act.findViewById(R.id.view_count_list_num_sort).performClick();
        // For the count sort, only the leading row is checked.
        assertEquals("赵丽", rows(list, R.id.item_count_list_user_name).split(" ")[0]);

        // member rows show no ring
        ListView products = ((PullToRefreshListView) list).getRefreshableView();
        // memberRow keeps the last member row built, so it can later be passed back as a recycled
        // view.
        View memberRow = null;
        for (int i = products.getHeaderViewsCount(); i < products.getAdapter().getCount() - products.getFooterViewsCount(); i++) {
            memberRow = products.getAdapter().getView(i, null, products);
            assertFalse(TestEnv.shows(memberRow, R.id.progress_bar_percentage));
        }

        // products of the month, then the year cards with a chart of months
        act.findViewById(R.id.act_count_product_tv).performClick();
        waitForRows(list, R.id.person_insurance_name_tv, "青松安心医疗险 青松综合意外险 松鹤定期寿险");
        // a member's row reused for a product shows no member
        View reused = products.getAdapter().getView(products.getHeaderViewsCount(), memberRow, products);
        assertFalse(TestEnv.shows(reused, R.id.item_count_list_user_name));
        assertTrue(TestEnv.shows(reused, R.id.person_insurance_name_tv));
        View product = products.getAdapter().getView(products.getHeaderViewsCount(), null, products);
        // Measured at exactly 480 px wide with unbounded height; a GONE ring would keep a measured
        // height of 0.
        product.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(product.findViewById(R.id.progress_bar_percentage).getMeasuredHeight() > 0); // the share ring
        // Year mode relabels the cards with the year and rebuilds the chart with one x value per
        // month so far.
        act.findViewById(R.id.act_count_time_type_year_tv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.shownText(cards).contains(LocalDate.now().getYear() + "年累计销量");
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                LineData data = ((LineChart) act.findViewById(R.id.act_count_line_chart)).getData();
                return data != null && data.getXValCount() == LocalDate.now().getMonthValue();
            }
        });
    }

    @Test
    public void rankingGroupsSaleTypesAndPaging() throws Exception {
        final RankingListAct act = fromMineTab(R.id.fragment_mine_ranking_list_item, RankingListAct.class);
        final View list = act.findViewById(R.id.act_ranking_list_view);
        waitForText(act.findViewById(R.id.ranking_select_right_tv), "个人销售");
        waitForText(act.findViewById(R.id.act_ranking_total_05_tv), "1950.00");
        // Before any picker is used, total_01 shows 2.
        assertEquals("2", ((TextView) act.findViewById(R.id.act_ranking_total_01_tv)).getText().toString());

        // by policies: 赵丽 leads with 3
        act.findViewById(R.id.ranking_select_left_layout).performClick();
        GridView grid = (GridView) act.findViewById(R.id.act_ranking_grid_view);
        // The left picker offers three types; index 1 is the policy count, so the unit text
        // becomes 件 and total_05 shows 2.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 0);
        waitForText(act.findViewById(R.id.act_ranking_total_06_tv), "件");
        assertEquals("2", ((TextView) act.findViewById(R.id.act_ranking_total_05_tv)).getText().toString());
        // by promotion income, within the Shanghai org (the agent is not in it)
        act.findViewById(R.id.ranking_select_left_layout).performClick();
        grid.performItemClick(null, 2, 0);
        // Picker index 2 is promotion income, which sums to 419.50.
        waitForText(act.findViewById(R.id.act_ranking_total_05_tv), "419.50");
        act.findViewById(R.id.ranking_select_right_layout).performClick();
        // The right picker shares the same grid and shows four groups.
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String shown = TestEnv.shownText(((PullToRefreshListView) list).getRefreshableView());
                // Choosing a group hides the total_01 layout and lists only that group's members.
                return act.findViewById(R.id.act_ranking_total_01layout).getVisibility() == View.GONE
                        && shown.contains("赵丽") && !shown.contains("王明");
            }
        });
        // the next page is empty: the rows stay
        final String shown = TestEnv.shownText(((PullToRefreshListView) list).getRefreshableView());
        // The list text was captured just before this pull, so the comparison after the toast
        // proves that the empty page left the rows unchanged.
        act.onPullUpToRefresh((PullToRefreshListView) list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest toast is read directly through ShadowToast.
                return "无更多数据".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(shown, TestEnv.shownText(((PullToRefreshListView) list).getRefreshableView()));
    }
}
