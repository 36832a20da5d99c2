// Stand-in for the Alibaba mobile IM SDK's process helper (com.alibaba.wxlib.util.SysUtil).
// The stand-in runs no separate IM service process, so every call is in the main process.
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

import com.alibaba.mobileim.YWServer;

public class SysUtil {

    public static void setApplication(Application application) {
        YWServer.setApplication(application);
    }

    public static boolean isTCMSServiceProcess(Context context) {
        return false;
    }

    public static boolean isMainProcess() {
        return true;
    }
}
