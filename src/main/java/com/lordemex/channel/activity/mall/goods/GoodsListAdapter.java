/*
 * Shows Goods items in list rows built from item_goods_list, using GoodsItemHolder to reach and
 * fill each row's views. setGoodses swaps in the backing list and getItem reads from it by
 * position. getView binds each row's seller avatar, name, title, price, relative time, comment
 * count, location, images and type.
 */
package com.lordemex.channel.activity.mall.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lordemex.channel.R;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.bean.viewholder.GoodsItemHolder;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 商品列表
 */
public class GoodsListAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    /**
     * setGoodses stores the given reference as is, so getCount and getItem read the caller's list.
     */
    private List<Goods> goodses = new ArrayList<>();

    public GoodsListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setGoodses(List<Goods> goodses) {
        this.goodses = goodses;
    }

    @Override
    public int getCount() {
        return goodses.size();
    }

    @Override
    public Goods getItem(int i) {
        return goodses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        GoodsItemHolder holder;
        if(view==null){
            view = inflater.inflate(R.layout.item_goods_list,null);
            holder = new GoodsItemHolder(view);
            view.setTag(holder);
        }
        // Read back from the tag in both cases, so a newly inflated row and a recycled one take
        // the same path.
        holder = (GoodsItemHolder) view.getTag();
        Goods goods = null;
        // A position past the list's end leaves goods null, and the row is then made invisible
        // instead of bound.
        if(goodses.size()>position){
            goods = getItem(position);
        }
        if(goods!=null){
            view.setVisibility(View.VISIBLE);
            if(goods.avatar!=null){
                x.image().bind(holder.getMemberIconIv(),goods.avatar, ImageUtils.getImageOptions(3));
            }
            holder.getMemberNameTv().setText(goods.nick_name);
            holder.getMemberGoodsNameTv().setText(goods.title);
            holder.setPrice(goods.d_price);
            holder.getTimeTv().setText(TimeUtils.getInterval(goods.addtime));
            // With 3 comments the label shows a bullet, the count 3 and a suffix. With 0 it is
            // cleared, so a recycled row does not keep an older count.
            if(goods.comments>0) {
                holder.getCommentTv().setText(" • " +goods.comments+" 评论");
            }else{
                holder.getCommentTv().setText("");
            }
            // An empty address is replaced with fixed text on the Goods object itself, so the
            // change persists in the list. A null address is left as it is.
            if("".equals(goods.address)){
                goods.address = "全国";
            }
            holder.getDistanceTv().setText(goods.address);
            holder.setGoodsImgs(context,goods.medias);
            holder.setGoodsType(goods);
        }else{
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
