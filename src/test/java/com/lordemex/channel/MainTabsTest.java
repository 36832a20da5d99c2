/*
 * Checks that the main screen's tabs show data from the test backend. Each test signs in, builds a
 * fresh MainAct, opens one tab through openTab and waits with TestEnv.idleUntil for the fragment's
 * data before asserting. The News tab must show its channel pager, title style and articles, the
 * Messages tab a system count, and the Mine tab the wallet figures.
 */
package com.lordemex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.base.BaseTitle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The main screen's News, Messages and Mine tabs show what the backend holds. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * A new MainAct is built for each test in setUp, so one test's tab choice does not carry into
     * another.
     */
    private MainAct main;

    @Before
    public void setUp() throws Exception {
        TestEnv.signIn();
        main = Robolectric.buildActivity(MainAct.class).setup().get();
    }

    private void waitFor(Callable<Boolean> cond) throws Exception {
        // The result of idleUntil is asserted, so a condition that never holds fails the test
        // instead of letting it go on.
        assertTrue(TestEnv.idleUntil(cond));
    }

    /** Opens a tab and waits for its fragment's view. */
    private View openTab(int tab, final int viewId) throws Exception {
        // A tab's fragment and its views are created only after the click, so the view id is
        // looked up again once the wait passes.
        main.findViewById(tab).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(viewId) != null;
            }
        });
        return main.findViewById(viewId);
    }

    @Test
    public void newsTabShowsChannelsAndArticles() throws Exception {
        final ViewPager pager = (ViewPager) openTab(R.id.tab_ll_02, R.id.act_new_list_pager);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pager gets its adapter only once the channels have loaded.
                return pager.getAdapter() != null;
            }
        });
        // The backend serves three channels, so the adapter holds three pages.
        assertEquals(3, pager.getAdapter().getCount());
        // the title reads dark on the tab's white bar
        BaseTitle title = (BaseTitle) main.findViewById(R.id.title);
        assertEquals("资讯", title.getTitleText().getText().toString());
        // 0xFF333333 is an opaque dark gray in ARGB, the title color the white bar needs.
        assertEquals(0xFF333333, title.getTitleText().getCurrentTextColor());
        assertEquals("推荐", pager.getAdapter().getPageTitle(0).toString());
        final View tabs = main.findViewById(R.id.act_new_page_title_tab);
        assertTrue(TestEnv.shownText(tabs).contains("行业动态"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The article list is looked up inside the pager, that is, in the pages it has
                // created. A count above zero means the articles have arrived.
                ListView list = ((PullToRefreshListView) pager.findViewById(R.id.fragment_news_lv)).getRefreshableView();
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
    }

    @Test
    public void messagesTabShowsTheCounts() throws Exception {
        final TextView sysCount = (TextView) openTab(R.id.tab_ll_03, R.id.item_msg_right_layout_num_02);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count view becomes visible once the count has loaded. Its text is then
                // parsed, so non-numeric text would throw NumberFormatException.
                return sysCount.getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(Integer.parseInt(sysCount.getText().toString()) > 0);
    }

    @Test
    public void mineTabShowsTheWallet() throws Exception {
        final TextView withdraw = (TextView) openTab(R.id.tab_ll_04, R.id.fragment_mine_wallet_withdraw_money_tv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the seeded 1288.50, less what earlier tests withdrew or paid
                return com.lordemex.stub.WalletState.balance(TestEnv.server()).equals(withdraw.getText().toString());
            }
        });
        // The frozen amount is not changed by the other tests, so it is compared to the fixed
        // value "12".
        assertEquals("12", ((TextView) main.findViewById(R.id.fragment_mine_wallet_freeze_money_tv)).getText().toString());
    }
}
