/*
 * Shows the about screen with the app version and lets the user call a support number after
 * confirming in a dialog. A tap on the phone row opens a cancel/call alert. Confirming hands the
 * number to the CallService singleton. Its failure callback either offers a jump to this app's
 * system settings page when the call permission is missing, or shows a toast for a bad number.
 * Permission results delivered to this activity are passed on to the same singleton.
 */
package com.lordemex.channel.activity.mine.set;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.customer.CallService;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.util.AppUtil;

public class AboutUsAct extends BaseActivity implements View.OnClickListener {

    private TextView versionTv;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_about_us);

        findViewById(R.id.act_about_us_phone_layout).setOnClickListener(this);

        versionTv = (TextView) findViewById(R.id.act_about_as_version_tv);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("关于我们");
    }

    @Override
    protected void initData() {
        super.initData();
        // Set in initData, after initView has looked up versionTv.
        versionTv.setText("九宝通" + " V" + AppUtil.getAppVersion());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.act_about_us_phone_layout:
                call("400-000-0000");
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result goes to the CallService singleton once the base class has seen
        // it. This activity does not filter by requestCode itself.
        CallService.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void call(final String number) {
        // Two-button alert with the number as its message. The first listener only closes it, and
        // the second closes it and then starts the call.
        UIUtils.alert(AboutUsAct.this, null, number, "取消", "呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtils.dismissAlertDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtils.dismissAlertDialog();
                CallService.getInstance().initCall(AboutUsAct.this, number, new CallService.PhoneCallback() {
                    @Override
                    public void onCallSuccess() {

                    }

                    @Override
                    public void onFailed(int errCode, String errInfo) {
                        // -1: no call permission, -2: invalid number
                        if (errCode == -1) {
                            UIUtils.alert(AboutUsAct.this, null, "你未允许九宝通获取拨号权限，您可以在系统设置中打开电话权限", "取消", "去开启", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    UIUtils.dismissAlertDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Builds an intent to this app's own details page in system
                                    // settings, where the user can grant the phone permission.
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // On API 9 and later, the public APPLICATION_DETAILS_SETTINGS
                                    // action with a package URI is used. The other branch names
                                    // the older settings activity by class. Because SDK_INT is an
                                    // int, the two conditions together cover every value.
                                    if (Build.VERSION.SDK_INT >= 9) {
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    } else if (Build.VERSION.SDK_INT <= 8) {
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                        intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                                    }
                                    startActivity(intent);
                                    // The dialog is closed after the settings screen has been
                                    // launched.
                                    UIUtils.dismissAlertDialog();
                                }
                            });
                        } else if (errCode == -2) {
                            UIUtils.toastShort("号码有误");
                        }
                    }
                });
            }
        });
    }
}
