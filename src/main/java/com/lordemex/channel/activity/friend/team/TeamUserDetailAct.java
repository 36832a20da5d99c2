/*
 * Shows one team member's header (name, member count, money and avatar) from the TeamUser passed
 * in EXTRA_TEAM_USER. It then lists that member's contribution orders, fetched page by page from
 * FriendApi.teamSumContribute. Pages are merged into teamInsOrders, which the inner adapter reads
 * directly. Once at least 20 orders are held, pulling up from the end requests the next page.
 * Tapping an order opens TeamInsOrderDetailAct with the order and the member's current_mid.
 */
package com.lordemex.channel.activity.friend.team;

import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.TeamIns;
import com.lordemex.channel.bean.entity.TeamSum;
import com.lordemex.channel.http.api.FriendApi;
import com.lordemex.channel.utils.TimeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.channel.view.UserIconView;
import com.lordemex.util.AsyncCallback;

public class TeamUserDetailAct extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2{

    public static final String EXTRA_TEAM_MOUTH = "EXTRA_TEAM_MOUTH";

    public static final String EXTRA_TEAM_USER = "EXTRA_TEAM_USER";

    private TextView nameTv;
    private TextView countTv;
    private TextView moneyTv;
    private TextView labelTv;
    private TextView tagView;

    private UserIconView avatarIv;

    private PullToRefreshListView teamInsLv;

    private DefaultView defaultView;

    private TeamUserDetailAct.TeamInsOrderAdapter teamInsOrderAdapter;

    /**
     * Starts as a new TeamIns. requestContribute and the adapter call list.size() on it, so its
     * list must be non-null before the first response arrives. The first non-empty page replaces
     * this object.
     */
    private TeamIns teamInsOrders = new TeamIns();

    private long mouthTime;

    /**
     * Page number sent with each request, starting at 1. It is raised before a pull-up request and
     * lowered again when that page comes back empty.
     */
    private int currPage = 1;

    private TeamSum.TeamUser teamUser;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_user_detail);

        // The header views use the same ids as the rows' item_team_user_view layout.
        nameTv = (TextView) findViewById(R.id.item_team_user_name_tv);
        countTv = (TextView) findViewById(R.id.item_team_user_count_tv);
        moneyTv = (TextView) findViewById(R.id.item_team_user_money_tv);
        labelTv = (TextView) findViewById(R.id.item_team_user_label_tv);
        avatarIv = (UserIconView) findViewById(R.id.item_team_user_avatar_iv);
        teamInsLv = (PullToRefreshListView) findViewById(R.id.act_team_user_detail_lv);


        teamInsLv.setOnItemClickListener(this);
        // Paging starts off; requestContribute enables PULL_FROM_END once 20 or more orders are
        // loaded.
        teamInsLv.setMode(PullToRefreshBase.Mode.DISABLED);
        teamInsLv.setOnRefreshListener(this);

        defaultView = (DefaultView) findViewById(R.id.act_team_user_detail_dv);
        tagView = (TextView) findViewById(R.id.act_team_user_detail_tag);
    }

    @Override
    protected void initTitle() {
        super.initTitle();

        registerTitleBack();
    }

    @Override
    protected void initData() {
        super.initData();

        // Without this extra the header stays unfilled and no request is made.
        if (getIntent().hasExtra(EXTRA_TEAM_USER)){

            teamUser = (TeamSum.TeamUser)getIntent().getExtras().get(EXTRA_TEAM_USER);

            nameTv.setText(teamUser.name);
            setTitleContent(teamUser.name);

            countTv.setText(teamUser.child_count + "人");
            moneyTv.setText(teamUser.money);
            // Larger blue text with the compound drawables cleared makes the header amount look
            // different from the row style.
            moneyTv.setTextSize(18);

            // Context.getColor exists from API 23; older versions fall back to Resources.getColor.
            if (Build.VERSION.SDK_INT >= 23){
                moneyTv.setTextColor(getColor(R.color.text_color_blue));
            }else{
                moneyTv.setTextColor(getResources().getColor(R.color.text_color_blue));
            }

            moneyTv.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);

            if (nameTv != null) avatarIv.showIcon(2, teamUser.avatar, teamUser.name);

            // Same rule as the profit list rows: the current user sees the label instead of the
            // member count.
            if (App.getsInstance().getUser_2().mid.equals(teamUser.current_mid)){
                labelTv.setVisibility(View.VISIBLE);
                countTv.setVisibility(View.GONE);
            }else{
                labelTv.setVisibility(View.GONE);
                countTv.setVisibility(View.VISIBLE);
            }

            requestContribute();

        }

    }

    private void requestContribute(){

        // Requests page currPage of the member's contributions for teamUser.time and current_mid;
        // the callback merges the result into teamInsOrders.
        FriendApi.teamSumContribute(teamUser.time, teamUser.current_mid, currPage, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {

                // Ends any running pull indicator before the result is handled.
                teamInsLv.onRefreshComplete();

                TeamIns teamIns = (TeamIns) obj;

                if (teamIns.list.size() > 0){

                    // Later pages are appended. While nothing is held, the response object itself
                    // is adopted. The adapter still sees it because it reads the field on each
                    // call.
                    if (teamInsOrders.list.size() > 0){
                        teamInsOrders.list.addAll(teamIns.list);
                    }else{
                        teamInsOrders = teamIns;
                    }

                }else{

                    // An empty later page undoes the increment from onPullUpToRefresh, so the next
                    // pull asks for the same page again. For example, if page 2 is empty: the "no
                    // more data" toast shows, currPage goes back to 1, and the next pull requests
                    // page 2 again.
                    if (currPage > 1){
                        UIUtils.toastShort("无更多数据");
                        currPage --;
                    }

                }

                initAdapter();

                // For example, a first page of 20 orders enables pulling from the end, while a
                // first page of 12 leaves paging off. Nothing here switches the mode back to
                // DISABLED.
                if (teamInsOrders.list.size() >= 20){
                    teamInsLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }

                // With no orders at all, the "no contributions yet" placeholder shows and the tag
                // view is hidden.
                if (teamInsOrders.list.size() == 0) {
                    defaultView.showView("暂无贡献", R.mipmap.img_information_none);
                    tagView.setVisibility(View.GONE);
                }else{
                    defaultView.hideView();
                }

            }
        });

    }

    private void initAdapter(){

        // The first call attaches the adapter; later calls only notify it, and BaseAdapter passes
        // the change on to the list.
        if (teamInsOrderAdapter == null){

            teamInsOrderAdapter = new TeamUserDetailAct.TeamInsOrderAdapter();
            teamInsLv.setAdapter(teamInsOrderAdapter);

        }else{

            teamInsOrderAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // ListView positions count header views, including any that the pull-to-refresh wrapper
        // adds, so they are subtracted to get an index into the orders. A tap on a header gives a
        // negative p and is ignored.
        int p = position - teamInsLv.getRefreshableView().getHeaderViewsCount();

        if (teamInsOrders.list.size() > p && p >= 0){
            startActivity(new Intent(this, TeamInsOrderDetailAct.class).putExtra("EXTRA_INS_ORDER", teamInsOrders.list.get(p)).putExtra("EXTRA_MID", teamUser.current_mid));
        }

    }

    /**
     * Only the DISABLED and PULL_FROM_END modes are ever set, so no pull-down request is expected
     * here.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        // Advances the page before requesting; requestContribute rolls it back if the page is
        // empty.
        currPage ++;
        requestContribute();
    }

    /**
     * Reads the activity's teamInsOrders field on every call, so replacing or appending to it
     * shows up after notifyDataSetChanged.
     */
    class TeamInsOrderAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return teamInsOrders.list.size();
        }

        @Override
        public TeamIns.TeamInsOrder getItem(int position) {
            return teamInsOrders.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            if (convertView == null) {

                convertView = LayoutInflater.from(TeamUserDetailAct.this).inflate(R.layout.item_team_user_view, null);
                viewHolder = new ViewHolder();

                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_team_user_name_tv);
                viewHolder.countTv = (TextView) convertView.findViewById(R.id.item_team_user_count_tv);
                viewHolder.moneyTv = (TextView) convertView.findViewById(R.id.item_team_user_money_tv);
                viewHolder.labelTv = (TextView) convertView.findViewById(R.id.item_team_user_label_tv);
                viewHolder.avatarIv = (UserIconView) convertView.findViewById(R.id.item_team_user_avatar_iv);

                convertView.setTag(viewHolder);

            } else {

                viewHolder = (ViewHolder) convertView.getTag();
            }

            TeamIns.TeamInsOrder insOrder = getItem(position);

            viewHolder.nameTv.setText(insOrder.title);
            // The order row reuses the member layout. The title goes in the name slot, and
            // success_at is turned into a long and formatted as yyyy-MM-dd HH:mm:ss in the count
            // slot.
            viewHolder.countTv.setText(TimeUtils.getDateToString(Long.valueOf(insOrder.success_at), "yyyy-MM-dd HH:mm:ss"));
            viewHolder.moneyTv.setText(insOrder.spread_money);
            // Orders have no avatar, so the icon view is hidden.
            viewHolder.avatarIv.setVisibility(View.GONE);

            return convertView;
        }

        /**
         * Caches a row's subviews via setTag so that recycled views skip findViewById.
         */
        class ViewHolder {

            public TextView nameTv;
            public TextView countTv;
            public TextView moneyTv;
            public TextView labelTv;
            public UserIconView avatarIv;

        }

    }
}
