/*
 * Network and display queries on the application context. The three network checks share
 * activeNetwork, which returns null when the context or the ConnectivityManager is absent or no
 * network is active. Each check then answers false.
 */
package com.lordemex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.WindowManager;

import com.lordemex.app.BaseApplication;

/**
 * Network state and display of the device.
 */
public class MobileUtil {

    private static NetworkInfo activeNetwork() {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean hasNetwork() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWIFI() {
        NetworkInfo info = activeNetwork();
        // Tests the network type alone, without the connected state that hasNetwork checks.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * A mobile connection through the China Mobile WAP gateway (APN "cmwap").
     */
    public static boolean isCMWAP() {
        NetworkInfo info = activeNetwork();
        // equalsIgnoreCase is called on the literal, so a null extra info simply gives false.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                && "cmwap".equalsIgnoreCase(info.getExtraInfo());
    }

    public static Display getDisplay() {
        // Uses the application context's WindowManager, so this is the default display and not one
        // tied to an activity.
        WindowManager wm = (WindowManager) BaseApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }
}
