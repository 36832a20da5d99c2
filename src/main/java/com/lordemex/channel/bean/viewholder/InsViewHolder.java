/*
 * Gives cached access to the views of one insurance list row: picture, name, description, two
 * price fields, a tag, a selection label and a selection background image. Each getter runs
 * findViewById on the stored root only until the view is found, then returns the stored reference.
 */
package com.lordemex.channel.bean.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.channel.R;

public class InsViewHolder {

    private View baseView;

    /**
     * The root passed here is the only view the getters search, so its layout must hold each id
     * they request.
     */
    public InsViewHolder(View view) {
        this.baseView=view;
    }


    /*← ← ← ← ← 图片 ← ← ← ← ←*/
    private ImageView insImgView;

    public ImageView getInsImgView()  {
        if (insImgView==null){
            insImgView=(ImageView)baseView.findViewById(R.id.item_goods_list_02_img);
        }
        return insImgView;
    }

    /*← ← ← ← ← 保险名称 ← ← ← ← ←*/
    private TextView nameTv;

    public TextView getNameTv() {
        if (nameTv==null){
            nameTv=(TextView)baseView.findViewById(R.id.item_goods_list_02_name);
        }
        return nameTv;
    }

    /*← ← ← ← ← 保险描述 ← ← ← ← ←*/
    private TextView contentTv;

    public TextView getContentTv() {
        if (contentTv==null){
            contentTv=(TextView)baseView.findViewById(R.id.item_goods_list_02_context);
        }
        return contentTv;
    }

    /*← ← ← ← ← 保险价格 ← ← ← ← ←*/
    private TextView priceTv;

    /**
     * getPriceTv reads the first price id and getPriceTv01 reads the second, so the getter names
     * do not follow the ids' numbering.
     */
    public TextView getPriceTv() {
        if (priceTv==null){
            priceTv=(TextView)baseView.findViewById(R.id.item_goods_list_02_price_01);
        }
        return priceTv;
    }

    /*← ← ← ← ← 推广返利 ← ← ← ← ←*/
    private TextView priceTv01;

    public TextView getPriceTv01() {
        if (priceTv01==null){
            priceTv01=(TextView)baseView.findViewById(R.id.item_goods_list_02_price_02);
        }
        return priceTv01;
    }

    /*← ← ← ← ← tag ← ← ← ← ←*/
    private TextView extraTv;

    public TextView getExtraTv() {
        if (extraTv==null){
            extraTv=(TextView)baseView.findViewById(R.id.item_goods_list_02_extra);
        }
        return extraTv;
    }

    /*← ← ← ← ← 选择高亮 ← ← ← ← ←*/
    private TextView selectTv;

    public TextView getSelectTv() {
        if (selectTv==null){
            selectTv=(TextView)baseView.findViewById(R.id.select_ins_tv);
        }
        return selectTv;
    }

    /*← ← ← ← ← 背景选择色 ← ← ← ← ←*/
    private ImageView selectIm;

    /**
     * Returns the view with the selection background id, a name that does not say which view it
     * returns.
     */
    public ImageView getImage(){
        if (selectIm==null){
            selectIm=(ImageView)baseView.findViewById(R.id.act_search_insurance_im);
        }
        return selectIm;
    }



}
