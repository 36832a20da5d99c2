// Stand-in for the Alibaba mobile IM SDK's notification advice (com.alibaba.mobileim.aop.custom.IMNotification).
// The stand-in posts no notifications of its own (the app's push listener does), so nothing asks for this.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

public class IMNotification {

    public IMNotification(Pointcut pointcut) {
    }

    public String getAppName() {
        return null;
    }
}
