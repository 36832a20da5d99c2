/*
 * Shows one goods item with its comment list and lets the user act on it. initView builds a
 * ListView whose header holds the goods details and whose rows are comments, plus a footer of
 * actions that the comment box can temporarily replace. initData reads the goods from the intent
 * and draws it at once if it already has a title. It then issues the detail and comment requests
 * one after the other, and each callback redraws only its own part. The shared field goods is what
 * every handler reads, and the chat, collect, comment, buy and complaint actions first pass
 * through checkLogin.
 */
package com.lordemex.channel.activity.mall.goods;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.mall.order.ConfirmOrderAct;
import com.lordemex.channel.activity.mine.HomePageV2Act;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Comment;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.bean.entity.Media;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.http.api.MarketApi;
import com.lordemex.channel.thirdparty.im.IMControl;
import com.lordemex.channel.thirdparty.share.ShareUtils;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.TimeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.image.ImageViewer;
import com.lordemex.util.AsyncCallback;

import org.xutils.x;

import java.util.List;

/**
 * 商品详情: the goods of extra "goods" (often only its id, so it is always fetched again), its
 * comments, and collect, comment, share, chat, complaint and buy. Returns RESULT_OK once the
 * collection changed.
 */
public class GoodsAct extends BaseActivity {

    /**
     * Key of a serialized Goods; initData closes the screen unless it carries a non-null id.
     */
    public static final String EXTRA_GOODS = "goods";

    private ListView listView;
    private EditText commentEt;
    private View footerLayout;
    private TextView collectTv, shareTv, footerCommentTv, buyBtn;

    private View userLayout;
    private ImageView avatarIv;
    private TextView userNameTv, userDescTv, imTv;
    private TextView titleTv, typeTv, priceTv, bPriceTv, contentTv, otherTv;
    private LinearLayout imgLayout;
    private TextView commentCountTv;
    private View commentNullView;

    private GoodsCommentAdapter commentAdapter;
    /**
     * Replaced as a whole by the detail response; requestCollect then changes is_collect on it in
     * place.
     */
    private Goods goods;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_goods_details);
        listView = (ListView) findViewById(R.id.act_goods_lv);
        commentEt = (EditText) findViewById(R.id.act_goods_details_comment_et);
        footerLayout = findViewById(R.id.include_goods_details_footer);
        collectTv = (TextView) findViewById(R.id.view_goods_details_footer_collect_tv);
        shareTv = (TextView) findViewById(R.id.view_goods_details_footer_share_tv);
        footerCommentTv = (TextView) findViewById(R.id.view_goods_details_footer_comment_tv);
        buyBtn = (TextView) findViewById(R.id.view_goods_details_pay_bottom_btn);

        // Inflated without a parent because the ListView adopts it as a header, so the goods
        // details scroll together with the comments.
        View header = LayoutInflater.from(this).inflate(R.layout.view_goods_details_header, null);
        userLayout = header.findViewById(R.id.view_goods_details_user_layout);
        avatarIv = (ImageView) header.findViewById(R.id.view_goods_details_user_avatar_iv);
        userNameTv = (TextView) header.findViewById(R.id.view_goods_details_user_name_tv);
        userDescTv = (TextView) header.findViewById(R.id.view_goods_details_user_desc_tv);
        imTv = (TextView) header.findViewById(R.id.view_goods_details_im_tv);
        titleTv = (TextView) header.findViewById(R.id.view_goods_details_title_tv);
        typeTv = (TextView) header.findViewById(R.id.view_goods_details_type_tv);
        priceTv = (TextView) header.findViewById(R.id.view_goods_details_price_tv);
        bPriceTv = (TextView) header.findViewById(R.id.view_goods_details_b_price_tv);
        contentTv = (TextView) header.findViewById(R.id.view_goods_details_content_tv);
        otherTv = (TextView) header.findViewById(R.id.view_goods_details_other_tv);
        imgLayout = (LinearLayout) header.findViewById(R.id.view_goods_details_img_view);
        commentCountTv = (TextView) header.findViewById(R.id.view_goods_details_comment_count_tv);
        commentNullView = header.findViewById(R.id.view_goods_details_comment_null_view);
        // Strikes through the original price that is shown beside the discounted one.
        bPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // Added before setAdapter, since older Android releases reject header views added after an
        // adapter is set.
        listView.addHeaderView(header);
        commentAdapter = new GoodsCommentAdapter(this);
        listView.setAdapter(commentAdapter);

        // Every listener registered here goes to onClick, which dispatches by view id.
        userLayout.setOnClickListener(this);
        imTv.setOnClickListener(this);
        collectTv.setOnClickListener(this);
        shareTv.setOnClickListener(this);
        footerCommentTv.setOnClickListener(this);
        buyBtn.setOnClickListener(this);

        commentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's send action or a hardware Enter key-down; event is null
                // for plain IME actions, hence the check. Returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    requestAddComment();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("详情");
        registerTitleBack();
        // The complaint entry sits in the title bar rather than the footer.
        registerTitleRightText("投诉", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showComplaint();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        goods = (Goods) getIntent().getSerializableExtra(EXTRA_GOODS);
        // Both requests need the id, so without it nothing could be loaded.
        if (goods == null || goods.id == null) {
            UIUtils.toastShort("商品不存在");
            finish();
            return;
        }
        // A title means the caller passed a filled-in goods, so it is drawn immediately and no
        // loading dialog is shown; the detail request still refreshes it.
        if (goods.title != null) {
            showGoods();
        } else {
            UIUtils.showLoadingDialog(this);
        }
        requestDetail();
        requestComments();
    }

    private void requestDetail() {
        MarketApi.goodsDetails(goods.id, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.dismissLoadingDialog();
                // The response replaces the whole object, so every later handler works with the
                // server's values.
                goods = (Goods) obj;
                showGoods();
            }
        });
    }

    private void requestComments() {
        MarketApi.commentList(goods.id, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                commentAdapter.setData((List<Comment>) obj);
                commentAdapter.notifyDataSetChanged();
                // The count comes from the adapter, so it reflects exactly what the list shows.
                showCommentCount();
            }
        });
    }

    private void showGoods() {
        x.image().bind(avatarIv, goods.avatar, ImageUtils.getImageOptions(3));
        userNameTv.setText(goods.nick_name);
        // Joins organisation and position, e.g. "A" and "B" give "A · B"; if only one is present
        // it appears alone, and if neither is present the line is empty.
        StringBuilder desc = new StringBuilder();
        if (!TextUtils.isEmpty(goods.org_name)) desc.append(goods.org_name);
        if (!TextUtils.isEmpty(goods.position_name)) {
            if (desc.length() > 0) desc.append(" · ");
            desc.append(goods.position_name);
        }
        userDescTv.setText(desc);
        // No chat button on the user's own goods.
        imTv.setVisibility(goods.self ? View.GONE : View.VISIBLE);

        titleTv.setText(goods.title);
        typeTv.setText(GoodsCollectAdapter.getTypeText(goods));
        // A null d_price leaves just "¥".
        priceTv.setText("¥" + (goods.d_price != null ? goods.d_price : ""));
        // The struck-out price appears only when it exists and differs, e.g. price "100" with
        // d_price "80" shows "¥80" plus a struck "¥100"; equal prices hide it.
        if (!TextUtils.isEmpty(goods.price) && !goods.price.equals(goods.d_price)) {
            bPriceTv.setVisibility(View.VISIBLE);
            bPriceTv.setText("¥" + goods.price);
        } else {
            bPriceTv.setVisibility(View.GONE);
        }
        contentTv.setText(goods.content);
        // For example num 10, sellnum 3 and an empty address give "数量 10  已售 3  全国  " followed by
        // the time interval.
        otherTv.setText("数量 " + goods.num + "  已售 " + goods.sellnum + "  "
                + (TextUtils.isEmpty(goods.address) ? "全国" : goods.address)
                + "  " + TimeUtils.getInterval(goods.addtime));
        showImages();

        // Only the value 1 counts as collected; any other value shows the plain label.
        collectTv.setText(goods.is_collect == 1 ? "已收藏" : "收藏");
        // Own goods get no buy button; a sold-out item keeps the button but disables it, and type
        // 2 uses the order-taking label.
        if (goods.self) {
            buyBtn.setVisibility(View.GONE);
        } else {
            buyBtn.setVisibility(View.VISIBLE);
            if (goods.is_sold_out == 1) {
                buyBtn.setEnabled(false);
                buyBtn.setText("已售罄");
            } else {
                buyBtn.setEnabled(true);
                buyBtn.setText(goods.type == 2 ? "我要接单" : "立即购买");
            }
        }
    }

    /** One full-width picture per media; a tap opens the viewer at that picture. */
    private void showImages() {
        // showGoods can run twice (for the intent object, then for the detail response), so old
        // pictures are cleared to avoid duplicates.
        imgLayout.removeAllViews();
        if (goods.medias == null || goods.medias.size() == 0) {
            imgLayout.setVisibility(View.GONE);
            return;
        }
        imgLayout.setVisibility(View.VISIBLE);
        // Pictures span the screen width less 30dp and are two thirds as tall, e.g. 1080px minus
        // 90px gives 990×660.
        int width = App.getsInstance().getScreenWidth() - SizeUtils.dip2px(30);
        for (int i = 0; i < goods.medias.size(); i++) {
            Media media = goods.medias.get(i);
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width * 2 / 3);
            lp.topMargin = SizeUtils.dip2px(5);
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setBackgroundResource(R.color.color_bg);
            x.image().bind(iv, "video".equals(media.type) ? media.video_cover_url : media.url,
                    ImageUtils.getImageOptions(-1));
            // Final copy so the click listener captures this picture's index.
            final int position = i;
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer receives the whole media list and starts at the tapped index.
                    ImageViewer.getInstance().init(GoodsAct.this).addFileList(goods.medias)
                            .addPosition(position).show();
                }
            });
            imgLayout.addView(iv);
        }
    }

    private void showCommentCount() {
        // Counts adapter rows only; the header view is not included.
        int count = commentAdapter.getCount();
        commentCountTv.setText("评论 (" + count + ")");
        commentNullView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own ids before this switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view_goods_details_user_layout:
                // Opening the seller's profile needs no login.
                startActivity(new Intent(this, HomePageV2Act.class).putExtra("EXTRA_USER_ID", goods.uid));
                break;
            case R.id.view_goods_details_im_tv:
                if (checkLogin()) {
                    IMControl.getInstance().gotoChat(this, goods.uid);
                }
                break;
            case R.id.view_goods_details_footer_collect_tv:
                if (checkLogin()) {
                    requestCollect();
                }
                break;
            case R.id.view_goods_details_footer_share_tv:
                share();
                break;
            case R.id.view_goods_details_footer_comment_tv:
                if (checkLogin()) {
                    showCommentInput(true);
                }
                break;
            case R.id.view_goods_details_pay_bottom_btn:
                if (checkLogin()) {
                    buy();
                }
                break;
        }
    }

    /**
     * Returns false after starting the login flow, so the caller drops the action and the user
     * must tap again.
     */
    private boolean checkLogin() {
        if (!App.getsInstance().isLogin()) {
            App.getsInstance().goLogin();
            return false;
        }
        return true;
    }

    private void buy() {
        // goods_type 4 with a URL opens that web page; everything else goes to the native order
        // screen with the current goods.
        if (goods.goods_type == 4 && !TextUtils.isEmpty(goods.goods_url)) {
            startActivity(new Intent(this, H5Act.class).putExtra("url", goods.goods_url));
        } else {
            startActivity(new Intent(this, ConfirmOrderAct.class).putExtra("goods", goods));
        }
    }

    private void requestCollect() {
        // The state is captured at tap time and the callback flips from it, e.g. 1 sends the clear
        // request and on success sets 0 and the label "收藏".
        final boolean collected = goods.is_collect == 1;
        AsyncCallback callback = new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                goods.is_collect = collected ? 0 : 1;
                collectTv.setText(collected ? "收藏" : "已收藏");
                UIUtils.toastShort(collected ? "已取消收藏" : "收藏成功");
                // Set on every successful toggle, so the caller knows to refresh even if the user
                // toggles back.
                setResult(RESULT_OK);
            }
        };
        if (collected) {
            MarketApi.clearCollectionGoods(goods.id, callback);
        } else {
            MarketApi.collectionGoods(goods.id, callback);
        }
    }

    private void share() {
        // The share text falls back to the title when content is empty; the image is the first
        // media's url (not a video cover), or "" when there is no media.
        new ShareUtils.Builder().setTitle(goods.title)
                .setShareText(!TextUtils.isEmpty(goods.content) ? goods.content : goods.title)
                .setUrl(goods.share_url)
                .setImageUrl(goods.medias != null && goods.medias.size() > 0 ? goods.medias.get(0).url : "")
                .build().share(this, new int[]{1, 2});
    }

    /** The comment box replaces the footer while it is open. */
    private void showCommentInput(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            footerLayout.setVisibility(View.GONE);
            commentEt.setVisibility(View.VISIBLE);
            // Focus comes first because the soft keyboard is shown only for a focused view.
            commentEt.requestFocus();
            imm.showSoftInput(commentEt, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // The keyboard is hidden before the box is removed, using the box's window token.
            imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
            commentEt.setVisibility(View.GONE);
            footerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached only through the comment box's send/Enter handler; whitespace-only text counts as
     * empty and sends nothing.
     */
    private void requestAddComment() {
        String content = commentEt.getText().toString().trim();
        if (content.length() == 0) {
            UIUtils.toastShort("请输入评论内容");
            return;
        }
        MarketApi.addComment(goods.id, content, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Appends the comment returned by the server locally instead of reloading the
                // list, then refreshes the count.
                commentAdapter.addData((Comment) obj);
                commentAdapter.notifyDataSetChanged();
                showCommentCount();
                // The text is cleared only on success, so it stays for another try if the request
                // fails.
                commentEt.setText("");
                showCommentInput(false);
                UIUtils.toastShort("评论成功");
            }
        });
    }

    private void showComplaint() {
        // Needs a loaded goods for its id, and a login.
        if (goods == null || !checkLogin()) {
            return;
        }
        // A new input field for each dialog; final so the button listener can read it.
        final EditText et = new EditText(this);
        et.setHint("请输入投诉内容");
        new AlertDialog.Builder(this)
                .setTitle("投诉")
                .setView(et)
                .setNegativeButton("取消", null)
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String content = et.getText().toString().trim();
                        // The dialog has already closed when the positive button fires, so empty
                        // input just shows a toast and the user must reopen it.
                        if (content.length() == 0) {
                            UIUtils.toastShort("请输入投诉内容");
                            return;
                        }
                        MarketApi.complaint(MarketApi.COMPLAIN_GOODS, goods.id, content, new AsyncCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                UIUtils.toastShort("投诉已提交");
                            }
                        });
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // While the comment box is open, Back closes it and restores the footer; the next Back
        // leaves the screen.
        if (commentEt.getVisibility() == View.VISIBLE) {
            showCommentInput(false);
            return;
        }
        super.onBackPressed();
    }
}
