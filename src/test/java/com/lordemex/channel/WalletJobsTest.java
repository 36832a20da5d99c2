/*
 * Walks the Mine tab and the wallet screens under Robolectric against the stub server, signing in
 * before each test. The static helpers wait on the main looper for a condition, a toast, a row
 * count or a page of rows, and read the intent of the next started activity; tests build each
 * screen either directly or from that intent. Expected figures are either fixed seeded values or
 * read from the stub through WalletState. Because the server is shared and tests withdraw money,
 * balances and counts are read fresh, and tests that change stub data restore it in a finally
 * block.
 */
package com.lordemex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.login.LoginAct;
import com.lordemex.channel.activity.mine.wallet.AccountLogAct;
import com.lordemex.channel.activity.mine.wallet.AccountLogDetailAct;
import com.lordemex.channel.activity.mine.wallet.PieceNumberAct;
import com.lordemex.channel.activity.mine.wallet.PopularizeIncomeAct;
import com.lordemex.channel.activity.mine.wallet.SettlementAct;
import com.lordemex.channel.activity.mine.wallet.WalletMonthBalanceAct;
import com.lordemex.channel.activity.mine.wallet.WalletWithdrawAct;
import com.lordemex.channel.activity.mine.wallet.WithdrawAct;
import com.lordemex.channel.activity.mine.wallet.WithdrawListAct;
import com.lordemex.channel.activity.mine.wallet.WithdrawSAct;
import com.lordemex.channel.app.App;
import com.lordemex.stub.StubServer;
import com.lordemex.stub.WalletState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The Mine tab and the wallet: figures, month lists, withdraw, settlements, withdrawals and the account log. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * Kept from setUp so WalletState can read and change the stub's wallet, account and log data.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        TestEnv.signIn();
    }

    static void waitFor(Callable<Boolean> cond) throws Exception {
        // Fails the test if the condition does not hold within the ten-second window of idleUntil.
        assertTrue(TestEnv.idleUntil(cond));
    }

    static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts, so if another toast follows the expected one
                // before the check, the wait times out.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static Intent nextStarted() {
        // Removes and returns the next queued start intent, or null; each call consumes one
        // intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String startedClass() {
        Intent next = nextStarted();
        // Returns null when nothing was started, so the caller's assertEquals reports a null class
        // instead of throwing.
        return next == null ? null : next.getComponent().getClassName();
    }

    static void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter count includes header and footer views, so callers add those to the
                // number of data rows they expect.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    /** The rows of a pull-to-refresh list, less its headers. */
    static int rows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        // Subtracts headers and footers from the adapter count: a count of 22 with one header and
        // one footer gives 20 data rows.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Pulls a list up twice, as the user does at its end: the second page, then "no more". */
    static void pageThrough(final PullToRefreshListView list, int total, String noMore) throws Exception {
        // The first load is expected to hold min(20, total) rows, e.g. 20 of 23 settlements.
        final int first = Math.min(20, total);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == first;
            }
        });
        @SuppressWarnings("unchecked")
        PullToRefreshBase.OnRefreshListener2<ListView> screen =
                (PullToRefreshBase.OnRefreshListener2<ListView>) list.getContext();
        // The activity itself is cast to OnRefreshListener2, so calling onPullUpToRefresh asks for
        // the next page without a touch drag; the cast fails if the screen does not implement the
        // listener.
        screen.onPullUpToRefresh(list);
        // After the second page, rows reach min(40, total): for 23 settlements, 20 + 3 = 23.
        final int all = Math.min(40, total);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == all;
            }
        });
        screen.onPullUpToRefresh(list);
        waitForToast(noMore);
        // A request past the end must only show the no-more toast and leave the row count as it
        // was.
        assertEquals(all, rows(list));
    }

    private MainAct mineTab() throws Exception {
        final MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        // setup() takes the activity to resumed; clicking tab_ll_04 then switches to the Mine
        // page, and the wait ends once its wallet row is in the view tree.
        main.findViewById(R.id.tab_ll_04).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.fragment_mine_wallet_balance_item) != null;
            }
        });
        return main;
    }

    @Test
    public void mineTabShowsTheAgentAndOpensEachRow() throws Exception {
        final MainAct main = mineTab();
        BaseTitle title = (BaseTitle) main.findViewById(R.id.mine_title);
        assertEquals("李青松", title.getLeftText().getText().toString());
        final TextView premium = (TextView) main.findViewById(R.id.fragment_mine_wallet_balance_tv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The premium total is waited for because it fills in only after the server
                // answers.
                return "23800.00".equals(premium.getText().toString());
            }
        });
        // The withdrawable balance is read from the stub, not fixed, because the withdraw test
        // lowers it on the shared server.
        assertEquals(WalletState.balance(server), ((TextView) main.findViewById(R.id.fragment_mine_wallet_withdraw_money_tv)).getText().toString());
        assertEquals("356.00", ((TextView) main.findViewById(R.id.fragment_mine_wallet_total_money_tv)).getText().toString());

        // rows and screens are parallel arrays: clicking the i-th row must start the i-th
        // activity.
        int[] rows = {R.id.fragment_mine_wallet_balance_item, R.id.fragment_mine_market_receive_item,
                R.id.fragment_mine_grand_total_item, R.id.fragment_mine_delivery_item, R.id.fragment_mine_user_qr_coder_iv,
                R.id.fragment_mine_member_statistics_item, R.id.fragment_mine_market_statistics_item,
                R.id.fragment_mine_ranking_list_item, R.id.fragment_mine_order_manage_item,
                R.id.fragment_mine_client_manage_item, R.id.fragment_mine_collect_item, R.id.fragment_mine_common_query_item};
        String[] screens = {"wallet.WalletMonthBalanceAct", "wallet.PieceNumberAct", "wallet.PopularizeIncomeAct",
                "wallet.WalletWithdrawAct", "com.lordemex.channel.activity.friend.newfriend.MyQrCodeAct",
                "MemberStatisticsAct", "statistics.CountAct", "RankingListAct", "insorder.InsuranceListAct",
                "CustomerManageListAct", "collect.CollectAct", "MySupportct"};
        // Discards one pending intent so that the first startedClass() reads the intent from the
        // first click and not an earlier one.
        nextStarted();
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // Short names get the package prefix, so wallet.PieceNumberAct becomes
            // com.lordemex.channel.activity.mine.wallet.PieceNumberAct; names starting with com.
            // are used whole.
            String expected = screens[i].startsWith("com.") ? screens[i] : "com.lordemex.channel.activity.mine." + screens[i];
            // startedClass() consumes the intent, so each pass checks only its own click.
            assertEquals(expected, startedClass());
        }
    }

    @Test
    public void withdrawRowFollowsTheAccountAndSignedOutRowsAskForSignIn() throws Exception {
        assertEquals(View.VISIBLE, mineTab().findViewById(R.id.fragment_mine_delivery_item).getVisibility());
        // With is_show_withdraw set to 0 in the stub account, the tab built after a fresh sign-in
        // must hide the withdraw row.
        WalletState.account(server).addProperty("is_show_withdraw", 0);
        try {
            TestEnv.signIn();
            assertEquals(View.GONE, mineTab().findViewById(R.id.fragment_mine_delivery_item).getVisibility());
        } finally {
            // Restoring the flag in finally keeps the shared account as other tests expect, even
            // when the assertion fails.
            WalletState.account(server).addProperty("is_show_withdraw", 1);
        }

        // After logout, the withdrawable figure must read 0.00, and a row that needs an account
        // must open LoginAct instead of its own screen.
        App.getsInstance().userLogout();
        MainAct main = mineTab();
        assertEquals("0.00", ((TextView) main.findViewById(R.id.fragment_mine_wallet_withdraw_money_tv)).getText().toString());
        nextStarted();
        main.findViewById(R.id.fragment_mine_market_receive_item).performClick();
        assertEquals(LoginAct.class.getName(), startedClass());
    }

    /** Opens a month screen and expands its groups; returns the text it shows. */
    private String months(Class<? extends Activity> screen, int listId, final int totalId, final String total) throws Exception {
        // Built without an intent, so the screen shows its default data; the wait ends when the
        // total view reads the expected figure.
        final Activity act = Robolectric.buildActivity(screen).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return total.equals(((TextView) act.findViewById(totalId)).getText().toString());
            }
        });
        ExpandableListView list = ((PullToRefreshExpandableListView) act.findViewById(listId)).getRefreshableView();
        // Each month screen must have exactly three groups. Expanding all of them lets shownText
        // include the child rows, because the flat adapter leaves out the children of collapsed
        // groups.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        for (int i = 0; i < 3; i++) {
            list.expandGroup(i);
        }
        return TestEnv.shownText(list);
    }

    @Test
    public void monthListsShowTheirItemsAndSums() throws Exception {
        String premiums = months(WalletMonthBalanceAct.class, R.id.act_wallet_month_balance_lv, R.id.act_wallet_month_balance_money_tv, "23800.00");
        // shownText ends each TextView's text with '|', so a month row with its sum reads as
        // 2024年05月|11000.00元|.
        assertTrue(premiums, premiums.contains("2024年05月|11000.00元|"));
        assertTrue(premiums, premiums.contains("松鹤定期寿险|8400.00元|刘洋|"));

        String pieces = months(PieceNumberAct.class, R.id.act_piece_number_lv, R.id.act_piece_number_tv, "12");
        assertTrue(pieces, pieces.contains("2024年04月|4件|"));
        assertTrue(pieces, pieces.contains("刘洋|青松保险上海分公司|3件|"));

        String spreads = months(PopularizeIncomeAct.class, R.id.act_grand_total_lv, R.id.act_grand_total_money_tv, "356.00");
        // The group line of the income screen carries its tax part as a third text after the month
        // and the sum.
        assertTrue(spreads, spreads.contains("2024年05月|180.00元|含税10.80元|"));
        assertTrue(spreads, spreads.contains("松鹤定期寿险"));
    }

    @Test
    public void withdrawOverviewLinksToSettlementsAndWithdrawalsWithPaging() throws Exception {
        final Activity overview = Robolectric.buildActivity(WalletWithdrawAct.class).setup().get();
        final TextView balance = (TextView) overview.findViewById(R.id.view_wallet_balance_money_tv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WalletState.balance(server).equals(balance.getText().toString());
            }
        });
        String settling = ((TextView) overview.findViewById(R.id.settle_accounts_money_tv)).getText().toString();
        // Only a positive settling figure is required here; its exact value is compared on the
        // settlement screen.
        assertTrue(Double.parseDouble(settling) > 0);
        nextStarted();
        overview.findViewById(R.id.view_wallet_withdraw_item).performClick();
        // Only the class of the withdraw screen is checked; the intent is consumed and not built.
        assertEquals(WithdrawAct.class.getName(), startedClass());

        overview.findViewById(R.id.view_wallet_settle_accounts_item).performClick();
        // SettlementAct is built from the started intent, so anything the overview put in it
        // reaches the screen, and its total must equal the overview's settling figure.
        Activity settlements = Robolectric.buildActivity(SettlementAct.class, nextStarted()).setup().get();
        assertEquals(settling, ((TextView) settlements.findViewById(R.id.act_wallet_month_balance_money_tv)).getText().toString());
        // With 23 settlements, paging gives 20 rows, then 23, then the no-more toast.
        pageThrough((PullToRefreshListView) settlements.findViewById(R.id.act_wallet_month_balance_lv), 23, "无更多数据");

        overview.findViewById(R.id.view_wallet_close_accounts_item).performClick();
        Activity draws = Robolectric.buildActivity(WithdrawListAct.class, nextStarted()).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) draws.findViewById(R.id.act_withdraw_list_lv);
        // The total comes from the stub, since the withdraw test adds a withdrawal to the shared
        // data.
        pageThrough(list, WalletState.withdrawals(server), "无更多数据");
        // After paging, the list must include the seeded failed withdrawal, with its status,
        // amount, time and last figure in that order.
        assertTrue(TestEnv.shownText(list.getRefreshableView()).contains("交易失败|96.00元|2024-05-18 08:30|2元|"));
    }

    @Test
    public void withdrawChecksTheAmountThenCashesToWeChat() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering com.tencent.mm makes WithdrawAct see that app as installed before it starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        final WithdrawAct act = Robolectric.buildActivity(WithdrawAct.class).setup().get();
        final TextView hint = (TextView) act.findViewById(R.id.act_withdraw_money_tv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A hint on act_withdraw_money_tv is taken as the sign that the screen's data has
                // loaded.
                return hint.getHint() != null;
            }
        });
        TextView amount = (TextView) act.findViewById(R.id.act_withdraw_money_et);
        View submit = act.findViewById(R.id.act_withdraw_submit_btn);
        // The button starts disabled; performClick still calls its listener, so each rule below
        // shows its toast.
        assertFalse(submit.isEnabled());
        // Each pair is an input and the toast it must cause: empty and 0 both ask for an amount,
        // 19.99 is under the 20 minimum, and balance + 1 is more than the balance, e.g. 500.0
        // gives 501.0.
        String[][] rules = {{"", "请输入提现金额"}, {"0", "请输入提现金额"}, {"19.99", "亲~单笔提现最低20元"},
                {String.valueOf(Double.parseDouble(WalletState.balance(server)) + 1), "余额不足"}};
        for (String[] rule : rules) {
            amount.setText(rule[0]);
            submit.performClick();
            // Passing rule[0] as the message names the input whose toast was wrong.
            assertEquals(rule[0], rule[1], ShadowToast.getTextOfLatestToast());
        }

        // The balance and the withdrawal count are taken just before the valid submit, so the
        // change can be measured on the shared stub.
        double before = Double.parseDouble(WalletState.balance(server));
        int draws = WalletState.withdrawals(server);
        amount.setText("100");
        submit.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return act.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The stub balance must drop by exactly 100; the 0.001 delta absorbs double rounding.
        assertEquals(before - 100, Double.parseDouble(WalletState.balance(server)), 0.001);
        assertEquals(draws + 1, WalletState.withdrawals(server));

        // The success screen comes from the intent the finished withdraw started, and its button
        // leads on to the account log.
        Activity done = Robolectric.buildActivity(WithdrawSAct.class, nextStarted()).setup().get();
        done.findViewById(R.id.act_withdraw_s_btn).performClick();
        Activity log = Robolectric.buildActivity(AccountLogAct.class, nextStarted()).setup().get();
        ListView rows = ((PullToRefreshListView) log.findViewById(R.id.act_account_log_lv)).getRefreshableView();
        // Waits for a first page of 20 log rows plus header and footer views.
        waitForRows(rows, 20 + rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        // The first data row, just after the headers, must be the new -100.00 entry.
        assertTrue(TestEnv.shownText(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)).contains("-100.00|"));
    }

    @Test
    public void withdrawAboveTwentyThousandIsRefused() throws Exception {
        double balance = WalletState.wallet(server).get("account").getAsDouble();
        // A balance of 30000 makes the 20000 cap the only rule that 20000.01 breaks, so the toast
        // can only be the cap message.
        WalletState.wallet(server).addProperty("account", 30000);
        try {
            WithdrawAct act = Robolectric.buildActivity(WithdrawAct.class).setup().get();
            final TextView hint = (TextView) act.findViewById(R.id.act_withdraw_money_tv);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return hint.getHint() != null;
                }
            });
            ((TextView) act.findViewById(R.id.act_withdraw_money_et)).setText("20000.01");
            act.findViewById(R.id.act_withdraw_submit_btn).performClick();
            assertEquals("亲~单笔提现最高2万元", ShadowToast.getTextOfLatestToast());
        } finally {
            // The original balance is put back in finally so later tests see the seeded wallet.
            WalletState.wallet(server).addProperty("account", balance);
        }
    }

    @Test
    public void accountLogPagesAndOpensAnEntry() throws Exception {
        final Activity log = Robolectric.buildActivity(AccountLogAct.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) log.findViewById(R.id.act_account_log_lv);
        int total = WalletState.logs(server);
        pageThrough(list, total, "无更多数据");
        ListView rows = list.getRefreshableView();
        // Position headers + 2 is the third data row; a null view is enough because only the
        // position is used to open the entry.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 2, 0);
        Intent detail = nextStarted();
        assertEquals(AccountLogDetailAct.class.getName(), detail.getComponent().getClassName());
        Activity act = Robolectric.buildActivity(AccountLogDetailAct.class, detail).setup().get();
        String shown = TestEnv.shownText(act.getWindow().getDecorView());
        // The detail must show order_sn and money of stub log entry 2, the same third entry that
        // was clicked.
        assertTrue(shown, shown.contains(WalletState.log(server, 2, "order_sn") + "|"));
        assertTrue(shown, shown.contains(WalletState.log(server, 2, "money") + "元|"));

        Activity old = Robolectric.buildActivity(com.lordemex.channel.activity.mine.AccountLogAct.class).setup().get();
        // The AccountLogAct in the mine package must page the same log and end with its own,
        // shorter no-more toast.
        pageThrough((PullToRefreshListView) old.findViewById(R.id.act_account_log_lv), total, "无更多");
    }
}
