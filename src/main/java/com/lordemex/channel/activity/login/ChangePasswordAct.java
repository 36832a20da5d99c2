/*
 * Lets a signed-in user set a new password using an SMS code sent to the mobile number stored on
 * the App's current user. initView wires the views and two text watchers, which share the
 * codeLength and pawLength fields to decide when submit is enabled. initData fills in the phone,
 * and onClick sends taps to requestCode or requestFindPwd. A successful reset finishes the screen,
 * logs the user out, sends the "user_logout_action" broadcast and opens login, while onDestroy
 * cancels the CountTimer started on each code request.
 */
package com.lordemex.channel.activity.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.app.App;
import com.lordemex.channel.http.api.UserApi;
import com.lordemex.channel.utils.CountTimer;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.ClearEditText;
import com.lordemex.util.AsyncCallback;

public class ChangePasswordAct extends BaseActivity implements View.OnClickListener{

    private BaseTitle baseTitle;
    private TextView phoneNumEt;
    private ClearEditText codeEt, pwdEt;
    private TextView codeTv;
    private Button submit;
    /**
     * Throttles code requests; built in initView with a 61000 ms span and a 1000 ms step, bound to
     * codeTv.
     */
    private CountTimer countTimer;
    /**
     * Read once in initData; requestCode sends nothing unless it is exactly 11 characters long.
     */
    private String phone;
    /**
     * Last lengths seen by the two watchers; each watcher reads the other field's stored value, so
     * the field that changed last decides the submit state.
     */
    private int codeLength;
    private int pawLength;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_change_password);
        baseTitle = (BaseTitle) findViewById(R.id.title);
        phoneNumEt = (TextView) findViewById(R.id.view_find_pwd_phone_et);
        codeEt = (ClearEditText) findViewById(R.id.view_check_code_et);
        pwdEt = (ClearEditText) findViewById(R.id.view_find_pwd_et);
        codeTv = (TextView) findViewById(R.id.view_check_code_tv);
        codeTv.setOnClickListener(this);
        submit = (Button) findViewById(R.id.view_find_pwd_success_login_btn);
        submit.setOnClickListener(this);
        // Starts disabled because both fields are empty; only the watchers below turn it on.
        submit.setEnabled(false);
        countTimer = new CountTimer(this, 61000L, 1000L, codeTv);

        codeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                codeLength = editable.length();
                // Enables submit only for a code of exactly 4 characters and a password of at
                // least 8, e.g. code "1234" with a 7-character password keeps it off until an
                // eighth character is typed.
                if (pawLength > 7 && editable.length() == 4) {
                    submit.setEnabled(true);
                } else {
                    submit.setEnabled(false);
                }
            }
        });

        pwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                pawLength = editable.length();
                // Same rule as the code watcher, checked from the password side so typing the
                // password last also enables submit.
                if (codeLength == 4 && editable.length() > 7) {
                    submit.setEnabled(true);
                } else {
                    submit.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the countdown from updating codeTv after the screen is gone.
        if (countTimer != null) {
            countTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("修改密码");
    }

    @Override
    protected void initData() {
        super.initData();
        phone = App.getsInstance().getUser_2().mobile;
        // An absent or wrong-length number leaves the field blank, and requestCode then sends
        // nothing when the link is tapped.
        if(phone != null && phone.length() == 11){
            phoneNumEt.setText(phone);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_check_code_tv:
                requestCode();
                codeEt.requestFocus();
                break;
            case R.id.view_find_pwd_success_login_btn:
                requestFindPwd();
                break;
        }
    }

    public void requestCode() {
        if (phone != null && phone.length() == 11){
            UIUtils.showLoadingDialog(this);
            // The countdown starts and the link is disabled before the reply arrives, so a second
            // tap cannot send another code while the request is in flight.
            countTimer.start();
            codeTv.setEnabled(false);
            UserApi.reqCode(phone, "resetpwd", new AsyncCallback() {
                @Override
                public void onSuccess(Object result) {
                    UIUtils.dismissLoadingDialog();
                }

                @Override
                public void onFail(int ret, String msg) {
                    super.onFail(ret, msg);
                    // On failure the link is re-enabled and the timer is finished and stopped, so
                    // the user can retry at once instead of waiting out the 61 seconds.
                    codeTv.setEnabled(true);
                    countTimer.onFinish();
                    countTimer.cancel();
                }
            });
        }
    }

    public void requestFindPwd() {
        String mobile = phone;
        String code = codeEt.getText().toString().trim();
        // Re-checks the limits the watchers use, with a specific toast for an empty code, a code
        // that is not 4 characters, an empty password and one shorter than 8.
        if (code.length() == 0) {
            UIUtils.toastShort("请输入验证码");
            return;
        }
        if (code.length() != 4) {
            UIUtils.toastShort("请输入手机收到的四位数字的验证码");
            return;
        }
        final String pwd = pwdEt.getText().toString().trim();
        if (pwd.length() == 0) {
            UIUtils.toastShort("请输入新密码");
            return;
        }
        if (pwd.length() < 8) {
            UIUtils.toastShort("新密码长度不够");
            return;
        }
        UserApi.resetPwd(mobile, pwd, code, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // Order: close this screen, clear the session, notify listeners of
                // "user_logout_action", then open the login screen.
                ChangePasswordAct.this.finish();
                App.getsInstance().userLogout();
                sendBroadcast(new Intent().setAction("user_logout_action"));
                App.getsInstance().goLogin();
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
            }
        });
    }
}
