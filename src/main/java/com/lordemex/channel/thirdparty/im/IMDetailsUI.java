/*
 * Builds the chat page's title bar once per instance and caches it. For one-to-one chats it first
 * shows a name held locally. That is the contact's show name, or else the name from the contact
 * service profile. An async user lookup then overwrites the title with the account name from the
 * server. The title and id fields are shared between the synchronous setup and that callback.
 * Every conversation type gets a back button that calls the activity's back handling.
 */
package com.lordemex.channel.thirdparty.im;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.bean.entity.BaseInfo;
import com.lordemex.channel.http.api.UserApi;
import com.lordemex.channel.utils.XLog;
import com.lordemex.util.AsyncCallback;

public class IMDetailsUI extends IMChattingPageUI {

    /**
     * This is created on the first call and returned as-is afterwards, so later calls never
     * rebuild it or reload the title.
     */
    private BaseTitle titleView;
    private String title = "";
    /**
     * The peer's user id; it stays "" for chats that are not one-to-one, and is sent to the server
     * lookup.
     */
    private String id = "";

    public IMDetailsUI(Pointcut pointcutToken) {
        super(pointcutToken);
    }

    @Override
    public View getCustomTitleView(final Fragment fragment, final Context context, LayoutInflater layoutInflater, YWConversation ywConversation) {
        if (titleView == null) {
            titleView = new BaseTitle(context);
            // Only P2P conversations get a title; other types get a bar with just the back action.
            if (ywConversation.getConversationType() == YWConversationType.P2P) {
                YWP2PConversationBody conversationBody = (YWP2PConversationBody) ywConversation.getConversationBody();
                XLog.d("IMDetailsUI", BaseInfo.gson.toJson(conversationBody));

                id = conversationBody.getContact().getUserId();
                // The show name on the conversation's contact is preferred. Otherwise the profile
                // is fetched by user id and app key.
                if (!TextUtils.isEmpty(conversationBody.getContact().getShowName())) {
                    title = conversationBody.getContact().getShowName();
                } else {
                    YWIMKit imKit = IMControl.getInstance().getIMKit();
                    IYWContact contact = imKit.getContactService().getContactProfileInfo(conversationBody.getContact().getUserId(), conversationBody.getContact().getAppKey());
                    XLog.d("IMDetailsUI", BaseInfo.gson.toJson(contact));
                    // The profile is adopted only when it carries a non-empty user id; otherwise
                    // the title stays as it was, initially "".
                    if (!TextUtils.isEmpty(contact.getUserId())) {
                        id = contact.getUserId();
                        title = contact.getShowName();
                    }
                }
                // The local name is set now so the bar is not blank while the server request is
                // pending.
                titleView.setTitleContent(title);
                // Only success is handled: the account's name replaces the title. On failure the
                // local name remains.
                UserApi.getUserMessage(id, new AsyncCallback() {
                    @Override
                    public void onSuccess(Object content) {
                        Account account = (Account) content;
                        title = account.name;
                        XLog.d("IMDetailsUI title ", title);
                        titleView.setTitleContent(title);
                    }
                });
            }
            titleView.registerLeftBack(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    fragment.getActivity().onBackPressed();
                }
            });
        }
        return titleView;
    }
}
