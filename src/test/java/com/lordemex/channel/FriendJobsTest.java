/*
 * Drives the friend screens under Robolectric against a stub server, with the user signed in as
 * 10001. Each test starts a screen or hosts a fragment, taps views, and waits for asynchronous
 * work to show up as text, toasts, result codes or started intents. Started intents sit in one
 * shared queue. next() takes them one at a time and clearStarted() empties it, so a test drains
 * the queue before a tap whose intent it wants to read. Counts the screens should show are read
 * back from the local greenDAO tables, not hard-coded.
 */
package com.lordemex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.ui.WxChattingActivity;
import com.green.dao.Friends;
import com.green.dao.FriendsDao;
import com.green.dao.NewFriend;
import com.green.dao.NewFriendDao;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.find.FindFragment;
import com.lordemex.channel.activity.friend.FriendFragment;
import com.lordemex.channel.activity.friend.HomepageAct;
import com.lordemex.channel.activity.friend.myfriend.FriendListAct;
import com.lordemex.channel.activity.friend.newfriend.AddFriendAct;
import com.lordemex.channel.activity.friend.newfriend.MyQrCodeAct;
import com.lordemex.channel.activity.friend.newfriend.NewFriendAct;
import com.lordemex.channel.activity.friend.newfriend.PhoneContactsAct;
import com.lordemex.channel.activity.friend.newfriend.SearchUserAct;
import com.lordemex.channel.activity.friend.team.TeamAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.db.DBManager;
import com.lordemex.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** The friends hub, add friend, user search, new friends, a person's page, the friend list and the find feed. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

    /**
     * Kept so a test can read what the server recorded, such as the team invites.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets the stub server and a signed-in user; the table queries below assume that
        // user's id is 10001.
        server = TestEnv.server();
        TestEnv.signIn();
    }

    // ---- helpers shared by the friend area's tests ----

    static Intent next() {
        // Removes and returns the oldest started intent that has not been read yet, or null when
        // the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next started activity's class, after clearing older ones. */
    static String nextClass() {
        // Fails the test when nothing was started, rather than failing later with a
        // NullPointerException.
        Intent i = next();
        assertNotNull("no activity started", i);
        return i.getComponent().getClassName();
    }

    static void clearStarted() {
        // Drains the queue so the next call to next() sees only activities started after this
        // point.
        while (next() != null) {
        }
    }

    static void waitFor(Callable<Boolean> cond) throws Exception {
        // Turns a wait that gives up into a test failure.
        assertTrue(TestEnv.idleUntil(cond));
    }

    static void waitText(final View view, final String text) throws Exception {
        assertTrue(text + " not in " + TestEnv.shownText(view), TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares against TestEnv.shownText, so the text may come from any descendant of
                // the view, not only from the view itself.
                return TestEnv.shownText(view).contains(text);
            }
        }));
    }

    static void waitToast(final String text) throws Exception {
        assertTrue("toast " + ShadowToast.getTextOfLatestToast(), TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the most recent toast is compared, so an earlier toast with the same text
                // can't satisfy a later wait unless it is still the latest.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }));
    }

    /** The list position (headers counted) of the first row showing text, or -1. */
    static int rowOf(ListView lv, String text) {
        // getAdapter on a ListView that has headers returns the wrapping adapter, so these
        // positions line up with what performItemClick expects. Each row is built fresh rather
        // than taken from the screen, so rows outside the visible area are found as well.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (TestEnv.shownText(lv.getAdapter().getView(i, null, lv)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    static void tapRow(ListView lv, String text) {
        int i = rowOf(lv, text);
        assertTrue(text + " not listed", i >= 0);
        // Passes the same position and id a real tap would give, which triggers the list's
        // OnItemClickListener.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible; a null
        // intent starts the screen with no extras.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Fragment> T host(T fragment) {
        // A plain FragmentActivity is enough as a host. commitNow makes the fragment's view exist
        // by the time this method returns, so callers can use getView() right away.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    static Account agent(String mid, String name) {
        // Only mid and nick_name are filled in, which is what the new-friend table is fed here.
        Account a = new Account();
        a.mid = mid;
        a.nick_name = name;
        return a;
    }

    static ListView list(Activity act, int id) {
        // PullToRefreshListView wraps the real ListView, and the rows live in the view that
        // getRefreshableView returns.
        return ((PullToRefreshListView) act.findViewById(id)).getRefreshableView();
    }

    // ---- jobs ----

    @Test
    public void friendsHubCountsDotRecommendsAndOpensRows() throws Exception {
        // the local table as FriendListAct syncs it, and one request as a push stores it
        final FriendListAct synced = start(FriendListAct.class, null);
        // A result code of RESULT_OK from the friend list is taken as the sign that the friend
        // table has been synced.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(synced).getResultCode() == Activity.RESULT_OK;
            }
        });
        NewFriendAct.updateNewFriendDB(agent("10004", "孙强"));
        // Both counts are read after the sync and after the new request are stored, so the
        // expected labels follow whatever data the stub serves. For example, 5 friends gives
        // "共5人".
        long friends = DBManager.getInstance().getDaoSession().getFriendsDao().queryBuilder()
                .where(FriendsDao.Properties.UserId.eq("10001"), FriendsDao.Properties.IsDel.eq(false)).count();
        long unread = DBManager.getInstance().getDaoSession().getNewFriendDao().queryBuilder()
                .where(NewFriendDao.Properties.IsRead.eq(0)).count();
        assertTrue(friends > 0);

        FriendFragment hub = host(new FriendFragment());
        View v = hub.getView();
        assertEquals("共" + friends + "人", ((TextView) v.findViewById(R.id.view_friend_num_tv)).getText().toString());
        assertEquals(String.valueOf(unread), ((TextView) v.findViewById(R.id.view_friend_new_red_point_tv)).getText().toString());
        ListView lv = ((PullToRefreshListView) v.findViewById(R.id.fragment_friend_lv)).getRefreshableView();
        // The recommended person arrives asynchronously, so the test waits for the row before
        // checking that the recommend header is shown.
        waitText(lv, "郑爽");
        assertEquals(View.VISIBLE, v.findViewById(R.id.view_friend_recommend_title_layout).getVisibility());
        // Earlier intents, including any from the synced friend list, are drained so that next()
        // returns the one this tap starts.
        clearStarted();
        tapRow(lv, "郑爽");
        Intent page = next();
        assertEquals(HomepageAct.class.getName(), page.getComponent().getClassName());
        // The row's user id travels to the page as the "uid" extra.
        assertEquals("10007", page.getStringExtra("uid"));

        ((BaseTitle) v.findViewById(R.id.title)).getRightLayout().performClick();
        // The queue was drained above and the page intent was taken, so each nextClass() reads
        // exactly the screen the click before it opened.
        assertEquals(AddFriendAct.class.getName(), nextClass());
        v.findViewById(R.id.view_friend_new_item).performClick();
        assertEquals(NewFriendAct.class.getName(), nextClass());
        v.findViewById(R.id.view_friend_list_item).performClick();
        assertEquals(FriendListAct.class.getName(), nextClass());
        v.findViewById(R.id.view_friend_team_item).performClick();
        assertEquals(TeamAct.class.getName(), nextClass());
        // the IM row signs in to IM first when needed, then opens the conversation list
        final View msg = v.findViewById(R.id.view_friend_msg_item);
        // A one-element array lets the anonymous Callable hand the intent back. The row is clicked
        // again on each check until something starts, because the IM sign-in may still be
        // finishing.
        final Intent[] opened = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                msg.performClick();
                opened[0] = next();
                return opened[0] != null;
            }
        });
        assertEquals(WxChattingActivity.class.getName(), opened[0].getComponent().getClassName());
        // With no peer extra, the chat screen opens without a conversation partner.
        assertFalse(opened[0].hasExtra(WxChattingActivity.EXTRA_PEER));
    }

    @Test
    public void addFriendItemsOpenTheirScreens() throws Exception {
        AddFriendAct add = start(AddFriendAct.class, null);
        add.findViewById(R.id.act_add_friend_search_et).performClick();
        assertEquals(SearchUserAct.class.getName(), nextClass());
        add.findViewById(R.id.act_add_friend_code_item).performClick();
        assertEquals(MyQrCodeAct.class.getName(), nextClass());
        add.findViewById(R.id.act_add_friend_phone_item).performClick();
        Intent contacts = next();
        assertEquals(PhoneContactsAct.class.getName(), contacts.getComponent().getClassName());
        // The contacts screen opens without the choose-type extra.
        assertFalse(contacts.hasExtra(PhoneContactsAct.EXTRA_IS_CHOSE_TYPE));
        add.findViewById(R.id.act_add_friend_invite_item).performClick();
        // Invite opens a share dialog instead of starting an activity, so the test checks the
        // latest dialog and both share targets in it.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertEquals(View.VISIBLE, share.findViewById(R.id.dialog_share_wx).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.dialog_share_wx_f).getVisibility());
    }

    @Test
    public void searchListsMatchesClearsOnNoResultAndOpensThePage() throws Exception {
        SearchUserAct search = start(SearchUserAct.class, null);
        EditText et = (EditText) search.findViewById(R.id.act_search_user_et);
        TextView submit = (TextView) search.findViewById(R.id.act_search_user_submit_tv);
        ListView lv = (ListView) search.findViewById(R.id.act_search_user_listview);
        et.setText("王");
        // The button label follows the input: any text shows "搜索", and empty input shows "取消",
        // which closes the screen (see below).
        assertEquals("搜索", submit.getText().toString());
        submit.performClick();
        waitText(lv, "王明");
        assertEquals(View.GONE, search.findViewById(R.id.act_search_user_no_result_tv).getVisibility());
        tapRow(lv, "王明");
        Intent page = next();
        assertEquals(HomepageAct.class.getName(), page.getComponent().getClassName());
        assertEquals("10002", page.getStringExtra("uid"));

        // a new search with no result clears the old rows (W13)
        et.setText("查无此人");
        submit.performClick();
        final View none = search.findViewById(R.id.act_search_user_no_result_tv);
        // The no-result label appears only after the second search comes back; the adapter count
        // of 0 then shows that the first search's rows were removed.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return none.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, lv.getAdapter().getCount());

        // empty: the button turns to 取消 and closes the screen
        et.setText("");
        assertEquals("取消", submit.getText().toString());
        submit.performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void newFriendsNewestFirstReadAndAddMakesAFriend() throws Exception {
        NewFriendAct.updateNewFriendDB(agent("10005", "周敏"));
        // Spaces the two requests apart in time, so newest-first has one defined order: the
        // request stored second must be listed first.
        Thread.sleep(5);
        NewFriendAct.updateNewFriendDB(agent("10004", "孙强"));
        NewFriendAct newFriends = start(NewFriendAct.class, null);
        ListView lv = list(newFriends, R.id.listview);
        int sun = rowOf(lv, "孙强"), zhou = rowOf(lv, "周敏");
        assertTrue(sun >= 0 && sun < zhou);
        // Opening the screen marks every request as read, which leaves no IsRead = 0 rows and sets
        // RESULT_CODE_READ_ALL.
        assertEquals(0, DBManager.getInstance().getDaoSession().getNewFriendDao().queryBuilder()
                .where(NewFriendDao.Properties.IsRead.eq(0)).count());
        assertEquals(NewFriendAct.RESULT_CODE_READ_ALL, shadowOf(newFriends).getResultCode());
        // the first row opens that person's page
        clearStarted();
        tapRow(lv, "孙强");
        Intent page = next();
        assertNotNull("the first row opens nothing", page);
        assertEquals(HomepageAct.class.getName(), page.getComponent().getClassName());
        assertEquals("10004", page.getStringExtra("uid"));

        // The row is built again from the adapter, so its button reflects the current data, not a
        // stale on-screen view.
        final View row = lv.getAdapter().getView(zhou, null, lv);
        Button add = (Button) row.findViewById(R.id.item_new_friend_btn);
        assertEquals("添加", add.getText().toString());
        add.performClick();
        waitToast("添加成功");
        // A successful add replaces the earlier result code with RESULT_ADD_FRIEND.
        assertEquals(NewFriendAct.RESULT_ADD_FRIEND, shadowOf(newFriends).getResultCode());
        // the added row can't be added again
        Button again = (Button) lv.getAdapter().getView(zhou, null, lv).findViewById(R.id.item_new_friend_btn);
        assertEquals("已添加", again.getText().toString());
        assertFalse(again.isEnabled());

        FriendListAct friends = start(FriendListAct.class, null);
        // The new friend reaches the friend list after its sync, which shows the add was stored
        // and not just shown on the button.
        waitText(list(friends, R.id.fragment_contacts_lv), "周敏");
    }

    @Test
    public void homepageFollowChatAndUnfollow() throws Exception {
        // an agent's page shows the profile that search and the lists show
        HomepageAct sun = start(HomepageAct.class, new Intent().putExtra("uid", "10004"));
        // The title is filled in after the profile loads, in the form "<name>的主页".
        waitText(sun.findViewById(R.id.title), "孙强的主页");
        assertEquals("主管", ((TextView) sun.findViewById(R.id.view_homepage_position_tv)).getText().toString());
        assertEquals("9", ((TextView) sun.findViewById(R.id.act_homepage_customers_tv)).getText().toString());

        final HomepageAct page = start(HomepageAct.class, new Intent().putExtra("uid", "10006"));
        waitText(page.findViewById(R.id.title), "吴磊的主页");
        final Button btn = (Button) page.findViewById(R.id.act_homepage_friend_btn);
        // Person 10006 is not yet a friend of 10001, so the button starts as the add action.
        assertEquals("加为好友", btn.getText().toString());
        TextView common = (TextView) page.findViewById(R.id.view_homepage_common_friends_num_tv);
        waitText(common, "共同好友");

        btn.performClick();
        waitToast("添加成功");
        // After a successful add, the same button turns into the send-message action, and the page
        // returns RESULT_OK.
        waitText(btn, "发消息");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Drained so that the chat intent is the first one read after the second click.
        clearStarted();
        btn.performClick();
        final Intent[] chat = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                chat[0] = next();
                return chat[0] != null;
            }
        });
        // The chat is opened with the page's uid as the peer.
        assertEquals("10006", chat[0].getStringExtra(WxChattingActivity.EXTRA_PEER));

        ((BaseTitle) page.findViewById(R.id.title)).getRightLayout().performClick();
        // Confirming in the dialog removes the friend, and the button goes back to the add action.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pwd_r).performClick();
        waitToast("已删除");
        waitText(btn, "加为好友");

        // without a person the page closes
        HomepageAct none = start(HomepageAct.class, null);
        // With no intent, and so no uid, the page finishes during setup.
        assertTrue(none.isFinishing());
    }

    @Test
    public void friendListSyncsSelectsAllAndInvitesToTheTeam() throws Exception {
        final FriendListAct friends = start(FriendListAct.class, null);
        ListView lv = list(friends, R.id.fragment_contacts_lv);
        waitText(lv, "王明");
        List<Friends> rows = DBManager.getInstance().getDaoSession().getFriendsDao().queryBuilder()
                .where(FriendsDao.Properties.UserId.eq("10001"), FriendsDao.Properties.IsDel.eq(false)).list();
        // Headers and footers are left out, so the count covers only friend rows; it must equal
        // the signed-in user's undeleted friends in the local table.
        assertEquals(lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount(), rows.size());

        // nobody chosen: refused on the screen
        ((BaseTitle) friends.findViewById(R.id.title)).getRightLayout().performClick();
        // The title's right action switches on selection mode; submitting with nothing chosen is
        // refused with a toast and no request.
        friends.findViewById(R.id.act_friend_submit_tv).performClick();
        assertEquals("请选择至少一位好友", ShadowToast.getTextOfLatestToast());

        friends.findViewById(R.id.act_friend_all_choose_cb).performClick();
        // Choosing all updates the counter to the number of local friend rows, for example
        // "已选择了3位好友" for three.
        waitText(friends.findViewById(R.id.act_friend_choose_num_tv), "已选择了" + rows.size() + "位好友");
        // The count is taken before submitting, because the stub may already hold invites from
        // earlier tests; the check needs one new invite for each chosen friend.
        int before = server.friends.invites().size();
        friends.findViewById(R.id.act_friend_submit_tv).performClick();
        waitToast("邀请已发送");
        assertEquals(before + rows.size(), server.friends.invites().size());
        // After sending, the selection bar at the bottom is hidden.
        assertEquals(View.GONE, friends.findViewById(R.id.act_friend_choose_bottom_ll).getVisibility());
    }

    @Test
    public void findFeedShowsPeopleAndNewsAndRoutesTaps() throws Exception {
        FindFragment find = host(new FindFragment());
        ListView lv = ((PullToRefreshListView) find.getView().findViewById(R.id.fragment_find_lv)).getRefreshableView();
        waitText(lv, "郑爽");
        assertTrue(TestEnv.shownText(lv).contains("监管发布互联网保险新规"));
        clearStarted();
        // The view's own performClick is used, not the list's item click, since these rows react
        // to clicks on the row view itself: a person row opens that user's page.
        lv.getAdapter().getView(rowOf(lv, "郑爽"), null, lv).performClick();
        Intent page = next();
        assertEquals(HomepageAct.class.getName(), page.getComponent().getClassName());
        assertEquals("10007", page.getStringExtra("uid"));
        lv.getAdapter().getView(rowOf(lv, "监管发布互联网保险新规"), null, lv).performClick();
        // A news row opens the web page screen.
        assertEquals(H5Act.class.getName(), nextClass());
    }
}
