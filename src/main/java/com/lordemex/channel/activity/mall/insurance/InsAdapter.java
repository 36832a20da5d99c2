/*
 * Binds a list of insurance goods to rows built from InsViewHolder. Each row shows a cover image
 * or a gray placeholder, the title, the subtitle, the price, and commission text only when the
 * SP_PRICE_CB preference allows it.
 */
package com.lordemex.channel.activity.mall.insurance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lordemex.channel.R;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.bean.viewholder.InsViewHolder;
import com.lordemex.channel.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class InsAdapter extends BaseAdapter {
    private List<Goods> insGoods = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * One shared center-crop option set is used for every cover image bind.
     */
    ImageOptions imageOptions = new ImageOptions.Builder()
            .setCrop(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .build();

    public void setInsGoods(List<Goods> insGoods) {
        this.insGoods = insGoods;
    }

    public InsAdapter(Context context) {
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
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InsViewHolder viewHolder;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false keeps the row's layout params
            // without adding the view to the list.
            convertView = inflater.inflate(R.layout.item_goods_list_02, parent, false);
            viewHolder = new InsViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (InsViewHolder) convertView.getTag();
        }

        Goods goods = getItem(position);
        // Null or empty covers get the gray shape, which also replaces any image left in a
        // recycled row.
        if (goods.cover_img != null && goods.cover_img.length() > 0) {
            x.image().bind(viewHolder.getInsImgView(), goods.cover_img, imageOptions);
        } else {
            viewHolder.getInsImgView().setImageResource(R.drawable.bg_shape_gray);
        }
        viewHolder.getNameTv().setText(goods.title);
        viewHolder.getContentTv().setText(goods.sub_title);
        // A null price clears the text view.
        if (goods.price != null) {
            viewHolder.getPriceTv().setText(goods.price);
        } else {
            viewHolder.getPriceTv().setText("");
        }
        // Commission shows only when the text is non-null and the preference is true; an unset
        // preference counts as true.
        if (goods.commission_text != null && PreferencesUtil.getBoolean("SP_PRICE_CB", true)) {
            viewHolder.getExtraTv().setText(goods.commission_text);
        } else {
            viewHolder.getExtraTv().setText("");
        }
        return convertView;
    }
}
