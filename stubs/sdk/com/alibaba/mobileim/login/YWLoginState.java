// Stand-in for the Alibaba mobile IM SDK's login state (com.alibaba.mobileim.login.YWLoginState).
package com.alibaba.mobileim.login;

public enum YWLoginState {
    idle, logining, success, disconnect
}
