/*
 * Keeps static references to at most one loading dialog and one alert dialog, so any screen can
 * show or close them without holding the Dialog itself. Showing either one first closes its
 * predecessor through dismiss, which tolerates a window that is already gone. canShow refuses null
 * contexts and finishing activities. Toasts switch to the main thread when called from elsewhere,
 * and the keypad helpers work through InputMethodManager.
 */
package com.lordemex.channel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lordemex.app.BaseApplication;
import com.lordemex.channel.R;

import java.lang.ref.WeakReference;

/**
 * Toasts, the one loading dialog, the one alert dialog and the soft keypad.
 */
public class UIUtils {

    private static Dialog loadingDialog;
    /**
     * Used only to compare by identity whether a new request comes from the same screen as the
     * dialog already showing.
     */
    private static WeakReference<Context> loadingOwner;
    private static Dialog alertDialog;

    public static void toastShort(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // A Toast needs the main looper. Off the main thread, the same message is reposted there,
        // and the repeated call then takes the direct path.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    toastShort(msg);
                }
            });
            return;
        }
        // The application context keeps the toast independent of any activity; null or empty
        // messages were already dropped above.
        Toast.makeText(BaseApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private static boolean canShow(Context context) {
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    /**
     * Shows the loading dialog over context; one at a time, a second call for the same context
     * keeps the one that shows.
     */
    public static void showLoadingDialog(Context context) {
        // The same context with its dialog still showing keeps that dialog; a different context
        // replaces it.
        if (loadingDialog != null && loadingDialog.isShowing()
                && loadingOwner != null && loadingOwner.get() == context) {
            return;
        }
        dismissLoadingDialog();
        if (!canShow(context)) {
            return;
        }
        Dialog dialog = new Dialog(context, R.style.CoreDialog);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog stays cancelable by the back key, so it can close without
        // dismissLoadingDialog. The identity check clears the fields only while this dialog is
        // still the current one, so a late dismiss of a replaced dialog leaves its successor
        // tracked.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (loadingDialog == d) {
                    loadingDialog = null;
                    loadingOwner = null;
                }
            }
        });
        loadingDialog = dialog;
        loadingOwner = new WeakReference<>(context);
        dialog.show();
    }

    /**
     * Safe when no loading dialog shows.
     */
    public static void dismissLoadingDialog() {
        Dialog dialog = loadingDialog;
        // The fields are cleared before dismissing, so the onDismiss listener sees a different
        // current dialog and does nothing.
        loadingDialog = null;
        loadingOwner = null;
        dismiss(dialog);
    }

    private static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone with its activity
            }
        }
    }

    /**
     * One button that closes it.
     */
    public static void alert(Context context, String title, String msg) {
        // The right button text is null, so only 确定 shows, and its null listener makes it close
        // the dialog.
        alert(context, title, msg, "确定", null, null, null);
    }

    /**
     * A confirm: 取消 closes it, btn runs listener.
     */
    public static void alert(Context context, String title, String msg, String btn, View.OnClickListener listener) {
        // The right listener replaces the closing behaviour, so it must call dismissAlertDialog
        // itself if the dialog should go away.
        alert(context, title, msg, "取消", btn, null, listener);
    }

    /**
     * Shows the alert dialog (replacing one that shows). A null or empty title or message is
     * hidden, a null button text hides that button, a null listener just closes the dialog.
     */
    public static void alert(Context context, String title, String msg, String leftBtn, String rightBtn,
                             View.OnClickListener leftListener, View.OnClickListener rightListener) {
        // Any current alert is closed even when the new one cannot be shown.
        dismissAlertDialog();
        if (!canShow(context)) {
            return;
        }
        Dialog dialog = new Dialog(context, R.style.CoreDialog);
        dialog.setContentView(R.layout.dialog_alert);
        setText((TextView) dialog.findViewById(R.id.dialog_pwd_title), title);
        setText((TextView) dialog.findViewById(R.id.dialog_pwd_content), msg);
        setButton((Button) dialog.findViewById(R.id.dialog_pwd_l), leftBtn, leftListener);
        setButton((Button) dialog.findViewById(R.id.dialog_pwd_r), rightBtn, rightListener);
        alertDialog = dialog;
        // The alert has no dismiss listener; after a back-key close, alertDialog still holds it
        // until the next alert or dismissAlertDialog, and dismiss skips it because it is no longer
        // showing.
        dialog.show();
    }

    private static void setText(TextView tv, String text) {
        tv.setText(text);
        // An empty string hides the view here, unlike setButton, where only null hides.
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static void setButton(Button button, String text, final View.OnClickListener listener) {
        // Only null hides the button; an empty string still shows a blank button.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener the dialog stays open unless that listener closes it.
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismissAlertDialog();
                }
            }
        });
    }

    public static void dismissAlertDialog() {
        Dialog dialog = alertDialog;
        alertDialog = null;
        dismiss(dialog);
    }

    /**
     * Hides the keypad of the activity's focused view.
     */
    public static void hideKeypad(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            View view = activity.getCurrentFocus();
            if (view == null) {
                // With no focused view, the decor view supplies a token for the same window.
                view = activity.getWindow().getDecorView();
            }
            hideKeypad(context, view);
        }
    }

    public static void hideKeypad(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void openKeypad(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Focus is requested first because showSoftInput works on the focused view;
            // SHOW_IMPLICIT lets the system decline.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
