/*
 * Binds a list of Comment records to list rows, one inflated item_goods_comment row per comment.
 * Callers fill the list with setData or put single comments on top with addData. The list widget
 * then asks getCount and getView to draw the rows. Rows are recycled through a Holder stored as
 * the view tag, and tapping an avatar opens HomePageV2Act for that comment's uid.
 */
package com.lordemex.channel.activity.mall.goods;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.mine.HomePageV2Act;
import com.lordemex.channel.bean.entity.Comment;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class GoodsCommentAdapter extends BaseAdapter{
    private final static String TAG = "GoodsCommentAdapter";
    private Context context;
    /**
     * Starts empty, so getCount returns 0 before setData. After setData this is the caller's own
     * list, so addData inserts into that same list.
     */
    private List<Comment> commentList = new ArrayList<>();

    public GoodsCommentAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument is ignored and the previous list stays in place.
     */
    public void setData(List<Comment> pCommentList){
        if(pCommentList != null){
            commentList = pCommentList;
        }
    }

    /**
     * Inserting at index 0 puts the new comment at the top. The adapter does not call
     * notifyDataSetChanged itself.
     */
    public void addData(Comment comment){
        if(comment != null){
            commentList.add(0,comment);
        }
    }

    public List<Comment> getData(){
        return commentList;
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A row is inflated only when no recycled view is offered. Otherwise the child views come
        // from the Holder saved in the tag, which avoids repeated findViewById lookups.
        if(convertView == null){
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_comment,null);
            holder.nameTv = (TextView) convertView.findViewById(R.id.item_goods_comment_name_tv);
            holder.typeTv = (TextView) convertView.findViewById(R.id.item_goods_comment_type_tv);
            holder.cityTv = (TextView) convertView.findViewById(R.id.item_goods_comment_city_tv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.item_goods_comment_content_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.item_goods_comment_time_tv);
            holder.delTv = (TextView) convertView.findViewById(R.id.item_goods_comment_del_tv);
            holder.avatar = (ImageView) convertView.findViewById(R.id.item_goods_comment_avatar);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        holder.nameTv.setText(commentList.get(position).nick_name);
        // Only an empty string gets the fixed fallback text; a null address is passed to setText
        // unchanged.
        if(!"".equals(commentList.get(position).address)){
            holder.cityTv.setText(commentList.get(position).address);
        }else{
            holder.cityTv.setText("火星");
        }
        holder.contentTv.setText(commentList.get(position).content);
        holder.timeTv.setText(commentList.get(position).city + " 发表于" + TimeUtils.getInterval(commentList.get(position).addtime));
        x.image().bind(holder.avatar,commentList.get(position).avatar,ImageUtils.getImageOptions(3));
        // The listener is set again on every bind, so a recycled row opens the profile for the
        // comment now at this position, not for the one it first showed.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, HomePageV2Act.class).putExtra("EXTRA_USER_ID", commentList.get(position).uid));
            }
        });
        return convertView;
    }

    private class Holder{
        private TextView nameTv,typeTv,timeTv,delTv,cityTv,contentTv;
        private ImageView avatar;
    }
}
