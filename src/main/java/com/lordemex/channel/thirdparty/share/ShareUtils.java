/*
 * Shows a share sheet anchored to the bottom of the screen and sends a link with a title and
 * description to UMeng share platforms or to SMS. The Builder fills the content fields and picks
 * one image source. share() builds the dialog once and shows it, and the dialog's click listener
 * passes each button's type code to openShare. openShare wraps url, title and text in a UMWeb,
 * adds an optional thumbnail and starts the share. UMeng reports the outcome through
 * umShareListener, which frees any bitmap and forwards success or cancel to the caller's
 * ShareListener. initShareKey is static and sets up UMeng apart from any instance.
 */
package com.lordemex.channel.thirdparty.share;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.social.UMSocialService;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.lordemex.channel.R;
import com.lordemex.channel.app.App;
import com.lordemex.channel.app.Constant;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;

import java.util.List;

public class ShareUtils {
    /**
     * Type codes for openShare. The share(Activity,int[]) switch and the click listener repeat 1,
     * 2, 3 and 16 as literals, so a change here must be made there too.
     */
    public static final int SHARE_WX = 1;
    public static final int SHARE_WX_F = 2;
    public static final int SHARE_SMS = 3;
    public static final int SHARE_WQX = 16;
    public static final int SHARE_QQ = 17;
    /**
     * Image source tags that the Builder setters store in imageType.
     */
    private static final int IMAGE_ID = 4;
    private static final int IMAGE_URL = 5;
    private static final int IMAGE_PATH = 6;
    private static final int IMAGE_BITMAP = 7;
    /**
     * Package-name prefix that isInstalled checks before the SHARE_WQX branch shares to
     * SHARE_MEDIA.QQ.
     */
    private static final String pkg_QQ = "com.tencent.mobileqq";
    /**
     * Set by each share call and used later by the click listener, openShare and the SMS receiver,
     * so share must run before any button can be clicked.
     */
    private Activity context;
    private Dialog dialog;
    private UMSocialService mController;
    private String imageUrl;
    private String imagePath;
    private int imageId;
    private Bitmap imageBitmap;
    /**
     * Stays 0, the int default, until a Builder image setter runs. No case of openShare's image
     * switch matches 0, so the link is then sent without a thumbnail.
     */
    private int imageType;
    private String phoneNum;
    private String title;
    private String text;
    private String url;
    private String image;
    private String TAG = "[ShareUtils]";
    private CustomOnClick customOnClick;
    private TextView wxTv;
    private TextView wxfTv;
    private TextView smsTv;
    private TextView wqxTv;
    private ShareListener shareListener;

    /**
     * Static setup: turns on UMeng debug logging, gets the UMShareAPI instance for the application
     * and registers the Weixin app id from Constant with PlatformConfig.
     */
    public static void initShareKey() {
        Config.DEBUG = true;
        UMShareAPI.get(App.getsInstance());
        PlatformConfig.setWeixin(Constant.APP_ID, "YOUR_WEIXIN_APP_SECRET");
    }

    /**
     * Builds the dialog only on the first call and reuses it after that, so later share calls keep
     * the same view references and listeners. The window fills the width, wraps its height and
     * sits at the bottom. The decor padding is cleared so the sheet reaches the screen edges.
     */
    private void initDialog() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.DialogFullScreenAnim);
            dialog.setContentView(R.layout.dialog_share);
            dialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
            Window dialogWindow = dialog.getWindow();
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.BOTTOM);
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);

            wxTv = (TextView) dialog.findViewById(R.id.dialog_share_wx);
            wxfTv = (TextView) dialog.findViewById(R.id.dialog_share_wx_f);
            smsTv = (TextView) dialog.findViewById(R.id.dialog_share_sms);
            wqxTv = (TextView) dialog.findViewById(R.id.dialog_share_wqx);

            // The four platform buttons and the close button share one listener, which picks its
            // action from the view id.
            wxTv.setOnClickListener(onClickListener);
            wxfTv.setOnClickListener(onClickListener);
            smsTv.setOnClickListener(onClickListener);
            wqxTv.setOnClickListener(onClickListener);
            dialog.findViewById(R.id.dialog_share_close_btn).setOnClickListener(onClickListener);
        }
    }

    /**
     * Shows every platform button. On API 23 and later it first asks for storage permission with
     * request code 123. That request is asynchronous: the dialog opens without waiting, and the
     * answer goes to the Activity, not to this class.
     */
    public ShareUtils share(Activity context) {
        this.context = context;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(context, mPermissionList, 123);
        }

        initDialog();
        wxTv.setVisibility(View.VISIBLE);
        wxfTv.setVisibility(View.VISIBLE);
        smsTv.setVisibility(View.VISIBLE);
        wqxTv.setVisibility(View.VISIBLE);
        dialog.show();
        return this;
    }

    /**
     * Shows only the buttons whose codes appear in showType and ignores other codes, including
     * SHARE_QQ (17). It only ever sets VISIBLE, so each button keeps whatever visibility the
     * layout or an earlier call on this instance gave it. Unlike share(Activity), it asks for no
     * permission.
     */
    public ShareUtils share(Activity context, int[] showType) {
        this.context = context;
        initDialog();
        for (int type : showType) {
            switch (type) {
                case 1:
                    wxTv.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    wxfTv.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    smsTv.setVisibility(View.VISIBLE);
                    break;
                case 16:
                    wqxTv.setVisibility(View.VISIBLE);
                    break;
            }
        }
        dialog.show();
        return this;
    }

    /**
     * Maps each button id to its type code. The close button only dismisses the dialog. The
     * platform buttons rely on openShare to dismiss it.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_share_wqx:
                    openShare(context, 16);
                    break;
                case R.id.dialog_share_wx:
                    openShare(context, 1);
                    break;
                case R.id.dialog_share_wx_f:
                    openShare(context, 2);
                    break;
                case R.id.dialog_share_sms:
                    openShare(context, 3);
                    break;
                case R.id.dialog_share_close_btn:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Builds the link payload from the Builder fields, adds a thumbnail chosen by imageType, then
     * dispatches on type. The dialog is dismissed at the end for every type except SHARE_WQX when
     * the package check fails, which returns first and leaves the dialog open. An unlisted code
     * such as SHARE_QQ only dismisses the dialog.
     */
    public void openShare(Activity context, int type) {
        XLog.d(TAG, "imageUrl --- " + imageUrl);

        UMImage umImage = null;

        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setDescription(text);//描述


        // Each image case attaches a thumbnail only when its source is present. IMAGE_ID needs a
        // nonzero resource id and IMAGE_URL a non-empty string. IMAGE_PATH needs a non-null path,
        // and the file is decoded into a Bitmap here on the calling thread.
        switch (imageType) {
            case IMAGE_ID:
                if (imageId != 0) {
                    umImage = new UMImage(App.getsInstance(), imageId);//资源文件
                    web.setThumb(umImage);
                }
                break;
            case IMAGE_URL:
                if (imageUrl != null && imageUrl.length() != 0) {
                    umImage = new UMImage(App.getsInstance(), imageUrl);//网络图片
                    web.setThumb(umImage);
                }
                break;
            case IMAGE_PATH:
                if (imagePath != null) {
                    umImage = new UMImage(App.getsInstance(), BitmapFactory.decodeFile(imagePath));
                    web.setThumb(umImage);
                }
                break;
            // The bitmap case builds umImage but sets no thumb on web, so the image goes out only
            // in the SHARE_WX branch, through withExtra.
            case IMAGE_BITMAP:
                umImage = new UMImage(App.getsInstance(), imageBitmap);//Bitmap
                break;
        }

        switch (type) {
            case SHARE_WX:
                // Only this branch adds umImage with withExtra. The other platform branches send
                // the UMWeb alone.
                new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withMedia(web).withExtra(umImage).share();
                break;
            case SHARE_WX_F:
                new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).withMedia(web).share();
                break;
            case SHARE_SMS:
                // If isGlobalPhoneNumber accepts the number, the system SMS composer opens
                // addressed to it, with text and url as the body separated by a space. Otherwise
                // UMeng's SMS platform sends text and url joined with no separator. For example,
                // text "Join" and url "u1" give "Join u1" here and "Joinu1" in the else branch.
                if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNum)) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNum));
                    intent.putExtra("sms_body", text + " " + url);
                    context.startActivity(intent);

                    //发送响应后的提示
                    String SENT_SMS_ACTION = "SENT_SMS_ACTION";
                    Intent sentIntent = new Intent(SENT_SMS_ACTION);
                    PendingIntent.getBroadcast(context, 0, sentIntent, PendingIntent.FLAG_IMMUTABLE);

                    // Listens on the same action string as sentIntent. Only RESULT_OK shows a
                    // toast, and other result codes are ignored. Each call's receiver goes after
                    // its one answer.
                    BroadcastReceiver receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context receiverContext, Intent receiverIntent) {
                            context.unregisterReceiver(this);
                            switch (getResultCode()) {
                                case Activity.RESULT_OK:
                                    Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    };
                    context.registerReceiver(receiver, new IntentFilter(SENT_SMS_ACTION));
                } else {
                    new ShareAction(context).setPlatform(SHARE_MEDIA.SMS).setCallback(umShareListener).withText(text + url).share();
                }
                break;
            case SHARE_WQX:
                // Looks for the package prefix among launcher activities. With no match the user
                // sees a toast, and the method returns before dismissing the dialog.
                boolean installed = isInstalled(context, pkg_QQ);
                if (!installed) {
                    UIUtils.toastShort("请先安装QQ");
                    return;
                }
                new ShareAction(context).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withMedia(web).share();
                break;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface ShareListener {
        void onResult();

        void onCancel();
    }

    /**
     * Callback for every ShareAction built in openShare. It handles success, error and cancel, and
     * onStart does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // Recycles a Builder-supplied bitmap after a successful share and clears the field.
            // Error and cancel leave the bitmap alone.
            if (imageBitmap != null) {
                imageBitmap.recycle();
                imageBitmap = null;
            }

            // A successful SMS share gets no success toast, but the caller's listener is still
            // told.
            if (share_media != SHARE_MEDIA.SMS) {
                Toast.makeText(App.getsInstance(), "分享成功啦", Toast.LENGTH_SHORT).show();
            }
            if (shareListener != null) {
                shareListener.onResult();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // An error only shows a toast. ShareListener has no error method, so the caller is not
            // notified.
            Toast.makeText(App.getsInstance(), "分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(App.getsInstance(), "分享取消了", Toast.LENGTH_SHORT).show();
            if (shareListener != null) {
                shareListener.onCancel();
            }
        }
    };

    public interface CustomOnClick {
        void onClick(View v);
    }

    public void setCustomOnClick(CustomOnClick customOnClick) {
        this.customOnClick = customOnClick;
    }

    /**
     * Fluent builder that writes straight into one ShareUtils. build returns that same instance,
     * so setters called after build still change it. Each image setter overwrites imageType, so
     * only the last one called takes effect.
     */
    public static class Builder {
        ShareUtils shareUtils;

        public Builder() {
            shareUtils = new ShareUtils();
        }

        public ShareUtils build() {
            return shareUtils;
        }

        public Builder setImageUrl(String url) {
            shareUtils.imageUrl = url;
            shareUtils.imageType = IMAGE_URL;
            return this;
        }

        public Builder setImagePath(String path) {
            shareUtils.imagePath = path;
            shareUtils.imageType = IMAGE_PATH;
            return this;
        }

        /**
         * This overload of setImagePath takes a drawable resource id and selects IMAGE_ID, not
         * IMAGE_PATH.
         */
        public Builder setImagePath(int id) {
            shareUtils.imageId = id;
            shareUtils.imageType = IMAGE_ID;
            return this;
        }

        public Builder setImageBitmap(Bitmap bitmap) {
            shareUtils.imageBitmap = bitmap;
            shareUtils.imageType = IMAGE_BITMAP;
            return this;
        }

        public Builder setTitle(String title) {
            shareUtils.title = title;
            return this;
        }

        public Builder setShareText(String text) {
            shareUtils.text = text;
            return this;
        }

        public Builder setUrl(String url) {
            shareUtils.url = url;
            return this;
        }

        public Builder setPhoneNum(String phoneNum) {
            shareUtils.phoneNum = phoneNum;
            return this;
        }

        public Builder setListener(ShareListener listener) {
            shareUtils.shareListener = listener;
            return this;
        }
    }

    /**
     * Queries every launcher activity and returns true at the first one whose package name starts
     * with pkg, so any package with that prefix counts. An empty list returns false.
     */
    private static boolean isInstalled(Context ctx, String pkg){
        boolean ret = false;
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveinfoList = ctx.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveinfoList) {
            ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
            String packageName = applicationInfo.packageName;
            if (packageName.startsWith(pkg)) {
                ret = true;
                break;
            }
        }
        return ret;
    }
}
