// Stand-in for the Alibaba mobile IM SDK's chat and conversation list screens: one small screen, built in code,
// that YWIMKit.getChattingActivityIntent (a chat, EXTRA_PEER set) and getConversationActivityIntent (the list)
// open. Its content is a WxChattingFragment, the Fragment that the app's AOP advices receive.
package com.alibaba.mobileim.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class WxChattingActivity extends FragmentActivity {
    /** The logged-in user whose conversations show. */
    public static final String EXTRA_OWNER = "ywim_owner";
    /** The chat's peer; absent for the conversation list. */
    public static final String EXTRA_PEER = "ywim_peer";
    public static final String EXTRA_APP_KEY = "ywim_app_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            WxChattingFragment fragment = new WxChattingFragment();
            Bundle args = getIntent().getExtras();
            fragment.setArguments(args != null ? args : new Bundle());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
