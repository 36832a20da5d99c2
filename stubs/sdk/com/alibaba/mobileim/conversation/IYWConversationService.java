// Stand-in for the Alibaba mobile IM SDK's conversation service (com.alibaba.mobileim.conversation.IYWConversationService).
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.IYWP2PPushListener;

import java.util.List;

public interface IYWConversationService {
    void addP2PPushListener(IYWP2PPushListener listener);

    void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener);

    void addConversationListener(IYWConversationListener listener);

    void removeConversationListener(IYWConversationListener listener);

    /** Sum of the logged-in user's unread counts; 0 when logged out. */
    int getAllUnreadCount();

    /** The logged-in user's conversations, latest first; empty when logged out. */
    List<YWConversation> getConversationList();
}
