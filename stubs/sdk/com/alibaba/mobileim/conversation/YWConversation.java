// Stand-in for the Alibaba mobile IM SDK's conversation (com.alibaba.mobileim.conversation.YWConversation):
// one user's one-to-one conversation with a peer, held in memory by YWServer.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.YWContactInfo;

import java.util.ArrayList;
import java.util.List;

public class YWConversation {
    private String conversationId;
    private YWP2PConversationBody conversationBody;
    private List<YWMessage> messages = new ArrayList<YWMessage>();
    private int unreadCount;

    public YWConversation(String peerUserId, String appKey) {
        conversationId = peerUserId;
        conversationBody = new YWP2PConversationBody(new YWContactInfo(peerUserId, appKey, null, null));
    }

    public String getConversationId() {
        return conversationId;
    }

    public YWConversationType getConversationType() {
        return YWConversationType.P2P;
    }

    public YWConversationBody getConversationBody() {
        return conversationBody;
    }

    public synchronized String getLatestContent() {
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getMessageBody().getContent();
    }

    public synchronized long getLatestTimeInMillisecond() {
        return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).getTime();
    }

    public synchronized int getUnreadCount() {
        return unreadCount;
    }

    /** A copy of the messages, oldest first. */
    public synchronized List<YWMessage> getMessages() {
        return new ArrayList<YWMessage>(messages);
    }

    /** Used by YWServer. */
    public synchronized void add(YWMessage message, boolean unread) {
        messages.add(message);
        if (unread) unreadCount++;
    }

    /** Used by YWServer; true when the count changed. */
    public synchronized boolean markRead() {
        boolean changed = unreadCount != 0;
        unreadCount = 0;
        return changed;
    }
}
