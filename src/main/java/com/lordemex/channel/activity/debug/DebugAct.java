/*
 * A debug settings screen with six tappable rows. One sets the global debug flag and closes. Two
 * switch the static API paths and IM app key between a test server and the live server, then end
 * the session and open login. Two open fixed web pages in H5Act, and the last posts a test
 * notification.
 */
package com.lordemex.channel.activity.debug;

import android.content.Intent;
import android.view.View;

import com.lordemex.channel.BuildConfig;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.mall.AutoAdapter;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.AutoItem;
import com.lordemex.channel.bean.entity.NMsg;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.http.api.BaseApi;
import com.lordemex.channel.thirdparty.im.IMControl;
import com.lordemex.channel.thirdparty.im.WQXNotification;

/**
 * debug设置
 */
public class DebugAct extends BaseActivity {

    @Override
    protected void initView() {
        super.initView();
        // The six rows wired in initData come from this layout.
        setContentView(R.layout.act_debug);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("debug");
        registerTitleBack();
    }

    @Override
    protected void initData() {
        super.initData();
        // Every row routes to onClick below, which dispatches on the view id.
        findViewById(R.id.act_debug_item_01).setOnClickListener(this);
        findViewById(R.id.act_debug_item_02).setOnClickListener(this);
        findViewById(R.id.act_debug_item_03).setOnClickListener(this);
        findViewById(R.id.act_debug_item_04).setOnClickListener(this);
        findViewById(R.id.act_debug_item_05).setOnClickListener(this);
        findViewById(R.id.act_debug_item_06).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_debug_item_01:
                // Sets the process-wide static flag and closes the screen; nothing in this class
                // resets it.
                App.IS_DEBUG = true;
                finish();
                break;
            case R.id.act_debug_item_02:
                // 测试服务器
                BaseApi.HOME_PATH = "http://api-test.example:8888/";
                // BASE_PATH is built from HOME_PATH, so both must change together; here it becomes
                // the test host followed by v1.
                BaseApi.BASE_PATH = BaseApi.HOME_PATH + "v1";

                // The IM app key is changed in the same step as the server paths.
                IMControl.IM_APP_KEY = "YOUR_TEST_IM_APP_KEY";

                // The current session is dropped and login opened, so the next login goes through
                // the newly chosen paths; these static assignments are not persisted here.
                App.getsInstance().userLogout();
                App.getsInstance().goLogin();
                finish();
                break;
            case R.id.act_debug_item_03:
                // 线上服务器
                BaseApi.HOME_PATH = "https://api.example/";
                // Same sequence as the test case, with the live host.
                BaseApi.BASE_PATH = BaseApi.HOME_PATH + "v1";

                IMControl.IM_APP_KEY = "YOUR_IM_APP_KEY";

                App.getsInstance().userLogout();
                App.getsInstance().goLogin();
                finish();
                break;
            case R.id.act_debug_item_04:
                // The page address travels to H5Act in the "url" extra.
                startActivity(new Intent(this, H5Act.class).putExtra("url", "http://app-test.example/tpl/paygoods/hongkangxiaobai/index.html"));
                break;
            case R.id.act_debug_item_05:
                startActivity(new Intent(this, H5Act.class).putExtra("url", "http://203.0.113.10/webapp/login.html"));
                break;
            case R.id.act_debug_item_06:
                // showDef reads the message it posts: a test one that opens the H5 home
                NMsg test = new NMsg();
                test.isnotify = 1;
                test.title = "测试通知";
                test.ac = new AutoItem.Action();
                test.ac.type = AutoAdapter.ACTION_TYPE_WEB;
                test.ac.url = BuildConfig.HTTP_H5;
                WQXNotification.getInstance().showDef(test);
                break;
        }
    }
}
