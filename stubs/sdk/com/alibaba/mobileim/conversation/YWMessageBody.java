// Stand-in for the Alibaba mobile IM SDK's message body (com.alibaba.mobileim.conversation.YWMessageBody).
package com.alibaba.mobileim.conversation;

public class YWMessageBody {
    private String content;

    public YWMessageBody(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
