// Stand-in for the Alibaba mobile IM SDK's message (com.alibaba.mobileim.conversation.YWMessage).
// Plain fields only, so Gson can serialise it.
package com.alibaba.mobileim.conversation;

public class YWMessage {
    private long msgId;
    private String authorUserId;
    private String authorAppKey;
    private long time;
    private YWMessageBody messageBody;

    public YWMessage(long msgId, String authorUserId, String authorAppKey, long time, String content) {
        this.msgId = msgId;
        this.authorUserId = authorUserId;
        this.authorAppKey = authorAppKey;
        this.time = time;
        this.messageBody = new YWMessageBody(content);
    }

    public long getMsgId() {
        return msgId;
    }

    public String getAuthorUserId() {
        return authorUserId;
    }

    public String getAuthorAppKey() {
        return authorAppKey;
    }

    /** Milliseconds. */
    public long getTime() {
        return time;
    }

    public YWMessageBody getMessageBody() {
        return messageBody;
    }
}
