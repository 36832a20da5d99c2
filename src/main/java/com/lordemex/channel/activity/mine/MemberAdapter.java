/*
 * List adapter that fills item_member_view rows from Goods through a CustomHolder, showing name,
 * org name, count and premiums, and loading the picture as a rounded image. setDate supplies both
 * the data and the context used to inflate rows, so it has to be called before the list draws. One
 * ImageOptions is built lazily and shared by every row.
 */
package com.lordemex.channel.activity.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lordemex.channel.R;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.bean.viewholder.CustomHolder;
import com.lordemex.channel.utils.SizeUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MemberAdapter extends BaseAdapter {
    private List<Goods> goods = new ArrayList<>();
    private ImageOptions imageOptions;
    private Context context;

    /**
     * Keeps the caller's list itself and does not notify. The caller calls notifyDataSetChanged
     * for changes to show.
     */
    public void setDate(List<Goods> data,Context context){
        this.goods = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Goods getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the data order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomHolder holder;
        // A new row is inflated only when no recycled view is offered. Otherwise the holder stored
        // in its tag is reused.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member_view,null);
            holder = new CustomHolder(convertView);
        convertView.setTag(holder);
        }else{
            holder = (CustomHolder) convertView.getTag();
        }

        Goods good = getItem(position);
        holder.getNameTv().setText(good.name);
        holder.getDutyTv().setText(good.org_name);
        // nums goes through String.valueOf because setText(int) would be read as a resource id.
        holder.getMoneyTv().setText(String.valueOf(good.nums));
        holder.getPremiumTv().setText(good.premiums);
        // A null or empty img shows the default avatar. Setting it explicitly also replaces a
        // picture left behind in a recycled row.
        if(good.img!=null&&good.img.length()>0){
            x.image().bind(holder.getInsImgView(),good.img,setImapeOption());
        }else{
            holder.getInsImgView().setImageResource(R.mipmap.ic_default_avatar);
        }
        return convertView;
    }
    public ImageOptions setImapeOption(){
        // Built on first use and then reused: 25dp corner radius, cropped, FIT_XY, with the
        // default avatar shown while loading and on failure.
        if(imageOptions == null ){
            imageOptions = new ImageOptions.Builder()
                    .setRadius(SizeUtils.dip2px(25))
                    .setCrop(true)
                    .setLoadingDrawableId(R.mipmap.ic_default_avatar)
                    .setFailureDrawableId(R.mipmap.ic_default_avatar)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .build();
        }
        return imageOptions;
    }
}
