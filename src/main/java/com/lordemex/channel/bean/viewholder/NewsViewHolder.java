/*
 * Caches lookups of the cover image, title, source and two type labels in a news list row,
 * searching the stored root view by id on the first call of each getter.
 */
package com.lordemex.channel.bean.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.channel.R;

public class NewsViewHolder {

    private View baseView;

    public NewsViewHolder(View view) {
        this.baseView=view;
    }

    /*← ← ← ← ← 封面 ← ← ← ← ←*/
     ImageView coverImg;

    /**
     * 封面图片
     */
    public ImageView getCoverImg() {
        if(coverImg == null) {
            coverImg = (ImageView) baseView.findViewById(R.id.item_news_view_cover);
        }
        return coverImg;
    }

    /*← ← ← ← ← 标题 ← ← ← ← ←*/
    TextView titleTv;

    public TextView getTitleTv() {
        if(titleTv == null) {
            titleTv = (TextView) baseView.findViewById(R.id.item_news_view_title);
        }
        return titleTv;
    }

    /*← ← ← ← ← 来源 ← ← ← ← ←*/
    TextView fromTv;

    public TextView getFromTv() {
        if(fromTv == null) {
            fromTv = (TextView) baseView.findViewById(R.id.item_news_view_from);
        }
        return fromTv;
    }

    /*← ← ← ← ← 类型1 ← ← ← ← ←*/
    TextView type01Tv;

    /**
     * Type 1 and type 2 are separate views with their own ids.
     */
    public TextView getType01Tv() {
        if(type01Tv == null) {
            type01Tv = (TextView) baseView.findViewById(R.id.item_news_view_type_01);
        }
        return type01Tv;
    }

    /*← ← ← ← ← 类型2 ← ← ← ← ←*/
    TextView type02Tv;

    public TextView getType02Tv() {
        if(type02Tv == null) {
            type02Tv = (TextView) baseView.findViewById(R.id.item_news_view_type_02);
        }
        return type02Tv;
    }

}
