// Stand-in for the Alibaba mobile IM SDK's contact service (com.alibaba.mobileim.contact.IYWContactService).
package com.alibaba.mobileim.contact;

public interface IYWContactService {
    void setContactHeadClickCallback(IYWContactHeadClickCallback callback);

    /** Never null: a user with no stored profile shows its user id as name. */
    IYWContact getContactProfileInfo(String userId, String appKey);
}
