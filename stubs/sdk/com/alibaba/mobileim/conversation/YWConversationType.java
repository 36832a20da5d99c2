// Stand-in for the Alibaba mobile IM SDK's conversation type (com.alibaba.mobileim.conversation.YWConversationType).
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
    P2P
}
