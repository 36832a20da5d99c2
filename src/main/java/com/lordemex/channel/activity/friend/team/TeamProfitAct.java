/*
 * Shows the team's accumulated profit: one request fetches a TeamProfit, whose money fills the
 * total at the top and whose list of monthly groups feeds an expandable list, with each group
 * holding TeamUser rows. The network callback writes into the views looked up in initView. The
 * inner adapter reads the activity's teamProfit field directly, so it is only created after that
 * field is set. Every group is expanded and group clicks are swallowed, so the rows stay visible.
 * Tapping a row opens TeamUserDetailAct for that TeamUser.
 */
package com.lordemex.channel.activity.friend.team;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.TeamProfit;
import com.lordemex.channel.bean.entity.TeamSum;
import com.lordemex.channel.http.api.FriendApi;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.channel.view.UserIconView;
import com.lordemex.util.AsyncCallback;

public class TeamProfitAct extends BaseActivity implements ExpandableListView.OnChildClickListener{

    private TextView profitSumTv;

    private DefaultView defaultView;

    private PullToRefreshExpandableListView listView;

    /**
     * A new instance replaces this one each time initAdapter runs.
     */
    private TeamProfitAdapter teamProfitAdapter;

    /**
     * Null until the first successful response; the adapter and onChildClick both index into its
     * list, so neither can be used before then.
     */
    private TeamProfit teamProfit;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_profit);

        profitSumTv = (TextView) findViewById(R.id.act_team_profit_input_tv);
        defaultView = (DefaultView) findViewById(R.id.act_team_profit_def_view);
        listView = (PullToRefreshExpandableListView) findViewById(R.id.act_team_profit_list_lv);

        // Pull-to-refresh is switched off; the data is loaded once from initData.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Removes the default expand/collapse arrow, since initAdapter keeps every group open.
        listView.getRefreshableView().setGroupIndicator(null);
        listView.getRefreshableView().setOnChildClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("累计收益明细");
    }

    @Override
    protected void initData() {
        super.initData();

        requestProfit();
    }

    private void requestProfit(){

        FriendApi.teamProfitList(new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {

                // The cast relies on teamProfitList handing back a TeamProfit.
                teamProfit = (TeamProfit) obj;

                profitSumTv.setText(teamProfit.money);

                // With an empty list no adapter is set, so the list stays blank and the
                // placeholder with the "no earnings yet" message is shown instead.
                if (teamProfit.list.size() > 0){
                    initAdapter();
                    defaultView.hideView();
                }else{
                    defaultView.showView("暂无收益", R.mipmap.img_information_none);
                }

            }

        });

    }

    private void initAdapter(){

        // The adapter keeps no DataSetObserver, so new data is shown by building a fresh adapter
        // rather than by notifying the old one.
        teamProfitAdapter = new TeamProfitAdapter();

        listView.setAdapter(teamProfitAdapter);

        // Expands each group by index so children show without a tap; for example, three months
        // give expandGroup(0), expandGroup(1) and expandGroup(2).
        for (int i = 0; i < teamProfit.list.size(); i++){
            listView.expandGroup(i);
        }

        // Returning true consumes the click, so the list never collapses a group that the loop
        // above opened.
        listView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

    }

    /**
     * groupPosition is already a group index (headers are not counted). Positions outside
     * teamProfit.list do nothing.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        int p = groupPosition;

        // Only the group index is bounds-checked; childPosition comes from a row built from that
        // same group's list.
        if (teamProfit.list.size() > p && p >= 0){
            startActivity(new Intent(this, TeamUserDetailAct.class).putExtra(TeamUserDetailAct.EXTRA_TEAM_USER, teamProfit.list.get(p).list.get(childPosition)));
        }

        // Returning false leaves the click unconsumed by this listener.
        return false;
    }


    /**
     * Reads the activity's teamProfit on every call: group i is teamProfit.list entry i (a month),
     * and its children are that month's list of TeamUser entries.
     */
    class TeamProfitAdapter implements ExpandableListAdapter{

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getGroupCount() {
            return teamProfit.list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return teamProfit.list.get(groupPosition).list.size();
        }

        @Override
        public TeamProfit.MonthProfit getGroup(int groupPosition) {
            return teamProfit.list.get(groupPosition);
        }

        @Override
        public TeamSum.TeamUser getChild(int groupPosition, int childPosition) {
            return teamProfit.list.get(groupPosition).list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            GroupView groupView;

            // Recycled views carry their GroupView in the tag, so findViewById only runs when a
            // group view is first inflated.
            if (convertView == null) {

                convertView = LayoutInflater.from(TeamProfitAct.this).inflate(R.layout.item_team_profit_group_view, null);

                groupView = new GroupView();

                groupView.nameTv = (TextView) convertView.findViewById(R.id.item_team_profit_group_name_tv);
                groupView.countTv = (TextView) convertView.findViewById(R.id.item_team_profit_group_count_tv);

                convertView.setTag(groupView);

            } else {

                groupView = (GroupView) convertView.getTag();
            }

            groupView.nameTv.setText(getGroup(groupPosition).title);
            // The month's count is shown after the "总计:" (total) prefix.
            groupView.countTv.setText("总计:" + getGroup(groupPosition).count);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            ChildView viewHolder;

            // Same holder pattern as the group view: the ChildView tag saves the lookups on reuse.
            if (convertView == null) {

                convertView = LayoutInflater.from(TeamProfitAct.this).inflate(R.layout.item_team_user_view, null);
                viewHolder = new ChildView();

                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_team_user_name_tv);
                viewHolder.countTv = (TextView) convertView.findViewById(R.id.item_team_user_count_tv);
                viewHolder.moneyTv = (TextView) convertView.findViewById(R.id.item_team_user_money_tv);
                viewHolder.labelTv = (TextView) convertView.findViewById(R.id.item_team_user_label_tv);
                viewHolder.avatarIv = (UserIconView) convertView.findViewById(R.id.item_team_user_avatar_iv);

                convertView.setTag(viewHolder);

            } else {

                viewHolder = (ChildView) convertView.getTag();
            }

            TeamSum.TeamUser teamUser = getChild(groupPosition, childPosition);

            viewHolder.nameTv.setText(teamUser.name);
            viewHolder.countTv.setText(teamUser.child_count + "人");
            viewHolder.moneyTv.setText(teamUser.money);

            if (viewHolder.nameTv != null) viewHolder.avatarIv.showIcon(2, teamUser.avatar, teamUser.name);

            // Marks the signed-in user's own row: when the App's current user mid equals the row's
            // current_mid, the label replaces the member count. Both branches set both
            // visibilities because a recycled view may still hold the other state.
            if (App.getsInstance().getUser_2().mid.equals(teamUser.current_mid)){
                viewHolder.labelTv.setVisibility(View.VISIBLE);
                viewHolder.countTv.setVisibility(View.GONE);
            }else{
                viewHolder.labelTv.setVisibility(View.GONE);
                viewHolder.countTv.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {

        }

        @Override
        public void onGroupCollapsed(int groupPosition) {

        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }

        /**
         * Holds a child row's subviews, stored on the view via setTag.
         */
        class ChildView {

            public TextView nameTv;
            public TextView countTv;
            public TextView moneyTv;
            public TextView labelTv;
            public UserIconView avatarIv;

        }

        /**
         * Holds a group row's title and count views, stored on the view via setTag.
         */
        class GroupView{

            public TextView nameTv;
            public TextView countTv;

        }
    }
}
