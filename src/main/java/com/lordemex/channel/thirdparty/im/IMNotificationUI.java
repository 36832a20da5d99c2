/*
 * Customizes the IM library's notifications by returning a fixed application name from getAppName.
 */
package com.lordemex.channel.thirdparty.im;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;

public class IMNotificationUI extends IMNotification {

    public IMNotificationUI(Pointcut pointcutToken) {
        super(pointcutToken);
    }

    @Override
    public String getAppName() {
        return "示例应用";
    }
}
