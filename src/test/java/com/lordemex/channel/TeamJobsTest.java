/*
 * Drives the team screens under Robolectric against the stub server, signing in before each test
 * so that team calls carry a session. Each test starts TeamAct and waits for server data to reach
 * its views. It then follows a tap into the next screen by passing the intent from next() to
 * start, and checks what that screen shows or which extra it received. The list and wait helpers
 * come from FriendJobsTest. share() chains the share button, the dialog's dialog_share_wx option
 * and the EXTRA_TEXT of the resulting intent.
 */
package com.lordemex.channel;

import static com.lordemex.channel.FriendJobsTest.list;
import static com.lordemex.channel.FriendJobsTest.next;
import static com.lordemex.channel.FriendJobsTest.rowOf;
import static com.lordemex.channel.FriendJobsTest.start;
import static com.lordemex.channel.FriendJobsTest.tapRow;
import static com.lordemex.channel.FriendJobsTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lordemex.channel.activity.friend.team.TeamAct;
import com.lordemex.channel.activity.friend.team.TeamInsOrderDetailAct;
import com.lordemex.channel.activity.friend.team.TeamListAct;
import com.lordemex.channel.activity.friend.team.TeamProfitAct;
import com.lordemex.channel.activity.friend.team.TeamUserDetailAct;
import com.lordemex.channel.bean.entity.TeamSum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The team: overview and share, members, gains by month, a member's orders and an order's earnings. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {

    @Before
    public void setUp() throws Exception {
        // server() points the API base paths at the stub before any screen is built. signIn() then
        // idles the main looper until login succeeds, or throws after ten seconds, so every test
        // starts signed in as the seeded agent.
        TestEnv.server();
        TestEnv.signIn();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the id is not in the activity's layout.
     */
    private static String text(android.app.Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Shares the team to WeChat and returns the text handed to it. */
    private static String share(TeamAct team) {
        team.findViewById(R.id.act_team_share).performClick();
        // getLatestDialog returns the most recently created dialog, so this relies on the share
        // button's click having already shown the share dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_wx).performClick();
        return next().getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void overviewListsTheTeamAndSharesTheSameTextEachTime() throws Exception {
        TeamAct team = start(TeamAct.class, null);
        // Waiting on the team count first gives the summary time to arrive; the assertions that
        // follow read the other figures without waiting again, and assume they were filled by
        // then.
        waitText(team.findViewById(R.id.act_team_count_tv), "团队人员(4)");
        assertEquals("活动人力(3)", text(team, R.id.act_team_active_count_tv));
        assertEquals("2", text(team, R.id.act_team_mouth_count_tv));
        assertEquals("1709.00", text(team, R.id.act_team_input_tv));
        assertEquals("1561.50", text(team, R.id.act_team_mouth_amount_tv));
        ListView lv = list(team, R.id.act_team_user_lv);
        // Compares the row positions that rowOf reports, so the order of members in the overview
        // list is checked, not just their presence.
        assertTrue(rowOf(lv, "陈总") < rowOf(lv, "王明"));

        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm with the shadow package manager makes the
        // share path see that app as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        String first = share(team);
        assertTrue(first.contains("准客多"));
        // Sharing twice and comparing the texts catches any text the first share leaves behind
        // that would be added again to the second.
        assertEquals(first, share(team)); // W11: not appended again

        tapRow(lv, "赵丽");
        // The tapped member arrives serialized under EXTRA_TEAM_USER, and current_mid tells which
        // row was opened.
        TeamSum.TeamUser user = (TeamSum.TeamUser) next().getSerializableExtra("EXTRA_TEAM_USER");
        assertEquals("10003", user.current_mid);
    }

    @Test
    public void membersSearchAndNewMembers() throws Exception {
        TeamAct team = start(TeamAct.class, null);
        team.findViewById(R.id.act_team_count_tv).performClick();
        // TeamListAct is built from the intent the count label started, so the extras in that
        // intent decide which member list is shown.
        TeamListAct members = start(TeamListAct.class, next());
        ListView lv = list(members, R.id.act_team_list_lv);
        waitText(lv, "郑爽");
        assertTrue(rowOf(lv, "赵丽") < rowOf(lv, "王明")); // by contribution
        EditText key = (EditText) members.findViewById(R.id.act_new_team_search_et);
        key.setText("王");
        // Setting the text alone does not search; onEditorAction with IME_ACTION_SEARCH calls the
        // same action the keyboard's search key would.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitText(lv, "王明");
        // Once the search has landed, rows that do not match the key must be gone, which shows the
        // list was replaced and not appended to.
        assertFalse(TestEnv.shownText(lv).contains("郑爽"));
        key.setText("查无此人");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A key that matches nobody must leave the empty view act_team_list_def_view showing its
        // no-results text.
        waitText(members.findViewById(R.id.act_team_list_def_view), "未找到搜索结果");

        team.findViewById(R.id.fragment_mine_market_receive_item).performClick();
        // The new-members row starts TeamListAct with a different intent, so this second screen
        // must show a different set: 郑爽 appears and 王明 does not.
        TeamListAct fresh = start(TeamListAct.class, next());
        ListView lv2 = list(fresh, R.id.act_team_list_lv);
        waitText(lv2, "吴磊");
        assertTrue(TestEnv.shownText(lv2).contains("郑爽"));
        assertFalse(TestEnv.shownText(lv2).contains("王明"));
    }

    @Test
    public void gainsByMonthOpenTheMember() throws Exception {
        TeamAct team = start(TeamAct.class, null);
        waitText(team.findViewById(R.id.act_team_input_tv), "1709.00");
        team.findViewById(R.id.act_team_input_tv).performClick();
        TeamProfitAct profit = start(TeamProfitAct.class, next());
        // The profit screen must show the same total the overview showed before the click.
        waitText(profit.findViewById(R.id.act_team_profit_input_tv), "1709.00");
        // The pull-to-refresh wrapper holds the real ExpandableListView; its adapter and flat
        // positions are used below.
        ExpandableListView elv = ((PullToRefreshExpandableListView) profit.findViewById(R.id.act_team_profit_list_lv))
                .getRefreshableView();
        String shown = TestEnv.shownText(elv);
        // Passing shown as the message prints the whole list text when the month label or the
        // total marker is missing.
        assertTrue(shown, shown.contains("月") && shown.contains("总计:"));
        // the last group's first child (W16: the group index is used as it is)
        int group = elv.getExpandableListAdapter().getGroupCount() - 1;
        TeamSum.TeamUser child = (TeamSum.TeamUser) elv.getExpandableListAdapter().getChild(group, 0);
        // A child is addressed by flat position: getPackedPositionForChild packs (group, 0), and
        // getFlatListPosition turns it into a row index that counts group rows and expanded
        // children. With three groups, group is 2.
        int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        // performItemClick gets a real row view built for that flat index, as a touch on the row
        // would.
        elv.performItemClick(elv.getAdapter().getView(flat, null, elv), flat, 0);
        TeamSum.TeamUser opened = (TeamSum.TeamUser) next().getSerializableExtra(TeamUserDetailAct.EXTRA_TEAM_USER);
        assertEquals(child.current_mid, opened.current_mid);
        // Comparing time as well as current_mid ties the opened entry to this group's child and
        // not just to the member.
        assertEquals(child.time, opened.time);
    }

    @Test
    public void memberOrdersAndAnOrdersEarnings() throws Exception {
        TeamAct team = start(TeamAct.class, null);
        ListView members = list(team, R.id.act_team_user_lv);
        waitText(members, "王明");
        tapRow(members, "王明");
        // The detail screen is built from the intent the row tap started, so its header shows the
        // tapped member's name.
        TeamUserDetailAct detail = start(TeamUserDetailAct.class, next());
        assertEquals("王明", text(detail, R.id.item_team_user_name_tv));
        ListView orders = list(detail, R.id.act_team_user_detail_lv);
        waitText(orders, "青松综合意外险");
        assertTrue(rowOf(orders, "青松安心医疗险") < rowOf(orders, "青松综合意外险")); // newest first
        tapRow(orders, "青松安心医疗险");
        TeamInsOrderDetailAct order = start(TeamInsOrderDetailAct.class, next());
        // Both the amount and the item rows are waited for, because either may fill in after the
        // screen has started.
        waitText(order.findViewById(R.id.act_team_ins_order_money), "272.00");
        ListView rows = (ListView) order.findViewById(R.id.act_item_ins_item_lv);
        waitText(rows, "张先生");
        assertTrue(TestEnv.shownText(rows).contains("T9001"));
    }
}
