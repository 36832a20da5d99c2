package com.lordemex.channel.html;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.base.BaseWebActivity;
import com.lordemex.channel.activity.friend.newfriend.MyQrCodeAct;
import com.lordemex.channel.activity.friend.newfriend.QrCodeScanAct;
import com.lordemex.channel.activity.friend.team.TeamAct;
import com.lordemex.channel.activity.login.LoginAct;
import com.lordemex.channel.activity.mall.AutoAdapter;
import com.lordemex.channel.activity.mall.MallListAct;
import com.lordemex.channel.activity.mall.goods.GoodsAct;
import com.lordemex.channel.activity.mall.insurance.SelectInsuranceAct;
import com.lordemex.channel.activity.mall.order.ConfirmOrderAct;
import com.lordemex.channel.activity.mall.order.OrderDetailAct;
import com.lordemex.channel.activity.mall.order.OrderListAct;
import com.lordemex.channel.activity.mall.pay.PayAct;
import com.lordemex.channel.activity.mine.HomePageV2Act;
import com.lordemex.channel.activity.mine.ShareAppAct;
import com.lordemex.channel.activity.mine.auth.AuthAct;
import com.lordemex.channel.activity.mine.wallet.WalletWithdrawAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.app.VersionManager;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.bean.entity.AutoItem;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.bean.entity.VersionInfo;
import com.lordemex.channel.http.api.BaseApi;
import com.lordemex.channel.thirdparty.im.IMControl;
import com.lordemex.channel.thirdparty.share.ShareUtils;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.util.AsyncCallback;
import com.lordemex.util.MobileUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * 原生使用
 */
public class InJavaScript {

    /**
     * Cast to Activity throughout, so it must be an Activity. The goLogin, shareProduct, showPay
     * and titleBtn actions also cast it to H5Act, and setWebTitle casts it to BaseWebActivity.
     */
    private Context context;
    /**
     * Web view whose history the navigation actions walk, and into which every reply is loaded as
     * a javascript: URL.
     */
    private XWebView uaborWebView;
    private final String TAG = "[InJavaScript]";
    private final int REQUEST_LOGIN_CODE = 5;
    private final int REQUEST_PAY_CODE = 1;
    private final int REQUEST_AUTH_CODE = 6;
    // 选择产品
    private final int REQUEST_CHIOCE_PRODUCT = 7;
    private HtmlMethod pubBackHtmlMethod = new HtmlMethod();
    /**
     * Reply code for success. Failures in this class use -1, and a cancelled share or payment uses
     * -2.
     */
    public static int JS_OK = 1; // 请求成功

    // 分享相关
    private String shareTitle = null;
    private String shareContent = null;
    private String shareUrl = null;
    private String sharePic = null;

    /**
     * Keeps both references for the lifetime of the bridge, and does nothing else.
     */
    public InJavaScript(Context context,XWebView mUaborWebView) {

        this.uaborWebView = mUaborWebView;
        this.context = context;


    }

    /**
     *  JS 回调注入app
     */
    @JavascriptInterface
    public void todo(final String method) {
        // Entry point exposed to page script through @JavascriptInterface; WebView calls such
        // methods on its own bridge thread, not the UI thread. Every branch that replies does so
        // through callBackH5. goLogin, showPay and shareProduct reply later, and pickPic and
        // titleBtn send no reply.
        XLog.d(TAG, method);

        // A fresh object per call, so immediate replies never disturb the deferred request held in
        // pubBackHtmlMethod.
        final HtmlMethod backHtmlMethod = new HtmlMethod();
        try {
            // The opt getters tolerate missing keys: code becomes 0, action and callback become
            // empty strings, and args becomes null. args keeps whatever type org.json produced
            // (Integer, String, JSONObject and so on), and the branches below cast it to the type
            // they expect.
            JSONObject methodJS = new JSONObject(method);
            backHtmlMethod.code = methodJS.optInt("code");
            backHtmlMethod.action = methodJS.optString("action");
            backHtmlMethod.callback = methodJS.optString("callback");
            backHtmlMethod.args = methodJS.opt("args");
            backHtmlMethod.msg = null;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // String switch keyed on the action name; any name not listed falls to default, which
        // replies with code -1.
        switch (backHtmlMethod.action) {

            case "goback":// 返回上一页
                // The reply is queued with runOnUiThread after the navigation runnable, so it runs
                // on the UI thread after the back navigation or finish has been issued.
                backHtmlMethod.code = JS_OK;
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // No args means a single step back, finishing the activity when the
                            // web history is empty. -1 closes the page outright. A positive count
                            // n repeats the step n times, so args 2 goes back two history entries.
                            // Zero and other negatives do nothing.
                            if (backHtmlMethod.args == null) {
                                if (uaborWebView.getWebView().canGoBack()) {
                                    uaborWebView.getWebView().goBack();
                                } else {
                                    ((Activity) context).finish();
                                }
                            } else if ((int) backHtmlMethod.args == -1) {//关闭当前页面
                                ((Activity) context).finish();
                            } else if ((int) backHtmlMethod.args > 0) {
                                // Each cast needs args to be an Integer; a string such as "2"
                                // throws ClassCastException and lands in the catch block below.
                                for (int i = 0; i < (int) backHtmlMethod.args; i++) {
                                    if (uaborWebView.getWebView().canGoBack()) {
                                        uaborWebView.getWebView().goBack();
                                    } else {
                                        ((Activity) context).finish();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any failure, including a non-integer args, falls back to the same
                            // single back step used when args is absent.
                            if (uaborWebView.getWebView().canGoBack()) {
                                uaborWebView.getWebView().goBack();
                            } else {
                                ((Activity) context).finish();
                            }
                            e.printStackTrace();
                        }
                    }
                });
                // Reports success whatever the navigation did, since the navigation runs later on
                // the UI thread.
                callBackH5(backHtmlMethod);
                break;
            case "setInitNew":
                // String.valueOf accepts both the number 1 and the text "1" from the JSON; any
                // other value, including null, turns the flag off.
                if ("1".equals(String.valueOf(backHtmlMethod.args))) {//单纯本页面离开后回到上页刷新
                    uaborWebView.isNewLoadPage = true;
                }else{
                    uaborWebView.isNewLoadPage = false;
                }
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "refreshPage":
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // reload touches the WebView, so it has to run on the UI thread rather
                        // than the bridge thread.
                        uaborWebView.getWebView().reload();
                    }
                });
                callBackH5(backHtmlMethod);
                break;
            case "goTabNav":// 打开底部栏
                // args must be a string holding a decimal byte, e.g. "2" gives the extra (byte) 2.
                // A numeric args fails the String cast, and text outside -128..127 fails
                // Byte.valueOf.
                context.startActivity(new Intent(context, MainAct.class).putExtra("type", Byte.valueOf((String) backHtmlMethod.args)));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "getUserInfo"://登陆用户信息获取
                Account account;
                // A logged-in user's record is sent with pwd cleared. Otherwise a blank Account
                // named as a guest is sent, so the page always receives an account object.
                if (App.getsInstance().isLogin()) {
                    account = App.getsInstance().getUser_2();
                    account.pwd = null;
                } else {

                    account = new Account();
                    account.pwd = null;
                    account.nick_name = "游客";
                }
                // Set on both the real and the guest account before the reply is built.
                account.isChannel= true;
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = account;
                callBackH5(backHtmlMethod);
                break;
            case "goLogin"://跳转到登陆页面
                // The reply is deferred: onActivityResult completes this request only when login
                // returns RESULT_OK, and any other result sends nothing.
                pubBackHtmlMethod = backHtmlMethod;
                ((H5Act) context).startActivityForResult(new Intent(context, LoginAct.class).putExtra("reLogin", true), REQUEST_LOGIN_CODE);
                break;
            case "logout"://任意界面退出登陆
                App.getsInstance().userLogout();
                // Broadcast with a plain action string, so any receiver registered for it learns
                // of the logout after App.userLogout has run.
                context.sendBroadcast(new Intent().setAction("user_logout_action"));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "goUserPage"://跳转到查看他人的信息
                context.startActivity(new Intent(context, HomePageV2Act.class).putExtra("EXTRA_USER_ID", (String) backHtmlMethod.args));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "goGoodsPage"://跳转到查看商品的信息
                // args must be a string; a Goods is built from it and passed to the goods screen
                // as the "goods" extra.
                context.startActivity(new Intent(context, GoodsAct.class).putExtra("goods", new Goods((String) backHtmlMethod.args)));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "addOrder":// 在线下单 --> 确定订单
                // Same login guard as goChat, goOrderList and goAuth: without a login it replies
                // -1 with "please login" and opens nothing.
                if (!App.getsInstance().isLogin()) {
                    backHtmlMethod.code = -1;
                    backHtmlMethod.args = null;
                    backHtmlMethod.msg = "please login";
                    callBackH5(backHtmlMethod);

                } else {

                    JSONObject ragJS;
                    String goodsId = null;
                    int buyNum = 0;
                    try {
                        // args must be a JSON object such as {"goodsId":"g1","buyNum":2}. If the
                        // cast fails, goodsId stays null and the branch below reports the missing
                        // id.
                        ragJS = (JSONObject) backHtmlMethod.args;
                        goodsId = ragJS.optString("goodsId");
                        buyNum = ragJS.optInt("buyNum");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A missing or empty goodsId replies -1; note that args is not cleared in this
                    // error reply.
                    if (BaseActivity.isNotNull(goodsId)) {

                        Intent intent = new Intent(context, ConfirmOrderAct.class);
                        intent.putExtra(ConfirmOrderAct.EXTRA_GOODS_ID, goodsId);
                        // optInt yields 0 when buyNum is absent, so a quantity extra is added only
                        // for counts of 1 or more.
                        if (buyNum > 0) {
                            intent.putExtra(ConfirmOrderAct.EXTRA_GOODS_BUY_NUM, buyNum);

                        }
                        context.startActivity(intent);
                        backHtmlMethod.code = JS_OK;
                        backHtmlMethod.args = null;
                        callBackH5(backHtmlMethod);

                    } else {
                        backHtmlMethod.code = -1;
                        backHtmlMethod.msg = "goods id is null";
                        callBackH5(backHtmlMethod);
                    }

                }
                break;
            case "goChat":// 聊天对话界面
                if (!App.getsInstance().isLogin()) {
                    backHtmlMethod.code = -1;
                    backHtmlMethod.args = null;
                    backHtmlMethod.msg = "please login";
                    callBackH5(backHtmlMethod);

                } else {
                    // args must be the chat partner's id as a string.
                    IMControl.getInstance().gotoChat(context, (String) backHtmlMethod.args);
                    backHtmlMethod.code = JS_OK;
                    backHtmlMethod.args = null;
                    callBackH5(backHtmlMethod);
                }
                break;
            case "share":// 打开分享
                // Kept so the share listener can reply to this request after the dialog closes;
                // the share fields are instance state read later on the UI thread.
                pubBackHtmlMethod = backHtmlMethod;
                JSONObject ragJS;
                try {
                    ragJS = (JSONObject) backHtmlMethod.args;
                    shareTitle = ragJS.optString("title");
                    shareContent = ragJS.optString("content");
                    shareUrl = ragJS.optString("url");
                    sharePic = ragJS.optString("pic");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A share without a title replies -1 at once and shows no dialog.
                if (!BaseActivity.isNotNull(shareTitle)) {
                    backHtmlMethod.code = -1;
                    backHtmlMethod.args = null;
                    backHtmlMethod.msg = "share title is null";
                    callBackH5(backHtmlMethod);
                } else {
                    XLog.d(TAG, sharePic);

                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // When content is empty the title doubles as the share text. The
                            // meaning of the int array passed to share is defined by ShareUtils.
                            new ShareUtils.Builder()//
                                    .setTitle(shareTitle)//
                                    .setShareText(BaseActivity.isNotNull(shareContent) ? shareContent : shareTitle)//
                                    .setUrl(shareUrl)//
                                    .setImageUrl(sharePic)//
                                    .setListener(new ShareUtils.ShareListener() {

                                        @Override
                                        public void onResult() {
                                            // Completed share replies 1 and a cancelled one -2,
                                            // both to the request held in pubBackHtmlMethod.
                                            pubBackHtmlMethod.code = JS_OK;
                                            pubBackHtmlMethod.args = null;
                                            callBackH5(pubBackHtmlMethod);
                                        }

                                        @Override
                                        public void onCancel() {
                                            pubBackHtmlMethod.code = -2;
                                            pubBackHtmlMethod.args = null;
                                            callBackH5(pubBackHtmlMethod);

                                        }
                                    })//
                                    .build()//
                                    .share((Activity) context, new int[]{
                                            1, 2
                                    });
                        }
                    });
                }
                break;
            case "shareProduct":
                // Defers the reply. args, a JSON object carrying id, title, content, url and pic,
                // is kept whole, because onActivityResult later reads the share fields from it.
                // Only id goes to SelectInsuranceAct, whose result is matched with
                // REQUEST_CHIOCE_PRODUCT.
                pubBackHtmlMethod = backHtmlMethod;
                // Stays empty when args is not a JSON object; the selection screen is opened
                // either way.
                String id = "";
                try {
                    ragJS = (JSONObject) backHtmlMethod.args;
                    id = ragJS.optString("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((H5Act) context).startActivityForResult(new Intent(context, SelectInsuranceAct.class).putExtra("EXTRA_ID",id), REQUEST_CHIOCE_PRODUCT);
                break;
            case "goOrderList":
                if (!App.getsInstance().isLogin()) {
                    backHtmlMethod.code = -1;
                    backHtmlMethod.args = null;
                    backHtmlMethod.msg = "please login";
                    callBackH5(backHtmlMethod);

                } else {
                    // Opens the order list with the fixed extra value 4.
                    context.startActivity(new Intent(context, OrderListAct.class).putExtra("EXTRA_CURR_ITEM", 4));
                    backHtmlMethod.code = JS_OK;
                    backHtmlMethod.args = null;
                    callBackH5(backHtmlMethod);
                }
                break;
            case "goOrder":
                // args must be the order id as a string.
                context.startActivity(new Intent(context, OrderDetailAct.class).putExtra("EXTRA_ORDER_ID", (String) backHtmlMethod.args));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "goAuth":// 认证 -->  实名认证
                if (!App.getsInstance().isLogin()) {
                    backHtmlMethod.code = -1;
                    backHtmlMethod.args = null;
                    backHtmlMethod.msg = "please login";
                    callBackH5(backHtmlMethod);

                } else {
                    context.startActivity(new Intent(context, AuthAct.class));
                    backHtmlMethod.code = JS_OK;
                    backHtmlMethod.args = null;
                    callBackH5(backHtmlMethod);
                }
                break;
            case "getNetwork":// 网络状态 0: 未联网  1: 有流量 2: WIFI
                backHtmlMethod.code = JS_OK;
                // WIFI is checked only once a network is known to exist, so the reply is 2 for
                // WIFI, 1 for another connection and 0 for none.
                if (MobileUtil.hasNetwork()) {
                    if (MobileUtil.isWIFI()) {
                        backHtmlMethod.args = 2;
                    } else {
                        backHtmlMethod.args = 1;
                    }

                } else {
                    backHtmlMethod.args = 0;
                }
                callBackH5(backHtmlMethod);
                break;
            case "getLocation":// 经纬度和地点信息
                // Coordinates and address come from fields held on App and are all sent as strings
                // under lng, lat and address.
                Map<String, String> object = new HashMap<String, String>();
                object.put("lng", String.valueOf(App.getsInstance().lng));
                object.put("lat", String.valueOf(App.getsInstance().lat));
                object.put("address", String.valueOf(App.getsInstance().address));
                backHtmlMethod.args = object;
                backHtmlMethod.code = JS_OK;
                callBackH5(backHtmlMethod);
                break;
            case "showMsg":// 提示消息
                // args must be a string; it is logged and shown as a short toast.
                XLog.d(TAG, (String) backHtmlMethod.args);
                UIUtils.toastShort((String) backHtmlMethod.args);
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "scanCode":// 扫码
                // Reports success as soon as the scanner opens; no scan result is sent back to the
                // page.
                context.startActivity(new Intent(context, QrCodeScanAct.class));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "showQrcode":// 查看二维码
                context.startActivity(new Intent(context, MyQrCodeAct.class));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "pickPic":// 选出图片
                // Sends no reply at all, so a page callback for this action is never invoked.
                break;
            case "goGoodsList":
                // args must be a string; it is passed through unchanged as the EXTRA_FILTERS
                // extra.
                context.startActivity(new Intent(context, MallListAct.class).putExtra("EXTRA_FILTERS", (String) backHtmlMethod.args));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "showPay":
                // Deferred like goLogin: args is the order id, and onActivityResult turns the pay
                // screen's result code into this request's reply.
                pubBackHtmlMethod = backHtmlMethod;
                ((H5Act) context).startActivityForResult(new Intent(context, PayAct.class).putExtra("EXTRA_ORDER_ID", (String) backHtmlMethod.args), REQUEST_PAY_CODE);
                break;
            case "titleBtn":
                // args must be a JSON object with optional "left" and "right" entries, each
                // holding title, cover and action. No reply is sent for this action.
                final JSONObject ragJSON = (JSONObject) backHtmlMethod.args;
                // The title view is looked up by id on the host H5Act and may be null, which the
                // UI code checks before styling it.
                final BaseTitle baseTitle = (BaseTitle) ((H5Act) context).findViewById(R.id.title);
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Resetting first clears any buttons set by an earlier titleBtn call; the
                        // left button then gets the default back behaviour again.
                        if (baseTitle != null) {
                            baseTitle.reset();
                            baseTitle.registerLeftBack();
                        }

                        try {
                            // A JSONException from getJSONObject, for example when "left" is not
                            // an object, skips the rest of the left and right setup.
                            if (ragJSON.has("left")) {
                                JSONObject leftJS = ragJSON.getJSONObject("left");
                                String title = leftJS.optString("title");
                                String cover = leftJS.optString("cover");
                                // A cover image takes precedence over the text title when both are
                                // given.
                                if (BaseActivity.isNotNull(cover) && baseTitle != null) {
                                    x.image().bind(baseTitle.getLeftImage(), cover, ImageUtils.getImageOptions(-1));

                                } else if (BaseActivity.isNotNull(title) && baseTitle != null) {
                                    baseTitle.getLeftText().setText(title);
                                }
                                if (leftJS.has("action")) {
                                    // The left action is parsed once, when the title bar is set
                                    // up, and captured by the click listener.
                                    final AutoItem.Action action = AutoItem.fromJson(leftJS.getJSONObject("action").toString(), AutoItem.Action.class);
                                    assert baseTitle != null;
                                    baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // An action without a type falls back to the same
                                            // web-history-then-finish back step used by goback.
                                            if (action != null && action.type != null) {
                                                AutoAdapter.toAction(context, action);
                                            } else {
                                                {
                                                    if (uaborWebView.getWebView().canGoBack()) {// 返回上一页面
                                                        uaborWebView.getWebView().goBack();
                                                    } else {
                                                        ((Activity) context).finish();
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                            if (ragJSON.has("right")) {
                                final JSONObject rightJS = ragJSON.getJSONObject("right");
                                String title = rightJS.optString("title");
                                String cover = rightJS.optString("cover");
                                // As on the left, a cover wins over a title; a title alone goes
                                // through registerRight rather than a direct setText.
                                if (BaseActivity.isNotNull(cover) && baseTitle != null) {
                                    x.image().bind(baseTitle.getRightImage(), cover, ImageUtils.getImageOptions(-1));
                                } else if (BaseActivity.isNotNull(title) && baseTitle != null) {
                                    baseTitle.registerRight(title);
                                }
                                // The listener is set only when an action key is present;
                                // otherwise the right button keeps whatever click handling
                                // registerRight set up.
                                if (rightJS.has("action")) {
                                    assert baseTitle != null;
                                    baseTitle.getRightLayout().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Unlike the left side, the right action is parsed
                                            // again on every click, and AutoAdapter.toAction may
                                            // receive null if parsing fails.
                                            AutoItem.Action action = null;
                                            try {
                                                action = AutoItem.fromJson(rightJS.getJSONObject("action").toString(), AutoItem.Action.class);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            AutoAdapter.toAction(context, action);
                                        }
                                    });
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            // args must be a string. The title is set on the UI thread and needs the context to be
            // a BaseWebActivity.
            case "setWebTitle":
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ((BaseWebActivity) context).setTitleContent((String) backHtmlMethod.args);
                    }
                });
                // args is not cleared here, so the reply echoes the title string back to the page.
                backHtmlMethod.code = JS_OK;
                callBackH5(backHtmlMethod);
                break;
            case "goWallet"://去我的钱包
                context.startActivity(new Intent(context, WalletWithdrawAct.class));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            case "goTeamShare"://去邀请好友分享
                // Opens the invite-sharing screen in team mode by setting EXTRA_IS_TEMA_SHARE to
                // true.
                context.startActivity(new Intent(context, ShareAppAct.class).putExtra(ShareAppAct.EXTRA_IS_TEMA_SHARE, true));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
           	case "goTeam"://去团队管理
                 context.startActivity(new Intent(context, TeamAct.class));
                // String.valueOf matches both 2 and "2"; only then does the current page close
                // after the team screen opens.
                if ("2".equals(String.valueOf(backHtmlMethod.args))) {
                    ((Activity) context).finish();
                }
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
				break;
            case "version"://获取app版本配置
                // Version fields come from this app's own PackageInfo, and device model, OS
                // release and screen size are added afterwards.
                PackageManager manager = context.getPackageManager();
                Map<String, String> versionJSON = new HashMap<>();
                try {
                    // If the package lookup throws, versionCode and versionName are left out, but
                    // the device fields are still sent.
                    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                    versionJSON.put("versionCode", String.valueOf(info.versionCode));
                    versionJSON.put("versionName", info.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                versionJSON.put("phoneName", Build.MODEL);
                versionJSON.put("sdkVersion", Build.VERSION.RELEASE);
                versionJSON.put("screenWidth", String.valueOf(App.getsInstance().getScreenWidth()));
                versionJSON.put("screenHeight", String.valueOf(App.getsInstance().getScreenHeight()));
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = versionJSON;
                callBackH5(backHtmlMethod);
            break;
            case "updateVerInfo"://更新
                // The request runs asynchronously, and only a successful response dismisses any
                // current version dialog and starts the update flow.
                BaseApi.getVersion(new AsyncCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // api返回成功
                        VersionInfo result = (VersionInfo) obj;
                        VersionManager.showDiss();
                        VersionManager.initVersion((Activity) context, result);
                    }
                });
                // The page gets success right away, before the version request has completed.
                backHtmlMethod.code = JS_OK;
                backHtmlMethod.args = null;
                callBackH5(backHtmlMethod);
                break;
            default:
                // Unknown actions, including a request whose action key is empty, reply -1 so the
                // page's callback still fires.
                backHtmlMethod.code = -1;
                backHtmlMethod.msg = "未知动作";
                callBackH5(backHtmlMethod);
                XLog.e("未知动作");
                break;
        }

    }


    /**
     * Must be forwarded from the host activity's own onActivityResult, since the activities were
     * started through H5Act with these request codes. Each case completes the request parked in
     * pubBackHtmlMethod.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        XLog.d(TAG, requestCode +"----"+ resultCode);
        // Unrecognised request codes are ignored.
        switch (requestCode) {
            case REQUEST_PAY_CODE:
                // Maps the pay screen's result to reply codes: RESULT_OK gives 1, RESULT_CANCELED
                // gives -2, and the custom result -2 gives -1. Any other result still replies,
                // carrying whatever code and args the request already held.
                if (resultCode == Activity.RESULT_OK) {
                    pubBackHtmlMethod.action = "showPay";
                    pubBackHtmlMethod.code = 1;
                    pubBackHtmlMethod.args = null;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    pubBackHtmlMethod.action = "showPay";
                    pubBackHtmlMethod.code = -2;
                    pubBackHtmlMethod.args = null;
                } else if (resultCode == -2) {
                    pubBackHtmlMethod.action = "showPay";
                    pubBackHtmlMethod.code = -1;
                    pubBackHtmlMethod.args = null;
                }
                // The action is forced to "showPay" in each mapped branch, so the reply names that
                // action.
                callBackH5(pubBackHtmlMethod);
                break;
            case REQUEST_LOGIN_CODE:
                // Only a successful login replies; if the user backs out, the page's callback
                // never runs.
                if (resultCode == Activity.RESULT_OK) {
                    pubBackHtmlMethod.code = JS_OK;
                    pubBackHtmlMethod.args = null;
                    callBackH5(pubBackHtmlMethod);
                }
                break;
            case REQUEST_CHIOCE_PRODUCT:
                //选择每产品 分享
                if (resultCode == Activity.RESULT_OK) {

                    // The share data is read from the original shareProduct args kept in
                    // pubBackHtmlMethod, not from the selection screen's result.
                    JSONObject ragJS;
                    try {
                        ragJS = (JSONObject) pubBackHtmlMethod.args;
                        shareTitle = ragJS.optString("title");
                        shareContent = ragJS.optString("content");
                        shareUrl = ragJS.optString("url");
                        sharePic = ragJS.optString("pic");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A missing title replies -1 with a message and skips the dialog, as in the
                    // share action.
                    if (!BaseActivity.isNotNull(shareTitle)) {
                        pubBackHtmlMethod.code = -1;
                        pubBackHtmlMethod.args = null;
                        pubBackHtmlMethod.msg = "share title is null";
                        callBackH5(pubBackHtmlMethod);
                    } else {
                        XLog.d(TAG, sharePic);

                        // Optional suffix returned by the selection screen in the "ins" extra,
                        // appended directly to the share URL; e.g. a url ending "?p=" plus "7"
                        // shares a url ending "?p=7". With no extra the URL is unchanged.
                        String urlSub= "";
                        if (data != null && data.hasExtra("ins")) {
                            urlSub =  data.getStringExtra("ins");
                            XLog.d(TAG, urlSub);
                            XLog.d(TAG, shareUrl + urlSub);

                        }
                        // Copied into a final local so the Runnable can capture it.
                        final String finalUrlSub = urlSub;
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Same share dialog and reply codes as the share action, differing
                                // only in the URL suffix.
                                new ShareUtils.Builder()//
                                        .setTitle(shareTitle)//
                                        .setShareText(BaseActivity.isNotNull(shareContent) ? shareContent : shareTitle)//
                                        .setUrl(shareUrl + finalUrlSub)//
                                        .setImageUrl(sharePic)//
                                        .setListener(new ShareUtils.ShareListener() {

                                            @Override
                                            public void onResult() {
                                                pubBackHtmlMethod.code = JS_OK;
                                                pubBackHtmlMethod.args = null;
                                                callBackH5(pubBackHtmlMethod);
                                            }

                                            @Override
                                            public void onCancel() {
                                                pubBackHtmlMethod.code = -2;
                                                pubBackHtmlMethod.args = null;
                                                callBackH5(pubBackHtmlMethod);

                                            }
                                        })//
                                        .build()//
                                        .share((Activity) context, new int[]{
                                                1, 2
                                        });
                            }
                        });
                    }
                }
            break;

            default:
                break;
        }


    }

    /**
     * Replies by loading a javascript: URL that calls the page function with response.toString()
     * as its argument, so that text must be valid script for the page. It is posted to the UI
     * thread because loadUrl is a WebView call.
     */
    private void callBackH5(final HtmlMethod response) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback named in the request is used when BaseActivity.isNotNull accepts
                // it; otherwise the reply goes to the global appCall function.
                if (BaseActivity.isNotNull(response.callback)) {
                    XLog.d(TAG, "javascript:" + response.callback + "(" + response.toString() + ")");
                    uaborWebView.loadUrl("javascript:" + response.callback + "(" + response.toString() + ")");
                } else {
                    // Fallback path for requests sent without a callback name.
                    XLog.d(TAG, "javascript:appCall(" + response.toString() + ")");
        uaborWebView.loadUrl("javascript:appCall(" + response.toString() + ")");
                   }
            }
        });

    }

}
