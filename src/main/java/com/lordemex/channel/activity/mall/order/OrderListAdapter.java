/*
 * Binds each Order to a recycled row showing its status label, the counterpart's avatar and name,
 * the goods picture and title, and a count and total line. A pay button is added only for the
 * buyer of an unpaid order. Its static helpers isSeller, getStatusText and getGoodsImage are also
 * called by OrderDetailAct, so role and status wording match between list and detail. The static
 * isPay flag is read and cleared by both this adapter and OrderDetailAct.openPay before either
 * opens a pay screen.
 */
package com.lordemex.channel.activity.mall.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.mall.pay.PayAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.bean.entity.Order;
import com.lordemex.channel.http.api.OrderApi;
import com.lordemex.channel.utils.ImageUtils;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an order list. A buyer's unpaid order has a pay button, which opens PayAct for result
 * code 2 through the hosting activity (OrderListAct hands the result to its fragments).
 */
public class OrderListAdapter extends BaseAdapter {

    /**
     * Must match the code OrderListAct checks before handing results to its fragments.
     */
    public static final int REQUEST_CODE_PAY = 2;

    /**
     * False while a PayAct opened from an order is alive, so one tap cannot open two payments.
     * PayAct.onDestroy sets it back to true.
     */
    public static boolean isPay = true;

    /**
     * Must be an Activity, since the pay button casts it to start PayAct for a result.
     */
    private Context context;
    private List<Order> list = new ArrayList<>();

    public OrderListAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<Order> list) {
        // Null becomes an empty list, so getCount and getItem never see null. A non-null list is
        // kept as given, not copied.
        this.list = list == null ? new ArrayList<Order>() : list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Order getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Views and holder are built once per row view and reused through the tag when the list
        // recycles it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_list, null);
            holder = new Holder();
            holder.statueTv = (TextView) convertView.findViewById(R.id.item_order_list_order_statue);
            holder.userLayout = convertView.findViewById(R.id.item_order_list_user_layout);
            holder.avatarIv = (ImageView) convertView.findViewById(R.id.item_order_list_user_avatar);
            holder.userNameTv = (TextView) convertView.findViewById(R.id.item_order_list_user_name);
            holder.goodsImg = (ImageView) convertView.findViewById(R.id.item_order_list_goods_img);
            holder.goodsNameTv = (TextView) convertView.findViewById(R.id.item_order_list_goods_name_tv);
            holder.goodsDescTv = (TextView) convertView.findViewById(R.id.item_order_list_goods_desc_tv);
            holder.btnGroupLayout = (LinearLayout) convertView.findViewById(R.id.item_order_list_btn_group_layout);
            // The pay button is the view with the btn_layout id inside the button group.
            holder.payBtn = (TextView) convertView.findViewById(R.id.item_order_list_btn_layout);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final Order order = getItem(position);
        holder.statueTv.setText(getStatusText(order));

        // Shows the other party in the order, and hides the user row when that party is missing.
        Account other = isSeller(order) ? order.buyer : order.seller;
        if (other != null) {
            holder.userLayout.setVisibility(View.VISIBLE);
            holder.userNameTv.setText(other.nick_name);
            x.image().bind(holder.avatarIv, other.avatar, ImageUtils.getImageOptions(3));
        } else {
            holder.userLayout.setVisibility(View.GONE);
        }

        Goods goods = order.market;
        holder.goodsNameTv.setText(goods != null ? goods.title : "");
        x.image().bind(holder.goodsImg, getGoodsImage(goods), ImageUtils.getImageOptions(-1));
        // For example, goods_num 2 and pay_amount "30.00" give "共2件  合计:¥30.00".
        holder.goodsDescTv.setText("共" + order.goods_num + "件  合计:¥" + order.pay_amount);

        // The listener is set again on every bind because rows are recycled; other rows hide the
        // whole group, so a recycled row's old listener cannot be reached.
        if (order.order_status == OrderApi.ORDER_STATUS_PAY && !isSeller(order)) {
            holder.btnGroupLayout.setVisibility(View.VISIBLE);
            holder.payBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips the tap while another pay screen holds the flag; clearing it before
                    // the start blocks a double tap.
                    if (!isPay) {
                        return;
                    }
                    isPay = false;
                    ((Activity) context).startActivityForResult(new Intent(context, PayAct.class)
                            .putExtra(PayAct.EXTRA_ORDER_ID, order.order_id), REQUEST_CODE_PAY);
                }
            });
        } else {
            holder.btnGroupLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /** The first picture of the goods, else its cover, else null. */
    static String getGoodsImage(Goods goods) {
        if (goods == null) {
            return null;
        }
        if (goods.medias != null && goods.medias.size() > 0) {
            // Only the first media counts: a video gives its cover URL and anything else its own
            // URL. With no media the cover image is used.
            return "video".equals(goods.medias.get(0).type)
                    ? goods.medias.get(0).video_cover_url : goods.medias.get(0).url;
        }
        return goods.cover_img;
    }

    /** True when the logged-in user sells in this order. */
    static boolean isSeller(Order order) {
        // Any missing user, uid or seller gives false, so a user who is not logged in sees the
        // buyer's view.
        Account me = App.getsInstance().getUser_2();
        return me != null && me.uid != null && order.seller != null && me.uid.equals(order.seller.uid);
    }

    /** The status shown for an order; a refund in progress or done wins over the order status. */
    static String getStatusText(Order order) {
        // Refund pay states are checked first and override the order status.
        switch (order.pay_status) {
            case OrderApi.ORDER_PAY_STATUS_REFUND_ING:
                return "退款中";
            case OrderApi.ORDER_PAY_STATUS_REFUND_REFUSE:
                return "退款被拒绝";
            case OrderApi.ORDER_PAY_STATUS_REFUND_SUCCESS:
                return "已退款";
            case OrderApi.ORDER_PAY_STATUS_REFUND_FAIL:
                return "退款失败";
        }
        switch (order.order_status) {
            case OrderApi.ORDER_STATUS_CANCEL:
                return "已取消";
            case OrderApi.ORDER_STATUS_PAY:
                return "待付款";
            case OrderApi.ORDER_STATUS_SEND:
                return "待发货";
            case OrderApi.ORDER_STATUS_INPUT:
                return "待收货";
            case OrderApi.ORDER_STATUS_END:
                return "已完成";
        }
        // An unknown status gives an empty label.
        return "";
    }

    /**
     * Caches a row's child views, so that binding does no view lookups after the first inflate.
     */
    private static class Holder {
        TextView statueTv, userNameTv, goodsNameTv, goodsDescTv, payBtn;
        ImageView avatarIv, goodsImg;
        View userLayout;
        LinearLayout btnGroupLayout;
    }
}
