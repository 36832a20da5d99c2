// Stand-in for the Alibaba mobile IM SDK's contact (com.alibaba.mobileim.contact.IYWContact).
package com.alibaba.mobileim.contact;

public interface IYWContact {
    String getUserId();

    String getShowName();

    String getAppKey();

    String getAvatarPath();
}
