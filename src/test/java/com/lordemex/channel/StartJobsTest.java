/*
 * Checks the launch and sign-in against the StubServer: SplashAct's timed hand-off, SMS-code and
 * password login on LoginAct, and the Mall feed on MainAct. launch() idles the main looper in two
 * steps, so the hand-off has to fire after 1400 ms and by 1600 ms of looper time. codeLogin fills
 * the phone, asks for a code, reads it back from the server, signs in and returns whatever
 * activity started. launchSignedInShowsMainOnTheMallTab calls it before launching, so the splash
 * sees a signed-in user. Each nextStarted() call consumes one intent, so each read sees only what
 * started since the last one.
 */
package com.lordemex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.login.LoginAct;
import com.lordemex.channel.activity.login.SplashAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.AutoItem;
import com.lordemex.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The start: the launcher, both ways of signing in, and the Mall tab's feed. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * The pair that passwordLoginNeedsThePassword expects the server to accept; codeLogin uses
     * MOBILE as well.
     */
    static final String MOBILE = "13800000000";
    static final String PASSWORD = "qs123456";

    private StubServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    /**
     * Pops the next recorded started-activity intent, or null if there is none.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Intent launch() {
        Activity splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        Intent early = nextStarted();
        // The message prints the early intent if there is one, so a failure shows what opened too
        // soon.
        assertNull(early == null ? null : early.toString(), early);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // By 1600 ms the splash has finished and started the next screen.
        assertTrue(splash.isFinishing());
        return nextStarted();
    }

    @Test
    public void launchSignedOutShowsLogin() {
        assertEquals(LoginAct.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        // The splash is backed out of and destroyed before its delay runs out, and nothing may
        // start in the following 1600 ms.
        ActivityController<SplashAct> splash = Robolectric.buildActivity(SplashAct.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNull(nextStarted());
    }

    /** Signs in on LoginAct with the SMS code; returns the activity it starts next, or null. */
    static Intent codeLogin(final LoginAct login, boolean rightCode) throws Exception {
        ((EditText) login.findViewById(R.id.act_login_phone_et)).setText(MOBILE);
        // The field groups the digits as 3-4-4, so 13800000000 shows as 138 0000 0000.
        assertEquals("138 0000 0000", ((EditText) login.findViewById(R.id.act_login_phone_et)).getText().toString());
        login.findViewById(R.id.act_login_code_tv).performClick();
        assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码发送成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        String code = TestEnv.server().codeFor(MOBILE);
        ((EditText) login.findViewById(R.id.act_login_code_et)).setText(rightCode ? code : code.equals("0000") ? "1111" : "0000");
        assertTrue(login.findViewById(R.id.act_login_btn).isEnabled());
        // The toast count taken before clicking lets the wait end on a new toast, such as an
        // error, as well as on finishing.
        final int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.act_login_btn).performClick();
        TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing() || ShadowToast.shownToastCount() > toasts;
            }
        });
        // Null when login only showed a toast and started nothing.
        return nextStarted();
    }

    @Test
    public void codeLoginOpensMainWithTheFeed() throws Exception {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        Intent next = codeLogin(login, true);
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
        assertTrue(App.getsInstance().isLogin());
        assertEquals(MOBILE, App.getsInstance().getUser_2().mobile);

        final MainAct main = Robolectric.buildActivity(MainAct.class, next).setup().get();
        final ListView feed = ((PullToRefreshListView) main.findViewById(R.id.fragment_mall_lv)).getRefreshableView();
        assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed.getAdapter() != null && feed.getAdapter().getCount() > 0;
            }
        }));
        assertTrue(TestEnv.shownText(feed).contains("青松安心医疗险"));
    }

    @Test
    public void wrongCodeStaysOnLogin() throws Exception {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        assertNull(codeLogin(login, false));
        assertFalse(login.isFinishing());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(App.getsInstance().isLogin());
    }

    @Test
    public void passwordLoginNeedsThePassword() throws Exception {
        final LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        login.findViewById(R.id.act_login_type_btn).performClick();
        ((EditText) login.findViewById(R.id.act_login_phone_et)).setText(MOBILE);
        // In password mode the button stays disabled until a password is typed.
        assertFalse(login.findViewById(R.id.act_login_btn).isEnabled());
        ((EditText) login.findViewById(R.id.act_login_pwd_et)).setText(PASSWORD);
        assertTrue(login.findViewById(R.id.act_login_btn).isEnabled());
        login.findViewById(R.id.act_login_btn).performClick();
        assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        }));
        assertEquals(MainAct.class.getName(), nextStarted().getComponent().getClassName());
        // After a password login the app records login type 1.
        assertEquals(1, App.getsInstance().getLoginType());
    }

    @Test
    public void launchSignedInShowsMainOnTheMallTab() throws Exception {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        // Signs in first, so the launch runs with a saved signed-in user.
        codeLogin(login, true);
        Intent next = launch();
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
        MainAct main = Robolectric.buildActivity(MainAct.class, next).setup().get();
        // The Mall list being shown means MainAct opened on the Mall tab.
        assertTrue(main.findViewById(R.id.fragment_mall_lv).isShown());
    }
}
