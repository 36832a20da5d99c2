/*
 * Renders each News item into a recycled list row. The row's NewsViewHolder is kept as the view's
 * tag, and the cover image is either loaded asynchronously through xUtils or set to a default. Two
 * optional tag labels are shown or hidden per row. Rows read from whatever list setNewsList last
 * handed in, by index and without copying it.
 */
package com.lordemex.channel.activity.news;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lordemex.channel.R;
import com.lordemex.channel.bean.entity.News;
import com.lordemex.channel.bean.viewholder.NewsViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class NewAdapter extends BaseAdapter {

    private String TAG = "[NewAdapter]";
    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts empty, so getCount returns 0 before any data is set.
     */
    private List<News> newsList = new ArrayList<News>();

    public NewAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the reference; callers must call notifyDataSetChanged for a list already on
     * screen to redraw.
     */
    public void setNewsList(List<News> newsList) {
        this.newsList = newsList;
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public News getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not stay stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsViewHolder viewHolder = null;
        // A null convertView means a fresh row, so it is inflated and a holder is attached as its
        // tag; otherwise the recycled row's holder is reused and no views are looked up again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_news_view, null);
            viewHolder = new NewsViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NewsViewHolder) convertView.getTag();
        }
        News news = (News) getItem(position);

        // A null or empty thumb skips image loading and shows the default image for this row.
        if (news.thumb != null && news.thumb.length() > 0) {
            // Both the loading and the failure drawables are the default image, so a slow or
            // broken URL looks the same as a missing thumb.
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setCrop(true)
                    .setLoadingDrawableId(R.mipmap.ic_def_new_img)
                    .setFailureDrawableId(R.mipmap.ic_def_new_img)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .build();
            x.image().bind(viewHolder.getCoverImg(), news.thumb, imageOptions);
        } else {
            viewHolder.getCoverImg().setImageResource(R.mipmap.ic_def_new_img);
        }
        viewHolder.getTitleTv().setText(news.title);
        viewHolder.getFromTv().setText(news.create_time);

        // A null or empty tag hides the label with GONE, so it takes no space even in a recycled
        // row that showed one before.
        if (news.tj_tag != null && news.tj_tag.length() > 0) {
            viewHolder.getType01Tv().setVisibility(View.VISIBLE);
            viewHolder.getType01Tv().setText("#" + news.tj_tag + "#");
            try {
                if (news.tj_tag_color != null && news.tj_tag_color.length() > 0) {
                    // Colors may arrive in 0x form, and replacing 0x with # lets parseColor read
                    // them; for example 0xFF3366 becomes #FF3366. A malformed value throws, is
                    // caught below and only skips the color change.
                    viewHolder.getType01Tv().setTextColor(Color.parseColor(news.tj_tag_color.replace("0x", "#")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            viewHolder.getType01Tv().setVisibility(View.GONE);
        }

        // The second label follows the same show, hide and color rules as the first.
        if (news.nr_tag != null && news.nr_tag.length() > 0) {
            viewHolder.getType02Tv().setVisibility(View.VISIBLE);
            viewHolder.getType02Tv().setText("#" + news.nr_tag + "#");
            try {
                if (news.nr_tag_color != null && news.nr_tag_color.length() > 0) {
                    viewHolder.getType02Tv().setTextColor(Color.parseColor(news.nr_tag_color.replace("0x", "#")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            viewHolder.getType02Tv().setVisibility(View.GONE);
        }
        return convertView;
    }
}
