/*
 * Checks the settings area while signed in. It covers switches that must survive a new activity,
 * the cache size and clearing, rows that open chat and the agreement page, and logout through a
 * confirm dialog. It also covers the about screen's hotline call and the debug screen. Persistence
 * is proven by building a fresh activity, which reads its state from preferences again. Dialog
 * buttons are tapped through clickAlert, and started screens are read one at a time from
 * StartJobsTest.nextStarted.
 */
package com.lordemex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.mobileim.ui.WxChattingActivity;
import com.lordemex.channel.activity.debug.DebugAct;
import com.lordemex.channel.activity.login.LoginAct;
import com.lordemex.channel.activity.mine.set.AboutUsAct;
import com.lordemex.channel.activity.mine.set.MessageSetAct;
import com.lordemex.channel.activity.mine.set.SettingAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.app.Constant;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.http.api.BaseApi;
import com.lordemex.channel.thirdparty.im.IMControl;
import com.lordemex.channel.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.http.cookie.DbCookieStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Settings, About, the message reminder and the debug screen. */
@RunWith(RobolectricTestRunner.class)
public class CoreSettingsTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.signIn();
    }

    static SettingAct openSettings() {
        // Each call builds a new SettingAct, so a second call shows what was saved rather than the
        // first instance's state.
        return Robolectric.buildActivity(SettingAct.class).setup().get();
    }

    static String nextClass() {
        Intent i = StartJobsTest.nextStarted();
        // Returns null when nothing was started, so callers can assert that no screen opened.
        return i == null ? null : i.getComponent().getClassName();
    }

    static void clickAlert(int buttonId) {
        // The latest dialog must be showing before its button is tapped. In these dialogs
        // dialog_pwd_l cancels and dialog_pwd_r confirms, as the logout test shows.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.findViewById(buttonId).performClick();
    }

    @Test
    public void priceSwitchIsKept() {
        SettingAct setting = openSettings();
        assertTrue(((CheckBox) setting.findViewById(R.id.act_setting_price_cb)).isChecked());
        setting.findViewById(R.id.act_setting_price_cb_layout).performClick();
        // Reading with a default of true means false can only come from the value the tap stored.
        assertFalse(PreferencesUtil.getBoolean(SettingAct.SP_PRICE_CB, true));
        assertFalse(((CheckBox) openSettings().findViewById(R.id.act_setting_price_cb)).isChecked());
    }

    @Test
    public void clearCacheEmptiesItAndShowsTheSize() throws Exception {
        // The file is written before SettingAct is built, since the size line already shows it
        // right after creation.
        File dir = new File(Constant.ICON_SAVE_PATH);
        dir.mkdirs();
        File icon = new File(dir, "crop.png");
        FileOutputStream out = new FileOutputStream(icon);
        out.write(new byte[2048]);
        out.close();
        final SettingAct setting = openSettings();
        final TextView size = (TextView) setting.findViewById(R.id.act_setting_clean_size_tv);
        // 2048 bytes divided by 1024 give 2 KB, shown with two decimals.
        assertEquals("2.00KB", size.getText().toString());
        setting.findViewById(R.id.act_setting_clean_item).performClick();
        // Clearing runs until the size line reads zero bytes; after that the icon file must be
        // gone.
        assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "0B".equals(size.getText().toString());
            }
        }));
        assertFalse(icon.exists());
    }

    @Test
    public void rowsOpenChatAndAgreement() {
        // MainAct signs the agent in to IM (user_login_auto_action)
        Robolectric.buildActivity(com.lordemex.channel.activity.MainAct.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Drains what MainAct started so that the first intent read below comes from the settings
        // rows.
        while (StartJobsTest.nextStarted() != null) {
            continue;
        }
        SettingAct setting = openSettings();
        setting.findViewById(R.id.act_setting_msg_back).performClick();
        Intent chat = StartJobsTest.nextStarted();
        assertEquals(WxChattingActivity.class.getName(), chat.getComponent().getClassName());
        // The feedback row opens a chat with a fixed peer account. The registration row opens the
        // agreement page under its title.
        assertEquals("xiaowu_common", chat.getStringExtra(WxChattingActivity.EXTRA_PEER));
        setting.findViewById(R.id.act_settting_reg_item).performClick();
        Intent pact = StartJobsTest.nextStarted();
        assertEquals(H5Act.class.getName(), pact.getComponent().getClassName());
        assertEquals("注册协议", pact.getStringExtra(H5Act.TITLE));
    }

    @Test
    public void logoutAfterConfirmShowsLogin() {
        SettingAct setting = openSettings();
        setting.findViewById(R.id.act_settting_logout_item).performClick();
        clickAlert(R.id.dialog_pwd_l);
        assertTrue(App.getsInstance().isLogin());
        setting.findViewById(R.id.act_settting_logout_item).performClick();
        clickAlert(R.id.dialog_pwd_r);
        assertFalse(App.getsInstance().isLogin());
        // Logging out also empties the cookie store used for HTTP, and login is the next screen.
        assertTrue(DbCookieStore.INSTANCE.getCookies().isEmpty());
        assertEquals(LoginAct.class.getName(), nextClass());
    }

    @Test
    public void aboutShowsTheVersionAndCallsTheHotline() {
        SettingAct setting = openSettings();
        setting.findViewById(R.id.act_setting_call_item).performClick();
        AboutUsAct about = Robolectric.buildActivity(AboutUsAct.class, StartJobsTest.nextStarted()).setup().get();
        // The about screen shows the app version with a V prefix. Its phone row opens a dialog
        // holding the hotline number.
        assertEquals("九宝通 V2.0.1", ((TextView) about.findViewById(R.id.act_about_as_version_tv)).getText().toString());
        about.findViewById(R.id.act_about_us_phone_layout).performClick();
        assertEquals("400-000-0000", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pwd_content)).getText().toString());
        clickAlert(R.id.dialog_pwd_l);
        // Cancelling the dialog starts nothing.
        assertNull(StartJobsTest.nextStarted());
        about.findViewById(R.id.act_about_us_phone_layout).performClick();
        clickAlert(R.id.dialog_pwd_r);
        // the call waits for the person to allow it
        ShadowActivity.PermissionsRequest asked = shadowOf(about).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Robolectric records the permission request as a started intent with no component, so
        // this read takes it off the queue before any call intent.
        assertNull(StartJobsTest.nextStarted().getComponent()); // the request, no call yet
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Each permission answers 0, which is PackageManager.PERMISSION_GRANTED; only then is the
        // call intent started.
        about.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        Intent call = StartJobsTest.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    @Test
    public void messageReminderSwitchIsKept() {
        openSettings().findViewById(R.id.act_settting_msg_item).performClick();
        MessageSetAct set = Robolectric.buildActivity(MessageSetAct.class, StartJobsTest.nextStarted()).setup().get();
        CheckBox cb = (CheckBox) set.findViewById(R.id.act_message_order_cb);
        assertTrue(cb.isChecked());
        cb.performClick();
        // This uses the same default-true check as the price switch. The second MessageSetAct is
        // built with no intent and still reads the stored false.
        assertFalse(PreferencesUtil.getBoolean(MessageSetAct.SP_ORDER_CB, true));
        assertFalse(((CheckBox) Robolectric.buildActivity(MessageSetAct.class).setup().get()
                .findViewById(R.id.act_message_order_cb)).isChecked());
    }

    @Test
    public void debugSwitchesTheServerAndPostsANotification() {
        DebugAct debug = Robolectric.buildActivity(DebugAct.class).setup().get();
        debug.findViewById(R.id.act_debug_item_06).performClick();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Item 06 posts exactly one notification.
        assertEquals(1, shadowOf(nm).size());
        // The server switch below changes static state, so the IM key is saved first and put back
        // in finally even if an assertion fails. TestEnv.server() is then called again before the
        // next test.
        String imKey = IMControl.IM_APP_KEY;
        try {
            debug.findViewById(R.id.act_debug_item_02).performClick();
            // Switching to the test server rewrites BaseApi's static paths, signs out, closes the
            // debug screen and opens login.
            assertEquals("http://api-test.example:8888/", BaseApi.HOME_PATH);
            assertEquals("http://api-test.example:8888/v1", BaseApi.BASE_PATH);
            assertFalse(App.getsInstance().isLogin());
            assertTrue(debug.isFinishing());
            assertEquals(LoginAct.class.getName(), nextClass());
        } finally {
            IMControl.IM_APP_KEY = imKey;
            TestEnv.server();
        }
    }
}
