// Stand-in for the Alibaba mobile IM SDK's contacts screen UI advice (com.alibaba.mobileim.aop.custom.IMContactsUI).
// The stand-in has no contacts screen, so nothing asks for this title.
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;

public class IMContactsUI {

    public IMContactsUI(Pointcut pointcut) {
    }

    public View getCustomTitle(Fragment fragment, Context context, LayoutInflater inflater) {
        return null;
    }
}
