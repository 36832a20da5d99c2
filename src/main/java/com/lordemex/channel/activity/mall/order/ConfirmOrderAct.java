/*
 * Confirms an order for one goods item and submits it with the chosen quantity. The item comes
 * either serialized in the "goods" extra or fetched by id through MarketApi.goodsDetails, and
 * initDataGoods then fills the title, price, quantity limit and button text. CountView changes
 * recompute the displayed total. The button posts OrderApi.order; goods of type 1 continue to
 * OrderDetailAct with payment opened, other types to SuccessAct.
 */
package com.lordemex.channel.activity.mall.order;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.mall.pay.SuccessAct;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.bean.entity.Order;
import com.lordemex.channel.http.api.MarketApi;
import com.lordemex.channel.http.api.OrderApi;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.view.CountView;
import com.lordemex.channel.view.PayOrderStepView;
import com.lordemex.util.AsyncCallback;

/**
 * 订单确认页
 */

public class ConfirmOrderAct extends BaseActivity implements CountView.OnNumListener {
    private static final String TAG = "PayOrderAct";
    private TextView mOrderNameTv;
    private TextView mOrderMoneyTv;

    //商品ID
    public static String EXTRA_GOODS_ID = "EXTRA_GOODS_ID";
    //购买数量
    public static String EXTRA_GOODS_BUY_NUM = "EXTRA_GOODS_NUM";

    //服务订单号
    private String orderId;

    private float price;

    private PayOrderStepView payOrderView;

    private CountView countView;

    private Button nextBtn;

    private Goods goods;

    private TextView buyNoticeTv;


    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("订单确认");
        registerTitleBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_confirm_order);
        payOrderView = findViewById(R.id.act_pay_order_view);
        mOrderNameTv = findViewById(R.id.act_confirm_order_name_tv);
        mOrderMoneyTv = findViewById(R.id.act_confirm_order_money_tv);
        countView = findViewById(R.id.act_confirm_order_count_view);
        countView.setOnNumListener(this);
        nextBtn = findViewById(R.id.act_pay_order_pay_btn);
        nextBtn.setOnClickListener(this);

        buyNoticeTv = (TextView) findViewById(R.id.act_confirm_order_buy_notice_tv);
    }

    @Override
    protected void initData() {
        super.initData();
        // A "goods" extra takes precedence over an id; with neither, goods stays null and
        // requestOrder returns without doing anything.
        if (getIntent().hasExtra("goods")) {
            goods = (Goods) getIntent().getExtras().getSerializable("goods");
            initDataGoods();
        } else if (getIntent().hasExtra(EXTRA_GOODS_ID)) {
            requestGoods(getIntent().getStringExtra(EXTRA_GOODS_ID));
        }
    }

    private void initDataGoods() {
        payOrderView.setGoodsType(goods.type);
        mOrderNameTv.setText(goods.title);
        mOrderMoneyTv.setText("¥" + goods.d_price);
        // The buyable quantity is capped at goods.num.
        countView.setMaxValue(goods.num);
        if (getIntent().hasExtra(EXTRA_GOODS_BUY_NUM)) {
            countView.setCurrentNum(getIntent().getIntExtra(EXTRA_GOODS_BUY_NUM, 1));
            if (isNotNull(goods.d_price)) {
                // Thousands commas are stripped before parsing, e.g. "1,200.5" with quantity 2
                // shows ¥2401.0; unlike onChange, this total is not passed through SizeUtils.to00.
                mOrderMoneyTv.setText("¥" + Double.valueOf(goods.d_price.replace(",", "")) * getIntent().getIntExtra(EXTRA_GOODS_BUY_NUM, 1));
            }
        }
        // Type 1 uses the plain order label; every other type gets the alternative label and shows
        // the buy notice.
        if (goods.type == 1) {
            nextBtn.setText("确认订单");
        } else {
            nextBtn.setText("确认拍单");
            buyNoticeTv.setVisibility(View.VISIBLE);
        }
    }

    private void requestGoods(String goodsId) {
        MarketApi.goodsDetails(goodsId, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                goods = (Goods) obj;
                initDataGoods();
            }
        });
    }

    @Override
    public void onChange(String num) {
        // goods is null until requestGoods returns, so changes made before then leave the total
        // unchanged.
        if (goods != null && isNotNull(goods.d_price)) {
            // The total is unit price times count, e.g. "99.90" with count 3 gives 299.7, then
            // formatted by SizeUtils.to00.
            mOrderMoneyTv.setText("¥" + SizeUtils.to00(Double.valueOf(goods.d_price.replace(",", "")) * Integer.valueOf(num)));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_pay_order_pay_btn:
                requestOrder();
                break;
        }
    }

    //获取服务订单
    private void requestOrder() {
        if (goods == null) return;
        // The button is disabled while the request runs so repeated taps cannot create duplicate
        // orders.
        nextBtn.setEnabled(false);
        nextBtn.setText("生成订单中");
        OrderApi.order(goods.id, countView.getCurrentNum(), new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Order order = (Order) obj;
                if (goods.type == 1) {
                    // Type 1 opens the order detail with EXTRA_IS_OPEN_PAY set; other types go
                    // straight to the success page carrying the order.
                    startActivity(new Intent(ConfirmOrderAct.this, OrderDetailAct.class).putExtra("EXTRA_ORDER", order).putExtra("EXTRA_IS_OPEN_PAY", true));
                } else {
                    startActivity(new Intent(ConfirmOrderAct.this, SuccessAct.class).putExtra("EXTRA_TYPE_PAT_SUCCESS", true).putExtra("EXTRA_TYPE_MSG", order));
                }
                // Finishing here keeps Back from returning to an already submitted confirmation.
                finish();
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // On failure the button is re-enabled and its type-specific label restored so the
                // user can retry.
                nextBtn.setEnabled(true);
                if (goods.type == 1) {
                    nextBtn.setText("确认订单");
                } else {
                    nextBtn.setText("确认拍单");
                }
            }
        });
    }
}
