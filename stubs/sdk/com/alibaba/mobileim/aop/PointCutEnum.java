// Stand-in for the Alibaba mobile IM SDK's AOP join points (com.alibaba.mobileim.aop.PointCutEnum).
package com.alibaba.mobileim.aop;

public enum PointCutEnum implements Pointcut {
    CONVERSATION_FRAGMENT_UI_POINTCUT,
    CHATTING_FRAGMENT_UI_POINTCUT,
    NOTIFICATION_POINTCUT,
    CONTACTS_UI_POINTCUT,
    CHATTING_FRAGMENT_OPERATION_POINTCUT
}
