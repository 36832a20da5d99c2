/*
 * Renders a list of Goods as rows of the collected-goods list, reusing row views through a
 * tag-stored holder. setData only swaps the list and does not notify, so the caller must call
 * notifyDataSetChanged afterwards. Each row shows seller, title, price, status, place and time,
 * the comment count when positive, the collection date, and up to three thumbnails rebuilt on
 * every bind. getTypeText is package-visible and also labels the goods type on the detail screen.
 */
package com.lordemex.channel.activity.mall.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.bean.entity.Media;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.TimeUtils;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the collected goods list (CollectGoodsListFragment).
 */
public class GoodsCollectAdapter extends BaseAdapter {

    private Context context;
    /**
     * Never null: setData replaces null with an empty list.
     */
    private List<Goods> list = new ArrayList<>();
    /** Thumbnail edge: a third of the screen width less the margins. */
    private int imgSize = (App.getsInstance().getScreenWidth() - SizeUtils.dip2px(40)) / 3;

    public GoodsCollectAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Goods> list) {
        // Keeps the given list by reference instead of copying it.
        this.list = list == null ? new ArrayList<Goods>() : list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Goods getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Views are looked up once per inflated row and cached in the holder for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collect_goods, null);
            holder = new Holder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.item_collect_avatar);
            holder.nameTv = (TextView) convertView.findViewById(R.id.item_collect_name_tv);
            holder.statueTv = (TextView) convertView.findViewById(R.id.item_collect_statue_tv);
            holder.moneyTv = (TextView) convertView.findViewById(R.id.item_collect_money_tv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.item_collect_title_tv);
            holder.imgLayout = (LinearLayout) convertView.findViewById(R.id.item_collect_img_layout);
            holder.commentLayout = convertView.findViewById(R.id.item_collect_comment_layout);
            holder.commentTv = (TextView) convertView.findViewById(R.id.item_collect_comment_tv);
            holder.cityTimeTv = (TextView) convertView.findViewById(R.id.item_collect_city_and_time_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.item_collect_time_tv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Goods goods = getItem(position);
        x.image().bind(holder.avatar, goods.avatar, ImageUtils.getImageOptions(3));
        holder.nameTv.setText(goods.nick_name);
        holder.titleTv.setText(goods.title);
        holder.moneyTv.setText("¥" + (goods.d_price != null ? goods.d_price : ""));
        holder.statueTv.setText(getTypeText(goods));
        holder.cityTimeTv.setText((isEmpty(goods.address) ? "全国" : goods.address)
                + "  " + TimeUtils.getInterval(goods.addtime));
        // The comment line is hidden for zero or any lower count.
        if (goods.comments > 0) {
            holder.commentLayout.setVisibility(View.VISIBLE);
            holder.commentTv.setText(goods.comments + " 评论");
        } else {
            holder.commentLayout.setVisibility(View.GONE);
        }
        // A time of 0 or less leaves the field blank; otherwise it shows a date such as "收藏于 "
        // plus yyyy-MM-dd.
        holder.timeTv.setText(goods.collect_time > 0
                ? "收藏于 " + TimeUtils.getDateToString(goods.collect_time, "yyyy-MM-dd") : "");
        setImages(holder.imgLayout, goods.medias);
        return convertView;
    }

    /** Up to three thumbnails; a video shows its cover. */
    private void setImages(LinearLayout layout, List<Media> medias) {
        // A recycled row still holds the previous item's thumbnails, so they are cleared first.
        layout.removeAllViews();
        if (medias == null || medias.size() == 0) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        // Stops at three, e.g. five media show only the first three.
        for (int i = 0; i < medias.size() && i < 3; i++) {
            Media media = medias.get(i);
            ImageView iv = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgSize, imgSize);
            lp.leftMargin = SizeUtils.dip2px(5);
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setBackgroundResource(R.color.color_bg);
            x.image().bind(iv, "video".equals(media.type) ? media.video_cover_url : media.url,
                    ImageUtils.getImageOptions(-1));
            layout.addView(iv);
        }
    }

    /**
     * Sold out takes priority over type; type 1 gives 出售, type 2 gives 求购, and any other type
     * gives an empty label.
     */
    static String getTypeText(Goods goods) {
        if (goods.is_sold_out == 1) {
            return "已售罄";
        }
        switch (goods.type) {
            case 1:
                return "出售";
            case 2:
                return "求购";
        }
        return "";
    }

    /**
     * Null or zero length counts as empty; whitespace does not.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Cached child views of one row, stored as the row's tag.
     */
    private static class Holder {
        ImageView avatar;
        TextView nameTv, statueTv, moneyTv, titleTv, commentTv, cityTimeTv, timeTv;
        LinearLayout imgLayout;
        View commentLayout;
    }
}
