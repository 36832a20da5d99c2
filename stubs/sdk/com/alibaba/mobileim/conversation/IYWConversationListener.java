// Stand-in for the Alibaba mobile IM SDK's conversation list listener (com.alibaba.mobileim.conversation.IYWConversationListener).
package com.alibaba.mobileim.conversation;

public interface IYWConversationListener {
    /** A conversation of the logged-in user got a message or was read. */
    void onItemUpdated();
}
