/*
 * Lets the user set a password: one field with a show/hide toggle and a confirm button that sends
 * the trimmed text through UserApi.setPwd. The screen closes only when that request succeeds; an
 * entry that isNotNull rejects only shows a toast.
 */
package com.lordemex.channel.activity.login;

import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.http.api.UserApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.ClearEditText;
import com.lordemex.util.AsyncCallback;

/**
 * 第一次登陆时设置密码
 */
public class SetPwdAct extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private EditText passwordEt;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_set_first_pwd);
        passwordEt = (ClearEditText) findViewById(R.id.act_set_pwd_et);
        ((CheckBox) findViewById(R.id.act_set_pwd_eye_cb)).setOnCheckedChangeListener(this);
        findViewById(R.id.act_set_first_pwd_btn).setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("设置密码");
    }

    @Override
    protected void initData() {
        super.initData();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.act_set_first_pwd_btn) {
            setPwd();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            passwordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            passwordEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        // Changing the input type can move the cursor, so it is set back to the end of the text.
        passwordEt.setSelection(passwordEt.getText().toString().length());
    }

    private void setPwd() {
        // Leading and trailing spaces are trimmed before the check and before sending.
        final String pwdStr = passwordEt.getText().toString().trim();
        if (!isNotNull(pwdStr)) {
            UIUtils.toastShort("请输入密码");
        } else {
            // There is no onFail override here, so failures go to AsyncCallback's default handling
            // and the screen stays open.
            UserApi.setPwd(pwdStr, new AsyncCallback() {
                @Override
                public void onSuccess(Object data) {
                    finish();
                }
            });
        }
    }
}
