/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each call looks the
 * file up again through the application context, so it works from anywhere once BaseApplication is
 * running. Every put uses commit, so the value is written when the call returns.
 */
package com.lordemex.channel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordemex.app.BaseApplication;

/**
 * The app's settings file (BaseApplication.SYS_SETTING, "XN_SYS_SETTTING").
 */
public class PreferencesUtil {

    private static SharedPreferences sp() {
        return BaseApplication.getAppContext().getSharedPreferences(BaseApplication.SYS_SETTING, Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return sp().contains(key);
    }

    public static boolean getBoolean(String key) {
        // An unset key reads as false; getLong likewise defaults to 0.
        return sp().getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    /**
     * "" when the key is not set.
     */
    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void putString(String key, String value) {
        // commit blocks the calling thread until the write finishes, unlike apply, and its success
        // result is discarded here.
        sp().edit().putString(key, value).commit();
    }

    public static long getLong(String key) {
        return sp().getLong(key, 0);
    }

    public static long getLong(String key, long def) {
        return sp().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).commit();
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }
}
