/*
 * Robolectric tests that drive the Mine-area list screens (likes, insurance orders, collections,
 * app sharing and the FAQ) through their pagers and pull-to-refresh lists, then check rows, toasts
 * and started intents. Every test is signed in by setUp first. It then reaches a screen either by
 * tapping a Mine tab item or by building the activity directly. Before it taps or pulls, it polls
 * with waitFor or waitForRows until the asynchronous answers have filled the list. inPage finds a
 * list inside a pager page's fragment and tap clicks a data row past the headers; both helpers are
 * reused by the rotation and pull tests. Rows are compared as names joined by spaces, so both
 * content and order must match.
 */
package com.lordemex.channel;

import static com.lordemex.channel.MineBridgeJobsTest.bridge;
import static com.lordemex.channel.MineBridgeJobsTest.installWeChat;
import static com.lordemex.channel.MineBridgeJobsTest.waitForToast;
import static com.lordemex.channel.MineJobsTest.nextStarted;
import static com.lordemex.channel.MineJobsTest.waitFor;
import static com.lordemex.channel.MineStatsJobsTest.fromMineTab;
import static com.lordemex.channel.MineStatsJobsTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.activity.mine.MySupportct;
import com.lordemex.channel.activity.mine.QueryAct;
import com.lordemex.channel.activity.mine.RankingListAct;
import com.lordemex.channel.activity.mine.ShareAppAct;
import com.lordemex.channel.activity.mine.collect.CollectAct;
import com.lordemex.channel.activity.mine.collect.CollectProspectusListFragment;
import com.lordemex.channel.activity.mine.insorder.InsuranceFragment;
import com.lordemex.channel.activity.mine.insorder.InsuranceListAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.http.api.BaseApi;
import com.lordemex.stub.FriendArea;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Likes, insurance orders, collections, share app and the FAQ. */
@RunWith(RobolectricTestRunner.class)
public class MineListsJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from a signed-in session rather than
        // depending on an earlier test.
        TestEnv.signIn();
    }

    /** The list (by id) in the fragment of a pager's page. */
    static View inPage(ViewPager pager, int page, int listId) {
        // The adapter's getItem fragment must already have a view: if that page has not been
        // built, getView() returns null and the findViewById call throws a NullPointerException.
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        return f.getView().findViewById(listId);
    }

    /**
     * Clicks data row `row` of a pull-to-refresh list by its index among the data rows, whatever
     * headers sit above them.
     */
    static void tap(View list, int row) {
        ListView lv = ((PullToRefreshListView) list).getRefreshableView();
        // ListView positions count header views first, so data row 0 is at position
        // getHeaderViewsCount(); for example, with one header, row 1 is clicked at position 2.
        lv.performItemClick(null, lv.getHeaderViewsCount() + row, 0);
    }

    @Test
    public void likesBothWaysAndTheLikeMessagesRead() throws Exception {
        // Opens the screen the way a user does, from the Mine tab item, so the started activity is
        // the one the item's click produced.
        final MySupportct act = fromMineTab(R.id.fragment_mine_common_query_item, MySupportct.class);
        ViewPager pager = (ViewPager) act.findViewById(R.id.act_support_list_pager);
        View whoLikedMe = inPage(pager, 0, R.id.fragment_order_list_view);
        waitForRows(whoLikedMe, R.id.piece_list_name_tv, "赵丽 王明");
        // Page 1 has its own list and a different expected order from page 0, which shows the two
        // pages do not share rows.
        pager.setCurrentItem(1);
        waitForRows(inPage(pager, 1, R.id.fragment_order_list_view), R.id.piece_list_name_tv, "王明 孙强");
        // The result code turns RESULT_OK only after an asynchronous answer, so it must be polled
        // rather than asserted straight away.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(act).getResultCode() == Activity.RESULT_OK; // msg/read type 6 answered
            }
        });
        // The tap comes after the waits so the adapter already holds rows; row 0 is the first
        // person on the first page.
        tap(whoLikedMe, 0);
        assertEquals(RankingListAct.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void insuranceOrdersByStatusPagedRowsOpenH5() throws Exception {
        InsuranceListAct act = fromMineTab(R.id.fragment_mine_order_manage_item, InsuranceListAct.class);
        ViewPager pager = (ViewPager) act.findViewById(R.id.act_order_list_pager);
        // The compared "name" here is each order's status text, so the expected strings below are
        // statuses in display order.
        int name = R.id.item_order_statue_tv;
        View all = inPage(pager, 0, R.id.fragment_order_list_view);
        // Page 0 shows orders of every status; pages 1 and 2 each show a subset, and each is
        // checked by exact string.
        waitForRows(all, name, "待支付 待支付 已出单 已出单 已出单 投保失败");
        pager.setCurrentItem(1);
        waitForRows(inPage(pager, 1, R.id.fragment_order_list_view), name, "待支付 待支付");
        pager.setCurrentItem(2);
        View ending = inPage(pager, 2, R.id.fragment_order_list_view);
        waitForRows(ending, name, "已出单 已出单");
        ((InsuranceFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2)).onPullUpToRefresh((PullToRefreshListView) ending);
        waitForToast("无更多数据");
        waitForRows(ending, name, "已出单 已出单");
        // Row 1 is the second order on this page, and the H5 url that opens must end with that
        // order's path.
        tap(ending, 1);
        Intent h5 = nextStarted();
        assertEquals(H5Act.class.getName(), h5.getComponent().getClassName());
        // The url itself is the assertion message, so a failure prints the url that was actually
        // sent.
        assertTrue(h5.getStringExtra("url"), h5.getStringExtra("url").endsWith("h5/order/504"));
    }

    @Test
    public void collectedProductsAndArticles() throws Exception {
        CollectAct act = fromMineTab(R.id.fragment_mine_collect_item, CollectAct.class);
        ViewPager pager = (ViewPager) act.findViewById(R.id.act_order_list_pager);
        View products = inPage(pager, 0, R.id.fragment_collection_lv);
        waitForRows(products, R.id.item_goods_list_02_name, "松鹤定期寿险 青松安心医疗险");
        tap(products, 0);
        // A tapped collected product starts a screen whose url extra ends with that product's
        // path.
        assertTrue(nextStarted().getStringExtra("url").endsWith("h5/product/103"));
        pager.setCurrentItem(1);
        final ListView news = ((PullToRefreshListView) inPage(pager, 1, R.id.fragment_collection_lv)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Article names are not compared; the list only needs more adapter entries than
                // headers plus footers, that is, at least one data row.
                return news.getAdapter() != null && news.getAdapter().getCount() > news.getHeaderViewsCount() + news.getFooterViewsCount();
            }
        });

        // the unstarted prospectus list, hosted as the guide says, lists the same products when pulled
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is added to a bare host activity with commitNow, so its view exists
        // synchronously before the pull below.
        CollectProspectusListFragment f = new CollectProspectusListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        PullToRefreshListView list = (PullToRefreshListView) f.getView().findViewById(R.id.fragment_collection_lv);
        f.onPullDownToRefresh(list); // it loads when pulled down
        // The list starts empty and fills only after the pull, so seeing the product title proves
        // that the pull loaded it.
        MineJobsTest.waitForText(list.getRefreshableView(), "松鹤定期寿险|");
    }

    @Test
    public void shareAppShowsTheQrAndSharesToWeChat() throws Exception {
        // Reaches the share screen through the bridge action named "goTeamShare" instead of
        // through the Mine tab.
        ShareAppAct act = bridge("goTeamShare", null, ShareAppAct.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String qr = App.getsInstance().getUser_2().qrcode;
                // The QR url is read from the App's shared user object, and it must contain the
                // user link of 10001 with that link's first five characters cut off by
                // substring(5).
                return qr != null && qr.contains("img/qrcode-" + FriendArea.userLink("", "10001").substring(5));
            }
        });
        // the friends the stand-in holds for the agent: 王明, who follows back
        assertEquals("1", ((TextView) act.findViewById(R.id.act_share_app_count_tv)).getText().toString());
        // installWeChat runs before the click, so the share has an app to send its intent to.
        installWeChat();
        act.findViewById(R.id.act_share_app_wx_iv).performClick();
        Intent wx = nextStarted();
        assertEquals("com.tencent.mm", wx.getPackage());
        // The share text must carry the team link of user 10001.
        assertTrue(wx.getStringExtra(Intent.EXTRA_TEXT).contains("h5/team/10001"));
    }

    @Test
    public void faqOpensAtTheGivenTabOfFour() throws Exception {
        // EXTRA_CURR_ITEM chooses the opening tab; 2 is the third of the four pages.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryAct.class).putExtra(QueryAct.EXTRA_CURR_ITEM, 2);
        QueryAct act = Robolectric.buildActivity(QueryAct.class, intent).setup().get();
        ViewPager pager = (ViewPager) act.findViewById(R.id.act_query_list_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("投保", pager.getAdapter().getPageTitle(2).toString());
        ListView rows = ((PullToRefreshListView) inPage(pager, 2, R.id.fragment_query_list_view)).getRefreshableView();
        // No wait is needed, because the FAQ rows do not come from a request: ten data rows remain
        // once headers and footers are subtracted.
        assertEquals(10, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    /** The list (by id) in the page that the fragment manager restored, as FragmentPagerAdapter tags it. */
    static View restored(FragmentActivity act, int pagerId, int page, int listId) throws Exception {
        final ViewPager pager = (ViewPager) act.findViewById(pagerId);
        final android.support.v4.app.FragmentManager fm = act.getSupportFragmentManager();
        // Copied into a final local so that the anonymous Callable can read it.
        final int p = page;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = NewsJobsTest.page(fm, pager, p);
                // After a recreate, the restored fragment may be absent or still viewless for a
                // while, so the wait requires both the fragment and its view.
                return f != null && f.getView() != null;
            }
        });
        return NewsJobsTest.page(fm, pager, page).getView().findViewById(listId);
    }

    @Test
    public void aRotationRebuildsLikesOrdersAndFaqPagesWithTheirOwnLists() throws Exception {
        ActivityController<MySupportct> likes = Robolectric.buildActivity(MySupportct.class).setup();
        // recreate tears down and rebuilds the activity the way a rotation does, so the list is
        // looked up through the fragment manager's restored page rather than through the adapter.
        likes.recreate();
        waitForRows(restored(likes.get(), R.id.act_support_list_pager, 1, R.id.fragment_order_list_view),
                R.id.piece_list_name_tv, "王明 孙强");
        ActivityController<InsuranceListAct> orders = Robolectric.buildActivity(InsuranceListAct.class).setup();
        orders.recreate();
        waitForRows(restored(orders.get(), R.id.act_order_list_pager, 1, R.id.fragment_order_list_view),
                R.id.item_order_statue_tv, "待支付 待支付");
        ActivityController<QueryAct> faq = Robolectric.buildActivity(QueryAct.class).setup();
        faq.recreate();
        ListView rows = ((PullToRefreshListView) restored(faq.get(), R.id.act_query_list_pager, 1,
                R.id.fragment_query_list_view)).getRefreshableView();
        // The FAQ's restored page 1 must still hold ten data rows of its own after the rebuild.
        assertEquals(10, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    @Test
    public void pullsEndWhenTheAnswerFailsOrNeverCame() throws Exception {
        // the FAQ has no request: a pull ends at once
        QueryAct faq = Robolectric.buildActivity(QueryAct.class).setup().get();
        PullToRefreshListView questions = (PullToRefreshListView) inPage(
                (ViewPager) faq.findViewById(R.id.act_query_list_pager), 0, R.id.fragment_query_list_view);
        TestEnv.pull(questions, true);
        // Asserted with no wait after the pull, so the refresh state must already be off.
        assertFalse(questions.isRefreshing());

        // likes and orders: a pull that the server never answers ends, and the list can be pulled again
        MySupportct likes = Robolectric.buildActivity(MySupportct.class).setup().get();
        InsuranceListAct orders = Robolectric.buildActivity(InsuranceListAct.class).setup().get();
        final PullToRefreshListView liked = (PullToRefreshListView) inPage(
                (ViewPager) likes.findViewById(R.id.act_support_list_pager), 0, R.id.fragment_order_list_view);
        final PullToRefreshListView ordered = (PullToRefreshListView) inPage(
                (ViewPager) orders.findViewById(R.id.act_order_list_pager), 0, R.id.fragment_order_list_view);
        // Both lists first load from the real server, so only the pulls below reach the
        // unreachable address.
        waitForRows(liked, R.id.piece_list_name_tv, "赵丽 王明");
        waitForRows(ordered, R.id.item_order_statue_tv, "待支付 待支付 已出单 已出单 已出单 投保失败");
        // HOME_PATH is a static field that requests are built from; it is saved here and restored
        // in finally, so that a failed assertion cannot leave later tests pointed at the dead
        // port.
        String server = BaseApi.HOME_PATH;
        BaseApi.HOME_PATH = "http://127.0.0.1:1/"; // nothing listens there
        try {
            TestEnv.pull(liked, true);
            TestEnv.pull(ordered, true);
            // Checked straight after the pulls to prove both requests started; the wait below then
            // relies on the failure path ending each refresh.
            assertTrue(liked.isRefreshing() && ordered.isRefreshing());
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !liked.isRefreshing() && !ordered.isRefreshing();
                }
            });
        } finally {
            BaseApi.HOME_PATH = server;
        }
    }
}
