/*
 * Supplies the contacts screen's custom title bar by inflating the shared title layout. It then
 * applies a blue gradient background, the heading "联系人" and an add-friend icon on the right. A tap
 * on the right area opens the login screen when the user is not logged in, and does nothing when
 * logged in.
 */
package com.lordemex.channel.thirdparty.im;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMContactsUI;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.login.LoginAct;
import com.lordemex.channel.app.App;

public class IMFriendUI extends IMContactsUI {

    public IMFriendUI(Pointcut pointcutToken) {
        super(pointcutToken);
    }

    //自定义标题栏
    @Override
    public View getCustomTitle(final Fragment fragment, final Context context, LayoutInflater layoutInflater) {
        // This parent is never attached or returned. It only lets the inflater build
        // RelativeLayout layout params from the XML attributes, since attachToRoot is false.
        ViewGroup titleRoot = new RelativeLayout(context);
        // title的根view
        RelativeLayout result = (RelativeLayout) layoutInflater.inflate(R.layout.view_title, titleRoot, false);
        result.setBackgroundResource(R.drawable.bg_gradient_blue_title);
        TextView title = (TextView) result.findViewById(R.id.title_content);
        title.setText("联系人");
        ImageView right = (ImageView) result.findViewById(R.id.title_right_image);
        right.setImageResource(R.mipmap.ic_add_friend);
        // The listener sits on the surrounding layout rather than the icon, so the whole right
        // area responds to taps.
        result.findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.getsInstance().isLogin()) {
                    context.startActivity(new Intent(context, LoginAct.class));
                }
            }
        });
        return result;
    }
}
