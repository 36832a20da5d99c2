/*
 * Lists team members page by page. By default it shows the whole team with a keyword search box;
 * when EXTRA_IS_NEW is true it shows only this month's new members and hides the search.
 * requestTeam sends keyword, orderBy, isNew and currPage to FriendApi.teamList and appends the
 * returned page to teamUsers. Searching or clearing the box resets currPage to 1 and clears the
 * list, while pulling up from the end raises currPage. Pull-up is enabled once 20 or more rows are
 * loaded. An empty result shows a DefaultView message chosen by mode and keyword.
 */
package com.lordemex.channel.activity.friend.team;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.TeamSum;
import com.lordemex.channel.http.api.FriendApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 团队列表
 **/
public class TeamListAct extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2 {

    public static final String EXTRA_IS_NEW = "EXTRA_IS_NEW";
    private EditText keyWordEt;
    private PullToRefreshListView teamLv;
    private DefaultView defaultView;
    private LinearLayout teamSearchLayout;

    private TeamAdapter teamAdapter;
    private final String teamByCount = "teamers"; //人力排序
    private final String teamByMoney = "contribute"; //贡献排序
    // 是否为新增人力
    private boolean isNew = false;
    // teamers为人力排序，contribute为贡献排序
    private String orderBy = "contribute";

    private List<TeamSum.TeamUser> teamUsers = new ArrayList<>();
    // 页数
    private int currPage = 1;

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The Done or Search key restarts from page 1 with an empty list, so results replace
            // the old ones rather than append. Returning false leaves the editor's default
            // handling in place.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                UIUtils.hideKeypad(TeamListAct.this, keyWordEt);
                currPage = 1;
                teamUsers.clear();
                requestTeam();
            }
            return false;
        }
    };

    private StringBuffer shareContext = new StringBuffer();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_list);
        keyWordEt = (EditText) findViewById(R.id.act_new_team_search_et);
        UIUtils.hideKeypad(this, keyWordEt);
        keyWordEt.setOnEditorActionListener(actionListener);
        teamLv = (PullToRefreshListView) findViewById(R.id.act_team_list_lv);
        teamLv.setOnItemClickListener(this);
        // Starts disabled; requestTeam switches to PULL_FROM_END once 20 or more rows are loaded.
        teamLv.setMode(PullToRefreshBase.Mode.DISABLED);
        teamLv.setOnRefreshListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_team_list_def_view);
        teamSearchLayout = (LinearLayout) findViewById(R.id.act_team_is_new_layout);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
    }

    @Override
    protected void initData() {
        super.initData();
        // Without the extra, isNew stays false and the full-team mode is used.
        if (getIntent().hasExtra(EXTRA_IS_NEW)) {
            isNew = getIntent().getBooleanExtra(EXTRA_IS_NEW, false);
        }
        if (isNew) {
            teamSearchLayout.setVisibility(View.GONE);
            setTitleContent("本月新增人力");
        } else {
            setTitleContent("团队成员");
            teamSearchLayout.setVisibility(View.VISIBLE);
            // The watcher exists only in search mode; emptying the box reloads page 1 without a
            // keyword.
            setWTextWatcher(keyWordEt, new WTextWatcherICallback() {
                @Override
                public void onTextChanged(View view, String text) {
                    if (text.length() == 0) {
                        currPage = 1;
                        teamUsers.clear();
                        requestTeam();
                    }
                }
            });
        }
        // Initial load for both modes.
        requestTeam();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        position = position - teamLv.getRefreshableView().getHeaderViewsCount();
        if (teamUsers.size() > position && position >= 0) {
            // This clears time on the same object held in teamUsers, so the row keeps the change
            // after the detail screen opens.
            teamUsers.get(position).time = "";
            startActivity(new Intent(this, TeamUserDetailAct.class).
                    putExtra("EXTRA_TEAM_USER", teamUsers.get(position)));
        }
    }

    private void requestTeam() {
        // The keyword is fixed at request time so the empty-state message matches the search that
        // was sent.
        final String keyWord = keyWordEt.getText().toString().trim();
        FriendApi.teamList(keyWord, orderBy, isNew, currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object response) {
                // Stops the pull-up spinner before the page is processed.
                teamLv.onRefreshComplete();
                List<TeamSum.TeamUser> list = (List<TeamSum.TeamUser>) response;
                // With rows already loaded the page is appended; otherwise the returned list
                // becomes teamUsers. For example, page 1 with 20 rows is adopted, and page 2 with
                // 5 rows makes 25.
                if (list.size() > 0) {
                    if (teamUsers.size() > 0) {
                        teamUsers.addAll(list);
                    } else {
                        teamUsers = list;
                    }
                } else {
                    // An empty page after the first shows a toast and steps currPage back, e.g. 3
                    // back to 2, so the next pull asks for page 3 again.
                    if (currPage > 1) {
                        UIUtils.toastShort("无更多数据");
                        currPage -= 1;
                    }
                }
                // Runs after every response because teamUsers may now be a different list object
                // that the adapter does not yet hold.
                initAdapter();
                if (teamUsers.size() >= 20) {
                    teamLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                if (teamUsers.size() > 0) {
                    defaultView.hideView();
                } else {
                    // New-member mode, an active keyword and a team with no members each get their
                    // own empty message.
                    if (isNew) {
                        defaultView.showView("您的团队本月没有新增人力", R.mipmap.img_friend);
                    } else if (keyWord.length() > 0) {
                        defaultView.showView("未找到搜索结果", null, R.mipmap.bg_default_search);
                    } else {
                        defaultView.showView("您的团队还没有人呢", R.mipmap.img_friend);
                    }
                }
            }
        });
    }

    /**
     * 初始化列表
     */
    private void initAdapter() {
        // The first call creates and attaches the adapter; later calls swap in the current list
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

    /**
     * Left empty because pull-down is never enabled; only PULL_FROM_END is set.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Loads the next page, which requestTeam appends to the rows already shown.
        currPage += 1;
        requestTeam();
    }
}
