/*
 * Base activity that fixes the start-up order: onCreate calls initView, initTitle and initData,
 * which are all empty here. A subclass sets its content view in initView, before initTitle looks
 * up the title bar. The title helpers look up the BaseTitle with id title on each call and do
 * nothing when the layout has none. Other helpers check for non-empty strings, look up colours,
 * mask an 11-digit mobile number and attach an EditText watcher that reports the whole text after
 * each change.
 */
package com.lordemex.channel.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.lordemex.channel.R;

/**
 * Base of the screens: onCreate runs initView (setContentView goes there), initTitle and
 * initData in that order; helpers for the BaseTitle with the id "title".
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    /**
     * Told of every text change of an EditText given to setWTextWatcher.
     */
    public interface WTextWatcherICallback {
        void onTextChanged(View view, String text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. Until initView has set the content view, getBaseTitle finds nothing,
        // and the title helpers called in initTitle silently do nothing.
        initView();
        initTitle();
        initData();
    }

    protected void initView() {
    }

    protected void initTitle() {
    }

    protected void initData() {
    }

    @Override
    public void onClick(View v) {
    }

    private BaseTitle getBaseTitle() {
        // Looked up on each call rather than cached, so it follows any later setContentView. The
        // cast throws ClassCastException if the view with this id is not a BaseTitle.
        return (BaseTitle) findViewById(R.id.title);
    }

    /**
     * Back arrow on the title; a tap finishes this screen.
     */
    protected void registerTitleBack() {
        BaseTitle title = getBaseTitle();
        if (title != null) {
            title.registerLeftBack();
        }
    }

    public void setTitleContent(String text) {
        BaseTitle title = getBaseTitle();
        if (title != null) {
            title.setTitleContent(text);
        }
    }

    protected void registerTitleRightText(String text, View.OnClickListener listener) {
        BaseTitle title = getBaseTitle();
        if (title != null) {
            title.getRightText().setText(text);
            // The listener goes on the whole right area, so a tap on the right image or the right
            // text triggers it.
            title.getRightLayout().setOnClickListener(listener);
        }
    }

    protected void registerTitleRightImg(int resId, View.OnClickListener listener) {
        BaseTitle title = getBaseTitle();
        if (title != null) {
            title.getRightImage().setImageResource(resId);
            title.getRightLayout().setOnClickListener(listener);
        }
    }

    /**
     * Text in place of the back arrow on the left.
     */
    protected void registerTitleLiftText(String text, View.OnClickListener listener) {
        BaseTitle title = getBaseTitle();
        if (title != null) {
            // Clearing the image removes any back arrow, and the new listener replaces the one
            // that finished the screen.
            title.getLeftImage().setImageDrawable(null);
            title.getLeftText().setText(text);
            title.getLeftLayout().setOnClickListener(listener);
        }
    }

    public static boolean isNotNull(String s) {
        // An empty string counts as absent, but a string of spaces counts as present.
        return s != null && s.length() > 0;
    }

    public int getMyColor(int colorRes) {
        return getMyColor(this, colorRes);
    }

    public static int getMyColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes);
    }

    /**
     * 13812345678 gives 138****5678; other lengths are returned as they are (null as "").
     */
    public String maskMobile(String mobile) {
        if (mobile == null) {
            return "";
        }
        if (mobile.length() != 11) {
            return mobile;
        }
        // substring(7) keeps the last four digits. Of the 11 characters, indexes 0 to 2 and 7 to
        // 10 stay and 3 to 6 become "****".
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    public void setWTextWatcher(final EditText editText, final WTextWatcherICallback callback) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sends the full text after every edit. Typing "ab" gives two calls, first with
                // "a" and then with "ab".
                callback.onTextChanged(editText, s.toString());
            }
        });
    }
}
