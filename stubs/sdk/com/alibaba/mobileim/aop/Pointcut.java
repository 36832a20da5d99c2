// Stand-in for the Alibaba mobile IM SDK's AOP token (com.alibaba.mobileim.aop.Pointcut), handed to each custom
// advice's constructor.
package com.alibaba.mobileim.aop;

public interface Pointcut {
}
