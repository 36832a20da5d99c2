/*
 * Lets the user enter a new price for an order received in the "order" extra and submits it
 * through OrderApi.orderChangePrice after an alert confirms it. The current pay_amount is shown,
 * and the soft keyboard opens shortly after the data loads. A successful change returns RESULT_OK,
 * and every close plays the bottom dialog animation.
 */
package com.lordemex.channel.activity.mall.order;

import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.Order;
import com.lordemex.channel.http.api.OrderApi;
import com.lordemex.channel.utils.InputUtil;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import org.xutils.x;

public class ChangePriceAct extends BaseActivity {
    private EditText changePriceEdt;

    private Order order;

    public static final String EXTRA_ORDER = "order";

    private InputMethodManager imm;

    private TextView orderNowPriceTv;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_change_price);
        // Sizes the window to full width and content height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        orderNowPriceTv = findViewById(R.id.act_change_price_now_price_tv);
        changePriceEdt = findViewById(R.id.act_change_price_et);
        changePriceEdt.setText("");
        changePriceEdt.setHint("请输入新的价格");
        // Both clicks are dispatched by this class's onClick.
        findViewById(R.id.act_change_back_view).setOnClickListener(this);
        findViewById(R.id.act_change_ok_tv).setOnClickListener(this);

        InputUtil.setPriceEt(changePriceEdt, 5000000, (byte) 2);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(EXTRA_ORDER)) {
            order = (Order) getIntent().getExtras().get(EXTRA_ORDER);
            orderNowPriceTv.setText("¥" + order.pay_amount);
            // showSoftInput usually does nothing before the edit text's window is attached, so the
            // call is posted 200 ms later.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyBox();
                }
            }, 200);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_change_back_view:
                hideKeyBox();
                finish();
                break;
            case R.id.act_change_ok_tv:
                requestChangePrice();
                break;
        }
    }


    private void requestChangePrice() {
        String changePrice = changePriceEdt.getText().toString().trim();
        // An empty or whitespace-only entry stops here with a toast and sends nothing.
        if (!isNotNull(changePrice)) {
            UIUtils.toastShort("请输入改价金额");
            return;
        }
        // The keyboard is hidden before the confirm alert appears over it.
        hideKeyBox();
        UIUtils.alert(this, "提示", "确认更改价格？", "确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is sent as typed; the alert is dismissed on success and failure
                // alike, and after a failure the screen stays open for another try.
                OrderApi.orderChangePrice(order.order_id, changePrice, new AsyncCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        UIUtils.dismissAlertDialog();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFail(int ret, String msg) {
                        super.onFail(ret, msg);
                        UIUtils.dismissAlertDialog();
                    }
                });
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the one after a successful change.
        overridePendingTransition(R.anim.dialog_bottom_enter, R.anim.dialog_bottom_exit);
    }

    private void showKeyBox() {
        // The input manager is looked up lazily on first use.
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        imm.showSoftInput(changePriceEdt, InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyBox() {
        // The keyboard is hidden only if the manager was obtained and this field holds input
        // focus.
        if (imm != null && imm.isActive(changePriceEdt)) {
            imm.hideSoftInputFromWindow(changePriceEdt.getWindowToken(), 0);
        }
    }
}
