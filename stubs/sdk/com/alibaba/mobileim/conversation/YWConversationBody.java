// Stand-in for the Alibaba mobile IM SDK's conversation body (com.alibaba.mobileim.conversation.YWConversationBody).
package com.alibaba.mobileim.conversation;

public class YWConversationBody {
}
