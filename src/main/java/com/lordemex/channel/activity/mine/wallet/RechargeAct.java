/*
 * Lets the user top up a balance by entering an amount and choosing WeChat Pay (payType 2) or
 * Alipay (payType 3), then creating a recharge order on the server and passing its payment data to
 * PayManager. The two checkboxes and their row layouts keep at most one method checked, with
 * payType following the last one picked. The submit button is disabled while a recharge is in
 * progress and re-enabled on each way out. The result comes back as a broadcast: on success the
 * receiver asks the server for the order status and closes with RESULT_OK once that status is 4,
 * and on failure or cancel it shows a toast and re-enables the button.
 */
package com.lordemex.channel.activity.mine.wallet;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.mall.pay.PayManager;
import com.lordemex.channel.bean.entity.Order;
import com.lordemex.channel.http.api.OrderApi;
import com.lordemex.channel.utils.InputUtil;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import java.util.List;

public class RechargeAct extends BaseActivity {

    private CheckBox wechatCB, aliCB;
    private EditText moneyEt;
    private Button rechargeBtn;
    /**
     * Holds the last order created; the success broadcast reads its order_id for the status query.
     */
    private Order order;
    /**
     * Starts at 2 before any box is touched, so a submit with nothing checked still takes the
     * WeChat path.
     */
    private int payType = 2;// 2是 微信充值 3是支付宝充值


    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("充值");
        registerTitleBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_recharge);
        moneyEt = (EditText) findViewById(R.id.act_recharge_money_et);
        InputUtil.setPriceEt(moneyEt, 5E06, (byte) 2);
        rechargeBtn = (Button) findViewById(R.id.act_recharge_submit_btn);
        rechargeBtn.setOnClickListener(this);

        wechatCB = (CheckBox) findViewById(R.id.act_rechage_wechat_cb);
        aliCB = (CheckBox) findViewById(R.id.act_rechage_ali_cb);
        // Checking one box unchecks the other, which calls that box's listener with false; the
        // false branch does nothing, so payType keeps the value just set.
        wechatCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    payType = 2;
                    aliCB.setChecked(false);
                }
            }
        });
        aliCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    payType = 3;
                    wechatCB.setChecked(false);
                }
            }
        });
        // Tapping the whole row also selects its method, through onClick and checkPayType.
        findViewById(R.id.act_recharge_wechat_layout).setOnClickListener(this);
        findViewById(R.id.act_recharge_ali_layout).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();

        registerReceiver();
    }

    /**
     * Both boxes are cleared first, then the tapped row's box is checked; for any other id both
     * stay cleared and payType is left as it was.
     */
    private void checkPayType(int id) {
        wechatCB.setChecked(false);
        aliCB.setChecked(false);
        switch (id) {
            case R.id.act_recharge_wechat_layout:
                wechatCB.setChecked(true);
                payType = 2;
                break;
            case R.id.act_recharge_ali_layout:
                aliCB.setChecked(true);
                payType = 3;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_recharge_wechat_layout:
                checkPayType(v.getId());
                break;
            case R.id.act_recharge_ali_layout:
                checkPayType(v.getId());
                break;
            case R.id.act_recharge_submit_btn:
                // Disabled so a second order cannot start while one is in flight. Every early
                // return, a failed order, a fail or cancel broadcast, and onResume turn it back on.
                rechargeBtn.setEnabled(false);
                requestRecharge();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the payment app resumes this activity, so the button works again even
        // if no result broadcast arrives.
        rechargeBtn.setEnabled(true);
    }

    private void requestRecharge() {
        // The amount goes to the server as the trimmed string, not the parsed double; input such
        // as "0" or "0.00" fails the > 0 test and shows the enter-amount toast.
        String money = moneyEt.getText().toString().trim();
        if (isNotNull(money) && Double.valueOf(money) > 0) {

            // The installed-app checks run before OrderApi is called, so no order request is sent
            // when the chosen app is missing.
            if (payType == 2 && !isWeixinAvilible(this)) {
                UIUtils.toastShort("请安装微信客户端");
                rechargeBtn.setEnabled(true);
                return;
            }

            if (payType == 3 && !checkAliPayInstalled(this)) {
                UIUtils.toastShort("请安装支付宝客户端");
                rechargeBtn.setEnabled(true);
                return;
            }

            // On success the button stays disabled; it is re-enabled later by a result broadcast
            // or by onResume.
            OrderApi.orderRecharge(money, payType, new AsyncCallback() {
                @Override
                public void onSuccess(Object obj) {
                    // Kept in the field because the success broadcast later needs its order_id.
                    order = (Order) obj;
                    if (payType == 2) {
                        PayManager.getInstance().wxPay(order.wxpayarg);
                    } else if (payType == 3) {
                        PayManager.getInstance().zfbPay(RechargeAct.this, order.pay_amount, order.order_sn);
                    }
                }

                @Override
                public void onFail(int ret, String msg) {
                    super.onFail(ret, msg);
                    rechargeBtn.setEnabled(true);
                }
            });
        } else {
            UIUtils.toastShort("请输入金额");
            rechargeBtn.setEnabled(true);
        }
    }

    private BroadcastReceiver receiver;

    /**
     * The null check makes repeat calls register only once; onDestroy unregisters this same
     * instance.
     */
    private void registerReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The three actions are handled the same way whichever method was used; only
                    // the status query passes payType along.
                    switch (intent.getAction()) {
                        case "com.lordemex.ui.wxapi.success.action":
                            rechargeBtn.setEnabled(true);
                            // Success is confirmed with the server: only order_status 4 shows the
                            // success toast, sets RESULT_OK and finishes, and any other status
                            // leaves the activity open with the button already re-enabled.
                            OrderApi.queryPay(order.order_id, payType, new AsyncCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    Order o = (Order) obj;
                                    if (o.order_status == 4) {
                                        UIUtils.toastShort("充值成功");
                                        UIUtils.dismissLoadingDialog();
                                        RechargeAct.this.setResult(RESULT_OK);
                                        finish();
                                    }
                                }
                            });
                            break;
                        case "com.lordemex.ui.wxapi.fail.action":
                            UIUtils.toastShort("充值失败");
                            UIUtils.dismissLoadingDialog();
                            rechargeBtn.setEnabled(true);
                            break;
                        case "com.lordemex.ui.wxapi.cancle.action":
                            UIUtils.toastShort("取消充值");
                            UIUtils.dismissLoadingDialog();
                            rechargeBtn.setEnabled(true);
                            break;
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lordemex.ui.wxapi.success.action");
            filter.addAction("com.lordemex.ui.wxapi.fail.action");
            filter.addAction("com.lordemex.ui.wxapi.cancle.action");
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * 判断微信客户端是否存在
     */
    public static boolean isWeixinAvilible(Context context) {
        // Scans every installed package for the WeChat package name; it returns false when the
        // list is null or nothing matches.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    //判断支付宝客户端是否存在
    public static boolean checkAliPayInstalled(Context context) {

        // Asks the package manager for an activity that handles this alipays URI; a null
        // ComponentName means none was found, which is taken to mean Alipay is not installed.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }
}
