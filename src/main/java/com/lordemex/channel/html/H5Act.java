/*
 * Shows a web page in the base class's xWebView, loading the address from the "url" extra and
 * setting the title from the "title" extra, then asks for storage permission. Each finished page
 * replaces that title with the document's own title and calls the page's getNavConfig script
 * function. Activity results are passed on to the web view's script bridge.
 */
package com.lordemex.channel.html;

import android.content.Intent;
import android.view.WindowManager;

import com.tencent.smtt.sdk.WebView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseWebActivity;
import com.lordemex.channel.utils.PermissionsUtils;

/**
 * 内部H5
 */

public class H5Act extends BaseWebActivity {
    public static final String URL = "url";

    public static final String TITLE = "title";

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
    }

    @Override
    protected void initView() {
        super.initView();
        // Resize keeps focused web inputs above the keyboard; hidden keeps the keyboard closed
        // when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.act_h5);
    }

    @Override
    protected void initData() {
        super.initData();

        // With no url extra, nothing is loaded.
        if (getIntent().hasExtra(URL)) {
            String url = getIntent().getExtras().getString(URL);
            loadHtml(url);
        }

        if (getIntent().hasExtra(TITLE)) {
            setTitleContent(getIntent().getExtras().getString(TITLE));
        }
        PermissionsUtils.verifyStorageFilePermissions(H5Act.this);

        xWebView.setOnLoading(new XWebView.OnLoading() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setTitleContent(view.getTitle());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        xWebView.loadUrl("javascript:getNavConfig()");
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the bridge after the base class has handled it.
        xWebView.javaScript.onActivityResult(requestCode, resultCode, data);
    }
}
