/*
 * Robolectric tests that drive the News tab of MainAct, the collected-articles page of CollectAct,
 * and a rotation of MainAct against TestEnv's stub server, with every test starting signed in.
 * Each test builds an activity, selects a pager page, then uses waitFor with a polling condition
 * until the page's fragment has loaded rows, before it reads the shown text or taps a row. The
 * helpers are shared by the tests: rows waits on the adapter count, page looks up a pager page's
 * fragment by tag, and waitToast polls the latest toast. nextStarted takes the next intent that
 * the application started, so each tap is followed by one read of its intent.
 */
package com.lordemex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.mine.collect.CollectAct;
import com.lordemex.channel.activity.news.NewsFragment;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.http.api.BaseApi;
import com.lordemex.util.AsyncCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The News tab's channels and articles, and the collected articles. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from TestEnv's signed-in state, and the loads and the collect request
        // below run under it.
        TestEnv.signIn();
    }

    static void waitFor(Callable<Boolean> cond) throws Exception {
        // The result of idleUntil is asserted, so a condition that never holds fails the test
        // here, before later lookups run into nulls or empty lists.
        assertTrue(TestEnv.idleUntil(cond));
    }

    static Intent nextStarted() {
        // Robolectric's getNextStartedActivity removes the intent from the shadow application's
        // queue, so each call returns the next started intent, or null once the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the list shows at least n rows of its adapter below its headers (footers included). */
    static ListView rows(final PullToRefreshListView ptr, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = ptr.getRefreshableView();
                // The adapter count includes header and footer views, and only the headers are
                // subtracted. With 1 header, 2 articles and 1 footer, the count is 4 and 4 - 1 =
                // 3, which meets n = 3.
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() >= n;
            }
        });
        return ptr.getRefreshableView();
    }

    /** The pager page's fragment, as FragmentPagerAdapter tags it. */
    static Fragment page(android.support.v4.app.FragmentManager fm, ViewPager pager, int i) {
        // The tag is "android:switcher:" followed by the pager's id and the position. The fragment
        // is found only after the adapter has created that page, so callers select the page first.
        return fm.findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
    }

    static void waitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared. text.equals also returns false while no toast
                // has been shown and the latest text is null.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void newsChannelListsItsArticlesAndOpensOne() throws Exception {
        final MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        // Tapping the second tab opens the News tab, whose pager is filled asynchronously, hence
        // the wait that follows.
        main.findViewById(R.id.tab_ll_02).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = (ViewPager) main.findViewById(R.id.act_new_list_pager);
                return pager != null && pager.getAdapter() != null;
            }
        });
        ViewPager pager = (ViewPager) main.findViewById(R.id.act_new_list_pager);
        assertEquals("行业动态", pager.getAdapter().getPageTitle(1).toString());
        // Selecting page 1 makes the adapter create that channel's fragment, which the lookup
        // below needs.
        pager.setCurrentItem(1);
        NewsFragment news = null;
        // The loop keeps the last NewsFragment it finds. If there is none, news stays null and the
        // lookup on the next lines throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFragment) {
                news = (NewsFragment) f;
            }
        }
        // The channel pages are children of NewsFragment, so they are looked up in its child
        // manager and not in the activity's manager.
        Fragment channel = page(news.getChildFragmentManager(), pager, 1);
        PullToRefreshListView ptr = (PullToRefreshListView) channel.getView().findViewById(R.id.fragment_news_lv);
        ListView list = rows(ptr, 2);
        String shown = TestEnv.shownText(list);
        // The two headlines must appear in this order in the list's shown text.
        assertTrue(shown, shown.indexOf("监管发布互联网保险新规") < shown.indexOf("保险业一季度保费收入同比增长"));
        assertFalse(shown, shown.contains("一文读懂百万医疗险的免赔额")); // another channel's

        // the next page is empty: the rows stay
        int count = list.getAdapter().getCount();
        ((PullToRefreshBase.OnRefreshListener2) channel).onPullUpToRefresh(ptr);
        waitToast("无更多数据");
        assertEquals(count, list.getAdapter().getCount());
        // pull down clears and loads page 1 again
        ((PullToRefreshBase.OnRefreshListener2) channel).onPullDownToRefresh(ptr);
        // rows() subtracts the headers itself, so passing count minus the headers waits until the
        // adapter count is back to count. For example, count 5 with 1 header gives n = 4, which is
        // met once the count reaches 5 again.
        final ListView rows = rows(ptr, count - list.getHeaderViewsCount());
        final Intent[] opened = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // a tap opens the article once page 1 is back (MainAct's location permission request
                // is a started intent too, without a component)
                rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
                opened[0] = nextStarted();
                return opened[0] != null && opened[0].getComponent() != null;
            }
        });
        Intent next = opened[0];
        assertEquals(count, rows.getAdapter().getCount());
        assertEquals(H5Act.class.getName(), next.getComponent().getClassName());
        // The first data row links to article 303 under the stub server's h5/news path.
        assertEquals(TestEnv.server().url() + "h5/news/303", next.getStringExtra("url"));
    }

    @Test
    public void collectedArticlesAreListedAndOpen() throws Exception {
        // the article page collects one, as its page does
        final boolean[] done = new boolean[1];
        Map<String, String> params = new HashMap<>();
        params.put("aid", "301");
        params.put("channel", "资讯");
        // The collect request for article 301 runs before CollectAct opens, so the collected list
        // already holds it.
        BaseApi.request(BaseApi.HOME_PATH + "v3/collect/collection", params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                done[0] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        // Page 1 of CollectAct's pager holds the articles, and it has to be selected before its
        // fragment exists.
        FragmentActivity act = Robolectric.buildActivity(CollectAct.class).setup().get();
        ViewPager pager = (ViewPager) act.findViewById(R.id.act_order_list_pager);
        pager.setCurrentItem(1);
        Fragment articles = page(act.getSupportFragmentManager(), pager, 1);
        PullToRefreshListView ptr = (PullToRefreshListView) articles.getView().findViewById(R.id.fragment_collection_lv);
        ListView list = rows(ptr, 3);
        String shown = TestEnv.shownText(list);
        // the last collected first, and the footer's count
        assertTrue(shown, shown.indexOf("保险业一季度保费收入同比增长") < shown.indexOf("定期寿险怎么选：保额与保障期")
                && shown.indexOf("定期寿险怎么选：保额与保障期") < shown.indexOf("一文读懂百万医疗险的免赔额"));
        // The footer's total of 3 is shown along with the rows, and rows(ptr, 3) counts that
        // footer too.
        assertTrue(shown, shown.contains("共3条数据"));

        ((PullToRefreshBase.OnRefreshListener2) articles).onPullUpToRefresh(ptr);
        waitToast("无更多数据");

        // The position equals the header count, so this is the first data row: the article
        // collected at the start, id 301.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent next = nextStarted();
        assertEquals(H5Act.class.getName(), next.getComponent().getClassName());
        assertEquals(TestEnv.server().url() + "h5/news/301", next.getStringExtra("url"));
    }

    @Test
    public void aRotationRebuildsEachChannelPageWithItsChannel() throws Exception {
        // The controller is kept so that recreate can rebuild the same activity later.
        ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).setup();
        c.get().findViewById(R.id.tab_ll_02).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = (ViewPager) c.get().findViewById(R.id.act_new_list_pager);
                return pager != null && pager.getAdapter() != null;
            }
        });
        ((ViewPager) c.get().findViewById(R.id.act_new_list_pager)).setCurrentItem(1);
        // Idling the main looper lets page 1 get built before the rotation.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and rebuilds it from its saved state, and the fragments
        // are restored with it.
        c.recreate();
        NewsFragment news = null;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFragment) {
                news = (NewsFragment) f;
            }
        }
        // After the rebuild, the pager is taken from the new NewsFragment's view, because the old
        // views are gone.
        Fragment channel = page(news.getChildFragmentManager(), (ViewPager) news.getView().findViewById(R.id.act_new_list_pager), 1);
        ListView list = rows((PullToRefreshListView) channel.getView().findViewById(R.id.fragment_news_lv), 2);
        String shown = TestEnv.shownText(list);
        // The restored page 1 must show its own channel's article and not another channel's.
        assertTrue(shown, shown.contains("监管发布互联网保险新规"));
        assertFalse(shown, shown.contains("一文读懂百万医疗险的免赔额")); // another channel's
    }
}
