/*
 * Turns a server-described list of AutoItem records into ListView rows. It picks a builder by each
 * item's type string and sizes every margin, padding and height as a fraction of the screen width.
 * setAutoItems filters out items the user has already closed, getView builds a fresh row for each
 * position, and isClosed then overlays a close icon whose click records the closure and removes
 * the row. Most row and cell clicks go through one shared listener into the static toAction, which
 * turns an action type into an Intent through getActionIntent or into a share dialog. The
 * time-sale row runs a countdown that writes the current time back into its item and redraws the
 * list when a phase ends, so a rebuilt row resumes in the right phase.
 */
package com.lordemex.channel.activity.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.friend.HomepageAct;
import com.lordemex.channel.activity.friend.myfriend.FriendListAct;
import com.lordemex.channel.activity.friend.team.TeamAct;
import com.lordemex.channel.activity.mall.goods.GoodsAct;
import com.lordemex.channel.activity.mall.insurance.InsuranceListAct;
import com.lordemex.channel.activity.mall.order.OrderDetailAct;
import com.lordemex.channel.activity.mall.rop.RopTimeListener;
import com.lordemex.channel.activity.mine.wallet.AccountLogAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.AutoItem;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.bean.viewholder.GoodsItemHolder;
import com.lordemex.channel.bean.viewholder.InsViewHolder;
import com.lordemex.channel.bean.viewholder.NewsViewHolder;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.html.XWebView;
import com.lordemex.channel.thirdparty.share.ShareUtils;
import com.lordemex.channel.utils.CountTimer;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.PreferencesUtil;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.TimeUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.view.TimerView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.listener.OnLoadImageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Extends BaseAdapter without overriding getViewTypeCount, so the list sees a single view type for
 * rows that are built very differently; getView never reuses the recycled view it is given.
 */
public class AutoAdapter extends BaseAdapter {

    public static final int LOADING = 1; //加载中...
    public static final int START = 2; // 加载成功
    public static final int END = 3; //加载完毕
    /**
     * Show types are compared with AutoItem.type in initView; a type not in that switch renders as
     * an empty zero-size row.
     */
    public static final String SHOW_TYPE_TEXT = "text";  //文本
    public static final String SHOW_TYPE_GOODS = "goods"; //商品列表
    public static final String SHOW_TYPE_RAP = "rap";
    public static final String SHOW_TYPE_NEWS = "news";
    public static final String SHOW_TYPE_INS = "insurance"; //图文保险
    public static final String SHOW_TYPE_LIST = "list"; //矩形列表
    public static final String SHOW_TYPE_GALLERY = "level-scroll"; //左右滑动
    public static final String SHOW_TYPE_PIC = "pic"; //图片
    public static final String SHOW_TYPE_SECTION = "section"; //区域
    public static final String SHOW_TYPE_WEBVIEW = "webview"; //页面显示页面
    public static final String SHOW_TYPE_HTML = "html"; //H5显示控件
    public static final String SHOW_TYPE_SCROLL = "scroll"; //滚动
    /**
     * Action types are compared with AutoItem.Action.type in toAction and getActionIntent; some
     * strings such as "goods" and "news" match show types, but the two are read from different
     * fields in separate switches, so they do not clash.
     */
    public static final String ACTION_TYPE_GOODS = "goods"; //商品详情
    public static final String ACTION_TYPE_BOOK = "book";
    public static final String ACTION_TYPE_WEB = "web"; //外链
    public static final String ACTION_TYPE_USER = "user";//用户详情
    public static final String ACTION_TYPE_EXCHANGES = "exchanges";//钱包列表
    public static final String ACTION_TYPE_FRIENDS_HOME = "friendsHome";//我的透传到主页去
    public static final String ACTION_TYPE_MAKE_MONEY = "make_money";//赚话费去列表页
    public static final String ACTION_TYPE_SEARCH = "search"; //搜索
    public static final String ACTION_TYPE_FRIEND = "friends";//跳转到我的好友
    public static final String ACTION_TYPE_TEAM = "team";//跳转到我的团队
    public static final String ACTION_TYPE_ORDER_DETAIL = "orderDetail";//订单详情
    public static final String ACTION_TYPE_SHARE = "share";//分享操作
    public static final String ACTION_TYPE_NEW = "news";//新增文章
    private String TAG = "[AutoAdapter]";
    private Context context;
    /**
     * Ids of close-value-2 items closed by the user. The map lives only as long as this adapter,
     * so those items come back with a new adapter, while close value 3 is kept in PreferencesUtil
     * under the item id.
     */
    private Map<String, Boolean> delList = new HashMap<>();//正常浏览步骤的删除列表
    /**
     * Holds the filtered items actually shown; getCount, getItem, the close icon and the countdown
     * callbacks all index into this list by position.
     */
    private List<AutoItem> autoItems = new ArrayList<>();
    private int test = 0;

    public AutoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds the shown list from items, dropping close-2 items already closed in this adapter
     * and close-3 items whose id is stored in preferences; close 1 and any other value always
     * pass. isClosed applies the same rules to decide whether a close icon is drawn, so the two
     * switches must change together. items must not be null.
     */
    public void setAutoItems(List<AutoItem> items) {
        autoItems.clear();
        for (AutoItem item : items) {
            switch (item.close) {
                case 1:
                    autoItems.add(item);
                    break;
                case 2:
                    if (!delList.containsKey(item.id)) {//正常流程
                        autoItems.add(item);
                    }
                    break;
                case 3:
                    if (!PreferencesUtil.contains(item.id)) {//关闭后不再显示
                        autoItems.add(item);
                    }
                    break;
                default:
                    autoItems.add(item);
                    break;
            }
        }
    }

    /**
     * The listener receives startRop, clickRopBtn and endRop from the time-sale row; it may stay
     * null, and every call site checks for that.
     */
    public void setRopTimeListener(RopTimeListener listener) {
        ropTimeListener = listener;
    }

    @Override
    public int getCount() {
        return autoItems.size();
    }

    @Override
    public AutoItem getItem(int position) {
        return autoItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when a closed row is removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AutoItem item = autoItems.get(position);
        item.uiPosition = position;
        return initView(item, position, parent);
    }

    /**
     * Every builder, the default included, returns a RelativeLayout as the row root, which keeps
     * the cast in isClosed valid and lets the close icon align to the row's right edge.
     */
    private View initView(AutoItem item, int position, ViewGroup parent) {
        View resultView;
        switch (item.type) {
            case SHOW_TYPE_TEXT: resultView = initText(item);break;//文本
            case SHOW_TYPE_PIC: resultView = initPic(item);break;//图片
            case SHOW_TYPE_SECTION: resultView = initSection(item);break;//区域
            case SHOW_TYPE_GOODS : resultView = initGoods(item);break;//商品详情
            case SHOW_TYPE_LIST: resultView = initList(item);break;//矩形列表
            case SHOW_TYPE_GALLERY : resultView = initGallery(item);break;
            case SHOW_TYPE_WEBVIEW: resultView = initWebViewForUrl(item);break;//带页的页面 url
            case SHOW_TYPE_HTML: resultView = initWebViewForHtml(item);break;//带页的页面 html
            case SHOW_TYPE_SCROLL: resultView = initScroll(item);break;//滚动
            case SHOW_TYPE_RAP: resultView = initRop(item, position, parent);break;//抢购
            case SHOW_TYPE_INS: resultView = initIns(item);break;//图文保险
            case SHOW_TYPE_NEWS: resultView = initNews(item);break;//新增文章类型
            default: resultView = itemDefault();break;//默认不显示
        }
        isClosed((RelativeLayout) resultView, item);
        return resultView;
    }

    /**
     * 默认空白view
     */
    private View itemDefault() {
        // Zero width and height, so an unknown type takes no space in the list.
        ViewGroup.LayoutParams params = new AbsListView.LayoutParams(0, 0);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(params);
        return layout;
    }

    /**
     * 商品关联item
     */
    private View initGoods(AutoItem item) {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(params);

        // The layout is inflated without a parent, so its layout params are set explicitly just
        // below.
        View view = LayoutInflater.from(context).inflate(R.layout.item_goods_list, null);
        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // size() turns the fraction into pixels; for example, margintop 0.02 on a 1080-pixel-wide
        // screen gives 21 (21.6 truncated).
        paramsImg.topMargin = size(item.margintop);
        view.setLayoutParams(paramsImg);

        GoodsItemHolder viewHolder = new GoodsItemHolder(view);

        Goods goods = item.data;
        // A null data object leaves the inflated layout with its default contents, but the row is
        // still tagged and clickable.
        if (goods != null) {
            if (goods.avatar != null) {
                x.image().bind(viewHolder.getMemberIconIv(), goods.avatar, ImageUtils.getImageOptions(3));
            }
            viewHolder.getMemberGoodsNameTv().setText(goods.nick_name);
            viewHolder.getMemberGoodsNameTv().setText(goods.title);
            viewHolder.getMemberGoodsMoneyTv().setText("¥ " + goods.d_price);
            viewHolder.getTimeTv().setText(TimeUtils.getInterval(goods.addtime));
            // The comment count is shown only when it is positive; zero or a negative count clears
            // the text.
            if (goods.comments > 0) {
                viewHolder.getCommentTv().setText(" • " + goods.comments + " 评论");
            } else {
                viewHolder.getCommentTv().setText("");
            }
            // An empty address is replaced inside the data object itself, so later reads of this
            // Goods see the fallback too; a null address is left as is.
            if ("".equals(goods.address)) {
                goods.address = "全国";
            }
            viewHolder.getDistanceTv().setText(goods.address);
            viewHolder.setGoodsImgs(context, goods.medias);
            viewHolder.setGoodsType(goods);
            viewHolder.getLineTv().setVisibility(View.GONE);
        }

        // The item is kept as the tag so the shared listener can find its action on click.
        layout.setTag(item);
        layout.setOnClickListener(listener);
        layout.addView(view);
        return layout;
    }

    /**
     * 新闻类item
     * @return views
     */
    private View initNews(AutoItem item) {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(params);

        View view = LayoutInflater.from(context).inflate(R.layout.item_news_view, null);
        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsImg.topMargin = size(item.margintop);
        view.setLayoutParams(paramsImg);

        NewsViewHolder viewHolder = new NewsViewHolder(view);

        //渲染新闻数据
        Goods news = item.data;
        // With null data the row keeps the inflated defaults; each field is filled only when it is
        // present.
        if (news != null) {
            if (news.title != null) {
                viewHolder.getTitleTv().setText(news.title);
            }
            if (news.source != null) {//来源/时间
                viewHolder.getFromTv().setText(news.create_time);
            }
            if (news.thumb != null) {//封面图
                x.image().bind(viewHolder.getCoverImg(), news.thumb,
                        ImageUtils.getImageOptions(9));
            }

            //type01
            if (null != news.tj_tag && news.tj_tag.length() > 0) {
                viewHolder.getType01Tv().setVisibility(View.VISIBLE);
                viewHolder.getType01Tv().setText("#"+news.tj_tag+"#");
                try {
                    if (news.tj_tag_color != null && news.tj_tag_color.length() > 0) {
                        viewHolder.getType01Tv().setTextColor(Color.parseColor(news.tj_tag_color.replace("0x", "#")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The empty tag is made GONE rather than left blank, so it takes no space.
                viewHolder.getType01Tv().setVisibility(View.GONE);
            }

            //type02
            if (null != news.nr_tag && news.nr_tag.length() > 0) {
                viewHolder.getType02Tv().setVisibility(View.VISIBLE);
                viewHolder.getType02Tv().setText("#"+news.nr_tag+"#");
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
        }

        layout.setTag(item);
        layout.setOnClickListener(listener);
        layout.addView(view);
        return layout;
    }

    /**
     * 图文保险
     * @return views
     */
    private View initIns(AutoItem item) {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(params);

        RelativeLayout.LayoutParams paramsGoods = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The inflated view gets its own params carrying the top margin, because it is inflated
        // without a parent.
        View view = LayoutInflater.from(context).inflate(R.layout.item_goods_list_02, null);
        paramsGoods.topMargin = size(item.margintop);
        view.setLayoutParams(paramsGoods);

        Goods goods = item.data;
        InsViewHolder viewHolder = new InsViewHolder(view);

        ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
        if (goods != null) {
            if (goods.cover_img != null && goods.cover_img.length() > 0) {
                x.image().bind(viewHolder.getInsImgView(), goods.cover_img, imageOptions);
            }
            viewHolder.getNameTv().setText(goods.title);
            viewHolder.getContentTv().setText(goods.sub_title);
            if (goods.price != null) {
                viewHolder.getPriceTv().setText(goods.price);
            }
            // The commission text appears only when the SP_PRICE_CB preference is on, and it reads
            // as on when unset; otherwise the view keeps its layout content.
            if ((null!= goods.commission_text) && PreferencesUtil.getBoolean("SP_PRICE_CB", true)) {
                viewHolder.getExtraTv().setText(goods.commission_text);
            }
        }

        layout.setTag(item);
        layout.setOnClickListener(listener);
        layout.addView(view);
        return layout;
    }

    /**
     * 列表及说明 item
     */
    public View initList(AutoItem autoItem) {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(params);
        RelativeLayout.LayoutParams paramsList = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout ll = new LinearLayout(context);
        paramsList.topMargin = size(autoItem.margintop);
        ll.setLayoutParams(paramsList);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(size(autoItem.paddingleft), size(autoItem.paddingtop)
                , size(autoItem.paddingright), size(autoItem.paddingbottom));
        // The white background sits on the inner layout, so the top margin above it shows the list
        // background.
        ll.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        LinearLayout colLayout = new LinearLayout(context);
        colLayout.setOrientation(LinearLayout.HORIZONTAL);
        ll.addView(colLayout);
        // A new row starts after every colnum cells. With 5 items and colnum 2 the rows hold 0-1,
        // 2-3 and 4; with 4 items a third, empty row is still appended. colnum must be positive,
        // because the modulo divides by it.
        for (int i = 0; i < autoItem.items.size(); i++) {
            LinearLayout cLayout = new LinearLayout(context);
            LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(
                    0, RelativeLayout.LayoutParams.MATCH_PARENT);

            // For hot_article the first two cells get 4dp on their facing sides, which leaves an
            // 8dp gap between them.
            if (null != autoItem.status) {
                if (autoItem.status.equals("hot_article")) {
                    if (i == 0) {//右侧margin4dp
                        cParams.rightMargin = SizeUtils.dip2px(4);
                    }
                    if (i ==1) {
                        cParams.leftMargin = SizeUtils.dip2px(4);
                    }
                }
            }
            cParams.topMargin = size(autoItem.items.get(i).margintop);
            cParams.weight = 1;
            cLayout.setLayoutParams(cParams);
            cLayout.setPadding(size(autoItem.items.get(i).paddingleft)
                    , size(autoItem.items.get(i).paddingtop)
                    , size(autoItem.items.get(i).paddingright)
                    , size(autoItem.items.get(i).paddingbottom));
            cLayout.setOrientation(LinearLayout.VERTICAL);
            cLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams textP = new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (autoItem.items.get(i).title != null) {
                TextView cTextView = new TextView(context);
                cTextView.setGravity(Gravity.CENTER);
                cTextView.setMaxLines(2);
                cTextView.setLayoutParams(textP);
                cTextView.setEllipsize(TextUtils.TruncateAt.END);
                cTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                if (autoItem.items.get(i).title != null) {
                    // Texts are parsed as HTML, so server markup such as bold or font color is
                    // rendered.
                    cTextView.setText(Html.fromHtml(autoItem.items.get(i).title));
                }
                cLayout.addView(cTextView);
            }
            if (autoItem.items.get(i).subtitle != null) {
                TextView cTextView = new TextView(context);
                cTextView.setMaxLines(2);
                cTextView.setEllipsize(TextUtils.TruncateAt.END);
                cTextView.setGravity(Gravity.CENTER);
                cTextView.setLayoutParams(textP);
                cTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                if (autoItem.items.get(i).subtitle != null) {
                    cTextView.setText(Html.fromHtml(autoItem.items.get(i).subtitle));
                }
                cLayout.addView(cTextView);
            }

            //显示图片
            ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
            if (autoItem.items.get(i).pic != null) {
                LinearLayout.LayoutParams imgP;
                // A hot_article picture fills the cell width at pic_height tall; in every other
                // case the picture is a square of pic_height on each side.
                if (null != autoItem.status) {
                    if (autoItem.status.equals("hot_article")) {
                        imgP = new LinearLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, size(autoItem.items.get(i).pic_height));
                    } else {
                        imgP = new LinearLayout.LayoutParams(
                                size(autoItem.items.get(i).pic_height), size(autoItem.items.get(i).pic_height));
                    }
                } else {
                    imgP = new LinearLayout.LayoutParams(
                            size(autoItem.items.get(i).pic_height), size(autoItem.items.get(i).pic_height));
                }

                imgP.bottomMargin = SizeUtils.dip2px(5);
                ImageView cImgView = new ImageView(context);
                cImgView.setLayoutParams(imgP);
                x.image().bind(cImgView, autoItem.items.get(i).pic, imageOptions);
                cLayout.addView(cImgView);
            }

            if (autoItem.items.get(i).mark != null) {
                TextView cTextView = new TextView(context);
                cTextView.setMaxLines(2);
                cTextView.setLayoutParams(textP);
                cTextView.setEllipsize(TextUtils.TruncateAt.END);
                cTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                if (autoItem.items.get(i).mark != null) {
                    cTextView.setText(Html.fromHtml(autoItem.items.get(i).mark));
                }

                cLayout.addView(cTextView);
            }
            if (autoItem.items.get(i).submark != null) {
                TextView cTextView = new TextView(context);
                cTextView.setMaxLines(2);
                cTextView.setLayoutParams(textP);
                cTextView.setEllipsize(TextUtils.TruncateAt.END);
                cTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                if (autoItem.items.get(i).submark != null) {
                    cTextView.setText(Html.fromHtml(autoItem.items.get(i).submark));
                }

                cLayout.addView(cTextView);
            }
            colLayout.addView(cLayout);
            cLayout.setTag(autoItem.items.get(i));
            cLayout.setOnClickListener(listener);
            if ((i + 1) % autoItem.colnum == 0) {
                colLayout = new LinearLayout(context);
                colLayout.setOrientation(LinearLayout.HORIZONTAL);
                ll.addView(colLayout);
            }
        }
        layout.addView(ll);
        return layout;
    }

    /**
     * 滚动条 item <br>
     * autoplay 自动滚动间隔(秒)，为0时不自动滚动<br>
     */
    private View initScroll(final AutoItem item) {
        // The row height is the picture height plus the top margin, both screen-width fractions,
        // so the banner sits below a blank band of margintop.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, size(item.height + item.margintop));
        RelativeLayout layout = new RelativeLayout(context);
        // Clipping is off on both the row and the banner, and the pager keeps up to five pages
        // alive on each side.
        layout.setClipChildren(false);
        layout.setLayoutParams(params);

        Banner scroll = new Banner(context);
        RelativeLayout.LayoutParams paramsScroll = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, size(item.height));
        paramsScroll.topMargin = size(item.margintop);
        scroll.setLayoutParams(paramsScroll);
        scroll.setClipChildren(false);
        scroll.getViewPager().setOffscreenPageLimit(5);
        scroll.setIndicatorGravity(6);
        // autoplay is in seconds; 3 gives a 3000 ms delay, and 0 turns automatic paging off.
        if (item.autoplay == 0) {
            scroll.isAutoPlay(false);
        } else {
            scroll.isAutoPlay(true);
            scroll.setDelayTime(item.autoplay * 1000);
        }

        List<String> imgUrls = new ArrayList<>();
        for (int i = 0; i < item.items.size(); i++) {
            imgUrls.add(item.items.get(i).pic);
        }
        // With one picture or none the banner uses style 0, and auto play is forced off whatever
        // autoplay says.
        if (imgUrls.size() > 1) {
            scroll.setBannerStyle(1);
        } else {
            scroll.setBannerStyle(0);
            scroll.isAutoPlay(false);
        }
        final RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(
                App.getsInstance().getScreenWidth(), size(item.height));
        final ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
        // Each page image is sized to the full screen width and the item's height and is bound
        // with center crop.
        scroll.setImages(imgUrls, new OnLoadImageListener() {
            @Override
            public void OnLoadImage(ImageView view, Object object) {
                view.setLayoutParams(paramsImg);
                x.image().bind(view, (String) object, imageOptions);
            }
        });
        scroll.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                // The reported position is read as one-based, with 0 folded onto the first entry;
                // a report of 3 runs the action of items.get(2).
                if (position == 0) {
                    toAction(context, item.items.get(0).action);
                } else {
                    toAction(context, item.items.get(position - 1).action);
                }
            }
        });
        layout.addView(scroll);
        return layout;
    }

    /**
     * 滚动条左右滚动
     */
    private View initGallery(final AutoItem autoItem)
    {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(params);
        // The scroll view gets no left padding. paddingleft instead becomes each image's left
        // margin, so every picture, the first included, has that gap before it, while paddingright
        // pads only the end of the strip.
        HorizontalScrollView HLayout = new HorizontalScrollView(context);
        RelativeLayout.LayoutParams paramsS = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsS.topMargin = size(autoItem.margintop);
        HLayout.setLayoutParams(paramsS);
        HLayout.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        HLayout.setPadding(0, size(autoItem.paddingtop)
                , size(autoItem.paddingright), size(autoItem.paddingbottom));
        HLayout.setHorizontalScrollBarEnabled(false);
        LinearLayout imgLayout = new LinearLayout(context);
        imgLayout.setOrientation(LinearLayout.HORIZONTAL);
        HLayout.addView(imgLayout);

        ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
        for (int i=0; i< autoItem.items.size(); i++)
        {
            ImageView imageView = new ImageView(context);
            // Each picture's width comes from its own sub-item's width fraction, and its height
            // follows the strip.
            LinearLayout.LayoutParams imgP = new LinearLayout.LayoutParams(
                    size(autoItem.items.get(i).width), RelativeLayout.LayoutParams.MATCH_PARENT);
            imgP.leftMargin = size(autoItem.paddingleft);
            imageView.setLayoutParams(imgP);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            x.image().bind(imageView, autoItem.items.get(i).pic, imageOptions);
            imgLayout.addView(imageView);
            // Each image carries its sub-item, so the shared listener opens that sub-item's
            // action.
            imageView.setTag(autoItem.items.get(i));
            imageView.setOnClickListener(listener);
        }
        layout.addView(HLayout);
        return layout;
    }

    /**
     * 文字 item <br>
     * text 文字描述<br>
     */
    private View initText(AutoItem item) {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(params);
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsText.topMargin = size(item.margintop);
        textView.setLayoutParams(paramsText);
        textView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        textView.setPadding(size(item.paddingleft), size(item.paddingtop)
                , size(item.paddingright), size(item.paddingbottom));
        // text is rendered as HTML; a null text leaves the view empty but still padded and
        // clickable.
        if (item.text != null) {
            textView.setText(Html.fromHtml(item.text));
        }

        layout.setTag(item);
        layout.setOnClickListener(listener);
        layout.addView(textView);
        return layout;
    }

    /**
     * 图片 item <br>
     * pic 图片<br>
     */
    private View initPic(AutoItem item) {
        // The row height is size(height + margintop), which can differ by a pixel from
        // size(height) + size(margintop) through truncation. With width 1080, height 0.5 and
        // margintop 0.02 both come to 561 (561.6 truncated, and 540 + 21).
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, size(item.height + item.margintop));
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(params);
        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, size(item.height));
        ImageView imageView = new ImageView(context);
        paramsImg.topMargin = size(item.margintop);
        imageView.setLayoutParams(paramsImg);
        imageView.setPadding(size(item.paddingleft), size(item.paddingtop)
                , size(item.paddingright), size(item.paddingbottom));

        ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
        x.image().bind(imageView, item.pic, imageOptions);

        layout.setTag(item);
        layout.setOnClickListener(listener);
        layout.addView(imageView);
        return layout;
    }

    /**
     * 区域item <br>
     * pic 图片 title 标题<br>
     */
    private View initSection(AutoItem item) {
        // The extra items.size() - 1 pixels make room for the 1-pixel dividers drawn between rows,
        // so three rows add two pixels. Each row gets size(height / items.size()), so the rows
        // share the item height evenly.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, size(item.height + item.margintop) + item.items.size() - 1);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(params);
        LinearLayout hLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsLayout.topMargin = size(item.margintop);
        hLayout.setLayoutParams(paramsLayout);
        hLayout.setOrientation(LinearLayout.VERTICAL);
        hLayout.setBackgroundResource(R.drawable.bg_item_shape);
        hLayout.setPadding(size(item.paddingleft), size(item.paddingtop)
                , size(item.paddingright), size(item.paddingbottom));

        for (int i = 0; i < item.items.size(); i++) {
            LinearLayout cLayout = new LinearLayout(context);
            LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, size(item.height / item.items.size()));
            cLayout.setLayoutParams(cParams);
            cLayout.setOrientation(LinearLayout.HORIZONTAL);
            cLayout.setPadding(size(item.items.get(i).paddingleft), size(item.items.get(i).paddingtop)
                    , size(item.items.get(i).paddingright), size(item.items.get(i).paddingbottom));
            cLayout.setGravity(Gravity.CENTER_VERTICAL);
            if (item.items.get(i).pic != null) {
                LinearLayout.LayoutParams imgP = new LinearLayout.LayoutParams(
                        size(item.items.get(i).pic_height), size(item.items.get(i).pic_height));
                imgP.bottomMargin = SizeUtils.dip2px(5);
                imgP.topMargin = SizeUtils.dip2px(5);
                imgP.leftMargin = SizeUtils.dip2px(5);
                imgP.rightMargin = SizeUtils.dip2px(5);
                ImageView cImgView = new ImageView(context);
                cImgView.setLayoutParams(imgP);
                x.image().bind(cImgView, item.items.get(i).pic, ImageUtils.getImageOptions(-1));
                cLayout.addView(cImgView);
            }
            if (item.items.get(i).title != null) {
                LinearLayout.LayoutParams textP = new LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                TextView cTextView = new TextView(context);
                // Every titled row shows a right-arrow drawable at the end of its text.
                cTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        context.getResources().getDrawable(R.mipmap.ic_right_arrow), null);
                cTextView.setLayoutParams(textP);
                cTextView.setGravity(Gravity.CENTER_VERTICAL);
                if (item.items.get(i).title != null) {
                    cTextView.setText(Html.fromHtml(item.items.get(i).title));
                }
                cLayout.addView(cTextView);
            }
            cLayout.setTag(item.items.get(i));
            cLayout.setOnClickListener(listener);
            hLayout.addView(cLayout);
            // Dividers go only between rows, never after the last one.
            if (i < item.items.size() - 1) {
                TextView line = new TextView(context);
                line.setBackgroundColor(context.getResources().getColor(R.color.line_color_item_side_divider));
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                line.setLayoutParams(lineParams);
                hLayout.addView(line);
            }
        }
        layout.addView(hLayout);
        return layout;
    }

    /**
     * 页面 item <br>
     * text 页面路径<br>
     */
    private View initWebViewForUrl(AutoItem item) {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, size(item.height + item.margintop));
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(params);
        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, size(item.height));
        XWebView webView = new XWebView(context);
        paramsImg.topMargin = size(item.margintop);
        webView.setLayoutParams(paramsImg);
        webView.setPadding(size(item.paddingleft), size(item.paddingtop)
                , size(item.paddingright), size(item.paddingbottom));
        // item.text holds the address here. Because rows are never reused, each getView call
        // creates a new web view and starts a new load.
        webView.loadUrl(item.text);

        layout.setTag(item);
        layout.setOnClickListener(listener);
        layout.addView(webView);
        return layout;
    }

    /**
     * 页面 item <br>
     * text html内容<br>
     */
    private View initWebViewForHtml(AutoItem item) {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, size(item.height + item.margintop));
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(params);
        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, size(item.height));
        XWebView webView = new XWebView(context);
        paramsImg.topMargin = size(item.margintop);
        webView.setLayoutParams(paramsImg);
        webView.setPadding(size(item.paddingleft), size(item.paddingtop)
                , size(item.paddingright), size(item.paddingbottom));
        // item.text holds HTML markup here, loaded as UTF-8 text/html with a null base URL and a
        // null history URL.
        webView.getWebView().loadDataWithBaseURL(null, item.text, "text/html", "utf-8", null);

        layout.setTag(item);
        layout.setOnClickListener(listener);
        layout.addView(webView);
        return layout;
    }

    private CountTimer countTimer;
    private RopTimeListener ropTimeListener;
    /**
     * Seconds left in the running phase. As a field, it is shared by every time-sale row the
     * adapter builds.
     */
    public long time;//倒计时
    /**
     * Created on the first running-phase build and reused afterwards; each build schedules a new
     * task on it.
     */
    public Timer timer;
    /**
     * Reused each tick to format the button text without allocating a new builder.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Only one tick task is kept: each initRop call cancels the previous one before it picks the
     * phase.
     */
    public TimerTask timerTask;
    /**
     * Set when a logged-in user presses the sale button. endRop is reported only while it is set,
     * and it is cleared when the sold-out phase is drawn.
     */
    public boolean isCall = false;//控制首次打开一直提示的情况
    public boolean isStart = false;

    /**
     * 抢购 item
     */
    private View initRop(final AutoItem item, final int position, ViewGroup parent) {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, size(item.height + item.margintop));
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(params);
        View view = LayoutInflater.from(context).inflate(R.layout.item_rop_customer_view, null);
        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(paramsImg);

        final Button ropBtn = (Button) view.findViewById(R.id.item_rop_btn);
        final TimerView timerView = (TimerView) view.findViewById(R.id.item_rop_time_view);
        final TextView textView = (TextView) view.findViewById(R.id.item_rop_text_view);
        RelativeLayout ingLayout = (RelativeLayout) view.findViewById(R.id.item_layout_02);
        final ListView listView = (ListView) parent;

        timerView.setTextSize(19);
        timerView.setTextColor(R.color.text_color_red);
        timerView.setTextUColor(R.color.color_white);
        timerView.setTimerStyle(1);


        XLog.d(TAG, "刷新 initRop");
        // Cancelling here means only the most recently built running row keeps ticking.
        if (timerTask != null) {
            timerTask.cancel();
        }
        switch (ropType(item)) {
            case 1://即将开始
                ropBtn.setText("即将开抢");
                ropBtn.setEnabled(false);
                textView.setText("优质意向客户，每天等你来抢");
                // Seconds until the start. With title 1000 and ntime 940 this is 60, so the stored
                // loading deadline is elapsedRealtime plus 60000 ms.
                final long loadingTime = Long.valueOf(item.title) - item.ntime;
                PreferencesUtil.putLong("loading", SystemClock.elapsedRealtime() + 1000 * loadingTime);
                timerView.startTiming(loadingTime);
                timerView.setOnTimerListener(new TimerView.OnTimerListener() {
                    @Override
                    public void timeFrame(long frame) {
                        // the row's time runs with the countdown, so a redraw carries on from here
                        item.ntime = Long.valueOf(item.title) - frame;
                    }
                    @Override
                    public void timeOver() {
                        // With ntime equal to the start time, ropType returns 2 on the redraw,
                        // provided the end time is later, and the row enters the running phase.
                        autoItems.get(position).ntime = Long.valueOf(item.title);
                        notifyDataSetChanged();
                        timerView.shopTimingViews();
                    }
                });
                break;
            case 2://进行中
                ropBtn.setEnabled(true);
                ropBtn.setTextColor(getMyColor(R.color.text_color_orange));
                ingLayout.setVisibility(View.VISIBLE);
                // Seconds until the end. With subtitle 1060 and ntime 1030 this is 30, stored
                // under clock as elapsedRealtime plus 30000 ms.
                time = (Long.valueOf(item.subtitle) - item.ntime);
                XLog.d(TAG, "elapsed Real time" + SystemClock.elapsedRealtime());
                PreferencesUtil.putLong("clock", SystemClock.elapsedRealtime() + time * 1000);
                if (timer == null) {
                    timer = new Timer();
                }
                // The handler is created during getView, so it is bound to the main looper, and
                // tick messages sent from the timer thread are handled on the UI thread.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // The remaining time is worked out from the stored clock deadline on every
                        // tick instead of counting down, so late ticks do not make it drift. The
                        // integer division truncates: 29700 ms left shows 29s.
                        time = (PreferencesUtil.getLong("clock") - SystemClock.elapsedRealtime()) / 1000;
                        XLog.d(TAG, "time ====" + time);
                        // Writing ntime back keeps the item at the right offset if the list is
                        // rebuilt during the countdown.
                        item.ntime = Long.valueOf(item.subtitle) - time;
                        sb.setLength(0);
                        ropBtn.setText(sb.append(time).append("s").toString());
                        // At zero the task stops, and ntime is set to the end time so the next
                        // build draws the sold-out phase. endRop fires only after the user pressed
                        // the button.
                        if (time <= 0) {
                            timerTask.cancel();
                            if ((ropTimeListener != null) && isCall) {
                                ropTimeListener.endRop(item.id);
                            }
                            autoItems.get(position).ntime = Long.valueOf(item.subtitle);
                            notifyDataSetChanged();
                        }
                    }
                };

                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1);
                    }
                };
                // The first tick runs at once, then one runs every second.
                timer.schedule(timerTask, 0, 1000);
                break;
            case 3://抢购完毕
                isCall = false;
                ropBtn.setText("已抢完");
                ropBtn.setEnabled(false);
                ingLayout.setVisibility(View.GONE);
                timerView.initShow(0);
                textView.setText(autoItems.get(position).msg);
                break;
        }
        // Every phase installs this handler, but a disabled button gets no clicks, so in practice
        // it fires only in the running phase, the one phase that enables the button.
        ropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Scrolls the list to the top, then after 200 ms reads the child at position +
                    // 1. It passes that child's top offset to startRop and then reports the click
                    // with the item id; if the child is not laid out, the click is dropped. A user
                    // who is not logged in is sent to login instead.
                    listView.smoothScrollToPosition(0);
                    if (App.getsInstance().isLogin()) {
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                    View child = listView.getChildAt(position + 1);
                                    if (child == null) {
                                        return;
                                    }
                                    int index = child.getTop();//获得到置顶的top
                                    if (ropTimeListener != null) {
                                        isCall = true;
                                        ropTimeListener.startRop(index);
                                        ropTimeListener.clickRopBtn(item.id);
                                    }
                            }
                        }, 200);
                    } else {
                        App.getsInstance().goLogin();
                    }
            }
        });
        layout.addView(view);
        return layout;
    }

    /**
     * Returns 1 before the start time and 2 from the start up to, but not including, the end time.
     * Every other case gives 3, including a title or subtitle that is not a number and an ntime at
     * or past restartTime. With title 1000 and subtitle 1060, an ntime of 999 gives 1, 1000 gives
     * 2 and 1060 gives 3.
     */
    private int ropType(AutoItem item) {
        int ropType = 3;
        try {
            if (item.ntime < Long.valueOf(item.title)) {
                ropType = 1;//未开抢
            } else if (item.ntime >= Long.valueOf(item.title) && item.ntime < Long.valueOf(item.subtitle)) {
                ropType = 2;//正在抢
            } else if (item.ntime >= Long.valueOf(item.subtitle) && item.ntime < item.restartTime) {
                ropType = 3;//抢完
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ropType;
    }


    /**
     * Shared by the plain rows and cells: it reads the AutoItem set as the view's tag and runs its
     * action. A view with no tag or no action does nothing.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AutoItem item = (AutoItem) view.getTag();
            if (item != null && item.action != null) {
                toAction(context, item.action);
            }
        }
    };

    /**
     * 关闭可关闭的item
     */
    private void isClosed(RelativeLayout layout, AutoItem item) {
        switch (item.close) {
            case 1: addClosedView(layout, item);break;//一直可见的
            case 2://正常流程
                if (!delList.containsKey(item.id)) {
                    addClosedView(layout, item);
                }break;
            case 3://关闭后不再出现
                if (!PreferencesUtil.contains(item.id)) {
                    addClosedView(layout, item);
                }break;
            default: break;
        }
    }

    /**
     * Puts a close icon at the row's top right. On click it remembers the closure (value 2 for
     * this adapter only, value 3 in preferences under the item id), then removes the entry at the
     * uiPosition stamped in getView and redraws. Value-1 items are removed only from the current
     * list, so the next setAutoItems brings them back.
     */
    private void addClosedView(RelativeLayout layout, final AutoItem item) {
        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which turns the rule on.
        paramsImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        ImageView close = new ImageView(context);
        close.setImageResource(R.mipmap.ic_close);
        // The top padding adds the row's top margin, so the icon lands on the visible content
        // rather than on the blank band above it.
        close.setPadding(SizeUtils.dip2px(5), SizeUtils.dip2px(5) + size(item.margintop)
                , SizeUtils.dip2px(5), SizeUtils.dip2px(5));
        close.setLayoutParams(paramsImg);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (item.close) {
                    case 2: delList.put(item.id, true);break;
                    case 3: PreferencesUtil.putInt(item.id, 1);break;
                    default: break;
                }
                autoItems.remove(item.uiPosition);
                notifyDataSetChanged();
            }
        });
        layout.addView(close);
    }

    /**
     * 按屏幕宽度比例计算像素
     */
    private int size(float sizeSp) {
        return (int) (App.getsInstance().getScreenWidth() * sizeSp);
    }

    /**
     * Static, so it runs without an adapter instance. Navigation types go through getActionIntent
     * and start only when an Intent comes back. friends checks login first, and share casts the
     * context to Activity, so it needs an Activity context. A null or unknown type does nothing.
     */
    public static void toAction(Context context, AutoItem.Action action) {
        if (action == null || action.type == null) return;
        switch (action.type) {
            case ACTION_TYPE_GOODS://商品类型goods
            case ACTION_TYPE_USER://用户单独详情
            case ACTION_TYPE_WEB://webview页面加载
            case ACTION_TYPE_SEARCH://搜索
            case ACTION_TYPE_ORDER_DETAIL://订单详情
            case ACTION_TYPE_EXCHANGES:
            case ACTION_TYPE_FRIENDS_HOME://跳转到我的主页
            case ACTION_TYPE_TEAM://跳转到我的团队
            case ACTION_TYPE_MAKE_MONEY://跳转到保险列表
                Intent intent = getActionIntent(context, action);
                if (intent != null) {
                    context.startActivity(intent);
                }
                break;
            case ACTION_TYPE_FRIEND://我的下级列表
                if (App.getsInstance().isLogin()) {
                    Intent intent1 = getActionIntent(context, action);
                    // getActionIntent always returns an Intent for friends, so no null check is
                    // needed here.
                    context.startActivity(intent1);
                } else {
                    App.getsInstance().goLogin();
                }
                break;
            case ACTION_TYPE_SHARE:
                ShareUtils utils = new ShareUtils.Builder()
                        .setTitle(action.title)
                        .setShareText(action.subtitle)
                        .setUrl(action.url)
                        .setImageUrl(action.img)
                        .build();
                utils.share((Activity) context, new int[] {1, 2});
                break;
            default: break;
        }
    }

    /**
     * 获取事件的跳转目标
     */
    public static Intent getActionIntent(Context context, AutoItem.Action action) {
        Intent intent = null;
        switch (action.type) {
            case ACTION_TYPE_USER:
                intent = new Intent(context, HomepageAct.class)
                        .putExtra("uid", action.id);
                break;
            case ACTION_TYPE_GOODS://商品类型goods
                // Only the action id is copied into a new Goods, so the goods screen receives an
                // object carrying just that id.
                Goods good = new Goods();
                good.id = action.id;
                if (good.goods_type == 4) {//h5商品详情
                    intent = new Intent(context, H5Act.class)
                            .putExtra("url", good.goods_url);
                } else {
                    intent = new Intent(context, GoodsAct.class)
                            .putExtra("goods", good);
                }
                break;
            case ACTION_TYPE_WEB://webview页面加载
                intent = new Intent(context, H5Act.class)
                        .putExtra("url", action.url);
                break;
            case ACTION_TYPE_SEARCH://搜索
                intent = new Intent(context, MallListAct.class)
                        .putExtra("EXTRA_FILTERS", action.showarg);
                break;
            case ACTION_TYPE_FRIEND://我的好友列表
                intent = new Intent(context, FriendListAct.class);
                break;
            case ACTION_TYPE_ORDER_DETAIL ://订单详情
                intent = new Intent(context, OrderDetailAct.class)
                        .putExtra("EXTRA_ORDER_ID", action.id);
                break;
            case ACTION_TYPE_EXCHANGES://钱包
                intent = new Intent(context, AccountLogAct.class);
                break;
            case ACTION_TYPE_FRIENDS_HOME://跳转到我的主页
                // The main screen is asked for its page through a byte extra named type.
                intent = new Intent(context, MainAct.class)
                        .putExtra("type", (byte)1);
                break;
            case ACTION_TYPE_MAKE_MONEY://赚话费
                intent = new Intent(context, InsuranceListAct.class)
                        .putExtra("EXTRA_CATE_TYPE", action.showarg);
                break;
            case ACTION_TYPE_TEAM://跳转到我的团队
                if (App.getsInstance().isLogin()) {
                    // A logged-in user with an opened team goes to the team screen; others go to
                    // the team invitation web page.
                    if (PreferencesUtil.getBoolean("SP_OPENED_TEAM")) {
                        intent = new Intent(context, TeamAct.class);
                    } else {
                        intent = new Intent(context, H5Act.class)// 未开通团队时跳转团队邀请页
                                .putExtra("url", "https://app.example/tpl/active/team_invite/index.html");
                    }
                } else {
                    App.getsInstance().goLogin();
                }
                break;
        }
        return intent;
    }

    /**
     * 颜色兼容处理
     * getColor getResources 的弃用问题
     */
    public int getMyColor(int color) {
        int colorCount = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            colorCount = context.getColor(color);
        }else {
            colorCount = context.getResources().getColor(color);
        }
        return colorCount;
    }
}
