/*
 * Shows the add-friend menu and sends each row tap to its target: user search, the user's own QR
 * code, phone contacts, or an invite share. onClick switches on the tapped view's id. Every branch
 * except search first checks the login state; when logged out it hands off to the login flow and
 * returns without opening anything.
 */
package com.lordemex.channel.activity.friend.newfriend;

import android.content.Intent;
import android.view.View;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.app.App;
import com.lordemex.channel.thirdparty.share.ShareUtils;

public class AddFriendAct extends BaseActivity {

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("添加好友");
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_add_friend);
        // All four rows use this activity as their listener, so every tap lands in onClick below
        // and is told apart only by view id.
        findViewById(R.id.act_add_friend_code_item).setOnClickListener(this);
        findViewById(R.id.act_add_friend_phone_item).setOnClickListener(this);
        findViewById(R.id.act_add_friend_search_et).setOnClickListener(this);
        findViewById(R.id.act_add_friend_invite_item).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);

        switch (v.getId()) {
            // Search opens without a login check, unlike the other three rows.
            case R.id.act_add_friend_search_et:
                startActivity(new Intent(this, SearchUserAct.class));
                break;
            case R.id.act_add_friend_code_item:
                if (!App.getsInstance().isLogin()) {
                    App.getsInstance().goLogin();
                    return;
                }
                startActivity(new Intent(this, MyQrCodeAct.class));
                break;
            case R.id.act_add_friend_phone_item:
                if (!App.getsInstance().isLogin()) {
                    App.getsInstance().goLogin();
                    return;
                }
                startActivity(new Intent(this, PhoneContactsAct.class));

                break;
            case R.id.act_add_friend_invite_item:

                if (!App.getsInstance().isLogin()) {
                    App.getsInstance().goLogin();
                    return;
                }
                // The invite link and image come from the logged-in account, which the guard above
                // requires; 1 and 2 are the channel codes handed to ShareUtils.
                ShareUtils.Builder builder = new ShareUtils.Builder();
                builder.setTitle("好友邀请")
                        .setShareText("我正在武曲星赚大钱，这么好的事情，别说我没有告诉你！")
                        .setUrl(App.getsInstance().getUser_2().invite_url)
                        .setImageUrl(App.getsInstance().getUser_2().avatar)
                        .build().share(AddFriendAct.this, new int[] {1, 2});
                break;
            default:
                break;
        }
    }
}
