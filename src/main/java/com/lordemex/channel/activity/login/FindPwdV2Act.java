/*
 * Single-form password reset: phone, SMS code and new password are entered on one screen and sent
 * together through UserApi.resetPwd. Three text watchers store each field's length in phoneNum,
 * codeNum and pwdNum, and enable the button only when all three meet their limits. The IS_FIND_PWD
 * extra picks the title and, on success, makes the activity hand the new password back to its
 * caller before finishing. A CountTimer guards the code link and is cancelled in onDestroy.
 */
package com.lordemex.channel.activity.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.http.api.UserApi;
import com.lordemex.channel.utils.CountTimer;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.ValidateUtil;
import com.lordemex.channel.view.ClearEditText;
import com.lordemex.channel.view.numberseparateedittext.NumberSeparateEditText;
import com.lordemex.util.AsyncCallback;

public class FindPwdV2Act extends BaseActivity {

    public static final String PHONE_NUMBER = "phone_number";
    /**
     * Only its presence is tested; its value is never read.
     */
    public static final String IS_FIND_PWD = "isFindPwd";

    private NumberSeparateEditText phoneNumEt;
    private EditText codeEt;
    private ClearEditText passwordEt;
    private TextView codeTv;

    private Button loginBtn;
    private CountTimer countTimer;
    /**
     * Length of the phone field's displayed text, separators included; an 11-digit number must
     * show 13 characters to enable the button.
     */
    private int phoneNum;
    private int codeNum;
    private int pwdNum;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_find_pwd);
        phoneNumEt = (NumberSeparateEditText) findViewById(R.id.act_login_phone_et);
        phoneNumEt.setNumberType(NumberSeparateEditText.NumberType.Phone);
        passwordEt = (ClearEditText) findViewById(R.id.act_login_pwd_et);

        codeEt = (EditText) findViewById(R.id.act_login_code_et);
        codeTv = (TextView) findViewById(R.id.act_login_code_tv);
        codeTv.setOnClickListener(this);
        // 61000 ms span with a 1000 ms step, bound to codeTv.
        countTimer = new CountTimer(this, 61000L, 1000L, codeTv);

        loginBtn = (Button) findViewById(R.id.act_login_btn);
        loginBtn.setOnClickListener(this);

        phoneNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                phoneNum = editable.length();
                // Button enabled only when the phone shows 13 characters, the code has exactly 4
                // and the password at least 8; each watcher repeats this check so the field edited
                // last decides.
                if (phoneNum == 13 && codeNum == 4 && pwdNum > 7) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        codeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                codeNum = editable.length();
                // Same three-way check, run after a code edit.
                if (phoneNum == 13 && codeNum == 4 && pwdNum > 7) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                pwdNum = editable.length();
                // Same three-way check, run after a password edit.
                if (phoneNum == 13 && codeNum == 4 && pwdNum > 7) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        // Presence of IS_FIND_PWD picks the "forgot password" title; without it the "change
        // password" title is shown.
        if (getIntent().hasExtra(IS_FIND_PWD)) {
            setTitleContent("忘记密码");
        } else {
            setTitleContent("修改密码");
        }
    }

    @Override
    protected void initData() {
        super.initData();
        if(getIntent().hasExtra(PHONE_NUMBER)){
            phoneNumEt.setText(getIntent().getExtras().getString(PHONE_NUMBER));
            // Overwrites the count with the extra's length plus 2, so an 11-digit extra gives 13,
            // the value the enable check needs.
            phoneNum = getIntent().getExtras().getString(PHONE_NUMBER).length() + 2;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer updates codeTv after destruction.
        countTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_login_code_tv:
                // Taps while the countdown is running are ignored, so no second code is requested.
                if (!countTimer.isStart()){
                    requestCode();
                }
                break;
            case R.id.act_login_btn:
                requestFindPwd();
                break;
        }
    }

    public void requestCode() {
        final String phone = phoneNumEt.getNumber();
        if (phone.length() == 0) {
            UIUtils.toastShort("请填写手机号");
            return;
        }
        // The number is validated on every code request here, since the phone field stays editable
        // on this screen.
        if (!ValidateUtil.isMobile(phone)) {
            UIUtils.toastShort("请填写合法的手机号");
            return;
        }
        UIUtils.showLoadingDialog(this);
        // Timer starts and the link is disabled before the reply; onFail re-enables it and
        // finishes and stops the timer so a retry is possible at once.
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
                codeTv.setEnabled(true);
                countTimer.onFinish();
                countTimer.cancel();
            }
        });
    }

    public void requestFindPwd() {
        final String mobile = phoneNumEt.getNumber();
        final String code = codeEt.getText().toString().trim();
        final String pwd = passwordEt.getText().toString().trim();
        // Checked in order: empty first, then outside 8–20 characters, e.g. 21 characters gets the
        // range toast; the code itself is not checked before sending.
        if (pwd.length() == 0) {
            UIUtils.toastShort("请输入新密码");
            return;
        } else if (pwd.length() < 8 || pwd.length() > 20) {
            UIUtils.toastShort("请输入8～20位新密码");
            return;
        }
        UIUtils.showLoadingDialog(this);
        UserApi.resetPwd(mobile, pwd, code, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                UIUtils.dismissLoadingDialog();
                // 把新密码返回给调用方
                if (getIntent().hasExtra(IS_FIND_PWD)) {
                    Intent intent = new Intent();
                    intent.putExtra("pwd", pwd);
                    setResult(RESULT_OK, intent);
                }
                FindPwdV2Act.this.finish();
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
            }
        });
    }
}
