// Stand-in for the Umeng share SDK's platform keys (com.umeng.socialize.PlatformConfig). The stand-in only keeps them.
package com.umeng.socialize;

public class PlatformConfig {
    public static String weixinAppId;
    public static String weixinAppSecret;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }
}
