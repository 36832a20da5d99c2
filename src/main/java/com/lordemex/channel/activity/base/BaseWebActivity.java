/*
 * Hosts an XWebView looked up by id and sends both the title bar's back button and the hardware
 * back key into the page history before leaving the activity. xWebView is only assigned inside
 * loadHtml, so subclasses call loadHtml before either back path runs. onDestroy then tears down
 * the inner WebView.
 */
package com.lordemex.channel.activity.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lordemex.channel.R;
import com.lordemex.channel.html.XWebView;
import com.lordemex.channel.utils.XLog;

public class BaseWebActivity extends BaseActivity {
    private String TAG = "[BaseWebActivity]";
    public XWebView xWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    protected void loadHtml(String url) {
        // Looked up on every call rather than in onCreate, because the layout holding x_web_view
        // comes from the subclass.
        xWebView = (XWebView) findViewById(R.id.x_web_view);
        if (xWebView != null) {
            xWebView.loadUrl(url);
        }else{
            XLog.e("null  webView");
        }
    }

    @Override
    protected void registerTitleBack() {
        BaseTitle baseTitle = (BaseTitle) findViewById(R.id.title);
        if(baseTitle != null){
            baseTitle.registerLeftBack();
            baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps back through the page history first; the activity only closes once the
                    // page has no earlier entry.
                    if(xWebView.getWebView().canGoBack()) {
                        xWebView.getWebView().goBack();
                    }else{
                        BaseWebActivity.this.onBackPressed();
                    }
                }
            });
        }else{
            XLog.e("null baseTitle");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyCode 4 is KeyEvent.KEYCODE_BACK; returning true consumes the key so the activity
        // stays open, otherwise the default back handling runs.
        boolean isExit = 4 == keyCode && xWebView.getWebView().canGoBack();
        if (isExit) {
            //表示按返回键时的操作
            xWebView.getWebView().goBack();   //后退
            return true;   //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (xWebView != null && xWebView.getWebView() != null) {
            xWebView.getWebView().destroy();
        }
    }
}
