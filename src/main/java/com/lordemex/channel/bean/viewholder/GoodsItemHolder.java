/*
 * Binds one goods list row through cached lookups of its child views by id and three binders that
 * fill them from data. setGoodsImgs rebuilds the media strip from a list of Media, adding plain
 * images or video covers with a centered play icon, and loads each one through the xUtils image
 * loader. setGoodsType picks the label's text, color and background from the sold-out flag and the
 * type code, and also recolors the price view that setPrice fills. Every binder reaches its views
 * through the getters, so the binders can run in any order.
 */
package com.lordemex.channel.bean.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.bean.entity.Media;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.SizeUtils;

import java.util.List;

import org.xutils.x;

public class GoodsItemHolder {

    private View baseView;
    /**
     * Side length of one media tile, computed once per holder as the screen width minus 40 dp,
     * split into three. On a 1080 px screen where 40 dp converts to 120 px, this gives (1080 -
     * 120) / 3 = 320 px.
     */
    private int fileHeight= (App.getsInstance().getScreenWidth()- SizeUtils.dip2px(40))/3;
    public GoodsItemHolder(View view) {
         this.baseView=view;
    }

    /*← ← ← ← ← 空白图 ← ← ← ← ←*/
    private ImageView nullCountView;
    /**
     * Like every getter here, it searches the row only until the view is found and then returns
     * the cached field.
     */
    public ImageView getNullCountView(){
        if (nullCountView==null){
            nullCountView=(ImageView)baseView.findViewById(R.id.item_goods_list_null_count_iv);
        }
        return nullCountView;
    }
    /*← ← ← ← ← 会员图标 ← ← ← ← ←*/
    private ImageView memberIconIv;
    public ImageView getMemberIconIv(){
        if (memberIconIv==null){
            memberIconIv=(ImageView)baseView.findViewById(R.id.item_goods_member_icon);
        }
        return memberIconIv;
    }
    /*← ← ← ← ← 会员昵称 ← ← ← ← ←*/
    private TextView memberNameTv;
    public TextView getMemberNameTv(){
        if (memberNameTv==null){
            memberNameTv=(TextView)baseView.findViewById(R.id.item_goods_member_name);
        }
        return memberNameTv;
    }

    /*← ← ← ← ← 商品名称 ← ← ← ← ←*/
    private TextView memberGoodsNameTv;
    public TextView getMemberGoodsNameTv(){
        if (memberGoodsNameTv==null){
            memberGoodsNameTv=(TextView)baseView.findViewById(R.id.item_goods_name);
        }
        return memberGoodsNameTv;
    }
    /*← ← ← ← ← 商品内容 ← ← ← ← ←*/
    private TextView memberGoodsContentTv;


    /*← ← ← ← ← 售卖金额 ← ← ← ← ←*/
    private TextView memberGoodsMoneyTv;
    public TextView getMemberGoodsMoneyTv(){
        if (memberGoodsMoneyTv==null){
            memberGoodsMoneyTv=(TextView)baseView.findViewById(R.id.item_goods_money);
        }
        return memberGoodsMoneyTv;
    }
    /*← ← ← ← ← 商品状态 ← ← ← ← ←*/
    private ImageView memberGoodsStateTv;

    /*← ← ← ← ← 位置信息 ← ← ← ← ←*/
    private TextView distanceTv;
    public TextView getDistanceTv() {
        if(distanceTv == null) {
            distanceTv = (TextView) baseView.findViewById(R.id.item_goods_distance);
        }
        return distanceTv;
    }
    /*← ← ← ← ← 时间信息 ← ← ← ← ←*/
    private TextView timeTv;
    public TextView getTimeTv() {
        if(timeTv == null) {
            timeTv = (TextView) baseView.findViewById(R.id.item_goods_time);
        }
        return timeTv;
    }

    /*← ← ← ← ← 评论显示 ← ← ← ← ←*/
    private TextView commentTv;
    public TextView getCommentTv() {
        if(commentTv == null) {
            commentTv = (TextView) baseView.findViewById(R.id.item_goods_list_comment_tv);
        }
        return commentTv;
    }

    /*← ← ← ← ← type现实 ← ← ← ← ←*/
    private TextView typeTv;
    public TextView getTypeTv() {
        if(typeTv == null) {
            typeTv = (TextView) baseView.findViewById(R.id.item_goods_list_type_tv);
        }
        return typeTv;
    }

    /*← ← ← ← ← imageLayout ← ← ← ← ←*/
    private LinearLayout fileLayout;
    public LinearLayout getFileLayout() {
        if(fileLayout == null) {
            fileLayout = (LinearLayout) baseView.findViewById(R.id.item_goods_imgs_layout);
        }
        return fileLayout;
    }

    private ImageView goodsImg;
    private TextView lineTv;

    /*← ← ← ← ← 动态下面灰线 ← ← ← ← ←*/
    public TextView getLineTv() {
        if(lineTv == null) {
            lineTv = (TextView) baseView.findViewById(R.id.item_goods_list_line_tv);
        }
        return lineTv;
    }

    /*← ← ← ← ← 显示动态配图 ← ← ← ← ←*/
    public void setGoodsImgs(Context context,List<Media> medias) {
        // An empty list hides the strip entirely, and a null list throws here.
        if(medias.size() == 0) {
            getFileLayout().setVisibility(View.GONE);
        } else {
            getFileLayout().setVisibility(View.VISIBLE);
            // Clears the tiles left by an earlier call on the same holder; without this, each
            // rebind would append a second set of images.
            getFileLayout().removeAllViews();
            for(int i = 0; i < medias.size(); i++) {
                // goodsImg is overwritten on each pass, so after the loop it refers only to the
                // last tile created.
                goodsImg = new ImageView(context);
                LinearLayout.LayoutParams params = null;

                // A single item gets a wider 3:2 tile, for example 320 * 3 / 2 = 480 px wide by
                // 320 px high, while two or more items get square tiles. Every tile has a 5 dp
                // left margin.
                if(medias.size() == 1) {
                    params = new LinearLayout.LayoutParams(fileHeight * 3 / 2,
                            fileHeight);
                    params.leftMargin = SizeUtils.dip2px(5);

                } else {
                    params = new LinearLayout.LayoutParams(fileHeight, fileHeight);
                    params.leftMargin = SizeUtils.dip2px(5);
                }
                goodsImg.setLayoutParams(params);
                goodsImg.setBackgroundResource(R.color.color_bg);

                // Any type other than exactly "video" is treated as a still picture and is loaded
                // from url rather than from the cover url.
                if(medias.get(i).type.equals("video")) { // 视频
                    goodsImg.setScaleType(ScaleType.CENTER_CROP);
                    x.image().bind(goodsImg,medias.get(i).video_cover_url, ImageUtils.getImageOptions(-1));

                    ImageView playerImg = new ImageView(context);
                    RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    playerImg.setLayoutParams(imgParams);
                    playerImg.setBackgroundResource(R.mipmap.ic_play);

                    // The cover and the play icon are stacked in a RelativeLayout that takes the
                    // tile's size and margin, so the icon sits centered over the cover.
                    RelativeLayout rl = new RelativeLayout(context);
                    rl.setLayoutParams(params);
                    rl.addView(goodsImg);
                    rl.addView(playerImg);
                    getFileLayout().addView(rl);

                } else { // 图片
                    goodsImg.setScaleType(ScaleType.CENTER_CROP);
                    x.image().bind(goodsImg,medias.get(i).url, ImageUtils.getImageOptions(-1));
                    getFileLayout().addView(goodsImg);
                }
            }
        }
    }

    /*← ← ← ← ← 设置商品type类型 ← ← ← ← ←*/
    public void setGoodsType(Goods item){
        // A sold-out flag of 1 takes precedence over the type code, and both the label and the
        // price turn grey.
        if(item.is_sold_out == 1) { // 已售罄
            getTypeTv().setText("已售罄");
            getTypeTv().setTextColor(0xff999999);
            getMemberGoodsMoneyTv().setTextColor(0xff999999);
            getTypeTv().setBackgroundResource(R.drawable.btn_hollow_grey_9);
        } else {
            // The price is reset to red here because an earlier call on this holder may have
            // turned it grey.
            getMemberGoodsMoneyTv().setTextColor(0xffF93C3E);
            switch (item.type) {
                case 1:
                    getTypeTv().setText("出售");
                    getTypeTv().setTextColor(0xff1A97E4);
                    getTypeTv().setBackgroundResource(R.drawable.btn_hollow_blue);
                    break;
                case 2:
                    getTypeTv().setText("求购");
                    getTypeTv().setTextColor(0xffFF7F00);
                    getTypeTv().setBackgroundResource(R.drawable.btn_hollow_orange);
                    break;
                // Any other type code leaves the label's text, color and background as the
                // previous binding set them.
                default:
                    break;
            }
        }
    }

    /*← ← ← ← ← 设置商品金额 ← ← ← ← ←*/
    public void setPrice(String goods_price){
        // The price string is shown as given after a yuan sign, so "12.50" becomes "¥12.50" and
        // null becomes "¥null".
        getMemberGoodsMoneyTv().setText("¥"+goods_price);
    }
}
