/*
 * Static getters for device model, OS release, ANDROID_ID and this app's versionName. The two that
 * need the application context return "" instead of null when the context or the value is missing.
 */
package com.lordemex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.lordemex.app.BaseApplication;

/**
 * Device and app facts for request headers and screens.
 */
public class AppUtil {

    /**
     * ANDROID_ID, or "" when the device gives none.
     */
    public static String getDeviceId() {
        Context context = BaseApplication.getAppContext();
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The installed versionName ("" when it cannot be read).
     */
    public static String getAppVersion() {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same value as getAppVersion under a second name.
     */
    public static String getVersionName() {
        return getAppVersion();
    }
}
