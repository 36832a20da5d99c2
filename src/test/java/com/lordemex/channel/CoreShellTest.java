/*
 * Robolectric tests that drive the app's entry and shell screens and check which activity each one
 * starts next: the user guide's pager, the novice guide, MainAct's deep links, tab extra and
 * logout broadcast, the version dialog, and a session that ends on the server. Each test builds
 * real activities and reads started intents through next(), which drains the same queue
 * StartJobsTest uses. The StubServer from TestEnv is shared state: the version test publishes
 * versions on it and restores it in a finally block, and the session test expires sessions on it
 * mid-run.
 */
package com.lordemex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.login.LoginAct;
import com.lordemex.channel.activity.login.NoviceGuideAct;
import com.lordemex.channel.activity.login.userguide.UserGuideAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.app.VersionManager;
import com.lordemex.channel.html.H5Act;
import com.lordemex.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Guides, the main shell (deep link, logout, tab extra), the version check and an ended session. */
@RunWith(RobolectricTestRunner.class)
public class CoreShellTest {

    /**
     * The StubServer that TestEnv hands out; tests change what the app receives by calling
     * publishVersion or expireSessions on it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    /**
     * Reads the next started activity intent through StartJobsTest.nextStarted; callers treat a
     * null as nothing left to read.
     */
    static Intent next() {
        return StartJobsTest.nextStarted();
    }

    /**
     * Class name of the next started activity, or null when none was started, so an assertEquals
     * against an expected name fails instead of throwing.
     */
    static String nextClass() {
        Intent i = next();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void userGuideHasThreePagesAndEnterOpensLoginOrMain() throws Exception {
        // setup() runs create, start and resume, so the pager and its adapter exist before the
        // lookups below.
        final UserGuideAct guide = Robolectric.buildActivity(UserGuideAct.class).setup().get();
        final ViewPager pager = (ViewPager) guide.findViewById(R.id.act_user_guide_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Idling the main looper lets the pager attach its first pages; without it the null check
        // below would pass only because no page is attached yet.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(visibleEnter(pager));
        // Index 2 is the last of the three pages; the jump is made without animation, and the
        // enter image may only turn visible after later looper work, so the check polls.
        pager.setCurrentItem(2, false);
        assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleEnter(pager) != null;
            }
        }));
        visibleEnter(pager).performClick();
        // Signed out, the enter image starts LoginAct.
        assertEquals(LoginAct.class.getName(), nextClass());

        // The same image on the same activity now starts MainAct, so the choice is made at click
        // time from the login state, not when the guide was built.
        TestEnv.signIn();
        visibleEnter(pager).performClick();
        assertEquals(MainAct.class.getName(), nextClass());
    }

    /** The enter button that shows (on the last page). */
    private static View visibleEnter(ViewPager pager) {
        // Only the pages the pager has attached as children are searched, so a page it has not yet
        // built cannot supply the button.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.fragment_user_guide_enter_img);
            if (b != null && b.getVisibility() == View.VISIBLE) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void noviceGuideFinishesAfterItsSevenImages() {
        NoviceGuideAct guide = Robolectric.buildActivity(NoviceGuideAct.class).setup().get();
        View image = guide.findViewById(R.id.act_novice_guide_iv);
        // The loop clicks six times (i runs from 1 to 6), which must leave the guide open; the
        // seventh click below is the one that finishes it.
        for (int i = 1; i < 7; i++) {
            image.performClick();
        }
        assertFalse(guide.isFinishing());
        image.performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void deepLinkLogoutAndTabExtra() throws Exception {
        TestEnv.signIn();
        // The page address is percent-encoded into the url parameter so its own slashes and any
        // '?' stay inside that one parameter of the link.
        String page = server.url() + "h5/news/303";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qingsong://open?type=web&title=news&url=" + Uri.encode(page)));
        // MainAct is built from the link itself, so handling happens during setup and the first
        // started intent is the H5Act.
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class, link).setup();
        Intent h5 = next();
        assertEquals(H5Act.class.getName(), h5.getComponent().getClassName());
        // The url extra must equal the decoded address, not the encoded form that was in the link.
        assertEquals(page, h5.getStringExtra(H5Act.URL));
        // The package manager resolves a bare link with this scheme to MainAct, which shows the
        // manifest declares the filter on it.
        assertEquals(MainAct.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("qingsong://open?type=web")), 0).activityInfo.name);
        // a link that comes while MainAct runs opens its item too
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("qingsong://open?type=web&url=" + Uri.encode(page + "?b"))));
        // The "?b" suffix is appended before encoding, so a second link delivered through
        // onNewIntent is shown to carry its own address rather than reusing the first.
        assertEquals(page + "?b", next().getStringExtra(H5Act.URL));

        // An intent holding only the tab extra selects that page; currPage is a static field on
        // MainAct, read here straight after newIntent.
        controller.newIntent(new Intent().putExtra(MainAct.INIT_ITEM_TYPE, MainAct.PAGE_MAIN_04));
        assertEquals(MainAct.PAGE_MAIN_04, MainAct.currPage);
        assertEquals(View.GONE, controller.get().findViewById(R.id.title).getVisibility());

        // The logout broadcast is only delivered once the looper is idled, which is why the
        // finishing check comes after the idle.
        controller.get().sendBroadcast(new Intent("user_logout_action"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        assertEquals(LoginAct.class.getName(), nextClass());
    }

    /**
     * Waits until the latest dialog is showing; the wait's own result is ignored, so when none
     * ever shows this returns whatever getLatestDialog holds, which is null if no dialog was
     * created at all.
     */
    private Dialog versionDialog() throws Exception {
        TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void versionCheckOffersAndForcesTheUpdate() throws Exception {
        // The try/finally puts the StubServer back to its earlier version and calls
        // VersionManager.showDiss after every run, pass or fail, so tests that follow do not see
        // the published update.
        TestEnv.signIn();
        try {
            Robolectric.buildActivity(MainAct.class).setup();
            // With no newer version published, no dialog is shown.
            assertNull(versionDialog());

            server.publishVersion(8, 1, "2.1.0", "修复若干问题");
            Robolectric.buildActivity(MainAct.class).setup();
            Dialog d = versionDialog();
            assertEquals("发现新版本 2.1.0", ((TextView) d.findViewById(R.id.dialog_version_view_title_tv)).getText().toString());
            // In the first published version the later button is shown, and clicking it closes the
            // dialog, leaving the app usable.
            assertTrue(d.findViewById(R.id.dialog_version_view_lift_btn).isShown());
            d.findViewById(R.id.dialog_version_view_lift_btn).performClick();
            assertFalse(d.isShowing());

            // The second argument changes from 1 to 8 here; with it the dialog hides the later
            // button and cannot be cancelled.
            server.publishVersion(9, 8, "3.0.0", "必须升级");
            Robolectric.buildActivity(MainAct.class).setup();
            d = versionDialog();
            assertEquals("必须升级", ((TextView) d.findViewById(R.id.dialog_version_view_desc_tv)).getText().toString());
            assertEquals(View.GONE, d.findViewById(R.id.dialog_version_view_lift_btn).getVisibility());
            assertFalse(shadowOf(d).isCancelable());
        } finally {
            server.publishVersion(7, 1, "2.0.1", "");
            VersionManager.showDiss();
        }
    }

    @Test
    public void endedSessionSignsOutToLogin() throws Exception {
        TestEnv.signIn();
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
        // Sessions expire only after MainAct is up, so it is the request made by the tab click
        // that meets the ended session.
        server.expireSessions();
        controller.get().findViewById(R.id.tab_ll_04).performClick();
        // A one-element array lets the anonymous Callable keep the intent it finds, since locals
        // it captures must be final.
        final Intent[] exist = new Intent[1];
        assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll drains one started intent; any intent without the EXIST flag is read
                // and dropped.
                Intent i = next();
                if (i != null && i.getBooleanExtra(MainAct.EXIST, false)) {
                    exist[0] = i;
                }
                return exist[0] != null;
            }
        }));
        assertFalse(App.getsInstance().isLogin());
        // Handing that intent back as a new intent, as the framework would to the running MainAct,
        // is what finishes it and starts LoginAct.
        controller.newIntent(exist[0]);
        assertTrue(controller.get().isFinishing());
        assertEquals(LoginAct.class.getName(), nextClass());
    }
}
