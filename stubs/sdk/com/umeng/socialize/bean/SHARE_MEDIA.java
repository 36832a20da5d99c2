// Stand-in for the Umeng share SDK's platforms (com.umeng.socialize.bean.SHARE_MEDIA), each with the package of the
// app that shares for it (null for SMS: any app that takes smsto: links).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    SMS(null),
    QQ("com.tencent.mobileqq");

    private final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
