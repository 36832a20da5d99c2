/*
 * Renders a ranking list in which each row shows a rank marker, avatar, name, organization, a
 * score with a unit, and a like button. setInsGoods supplies both the list and pos, and pos picks
 * the score unit. The first three positions show medal images, and later ones show a zero-padded
 * rank number. Tapping an unliked row's icon disables it and calls InsApi.support; on success it
 * marks the item liked, raises its count and broadcasts "user_ranking_action" through the stored
 * context.
 */
package com.lordemex.channel.activity.mall.insurance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.http.api.InsApi;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class InsAdapters extends BaseAdapter {
    private List<Goods> insGoods = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Chosen together with the list; 1 labels sort_data in 件, and any other value labels it in 元.
     */
    private int pos;
    /**
     * Kept for sending the like broadcast from the click callback.
     */
    private Context context;

    public void setInsGoods(List<Goods> insGoods, int pos) {
        this.insGoods = insGoods;
        this.pos = pos;
    }

    public InsAdapters(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_goods_list_03, null, false);
            holder.medalIv = (ImageView) convertView.findViewById(R.id.medal_iv);
            holder.medalTv = (TextView) convertView.findViewById(R.id.medal_tv);
            holder.pictureIv = (ImageView) convertView.findViewById(R.id.piece_list_portraic_iv);
            holder.supportIv = (ImageView) convertView.findViewById(R.id.support_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.piece_list_name_tv);
            holder.dutyTv = (TextView) convertView.findViewById(R.id.piece_list_duty_tv);
            holder.numberTv = (TextView) convertView.findViewById(R.id.piece_list_total_number_tv);
            holder.supportNumberTv = (TextView) convertView.findViewById(R.id.support_num_tv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final Goods goods = getItem(position);
        // A recycled view may have been disabled by an earlier click or by a liked row, so it is
        // re-enabled before the like state is applied.
        holder.supportIv.setEnabled(true);
        if (goods.img != null && goods.img.length() > 0) {
            // Built on each bind; the 23dp radius rounds the avatar, and the default avatar shows
            // while loading and on failure.
            ImageOptions imageOptions = new ImageOptions
                    .Builder()
                    .setRadius(SizeUtils.dip2px(23))
                    .setCrop(true)
                    .setLoadingDrawableId(R.mipmap.ic_default_avatar)
                    .setFailureDrawableId(R.mipmap.ic_default_avatar)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .build();
            x.image().bind(holder.pictureIv, goods.img, imageOptions);
        } else {
            holder.pictureIv.setImageResource(R.mipmap.ic_default_avatar);
        }
        holder.nameTv.setText((goods.name));
        holder.dutyTv.setText(goods.org_name);
        if (pos == 1) {
            // For example, sort_data 12 displays as "12件" when pos is 1 and as "12元" otherwise.
            holder.numberTv.setText(goods.sort_data + "件");
        } else {
            holder.numberTv.setText(goods.sort_data + "元");
        }
        // is_likes must be non-null; any value other than "no" is shown as already liked, with no
        // click listener set.
        if (goods.is_likes.equals("no")) {
            holder.supportIv.setImageResource(R.mipmap.ic_no_support);
            holder.supportNumberTv.setText(String.valueOf(goods.likes_number));
            holder.supportNumberTv.setTextColor(Color.parseColor("#999999"));
            holder.supportIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the icon at tap time keeps further taps from sending more requests
                    // while this one is pending.
                    holder.supportIv.setEnabled(false);
                    InsApi.support(goods.mid, new AsyncCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            // Only the data object is updated here and no redraw is called, so the
                            // icon and count change the next time the row is bound.
                            goods.is_likes = "yes";
                            goods.likes_number++;
                            context.sendBroadcast(new Intent().setAction("user_ranking_action"));
                        }
                    });
                }
            });
        } else {
            holder.supportIv.setEnabled(false);
            holder.supportIv.setImageResource(R.mipmap.ic_support);
            holder.supportNumberTv.setText(String.valueOf(goods.likes_number));
            holder.supportNumberTv.setTextColor(Color.parseColor("#528FEB"));
        }

        // The top three ranks show a medal, the rest a two-digit rank number
        if (position == 0 || position == 1 || position == 2) {
            holder.medalIv.setVisibility(View.VISIBLE);
            holder.medalTv.setVisibility(View.GONE);
            if (position == 0) {
                holder.medalIv.setImageResource(R.mipmap.jinpai);
            }
            if (position == 1) {
                holder.medalIv.setImageResource(R.mipmap.yinpai);
            }
            if (position == 2) {
                holder.medalIv.setImageResource(R.mipmap.tongpai);
            }
        } else {
            holder.medalIv.setVisibility(View.GONE);
            holder.medalTv.setVisibility(View.VISIBLE);
            // Rank is position + 1, padded to two digits, so position 3 shows "04" and position 9
            // shows "10".
            if (position + 1 < 10) {
                holder.medalTv.setText("0" + (position + 1));
            } else {
                holder.medalTv.setText("" + (position + 1));
            }
        }

        return convertView;
    }

    /**
     * Filled once per inflated row and reused through the view tag.
     */
    public class Holder {
        ImageView medalIv;
        TextView medalTv;
        ImageView pictureIv;
        ImageView supportIv;
        TextView nameTv;
        TextView supportNumberTv;
        TextView dutyTv;
        TextView numberTv;
    }
}
