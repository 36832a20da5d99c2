// Stand-in for the Alibaba mobile IM SDK's environment type (com.alibaba.tcms.env.YWEnvType).
package com.alibaba.tcms.env;

public enum YWEnvType {
    ONLINE
}
