/*
 * Renders one order and lets the buyer or seller act on it. The order comes either from a passed
 * Order object, which is shown at once and then refreshed from the server, or from an id loaded
 * behind a loading dialog. Every render goes through showOrder, which works out the user's role,
 * fills the views, restarts the countdown and rebuilds the action buttons. A button either opens
 * another screen (pay, change price) or, after a confirm dialog, calls an OrderApi endpoint. Each
 * success reaches onOrderChanged, which marks the result and reloads the order.
 */
package com.lordemex.channel.activity.mall.order;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.mall.goods.GoodsAct;
import com.lordemex.channel.activity.mall.pay.PayAct;
import com.lordemex.channel.activity.mine.HomePageV2Act;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.bean.entity.Order;
import com.lordemex.channel.http.api.OrderApi;
import com.lordemex.channel.thirdparty.im.IMControl;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.TimeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import org.xutils.x;

/**
 * 订单详情: shows one order (EXTRA_ORDER_ID, or EXTRA_ORDER which EXTRA_IS_OPEN_PAY pays at once)
 * and offers the actions its status allows to the buyer or the seller. Any change sets result 1.
 */
public class OrderDetailAct extends BaseActivity {

    /**
     * Intent keys: the id alone is enough to load; a passed Order is drawn before any request, and
     * the boolean flag opens the pay screen straight away.
     */
    public static final String EXTRA_ORDER_ID = "EXTRA_ORDER_ID";
    public static final String EXTRA_ORDER = "EXTRA_ORDER";
    public static final String EXTRA_IS_OPEN_PAY = "EXTRA_IS_OPEN_PAY";

    /** Result code telling the list that the order changed. */
    public static final int RESULT_CHANGED = 1;

    /**
     * Request codes only need to differ from each other; onActivityResult switches on them to
     * decide whether to reload.
     */
    private static final int REQUEST_PAY = 1;
    private static final int REQUEST_CHANGE_PRICE = 2;

    private View timerLayout;
    private TextView timerTitleTv, timerTv;
    private TextView statueTv, statueDescTv;
    private ImageView userAvatarIv;
    private TextView userNameTv, userImTv;
    private View userImLayout;
    private TextView titleTv, contentTv, priceTv, payTypeTv, numTv, timeTv, payTimeTv;
    private View remarkLayout;
    private TextView remarkTv;
    private View belowLayout;
    private LinearLayout btnLayout;

    /**
     * Kept apart from order so requestDetail can run before the first response has filled order.
     */
    private String orderId;
    /**
     * Null until the Order extra or the first detail response arrives; onClick ignores taps while
     * it is null. Each refresh replaces it wholesale.
     */
    private Order order;

    /**
     * Created during construction, so its ticks run on the thread that builds the activity, which
     * is where the views may be touched.
     */
    private final Handler timerHandler = new Handler();
    /**
     * Each run calls showTimer, which posts this task again, so the chain goes on until showTimer
     * returns early or the callbacks are removed.
     */
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            showTimer();
        }
    };

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_order_detail);
        timerLayout = findViewById(R.id.act_order_timer_layout);
        timerTitleTv = (TextView) findViewById(R.id.act_order_timer_title_tv);
        timerTv = (TextView) findViewById(R.id.act_order_timer_tv);
        statueTv = (TextView) findViewById(R.id.act_order_statue_view);
        statueDescTv = (TextView) findViewById(R.id.act_order_statue_desc_view);
        userAvatarIv = (ImageView) findViewById(R.id.act_order_user_avatar_view);
        userNameTv = (TextView) findViewById(R.id.act_order_user_name_view);
        userImLayout = findViewById(R.id.act_order_user_im_layout);
        userImTv = (TextView) findViewById(R.id.act_order_user_im_tv);
        titleTv = (TextView) findViewById(R.id.act_order_title_view);
        contentTv = (TextView) findViewById(R.id.act_order_content_view);
        priceTv = (TextView) findViewById(R.id.act_order_price_view);
        payTypeTv = (TextView) findViewById(R.id.act_order_pay_type_view);
        numTv = (TextView) findViewById(R.id.act_order_num_view);
        timeTv = (TextView) findViewById(R.id.act_order_time_view);
        payTimeTv = (TextView) findViewById(R.id.act_order_pay_time_view);
        remarkLayout = findViewById(R.id.act_order_remark_layout);
        remarkTv = (TextView) findViewById(R.id.act_order_remark_tv);
        belowLayout = findViewById(R.id.act_order_below_layout);
        btnLayout = (LinearLayout) findViewById(R.id.act_order_btn_layout);

        userImLayout.setOnClickListener(this);
        userAvatarIv.setOnClickListener(this);
        titleTv.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("订单详情");
        registerTitleBack();
    }

    @Override
    protected void initData() {
        super.initData();
        // With a ready Order the screen is filled without a loading dialog; the server copy then
        // overwrites it.
        if (getIntent().hasExtra(EXTRA_ORDER)) {
            order = (Order) getIntent().getSerializableExtra(EXTRA_ORDER);
            orderId = order.order_id;
            showOrder();
            // The pay screen opens before the refresh; openPay still does nothing while another
            // pay screen holds OrderListAdapter.isPay.
            if (getIntent().getBooleanExtra(EXTRA_IS_OPEN_PAY, false)) {
                openPay();
            }
            // Refreshes anyway, because the passed object may be older than the server state.
            requestDetail();
        } else {
            orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
            // The dialog is closed in requestDetail's onSuccess.
            UIUtils.showLoadingDialog(this);
            requestDetail();
        }
    }

    private void requestDetail() {
        // With no id there is nothing to ask for, so the user only gets a toast.
        if (orderId == null) {
            UIUtils.toastShort("订单不存在");
            return;
        }
        // On success the returned object becomes the order and the whole screen is drawn again
        // from it.
        OrderApi.orderDetail(orderId, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.dismissLoadingDialog();
                order = (Order) obj;
                showOrder();
            }
        });
    }

    private void showOrder() {
        // Role is worked out on each render, so the counterpart, wording and buttons all follow
        // the latest order data.
        boolean seller = OrderListAdapter.isSeller(order);
        statueTv.setText(OrderListAdapter.getStatusText(order));
        statueDescTv.setText(getStatusDesc(seller));

        // The user sees the other party: a seller sees the buyer and a buyer sees the seller. With
        // no counterpart, the contact row is hidden.
        Account other = seller ? order.buyer : order.seller;
        if (other != null) {
            userNameTv.setText(other.nick_name);
            x.image().bind(userAvatarIv, other.avatar, ImageUtils.getImageOptions(3));
            userImTv.setText(seller ? "联系买家" : "联系卖家");
            userImLayout.setVisibility(View.VISIBLE);
        } else {
            userImLayout.setVisibility(View.GONE);
        }

        // With no goods attached, the title and content keep whatever they showed before.
        if (order.market != null) {
            titleTv.setText(order.market.title);
            contentTv.setText(order.market.content);
        }
        // A missing amount leaves the price blank, not "¥null".
        priceTv.setText(order.pay_amount != null ? "¥" + order.pay_amount : "");
        payTypeTv.setText(getPayStatusText());
        numTv.setText("x" + order.goods_num);
        // A create time of 0 or less counts as unset and shows an empty line.
        timeTv.setText(order.create_at > 0
                ? "下单时间:" + TimeUtils.getDateToString(order.create_at, "yyyy-MM-dd HH:mm") : "");
        if (order.pay_at > 0) {
            payTimeTv.setVisibility(View.VISIBLE);
            payTimeTv.setText("付款时间:" + TimeUtils.getDateToString(order.pay_at, "yyyy-MM-dd HH:mm"));
        } else {
            payTimeTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(order.remark)) {
            remarkLayout.setVisibility(View.VISIBLE);
            remarkTv.setText(order.remark);
        } else {
            remarkLayout.setVisibility(View.GONE);
        }

        // Drops any tick already queued, so that repeated renders cannot start a second chain that
        // would tick twice a second.
        timerHandler.removeCallbacks(timerTask);
        showTimer();
        showButtons(seller);
    }

    /** Counts down to expiry_time (epoch seconds) while the order waits for payment. */
    private void showTimer() {
        // Seconds left, taken from the current time in whole seconds. For example, 3725 left
        // prints 3725/3600 = 1, 3725%3600/60 = 2 and 3725%60 = 5, so "01:02:05".
        long left = order.expiry_time - System.currentTimeMillis() / 1000;
        // Hidden unless the order awaits payment with a positive expiry still ahead; returning
        // here without posting ends the tick chain.
        if (order.order_status != OrderApi.ORDER_STATUS_PAY || order.expiry_time <= 0 || left <= 0) {
            timerLayout.setVisibility(View.GONE);
            return;
        }
        timerLayout.setVisibility(View.VISIBLE);
        timerTitleTv.setText("剩余付款时间");
        timerTv.setText(String.format("%02d:%02d:%02d", left / 3600, left % 3600 / 60, left % 60));
        // Schedules the next second; onDestroy removes it.
        timerHandler.postDelayed(timerTask, 1000);
    }

    private String getStatusDesc(boolean seller) {
        // A pending refund outranks the order status, so its wording wins at every stage.
        if (order.pay_status == OrderApi.ORDER_PAY_STATUS_REFUND_ING) {
            return seller ? "买家申请退款，请处理" : "退款申请已提交，等待卖家处理";
        }
        switch (order.order_status) {
            case OrderApi.ORDER_STATUS_PAY:
                return seller ? "等待买家付款" : "请尽快完成付款";
            case OrderApi.ORDER_STATUS_SEND:
                return seller ? "买家已付款，请尽快发货" : "等待卖家发货";
            case OrderApi.ORDER_STATUS_INPUT:
                return seller ? "等待买家确认收货" : "卖家已发货，请确认收货";
            case OrderApi.ORDER_STATUS_END:
                return "交易完成";
            case OrderApi.ORDER_STATUS_CANCEL:
                return "订单已取消";
        }
        // Any other status gets no description.
        return "";
    }

    private String getPayStatusText() {
        // Payment wording covers only unpaid and paid; other pay states (refunds) fall back to the
        // list's status label.
        switch (order.pay_status) {
            case OrderApi.ORDER_PAY_STATUS_ING:
                return "未付款";
            case OrderApi.ORDER_PAY_STATUS_END:
                return "已付款";
            default:
                return OrderListAdapter.getStatusText(order);
        }
    }

    /** The actions this side may take in the order's current state. */
    private void showButtons(boolean seller) {
        // Buttons are rebuilt from scratch on each render, since showButtons runs after every
        // refresh.
        btnLayout.removeAllViews();
        boolean paid = order.pay_status == OrderApi.ORDER_PAY_STATUS_END;
        boolean refunding = order.pay_status == OrderApi.ORDER_PAY_STATUS_REFUND_ING;
        int status = order.order_status;

        // While a refund is pending, only the refund decision is offered: the seller may agree and
        // the buyer may withdraw.
        if (refunding) {
            if (seller) {
                addButton("同意退款", ACT_REFUND_AUDIT);
            } else {
                addButton("取消退款", ACT_REFUND_CANCEL);
            }
        } else if (status == OrderApi.ORDER_STATUS_PAY) {
            addButton("取消订单", ACT_CANCEL);
            if (seller) {
                addButton("修改价格", ACT_CHANGE_PRICE);
            } else {
                addButton("去付款", ACT_PAY);
            }
        } else if (status == OrderApi.ORDER_STATUS_SEND) {
            if (seller) {
                addButton("发货", ACT_SEND);
            } else if (paid) {
                addButton("申请退款", ACT_REFUND_APPLY);
            }
        } else if (status == OrderApi.ORDER_STATUS_INPUT && !seller) {
            if (paid) {
                addButton("申请退款", ACT_REFUND_APPLY);
            }
            addButton("确认收货", ACT_CONFIRM);
        }
        // The discount action depends only on can_dc and is added after whatever the status gave.
        if (order.can_dc == 1) {
            addButton("提交折扣", ACT_DC);
        }
        // The button bar shows only when at least one button was added.
        belowLayout.setVisibility(btnLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Action codes shared by addButton, doAction and requestAction; they only need to be distinct.
     */
    private static final int ACT_PAY = 1;
    private static final int ACT_CANCEL = 2;
    private static final int ACT_CHANGE_PRICE = 3;
    private static final int ACT_SEND = 4;
    private static final int ACT_CONFIRM = 5;
    private static final int ACT_REFUND_APPLY = 6;
    private static final int ACT_REFUND_CANCEL = 7;
    private static final int ACT_REFUND_AUDIT = 8;
    private static final int ACT_DC = 9;

    /**
     * The label text is kept as well, because doAction reuses it in its confirm prompt.
     */
    private void addButton(final String text, final int action) {
        TextView btn = new TextView(this);
        btn.setText(text);
        btn.setGravity(Gravity.CENTER);
        btn.setTextColor(0xff1A97E4);
        btn.setBackgroundResource(R.drawable.btn_hollow_blue);
        btn.setPadding(SizeUtils.dip2px(12), SizeUtils.dip2px(6), SizeUtils.dip2px(12), SizeUtils.dip2px(6));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The left margin spaces buttons apart in the horizontal bar.
        lp.leftMargin = SizeUtils.dip2px(10);
        btn.setLayoutParams(lp);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAction(text, action);
            }
        });
        btnLayout.addView(btn);
    }

    /**
     * Pay and change-price open their own screens at once; every other action first asks
     * "确定<label>？" and runs only on the positive choice.
     */
    private void doAction(String text, final int action) {
        switch (action) {
            case ACT_PAY:
                openPay();
                return;
            case ACT_CHANGE_PRICE:
                startActivityForResult(new Intent(this, ChangePriceAct.class)
                        .putExtra(ChangePriceAct.EXTRA_ORDER, order), REQUEST_CHANGE_PRICE);
                return;
        }
        UIUtils.alert(this, "提示", "确定" + text + "？", "取消", "确定", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
                requestAction(action);
            }
        });
    }

    /**
     * One callback serves every endpoint: on success it closes the dialog, toasts and reloads
     * through onOrderChanged.
     */
    private void requestAction(int action) {
        AsyncCallback callback = new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.dismissLoadingDialog();
                UIUtils.toastShort("操作成功");
                onOrderChanged();
            }
        };
        // The dialog is shown before the switch. The default branch closes it because no request
        // was sent; pay and change-price never get here, since doAction returns before its confirm
        // dialog for them.
        UIUtils.showLoadingDialog(this);
        switch (action) {
            case ACT_CANCEL:
                OrderApi.orderCancel(order.order_id, callback);
                break;
            case ACT_SEND:
                OrderApi.orderSend(order.order_id, callback);
                break;
            case ACT_CONFIRM:
                OrderApi.orderConfirm(order.order_id, callback);
                break;
            case ACT_REFUND_APPLY:
                OrderApi.orderRefundApply(order.order_id, callback);
                break;
            case ACT_REFUND_CANCEL:
                OrderApi.orderRefundCancel(order.order_id, callback);
                break;
            case ACT_REFUND_AUDIT:
                OrderApi.orderRefundAudit(order.order_id, callback);
                break;
            case ACT_DC:
                OrderApi.orderDC(order.order_id, callback);
                break;
            default:
                UIUtils.dismissLoadingDialog();
                break;
        }
    }

    /** Opens the pay sheet once; OrderListAdapter.isPay blocks a second sheet. */
    private void openPay() {
        // Returns at once while the shared flag is false, that is, while a pay screen opened from
        // the list or this screen is still alive.
        if (!OrderListAdapter.isPay) {
            return;
        }
        // Cleared before the start so that a second tap cannot open another pay screen;
        // onActivityResult sets it back.
        OrderListAdapter.isPay = false;
        // Passes the whole order, whereas the list adapter passes only its id.
        startActivityForResult(new Intent(this, PayAct.class).putExtra(PayAct.EXTRA_ORDER, order), REQUEST_PAY);
    }

    /**
     * Sets the result on every change so the caller knows to reload, then fetches the fresh order.
     */
    private void onOrderChanged() {
        setResult(RESULT_CHANGED);
        requestDetail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PAY:
                // Resets the pay guard whatever the outcome, so that paying can be tried again.
                OrderListAdapter.isPay = true;
                if (resultCode == RESULT_OK) {
                    onOrderChanged();
                } else {
                    // Even a cancelled or failed payment reloads the order, so its status matches
                    // the server.
                    requestDetail();
                }
                break;
            // Price changes reload only on RESULT_OK.
            case REQUEST_CHANGE_PRICE:
                if (resultCode == RESULT_OK) {
                    onOrderChanged();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Taps before the first order arrives are ignored, since every branch below needs it.
        if (order == null) {
            return;
        }
        boolean seller = OrderListAdapter.isSeller(order);
        Account other = seller ? order.buyer : order.seller;
        switch (v.getId()) {
            case R.id.act_order_user_im_layout:
                if (other != null) {
                    // Opens a chat with the counterpart's uid.
                    IMControl.getInstance().gotoChat(this, other.uid);
                }
                break;
            case R.id.act_order_user_avatar_view:
                if (other != null) {
                    startActivity(new Intent(this, HomePageV2Act.class).putExtra("EXTRA_USER_ID", other.uid));
                }
                break;
            case R.id.act_order_title_view:
                // Goods without an id are not opened.
                if (order.market != null && order.market.id != null) {
                    startActivity(new Intent(this, GoodsAct.class).putExtra("goods", order.market));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that no tick runs after the activity is gone.
        timerHandler.removeCallbacks(timerTask);
    }
}
