/*
 * Shows a result screen either for a published request (a Goods) or for a placed order (an Order),
 * chosen by which of two flag extras the intent carries. The publish flag is checked first, and
 * only the presence of each key matters, not its value. Both cases read their entity from
 * EXTRA_TYPE_MSG and leave the layout unfilled without it. The publish case offers to share the
 * Goods, while the order case opens a chat with the other party and then closes.
 */
package com.lordemex.channel.activity.mall.pay;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.bean.entity.Order;
import com.lordemex.channel.thirdparty.im.IMControl;
import com.lordemex.channel.thirdparty.share.ShareUtils;

/**
 * 支付成功
 * 发布成功
 */
public class SuccessAct extends BaseActivity {

    /**
     * Both keys are tested only with hasExtra; the data itself travels under EXTRA_TYPE_MSG.
     */
    public static final String EXTRA_TYPE_PAT_SUCCESS = "EXTRA_TYPE_PAT_SUCCESS";   // 支付成功
    public static final String EXTRA_TYPE_PUB_SUCCESS = "EXTRA_TYPE_PUB_SUCCESS";   // 发布成功

    public static final String EXTRA_TYPE_MSG = "EXTRA_TYPE_MSG";

    private TextView titleView;
    private TextView titleRightView;
    private TextView msgView;
    private TextView textView01;
    private TextView textView02;
    private TextView remindView;
    private Button btnView;

    private TextView msgBottomTv;

    private String msg;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_success);

        titleView = (TextView) findViewById(R.id.act_success_title_view);
        titleRightView = (TextView) findViewById(R.id.act_success_title_right_view);
        msgView = (TextView) findViewById(R.id.act_success_msg_view);
        textView01 = (TextView) findViewById(R.id.act_success_m_text_view_01);
        textView02 = (TextView) findViewById(R.id.act_success_m_text_view_02);
        remindView = (TextView) findViewById(R.id.act_success_remind_view);
        btnView = (Button) findViewById(R.id.act_success_btn);
        msgBottomTv = (TextView) findViewById(R.id.act_success_msg_bottom_tv);
    }

    @Override
    protected void initData() {
        super.initData();

        if (getIntent().hasExtra(EXTRA_TYPE_PUB_SUCCESS)) {//发布成功
            if (getIntent().hasExtra(EXTRA_TYPE_MSG)) {
                // Under the publish flag, EXTRA_TYPE_MSG must hold a Goods; under the order flag
                // it must hold an Order.
                final Goods goods = (Goods) getIntent().getExtras().get(EXTRA_TYPE_MSG);

                titleView.setText("发布结果");
                titleRightView.setText("完成");
                titleRightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        // Closing from the publish result fades out, while the order result's done
                        // button uses the default transition.
                        overridePendingTransition(0, R.anim.aliwx_alpha_fade_out);
                    }
                });

                msgView.setText("需求发布成功");
                textView01.setText("我需要");
                btnView.setText("分享");
                textView02.setText(goods.title);
                msgBottomTv.setVisibility(View.VISIBLE);
                btnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ShareUtils.Builder().setTitle(goods.title)
                                .setShareText(goods.content != null && !goods.content.equals("") ? goods.content : goods.title)
                                .setUrl(goods.share_url)
                                .setImageUrl(goods.medias.size() > 0 ? goods.medias.get(0).url : "")
                                .build().share(SuccessAct.this, new int[]{1, 2});
                    }
                });
            }
        } else if (getIntent().hasExtra(EXTRA_TYPE_PAT_SUCCESS)) {
            if (getIntent().hasExtra(EXTRA_TYPE_MSG)) {
                final Order order = (Order) getIntent().getExtras().get(EXTRA_TYPE_MSG);

                titleView.setText("购买结果");
                titleRightView.setText("完成");
                titleRightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });


                msgView.setText("拍单成功");
                textView01.setText("订单编号");
                btnView.setText("联系对方");

                btnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An order_type of 1 opens a chat with the buyer's uid; any other value
                        // opens one with the seller's uid. The screen closes after the chat is
                        // opened.
                        if (order.order_type == 1) {
                            IMControl.getInstance().gotoChat(SuccessAct.this, order.buyer.uid);
                        } else {
                            IMControl.getInstance().gotoChat(SuccessAct.this, order.seller.uid);
                        }
                        finish();
                    }
                });

                // The order number is shown next to the order-number label set above.
                textView02.setText(order.order_sn);
            }
        }
    }
}
