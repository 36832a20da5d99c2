// Stand-in for the Alibaba mobile IM SDK's one-to-one push listener (com.alibaba.mobileim.IYWP2PPushListener).
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;

public interface IYWP2PPushListener {
    /** A message delivered to the logged-in user; the contact is its sender. */
    void onPushMessage(IYWContact contact, YWMessage message);
}
