package com.lordemex.channel.activity.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the fragments. It declares no initView/initTitle/initData: subclasses have their own,
 * some of them private.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }
}
