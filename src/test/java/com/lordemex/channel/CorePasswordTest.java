/*
 * Runs the password flows end to end against the StubServer: forgotten password from the login
 * screen, change from settings, setting a first password, and the step-by-step find-password
 * screen. Each flow asks for a code through the UI, reads the code the server recorded with
 * codeFor and types it back. It then proves the new password by signing in through App.userLogin.
 * Every test changes the stored password of the same mobile, so restorePassword resets it over
 * HTTP after each one and the tests do not depend on their order.
 */
package com.lordemex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.login.ChangePasswordAct;
import com.lordemex.channel.activity.login.FindPwdAct;
import com.lordemex.channel.activity.login.FindPwdV2Act;
import com.lordemex.channel.activity.login.LoginAct;
import com.lordemex.channel.activity.login.SetPwdAct;
import com.lordemex.channel.activity.mine.set.SettingAct;
import com.lordemex.channel.app.App;
import com.lordemex.stub.StubServer;
import com.lordemex.util.AsyncCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** Forgot, change and set the login password; each test gives the seeded password back afterwards. */
@RunWith(RobolectricTestRunner.class)
public class CorePasswordTest {

    /**
     * The one account all flows act on, shared with StartJobsTest.
     */
    static final String MOBILE = StartJobsTest.MOBILE;
    private StubServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    /** The seeded password again, reset over HTTP as the app does it (code, then reset-password). */
    @After
    public void restorePassword() throws Exception {
        // The code must be sent before the reset, since codeFor reads the code the server has
        // recorded for this mobile at that moment.
        post("v3/user/send-code", "mobile=" + MOBILE + "&type=resetpwd");
        post("v3/user/reset-password", "mobile=" + MOBILE + "&password=" + StartJobsTest.PASSWORD + "&code=" + server.codeFor(MOBILE));
    }

    /**
     * Posts a form body to a server path and requires HTTP 200. Opening the output stream with
     * doOutput set makes the request a POST, and reading the response code completes it.
     */
    private void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Fails at once if the intent targets another screen, then builds and starts the activity from
     * that intent. A null or implicit intent fails here too.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps the view that asks for a code and waits for the stand-in to send a new one. */
    private String requestCode(Activity act, int codeViewId) throws Exception {
        // The previous code is read first, so the wait ends only when the server has recorded a
        // different one, not on a code left by an earlier request.
        final String before = server.codeFor(MOBILE);
        act.findViewById(codeViewId).performClick();
        assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.codeFor(MOBILE) != null && !server.codeFor(MOBILE).equals(before);
            }
        }));
        return server.codeFor(MOBILE);
    }

    static void waitFinishing(final Activity act) throws Exception {
        assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return act.isFinishing();
            }
        }));
    }

    /** Password sign-in through App.userLogin; returns null on success, else the refusal. */
    static String signInWith(String pwd) throws Exception {
        // Success is marked with an empty string and failure with the message. The slot stays null
        // until a callback has run, which is what the wait below checks.
        final String[] result = new String[1];
        App.getsInstance().userLogin(MOBILE, pwd, "", new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                result[0] = "";
            }

            @Override
            public void onFail(int ret, String msg) {
                result[0] = msg;
            }
        });
        assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        }));
        // The empty mark becomes null, so callers compare success against null and a refusal
        // against its text.
        return result[0].isEmpty() ? null : result[0];
    }

    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    @Test
    public void forgotPasswordSetsTheNewOneAndSignsIn() throws Exception {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        login.findViewById(R.id.act_login_type_btn).performClick();
        type(login, R.id.act_login_phone_et, MOBILE);
        login.findViewById(R.id.act_login_find_pwd_tv).performClick();
        Intent findIntent = StartJobsTest.nextStarted();
        FindPwdV2Act find = start(FindPwdV2Act.class, findIntent);
        assertEquals("忘记密码", ((BaseTitle) find.findViewById(R.id.title)).getTitleText().getText().toString());

        String code = requestCode(find, R.id.act_login_code_tv);
        type(find, R.id.act_login_code_et, code);
        // The submit button stays disabled with the first password and is enabled by the second,
        // so the screen checks the password before it allows a reset.
        type(find, R.id.act_login_pwd_et, "qs1234");
        assertFalse(find.findViewById(R.id.act_login_btn).isEnabled());
        type(find, R.id.act_login_pwd_et, "newpass88");
        assertTrue(find.findViewById(R.id.act_login_btn).isEnabled());
        find.findViewById(R.id.act_login_btn).performClick();
        waitFinishing(find);
        assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());

        // The reset screen's result is fed to the login screen by hand; the login screen then
        // finishes and starts MainAct.
        shadowOf(login).receiveResult(findIntent, Activity.RESULT_OK, shadowOf(find).getResultIntent());
        waitFinishing(login);
        assertEquals(MainAct.class.getName(), StartJobsTest.nextStarted().getComponent().getClassName());
        // The seeded password is now refused with the wrong-password message, and the new one is
        // accepted.
        assertEquals("密码错误", signInWith(StartJobsTest.PASSWORD));
        assertEquals(null, signInWith("newpass88"));
    }

    @Test
    public void changePasswordFromSettingsSignsOut() throws Exception {
        TestEnv.signIn();
        final MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        // The fourth tab shows the mine page, whose title view exists only after the page is
        // built. Hence the wait before its right-hand button is used to open settings.
        main.findViewById(R.id.tab_ll_04).performClick();
        assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.mine_title) != null;
            }
        }));
        ((BaseTitle) main.findViewById(R.id.mine_title)).getRightLayout().performClick();
        SettingAct setting = start(SettingAct.class, StartJobsTest.nextStarted());
        setting.findViewById(R.id.act_setting_login_pwd_item).performClick();
        ChangePasswordAct change = start(ChangePasswordAct.class, StartJobsTest.nextStarted());

        String code = requestCode(change, R.id.view_check_code_tv);
        type(change, R.id.view_check_code_et, code);
        // As in the forgotten-password flow, the first password leaves the submit button disabled
        // and the second is accepted.
        type(change, R.id.view_find_pwd_et, "short12");
        assertFalse(change.findViewById(R.id.view_find_pwd_success_login_btn).isEnabled());
        type(change, R.id.view_find_pwd_et, "changed99");
        change.findViewById(R.id.view_find_pwd_success_login_btn).performClick();
        waitFinishing(change);
        // A changed password ends the session and returns to the login screen.
        assertFalse(App.getsInstance().isLogin());
        assertEquals(LoginAct.class.getName(), StartJobsTest.nextStarted().getComponent().getClassName());
        assertEquals(null, signInWith("changed99"));
    }

    @Test
    public void setFirstPasswordIsUsedBySignIn() throws Exception {
        TestEnv.signIn();
        SetPwdAct set = Robolectric.buildActivity(SetPwdAct.class).setup().get();
        set.findViewById(R.id.act_set_first_pwd_btn).performClick();
        // Submitting with no password shows a prompt and does not finish.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(set, R.id.act_set_pwd_et, "first2024");
        set.findViewById(R.id.act_set_first_pwd_btn).performClick();
        waitFinishing(set);
        // Signing out first means signInWith proves the new password with a fresh login.
        App.getsInstance().userLogout();
        assertEquals(null, signInWith("first2024"));
    }

    @Test
    public void findPasswordWizardEndsAtLogin() throws Exception {
        TestEnv.signIn();
        FindPwdAct wizard = Robolectric.buildActivity(FindPwdAct.class,
                new Intent().putExtra(FindPwdAct.PHONE_NUMBER, MOBILE)).setup().get();
        // Here the phone step's next button sends the code. The code step then shows the number
        // split into groups of three, four and four digits.
        String code = requestCode(wizard, R.id.view_find_pwd_phone_next_btn);
        assertEquals("138 0000 0000", ((android.widget.TextView) wizard.findViewById(R.id.view_checkcode_phone_tv)).getText().toString());
        wizard.findViewById(R.id.view_checkcode_next_btn).performClick();
        // Next with no code entered is stopped by a toast.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(wizard, R.id.view_check_code_et, code);
        wizard.findViewById(R.id.view_checkcode_next_btn).performClick();
        type(wizard, R.id.view_find_pwd_et, "wizard777");
        wizard.findViewById(R.id.view_find_pwd_reset_submit_btn).performClick();
        final FindPwdAct shown = wizard;
        // The success view appears only after the reset goes through, so this waits until its
        // button is on screen.
        assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View done = shown.findViewById(R.id.view_find_pwd_success_login_btn);
                return done != null && done.isShown();
            }
        }));
        // Resetting through the wizard leaves the user signed out.
        assertFalse(App.getsInstance().isLogin());
        wizard.findViewById(R.id.view_find_pwd_success_login_btn).performClick();
        assertTrue(wizard.isFinishing());
        assertEquals(LoginAct.class.getName(), StartJobsTest.nextStarted().getComponent().getClassName());
        assertEquals(null, signInWith("wizard777"));
    }
}
