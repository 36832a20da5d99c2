/*
 * Password-recovery wizard that swaps four inflated step views (phone, code, new password,
 * success) in and out of one LinearLayout. The views are pushed onto mViewStack in reverse so the
 * phone step pops first; addView shows the top view and nextStep replaces the current one with the
 * next. onClick routes each step's button: the phone step validates the number and requests an SMS
 * code, the code step only checks the code is non-empty, the reset step sends phone, code and
 * password to the server, and the success step opens login. onDestroy resets the CountTimer shared
 * by all code requests.
 */
package com.lordemex.channel.activity.login;

import android.content.Intent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.app.App;
import com.lordemex.channel.http.api.UserApi;
import com.lordemex.channel.utils.CountTimer;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.ValidateUtil;
import com.lordemex.channel.view.ClearEditText;
import com.lordemex.channel.view.numberseparateedittext.NumberSeparateEditText;
import com.lordemex.util.AsyncCallback;

import java.util.Stack;

public class FindPwdAct extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Intent extra key; initData prefills the phone field from it when present.
     */
    public static final String PHONE_NUMBER = "phone_number";

    private NumberSeparateEditText phoneNumEt;
    private ClearEditText codeEt, pwdEt;
    private TextView codeTv, phoneTv;
    private Button codeNextBtn, pwdNextBtn, phoneNextBtn;

    private LinearLayout mViewStackLayout;
    /**
     * Holds the steps not yet shown; after the first addView it has three views left, and each
     * nextStep pops one.
     */
    private Stack<View> mViewStack = new Stack<>();
    /**
     * The step view currently attached to mViewStackLayout; removeView detaches exactly this view.
     */
    private View mCurrnetView;
    private CountTimer countTimer;

    @Override
    protected void initTitle() {
        super.initTitle();

    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.view_stack);
        mViewStackLayout = (LinearLayout) findViewById(R.id.view_stack_ll);

        // Inflated with no parent so each view can later be attached to the stack layout on its
        // turn.
        View viewPhoneItem = LayoutInflater.from(this).inflate(R.layout.view_find_pwd_phone, null);
        View viewCodeItem = LayoutInflater.from(this).inflate(R.layout.view_check_code, null);
        View viewPwdResetItem = LayoutInflater.from(this).inflate(R.layout.view_find_pwd_reset, null);
        View viewSuccessItem = LayoutInflater.from(this).inflate(R.layout.view_find_pwd_success, null);

        // Pushed in reverse display order, so pops come out as phone, code, reset, success.
        mViewStack.push(viewSuccessItem);
        mViewStack.push(viewPwdResetItem);
        mViewStack.push(viewCodeItem);
        mViewStack.push(viewPhoneItem);

        addView();
        // These listeners are this activity through its base class, so every step's button lands
        // in onClick below.
        findViewById(R.id.view_stack_back_img).setOnClickListener(this);

        phoneNumEt = (NumberSeparateEditText) viewPhoneItem.findViewById(R.id.view_find_pwd_phone_et);
        phoneNumEt.requestFocus();
        phoneNumEt.setNumberType(NumberSeparateEditText.NumberType.Phone);
        phoneNextBtn = (Button) viewPhoneItem.findViewById(R.id.view_find_pwd_phone_next_btn);
        phoneNextBtn.setOnClickListener(this);

        codeEt = (ClearEditText) viewCodeItem.findViewById(R.id.view_check_code_et);
        phoneTv = (TextView) viewCodeItem.findViewById(R.id.view_checkcode_phone_tv);

        codeNextBtn = (Button) viewCodeItem.findViewById(R.id.view_checkcode_next_btn);
        codeNextBtn.setOnClickListener(this);

        codeTv = (TextView) viewCodeItem.findViewById(R.id.view_check_code_tv);
        codeTv.setOnClickListener(this);
        // 61000 ms span and 1000 ms step, bound to the resend link on the code step.
        countTimer = new CountTimer(this, 61000L, 1000L, codeTv);

        pwdEt = (ClearEditText) viewPwdResetItem.findViewById(R.id.view_find_pwd_et);
        pwdNextBtn = (Button) viewPwdResetItem.findViewById(R.id.view_find_pwd_reset_submit_btn);
        pwdNextBtn.setOnClickListener(this);

        CheckBox cbeye = (CheckBox) viewPwdResetItem.findViewById(R.id.view_find_pwd_reset_eye_cb);
        cbeye.setOnCheckedChangeListener(this);

        viewSuccessItem.findViewById(R.id.view_find_pwd_success_login_btn).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        if(getIntent().hasExtra(PHONE_NUMBER)){
            phoneNumEt.setText(getIntent().getExtras().getString(PHONE_NUMBER));
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view_stack_back_img:
                finish();
                break;
            case R.id.view_find_pwd_phone_next_btn:
                // The unformatted number from getNumber is validated, while the formatted text is
                // what phoneTv shows on the next step.
                if(!ValidateUtil.isMobile(phoneNumEt.getNumber())){
                    UIUtils.toastShort("请输入正确的手机号");
                    break;
                }
                // Advances first, then copies the entered number to the code step's label and
                // focuses the code field before sending the request.
                nextStep();
                phoneTv.setText(phoneNumEt.getText().toString());
                codeEt.requestFocus();
                requestCode();
                break;
            case R.id.view_checkcode_next_btn:
                requestCheckCaptcha();
                break;
            case R.id.view_find_pwd_reset_submit_btn:
                requestFindPwd();
                break;
            // Leaving the success step closes the wizard, broadcasts "user_logout_action" and
            // opens login; the session was already cleared in requestFindPwd.
            case R.id.view_find_pwd_success_login_btn:
                finish();
                sendBroadcast(new Intent().setAction("user_logout_action"));
                App.getsInstance().goLogin();
                break;
            case R.id.view_check_code_tv:
                requestCode();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // b is the eye checkbox's state: checked shows the password as plain text, unchecked masks
        // it.
        if (b) {
            pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // 光标移到末尾
        pwdEt.setSelection(pwdEt.getText().toString().length());
    }

    public void requestCode() {
        // Only emptiness is checked here; on the resend path the number was already validated when
        // leaving the phone step, whose field is no longer shown.
        final String phone = phoneNumEt.getNumber();
        if (phone.length() == 0) {
            UIUtils.toastShort("请填写手机号");
            return;
        }
        UIUtils.showLoadingDialog(this);
        // The timer starts and the link is disabled before the request, preventing repeat sends;
        // onFail undoes both so the user can retry immediately.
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

    /**
     * Advances locally without contacting the server; the code only reaches the server together
     * with the new password in requestFindPwd.
     */
    public void requestCheckCaptcha() {
        final String code = codeEt.getText().toString().trim();
        if (code.length() == 0) {
            UIUtils.toastShort("请输入验证码");
            return;
        }
        nextStep();
        pwdEt.requestFocus();
    }

    public void requestFindPwd() {
        final String mobile = phoneNumEt.getNumber();
        final String code = codeEt.getText().toString().trim();
        final String pwd = pwdEt.getText().toString().trim();
        // Only emptiness is checked; this screen applies no length limit to the new password.
        if (pwd.length() == 0) {
            UIUtils.toastShort("请输入新密码");
            return;
        }
        UserApi.resetPwd(mobile, pwd, code, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                // Logged out; the success step's button closes the wizard and opens login.
                nextStep();
                App.getsInstance().userLogout();
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
            }
        });
    }

    /**
     * Pops the next step and attaches it; callers must make sure the stack is non-empty, as
     * nextStep does.
     */
    private void addView() {
        mCurrnetView = mViewStack.pop();
        mViewStackLayout.addView(mCurrnetView);
    }

    private void removeView() {
        mViewStackLayout.removeView(mCurrnetView);
    }

    private void nextStep() {
        // At the success step the stack is empty, so further calls leave that view in place.
        if (mViewStack.size() == 0) {
            return;
        }
        removeView();
        addView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Re-enables the link and finishes and stops the timer so it no longer runs after the
        // activity is destroyed.
        if (countTimer != null) {
            codeTv.setEnabled(true);
            countTimer.onFinish();
            countTimer.cancel();
        }
    }
}
