/*
 * Binds a list of Goods to insurance rows in a ListView, reusing each row's child views through a
 * ViewHolder kept in the view's tag. getView loads the cover and logo images with xUtils and fills
 * in the title, info and price text. It shows the commission only when the item has one and the
 * stored SP_PRICE_CB preference allows it. setInsGoods swaps the list without redrawing, so the
 * caller must notify the adapter afterwards.
 */
package com.lordemex.channel.activity.mine.collect;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 投保保险 列表
 */

public class InsAdapters extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 before setInsGoods is called.
     */
    private List<Goods> insGoods = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    /**
     * Keeps the given list itself rather than a copy, so later changes the caller makes to it show
     * up on the next redraw.
     */
    public void setInsGoods(List<Goods> insGoods) {
        this.insGoods = insGoods;
    }

    public InsAdapters(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return insGoods.size();
    }

    @Override
    public Goods getItem(int position) {
        return insGoods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and has its children looked up; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_insurance_list, null);
            viewHolder = new ViewHolder();
            viewHolder.coverImg = (ImageView) convertView.findViewById(R.id.item_goods_list_ins_cover);
            viewHolder.insTitleTv = (TextView) convertView.findViewById(R.id.item_goods_list_ins_name);
            viewHolder.insContextTv = (TextView) convertView.findViewById(R.id.item_goods_list_ins_context);
            viewHolder.insIconTv = (ImageView) convertView.findViewById(R.id.item_goods_list_ins_icon);
            viewHolder.insPriceTv = (TextView) convertView.findViewById(R.id.item_goods_list_ins_price);
            viewHolder.insBackPriceTv = (TextView) convertView.findViewById(R.id.item_goods_list_ins_back_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Goods ins = getItem(position);
        x.image().bind(viewHolder.coverImg, ins.big_cover, ImageUtils.getImageOptions(-1));
        x.image().bind(viewHolder.insIconTv, ins.logo, ImageUtils.getImageOptions(-1));
        viewHolder.insTitleTv.setText(ins.title);
        viewHolder.insContextTv.setText(ins.info);
        viewHolder.insPriceTv.setText(ins.price_text);
        // The preference defaults to true, so the commission is shown unless the setting was
        // stored as false. Html.fromHtml renders any markup in the commission text.
        if (ins.commission_text != null && PreferencesUtil.getBoolean("SP_PRICE_CB", true)) {
            viewHolder.insBackPriceTv.setText(Html.fromHtml(ins.commission_text));
        } else {
            // Clearing the text matters for recycled rows, which would otherwise keep another
            // item's commission.
            viewHolder.insBackPriceTv.setText(null);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView coverImg, insIconTv;
        TextView insTitleTv, insContextTv, insPriceTv, insBackPriceTv;
    }
}
