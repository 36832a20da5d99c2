/*
 * Renders insurance orders as list rows showing status, names, inviter avatar, commission,
 * optional tax and order time, paid amount, product logo and title. The status color is picked
 * from the prefix of the status text. Rows are recycled through a ViewHolder kept in the view tag,
 * so getView sets or clears each field on every call to avoid leftovers from a previous order.
 * When iself and act_code are both nonzero, addBtn adds a button labelled with act_text and tagged
 * with the order. Clicking it runs againPayListener, which opens H5Act at the order's act_url.
 */
package com.lordemex.channel.activity.mine.insorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.InsOrder;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.XLog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 保险订单适配器
 */

public class IOrderAdapter extends BaseAdapter {

    /**
     * Empty until setInsOrders is called, so getCount returns 0 before that.
     */
    private List<InsOrder> insOrders = new ArrayList<>();
    /**
     * Built on the first addBtn call and reused for every later button: wrap content with a 5 dp
     * left margin.
     */
    private LinearLayout.LayoutParams layoutParams;
    private LayoutInflater inflater;
    private Context context;
    private int state;

    /**
     * Stores the given list itself, not a copy, and does not redraw; callers must call
     * notifyDataSetChanged after a later call.
     */
    public void setInsOrders(List<InsOrder> insOrders, int state) {
        this.insOrders = insOrders;
        this.state = state;
    }

    /**
     * Package-private, so only classes in this package create it. The context is also used to
     * build buttons and start activities.
     */
    IOrderAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return insOrders.size();
    }

    @Override
    public InsOrder getItem(int position) {
        return insOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and has its children looked up; recycled rows take the holder
        // from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_insurance_order_view, null);
            viewHolder = new ViewHolder();
            viewHolder.statueTv = (TextView) convertView.findViewById(R.id.item_order_statue_tv);
            viewHolder.backMoneyTv = (TextView) convertView.findViewById(R.id.item_order_back_money_tv);
            viewHolder.TaxTv = (TextView) convertView.findViewById(R.id.item_order_back_money_include_tax_tv);
            viewHolder.userIconIv = (ImageView) convertView.findViewById(R.id.item_order_user_icon_iv);
            viewHolder.userApplicantTv = (TextView) convertView.findViewById(R.id.item_order_statue_applicant_tv);
            viewHolder.userInsuredTv = (TextView) convertView.findViewById(R.id.item_order_statue_insured_tv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.item_order_statue_time_tv);
            viewHolder.payMoneyTv = (TextView) convertView.findViewById(R.id.item_order_pay_money_tv);
            viewHolder.iconTv = (ImageView) convertView.findViewById(R.id.item_order_icon);
            viewHolder.inGoodsName = (TextView) convertView.findViewById(R.id.item_order_ins_name_iv);
            viewHolder.orderTime = (TextView) convertView.findViewById(R.id.item_order_time_insured_tv);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_order_name_tv);
            viewHolder.againLayuot = (RelativeLayout) convertView.findViewById(R.id.item_order_user_layout01);

            viewHolder.btnLayout = (LinearLayout) convertView.findViewById(R.id.item_order_again_pay__layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        InsOrder insOrder = getItem(position);

        // An inviter image is loaded cropped with a 15 dp corner radius, showing the default
        // avatar while loading and on failure. Without an image, the default avatar is set
        // directly.
        if (insOrder.invite_img != null) {
            ImageOptions imageOptions = new ImageOptions.Builder().setRadius(SizeUtils.dip2px(15))
                    .setCrop(true).setLoadingDrawableId(R.mipmap.ic_default_avatar)
                    .setFailureDrawableId(R.mipmap.ic_default_avatar).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            x.image().bind(viewHolder.userIconIv, insOrder.invite_img, imageOptions);
        } else {
            viewHolder.userIconIv.setImageResource(R.mipmap.ic_default_avatar);
        }

        viewHolder.nameTv.setText(insOrder.invite_name);
        viewHolder.userInsuredTv.setText(insOrder.insureName);
        viewHolder.userApplicantTv.setText(insOrder.applicantName);


        // A recycled row may still hold the button added for another order, so the button area is
        // emptied before any new button goes in.
        viewHolder.btnLayout.removeAllViews();
        //已出单：#13C37F  ， 待支付：#FF9625：  投保失败：#FF2800  , 其他：#4083F5
        int statusColor = Color.parseColor("#4083F5");
        // Prefix matching also colors statuses that begin with these words and carry extra text;
        // any other status keeps the default blue set above.
        if (insOrder.status.startsWith("待支付")) {
            statusColor = Color.parseColor("#FF9625");
        } else if (insOrder.status.startsWith("投保失败")) {
            statusColor = Color.parseColor("#FF2800");
        } else if (insOrder.status.startsWith("已出单")) {
            statusColor = Color.parseColor("#13C37F");
        }

        viewHolder.statueTv.setTextColor(statusColor);
        viewHolder.statueTv.setText(insOrder.status);
        // The action row appears only when both flags are nonzero. For example, iself 1 with
        // act_code 2 shows one button labelled act_text, while act_code 0 or iself 0 hides the
        // row.
        if (insOrder.iself != 0) {
            if (insOrder.act_code == 0) {
                viewHolder.againLayuot.setVisibility(View.GONE);
            } else {
                viewHolder.againLayuot.setVisibility(View.VISIBLE);
                addBtn(viewHolder.btnLayout, insOrder, insOrder.act_text, againPayListener);
            }
        } else {
            viewHolder.againLayuot.setVisibility(View.GONE);
        }
        // The info line is shown only for issued orders, matched by the same prefix that selects
        // the green status color.
        if (insOrder.status.startsWith("已出单")) {
            viewHolder.orderTime.setVisibility(View.VISIBLE);
            viewHolder.orderTime.setText(insOrder.info);
        } else {
            viewHolder.orderTime.setVisibility(View.GONE);
        }

        viewHolder.backMoneyTv.setText(insOrder.commission);
        // The tax and order-time rows collapse when BaseActivity.isNotNull rejects their text,
        // instead of leaving blank lines.
        if (BaseActivity.isNotNull(insOrder.tax)) {
            viewHolder.TaxTv.setVisibility(View.VISIBLE);
            viewHolder.TaxTv.setText(insOrder.tax);
        } else viewHolder.TaxTv.setVisibility(View.GONE);
        if (BaseActivity.isNotNull(insOrder.create_at)) {
            viewHolder.timeTv.setText("订单时间：" + insOrder.create_at);
            viewHolder.timeTv.setVisibility(View.VISIBLE);
        } else viewHolder.timeTv.setVisibility(View.GONE);
        viewHolder.payMoneyTv.setText(insOrder.pay_amount);
        // The logo and title are cleared when absent so a recycled row does not show the previous
        // order's product.
        if (insOrder.logo != null)
            x.image().bind(viewHolder.iconTv, insOrder.logo, ImageUtils.getImageOptions(-1));
        else viewHolder.iconTv.setImageDrawable(null);
        if (insOrder.title != null) viewHolder.inGoodsName.setText(insOrder.title);
        else viewHolder.inGoodsName.setText("");
        return convertView;
    }

    /**
     * Creates an outlined blue button with an 80 dp minimum width and 5 dp padding, stores the
     * order in its tag for the click listener, and appends the button to layout. A null order is
     * logged and its button gets no tag.
     */
    private void addBtn(LinearLayout layout, InsOrder insOrder, String msg, View.OnClickListener listener) {
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(SizeUtils.dip2px(5), 0, 0, 0);
        }
        Button button = new Button(context);
        button.setMinWidth(SizeUtils.dip2px(80));
        button.setLayoutParams(layoutParams);
        button.setPadding(SizeUtils.dip2px(5), SizeUtils.dip2px(5), SizeUtils.dip2px(5), SizeUtils.dip2px(5));
        button.setTextColor(context.getResources().getColor(R.color.text_color_blue));
        button.setBackgroundResource(R.drawable.btn_hollow_blue);
        button.setText(msg);
        if (insOrder != null) {
            button.setTag(insOrder);
        } else {
            XLog.e("insOrder is null");
        }
        if (listener != null)
            button.setOnClickListener(listener);
        layout.addView(button);
    }

    /**
     * 再次支付
     */
    View.OnClickListener againPayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The order comes from the tag set in addBtn, and its act_url is passed to H5Act as
            // the url extra.
            InsOrder insorder = (InsOrder) v.getTag();
            context.startActivity(new Intent(context, H5Act.class).putExtra("url", insorder.act_url));
        }
    };

    class ViewHolder {
        ImageView userIconIv, iconTv;

        TextView nameTv, timeTv, inGoodsName, userApplicantTv, userInsuredTv,
                statueTv, backMoneyTv, TaxTv, orderTime, payMoneyTv;
        /**
         * Held as a plain View because only its visibility is changed.
         */
        View againLayuot;
        LinearLayout btnLayout;
    }
}
