/*
 * Replaces the conversation list's title with the app's BaseTitle. The SDK passes in the fragment,
 * context and inflater, and the inflater is not used.
 */
package com.lordemex.channel.thirdparty.im;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.lordemex.channel.activity.base.BaseTitle;

/**
 * Conversation list UI advice (bound by IMControl.iniOpenIM): the app's own title bar, "消息",
 * whose back closes the list.
 */
public class IMListUI extends IMConversationListUI {

    public IMListUI(Pointcut pointcutToken) {
        super(pointcutToken);
    }

    @Override
    public View getCustomConversationListTitle(final Fragment fragment, Context context, LayoutInflater inflater) {
        BaseTitle title = new BaseTitle(context);
        title.setTitleContent("消息");
        title.registerLeftBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment may already be detached when the click arrives; getActivity is then
                // null and the click does nothing.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().onBackPressed();
                }
            }
        });
        return title;
    }
}
