// Stand-in for the Umeng share SDK's global settings (com.umeng.socialize.Config).
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
