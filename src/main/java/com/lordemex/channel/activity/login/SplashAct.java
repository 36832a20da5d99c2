/*
 * Shows the splash layout for 1500 ms, then opens MainAct if App reports a logged-in user or
 * LoginAct otherwise, and finishes itself so Back does not return to it.
 */
package com.lordemex.channel.activity.login;

import android.content.Intent;
import android.os.Handler;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.app.App;

// 启动页面
public class SplashAct extends BaseActivity {

    private final static int SPLASH_TIME = 1500; // 启动页面默认时间

    private Handler mHandler = new Handler();

    @Override
    protected void initTitle() {
        super.initTitle();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_splash);
    }

    @Override
    protected void initData() {
        super.initData();
        // The delay runs on mHandler so onDestroy can cancel it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (App.getsInstance().isLogin()) {
                    startActivity(new Intent(SplashAct.this, MainAct.class));
                } else {
                    startActivity(new Intent(SplashAct.this, LoginAct.class));
                }
                finish();
            }
        }, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        // Removing every pending callback stops the delayed jump if the splash closes before 1500
        // ms have passed, so no screen is opened from a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
