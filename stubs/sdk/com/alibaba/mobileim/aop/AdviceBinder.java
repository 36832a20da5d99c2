// Stand-in for the Alibaba mobile IM SDK's AOP registry (com.alibaba.mobileim.aop.AdviceBinder): the app binds its
// custom UI classes to join points; the stand-in screen (ui.WxChattingActivity) makes one of each per screen.
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {
    private static final Map<PointCutEnum, Class<?>> advices = new EnumMap<PointCutEnum, Class<?>>(PointCutEnum.class);

    public static synchronized void bindAdvice(PointCutEnum pointcut, Class<?> adviceClass) {
        advices.put(pointcut, adviceClass);
    }

    /** A new instance of the class bound to the join point (made with its (Pointcut) constructor), or null. */
    public static Object newAdvice(PointCutEnum pointcut) {
        Class<?> cls;
        synchronized (AdviceBinder.class) {
            cls = advices.get(pointcut);
        }
        if (cls == null) return null;
        try {
            return cls.getConstructor(Pointcut.class).newInstance(pointcut);
        } catch (Exception e) {
            throw new IllegalStateException("cannot make advice " + cls.getName(), e);
        }
    }
}
