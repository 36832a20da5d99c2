/*
 * Runs setting or resetting a six-digit payment password through one PasswordEditText. It first
 * refreshes the account with getUserInfo. resetView then picks the flow from has_pay_password: 0
 * shows the set-password pane, and 1 shows a choice between verifying with the old password or
 * with an SMS code. onTextChanged acts as a state machine over oldPwdStr, pwdStr and codeStr. Each
 * six-character entry fills the next slot, and a matching confirmation calls setPayPwd when
 * neither an old password nor a code is held, and resetPayPwd otherwise. Server failures and back
 * presses inside the reset flow return to resetView, which empties all three slots.
 */
package com.lordemex.channel.activity.mine.wallet;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.http.api.UserApi;
import com.lordemex.channel.utils.CountTimer;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.ValidateUtil;
import com.lordemex.channel.utils.XLog;
import com.lordemex.util.AsyncCallback;

import org.xutils.x;

public class PayPwdAct extends BaseActivity implements BaseActivity.WTextWatcherICallback {
    private String TAG = "[PayPwdAct]";
    private PasswordEditText passwordEditText;//输入密码
    private TextView mNoticeTv;//提示
    private String pwdStr = null;//新的支付密码
    private String oldPwdStr = null;//旧支付密码
    private String codeStr;//短信验证码
    private LinearLayout resetLayout;//重置
    private LinearLayout authLayout;//短信验证
    private LinearLayout pwdLayout;
    /**
     * Countdown shown on the send-code label. A new one is created for each send, and it is
     * cancelled in onDestroy.
     */
    private CountTimer countTimer;

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_pay_pwd);
        resetLayout = (LinearLayout) findViewById(R.id.view_reset_pay_pwd_layout);
        authLayout = (LinearLayout) findViewById(R.id.view_reset_pay_pwd_auth_layout);
        pwdLayout = (LinearLayout) findViewById(R.id.view_pay_pwd_layout);
        //设置支付密码
        passwordEditText = (PasswordEditText) findViewById(R.id.act_pay_pwd_view);
        setWTextWatcher(passwordEditText, this);
        mNoticeTv = (TextView) findViewById(R.id.act_pay_pwd_notice_tv);
        // The flow is built only once the refreshed account arrives, since resetView reads
        // has_pay_password from it.
        requestUserInfo();
    }

    /**
     * Hides all three panes, clears the slots and the input, then shows the set pane for
     * has_pay_password 0 or the reset-choice pane for 1. Any other value leaves every pane hidden.
     */
    private void resetView() {
        resetLayout.setVisibility(View.GONE);
        authLayout.setVisibility(View.GONE);
        pwdLayout.setVisibility(View.GONE);
        UIUtils.hideKeypad(this, passwordEditText);
        pwdStr = null;
        oldPwdStr = null;
        codeStr = null;
        passwordEditText.setText("");
        mNoticeTv.setText("为了保持您的账户安全，请设置支付密码");
        if (App.getsInstance().getUser_2().has_pay_password == 0) {//没有支付密码
            pwdLayout.setVisibility(View.VISIBLE);
            setTitleContent("设置支付密码");
        } else if (App.getsInstance().getUser_2().has_pay_password == 1) {//有支付密码
            //重置支付密码
            setTitleContent("重置支付密码");
            resetLayout.setVisibility(View.VISIBLE);
            String phone = App.getsInstance().getPhone();
            TextView phoneTv = (TextView) findViewById(R.id.view_reset_pay_pwd_phone_tv);
            // Keeps the first three and last four characters of the stored phone, e.g. 12345678901
            // becomes 123****8901.
            phoneTv.setText("你正在为" + phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length()) + "重置支付密码");
            // Old-password route: the password pane opens with all slots null, so onTextChanged
            // takes the first six digits as oldPwdStr.
            findViewById(R.id.view_reset_pay_pwd_one_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //直接重置支付密码
                    resetLayout.setVisibility(View.GONE);
                    pwdLayout.setVisibility(View.VISIBLE);
                    passwordEditText.requestFocus();
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UIUtils.openKeypad(PayPwdAct.this, passwordEditText);
                        }
                    }, 200);
                    setTitleContent("身份验证");
                    mNoticeTv.setText("输入支付密码完成身份认证");
                }
            });
            // SMS route: identity is proven with a code sent to the stored phone.
            findViewById(R.id.view_reset_pay_pwd_two_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //去重置支付密码
                    setTitleContent("身份验证");
                    initResetView();
                }
            });
        }
    }

    private void initResetView() {
        resetLayout.setVisibility(View.GONE);
        authLayout.setVisibility(View.VISIBLE);
        final EditText phoneEt = (EditText) findViewById(R.id.auth_phone_et);
        phoneEt.setText(App.getsInstance().getPhone());
        // The phone field shows the account's number and cannot be focused, so the code always
        // goes to that number.
        phoneEt.setFocusable(false);
        phoneEt.setFocusableInTouchMode(false);
        final EditText codeEt = (EditText) findViewById(R.id.auth_code_et);
        codeEt.setText("");
        final TextView codeTv = (TextView) findViewById(R.id.auth_code_tv);
        codeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new countdown of 61 s, ticking each second, and a new request start only when
                // no countdown is running, so taps during the countdown send nothing.
                if (countTimer == null || !countTimer.isStart()) {
                    countTimer = new CountTimer(PayPwdAct.this, 61 * 1000, 1000, codeTv);
                    countTimer.start();
                    requestCode(phoneEt.getText().toString(), codeTv);
                }
            }
        });
        Button nextBtn = (Button) findViewById(R.id.auth_next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the phone fails isMobile, the tap does nothing and shows no message.
                if (ValidateUtil.isMobile(phoneEt.getText().toString())) {
                    if (codeEt.getText().toString().length() <= 0) {
                        UIUtils.toastShort("请输入验证码");
                    } else {
                        // A non-null codeStr makes onTextChanged skip the old-password step and
                        // later call resetPayPwd with this code.
                        codeStr = codeEt.getText().toString();
                        authLayout.setVisibility(View.GONE);
                        pwdLayout.setVisibility(View.VISIBLE);
                        setTitleContent("重置支付密码");
                        mNoticeTv.setText("设置6位数字支付密码");
                    }
                }
            }
        });
    }

    private void requestCode(String phone, final TextView codeTv) {
        // The code is requested under the resetpaypwd type, and the same code is later passed to
        // resetPayPwd.
        UserApi.reqCode(phone, "resetpaypwd", new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.toastShort("验证码发送成功");
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // A failed send ends the countdown at once, so the label can be tapped again
                // without waiting the full 61 s.
                countTimer.onFinish();
                countTimer.cancel();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onTextChanged(View v, String text) {
        switch (v.getId()) {
            case R.id.act_pay_pwd_view:
                // Trace for has_pay_password 0: the first six digits become pwdStr, then a
                // matching second entry goes to requestSetPayPwd.
                if (pwdStr == null) {//第一步，第一次输入
                    // The old password is collected only when the account has one and no SMS code
                    // was verified. Here the first six digits become oldPwdStr, and the next entry
                    // fills pwdStr through the else branch.
                    if (oldPwdStr == null && codeStr == null && App.getsInstance().getUser_2().has_pay_password == 1) {//有支付密码去重置，需要验证旧密码
                        // Shorter text is ignored. The slot is filled only when the sixth
                        // character arrives, and the following clear yields empty text, which
                        // changes nothing.
                        if (text.length() == 6) {
                            oldPwdStr = text;
                            passwordEditText.clear();
                            mNoticeTv.setText("设置6位数字支付密码");
                            setTitleContent("重置支付密码");
                        }
                    } else {
                        if (text.length() == 6) {
                            pwdStr = text;
                            passwordEditText.clear();
                            mNoticeTv.setText("请再次填写确认支付密码");
                        }
                    }

                } else {//第二步，再次输入
                    if (text.length() == 6) {
                        if (pwdStr.equals(text)) {
                            // The confirmation goes to the set call only when neither verification
                            // slot is filled. codeStr is never empty once set, because the next
                            // button rejects a blank code.
                            if (TextUtils.isEmpty(codeStr) && oldPwdStr == null) {
                                requestSetPayPwd(pwdStr);
                            } else {
                                requestResetPayPwd(pwdStr);
                            }
                        } else {
                            // On a mismatch pwdStr is emptied, so the next entry is again the new
                            // password. In the old-password route oldPwdStr is also emptied,
                            // sending the user back to re-enter the old password. In the SMS route
                            // codeStr is kept.
                            UIUtils.toastShort("两次输入的密码不一致");
                            if (App.getsInstance().getUser_2().has_pay_password == 0) {
                                mNoticeTv.setText("为了保持您的账户安全，请设置支付密码");
                            } else {
                                mNoticeTv.setText("设置6位数字支付密码");
                            }
                            passwordEditText.clear();
                            pwdStr = null;
                            if (oldPwdStr != null) {
                                setTitleContent("身份验证");
                                mNoticeTv.setText("输入支付密码完成身份认证");
                                oldPwdStr = null;
                            }
                        }
                    }

                }
                break;
        }
    }

    private void requestUserInfo() {
        // The refreshed Account replaces the stored user before resetView reads has_pay_password.
        UserApi.getUserInfo(App.getsInstance().getUser_2().mid, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                App.getsInstance().setUser((Account) obj);
                resetView();
            }
        });
    }

    /**
     * 设置支付密码
     */
    public void requestSetPayPwd(final String pwd) {
        UserApi.setPayPwd(pwd, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.toastShort("设置成功");
                setResult(RESULT_OK);
                final Account account = App.getsInstance().getUser_2();
                // The cached account is marked as having a payment password, so later getUser_2
                // reads see it without another fetch.
                account.has_pay_password = 1;
                App.getsInstance().setUser(account);
                finish();
            }

            @Override
            public void onFail(int ret, String msg) {
                XLog.d(TAG, "onFail - " + msg);
                // A failure returns to the start of the flow with empty slots and a cleared input.
                resetView();
                super.onFail(ret, msg);
            }
        });
    }

    /**
     * 重置支付密码
     */
    public void requestResetPayPwd(final String pwd) {
        // In the flows above, exactly one of oldPwdStr and codeStr is set and the other is null,
        // depending on the chosen verification route.
        UserApi.resetPayPwd(oldPwdStr, pwd, codeStr, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.toastShort("设置成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(int ret, String msg) {
                XLog.d(TAG, "onFail - " + msg);
                resetView();
                super.onFail(ret, msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer drives the code label after the screen is gone.
        if (countTimer != null) {
            countTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen in the set flow or from the reset-choice pane. From a deeper
        // reset step it returns to the choice pane and clears every slot.
        if (App.getsInstance().getUser_2().has_pay_password != 1 || resetLayout.isShown()) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        } else {
            resetView();
        }
    }

}
