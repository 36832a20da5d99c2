/*
 * Robolectric tests for the message screens, run as the agent that TestEnv signs in before each
 * test: the message centre tab in MainAct, the system and policy lists (one SystemMsgListAct told
 * apart by its type extra), the team notice list, the comment list and the tabs of MessageAct. The
 * polling and list helpers come from NewsJobsTest. The local helpers build screens, find the list
 * and pick out rows by their text. Clicks are checked through the intent they record, read back
 * with nextStarted, and each read takes that intent off the queue. A test builds the target screen
 * itself, with start, only when it needs that screen's content. The expected counts, ids and order
 * come from the data the server returns.
 */
package com.lordemex.channel;

import static com.lordemex.channel.NewsJobsTest.nextStarted;
import static com.lordemex.channel.NewsJobsTest.rows;
import static com.lordemex.channel.NewsJobsTest.waitFor;
import static com.lordemex.channel.NewsJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.mall.goods.GoodsAct;
import com.lordemex.channel.activity.message.CommentMsgListAct;
import com.lordemex.channel.activity.message.MessageAct;
import com.lordemex.channel.activity.message.SystemMsgDetailAct;
import com.lordemex.channel.activity.message.SystemMsgListAct;
import com.lordemex.channel.activity.message.TeamMsgListAct;
import com.lordemex.channel.activity.mine.MySupportct;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.html.H5Act;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The message centre, system, policy, team and comment messages, and the message tabs. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * Runs before every test, so every screen loads the signed-in agent's data rather than a
     * signed-out state.
     */
    @Before
    public void setUp() throws Exception {
        TestEnv.signIn();
    }

    /**
     * Finds the screen's pull-to-refresh list by the shared list_view id and passes it to
     * NewsJobsTest.rows with the number of rows the caller expects to be loaded.
     */
    private static ListView list(Activity act, int minRows) throws Exception {
        return rows((PullToRefreshListView) act.findViewById(R.id.list_view), minRows);
    }

    /**
     * setClass points the caller's intent at cls, so callers pass a bare Intent that carries only
     * extras; the intent object is changed in place. setup() takes the activity through create,
     * start and resume before it is returned.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** The row of the list's adapter that shows text. */
    static View row(ListView list, String text) {
        // Checks every adapter position, including headers and footers. Each view is built fresh
        // with a null convertView, so the text is read from what the adapter binds now, not from a
        // recycled view. The first match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (TestEnv.shownText(v).contains(text)) {
                return v;
            }
        }
        // No row matched, so the test fails and the message carries the whole list's text to show
        // what was there.
        throw new AssertionError("no row shows " + text + " in " + TestEnv.shownText(list));
    }

    private static TextView text(View v, int id) {
        return (TextView) v.findViewById(id);
    }

    /**
     * Opens the message centre from the third tab, then checks its fixed header rows, a live
     * conversation row and the screen that each header row opens.
     */
    @Test
    public void messageCentreShowsHeaderRowsAndConversations() throws Exception {
        final MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        main.findViewById(R.id.tab_ll_03).performClick();
        // The header rows are filled asynchronously, so the test polls until the first one has
        // text before asserting all of them.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView policy = (TextView) main.findViewById(R.id.item_msg_content_01);
                return policy != null && policy.getText().length() > 0;
            }
        });
        assertEquals("保单生效提醒", ((TextView) main.findViewById(R.id.item_msg_content_01)).getText().toString());
        assertEquals("系统维护通知", ((TextView) main.findViewById(R.id.item_msg_content_02)).getText().toString());
        assertEquals("王明赞了你", ((TextView) main.findViewById(R.id.item_msg_content_04)).getText().toString());

        // another agent writes: the conversation shows below the rows, with its unread count
        final PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.fragment_order_list_view);
        // The IM kit for account 10001 must be registered before its conversation can be read and
        // a message delivered to it, so the test waits for it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return YWServer.findKit("10001") != null;
            }
        });
        // The unread count is taken before the send, so the check below needs exactly one more;
        // for example 2 before the send must show "3" after it.
        int unread = YWServer.getConversation("10001", "10004").getUnreadCount();
        YWServer.sendMessage("10004", "10001", "明天一起拜访客户吗");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.shownText(ptr.getRefreshableView()).contains("明天一起拜访客户吗");
            }
        });
        // The conversation is found by the message just sent, not by its position, because the
        // conversation list can hold other rows.
        View conversation = row(ptr.getRefreshableView(), "明天一起拜访客户吗");
        assertEquals(String.valueOf(unread + 1), text(conversation, R.id.item_im_list_content_num_tv).getText().toString());
        assertEquals("孙强", text(conversation, R.id.item_im_list_name_tv).getText().toString());

        // Each header row starts a different screen. The system row passes type 1 and the policy
        // row type 4 to SystemMsgListAct. Because nextStarted takes each intent off the queue,
        // every assertion sees only the start made by its own click.
        main.findViewById(R.id.item_msg_layout_02).performClick();
        Intent next = nextStarted();
        assertEquals(SystemMsgListAct.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(SystemMsgListAct.EXTRA_MSG_TYPE, 0));
        main.findViewById(R.id.item_msg_layout_01).performClick();
        assertEquals(4, nextStarted().getIntExtra(SystemMsgListAct.EXTRA_MSG_TYPE, 0));
        main.findViewById(R.id.item_msg_layout_03).performClick();
        assertEquals(TeamMsgListAct.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.item_msg_layout_04).performClick();
        assertEquals(MySupportct.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Pages through the system messages (10 per page, then a second page, then none), and opens
     * the newest one's detail, which clears its unread dot.
     */
    @Test
    public void systemMessagesPageAndOpenTheirDetail() throws Exception {
        final SystemMsgListAct act = start(SystemMsgListAct.class, new Intent().putExtra(SystemMsgListAct.EXTRA_MSG_TYPE, 1));
        assertEquals("系统消息", ((BaseTitle) act.findViewById(R.id.title)).getTitleText().getText().toString());
        ListView list = list(act, 10);
        // Only data rows are counted: headers and footers are subtracted from the adapter count,
        // so the first page must hold exactly 10 messages.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertFalse(TestEnv.shownText(list).contains("账号安全提醒")); // the oldest, on page 2
        // The screen's pull-up callback is called directly with null instead of a gesture. Then
        // the test waits for at least 11 rows, which proves that the second page was added to the
        // first.
        act.onPullUpToRefresh(null);
        list = list(act, 11);
        assertTrue(TestEnv.shownText(list).contains("账号安全提醒"));
        // A third pull finds no further page, and the screen reports that with a toast instead of
        // adding rows.
        act.onPullUpToRefresh(null);
        waitToast("无更多数据");

        // the newest, unread: opens its detail and is marked read
        View first = row(list, "系统维护通知");
        // Before the click, the newest message shows its red unread marker.
        assertEquals(View.VISIBLE, text(first, R.id.item_system_msg_red).getVisibility());
        // The position equal to the header count is the first data row, so the newest message is
        // clicked, and its id 402 is passed to the detail screen.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent detail = nextStarted();
        assertEquals(SystemMsgDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals(402L, detail.getLongExtra(SystemMsgDetailAct.EXTRA_MSG_ID, 0));
        // The lambda needs a final reference to the list, so it is copied into one.
        final ListView shown = list;
        // The read mark is applied after the click and not at once, so the test polls until the
        // row, rebuilt by row(), shows its marker as GONE.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(row(shown, "系统维护通知"), R.id.item_system_msg_red).getVisibility() == View.GONE;
            }
        });
        // The detail screen is built from the exact intent the click recorded, so it loads the
        // message with the id that was passed.
        final SystemMsgDetailAct page = start(SystemMsgDetailAct.class, detail);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "系统维护通知".equals(text(page.getWindow().getDecorView(), R.id.act_system_msg_detail_title_tv).getText().toString());
            }
        });
        assertEquals("5月5日凌晨2点至4点系统维护。", text(page.getWindow().getDecorView(), R.id.act_system_msg_detail_content_tv).getText().toString());
        // The expected time is formatted with the same pattern in the JVM's default time zone, so
        // the check holds in any zone the tests run in.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(1714780800000L)),
                text(page.getWindow().getDecorView(), R.id.act_system_msg_detail_time_tv).getText().toString());
    }

    /**
     * Checks the policy list's order and its links, then that "read all" clears every unread mark
     * in a way that a fresh screen loaded from the server also sees.
     */
    @Test
    public void policyMessagesOpenTheirPageAndAllAreMarkedRead() throws Exception {
        SystemMsgListAct act = start(SystemMsgListAct.class, new Intent().putExtra(SystemMsgListAct.EXTRA_MSG_TYPE, 4));
        assertEquals("保单提醒", ((BaseTitle) act.findViewById(R.id.title)).getTitleText().getText().toString());
        ListView list = list(act, 3);
        String shown = TestEnv.shownText(list);
        // The shown text is passed as the failure message. The effective-date reminder must come
        // before the surrender notice in the list.
        assertTrue(shown, shown.indexOf("保单生效提醒") < shown.indexOf("保单退保通知"));
        // The second data row (header count + 1) opens H5Act at the server's policy page for
        // message 422, not the system detail screen.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent page = nextStarted();
        assertEquals(H5Act.class.getName(), page.getComponent().getClassName());
        assertEquals(TestEnv.server().url() + "h5/policy/422", page.getStringExtra("url"));

        // The title's right-hand text is the "read all" button.
        final TextView readAll = ((BaseTitle) act.findViewById(R.id.title)).getRightText();
        assertEquals("全部已读", readAll.getText().toString());
        readAll.performClick();
        // The button turns disabled once the request has finished, so the test waits for that
        // before it opens a second screen.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !readAll.isEnabled();
            }
        });
        // the stand-in holds them read: a new screen finds nothing unread
        SystemMsgListAct again = start(SystemMsgListAct.class, new Intent().putExtra(SystemMsgListAct.EXTRA_MSG_TYPE, 4));
        // A new screen reloads from the server. Its button ends disabled and the row's marker is
        // GONE only if the read state was saved there, not just changed locally.
        final TextView button = ((BaseTitle) again.findViewById(R.id.title)).getRightText();
        ListView rows = list(again, 3);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !button.isEnabled();
            }
        });
        assertEquals(View.GONE, text(row(rows, "保单退保通知"), R.id.item_system_msg_red).getVisibility());
    }

    /**
     * Team notices: older pages load above the newest ones, the send box checks for empty and
     * over-long input, a sent notice shows at the bottom, and withdrawing it reloads the list and
     * replaces the notice with a withdrawn line.
     */
    @Test
    public void teamNoticesAreSentAndWithdrawn() throws Exception {
        final TeamMsgListAct act = start(TeamMsgListAct.class, new Intent());
        ListView list = list(act, 10);
        // The count excludes header rows, so waiting for shown + 1 below proves that the older
        // page was added.
        int shown = list.getAdapter().getCount() - list.getHeaderViewsCount();
        // newest at the bottom; pulling down puts the older page above
        act.onPullDownToRefresh(null);
        // After a pull down, the top data row holds the oldest notice that is now loaded.
        list = list(act, shown + 1);
        assertEquals("本周例会改到周五下午。", text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list),
                R.id.item_msg_team_content).getText().toString());

        EditText box = (EditText) act.findViewById(R.id.view_send_et);
        // The send bar is visible on the team list; the comment list hides the same layout.
        assertEquals(View.VISIBLE, act.findViewById(R.id.team_msg_send_layout).getVisibility());
        // Sending an empty box is rejected before any request, so its toast is asserted at once
        // without waiting.
        act.findViewById(R.id.send_msg_tv).performClick();
        assertEquals("请输入发送内容", ShadowToast.getTextOfLatestToast());
        // Appends four-character chunks until the text is longer than 200 characters: 51 appends
        // give 204 characters, just past the limit.
        StringBuilder tooLong = new StringBuilder();
        while (tooLong.length() <= 200) {
            tooLong.append("团队公告");
        }
        box.setText(tooLong);
        act.findViewById(R.id.send_msg_tv).performClick();
        waitToast("公告不能超过200字");

        // The nanoTime suffix makes the notice unique across runs, so the row lookup below cannot
        // match a notice sent earlier.
        final String notice = "周五前提交本月客户名单" + System.nanoTime();
        box.setText(notice);
        act.findViewById(R.id.send_msg_tv).performClick();
        // The lambdas need a final reference to the list.
        final ListView rows = list;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The last data row is the adapter count minus the footers minus one. New notices
                // are appended at the bottom, so that is where this notice must appear.
                int last = rows.getAdapter().getCount() - rows.getFooterViewsCount() - 1;
                return notice.equals(text(rows.getAdapter().getView(last, null, rows), R.id.item_msg_team_content).getText().toString());
            }
        });
        // After a successful send the input box is cleared.
        assertEquals("", box.getText().toString());

        // withdrawn with the older page shown: the list reloads from page 1
        final int sentShown = rows.getAdapter().getCount();
        // The older page is loaded again so that the list is longer than sentShown before the
        // notice is withdrawn. This lets the check below tell a reload from page 1 apart from an
        // edit of the rows in place.
        act.onPullDownToRefresh(null);
        list(act, sentShown + 1);
        // The same ListView instance is reused, so rows reflects what list() waited for.
        View sent = row(rows, notice);
        View withdraw = sent.findViewById(R.id.item_msg_team_layout);
        assertEquals(View.VISIBLE, withdraw.getVisibility());
        withdraw.performClick();
        waitToast("撤回成功");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.shownText(rows).contains("李青松撤回了一条公告");
            }
        });
        // The count is back to its value before the older page was loaded, which shows that the
        // withdrawal reloaded the list from page 1.
        assertEquals(sentShown, rows.getAdapter().getCount());
        // The withdrawn row keeps its place but hides its notice content layout.
        assertEquals(View.GONE, row(rows, "李青松撤回了一条公告").findViewById(R.id.msg_team_layout).getVisibility());
        // the same row's control again: the stand-in refuses, the screen says so
        withdraw.performClick();
        // The control is clicked again on the row view that is still held. The server refuses, and
        // the screen shows the refusal as a toast.
        waitToast("已超过撤回时间");
    }

    /**
     * Comment messages: no send bar, the newest comment first with its unread dot, a single page,
     * and a click that opens the goods the comment is about.
     */
    @Test
    public void commentMessagesOpenTheGoods() throws Exception {
        CommentMsgListAct act = start(CommentMsgListAct.class, new Intent());
        assertEquals(View.GONE, act.findViewById(R.id.team_msg_send_layout).getVisibility());
        ListView list = list(act, 3);
        // The first data row is the newest comment; the test reads its content, sender and unread
        // marker.
        View newest = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("价格还能再优惠点吗？", text(newest, R.id.item_im_list_content_tv).getText().toString());
        assertEquals("王明", text(newest, R.id.item_im_list_name_tv).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.item_im_list_red_iv).getVisibility());
        assertTrue(TestEnv.shownText(list).contains("赵丽"));
        // The seeded comments fit on one page, so a pull up only shows the "no more data" toast.
        act.onPullUpToRefresh(null);
        waitToast("无更多数据");

        // The second data row opens GoodsAct with a serialized Goods whose id is "202".
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent goods = nextStarted();
        assertEquals(GoodsAct.class.getName(), goods.getComponent().getClassName());
        assertEquals("202", ((Goods) goods.getSerializableExtra("goods")).id);
    }

    /**
     * MessageAct's three tabs: the first tab's red dot appears, the second tab lists activity
     * messages in order, the third lists receipts, and rows open a web page or the detail
     * depending on whether they carry a link.
     */
    @Test
    public void messageTabsListTheirMessagesWithTheRedDot() throws Exception {
        final MessageAct act = start(MessageAct.class, new Intent());
        final ViewPager pager = (ViewPager) act.findViewById(R.id.act_message_list_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("回执", pager.getAdapter().getPageTitle(2).toString());
        final ImageView dot = (ImageView) act.findViewById(R.id.act_message_page_tab_red_iv_01);
        // The dot is shown after an unread check that runs asynchronously, so the test polls its
        // visibility.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dot.getVisibility() == View.VISIBLE;
            }
        });

        // NewsJobsTest.page gets the fragment for pager position 1. Its list is then found by the
        // fragment_order_list_view id, which each tab's fragment uses.
        ListView activity = rows((PullToRefreshListView) NewsJobsTest.page(act.getSupportFragmentManager(), pager, 1)
                .getView().findViewById(R.id.fragment_order_list_view), 3);
        String shown = TestEnv.shownText(activity);
        assertTrue(shown, shown.indexOf("邀请好友得奖励") < shown.indexOf("五一推广奖励翻倍"));
        ListView receipts = rows((PullToRefreshListView) NewsJobsTest.page(act.getSupportFragmentManager(), pager, 2)
                .getView().findViewById(R.id.fragment_order_list_view), 3);
        assertTrue(TestEnv.shownText(receipts).contains("赵丽已查看你的计划书"));

        // a row with a link opens it, one without opens the detail
        activity.performItemClick(null, activity.getHeaderViewsCount() + 2, 0);
        // The third data row of the activity tab has a link, so the click opens H5Act at the
        // server's activity page for message 451.
        Intent page = nextStarted();
        assertEquals(H5Act.class.getName(), page.getComponent().getClassName());
        assertEquals(TestEnv.server().url() + "h5/activity/451", page.getStringExtra("url"));
        // The first receipt row has no link, so the click opens SystemMsgDetailAct with message id
        // 463.
        receipts.performItemClick(null, receipts.getHeaderViewsCount(), 0);
        Intent detail = nextStarted();
        assertEquals(SystemMsgDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals(463L, detail.getLongExtra(SystemMsgDetailAct.EXTRA_MSG_ID, 0));
    }
}
