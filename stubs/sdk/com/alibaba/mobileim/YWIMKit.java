// Stand-in for the Alibaba mobile IM SDK's kit (com.alibaba.mobileim.YWIMKit): the entry to one account's core,
// services and the stand-in chat screen (ui.WxChattingActivity).
package com.alibaba.mobileim;

import android.content.Intent;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.ui.WxChattingActivity;

public class YWIMKit {
    private final String appKey;
    private final YWIMCore imCore;
    private IYWContactHeadClickCallback headClickCallback;
    private int shortcutBadger;

    private final IYWContactService contactService = new IYWContactService() {
        @Override
        public void setContactHeadClickCallback(IYWContactHeadClickCallback callback) {
            headClickCallback = callback;
        }

        @Override
        public IYWContact getContactProfileInfo(String userId, String appKey) {
            return YWServer.getProfile(userId, appKey);
        }
    };

    YWIMKit(String appKey) {
        this.appKey = appKey;
        imCore = new YWIMCore();
    }

    public YWIMCore getIMCore() {
        return imCore;
    }

    public IYWLoginService getLoginService() {
        return imCore.loginService;
    }

    public IYWConversationService getConversationService() {
        return imCore.getConversationService();
    }

    public IYWContactService getContactService() {
        return contactService;
    }

    /** The stand-in screen's avatar click callback (set through the contact service), or null. */
    public IYWContactHeadClickCallback getContactHeadClickCallback() {
        return headClickCallback;
    }

    /** The logged-in user's conversation list. */
    public Intent getConversationActivityIntent() {
        return new Intent(YWServer.context(), WxChattingActivity.class)
                .putExtra(WxChattingActivity.EXTRA_OWNER, imCore.getLoginUserId())
                .putExtra(WxChattingActivity.EXTRA_APP_KEY, appKey);
    }

    /** The logged-in user's chat with userId. */
    public Intent getChattingActivityIntent(String userId, String appKey) {
        return new Intent(YWServer.context(), WxChattingActivity.class)
                .putExtra(WxChattingActivity.EXTRA_OWNER, imCore.getLoginUserId())
                .putExtra(WxChattingActivity.EXTRA_PEER, userId)
                .putExtra(WxChattingActivity.EXTRA_APP_KEY, appKey != null ? appKey : this.appKey);
    }

    /** The launcher badge count; the stand-in only keeps it. */
    public void setShortcutBadger(int count) {
        shortcutBadger = count;
    }

    public int getShortcutBadger() {
        return shortcutBadger;
    }
}
