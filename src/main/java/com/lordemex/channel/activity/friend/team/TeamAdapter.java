/*
 * Binds TeamSum.TeamUser items to item_team_user_view rows for both TeamAct and TeamListAct.
 * setTeamUsers keeps the caller's list itself, so callers change that list and then call
 * notifyDataSetChanged. getView recycles rows through a ViewHolder stored in the view's tag. It
 * marks the row whose current_mid matches the signed-in user's mid.
 */
package com.lordemex.channel.activity.friend.team;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.TeamSum;
import com.lordemex.channel.view.UserIconView;

import java.util.ArrayList;
import java.util.List;

public class TeamAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Starts empty so getCount returns 0 before setTeamUsers is called.
     */
    private List<TeamSum.TeamUser> teamUsers = new ArrayList<>();

    TeamAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the reference, not a copy; later edits to the caller's list show after
     * notifyDataSetChanged.
     */
    public void setTeamUsers(List<TeamSum.TeamUser> teamUsers) {
        this.teamUsers = teamUsers;
    }

    @Override
    public int getCount() {
        return teamUsers.size();
    }

    @Override
    public TeamSum.TeamUser getItem(int position) {
        return teamUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the user.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are looked up once per new row and cached in the tag; recycled rows reuse
        // the cached holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_team_user_view, null);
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

        TeamSum.TeamUser teamUser = getItem(position);

        viewHolder.nameTv.setText(teamUser.name);
        // Renders the child count with a 人 suffix, e.g. 3 becomes "3人".
        viewHolder.countTv.setText(teamUser.child_count + "人");
        viewHolder.moneyTv.setText(teamUser.money);
        if (viewHolder.nameTv != null) {
            viewHolder.avatarIv.showIcon(2, teamUser.avatar, teamUser.name);
        }
        // The signed-in user's own row shows the label and hides the count; other rows do the
        // reverse. Both branches set both views because a recycled row would otherwise keep the
        // previous row's state.
        if (App.getsInstance().getUser_2().mid.equals(teamUser.current_mid)) {
            viewHolder.labelTv.setVisibility(View.VISIBLE);
            viewHolder.countTv.setVisibility(View.GONE);
        } else {
            viewHolder.labelTv.setVisibility(View.GONE);
            viewHolder.countTv.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        public TextView nameTv;
        public TextView countTv;
        public TextView moneyTv;
        public TextView labelTv;
        public UserIconView avatarIv;
    }
}
