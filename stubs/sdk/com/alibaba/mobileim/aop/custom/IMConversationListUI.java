// Stand-in for the Alibaba mobile IM SDK's conversation list UI advice
// (com.alibaba.mobileim.aop.custom.IMConversationListUI), the base of the app's IMListUI.
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;

public class IMConversationListUI {

    public IMConversationListUI(Pointcut pointcut) {
    }

    /** The conversation list's title bar; null keeps the stand-in's own title. */
    public View getCustomConversationListTitle(Fragment fragment, Context context, LayoutInflater inflater) {
        return null;
    }
}
