// Stand-in for the Alibaba mobile IM SDK's connection listener (com.alibaba.mobileim.login.IYWConnectionListener).
package com.alibaba.mobileim.login;

public interface IYWConnectionListener {
    void onDisconnect(int code, String info);

    void onReConnecting();

    void onReConnected();
}
