// Stand-in for the Alibaba mobile IM SDK's chat screen operation advice
// (com.alibaba.mobileim.aop.custom.IMChattingPageOperateion, spelt as the SDK spells it).
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

public class IMChattingPageOperateion {

    public IMChattingPageOperateion(Pointcut pointcut) {
    }

    /** A link in a message was tapped; true when the advice handled it. */
    public boolean onUrlClick(Fragment fragment, YWMessage message, String url, YWConversation conversation) {
        return false;
    }
}
