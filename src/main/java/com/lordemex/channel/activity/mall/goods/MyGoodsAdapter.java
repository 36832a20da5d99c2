/*
 * Renders a seller's own goods as list rows, showing each item's listing status, price, region,
 * sold/total count, days remaining and first image, plus action buttons. Listed items get one
 * take-down button; unlisted items get a relist button and a delete button. Every button comes
 * from getButton, which attaches one shared click listener that picks the action from the button's
 * integer tag. Relisting and taking down call MarketApi, and on success they flip the item's
 * upstatus and redraw so the row swaps its buttons. Delete asks for confirmation first, then on
 * success removes the item by id and redraws.
 */
package com.lordemex.channel.activity.mall.goods;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.http.api.MarketApi;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class MyGoodsAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount is 0 before setList; setList stores the caller's list itself, so a
     * deletion here also removes the item from that list.
     */
    private List<Goods> list = new ArrayList<>();
    private Context context;
    /**
     * Tag values that getXxxButton puts on each button and the click listener in getButton
     * switches on.
     */
    private final static int TYPE_BTN_DOWN = 1;
    private final static int TYPE_BTN_UP = 2;
    private final static int TYPE_BTN_DELETE = 3;
    private int goodsType;


    public MyGoodsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so the caller must trigger
     * the redraw.
     */
    public void setList(List<Goods> list) {
        this.list = list;
    }

    public List<Goods> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public void setGoodsType(int type) {
        this.goodsType = type;
    }

    @Override
    public Goods getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final MyGoodsAdapter.Holder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_goods, null);
            holder = new Holder();
            holder.titleTv = (TextView) view.findViewById(R.id.item_goods_title_tv);
            holder.statusTv = (TextView) view.findViewById(R.id.item_goods_status_tv);
            holder.cityTv = (TextView) view.findViewById(R.id.item_goods_city_tv);
            holder.numberTv = (TextView) view.findViewById(R.id.item_goods_number_tv);
            holder.moneyTv = (TextView) view.findViewById(R.id.item_goods_money_tv);
            holder.dayTv = (TextView) view.findViewById(R.id.item_goods_day_tv);
            holder.goodsImg = (ImageView) view.findViewById(R.id.item_goods_img);
            holder.buttonLayout = (LinearLayout) view.findViewById(R.id.item_goods_button_layout);
            view.setTag(holder);
        } else {
            holder = (MyGoodsAdapter.Holder) view.getTag();
        }
        holder.titleTv.setText(getItem(i).title);
        holder.moneyTv.setText("¥ " + getItem(i).d_price);
        // Only an exact empty string gets the nationwide fallback text; any other address is shown
        // as given.
        if ("".equals(getItem(i).address)) {
            holder.cityTv.setText("全国");
        } else {
            holder.cityTv.setText(getItem(i).address);
        }
        // For example, sellnum 3 and num 10 display as "3/10份".
        holder.numberTv.setText(getItem(i).sellnum + "/" + getItem(i).num + "份");
        if (getItem(i).upstatus == 1) {
            holder.statusTv.setText("上架中");
            holder.statusTv.setTextColor(context.getResources().getColor(R.color.text_color_green));
        } else {
            holder.statusTv.setText("已下架");
            holder.statusTv.setTextColor(context.getResources().getColor(R.color.text_color_red));
        }
        int left_day = getItem(i).left_day;
        // Zero or negative day counts are clamped for display, so left_day -2 shows as an orange 0
        // followed by 天.
        if (left_day > 0) {
            holder.dayTv.setText(Html.fromHtml("<font color='#FF7E00'>" + left_day + "</font>" + "天"));
        } else {
            holder.dayTv.setText(Html.fromHtml("<font color='#FF7E00'>" + 0 + "</font>" + "天"));
        }
        // medias must be non-null; clearing the drawable when it is empty stops a recycled row
        // from keeping the previous item's picture.
        if (getItem(i).medias.size() > 0) {
            x.image().bind(holder.goodsImg, getItem(i).medias.get(0).url, ImageUtils.getImageOptions(-1));
        } else {
            holder.goodsImg.setImageDrawable(null);
        }
        // Recycled rows still hold the previous item's buttons, so they are cleared before adding
        // the ones that match the current upstatus.
        holder.buttonLayout.removeAllViews();
        if (getItem(i).upstatus == 1) {
            holder.buttonLayout.addView(getDownButton(i));
        } else {
            holder.buttonLayout.addView(getUpButton(i));
            holder.buttonLayout.addView(getDeleteButton(i));
        }
        return view;
    }

    private class Holder {
        private TextView titleTv;
        private TextView statusTv;
        private TextView cityTv;
        private TextView numberTv;
        private TextView moneyTv;
        private TextView dayTv;
        private ImageView goodsImg;
        private LinearLayout buttonLayout;
    }

    /**
     * Applies the shared size and blue style to every button; leftMargin 10 is in raw pixels,
     * while padding and minimum width go through dip2px.
     */
    private Button getButton(final int i) {
        Button button = new Button(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = 10;
        button.setPadding(SizeUtils.dip2px(5), SizeUtils.dip2px(5), SizeUtils.dip2px(5), SizeUtils.dip2px(5));
        button.setLayoutParams(layoutParams);
        button.setMinWidth(SizeUtils.dip2px(75));
        button.setBackgroundResource(R.drawable.bg_corner_hollow_blue_small);
        button.setTextColor(context.getResources().getColor(R.color.text_color_blue));
        // The button's tag holds its action type, set by the specific getXxxButton method
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast needs a non-null Integer tag, which each getXxxButton sets right after
                // this method returns.
                switch ((Integer) view.getTag()) {
                    case TYPE_BTN_DOWN:
                        // The position i captured when the button was built is used to look up the
                        // item again at click time.
                        requestUpDownGoods(false, getItem(i).id, i);
                        break;
                    case TYPE_BTN_UP:
                        requestUpDownGoods(true, getItem(i).id, i);
                        break;
                    case TYPE_BTN_DELETE:
                        // The delete request and the dialog dismissal both run only from the
                        // confirm button's listener.
                        UIUtils.alert(context, "确定删除吗", "", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestDeleteGoods(getItem(i).id);
                                UIUtils.dismissAlertDialog();
                            }
                        });
                        break;

                }
            }
        });
        return button;
    }

    /**
     * Overrides getButton's blue text and background with red ones.
     */
    private Button getDeleteButton(int i) {
        Button btn = getButton(i);
        btn.setText("删除");
        btn.setTag(TYPE_BTN_DELETE);
        btn.setTextColor(context.getResources().getColor(R.color.text_color_red));
        btn.setBackgroundResource(R.drawable.bg_corner_hollow_red);
        return btn;
    }

    private Button getUpButton(int i) {
        Button btn = getButton(i);
        btn.setText("上架");
        btn.setTag(TYPE_BTN_UP);
        return btn;
    }

    private Button getDownButton(int i) {
        Button btn = getButton(i);
        btn.setText("下架");
        btn.setTag(TYPE_BTN_DOWN);
        return btn;
    }

    /**
     * The callback writes upstatus through the captured position, and notifyDataSetChanged makes
     * getView rebuild the row's status text and buttons. Failures go to AsyncCallback's default
     * onFail.
     */
    private void requestUpDownGoods(final boolean isUp, String id, final int i) {

        MarketApi.getInstance().upDownGoods(isUp, id, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (isUp) {
                    getItem(i).upstatus = 1;
                } else {
                    getItem(i).upstatus = 0;
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFail(int ret, String error) {
                super.onFail(ret, error);
            }
        });
    }

    private void requestDeleteGoods(final String id) {
        MarketApi.getInstance().deleteGoods(id, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Removes the entry with the deleted id from the current list, then redraws so
                // the row disappears.
                for (int k = 0; k < list.size(); k++) {
                    // A null id matches nothing, so only the redraw happens.
                    if (id != null && id.equals(list.get(k).id)) {
                        list.remove(k);
                        break;
                    }
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFail(int ret, String error) {
                super.onFail(ret, error);
            }
        });
    }
}
