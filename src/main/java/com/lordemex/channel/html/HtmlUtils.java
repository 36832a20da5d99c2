/*
 * Holds string constants for the web bridge. Most are action names a page can ask the app to
 * perform, such as going back, reading user, location or network data, sharing, logging out,
 * scanning a code, picking a picture, showing payment or QR screens, and opening native pages like
 * orders, wallet or goods. Three are fixed https pages for the user agreement, the version record
 * and the about screen.
 */
package com.lordemex.channel.html;

/**
 * Every member is a public static final String compile-time constant, so Java copies its value
 * into each class that reads it; after changing one, rebuild those classes. Values mix lower case,
 * such as "goback", and camel case, such as "goTabNav", so copy them exactly.
 */
public class HtmlUtils {
    //返回方法
    public static final String JS_ACTION_GO_BACK = "goback";

    //设置WebView
    public static final String JS_ACTION_SET_WEB_VIEW = "setInitNew";
    //获取用户信息
    public static final String JS_ACTION_GET_USER_INFO = "getUserInfo";

    //获取地理位置
    public static final String JS_ACTION_GET_LOCATION = "getLocation";
    //获取网络状态信息
    public static final String JS_ACTION_GET_NET_WORK = "getNetwork";
    //标题栏按钮
    public static final String JS_ACTION_GO_SHOW_TITLE = "titleBtn";
    //注销登录
    public static final String JS_ACTION_LOGOUT = "logout";
    //刷新当前页面
    public static final String JS_ACTION_REFRESH_PAGE = "refreshPage";
    //分享
    public static final String JS_ACTION_SHARE = "share";
    //更换WebView标题
    public static final String JS_ACTION_UPDATE_WEB_TITLE = "setWebTitle";

    //跳转版本信息页面
    public static final String JS_ACTION_MOBILE_VERSION = "version";

    //___________这里为页面跳转部分
    //进行登录
    public static final String JS_ACTION_GO_LOGIN = "goLogin";
    //进行实名认证
    public static final String JS_ACTION_GO_AUTH = "goAuth";
    //跳转到订单详情
    public static final String JS_ACTION_GO_ORDER = "goOrder";
    //跳转到商品列表
    public static final String JS_ACTION_GO_GOODS_LIST = "goGoodsList";
    //跳转到个人中心
    public static final String JS_ACTION_GO_USER_PAGE = "goUserPage";
    //跳转到钱包页面
    public static final String JS_ACTION_GO_WALLET = "goWallet";
    //跳转团队奖励
    public static final String JS_ACTION_GO_TEAM = "goTeam";
    //跳转到商品页面
    public static final String JS_ACTION_GO_GOODS_PAGE = "goGoodsPage";
    //跳转到团队推广
    public static final String JS_ACTION_GO_TEAM_SHARE = "goTeamShare";
    //跳转到订单列表
    public static final String JS_ACTION_GO_ORDER_LIST = "goOrderList";
    //扫码
    public static final String JS_ACTION_GO_SCAN_CODE = "scanCode";
    //跳转到Tab菜单
    public static final String JS_ACTION_GO_TAB = "goTabNav";
    //添加订单
    public static final String JS_ACTION_ADD_ORDER = "addOrder";

    //显示二维码
    public static final String JS_ACTION_GO_QRCODE = "showQrcode";
    //显示信息
    public static final String JS_ACTION_SHOW_MAG = "showMsg";
    //选择图片
    public static final String JS_ACTION_GO_PICK_PIC = "pickPic";
    //显示支付密码界面
    public static final String JS_ACTION_GO_SHOW_PAY = "showPay";
    //分享商品
    public static final String JS_ACTION_SHARE_PRODUCT = "shareProduct";

    //进行IM
    public static final String JS_ACTION_IM = "goChat";
    //进行App检测更新
    public static final String JS_ACTION_UPDATE_VER_INFO = "updateVerInfo";



    //用户协议
    public static final String REG_PACT = "https://h5jbt.channel-host.example/registerpact";
    //版本信息
    public static final String VERSION_RECORD = "https://app.channel-host.example/tpl/set/record.html";
    //关于我们
    public static final String VERSION_ABOUT = "https://app.channel-host.example/about/";
}
