/*
 * Adapts a caller-owned list of Account rows into follow rows. setData stores the list; getView
 * binds the name, description, avatar and a button whose state comes from friend_status. A tap
 * calls followFriend for that row's mid. The answer's status is written back into the same Account
 * object, and notifyDataSetChanged redraws, so the row changes without reloading the list. A
 * follow that results in a friend also updates the local tables and sends the shared friend-change
 * broadcast.
 */
package com.lordemex.channel.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.friend.myfriend.FriendListAct;
import com.lordemex.channel.activity.friend.newfriend.NewFriendAct;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.http.api.FriendApi;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import org.xutils.x;

import java.util.List;

/**
 * Accounts (recommended friends, search results) in item_new_friend rows, each with a follow
 * button by friend_status: 0/1 add, 2 added, 3 self.
 */
public class RecommendFriendAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and to send the broadcast after a follow.
     */
    private final Context context;
    private List<Account> list;

    public RecommendFriendAdapter(Context context) {
        this.context = context;
    }

    /** Kept by reference; null shows nothing. */
    public void setData(List<Account> list) {
        // Does not notify; callers redraw the list themselves after setting data.
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem is not reached before setData.
        return list == null ? 0 : list.size();
    }

    @Override
    public Account getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        // A Holder is built once per inflated row and travels with the recycled view, so the
        // lookups happen only on inflation.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_new_friend, parent, false);
            holder = new Holder();
            holder.avatar = (ImageView) view.findViewById(R.id.item_new_friend_avatar);
            holder.nameTv = (TextView) view.findViewById(R.id.item_new_friend_name_tv);
            holder.descTv = (TextView) view.findViewById(R.id.item_new_friend_desc_tv);
            holder.btn = (Button) view.findViewById(R.id.item_new_friend_btn);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        final Account account = getItem(position);
        // Falls back to the mobile when there is no nick name, and the description to company when
        // there is no position.
        holder.nameTv.setText(BaseActivity.isNotNull(account.nick_name) ? account.nick_name : account.mobile);
        holder.descTv.setText(BaseActivity.isNotNull(account.member_position) ? account.member_position : account.company);
        // The default avatar is set explicitly so a recycled row does not keep another account's
        // image.
        if (BaseActivity.isNotNull(account.avatar)) {
            x.image().bind(holder.avatar, account.avatar, ImageUtils.getImageOptions(2));
        } else {
            holder.avatar.setImageResource(R.mipmap.ic_default_avatar);
        }

        // A focusable button inside a row would take focus away from the row, which stops ListView
        // row clicks.
        holder.btn.setFocusable(false);
        // Only 2 and 3 disable the button; any other status, including unknown values, offers add.
        switch (account.friend_status) {
            case 2:
                holder.btn.setText("已添加");
                holder.btn.setEnabled(false);
                break;
            case 3:
                holder.btn.setText("本人");
                holder.btn.setEnabled(false);
                break;
            default:
                holder.btn.setText("添加");
                holder.btn.setEnabled(true);
                break;
        }
        // A new listener on each bind captures this row's Account, so a recycled view never
        // follows the account it showed before.
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFollow(account);
            }
        });
        return view;
    }

    private void requestFollow(final Account account) {
        FriendApi.getInstance().followFriend(account.mid, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Account li = (Account) obj;
                // Writes into the Account held by the list, so the next getView picks up the new
                // button state.
                account.friend_status = li.friend_status;
                // Only a completed friendship touches the local tables and broadcasts; a sent
                // request only shows a toast.
                if (li.friend_status == 2) {
                    UIUtils.toastShort("添加成功");
                    NewFriendAct.updateNewFriendDB(li, 2, 1);
                    FriendListAct.updateFriendDB(li);
                    context.sendBroadcast(new Intent().setAction("user_del_friend_action"));
                } else {
                    UIUtils.toastShort("发送成功");
                }
                notifyDataSetChanged();
            }
        });
    }

    private static class Holder {
        ImageView avatar;
        TextView nameTv, descTv;
        Button btn;
    }
}
