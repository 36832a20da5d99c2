/*
 * Signs a user in with a phone number plus either a password (login type 1) or an SMS code (login
 * type 2), switching between the two forms on the same screen. Three text watchers share the
 * phoneNum, cudePwdNum and codNum counters to decide whether the login button is enabled.
 * showLoginType empties the hidden field, so normally only one credential is filled when
 * requestLogin hands phone, password and code to App.userLogin. A successful login either returns
 * RESULT_OK to the caller or opens MainAct, then broadcasts user_login_action and closes. Asking
 * for a code starts the countdown on codeTv before the request goes out.
 */
package com.lordemex.channel.activity.login;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.app.App;
import com.lordemex.channel.http.api.UserApi;
import com.lordemex.channel.utils.CountTimer;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.SoftKeyboardStateHelper;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.view.ClearEditText;
import com.lordemex.channel.view.numberseparateedittext.NumberSeparateEditText;
import com.lordemex.util.AsyncCallback;

public class LoginAct extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Intent extra read on success: when true, the activity only sets RESULT_OK for its caller
     * instead of starting MainAct.
     */
    public static final String EXTRA_IS_RE_LOGIN = "reLogin";
    /**
     * Current lengths of the password, code and phone fields, kept by the watchers below so each
     * watcher can test the other fields without reading them.
     */
    private int cudePwdNum;
    private int codNum;
    private int phoneNum;

    // 控件
    private NumberSeparateEditText phoneNumEt;
    private EditText passwordEt;
    private EditText codeEt;
    private TextView codeTv;
    private Button loginBtn;
    private TextView forgetPwdTv;
    private RelativeLayout pwdLayout;
    private RelativeLayout codeLayout;
    private CountTimer countTimer;
    private TextView titleTv;
    private Button loginTypeTv;
    /**
     * Active credential mode, 1 for password and 2 for SMS code; it starts at 2, so the code form
     * is the default unless initData or a tap on loginTypeTv switches it.
     */
    private byte loginType = 2;
    private ImageView iconIv;
    private RelativeLayout allLayout;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_login);
        phoneNumEt = (NumberSeparateEditText) findViewById(R.id.act_login_phone_et);
        phoneNumEt.setNumberType(NumberSeparateEditText.NumberType.Phone);
        passwordEt = (ClearEditText) findViewById(R.id.act_login_pwd_et);
        // actionListener is a field initializer, so it is already built when initView runs.
        passwordEt.setOnEditorActionListener(actionListener);
        ((CheckBox) findViewById(R.id.act_login_password_eye_cb)).setOnCheckedChangeListener(this);
        codeEt = (EditText) findViewById(R.id.act_login_code_et);
        codeEt.setOnEditorActionListener(actionListener);
        codeTv = (TextView) findViewById(R.id.act_login_code_tv);
        codeTv.setOnClickListener(this);
        loginBtn = (Button) findViewById(R.id.act_login_btn);
        loginBtn.setOnClickListener(this);
        forgetPwdTv = (TextView) findViewById(R.id.act_login_find_pwd_tv);
        forgetPwdTv.setOnClickListener(this);
        pwdLayout = (RelativeLayout) findViewById(R.id.act_login_pwd_rl);
        codeLayout = (RelativeLayout) findViewById(R.id.act_login_checkcode_rl);
        // Countdown of 61000 ms in 1000 ms steps bound to codeTv; while it runs, onClick ignores
        // taps on codeTv.
        countTimer = new CountTimer(this, 61000, 1000, codeTv);
        titleTv = (TextView) findViewById(R.id.act_login_title);
        loginTypeTv = (Button) findViewById(R.id.act_login_type_btn);
        iconIv = (ImageView) findViewById(R.id.act_login_logo);
        allLayout = (RelativeLayout) findViewById(R.id.act_login_all_layout);
        loginTypeTv.setOnClickListener(this);
        phoneNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // phoneNum is the length of the field's whole text, and 13 counts as complete
                // here, while showLoginType checks getNumber() against 11.
                phoneNum = editable.length();
                // The button needs a complete phone field plus some text in either the password or
                // the code field.
                if (phoneNum == 13 && (cudePwdNum > 0 || codNum > 0)) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });
        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the password count is checked here; switching modes clears the other field,
                // and that drops its counter to 0.
                cudePwdNum = editable.length();
                if (cudePwdNum > 0 && phoneNum == 13) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });
        codeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the password watcher, for the code field.
                codNum = editable.length();
                if (codNum > 0 && phoneNum == 13) {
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
    }

    @Override
    protected void initData() {
        super.initData();
        // The flag stays true while this screen exists; onDestroy sets it back to false.
        App.IS_SHOW_LOGIN_ACT = true;
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(findViewById(R.id.act_login_layout));
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                // While the keyboard is up, the logo shrinks to nothing in 250 ms and the whole
                // form rises by 120 dp over 500 ms; closing the keyboard reverses both with the
                // durations swapped.
                ViewPropertyAnimator.animate(iconIv).setDuration(250).scaleX(0).scaleY(0).start();
                ViewPropertyAnimator.animate(allLayout).setDuration(500).translationY(-SizeUtils.dip2px(120)).start();
            }

            @Override
            public void onSoftKeyboardClosed() {
                ViewPropertyAnimator.animate(iconIv).setDuration(500).scaleX(1).scaleY(1).start();
                ViewPropertyAnimator.animate(allLayout).setDuration(250).translationY(0).start();
            }
        });
        // Prefills a remembered phone; phoneNum is forced to 13 after setText so the password and
        // code watchers treat the number as complete, whatever length the phone watcher recorded.
        if (App.getsInstance() != null && App.getsInstance().getPhone() != null) {
            phoneNumEt.setText(App.getsInstance().getPhone());
            phoneNum = 13;
            // A saved login type of 1 reopens the password form; any other value keeps the code
            // form.
            if (App.getsInstance().getLoginType() == 1) {
                showLoginType(App.getsInstance().getLoginType());
                passwordEt.requestFocus();
            } else {
                loginType = 2;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_login_code_tv: // 获取验证码
                // Taps during a running countdown do nothing, so one code request is sent per
                // 61-second window.
                if (!countTimer.isStart()) {
                    requestCheckCode();
                }
                break;
            case R.id.act_login_btn: // 登录
                requestLogin();
                break;
            case R.id.act_login_find_pwd_tv: // 忘记密码
                // Request code 1 is matched in onActivityResult; the current phone goes along as
                // phone_number.
                startActivityForResult(new Intent(this, FindPwdV2Act.class).putExtra("phone_number", phoneNumEt.getNumber()).putExtra("isFindPwd", true), 1);
                break;
            case R.id.act_login_type_btn:
                // Toggles between the two modes; any loginType other than 2 switches to the code
                // form.
                if (loginType == 2) {
                    showLoginType(1);
                } else {
                    showLoginType(2);
                }
                break;
        }
    }

    /**
     * Shows one credential form and hides the other, records the mode in the field of the same
     * name, and swaps the title and toggle labels. It also empties the hidden field so that
     * field's watcher resets its counter. Focus moves to the visible field only when getNumber()
     * already holds 11 characters.
     */
    private void showLoginType(int loginType) {
        if (loginType == 1) {
            forgetPwdTv.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.GONE);
            pwdLayout.setVisibility(View.VISIBLE);
            this.loginType = 1;
            loginTypeTv.setText("一键登录");
            titleTv.setText("密码登录");
            codeEt.setText("");
            if (phoneNumEt.getNumber().length() == 11) {
                passwordEt.requestFocus();
            }
        } else if (loginType == 2) {
            // INVISIBLE rather than GONE keeps the forgot-password link's space in the layout.
            forgetPwdTv.setVisibility(View.INVISIBLE);
            pwdLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
            this.loginType = 2;
            loginTypeTv.setText("密码登录");
            titleTv.setText("一键登录");
            passwordEt.setText("");
            if (phoneNumEt.getNumber().length() == 11) {
                codeEt.requestFocus();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            // Changing the input type can move the cursor, so the selection is then put back at
            // the end of the text.
            passwordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            passwordEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        passwordEt.setSelection(passwordEt.getText().toString().length());
    }

    /**
     * 登录
     */
    private void requestLogin() {
        // Password and code are both read whatever the mode; showLoginType empties the hidden
        // field, so the one not in use is normally blank when sent.
        String phone = phoneNumEt.getNumber();
        String password = passwordEt.getText().toString().trim();
        String code = codeEt.getText().toString().trim();

        // Validation stops at the first empty required value and shows a toast; the check matching
        // loginType is the only credential check made.
        if (phone.length() == 0) {
            UIUtils.toastShort("请填写手机号");
            return;
        } else if (loginType == 1) {
            if (password.length() == 0) {
                UIUtils.toastShort("请填写密码");
                return;
            }
        } else if (loginType == 2) {
            if (code.length() == 0) {
                UIUtils.toastShort("请填写验证码");
                return;
            }
        }

        // The loading dialog is dismissed in onSuccess.
        UIUtils.showLoadingDialog(LoginAct.this);
        App.getsInstance().userLogin(phone, password, code, new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                UIUtils.dismissLoadingDialog();
                // Saving the mode lets initData reopen the same form the next time this screen
                // starts.
                App.getsInstance().setLoginType(loginType);
                App.IS_GO_LOGOUT = false;//登录时恢复默认
                XLog.d("LOGIN", 6);
                if (getIntent().getBooleanExtra(EXTRA_IS_RE_LOGIN, false)) {
                    // signed in again from a page: the page gets the answer, no new MainAct
                    setResult(RESULT_OK);
                } else {
                    Intent intent = new Intent(LoginAct.this, MainAct.class);
                    startActivity(intent);
                }
                // The broadcast goes out whether the caller gets a result or MainAct is started.
                LoginAct.this.sendBroadcast(new Intent().setAction("user_login_action"));
                finish();
            }
        });
    }

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Done or Go on the soft keyboard in the password or code field submits the form and
            // hides the keypad; returning false leaves the editor's default handling in place.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                requestLogin();
                UIUtils.hideKeypad(LoginAct.this);
            }
            return false;
        }
    };

    /**
     * 获取短信验证码
     */
    private void requestCheckCode() {
        String phone = phoneNumEt.getNumber();
        if (phone.length() == 0) {
            UIUtils.toastShort("请填写手机号");
        } else {
            // The countdown starts before the request, so codeTv is locked at once; on failure,
            // onFinish then cancel reset the label and stop the ticks so the user can ask again.
            countTimer.start();
            UIUtils.showLoadingDialog(this);
            UserApi.reqCode(phone, "login", new AsyncCallback() {
                @Override
                public void onSuccess(Object data) {
                    UIUtils.dismissLoadingDialog();
                    UIUtils.toastShort("验证码发送成功");
                }

                @Override
                public void onFail(int errorCode, String errorString) {
                    // The parent onFail keeps the callback's default error handling.
                    super.onFail(errorCode, errorString);
                    countTimer.onFinish();
                    countTimer.cancel();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running countdown so it no longer ticks on codeTv after the screen is gone.
        if (countTimer != null) {
            countTimer.onFinish();
            countTimer.cancel();
        }
        App.IS_SHOW_LOGIN_ACT = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the forgot-password screen started with request code 1: the password it
        // returns under pwd is put into the password form, and the login is sent at once without a
        // tap.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            showLoginType(1);
            passwordEt.setText(data.getStringExtra("pwd"));
            requestLogin();
        }
    }
}
