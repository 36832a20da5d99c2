// Stand-in for the Alibaba mobile IM SDK's entry point (com.alibaba.mobileim.YWAPI). The IM service can't be had,
// so the kits it hands out talk to YWServer, a small replacement held in memory.
package com.alibaba.mobileim;

import android.app.Application;

public class YWAPI {

    public static void init(Application application, String appKey) {
        YWServer.setApplication(application);
        YWServer.setAppKey(appKey);
    }

    /** One kit per (userId, appKey), made on first use; the caller casts it to YWIMKit. */
    @SuppressWarnings("unchecked")
    public static <T> T getIMKitInstance(String userId, String appKey) {
        return (T) YWServer.kit(userId, appKey);
    }

    public static void enableSDKLogOutput(boolean enable) {
        YWServer.logOutput = enable;
    }
}
