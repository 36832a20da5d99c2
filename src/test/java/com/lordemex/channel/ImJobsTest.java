/*
 * Drives the app's chat features end to end under Robolectric. Each test signs in first, then
 * builds real activities, taps their views and waits with NewsJobsTest.waitFor until asynchronous
 * results show. The first test opens a chat from a message card while signed out of IM, sends a
 * message, and finds it in the Messages tab's conversation list. It then opens chats from the
 * settings screen and from a page's JavaScript bridge. The second test feeds pushes through
 * YWServer.sendMessage and checks the broadcasts, unread counts, notifications and friend-table
 * rows they lead to. Started screens are read back in order through nextStarted, so each check
 * consumes the intent it asserts on.
 */
package com.lordemex.channel;

import static com.lordemex.channel.MessageJobsTest.row;
import static com.lordemex.channel.NewsJobsTest.nextStarted;
import static com.lordemex.channel.NewsJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWServer;
import com.alibaba.mobileim.ui.WxChattingActivity;
import com.green.dao.FriendsDao;
import com.green.dao.NewFriendDao;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.mine.MyMessageAct;
import com.lordemex.channel.activity.mine.set.SettingAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Messages;
import com.lordemex.channel.db.DBManager;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.html.InJavaScript;
import com.lordemex.channel.html.XWebView;
import com.lordemex.channel.thirdparty.im.IMControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;


/** Chat through the IM stand-in, and what its pushes do in the app. */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {

    /**
     * Runs before each test so every screen below finds a signed-in user; the chat checks expect
     * that user to be owner 10001.
     */
    @Before
    public void setUp() throws Exception {
        TestEnv.signIn();
    }

    /** Waits for the next screen started and returns its intent. */
    static Intent started() throws Exception {
        // A one-element array lets the anonymous Callable, which may only capture effectively
        // final locals, hand the intent back out of the wait.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call takes the next started intent, so null means nothing has started yet
                // and the condition stays false.
                next[0] = nextStarted();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /**
     * A chat screen is identified by three things: the intent targets WxChattingActivity, the
     * owner extra is the signed-in 10001, and the peer extra is the expected id.
     */
    private static void assertChatWith(Intent chat, String peer) {
        assertEquals(WxChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10001", chat.getStringExtra(WxChattingActivity.EXTRA_OWNER));
        assertEquals(peer, chat.getStringExtra(WxChattingActivity.EXTRA_PEER));
    }

    /** The Messages tab's conversation list. */
    private static ListView conversations(final MainAct main) throws Exception {
        // Clicking tab_ll_03 switches to the Messages tab, whose list only exists once its
        // fragment is created. The wait also needs YWServer to hold a kit for owner 10001 before
        // the list is read.
        main.findViewById(R.id.tab_ll_03).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.fragment_order_list_view) != null && YWServer.findKit("10001") != null;
            }
        });
        // The pull-to-refresh widget wraps the real ListView; getRefreshableView returns it, so
        // rows and header counts are read from that view.
        return ((PullToRefreshListView) main.findViewById(R.id.fragment_order_list_view)).getRefreshableView();
    }

    /**
     * New conversation rows arrive asynchronously, so a row counts as present only once its text
     * is among the list's shown text.
     */
    private static void waitForRow(final ListView list, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.shownText(list).contains(text);
            }
        });
    }

    @Test
    public void chatOpensSignedInWithThePeersNameAndSends() throws Exception {
        // signed out of IM: gotoChat signs in first, then opens the chat
        IMControl.getInstance().logoutIM();
        // setup() runs create, start and resume, so the card's views exist before the tap;
        // MY_MESSAGE_ID 10002 becomes the chat peer.
        MyMessageAct card = Robolectric.buildActivity(MyMessageAct.class,
                new Intent().putExtra("MY_MESSAGE_ID", "10002")).setup().get();
        card.findViewById(R.id.message_infor).performClick();
        // The started intent must already carry peer 10002, although IM was logged out just above.
        Intent chat = started();
        assertChatWith(chat, "10002");

        // The chat screen is built from the captured intent itself, so it sees the same owner and
        // peer extras.
        final Activity screen = Robolectric.buildActivity(WxChattingActivity.class, chat).setup().get();
        final View root = screen.getWindow().getDecorView();
        // The peer's name loads asynchronously, so the test waits for the title before typing.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.shownText(root).startsWith("|王明|"); // the title, from v4/my/homepage
            }
        });
        // The nanoTime suffix makes the text unique to this run, so a row left from an earlier run
        // cannot satisfy the wait below.
        String text = "保单资料已发你邮箱" + System.nanoTime();
        ((EditText) root.findViewWithTag("ywim_input")).setText(text);
        // The input and send views are found by their tags, ywim_input and ywim_send.
        root.findViewWithTag("ywim_send").performClick();

        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        ListView list = conversations(main);
        waitForRow(list, text);
        // The message was sent by the owner, so its row shows no unread badge and the count view
        // stays GONE.
        assertEquals(View.GONE, row(list, text).findViewById(R.id.item_im_list_content_num_tv).getVisibility());
        list.performItemClick(null, 0, 0); // a tap on the header row above the conversations is ignored

        // the service chat from the settings, and a page's goChat
        SettingAct settings = Robolectric.buildActivity(SettingAct.class).setup().get();
        // The settings entry opens the service chat, whose peer is xiaowu_common.
        settings.findViewById(R.id.act_setting_msg_back).performClick();
        assertChatWith(started(), "xiaowu_common");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The bridge gets the same JSON a page would send: action goChat with the peer id 10003 as
        // args.
        new InJavaScript(page, new XWebView(page)).todo("{\"action\":\"goChat\",\"callback\":\"cb\",\"args\":\"10003\"}");
        assertChatWith(started(), "10003");
    }

    @Test
    public void pushesBecomeBroadcastsCountsNotificationsAndFriends() throws Exception {
        // MainAct is opened and its conversation list loaded before any push, so the list is
        // already showing when the pushes arrive.
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        ListView list = conversations(main);

        // a custom message: the broadcast mod_ac with the message
        final List<Messages> got = new ArrayList<>();
        // The receiver sits on the application context and collects the Serializable Messages
        // extra of every msg_update broadcast.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add((Messages) intent.getSerializableExtra("message"));
            }
        }, new IntentFilter("msg_update"));
        // With mod "msg" and ac "update", the broadcast action becomes "msg_update", the one the
        // receiver above listens for.
        YWServer.sendMessage("10006", "10001", "{\"id\":\"9001\",\"uid\":\"10006\",\"mod\":\"msg\",\"ac\":\"update\","
                + "\"title\":\"团队新公告\",\"content\":\"周五例会\"}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !got.isEmpty();
            }
        });
        // The title and uid in the broadcast come from the JSON fields of the push.
        assertEquals("团队新公告", got.get(0).title);
        assertEquals("10006", got.get(0).uid);
        // each message raises the conversation's unread count in the Messages tab
        waitForRow(list, "周五例会");
        YWServer.sendMessage("10006", "10001", "收到请回复");
        waitForRow(list, "收到请回复");
        // The row is found by the newer text, because it now shows the conversation's latest
        // message.
        final TextView count = (TextView) row(list, "收到请回复").findViewById(R.id.item_im_list_content_num_tv);
        // At least two, not exactly two: the custom message and this one both come from 10006, and
        // the check leaves room for any counted before them.
        assertTrue(count.getText().toString(), Integer.parseInt(count.getText().toString()) >= 2);

        // isnotify 1: a notification whose tap opens the action's screen
        String url = TestEnv.server().url() + "h5/news/303";
        // isnotify 1 asks for a notification; the ac object of type web carries the page id and
        // url that the tap opens.
        YWServer.sendMessage("10006", "10001", "{\"isnotify\":1,\"title\":\"新政策解读上线\",\"ac\":{\"type\":\"web\",\"id\":\"303\",\"url\":\"" + url + "\"}}");
        // Robolectric's shadow of the NotificationManager lists every notification posted, so the
        // test can search them.
        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] posted = new Notification[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Notification n : shadowOf(nm).getAllNotifications()) {
                    // String.valueOf turns a missing text into the string "null", so a
                    // notification without EXTRA_TEXT simply fails to match instead of throwing.
                    if ("新政策解读上线".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                        posted[0] = n;
                    }
                }
                return posted[0] != null;
            }
        });
        // a later push keeps the earlier notification's page
        Thread.sleep(1000); // notify ids count the clock's seconds
        // The second push differs only in its id, 301, and a url with 301 in place of 303.
        YWServer.sendMessage("10006", "10001", "{\"isnotify\":1,\"title\":\"新产品上架\",\"ac\":{\"type\":\"web\",\"id\":\"301\",\"url\":\"" + url.replace("303", "301") + "\"}}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least two notifications means the second push was posted as its own
                // notification.
                return shadowOf(nm).getAllNotifications().size() >= 2;
            }
        });
        // If the second push had replaced the first notification's PendingIntent, the saved intent
        // would carry the 301 url and the assertion below would fail.
        Intent tap = shadowOf(posted[0].contentIntent).getSavedIntent();
        assertEquals(H5Act.class.getName(), tap.getComponent().getClassName());
        assertEquals(url, tap.getStringExtra("url"));

        // a friend request and an accepted one reach the new-friend and friend tables
        YWServer.sendMessage("10005", "10001", "{\"uid\":\"10005\",\"mod\":\"sns\",\"ac\":\"reqfriend\",\"title\":\"好友请求\"}");
        YWServer.sendMessage("10007", "10001", "{\"uid\":\"10007\",\"mod\":\"sns\",\"ac\":\"acfriend\",\"title\":\"好友通过\"}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each count must be exactly one, so a duplicate row from the same push also keeps
                // the wait from passing.
                return DBManager.getInstance().getDaoSession().getNewFriendDao().queryBuilder()
                        .where(NewFriendDao.Properties.AuthorId.eq("10005")).count() == 1
                        && DBManager.getInstance().getDaoSession().getFriendsDao().queryBuilder()
                        .where(FriendsDao.Properties.Mid.eq("10007"), FriendsDao.Properties.UserId.eq("10001")).count() == 1;
            }
        });
        // The new-friend row holds the sender's display name, not only the sender's id.
        assertEquals("周敏", DBManager.getInstance().getDaoSession().getNewFriendDao().queryBuilder()
                .where(NewFriendDao.Properties.AuthorId.eq("10005")).list().get(0).getAuthorName());
        // Handling the pushes leaves the app user signed in.
        assertTrue(App.getsInstance().isLogin());
    }
}
