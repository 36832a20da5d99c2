/*
 * Tests the insurance list, the product picker for share links and likes on the ranking list, all
 * against the backend's seeded products after a sign-in. titles waits until a pull-to-refresh list
 * holds an exact number of rows and joins their titles. filter opens the left or right grid panel
 * and picks a cell by its label. The picker test passes its result back to the page that asked for
 * it and checks the share text. The ranking test likes an agent and reopens the list to see the
 * count persist.
 */
package com.lordemex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.mall.insurance.InsuranceListAct;
import com.lordemex.channel.activity.mall.insurance.SelectInsuranceAct;
import com.lordemex.channel.activity.mine.RankingListAct;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.html.H5Act;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The insurance product list with its filters, the share picker (three products at most) and likes on the ranking. */
@RunWith(RobolectricTestRunner.class)
public class MallListsTest {

    /**
     * base ends with a slash, so page paths such as "h5/product/103" are appended to it directly.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        TestEnv.signIn();
        base = TestEnv.server().url();
    }

    /** The titles that a pull-to-refresh list shows, joined by spaces, once it shows count rows below its header. */
    private static String titles(PullToRefreshListView pull, final int count) throws Exception {
        final ListView list = pull.getRefreshableView();
        assertTrue("rows: " + count, TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count is compared with ==, so a list with more rows than expected keeps the
                // wait false and fails it.
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == count;
            }
        }));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(((Goods) list.getAdapter().getItem(list.getHeaderViewsCount() + i)).title).append(' ');
        }
        return sb.toString().trim();
    }

    /** Picks a filter in the grid panel that the left (0) or right (1) button opens. */
    private static void filter(InsuranceListAct act, int side, String name) {
        // Side 0 opens the left panel; any other value opens the right one.
        act.findViewById(side == 0 ? R.id.act_select_lift_layout : R.id.act_select_right_layout).performClick();
        GridView grid = (GridView) act.findViewById(R.id.act_insurance_grid_view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each grid cell is drawn fresh to read its label, then the matching position is
            // clicked with its own index as the id.
            View cell = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) cell.findViewById(R.id.item_ins_list_where_tv)).getText().toString())) {
                grid.performItemClick(cell, i, i);
                return;
            }
        }
        throw new AssertionError("no filter " + name);
    }

    @Test
    public void insuranceListPagesAndFilters() throws Exception {
        // as the feed's 健康险 cell opens it (make_money, showarg cate_id=1)
        InsuranceListAct act = Robolectric.buildActivity(InsuranceListAct.class,
                new Intent().putExtra(InsuranceListAct.EXTRA_CATE_TYPE, "cate_id=1")).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) act.findViewById(R.id.act_insurance_list_view);
        assertEquals("青松安心医疗险 松鹤百万医疗险 青松重疾守护 松鹤少儿重疾险 青松防癌医疗险 青松门诊医疗险", titles(pull, 6));
        assertEquals("健康险", ((TextView) act.findViewById(R.id.act_select_lift_tv)).getText().toString());

        // all categories: 22 products, 20 a page; a pull from the end loads the rest
        filter(act, 0, "全部");
        assertEquals("全部险种", ((TextView) act.findViewById(R.id.act_select_lift_tv)).getText().toString());
        titles(pull, 20);
        ListView list = pull.getRefreshableView();
        // Selecting the last row of the page and idling for 100 ms puts the list at its end before
        // the pull from the bottom.
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Passing false pulls from the end, which loads the next page.
        TestEnv.pull(pull, false);
        assertTrue(titles(pull, 22).endsWith("松鹤旅行意外险 青松养老年金"));
        // nothing past the end: the rows stay
        list.setSelection(21);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestEnv.pull(pull, false);
        assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The "no more data" toast is how the list reports an empty page.
                return "无更多数据".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // The empty page leaves the 22 rows in place.
        assertEquals(22, list.getAdapter().getCount() - list.getHeaderViewsCount());

        // 寿险 of 松鹤财险 only
        filter(act, 0, "寿险");
        // The category filter alone leaves six rows; the company filter on the right then narrows
        // them to three.
        titles(pull, 6);
        filter(act, 1, "松鹤财险");
        assertEquals("松鹤定期寿险 松鹤增额寿险 松鹤家庭寿险", titles(pull, 3));
        // the first row opens its product too
        FriendJobsTest.tapRow(list, "松鹤定期寿险");
        Intent next = StartJobsTest.nextStarted();
        assertNotNull("the first row opens nothing", next);
        assertEquals(H5Act.class.getName(), next.getComponent().getClassName());
        // The first row opens product 103's page, just as any other row opens its own.
        assertEquals(base + "h5/product/103", next.getStringExtra("url"));
    }

    private static void search(SelectInsuranceAct act, String text) {
        EditText et = (EditText) act.findViewById(R.id.act_insurance_search_et);
        et.setText(text);
        // onEditorAction with IME_ACTION_SEARCH does what the keyboard's search key does, starting
        // the search with the text set just before.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void pickUpToThreeProductsForTheShareLink() throws Exception {
        // the page asks for products to share with its article
        H5Act page = CoreH5Test.open(base + "h5/news/302", null);
        // The page asks for products through the bridge's shareProduct action; the args hold the
        // article's id, title and share url.
        CoreH5Test.todo(page, "{\"action\":\"shareProduct\",\"callback\":\"onShare\",\"args\":{\"id\":\"302\","
                + "\"title\":\"一文读懂百万医疗险的免赔额\",\"content\":\"免赔额\",\"url\":\"" + base + "h5/news/302?from=app\","
                + "\"pic\":\"\"}}");
        Intent pick = StartJobsTest.nextStarted();
        assertEquals(SelectInsuranceAct.class.getName(), pick.getComponent().getClassName());
        // The picker receives the article's id, 302.
        assertEquals("302", pick.getStringExtra(SelectInsuranceAct.EXTRA_ID));
        SelectInsuranceAct act = Robolectric.buildActivity(SelectInsuranceAct.class, pick).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) act.findViewById(R.id.act_select_insurance_list_view);
        titles(pull, 20);

        search(act, "意外");
        assertEquals("青松综合意外险 松鹤出行意外险 青松老年意外险 松鹤驾乘意外险 青松学生意外险 松鹤旅行意外险", titles(pull, 6));
        ListView list = pull.getRefreshableView();
        // Four products are tapped: the first three become selected, and the fourth is refused
        // with the limit toast.
        for (String title : new String[] {"青松综合意外险", "松鹤出行意外险", "青松老年意外险", "松鹤驾乘意外险"}) {
            FriendJobsTest.tapRow(list, title);
        }
        assertEquals("最多只能选择三份哦！", ShadowToast.getTextOfLatestToast());
        // Row offsets past the header: the fourth tapped product is not selected, and the third
        // one is.
        assertFalse(((Goods) list.getAdapter().getItem(list.getHeaderViewsCount() + 3)).isSelect);
        assertTrue(((Goods) list.getAdapter().getItem(list.getHeaderViewsCount() + 2)).isSelect);
        // an empty search lists every product again, and the picks stay
        search(act, "");
        titles(pull, 20);

        ((BaseTitle) act.findViewById(R.id.title)).getRightLayout().performClick();
        assertTrue(act.isFinishing());
        Intent result = shadowOf(act).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        String ins = result.getStringExtra("ins");
        assertTrue(ins, ins.startsWith("&ins="));
        // substring(5) removes the five characters of "&ins=". The ids are sorted because the
        // order of picks is not part of the check, so "&ins=109,102,108" becomes [102, 108, 109].
        String[] ids = ins.substring(5).split(",");
        Arrays.sort(ids);
        assertEquals("[102, 108, 109]", Arrays.toString(ids));

        // the page's share link carries the picks
        MineBridgeJobsTest.installWeChat();
        // The result is delivered back to the page just as the picker's result would be, then the
        // looper runs so the share dialog appears.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_wx).performClick();
        Intent wx = StartJobsTest.nextStarted();
        // The shared text must hold the article's url with the ins suffix appended to it
        // unchanged.
        assertTrue(wx.getStringExtra(Intent.EXTRA_TEXT), wx.getStringExtra(Intent.EXTRA_TEXT).contains("h5/news/302?from=app" + ins));
    }

    /** The ranking row of this agent, drawn afresh. */
    private static View rankRow(ListView list, String name) {
        // The row is drawn fresh from the adapter, so its like count and button state reflect the
        // current item.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Goods && name.equals(((Goods) o).name)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String likes(ListView list, String name) {
        return ((TextView) rankRow(list, name).findViewById(R.id.support_num_tv)).getText().toString();
    }

    private static ListView ranking() throws Exception {
        // The ranking screen is opened through its item on the Mine tab, not built directly.
        RankingListAct act = MineStatsJobsTest.fromMineTab(R.id.fragment_mine_ranking_list_item, RankingListAct.class);
        final ListView list = ((PullToRefreshListView) act.findViewById(R.id.act_ranking_list_view)).getRefreshableView();
        assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait asks for more than two entries before any row is read.
                return list.getAdapter() != null && list.getAdapter().getCount() > 2;
            }
        }));
        return list;
    }

    @Test
    public void likeOnTheRankingIsCounted() throws Exception {
        final ListView list = ranking();
        // The count before the like is kept so the wait can look for exactly one more.
        final int before = Integer.parseInt(likes(list, "周敏"));
        String wang = likes(list, "王明");
        assertFalse(rankRow(list, "王明").findViewById(R.id.support_iv).isEnabled()); // liked before: no second like
        View like = rankRow(list, "周敏").findViewById(R.id.support_iv);
        assertTrue(like.isEnabled());
        // The like goes to the backend; the shown count updates only after it answers.
        like.performClick();
        assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return likes(list, "周敏").equals(String.valueOf(before + 1));
            }
        }));
        // Once the like is counted, the button is disabled, so a second like is not possible.
        assertFalse(rankRow(list, "周敏").findViewById(R.id.support_iv).isEnabled());

        // counted by the stand-in: a new ranking shows it
        ListView again = ranking();
        assertEquals(String.valueOf(before + 1), likes(again, "周敏"));
        assertFalse(rankRow(again, "周敏").findViewById(R.id.support_iv).isEnabled());
        // The other agent's count is unchanged, so the like went to the right row.
        assertEquals(wang, likes(again, "王明"));
    }
}
