/*
 * Backs a list of insurance goods rows that can show a selection icon on each row. setData must be
 * called before the list draws: it supplies the Context used for inflation, the goods list, the
 * selection-mode flag and the map of selected goods keyed by id. getView reuses rows through an
 * InsViewHolder and binds the image, title, subtitle, price and commission. It shows the select
 * label only on the first row, and in selection mode picks the icon by whether the map holds the
 * row's id.
 */
package com.lordemex.channel.activity.mall.insurance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lordemex.channel.R;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.bean.viewholder.InsViewHolder;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class InsuranceProductAdapter extends BaseAdapter {
    private Context context;
    private List<Goods> selectIns = new ArrayList<>();

    private boolean isSelect;
    private Map<String, Goods> selectMap = new HashMap<>();


    public Map<String, Goods> getSelectMap() {
        return selectMap;
    }

    public void setSelectMap(Map<String, Goods> selectMap) {
        this.selectMap = selectMap;
    }

    /**
     * Replaces all four fields at once. The map and list are kept as passed, so later changes the
     * caller makes to them show up on the next redraw.
     */
    public void setData(Context context, List<Goods> selectIns, boolean isSelect, Map<String, Goods> selectMap) {
        this.context = context;
        this.selectIns = selectIns;
        this.isSelect = isSelect;
        this.selectMap = selectMap;
    }

    public List<Goods> getData() {
        return selectIns;
    }

    @Override
    public int getCount() {
        return selectIns.size();
    }

    @Override
    public Goods getItem(int position) {
        return selectIns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        InsViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_list_02, null);
            holder = new InsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InsViewHolder) convertView.getTag();
        }

        Goods goods = getItem(position);
        if (goods != null) {
            if (goods.cover_img != null && goods.cover_img.length() > 0) {
            }
            // Loads cover_img into the row image through the xUtils image loader. This runs on
            // every getView, so a recycled row gets its own image.
            x.image().bind(holder.getInsImgView(), goods.cover_img, ImageUtils.getImageOptions(3));
        } else {
            holder.getInsImgView().setImageResource(R.mipmap.ic_def_new_img);
        }


        holder.getNameTv().setText(goods.title);
        holder.getContentTv().setText(goods.sub_title);
        // A missing price clears the text, so a recycled row does not keep the previous row's
        // price.
        if (goods.price != null)
            holder.getPriceTv().setText(goods.price);
        else
            holder.getPriceTv().setText("");


        // The commission shows only when the goods has one and the "SP_PRICE_CB" preference is
        // true; when that preference is unset it counts as true.
        if (goods.commission_text != null && PreferencesUtil.getBoolean("SP_PRICE_CB", true)) {
            holder.getExtraTv().setVisibility(View.VISIBLE);
            holder.getExtraTv().setText(goods.commission_text);
        } else {
            holder.getExtraTv().setVisibility(View.GONE);
        }

        // Visibility is set in both branches because rows are recycled; only position 0 shows the
        // select label.
        if (position == 0) {
            holder.getSelectTv().setVisibility(View.VISIBLE);
        } else {
            holder.getSelectTv().setVisibility(View.GONE);
        }

        if (isSelect) {
            holder.getImage().setVisibility(View.VISIBLE);
            // A row counts as selected when selectMap has its goods id as a key.
            if (selectMap.containsKey(goods.id)) {
                holder.getImage().setImageResource(R.mipmap.ic_ins_select);
            } else {
                holder.getImage().setImageResource(R.mipmap.ic_ins_no);
            }
        } else {
            holder.getImage().setVisibility(View.GONE);
        }


        return convertView;
    }
}
