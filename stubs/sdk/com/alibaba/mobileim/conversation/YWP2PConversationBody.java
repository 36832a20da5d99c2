// Stand-in for the Alibaba mobile IM SDK's one-to-one conversation body
// (com.alibaba.mobileim.conversation.YWP2PConversationBody). The contact holds the peer's id and app key only;
// its name and avatar come from IYWContactService.getContactProfileInfo.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactInfo;

public class YWP2PConversationBody extends YWConversationBody {
    private YWContactInfo contact;

    public YWP2PConversationBody(YWContactInfo contact) {
        this.contact = contact;
    }

    public IYWContact getContact() {
        return contact;
    }
}
