package com.lordemex.channel.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.channel.BuildConfig;
import com.lordemex.channel.R;
import com.lordemex.channel.bean.entity.VersionInfo;
import com.lordemex.channel.db.DBManager;
import com.lordemex.channel.html.XWebView;
import com.lordemex.channel.utils.PreferencesUtil;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.UIUtils;

import org.xutils.x;

import java.lang.ref.WeakReference;

/**
 * The update dialog. MainAct checks the version on every onResume, so at most one dialog shows,
 * and a skipped (not forced) version is not offered again until the next explicit check.
 */
public class VersionManager {

    private static Dialog dialog;
    private static WeakReference<Activity> owner;
    /** versioncode the user put off with 以后再说; 0 for none. */
    private static int skippedCode;

    /**
     * Shows the dialog when info's versioncode is above the app's; forced (no way to close it)
     * when its mincode is too. A null info does nothing.
     */
    public static void initVersion(final Activity activity, final VersionInfo info) {
        allowHosts(info);
        if (info == null || activity == null || activity.isFinishing()
                || info.versioncode <= BuildConfig.VERSION_CODE) {
            return;
        }
        final boolean forced = info.mincode > BuildConfig.VERSION_CODE;
        if (!forced && info.versioncode == skippedCode) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            if (owner != null && owner.get() == activity) {
                return;
            }
            close();
        }
        final Dialog d = new Dialog(activity, R.style.CoreDialog);
        d.setContentView(R.layout.dialog_version);
        d.setCancelable(!forced);
        d.setCanceledOnTouchOutside(false);
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                // back key on a dialog that is not forced: put off like 以后再说
                skippedCode = info.versioncode;
            }
        });

        ImageView img = (ImageView) d.findViewById(R.id.dialog_version_view_img);
        if (TextUtils.isEmpty(info.img_url)) {
            img.setVisibility(View.GONE);
        } else {
            x.image().bind(img, info.img_url, ImageUtils.getImageOptions(-1));
        }
        ((TextView) d.findViewById(R.id.dialog_version_view_title_tv)).setText(
                TextUtils.isEmpty(info.title) ? "发现新版本 " + (info.version == null ? "" : info.version) : info.title);
        ((TextView) d.findViewById(R.id.dialog_version_view_desc_tv)).setText(info.desc);

        View later = d.findViewById(R.id.dialog_version_view_lift_btn);
        if (forced) {
            later.setVisibility(View.GONE);
        } else {
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                    skippedCode = info.versioncode;
                }
            });
        }
        d.findViewById(R.id.dialog_version_view_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download page opens in the browser; a forced dialog stays.
                if (!TextUtils.isEmpty(info.url)) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url)));
                    } catch (Exception e) {
                        UIUtils.toastShort("无法打开下载地址");
                    }
                }
                if (!forced) {
                    close();
                }
            }
        });
        dialog = d;
        owner = new WeakReference<>(activity);
        d.show();
    }

    /**
     * The hosts that the server allows for H5 pages (allowedHost) join XWebView's white list, which
     * is kept for the next start.
     */
    private static void allowHosts(VersionInfo info) {
        if (info == null || info.allowedHost == null) {
            return;
        }
        for (String host : info.allowedHost) {
            if (!DBManager.whiteUrl.contains(host)) {
                DBManager.whiteUrl.add(host);
            }
        }
        PreferencesUtil.putString(XWebView.SP_URL_WHITE_LIST, App.getsInstance().getGson().toJson(DBManager.whiteUrl));
    }

    /**
     * Closes the dialog (if any) and forgets a put-off version, so the next check offers it again.
     */
    public static void showDiss() {
        skippedCode = 0;
        close();
    }

    private static void close() {
        Dialog d = dialog;
        dialog = null;
        owner = null;
        if (d != null && d.isShowing()) {
            try {
                d.dismiss();
            } catch (IllegalArgumentException e) {
                // its activity is gone
            }
        }
    }
}
