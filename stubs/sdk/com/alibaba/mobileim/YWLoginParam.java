// Stand-in for the Alibaba mobile IM SDK's login parameters (com.alibaba.mobileim.YWLoginParam).
package com.alibaba.mobileim;

public class YWLoginParam {
    private String userId;
    private String password;

    public static YWLoginParam createLoginParam(String userId, String password) {
        YWLoginParam param = new YWLoginParam();
        param.userId = userId;
        param.password = password;
        return param;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }
}
