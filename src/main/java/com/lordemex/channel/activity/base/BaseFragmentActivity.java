package com.lordemex.channel.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the screens with fragments: onCreate runs initView, initTitle and initData in that
 * order. They touch no view here, since MainAct sets its content after super.onCreate.
 */
public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initTitle();
        initData();
    }

    protected void initView() {
    }

    protected void initTitle() {
    }

    protected void initData() {
    }

    @Override
    public void onClick(View v) {
    }
}
