/*
 * Shows the logged-in user's name card and QR code and lets the card be shared. initTitle wires a
 * share action into the title bar. initData fills the card from the stored account and shows the
 * cached QR image at once. It then asks the server for the current QR url, writes it back into the
 * stored account and rebinds the image.
 */
package com.lordemex.channel.activity.friend.newfriend;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.bean.entity.QrCode;
import com.lordemex.channel.http.api.UserApi;
import com.lordemex.channel.thirdparty.share.ShareUtils;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.util.AsyncCallback;

import org.xutils.x;

/**
 * "我的二维码"界面
 */
public class MyQrCodeAct extends BaseActivity {
    private ImageView avatar;
    private TextView mNameTv, mCompanyTv, mSelfSignTv;
    private ImageView mQrCodeImg;
    private RelativeLayout nameCardLayout;

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("我的二维码");
        BaseTitle title = (BaseTitle) findViewById(R.id.title);
        title.getRightImage().setImageResource(R.mipmap.ic_share);
        // The share title falls back to the mobile number plus a card suffix when nick_name is
        // empty. The text, link and image also come from the stored account, and 1 and 2 are the
        // ShareUtils channel codes.
        title.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] shareType = null;
                shareType = new int[]{1, 2};
                ShareUtils.Builder builder = new ShareUtils.Builder();
                builder.setTitle(("".equals(App.getsInstance().getUser_2().nick_name) ?
                        App.getsInstance().getUser_2().mobile + "的名片"
                        : App.getsInstance().getUser_2().nick_name))
                        .setShareText("我是" + App.getsInstance().getUser_2().nick_name + "，我在武曲星拓客赚钱，是朋友我才告诉你的，这是我的名片。")
                        .setUrl(App.getsInstance().getUser_2().share_url)
                        .setImageUrl(App.getsInstance().getUser_2().avatar)
                        .build().share(MyQrCodeAct.this, shareType);
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_my_qrcode);
        avatar = (ImageView) findViewById(R.id.act_my_qrcode_avatar);
        mNameTv = (TextView) findViewById(R.id.act_my_qrcode_name_tv);
        mCompanyTv = (TextView) findViewById(R.id.act_my_qrcode_company_tv);
        mQrCodeImg = (ImageView) findViewById(R.id.act_qr_code_img);
        mSelfSignTv = (TextView) findViewById(R.id.act_my_qr_code_sign_tv);
        nameCardLayout = (RelativeLayout) findViewById(R.id.act_my_qrcode_name_card_rl);
    }

    @Override
    protected void initData() {
        super.initData();

        // When logged out nothing is filled or requested, so the views keep their layout defaults.
        if (App.getsInstance().isLogin()) {
            Account account = App.getsInstance().getUser_2();
            // An empty nickname shows the mobile number through maskMobile instead.
            if ("".equals(account.nick_name)) {
                mNameTv.setText(maskMobile(account.mobile));
            } else {
                mNameTv.setText(account.nick_name);
            }
            mCompanyTv.setText(account.company);
            mSelfSignTv.setText(account.self_sign);
            x.image().bind(avatar, account.avatar, ImageUtils.getImageOptions(1));
            // Binding the cached url first shows an image before the request below returns; the
            // request then rebinds the same view.
            x.image().bind(mQrCodeImg, App.getsInstance().getUser_2().qrcode, ImageUtils.getImageOptions(-1));
            requestQrCode();
        }
    }

    private void requestQrCode() {
        UserApi.qrCode(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The new url is saved into the stored account through setUser, so the next open
                // shows it straight from the cache.
                QrCode li = (QrCode) obj;
                Account account = App.getsInstance().getUser_2();
                account.qrcode = li.url;
                App.getsInstance().setUser(account);
                x.image().bind(mQrCodeImg, App.getsInstance().getUser_2().qrcode, ImageUtils.getImageOptions(-1));
            }
        });
    }
}
