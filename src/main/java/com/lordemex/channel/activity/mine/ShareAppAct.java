/*
 * Shows the user's invite QR code and friend count, and offers two share buttons. initData
 * requests the QR code; on success its URL is saved into the stored account before it is loaded
 * into the image, and the count is read from that same account. Both buttons build the same title,
 * text, link and image from the current account and differ only in the channel number passed to
 * openShare.
 */
package com.lordemex.channel.activity.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.bean.entity.QrCode;
import com.lordemex.channel.http.api.UserApi;
import com.lordemex.channel.thirdparty.share.ShareUtils;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.util.AsyncCallback;

import org.xutils.x;

/**
 * des: 用户分享app
 */
public class ShareAppAct extends BaseActivity {

    /**
     * Key for an intent extra that marks a team share.
     */
    public static String EXTRA_IS_TEMA_SHARE= "EXTRA_IS_TEMA_SHARE";//是否是团队分享

    private ImageView QRCodeIv;//二维码
    private TextView countIv;//分享成功的人数
    /**
     * Holds the share text only for the duration of one click.
     */
    private StringBuilder shareContext = new StringBuilder();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_share_app);

        QRCodeIv=(ImageView) findViewById(R.id.act_share_app_code_iv);
        countIv=(TextView) findViewById(R.id.act_share_app_count_tv);

        findViewById(R.id.act_share_app_wx_iv).setOnClickListener(this);
        findViewById(R.id.act_share_app_wx_c_iv).setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("邀请好友来赚钱");
    }

    @Override
    protected void initData() {
        super.initData();
        requestQrCode();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.act_share_app_wx_iv:
                shareContext.append("准客多，产品全，增员易，交易妥！示例平台-服务自由经纪人的移动互联网保险平台！");
                // The title uses the account's nick_name, the link its team_url and the image its
                // avatar, all read at click time.
                new ShareUtils.Builder()
                        .setTitle(App.getsInstance().getUser_2().nick_name+"邀请您注册示例应用！")
                        .setShareText(shareContext.toString())
                        .setUrl(App.getsInstance().getUser_2().team_url)
                        .setImageUrl(App.getsInstance().getUser_2().avatar)
                        .build()
                        .openShare(this, 1);
                // Clearing the buffer after each share keeps the next click's text from being
                // appended to this one.
                shareContext.setLength(0);
                break;
            case R.id.act_share_app_wx_c_iv:
                shareContext.append("准客多，产品全，增员易，交易妥！示例平台-服务自由经纪人的移动互联网保险平台！");
                new ShareUtils.Builder()
                        .setTitle(App.getsInstance().getUser_2().nick_name+"邀请您注册示例应用！")
                        .setShareText(shareContext.toString())
                        .setUrl(App.getsInstance().getUser_2().team_url)
                        .setImageUrl(App.getsInstance().getUser_2().avatar)
                        .build()
                        .openShare(this, 2);
                shareContext.setLength(0);
                break;
        }
    }

    private void requestQrCode(){
        UserApi.qrCode(new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                QrCode qrCode = (QrCode) result;
                Account account = App.getsInstance().getUser_2();
                // The QR URL is written into the account and stored back with setUser, and the
                // image then reads it from the stored account.
                account.qrcode = qrCode.url;
                App.getsInstance().setUser(account);

                x.image().bind(QRCodeIv, App.getsInstance().getUser_2().qrcode, ImageUtils.getImageOptions(-1));
                // friend_count comes from the account already held, not from this response.
                countIv.setText(String.valueOf(account.friend_count));
            }
        });
    }
}
