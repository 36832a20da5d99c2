/*
 * Hosts a WebView SDK view with a progress bar and a fallback DefaultView, and sends loads through
 * loadUrl, which checks the network and, outside debug builds, a host whitelist before copying
 * cookies and loading. The WebClient routes navigation: PDF links go to openPDF, which downloads
 * the file and opens a reader activity, and alipays links go to the system as intents. Other links
 * load in place or, with isNewLoadPage set, open in a new H5Act. Cookies from the xUtils cookie
 * store are copied into the web view's cookie manager. Page finish and load errors are passed to
 * the OnLoading listener.
 */
package com.lordemex.channel.html;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseWebActivity;
import com.lordemex.channel.app.App;
import com.lordemex.channel.app.Constant;
import com.lordemex.channel.db.DBManager;
import com.lordemex.channel.utils.PreferencesUtil;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AppUtil;
import com.lordemex.util.MobileUtil;

import java.io.File;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

public class XWebView extends RelativeLayout {

    private static String TAG = "[XWebView]";

    /**
     * Preference key under which the host whitelist is stored as a JSON array of strings; canLoad
     * reads it only while the shared in-memory list is empty.
     */
    public static final String SP_URL_WHITE_LIST = "sp_url_white_url";

    private ProgressBar loadBar;
    private WebView webView;
    public Context context;
    private LayoutInflater inflater;
    public InJavaScript javaScript;
    private DefaultView defaultView;
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    /**
     * When true, each followed link that is neither a PDF nor an alipays link opens in a new H5Act
     * instead of in this view.
     */
    public boolean isNewLoadPage = false;

    public WebView getWebView() {
        return webView;
    }

    private OnLoading onLoading;
    /**
     * Retry handler for the fallback view: reloads the web view's current URL through loadUrl, so
     * the network and whitelist checks run again.
     */
    private OnClickListener onClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            loadUrl(webView.getUrl());
        }
    };


    public XWebView(Context context) {
        super(context);
        init(context);
    }

    public XWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called by all three constructors. The layout must be inflated into this view before the
     * findViewById lookups, which only find inflated children, and the script bridge must exist
     * before initWebView registers it.
     */
    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_webview, this);
        webView = (WebView) findViewById(R.id.web_view);
        loadBar = (ProgressBar) findViewById(R.id.web_view_progress);
        defaultView = (DefaultView) findViewById(R.id.default_view);
        defaultView.setOnClickListener(onClick);
        javaScript = new InJavaScript(context, this);
        initWebView();
    }


    /**
     * Enables JavaScript, file access, DOM storage and geolocation, turns caching off, and appends
     * an app identifier with the version name to the existing user agent.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);//支持JavaScript
            webSettings.setAllowFileAccess(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
            webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
            webSettings.setGeolocationEnabled(true);// 开启 Geolocation（定位）功能
            webSettings.setUserAgent(webSettings.getUserAgentString() + " com.lordemex.jbt/" + AppUtil.getVersionName());

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, final String message,
                                         final JsResult result) {
                    // Shows the page's alert text in a native dialog and confirms at once;
                    // returning true keeps the web view from showing its own dialog.
                    UIUtils.alert(context, "提示", message);
                    result.confirm();
                    return true;
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    loadBar.setProgress(newProgress);
                    super.onProgressChanged(view, newProgress);
                }

            });

            // The bridge is registered as the script object App in a message posted to this
            // thread's looper, so it runs after construction returns rather than inside it.
            Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.addJavascriptInterface(javaScript, "App");
                }
            });
            webView.setWebViewClient(new WebClient());
        } else {
            XLog.e("web view is null");
        }
    }


    /**
     * Entry point for all loads. It needs a network and a URL longer than five characters, and any
     * other input shows an error page. The four-character http test also accepts https. Debug
     * builds skip the whitelist, while release builds need canLoad to pass. javascript: URLs run
     * without the whitelist, and any other scheme is ignored with no page change.
     */
    public void loadUrl(final String url) {
        if (MobileUtil.hasNetwork()) {
            if (url != null && url.length() > 5) {
                if (url.substring(0, 4).equals("http")) {
                    if (App.IS_DEBUG) {
                        XLog.d(TAG, "loadUrl : " + url);
                        synCookies(url);
                        webView.loadUrl(url);
                        defaultView.hideView();
                    } else {
                        if (canLoad(url)) {
                            synCookies(url);
                            webView.loadUrl(url);
                            defaultView.hideView();
                        } else {
                            // Only a BaseWebActivity host has a title to set; for other contexts
                            // the cast throws and the exception is ignored.
                            try {
                                ((BaseWebActivity) context).setTitleContent("错误");
                            } catch (Exception e) {
                            }
                            defaultView.showView(DefaultView.DEFAULT_URL_NOT_CAN_LO);
                        }
                    }
                } else if (url.startsWith("javascript")) {
                    webView.loadUrl(url);
                    defaultView.hideView();
                }
            } else {
                //错误页面
                defaultView.showView(DefaultView.DEFAULT_URL_NOT_CAN_LO);
            }
        } else {
            defaultView.showView(DefaultView.DEFAULT_NO_NETWORK);
        }
    }


    private boolean canLoad(String url) {
        if (DBManager.whiteUrl.size() == 0) {
            DBManager.whiteUrl = App.getsInstance().getGson().fromJson(PreferencesUtil.getString(SP_URL_WHITE_LIST, "[]"), new TypeToken<List<String>>() {
            }.getType());
        }
        try {
            URL u = new URL(url);
            String[] splits = u.getHost().split(String.valueOf("\\."));
            if (splits.length >= 2) {
                for (String wu : DBManager.whiteUrl) {
                    // a host given in full (an IP address such as 127.0.0.1) matches as a whole
                    if ((splits[splits.length - 2] + "." + splits[splits.length - 1]).equals(wu) || u.getHost().equals(wu)) {
                        return true;
                    }
                }
            } else {
                return false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setOnLoading(OnLoading onLoading) {
        this.onLoading = onLoading;
    }


    /**
     * Both callbacks are called without a null check, so setOnLoading must run before the first
     * page finishes or fails.
     */
    interface OnLoading {
        public void onPageFinished(WebView view, String url);

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }


    private class WebClient extends WebViewClient {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            XLog.d(TAG, "onPageStarted:" + url);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Returning true means the web view does not load the URL itself. Cookies are copied only
         * for whitelisted http(s) links.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean b = false;
            XLog.d(TAG, "shouldOverrideUrlLoading:" + url);
            if (!url.endsWith(".pdf")) {
                if (url.startsWith("http")) {
                    if (canLoad(url)) {
                        synCookies(url);
                    }
                }
                // The alipays link is parsed into an intent and started by the system, with the
                // BROWSABLE category and with component and selector cleared. If the launch
                // throws, the exception is caught and b is still set, so the web view does not
                // load the link.
                if (url.startsWith("alipays")) {
                    try {
                        Uri.parse(url);
                        Intent intent = Intent.parseUri(url,
                                Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        intent.setSelector(null);

                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    b = true;
                } else {
                    // In new-page mode the link opens in H5Act and this view stays where it is;
                    // otherwise the bar is shown and the web view loads the link itself.
                    if (isNewLoadPage) {
                        context.startActivity(new Intent(context, H5Act.class).putExtra("url", url));
                        b = true;
                    } else {
                        loadBar.setVisibility(VISIBLE);
                        defaultView.hideView();
                    }

                }
            } else {
                openPDF(url);
            }

            return b;
        }


        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            XLog.d(TAG, "onPageFinished");
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }

            loadBar.setVisibility(GONE);
            onLoading.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            XLog.d(TAG, "onReceivedError : " + errorCode);
            // Errors on alipays URLs are passed over, since shouldOverrideUrlLoading hands those
            // links to the system; the check compares the first seven characters of the failing
            // URL.
            if (!failingUrl.substring(0, 7).equals("alipays")) {
                onLoading.onReceivedError(view, errorCode, description, failingUrl);
                defaultView.showView(DefaultView.DEFAULT_URL_NOT_CAN_LO);
            }
        }
    }


    public void synCookies(final String url) {
        CookieSyncManager.createInstance(App.getsInstance());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        DbCookieStore instance = DbCookieStore.INSTANCE;
        List<HttpCookie> cookies = instance.getCookies();
        for (int i = 0; i < cookies.size(); i++) {
            cookieManager.setCookie(url, cookies.get(i).toString() + "; path=/; domain=."+getDomainForUrl(url));
            XLog.d(TAG,cookies.get(i).getName() + "; path=/; domain=."+getDomainForUrl(url));
        }
        CookieSyncManager.getInstance().sync();

    }


    /**
     * While true, openPDF ignores further PDF links; every completion callback sets it back to
     * false.
     */
    boolean isDownLoad = false;

    private synchronized void openPDF(final String url) {
        if (isDownLoad) {
            XLog.d(TAG, "openPDF: return");
            return;
        }
        isDownLoad = true;
        XLog.d(TAG, "openPDF:" + url);
        File file = new File(Constant.HTML_CACHE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        String[] name = url.split("/");
        RequestParams requestParams = new RequestParams(url);
        requestParams.setSaveFilePath(Constant.HTML_CACHE_PATH + name[name.length - 1]);
        UIUtils.showLoadingDialog(context);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {


            }

            @Override
            public void onSuccess(File result) {
                isDownLoad = false;
                XLog.d(TAG, result.getPath());
                UIUtils.dismissLoadingDialog();
                context.startActivity(new Intent(context, PDFReadAct.class).putExtra("EXTRA_PDF_PATH", result.getPath()));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                UIUtils.dismissLoadingDialog();
                isDownLoad = false;
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                UIUtils.dismissLoadingDialog();
                isDownLoad = false;
            }

            @Override
            public void onFinished() {
                UIUtils.dismissLoadingDialog();
                isDownLoad = false;
            }
        });

    }


    public static String getDomainForUrl(String url) {
        try {
            String domain = "";
            if (url != null) {
                Matcher matcher = Pattern.compile("(?<=https?://|\\.)[^.]*?\\.(com|cn|net|org|biz|info|cc|tv)", Pattern.CASE_INSENSITIVE).matcher(url);
                matcher.find();
                domain = matcher.group();
            }
            return domain;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return "";
            } catch (Exception e1) {
                return "";
            }
        }
    }

}
