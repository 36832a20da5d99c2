// Stand-in for the Alibaba mobile IM SDK's contact object (the SDK's own IYWContact implementation).
// Plain fields only, so Gson can serialise it.
package com.alibaba.mobileim.contact;

public class YWContactInfo implements IYWContact {
    private String userId;
    private String appKey;
    private String showName;
    private String avatarPath;

    public YWContactInfo(String userId, String appKey, String showName, String avatarPath) {
        this.userId = userId;
        this.appKey = appKey;
        this.showName = showName;
        this.avatarPath = avatarPath;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getShowName() {
        return showName;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public String getAvatarPath() {
        return avatarPath;
    }
}
