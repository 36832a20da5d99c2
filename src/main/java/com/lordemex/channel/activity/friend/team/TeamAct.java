/*
 * Shows the signed-in user's team summary. initData calls FriendApi.teamSum, and the callback
 * fills the header figures. It then fills a TeamAdapter list with the leader first and the members
 * after. The list cannot be pulled to refresh. Taps on header views open the profit screen, the
 * full member list or this month's new members, or show a short-lived image popup. A row tap opens
 * TeamUserDetailAct with that TeamUser, and the share button builds an invite from the current
 * user's nick_name, team_url and avatar. teamUsers is the same list object the adapter reads, so
 * its contents appear once notifyDataSetChanged runs.
 */
package com.lordemex.channel.activity.friend.team;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.TeamSum;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.http.api.FriendApi;
import com.lordemex.channel.thirdparty.share.ShareUtils;
import com.lordemex.channel.utils.PreferencesUtil;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 团队管理
 *
 */
public class TeamAct extends BaseActivity implements AdapterView.OnItemClickListener {

    private final String TAG = "[TeamAct]";
    private final int REQUEST_FRIEND_CODE = 1;
    private LinearLayout liftLayout;
    private LinearLayout rightLayout;
    private TextView totalAmountTv;
    private TextView totalMouthAmountTv;
    private TextView mouthCountTv;
    private TextView countTv;
    private TextView countActiveTv;
    private PullToRefreshListView teamLv;
    private LinearLayout defaultView;
    private TeamAdapter teamAdapter;
    private TeamSum teamSum;
    /**
     * Reused for every share; initShareInfo empties it before appending, so text never piles up
     * across taps.
     */
    private StringBuffer shareContext = new StringBuffer();
    PopupWindow window;
    /**
     * Only posted from showPop, after window has been created, so window is set whenever this
     * runs; it hides the popup if it is still up.
     */
    private final Runnable dismissPopRunnable = new Runnable() {
        @Override
        public void run() {
            if (window.isShowing()) {
                window.dismiss();
            }
        }
    };
    /**
     * Handed to the adapter by reference; index 0 is the leader once initList has run.
     */
    private List<TeamSum.TeamUser> teamUsers = new ArrayList<>();

    /**
     * 是否展开团队
     */
    public static final String SP_OPENED_TEAM = "SP_OPENED_TEAM";

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("团队");
        registerTitleBack();
        // The question-mark icon in the title bar opens H5Act with a help page passed in the "url"
        // extra.
        registerTitleRightImg(R.mipmap.ic_team_wenhao, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TeamAct.this, H5Act.class).
                        putExtra("url", "https://teamapp.example/tpl/active/team_invite/team_question.html"));
            }
        });
    }


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_management);
        totalAmountTv = (TextView) findViewById(R.id.act_team_input_tv);
        totalAmountTv.setOnClickListener(this);
        totalMouthAmountTv = (TextView) findViewById(R.id.act_team_mouth_amount_tv);
        mouthCountTv = (TextView) findViewById(R.id.act_team_mouth_count_tv);
        countTv = (TextView) findViewById(R.id.act_team_count_tv);
        countTv.setOnClickListener(this);
        countActiveTv = (TextView) findViewById(R.id.act_team_active_count_tv);
        defaultView = (LinearLayout) findViewById(R.id.act_team_def_view);

        teamLv = (PullToRefreshListView) findViewById(R.id.act_team_user_lv);
        teamLv.setOnItemClickListener(this);
        // Pulling is off here because the whole member list arrives in the single teamSum
        // response.
        teamLv.setMode(PullToRefreshBase.Mode.DISABLED);

        liftLayout = (LinearLayout) findViewById(R.id.fragment_mine_delivery_item);
        liftLayout.setOnClickListener(this);

        findViewById(R.id.fragment_mine_market_receive_item).setOnClickListener(this);

        findViewById(R.id.act_team_share).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        requestSum();
        PreferencesUtil.putBoolean(SP_OPENED_TEAM,true);
    }

    private void requestSum() {
        FriendApi.teamSum(new AsyncCallback() {
            @Override
            public void onSuccess(Object response) {
                teamSum = (TeamSum) response;
                // A null response leaves the header text and the list as they were.
                if (teamSum != null) {
                    totalAmountTv.setText(teamSum.total_amount);
                    totalMouthAmountTv.setText(teamSum.month_total_amount);
                    mouthCountTv.setText(teamSum.new_teamers_count);
                    // The counts are wrapped into labels, e.g. activeCount "5" shows as 活动人力(5).
                    countActiveTv.setText("活动人力(" + teamSum.activeCount + ")");
                    countTv.setText("团队人员(" + teamSum.total_number + ")");
                    initList();
                }
            }
        });
    }

    private void initList() {
        // With no members the empty view is shown but the leader is still added, so the list has
        // one row; with 3 members the leader goes to index 0 and the list has 4 rows.
        if (teamSum.list.size() == 0) {
            defaultView.setVisibility(View.VISIBLE);
            teamUsers.add(teamSum.leader);
        } else {
            teamUsers.add(0, teamSum.leader);
            teamUsers.addAll(teamSum.list);
            defaultView.setVisibility(View.GONE);
        }
        // The first response creates and attaches the adapter; later calls only swap in the list
        // and refresh.
        if (teamAdapter == null) {
            teamAdapter = new TeamAdapter(this);
            teamAdapter.setTeamUsers(teamUsers);
            teamLv.setAdapter(teamAdapter);
        } else {
            teamAdapter.setTeamUsers(teamUsers);
            teamAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Views kept in fields are matched by identity; views without a field are matched by id.
        if (v == countTv) {
            startActivity(new Intent(this, TeamListAct.class));
        } else if (v == totalAmountTv) {
            startActivity(new Intent(this, TeamProfitAct.class));
        } else if (v == liftLayout) {
            showPop();
        } else if (v.getId() == R.id.fragment_mine_market_receive_item) {
            startActivity(new Intent(this, TeamListAct.class).putExtra(TeamListAct.EXTRA_IS_NEW, true));
        } else if (v.getId() == R.id.act_team_share) {
            initShareInfo();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views shift ListView positions, so they are subtracted: with one header, position
        // 1 becomes index 0, the leader. The range check drops taps on headers or footers.
        position = position - teamLv.getRefreshableView().getHeaderViewsCount();
        if (teamUsers.size() > position && position >= 0) {
            startActivity(new Intent(this, TeamUserDetailAct.class).
                    putExtra("EXTRA_TEAM_USER", teamUsers.get(position)));
        }
    }

    /**
     * 显示pop
     */
    private void showPop() {
        // The popup is built once and reused: a 650×140 px image, not focusable, closed by touches
        // outside it.
        if (window == null) {
            ImageView v = new ImageView(this);
            v.setImageResource(R.mipmap.ic_team_pop);
            window = new PopupWindow(v, 650, 140);
            window.setFocusable(false);
            window.setOutsideTouchable(true);
            window.update();
        }
        // Shown 100 px right of and 25 px below liftLayout. Removing the pending runnable before
        // posting restarts the 1500 ms timer on each tap instead of stacking dismissals.
        window.showAsDropDown(liftLayout, 100, 25);
        x.task().removeCallbacks(dismissPopRunnable);
        x.task().postDelayed(dismissPopRunnable, 1500);
    }

    private void initShareInfo() {
        shareContext.setLength(0);
        shareContext.append("准客多，产品全，增员易，交易妥！云保通-服务自由经纪人的移动互联网保险平台！");
        // The title is the current user's nick_name plus an invite phrase; the link and image come
        // from the same user's team_url and avatar.
        new ShareUtils.Builder()
                .setTitle(App.getsInstance().getUser_2().nick_name + "邀请您注册云保通！")
                .setShareText(shareContext.toString())
                .setUrl(App.getsInstance().getUser_2().team_url)
                .setImageUrl(App.getsInstance().getUser_2().avatar)
                .build().share(this, new int[]{1, 2});
    }
}
