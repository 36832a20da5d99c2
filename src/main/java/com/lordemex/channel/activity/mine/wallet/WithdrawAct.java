/*
 * Collects a withdrawal amount, checks it against fixed limits and the loaded balance, then
 * authorizes WeChat through the Umeng share SDK and sends the cash request with the WeChat user's
 * details. initData creates mShareAPI and loads the balance into money. Submit is enabled only
 * while the amount field has text, and onClick validates the amount in order before calling
 * doWXOauth. On authorization, umAuthListener fetches the platform info, and its nested listener
 * calls PriceApi.accountCash; on success the screen sets RESULT_OK, opens WithdrawSAct and
 * finishes. onActivityResult forwards results to mShareAPI, and the loading dialog shown at submit
 * is closed on the success, error and cancel paths and in onResume.
 */
package com.lordemex.channel.activity.mine.wallet;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.AccountMoney;
import com.lordemex.channel.http.api.PriceApi;
import com.lordemex.channel.utils.InputUtil;
import com.lordemex.channel.utils.TimeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.util.AsyncCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * 提现页
 */
public class WithdrawAct extends BaseActivity {
    private String TAG = "[WithdrawAct]";
    private EditText withdrawMoneyEt;
    private AccountMoney money;
    private Button submitBtn;
    private TextView allBanlanceTv,timeTv,moRenMoneyTv;
    private TextView explain01,explain02;
    private InputMethodManager imm;
    private UMShareAPI mShareAPI;//友盟分享
    /**
     * Month-day pattern that setData uses for the date two days ahead.
     */
    private SimpleDateFormat format=new SimpleDateFormat("MM月dd日");
    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("提现");
        registerTitleBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_withdraw);
        withdrawMoneyEt= (EditText) findViewById(R.id.act_withdraw_money_et);
        InputUtil.setPriceEt(withdrawMoneyEt,5E06, (byte) 2);

        allBanlanceTv= (TextView) findViewById(R.id.act_withdraw_all_balance_tv);
        submitBtn= (Button) findViewById(R.id.act_withdraw_submit_btn);
        allBanlanceTv.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        // Starts disabled; the TextWatcher below enables it only while the field holds text.
        submitBtn.setEnabled(false);

        explain01= (TextView) findViewById(R.id.text_explain_tv01);
        explain02= (TextView) findViewById(R.id.text_explain_tv02);
        // The limits shown here, 20 and 2万 (20000), are the ones onClick enforces, so change the
        // text and the checks together.
        explain01.setText(Html.fromHtml("单笔最低限额<font color='#FF7E00'>20</font>元,"));
        explain02.setText(Html.fromHtml("最高限额<font color='#FF7E00'>2</font>万元"));
        timeTv= (TextView) findViewById(R.id.account_time_tv);
        moRenMoneyTv= (TextView) findViewById(R.id.act_withdraw_money_tv);
        moRenMoneyTv.setOnClickListener(this);
        // setData writes to timeTv, so it must run after that view is looked up.
        setData();
        withdrawMoneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text hides the balance hint view and enables submit; clearing the
                // field reverses both.
                if(s.length()>0){
                    moRenMoneyTv.setVisibility(View.GONE);
                    submitBtn.setEnabled(true);
                }else{
                    submitBtn.setEnabled(false);
                    moRenMoneyTv.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * 设置日期
     */
    private void setData() {
        // Adds two days through Calendar, so month and year rollover are handled. It then appends
        // the week text from TimeUtils.getWeek(2, ...) to the formatted month and day.
        Date today = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        c.add(Calendar.DAY_OF_MONTH, 2);
        today = c.getTime();
        timeTv.setText(format.format(today) + TimeUtils.getWeek(2, "星期"));
    }

    @Override
    protected void initData() {
        super.initData();
        // mShareAPI must exist before any submit or activity result, because onClick and
        // onActivityResult call it without a null check.
        mShareAPI=UMShareAPI.get(this);
        requestAccountMoney();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.act_withdraw_all_balance_tv:
                //全部提现
                if(money!=null) {
                    // Fills the field with the full balance with commas removed, e.g. "1,234.50"
                    // becomes "1234.50". This also fires the TextWatcher, which enables submit.
                    withdrawMoneyEt.setText(money.account.replace(",",""));
                }
                break;
            case R.id.act_withdraw_money_tv:
                showKeyBox();
                break;
            case R.id.act_withdraw_submit_btn:
                //点击微信提现
                if(money==null){
                    UIUtils.toastShort("正在获取可提醒金额数据");
                    break;
                }
                String wMoney= withdrawMoneyEt.getText().toString().trim();
                if(!isNotNull(wMoney)){
                    UIUtils.toastShort("请输入提现金额");
                    break;
                }
                if(Double.valueOf(wMoney)<=0){
                    UIUtils.toastShort("请输入提现金额");
                    break;
                }
                if (Double.valueOf(wMoney)<20){
                    UIUtils.toastShort("亲~单笔提现最低20元");
                    break;
                }
                if(Double.valueOf(wMoney)>Double.valueOf(money.account.replace(",",""))){
                    UIUtils.toastShort("余额不足");
                    break;
                }
                if (Double.valueOf(wMoney)>20000){
                    UIUtils.toastShort("亲~单笔提现最高2万元");
                    break;
                }
                // When WeChat is not installed, nothing happens and no message is shown.
                if(mShareAPI.isInstall(WithdrawAct.this, SHARE_MEDIA.WEIXIN)){
                    UIUtils.showLoadingDialog(this);
                    doWXOauth();
                }
                break;
        }
    }

    /*
    请求账户余额
     */
    private void requestAccountMoney() {
        // Uses moneyDetail, not the canWithdraw call of the wallet screen. Its account value is
        // shown in the hint and later parsed after its commas are stripped.
        PriceApi.moneyDetail(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                money = (AccountMoney) obj;
                moRenMoneyTv.setHint("当前可提现"+money.account+"元");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs when the screen returns to the foreground from the WeChat authorization step,
        // so the loading dialog does not outlive that return.
        UIUtils.dismissLoadingDialog();
    }

    private void doWXOauth() {
        SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;

        // The authorization result arrives in umAuthListener, delivered through onActivityResult
        // below.
        mShareAPI.doOauthVerify(WithdrawAct.this, platform, umAuthListener);
    }

    /**
     * auth callback interface
     **/
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> data) {
            //授权成功果后得到用户信息
            mShareAPI.getPlatformInfo(WithdrawAct.this, platform, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    //用户信息
                    XLog.d(TAG, App.getsInstance().getGson().toJson(map));

                    //发送提现请求
                    final String money = withdrawMoneyEt.getText().toString().trim();
                    // On success, RESULT_OK lets WalletWithdrawAct reload its amounts,
                    // WithdrawSAct is opened, and finish removes this screen from the back stack.
                    PriceApi.accountCash(money, 1, map.get("openid"), map.get("unionid"), map.get("screen_name"), map.get("profile_image_url"), new AsyncCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            UIUtils.dismissLoadingDialog();
                            setResult(RESULT_OK);
                            startActivity(new Intent(WithdrawAct.this, WithdrawSAct.class));
                            finish();
                        }
                    });
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    UIUtils.dismissLoadingDialog();
                    UIUtils.toastShort("获取微信用户信息失败");
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    UIUtils.dismissLoadingDialog();
                    UIUtils.toastShort("取消提现");
                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            UIUtils.dismissLoadingDialog();
            UIUtils.toastShort("微信授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            UIUtils.dismissLoadingDialog();
            UIUtils.toastShort("取消提现");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hands the result to the share SDK so the pending authorization can complete and reach
        // umAuthListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 呼出键盘
     */
    private void showKeyBox() {
        // InputMethodManager is fetched once and cached in imm.
        if(imm==null){
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // SHOW_FORCED opens the keyboard for the amount field, even though the tap was on the hint
        // view.
        imm.showSoftInput(withdrawMoneyEt, InputMethodManager.SHOW_FORCED);
    }
    /**
     * 隐藏键盘
     */
    private void hideKeyBox() {

        // Uses whichever view holds focus; if none does, nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the keyboard so it does not stay open after the screen is gone.
        hideKeyBox();
    }
}
