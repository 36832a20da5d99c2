/*
 * Binds phone contacts to list rows with letter section headers, a check mark in choose mode and a
 * friend action button on each row. getView fills each row from the Contacts list. getStatusStr
 * turns a row's status into button text and a click handler. requestFollowFriend either shares an
 * invite or calls the follow API, then updates the row and the local tables. setFriends only
 * replaces the list and does not trigger a redraw.
 */
package com.lordemex.channel.activity.friend.newfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.dao.Contacts;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.friend.myfriend.FriendListAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.http.api.FriendApi;
import com.lordemex.channel.thirdparty.share.ShareUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.UserIconView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseAdapter {
    private final String TAG = "[ContactsAdapter]";

    private List<Contacts> friends = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private boolean isFirstCB;

    /**
     * Returns the live list, so changes made through it show up at the next redraw.
     */
    public List<Contacts> getFriends() {
        return friends;
    }

    public void setFirstCB(boolean firstCB) {
        isFirstCB = firstCB;
    }

    public ContactsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Contacts getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null list is ignored and the previous one kept; otherwise the given list itself is held.
     */
    public void setFriends(List<Contacts> friends) {
        if (friends != null)
            this.friends = friends;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Holder pattern: views are looked up once per inflated row and reused through the tag on
        // recycled rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact, parent, false);
            holder = new ViewHolder();

            holder.typeCharTv = (TextView) convertView.findViewById(R.id.item_friend_type_tv);
            holder.avatar = (UserIconView) convertView.findViewById(R.id.item_friend_icon_iv);
            holder.friendNameTv = (TextView) convertView.findViewById(R.id.item_friend_name_iv);
            holder.friendNickNameTv = (TextView) convertView.findViewById(R.id.item_friend_nick_name_tv);
            holder.friendStatusBtn = (Button) convertView.findViewById(R.id.item_contact_status_btn);
            holder.cbImg = (ImageView) convertView.findViewById(R.id.item_contact_cb_img);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Contacts friendInfo = getItem(position);
        holder.avatar.showIcon(2, friendInfo.getUserIconPath(), friendInfo.getUserName());
        holder.friendNameTv.setText(friendInfo.getUserName());


        String currentStr = friendInfo.getUserNameFirst() + "";
        String previewStr;

        // A header shows when the first letter differs from the row above, and position 0 compares
        // against a space. For example, first letters A, A, B put headers on rows 0 and 2 only. A
        // null first letter becomes "null" here, so it never equals its neighbour's null.
        if (position - 1 >= 0) {
            previewStr = getItem(position - 1).getUserNameFirst();
        } else {
            previewStr = " ";
        }

        if (!currentStr.equals(previewStr)) {
            holder.typeCharTv.setVisibility(View.VISIBLE);
            holder.typeCharTv.setText(friendInfo.getUserNameFirst());
        } else {
            holder.typeCharTv.setVisibility(View.GONE);
        }
        // A non-empty nickname marks a platform user and is shown with a prefix; otherwise the
        // mobile number takes its place.
        if (friendInfo.getUserNickName() != null && !"".equals(friendInfo.getUserNickName())) {
            //会员用户
            holder.friendNickNameTv.setText("平台用户：" + friendInfo.getUserNickName());
            holder.friendNickNameTv.setVisibility(View.VISIBLE);
        } else {
            //非会员用户
            holder.friendNickNameTv.setText(friendInfo.getUserMobile());
        }

        // Rows with isInput true always show as checked, whatever isCb holds; other rows follow
        // isCb.
        if(friendInfo.getIsInput() != null && friendInfo.getIsInput()) {
            holder.cbImg.setImageResource(R.mipmap.ic_checkbox_s);
        } else if (friendInfo.isCb) {
                holder.cbImg.setImageResource(R.mipmap.ic_checkbox_s);
            } else {
                holder.cbImg.setImageResource(R.mipmap.ic_checkbox_n);
        }
        // Check marks when choosing (setFirstCB(true)), else the friend button once a status is known.
        holder.cbImg.setVisibility(isFirstCB ? View.VISIBLE : View.GONE);
        holder.friendStatusBtn.setVisibility(isFirstCB || friendInfo.getFriendStatus() == null ? View.GONE : View.VISIBLE);
        // Keeps the button from taking focus so the row itself can still receive list item clicks.
        holder.friendStatusBtn.setFocusable(false);
        if (friendInfo.getFriendStatus() != null) holder.friendStatusBtn.setText(getStatusStr(friendInfo.getFriendStatus(), holder.friendStatusBtn, position));

        return convertView;
    }


    /**
     * Maps the status to a label and enabled state: -1 invite, 0 and 1 add, 2 added (disabled), 3
     * self (disabled). Any other value gives an empty label and keeps the enabled state from the
     * recycled row.
     */
    private String getStatusStr(final int friendStatus, final Button statusBtn, final int position) {
        String statusStr = "";
        if (friendStatus == -1) {//没参与注册，不是会员
            statusStr = "邀请";
            statusBtn.setEnabled(true);
        } else if (friendStatus == 0) {//已注册 未申请
            statusStr = "添加";
            statusBtn.setEnabled(true);
        } else if (friendStatus == 1) {//已经发送
            statusStr = "添加";
            statusBtn.setEnabled(true);
        } else if (friendStatus == 2) {//已经是好友
            statusStr = "已添加";
            statusBtn.setEnabled(false);
        } else if (friendStatus == 3) {// 本人
            statusStr = "本人";
            statusBtn.setEnabled(false);
        }
        // The status is stored on the button and read back at click time. The listener is replaced
        // on every bind, so it always carries this row's position.
        statusBtn.setTag(friendStatus);
        statusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int status = (Integer) v.getTag();
                requestFollowFriend(position, status);
            }
        });

        return statusStr;
    }

    /**
     * Status -1 shares the invite link to this contact's mobile number on channel 3. This casts
     * the context, so the adapter must be built with an Activity.
     */
    private void requestFollowFriend(final int position, final int status) {
        if (-1 == status) {
            ShareUtils.Builder builder = new ShareUtils.Builder();
            builder.setTitle("title")
                    .setShareText("content")
                    .setShareText("我正在武曲星赚大钱，这么好的事情，别说我没有告诉你！")
                    .setUrl(App.getsInstance().getUser_2().invite_url)
                    .setPhoneNum(getItem(position).getUserMobile())
                    .build()
                    .share((Activity) context, new int[]{3});
        } else {
            String uid = getItem(position).getMId();
            // Any other status sends a follow request for the contact's mId; the callback indexes
            // the list by the position captured at bind time.
            FriendApi.getInstance().followFriend(uid, new AsyncCallback() {
                @Override
                public void onSuccess(Object obj) {
                    Account li = (Account) obj;
                    // The returned friend_status decides the outcome. 1 marks the request as sent.
                    // 2 marks the friendship, records a read status-2 new-friend entry, calls
                    // FriendListAct.updateFriendDB and broadcasts the refresh action. Other values
                    // only redraw.
                    if (li.friend_status == 1) {//发送邀请
                        UIUtils.toastShort("发送成功");
                        getItem(position).setFriendStatus(1);
                    } else if (li.friend_status == 2) {//添加成功
                        UIUtils.toastShort("添加成功");
                        getItem(position).setFriendStatus(2);
                        NewFriendAct.updateNewFriendDB(li, 2, 1);
                        FriendListAct.updateFriendDB(li);
                        context.sendBroadcast(new Intent().setAction("user_del_friend_action"));//刷新好友列表
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    private class ViewHolder {
        private UserIconView avatar;
        private TextView friendNameTv, friendNickNameTv, typeCharTv;
        private Button friendStatusBtn;
        private ImageView cbImg;
    }

}
