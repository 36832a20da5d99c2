/*
 * Shows a user's business card: avatar, name, mobile, signature, verification status and a row of
 * photos, all loaded through UserApi. The user id comes from the EXTRA_USER_ID extra, or from the
 * logged-in user's own id when that extra is absent. The title and bottom button depend on whose
 * card it is. The owner gets an edit action and a share button, and anyone else gets a button that
 * opens a chat. Tapping the avatar or a photo opens the image viewer, and the call and SMS rows
 * pass the mobile number to the dialer and messaging apps.
 */
package com.lordemex.channel.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.friend.newfriend.MyQrCodeAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.bean.entity.Media;
import com.lordemex.channel.http.api.UserApi;
import com.lordemex.channel.thirdparty.im.IMControl;
import com.lordemex.channel.thirdparty.share.ShareUtils;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.view.image.ImageViewer;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class HomePageV2Act extends BaseActivity {
    /**
     * Intent extra key a caller sets to show another user's card instead of its own.
     */
    public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    private Button bottomBtn;
    private ImageView accountIcon;
    private TextView accountNameTv;
    private TextView accountMobileTv;
    private TextView accountDescTv;
    private TextView nullImgText;
    private TextView authTv;
    private LinearLayout imgLayout;
    /**
     * Null until requestUserInfo succeeds. Each click handler checks it, so taps before the card
     * loads do nothing.
     */
    private Account account;
    /**
     * Media list backing the photo viewer. setImgs rebuilds it in the same order as the
     * thumbnails, so each thumbnail's index points at its own photo.
     */
    private List<Media> medias = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_home_page_v2);
        authTv = (TextView) findViewById(R.id.act_profile_acth_tv);
        accountDescTv = (TextView) findViewById(R.id.act_profile_desc_tv);
        accountNameTv = (TextView) findViewById(R.id.view_customer_name);
        accountMobileTv = (TextView) findViewById(R.id.view_customer_mobile);
        accountIcon = (ImageView) findViewById(R.id.view_customer_icon);
        findViewById(R.id.act_home_page_qr_code_iv).setOnClickListener(this);
        bottomBtn = (Button) findViewById(R.id.act_profile_share_btn);
        findViewById(R.id.view_customer_detail_call_layout).setOnClickListener(this);
        findViewById(R.id.view_customer_detail_sms_layout).setOnClickListener(this);
        nullImgText = (TextView) findViewById(R.id.act_profile_img_tv);
        imgLayout = (LinearLayout) findViewById(R.id.act_profile_img_layout);
        bottomBtn.setOnClickListener(this);
        accountIcon.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("名片");
    }

    @Override
    protected void initData() {
        super.initData();
        // A supplied user id wins. Otherwise the card shows the logged-in user's own mid.
        if (getIntent().hasExtra(EXTRA_USER_ID)) {
            requestUserInfo(getIntent().getStringExtra(EXTRA_USER_ID));
        } else {
            requestUserInfo(App.getsInstance().getUser_2().mid);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.act_home_page_qr_code_iv) {
            startActivity(new Intent(this, MyQrCodeAct.class));
        } else if (v.getId() == R.id.act_profile_share_btn) {
            // Both share and chat need a login. Without one, the login flow opens and the click
            // stops here.
            if (!App.getsInstance().isLogin()) {
                App.getsInstance().goLogin();
                return;
            }
            // Uses the same owner test as the title setup in requestUserInfo: on one's own card
            // the button shares, and on someone else's it opens a chat.
            if (account != null && account.mid.equals(App.getsInstance().getUser_2().mid)) {
                // The share title uses nick_name unless it is the empty string, and falls back to
                // the mobile number in that case.
                new ShareUtils.Builder().setTitle((!"".equals(App.getsInstance().getUser_2().nick_name) ?
                        App.getsInstance().getUser_2().nick_name : App.getsInstance().getUser_2().mobile) + "的名片")
                        .setShareText("保险代理人的拓客神器啊，天天客户抢到手软，速来拓客赚钱呀！")
                        .setUrl(App.getsInstance().getUser_2().share_url)
                        .setImageUrl(App.getsInstance().getUser_2().avatar).build().share(this, new int[]{1, 2});

            } else if (account != null) {
                // Opens an IM chat with the owner of the card being viewed.
                IMControl.getInstance().gotoChat(this, account.mid);
            }
        }

        // This switch runs after the if chain on every click. Ids it does not list do nothing
        // here.
        switch (v.getId()) {
            case R.id.view_customer_icon:
                // The avatar opens full screen as a one-item Media list at position 0.
                if (account != null && account.avatar != null) {
                    Media media = new Media();
                    media.url = account.avatar;
                    media.type = "image";
                    List<Media> m = new ArrayList<Media>();
                    m.add(media);
                    ImageViewer.getInstance().init(this).addFileList(m).addPosition(0).show();
                }
                break;

            case R.id.view_customer_detail_call_layout:
                if (account != null && account.mobile != null) {
                    // ACTION_DIAL only fills the number into the dialer and does not place the
                    // call itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + account.mobile));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;

            case R.id.view_customer_detail_sms_layout:
                if (account != null && account.mobile != null) {
                    // The smsto: URI opens a messaging app addressed to the card's mobile number.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + account.mobile));
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Only onSuccess is overridden, so on failure this screen's fields and views are left as they
     * were.
     */
    private void requestUserInfo(String mid) {
        UserApi.getUserInfo(mid, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Kept in the field so the click handlers can use the loaded card.
                account = (Account) obj;
                if (account.avatar != null)
                    x.image().bind(accountIcon, account.avatar, ImageUtils.getImageOptions(2));
                accountNameTv.setText(account.nick_name);
                accountMobileTv.setText(account.mobile);
                accountDescTv.setText(account.self_sign);
                // mien holds the photo URLs. A non-empty list builds the thumbnail row, and an
                // empty one shows the placeholder text instead.
                if (account.mien.size() > 0) {
                    nullImgText.setVisibility(View.GONE);
                    setImgs(imgLayout,account.mien);
                } else {
                    nullImgText.setVisibility(View.VISIBLE);
                }
                // The owner check needs a login as well as a matching mid. The owner sees the "my
                // card" title, an edit action and a share label, and others see "<nick>'s card"
                // and a message label.
                if (App.getsInstance().isLogin() && account.mid.equals(App.getsInstance().getUser_2().mid)) {
                    setTitleContent("我的名片");
                    // The editor starts with request code 1. onActivityResult ignores the request
                    // code and acts only on the result code.
                    registerTitleRightText("编辑", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the profile editor. RESULT_OK reloads this card in onActivityResult.
                            startActivityForResult(new Intent(HomePageV2Act.this, MyProfileAct.class), 1);
                        }
                    });
                    bottomBtn.setText("分享");
                } else {
                    setTitleContent(account.nick_name + "的名片");
                    bottomBtn.setText("发信息");
                }
                // Turns the numeric auth_status into its status label.
                requestAuthInfo(account.auth_status);
            }
        });
    }

    private void requestAuthInfo(int type) {
        // Codes 0 to 3 map to not applied, under review, verified and failed. Any other value
        // leaves the text unchanged.
        switch (type) {
            case 0:
                authTv.setText("未申请");
                break;

            case 1:
                authTv.setText("审核中");
                break;

            case 2:
                authTv.setText("已认证");
                break;

            case 3:
                authTv.setText("认证失败");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload only when the editor returns RESULT_OK. Other results keep the current data.
        if (resultCode == RESULT_OK) {
            // initData reads the intent again, so the same user's card reloads with the edited
            // data.
            initData();
        }
    }

    //图片列表
    private int fileHeight = (App.getsInstance().getScreenWidth() - SizeUtils.dip2px(40)) / 3;

    /**
     * Each thumbnail side is fileHeight, which is (screen width − 40dp) / 3. For example, if
     * dip2px(40) gives 120 px on a 1080 px screen, the side is 320 px.
     */
    public void setImgs(LinearLayout viewGroup, List<String> files) {
        // Both the views and medias are cleared first, so calling this again after a reload does
        // not duplicate photos.
        viewGroup.removeAllViews();
        medias.clear();
        if (files.size() == 0) {
            viewGroup.setVisibility(View.GONE);
        } else {
            viewGroup.setVisibility(View.VISIBLE);
        }
        for (String url : files) {
            Media media = new Media();
            media.url = url;
            media.type = "image";
            medias.add(media);
        }
        for (int i = 0; i < files.size(); i++) {
            ImageView goodsImg = new ImageView(HomePageV2Act.this);
            LinearLayout.LayoutParams params;
            // A single photo is drawn 3:2 wide, for example 480×320. Several photos are drawn as
            // squares of fileHeight.
            if (files.size() == 1) {
                params = new LinearLayout.LayoutParams(fileHeight * 3 / 2, fileHeight);
                params.leftMargin = SizeUtils.dip2px(5);
            } else {
                params = new LinearLayout.LayoutParams(fileHeight, fileHeight);
                params.leftMargin = SizeUtils.dip2px(5);
            }
            // A final copy of the index for the listener, so each thumbnail opens the viewer at
            // its own position in medias.
            final int finalI = i;
            goodsImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageViewer.getInstance().init(HomePageV2Act.this).addFileList(medias).addPosition(finalI).show();
                }
            });
            goodsImg.setLayoutParams(params);
            goodsImg.setBackgroundResource(R.color.color_bg);
            goodsImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            x.image().bind(goodsImg, files.get(i), ImageUtils.getImageOptions(-1));
            viewGroup.addView(goodsImg);
        }

    }
}
