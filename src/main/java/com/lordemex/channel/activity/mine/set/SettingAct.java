/*
 * A settings screen. Taps on its rows open the password, message, about and agreement screens,
 * toggle a price-display preference, clear cached images or log the user out. initView looks up
 * every row, registers this activity as their click listener and hides the account rows when no
 * user is logged in. initData then restores the price checkbox and shows the cache size, and
 * onClick dispatches taps by view id. Cache cleanup deletes files on a worker thread and reports
 * back through a Handler, which runs the label update on the main thread.
 */
package com.lordemex.channel.activity.mine.set;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.login.ChangePasswordAct;
import com.lordemex.channel.activity.mine.wallet.PayPwdAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.app.Constant;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.thirdparty.im.IMControl;
import com.lordemex.channel.utils.PreferencesUtil;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.UIUtils;

import java.io.File;

import org.xutils.x;

public class SettingAct extends BaseActivity {
    private TextView mLoginPwdTv;
    private TextView mPwdTv;
    private TextView mMsgTv;
    private TextView mLogoutTv;
    private LinearLayout cbLayout;
    private CheckBox priceCb;

    /**
     * Preference key for the price checkbox. initData treats a missing value as true.
     */
    public static final String SP_PRICE_CB = "SP_PRICE_CB";

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("设置");
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_setting);
        mPwdTv = (TextView) findViewById(R.id.act_setting_pwd_item);
        mPwdTv.setOnClickListener(this);
        mMsgTv = (TextView) findViewById(R.id.act_settting_msg_item);
        mMsgTv.setOnClickListener(this);
        mLogoutTv = (TextView) findViewById(R.id.act_settting_logout_item);
        mLogoutTv.setOnClickListener(this);
        mLoginPwdTv = (TextView) findViewById(R.id.act_setting_login_pwd_item);
        mLoginPwdTv.setOnClickListener(this);
        cbLayout = (LinearLayout) findViewById(R.id.act_setting_price_cb_layout);
        cbLayout.setOnClickListener(this);
        priceCb = (CheckBox) findViewById(R.id.act_setting_price_cb);
        priceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each change is saved first and then announced with a user_login_action
                // broadcast.
                PreferencesUtil.putBoolean(SP_PRICE_CB, b);
                SettingAct.this.sendBroadcast(new Intent().setAction("user_login_action"));
            }
        });

        findViewById(R.id.act_setting_msg_back).setOnClickListener(this);
        findViewById(R.id.act_settting_v_item).setOnClickListener(this);
        findViewById(R.id.act_settting_reg_item).setOnClickListener(this);
        findViewById(R.id.act_setting_clean_item).setOnClickListener(this);
        findViewById(R.id.act_setting_call_item).setOnClickListener(this);
        // clearSizeTv is declared further down, next to the handler that resets it.
        clearSizeTv = (TextView) findViewById(R.id.act_setting_clean_size_tv);
        clearSizeTv.setOnClickListener(this);
        // Logged-out users do not see the message, logout and both password rows. The other rows
        // stay visible.
        if (!App.getsInstance().isLogin()) {
            mMsgTv.setVisibility(View.GONE);
            mLogoutTv.setVisibility(View.GONE);
            mLoginPwdTv.setVisibility(View.GONE);
            mPwdTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing preference counts as checked. If this differs from the checkbox's current
        // state, the listener attached in initView fires, saving the value again and sending the
        // broadcast.
        if (PreferencesUtil.getBoolean(SP_PRICE_CB, true)) {
            priceCb.setChecked(true);
        } else {
            priceCb.setChecked(false);
        }
        // Shows the current size of the icon save folder as formatted by SizeUtils.
        clearSizeTv.setText(SizeUtils.getAutoFileOrFilesSize(Constant.ICON_SAVE_PATH));
    }

    @Override
    public void onClick(View v) {
        // The base class's onClick runs first for every tap, before this dispatch.
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.act_settting_msg_item:
                intent = new Intent(SettingAct.this, MessageSetAct.class);
                startActivity(intent);
                break;
            case R.id.act_setting_login_pwd_item:
                intent = new Intent(SettingAct.this, ChangePasswordAct.class);
                startActivity(intent);
                break;
            case R.id.act_setting_pwd_item:
                intent = new Intent(SettingAct.this, PayPwdAct.class);
                startActivity(intent);
                break;
            case R.id.act_setting_call_item:
                intent = new Intent(SettingAct.this, AboutUsAct.class);
                startActivity(intent);
                break;
            case R.id.act_settting_reg_item:
                intent = new Intent(this, H5Act.class);
                intent.putExtra("url", "https://app.example/registerpact");
                intent.putExtra("title", "注册协议");
                startActivity(intent);
                break;
            // A tap anywhere on the row flips the checkbox. The change then goes through its
            // listener, which saves it and broadcasts.
            case R.id.act_setting_price_cb_layout:
                if (priceCb.isChecked()) {
                    priceCb.setChecked(false);
                } else {
                    priceCb.setChecked(true);
                }
                break;
            case R.id.act_setting_clean_item:
                // Placeholder text until the worker finishes. The deletes and image cache calls
                // run off the UI thread, so a large folder does not block the screen.
                clearSizeTv.setText("清理中");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RecursionDeleteFile(new File(Constant.ICON_SAVE_PATH));
                        x.image().clearCacheFiles();
                        x.image().clearMemCache();
                        // Views must not be touched from this worker thread. The Handler was built
                        // on the main thread, so handleMessage updates clearSizeTv there.
                        handler.sendMessage(new Message());
                    }
                }).start();
                break;
            case R.id.act_setting_msg_back:
                // The custom-service chat needs a logged-in user; otherwise the login screen
                // opens.
                if (App.getsInstance().isLogin())
                    IMControl.getInstance().gotoChatCustomService(this);
                else
                    App.getsInstance().goLogin();
                break;
            case R.id.act_settting_logout_item:
                UIUtils.alert(SettingAct.this, "确定要退出吗", "", "确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The logout broadcast goes out before userLogout runs, then the login
                        // screen opens.
                        SettingAct.this.sendBroadcast(new Intent().setAction("user_logout_action"));
                        // 清空之前的用户信息
                        UIUtils.dismissAlertDialog();
                        App.getsInstance().userLogout();
                        App.getsInstance().goLogin();
                    }
                });
                break;
            default:
                break;
        }
    }

    private TextView clearSizeTv;
    /**
     * Created during field initialization, which happens on the main thread when the activity is
     * constructed, so its messages are handled there. Any message resets the size label to 0B and
     * shows a success toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            clearSizeTv.setText("0B");
            UIUtils.dismissLoadingDialog();
            UIUtils.toastShort("清除成功");
        }
    };

    /**
     * 递归删除文件或目录
     * @param file
     */
    public void RecursionDeleteFile(File file) {
        // Depth-first deletion. A plain file is deleted at once. A directory's children go first,
        // so the directory is empty when its own delete runs, since File.delete fails on a
        // non-empty directory. A null from listFiles is treated like an empty folder. A path that
        // is neither a file nor a directory, such as a missing one, is left alone. Delete results
        // are ignored.
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                RecursionDeleteFile(f);
            }
            file.delete();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the soft keyboard each time the screen comes back to the front.
        UIUtils.hideKeypad(this);
    }
}
