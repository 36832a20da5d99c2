// Stand-in for the Alibaba mobile IM SDK's avatar click callback (com.alibaba.mobileim.contact.IYWContactHeadClickCallback).
package com.alibaba.mobileim.contact;

import android.content.Context;
import android.content.Intent;

public interface IYWContactHeadClickCallback {
    Intent onDisposeProfileHeadClick(Context context, String userId, String appKey);

    Intent onShowProfileActivity(String userId, String appKey);
}
