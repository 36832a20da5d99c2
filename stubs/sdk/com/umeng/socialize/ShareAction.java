// Stand-in for the Umeng share SDK's share builder (com.umeng.socialize.ShareAction). share() hands the text and
// link to the platform's app (ACTION_SEND; SMS: ACTION_SENDTO smsto:) when it is installed and reports onResult,
// else onError. Listeners are called asynchronously on the main looper.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private UMWeb web;
    private UMImage image;
    private String text;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    /** An image sent along; the stand-in's text share leaves it out. */
    public ShareAction withExtra(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public void share() {
        final SHARE_MEDIA p = platform;
        Throwable error = null;
        if (!UMShareAPI.installed(activity, p)) {
            error = new IllegalStateException(p + " app is not installed");
        } else {
            StringBuilder body = new StringBuilder();
            append(body, text);
            if (web != null) {
                append(body, web.getDescription() != null ? web.getDescription() : web.getTitle());
                append(body, web.toUrl());
            }
            Intent intent;
            if (p == SHARE_MEDIA.SMS) {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", body.toString());
            } else {
                // The link goes out as plain text without its thumbnail, where the SDK shares a
                // web card with title, description and thumbnail.
                intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(p.getPackageName())
                        .putExtra(Intent.EXTRA_TEXT, body.toString());
                if (web != null && web.getTitle() != null) intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            }
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                error = e;
            }
        }
        final Throwable t = error;
        // onResult fires once the target app has started, whether or not anything was posted, and
        // onCancel is never called; the SDK reports what the platform sends back.
        UMShareAPI.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onStart(p);
                if (t == null) {
                    listener.onResult(p);
                } else {
                    listener.onError(p, t);
                }
            }
        });
    }

    private static void append(StringBuilder sb, String s) {
        if (s == null || s.length() == 0) return;
        if (sb.length() > 0) sb.append(' ');
        sb.append(s);
    }
}
