/*
 * Fills item_shop rows with one Goods each: title, current price, sold and total count, and a type
 * label. Some types also show a struck-through original price. getView keeps a Holder in the row
 * tag, so recycled rows skip view lookups, and binds the first media image through xUtils. setData
 * must be called with a non-null list before the list asks for rows, since getCount and getItem
 * read it directly.
 */
package com.lordemex.channel.activity.mall.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.utils.ImageUtils;

import java.util.List;

import org.xutils.x;

/**
 * 店铺商品列表
 */
public class GoodsShopAdapter extends BaseAdapter{
    private Context context;
    /**
     * Held by reference from setData; GoodsShopAct assigns it before setAdapter.
     */
    private List<Goods> goodsList;

    public GoodsShopAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Goods> goodsList) {
        this.goodsList = goodsList;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Goods getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop,null);
            holder = new Holder();
            holder.goodsImg = (ImageView) convertView.findViewById(R.id.item_shop_img);
            holder.numberTv = (TextView) convertView.findViewById(R.id.item_shop_num_tv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.item_shop_title_tv);
            holder.priceTv = (TextView) convertView.findViewById(R.id.item_shop_price_tv);
            holder.typeTv = (TextView) convertView.findViewById(R.id.item_shop_type_tv);
            holder.originalTv = (TextView) convertView.findViewById(R.id.item_shop_original_price_tv);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        holder.titleTv.setText(getItem(position).title);
        // Type 2 hides the original price and type 1 shows it. For any other type the view keeps
        // whatever visibility and text the recycled row had.
        if(getItem(position).type == 2){
            holder.originalTv.setVisibility(View.GONE);
        }else if(getItem(position).type == 1){
            holder.originalTv.setVisibility(View.VISIBLE);
            holder.originalTv.setText(getItem(position).price + "元");
            // 删除线 + 抗锯齿
            holder.originalTv.getPaint().setFlags(17);
        }
        holder.priceTv.setText(getItem(position).d_price + "元");
        // Shows sold over total: sellnum 3 and num 10 give "3/10" followed by the unit suffix.
        holder.numberTv.setText(getItem(position).sellnum + "/" + getItem(position).num + "份");
        // Types 2 and 1 each get their own label text, color and outline background; other types
        // leave the label unchanged.
        if(getItem(position).type == 2){
            holder.typeTv.setText("求购");
            holder.typeTv.setTextColor(0xffff7e00);
            holder.typeTv.setBackgroundResource(R.drawable.btn_hollow_orange);
        }else if(getItem(position).type == 1){
            holder.typeTv.setText("出售");
            holder.typeTv.setTextColor(0xff1a97e4);
            holder.typeTv.setBackgroundResource(R.drawable.btn_hollow_blue);
        }
        // Only the first media item is shown, and only when the list is non-empty. With no media,
        // the image view is not rebound.
        if(getItem(position).medias.size()>0){
            x.image().bind(holder.goodsImg, getItem(position).medias.get(0).url,ImageUtils.getImageOptions(-1));
        }
        return convertView;
    }
    private class Holder{
        private TextView titleTv,typeTv,originalTv,priceTv,numberTv;
        private ImageView goodsImg;
    }

}
