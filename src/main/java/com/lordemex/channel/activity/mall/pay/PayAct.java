/*
 * Runs the checkout sheet for one order: it fetches the order's details, enables the payment rows
 * the server allows, then fetches the account balance to pick a default method. Payment goes by
 * balance with a six-digit password, or by WeChat Pay or Alipay through PayManager. Three stacked
 * pages (method choice, password, success) are switched by showLayout, which records the visible
 * page in currType. order, accountMoney and currPayClass are filled in this order: the orderDetail
 * callback, then the moneyDetail callback, then the user's choice. onPaySuccess and onPayFail from
 * IPaymentInterface end a payment, and the success page finishes with RESULT_OK and the order id
 * once its circle animation ends.
 */
package com.lordemex.channel.activity.mall.pay;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.mall.order.OrderListAdapter;
import com.lordemex.channel.activity.mine.wallet.PasswordEditText;
import com.lordemex.channel.activity.mine.wallet.PayPwdAct;
import com.lordemex.channel.activity.mine.wallet.RechargeAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.AccountMoney;
import com.lordemex.channel.bean.entity.Order;
import com.lordemex.channel.br.WXPayBroadcastReceiver;
import com.lordemex.channel.http.api.OrderApi;
import com.lordemex.channel.http.api.PriceApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.view.LoadingCircleView;
import com.lordemex.util.AsyncCallback;

import org.xutils.x;

public class PayAct extends BaseActivity implements IPaymentInterface {



    private static final String TAG = "[PayAct]";

    /***请求支付密码设置**/
    public static final int REQUEST_CODE_PWD          = 0x01;
    /***请求设置支付密码**/
    public static final int REQUEST_CODE_SET_PAY_PWD  = 0x02;

    /**
     * Serves two purposes: it is the input extra that carries a serialized Order, and it is the
     * result key under which the success page returns the order id string.
     */
    public static final String EXTRA_ORDER = "EXTRA_ORDER";
    public static final String EXTRA_ORDER_ID = "EXTRA_ORDER_ID";


    /*** 用于标记不过可以走完流程但是支付失败**/
    public static final int RESULT_ERR = -2;

    /**
     * Stays null until initOrderData runs; the WeChat branch of onClick uses it for its install
     * check.
     */
    private UMShareAPI mShareAPI = null;

    private ImageView backView;
    private TextView titleView;

    private LinearLayout typeLayout;
    private LinearLayout pwdLayout;
    private LinearLayout sLayout;

    /**
     * Page ids for currType. currType starts at the byte default 0, which matches no page, so the
     * first showLayout call is never skipped.
     */
    private final byte LAYOUT_TYPE = 0x01;
    private final byte LAYOUT_PWD = 0x02;
    private final byte LAYOUT_S = 0x03;
    private byte currType;

    private TextView payMoneyView;          // 总计支付
    private RelativeLayout payClassLayoutBalance;  // 余额支付
    private RelativeLayout payClassLayoutWX;       // 微信支付
    private RelativeLayout payClassLayoutZFB;      // 支付宝支付
    private TextView balanceMoneyView;      // 余额显示
    private CheckBox payClassCheckBoxBalance;
    private CheckBox payClassCheckBoxWX;
    private CheckBox payClassCheckBoxZFB;
    private Button payBtn;

    /**
     * Method codes stored in currPayClass and sent to queryPay; the WeChat and Alipay codes are
     * also the payType passed to orderPay. The orderDetail allow_pay_type list uses 1 for balance,
     * not 0x04.
     */
    private final byte PAY_B = 0x04;    // 余额支付
    private final byte PAY_WX = 0x02;   // 微信
    private final byte PAY_ZFB = 0x03;  // 支付宝


    //数据
    private byte currPayClass = 0x00;
    // 支付密码
    private PasswordEditText pwdEt;
    /**
     * Set in initOrderData, or lazily in showKeyBox if the keyboard is needed first.
     */
    private InputMethodManager imm;

    // 成功
    private LoadingCircleView circleView;

    // 订单数据
    private Order order;
    // 余额数据
    private AccountMoney accountMoney;

    @Override
    protected void initTitle() {
        super.initTitle();
        backView = (ImageView) findViewById(R.id.act_pay_back_view);
        titleView = (TextView) findViewById(R.id.act_pay_title_view);

        backView.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_pay);

        // Sizes the window to full width and to the height of its content rather than the full
        // screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        typeLayout = (LinearLayout) findViewById(R.id.act_pay_page_01);
        pwdLayout = (LinearLayout) findViewById(R.id.act_pay_page_02);
        sLayout = (LinearLayout) findViewById(R.id.act_pay_page_03);

        payMoneyView = (TextView) findViewById(R.id.act_pay_price_view);
        payClassLayoutBalance = (RelativeLayout) findViewById(R.id.act_pay_check_balance_layout);
        payClassLayoutWX = (RelativeLayout) findViewById(R.id.act_pay_check_wx_layout);
        payClassLayoutZFB = (RelativeLayout) findViewById(R.id.act_pay_check_zfb_layout);

        balanceMoneyView = (TextView) findViewById(R.id.act_pay_my_price_view);
        payClassCheckBoxBalance = (CheckBox) findViewById(R.id.act_pay_balance_cb);
        payClassCheckBoxWX = (CheckBox) findViewById(R.id.act_pay_wx_cb);
        payClassCheckBoxZFB = (CheckBox) findViewById(R.id.act_pay_zfb_cb);
        payBtn = (Button) findViewById(R.id.act_pay_btn);
        payBtn.setOnClickListener(this);

        // The check boxes only show state. Clicks land on the row layouts, and checkPayType clears
        // all three before checking the chosen one, so at most one is checked.
        payClassCheckBoxBalance.setClickable(false);
        payClassCheckBoxWX.setClickable(false);
        payClassCheckBoxZFB.setClickable(false);

        payClassLayoutBalance.setOnClickListener(this);
        payClassLayoutWX.setOnClickListener(this);
        payClassLayoutZFB.setOnClickListener(this);

        // 在订单详情返回可用支付方式前全部禁用
        payClassLayoutBalance.setEnabled(false);
        payClassLayoutWX.setEnabled(false);
        payClassLayoutZFB.setEnabled(false);

        pwdEt = (PasswordEditText) findViewById(R.id.act_pay_pwd_view);
        // requestPay fires as soon as six characters are entered. There is no separate
        // confirm step. Added once, here.
        setWTextWatcher(pwdEt, new WTextWatcherICallback() {
            @Override
            public void onTextChanged(View view, String text) {
                if (text.length() == 6) {
                    requestPay();
                }
            }
        });

        circleView = (LoadingCircleView) findViewById(R.id.act_pay_s_view);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerPayBR();
        findViewById(R.id.act_pay_forget_pwd_tv).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();

        // A from value of 0 matches neither page, so the method page appears without a slide
        // animation.
        showLayout(((byte) 0x00), LAYOUT_TYPE);

        // EXTRA_ORDER wins over EXTRA_ORDER_ID. Only the passed Order's order_id is used, because
        // requestOrderDetail replaces order with the fetched one. With neither extra nothing
        // loads, every row stays disabled, and the pay button returns early on the null order.
        if (getIntent().hasExtra(EXTRA_ORDER)) {
            order = (Order) getIntent().getExtras().get(EXTRA_ORDER);
            requestOrderDetail(order.order_id);
        } else if (getIntent().hasExtra(EXTRA_ORDER_ID)) {
            requestOrderDetail(getIntent().getStringExtra(EXTRA_ORDER_ID));
        }
    }


    // 初始化订单信息
    private void initOrderData() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        StringBuilder money = new StringBuilder();
        money.append("需付款:");
        money.append("<font color='#F34E3A'>").append(order.pay_amount).append("</font>");
        money.append("元");
        payMoneyView.setText(Html.fromHtml(money.toString()));

        // Commas are stripped before parsing, e.g. "1,234.50" becomes 1234.5; text that is still
        // not numeric throws NumberFormatException. A zero amount hides the WeChat and Alipay
        // rows, leaving only balance.
        double pay = Double.valueOf(order.pay_amount.replace(",", ""));
        if (pay == 0) {
            payClassLayoutWX.setVisibility(View.GONE);
            payClassLayoutZFB.setVisibility(View.GONE);
        }

        // Runs after the rows were enabled from allow_pay_type, because the balance callback picks
        // the default method from the rows' enabled state.
        requestMoneyDetail();

        mShareAPI = UMShareAPI.get(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_pay_back_view:
                // On the method page, back cancels and closes. On the password page it slides back
                // and hides the keyboard. On the success page there is no case, so back does
                // nothing while the animation runs.
                switch (currType) {
                    case LAYOUT_TYPE:
                        setResult(RESULT_CANCELED);
                        finish();
                        break;
                    case LAYOUT_PWD:
                        showLayout(LAYOUT_PWD, LAYOUT_TYPE);
                        hideKeyBox();
                        break;
                }
                break;

            case R.id.act_pay_check_balance_layout:
            case R.id.act_pay_check_wx_layout:
            case R.id.act_pay_check_zfb_layout:
                checkPayType(v.getId());
                break;
            case R.id.act_pay_btn:
                if (order == null) {
                    XLog.e("pay order is null");
                    return;
                }

                if (currPayClass == 0x00) {
                    UIUtils.toastShort("该订单无法支付");
                }
                XLog.d(TAG, currPayClass);

                if (currPayClass == PAY_B) {
                    // Both amounts are compared as numbers without commas, e.g. account "80.00"
                    // and pay_amount "99.90" give 80 < 99.9, so the toast shows and nothing else
                    // happens. A balance that has not loaded yet (null) is treated the same way.
                    if (accountMoney == null
                            || accountMoney.account == null
                            || Double.valueOf(accountMoney.account.replace(",", ""))
                            < Double.valueOf(order.pay_amount.replace(",", ""))) {
                        UIUtils.toastShort("余额不足");
                        return;
                    }
                    // A has_pay_password of 0 sends the user to PayPwdAct. A RESULT_OK coming back
                    // under REQUEST_CODE_SET_PAY_PWD opens the password page in onActivityResult.
                    if (App.getsInstance().getUser_2().has_pay_password == 0) {
                        // 去设置支付密码
                        UIUtils.alert(this, "提示", "未设置支付密码", "去设置", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivityForResult(new Intent(PayAct.this, PayPwdAct.class), REQUEST_CODE_SET_PAY_PWD);
                                UIUtils.dismissAlertDialog();
                            }
                        });
                    } else {
                        showLayout(LAYOUT_TYPE, LAYOUT_PWD);
                        // The 400 ms delay is longer than the 300 ms slide, so the keyboard opens
                        // after the password page has moved into place.
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showKeyBox();
                            }
                        }, 400);
                    }
                } else if (currPayClass == PAY_WX) {
                    // 微信支付
                    if (mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                        // The button stays disabled until onPayFail, a failed install check, a
                        // failed pay request, the success page or a queryPay callback enables it again.
                        payBtn.setEnabled(false);
                        // 2 is the same value as PAY_WX.
                        requestThirdPay(2);
                    }
                } else if (currPayClass == PAY_ZFB) {
                    // 支付宝支付
                    payBtn.setEnabled(false);
                    // 3 is the same value as PAY_ZFB. The Alipay install check happens inside
                    // requestThirdPay, not here.
                    requestThirdPay(3);
                }

                break;
            case R.id.act_pay_forget_pwd_tv:
                startActivity(new Intent(this, PayPwdAct.class));
                break;
        }
    }


    private void showLayout(byte form, byte type) {
        // Asking for the page already shown does nothing. This also keeps the success page from
        // adding its animation listener twice.
        if (currType == type)
            return;
        switch (type) {
            case LAYOUT_TYPE:
                backView.setImageResource(R.mipmap.ic_pop_title_close);
                titleView.setText("付款方式");
                typeLayout.bringToFront();
                // Slides only when coming back from the password page. Both layouts get the same
                // animation, moving from one screen width to the left into place, and the password
                // page is made invisible.
                if (form == LAYOUT_PWD) {
                    pwdLayout.setVisibility(View.INVISIBLE);
                    typeLayout.setAnimation(getFromOutsideToRight());
                    pwdLayout.setAnimation(getFromOutsideToRight());
                }
                break;
            case LAYOUT_PWD:
                backView.setImageResource(R.mipmap.ic_back_pay);
                titleView.setText("支付密码");
                pwdLayout.bringToFront();
                // The mirror of the case above: both layouts enter from one screen width to the
                // right.
                if (form == LAYOUT_TYPE) {
                    pwdLayout.setVisibility(View.VISIBLE);
                    pwdLayout.setAnimation(getFromOutsideToLift());
                    typeLayout.setAnimation(getFromOutsideToLift());
                }
                break;
            case LAYOUT_S:
                payBtn.setEnabled(true);
                backView.setImageBitmap(null);
                titleView.setText("支付成功");
                sLayout.setVisibility(View.VISIBLE);
                sLayout.bringToFront();
                if (!circleView.isStarted()) {
                    circleView.loadCircle();
                }
                // When the circle finishes, the activity returns the order id under EXTRA_ORDER
                // with RESULT_OK and closes.
                circleView.addCircleAnimatorEndListner(new LoadingCircleView.OnDoneCircleAnimListner() {
                    @Override
                    public void onCircleDone() {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_ORDER, order.order_id);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                break;
        }

        currType = type;
    }

    private void checkPayType(int payId) {
        // An id that matches no row leaves all boxes unchecked and currPayClass unchanged.
        payClassCheckBoxBalance.setChecked(false);
        payClassCheckBoxWX.setChecked(false);
        payClassCheckBoxZFB.setChecked(false);
        switch (payId) {
            case R.id.act_pay_check_balance_layout:
                payClassCheckBoxBalance.setChecked(true);
                currPayClass = PAY_B;
                break;
            case R.id.act_pay_check_wx_layout:
                payClassCheckBoxWX.setChecked(true);
                currPayClass = PAY_WX;
                break;
            case R.id.act_pay_check_zfb_layout:
                payClassCheckBoxZFB.setChecked(true);
                currPayClass = PAY_ZFB;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a password is set, the password page shows for entry. Any child screen returning
        // RESULT_CANCELED also closes this one.
        if (requestCode == REQUEST_CODE_SET_PAY_PWD && resultCode == RESULT_OK) {
            showLayout(LAYOUT_TYPE, LAYOUT_PWD);
            showKeyBox();
            UIUtils.toastShort("设置成功,请输入支付密码");
        } else if (resultCode == RESULT_CANCELED) {
            finish();
        }

    }

    /**
     * 调用余额支付
     */
    private void requestPay() {
        // Sends the trimmed six characters. On failure, clearing the field fires the watcher again
        // with length 0, so no new request goes out and the user types all six again.
        OrderApi.banlancePayOrder(order.order_id, pwdEt.getText().toString().trim(), new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                showLayout(LAYOUT_PWD, LAYOUT_S);
                hideKeyBox();
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                pwdEt.setText("");
            }
        });
    }

    /***
     * 第三方支付（微信、支付宝）
     */
    private void requestThirdPay(final int payType) {
        // The int payType is compared with the byte constants, so 2 means WeChat and 3 means
        // Alipay. A failed install check re-enables the button that onClick disabled.
        if (payType == PAY_WX && !RechargeAct.isWeixinAvilible(this)) {
            UIUtils.toastShort("请安装微信客户端");
            payBtn.setEnabled(true);
        } else if (payType == PAY_ZFB && !RechargeAct.checkAliPayInstalled(this)) {
            UIUtils.toastShort("请安装支付宝客户端");
            payBtn.setEnabled(true);
        } else {
            OrderApi.orderPay(order.order_id, payType, new AsyncCallback() {
                @Override
                public void onSuccess(Object obj) {
                    // This local shadows the field. The order returned by orderPay supplies
                    // wxpayarg for WeChat, or pay_amount and order_sn for Alipay.
                    Order order = (Order) obj;

                    if (payType == PAY_WX) {
                        PayManager.getInstance().wxPay(order.wxpayarg);
                    } else if (payType == PAY_ZFB) {
                        PayManager.getInstance().zfbPay(PayAct.this, order.pay_amount, order.order_sn);
                    }
                }

                @Override
                public void onFail(int ret, String msg) {
                    super.onFail(ret, msg);
                    payBtn.setEnabled(true);
                }
            });
        }
    }


    /***
     * 获取余额
     */
    private void requestMoneyDetail() {
        PriceApi.moneyDetail(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // After the balance row's state is settled, the default choice prefers balance,
                // then WeChat, then Alipay, among the enabled rows. If none is enabled,
                // currPayClass stays 0.
                accountMoney = (AccountMoney) obj;
                balanceMoneyView.setText("余额支付(¥" + accountMoney.account + ")");

                // 设置状态
                if (accountMoney == null || accountMoney.balance == null || Double.valueOf(accountMoney.account.replace(",", ""))
                        < Double.valueOf(order.pay_amount.replace(",", ""))) {
                    payClassLayoutBalance.setEnabled(false);
                } else {
                    if (payClassLayoutBalance.isEnabled()) {
                        payClassLayoutBalance.setEnabled(true);
                    }
                }

                // 选择默认支付
                if (payClassLayoutBalance.isEnabled()) {
                    checkPayType(R.id.act_pay_check_balance_layout);
                } else if (payClassLayoutWX.isEnabled()) {
                    checkPayType(R.id.act_pay_check_wx_layout);
                } else if (payClassLayoutZFB.isEnabled()) {
                    checkPayType(R.id.act_pay_check_zfb_layout);
                }
            }
        });
    }

    /***
     * 获取订单详情
     */
    private void requestOrderDetail(String orderId) {
        OrderApi.orderDetail(orderId, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                order = (Order) obj;
                // Enables only the listed methods, e.g. [1, 3] enables balance and Alipay while
                // WeChat stays disabled. Unknown codes are ignored.
                if (order.allow_pay_type != null && order.allow_pay_type.size() > 0) {
                    for (Integer showType : order.allow_pay_type) {
                        switch (showType) {
                            case 1:
                                payClassLayoutBalance.setEnabled(true);
                                break;
                            case 2:
                                payClassLayoutWX.setEnabled(true);
                                break;
                            case 3:
                                payClassLayoutZFB.setEnabled(true);
                                break;
                        }
                    }
                }
                // Runs even when allow_pay_type is missing or empty. In that case every row stays
                // disabled.
                initOrderData();
            }
        });
    }

    @Override
    public void onPaySuccess() {
        XLog.d(TAG, "支付成功");
        // currPayClass is above 0 once any method has been chosen. queryPay reports the method
        // used, and both of its callbacks only re-enable the button. The success page is shown
        // right away without waiting for queryPay.
        if (currPayClass > 0x00) {
            OrderApi.queryPay(order.order_id, currPayClass, new AsyncCallback() {
                @Override
                public void onSuccess(Object obj) {
                    payBtn.setEnabled(true);
                }

                @Override
                public void onFail(int ret, String msg) {
                    super.onFail(ret, msg);
                    payBtn.setEnabled(true);
                }
            });
        }
        showLayout(LAYOUT_PWD, LAYOUT_S);
    }

    @Override
    public void onPayFail(String errMsg) {
        // RESULT_ERR remains the result if the screen is closed afterwards, unless the success
        // page later replaces it with RESULT_OK.
        setResult(RESULT_ERR);
        payBtn.setEnabled(true);
        UIUtils.toastShort(errMsg);
    }

    private void registerPayBR() {
        IntentFilter intentFilter = new IntentFilter();
        // All three actions go to one WXPayBroadcastReceiver built with this activity.
        intentFilter.addAction("com.lordemex.ui.wxapi.success.action");
        intentFilter.addAction("com.lordemex.ui.wxapi.fail.action");
        intentFilter.addAction("com.lordemex.ui.wxapi.cancle.action");
        // The receiver is created once and reused if registration runs again.
        if (br == null) br = new WXPayBroadcastReceiver(this);
        registerReceiver(br, intentFilter);
    }

    private void unregisterPayBR() {
        if (br != null) unregisterReceiver(br);
    }

    private WXPayBroadcastReceiver br;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterPayBR();
        // Sets the static isPay flag on every teardown, whatever the payment outcome.
        OrderListAdapter.isPay = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path, including onActivityResult and the success listener, closes with the
        // bottom sheet animations.
        overridePendingTransition(R.anim.dialog_bottom_enter, R.anim.dialog_bottom_exit);
    }

    private Animation getFromOutsideToLift() {
        // Starts one screen width to the right and slides to its place over 300 ms.
        TranslateAnimation animation = new TranslateAnimation(
                App.getsInstance().getScreenWidth(), 0,
                0, 0);
        animation.setDuration(300);
        return animation;
    }

    private Animation getFromInsideToLift() {
        // Slides from its place to one screen width to the left over 300 ms.
        TranslateAnimation animation = new TranslateAnimation(
                0, -App.getsInstance().getScreenWidth(),
                0, 0);
        animation.setDuration(300);
        return animation;
    }

    private Animation getFromOutsideToRight() {
        // Starts one screen width to the left and slides to its place over 300 ms.
        TranslateAnimation animation = new TranslateAnimation(
                -App.getsInstance().getScreenWidth(), 0,
                0, 0);
        animation.setDuration(300);
        return animation;
    }

    private Animation getFromInsideToRight() {
        // Slides from its place to one screen width to the right over 300 ms.
        TranslateAnimation animation = new TranslateAnimation(
                0, App.getsInstance().getScreenWidth(),
                0, 0);
        animation.setDuration(300);
        return animation;
    }

    private void showKeyBox() {
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // SHOW_FORCED opens the keyboard even without a touch on the field, so the password can be
        // typed at once.
        imm.showSoftInput(pwdEt, InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyBox() {
        // Hides the keyboard only while the password field is its active target.
        if (imm != null && imm.isActive(pwdEt)) {
            imm.hideSoftInputFromWindow(pwdEt.getWindowToken(), 0);
        }
    }

}
