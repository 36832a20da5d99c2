/*
 * Robolectric tests for the Mine screens that a web page opens through the InJavaScript bridge:
 * someone's card in HomePageV2Act, and real-name auth in AuthAct and then AuthImgAct. bridge hosts
 * the bridge in a bare Activity and feeds it a JSON command. It then uses MineJobsTest.follow to
 * build the screen that the command started, from that screen's intent. The polling, image picking
 * and permission helpers all come from MineJobsTest. Every test signs in first, and results
 * between screens are passed by hand with receiveResult.
 */
package com.lordemex.channel;

import static com.lordemex.channel.MineJobsTest.follow;
import static com.lordemex.channel.MineJobsTest.grantStorage;
import static com.lordemex.channel.MineJobsTest.pickAndCrop;
import static com.lordemex.channel.MineJobsTest.pickOption;
import static com.lordemex.channel.MineJobsTest.nextStarted;
import static com.lordemex.channel.MineJobsTest.waitFor;
import static com.lordemex.channel.MineJobsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.friend.newfriend.MyQrCodeAct;
import com.lordemex.channel.activity.mine.HomePageV2Act;
import com.lordemex.channel.activity.mine.MyProfileAct;
import com.lordemex.channel.activity.mine.auth.AuthAct;
import com.lordemex.channel.activity.mine.auth.AuthImgAct;
import com.lordemex.channel.html.InJavaScript;
import com.lordemex.channel.html.XWebView;
import com.lordemex.channel.view.image.ImageViewer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The Mine screens that pages open through the JS bridge: the card, real-name auth and share app. */
@RunWith(RobolectricTestRunner.class)
public class MineBridgeJobsTest {

    /**
     * Signs in before each test, so the bridge opens the signed-in agent's screens.
     */
    @Before
    public void setUp() throws Exception {
        TestEnv.signIn();
    }

    /** Plays a page calling the bridge with action and args; returns the screen it starts. */
    static <T extends Activity> T bridge(String action, String args, Class<T> screen) throws Exception {
        // A plain Activity is enough to host the bridge; it stands for the page that the call
        // comes from.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Drops any start that is already recorded, so follow reads only the one made by the
        // bridge call.
        nextStarted();
        // The command is built as a JSON string. args is quoted as a string value, or written as
        // JSON null when absent; for example, goUserPage with 10001 gives
        // {"action":"goUserPage","callback":"cb","args":"10001"}.
        new InJavaScript(page, new XWebView(page)).todo("{\"action\":\"" + action + "\",\"callback\":\"cb\",\"args\":"
                + (args == null ? "null" : "\"" + args + "\"") + "}");
        return follow(screen);
    }

    /** Installs WeChat on the host, so shares reach it. */
    static void installWeChat() {
        // A PackageInfo that holds only the package name, registered with Robolectric's package
        // manager, is enough for code that checks whether the app is installed to find it.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /**
     * On the signed-in agent's own card, the button shares a card link to WeChat, and the title's
     * right-hand action opens the profile editor. Coming back from the editor with RESULT_OK
     * reloads the card.
     */
    @Test
    public void ownCardSharesAndEdits() throws Exception {
        final HomePageV2Act card = bridge("goUserPage", "10001", HomePageV2Act.class);
        waitForText(card.findViewById(R.id.title), "我的名片");
        assertEquals("李青松", ((TextView) card.findViewById(R.id.view_customer_name)).getText().toString());
        assertEquals("审核中", ((TextView) card.findViewById(R.id.act_profile_acth_tv)).getText().toString());

        installWeChat();
        // The share button opens a dialog; its WeChat option starts an intent aimed at that
        // package whose text carries the card's h5 link.
        card.findViewById(R.id.act_profile_share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_wx).performClick();
        Intent wx = nextStarted();
        assertEquals("com.tencent.mm", wx.getPackage());
        assertTrue(wx.getStringExtra(Intent.EXTRA_TEXT), wx.getStringExtra(Intent.EXTRA_TEXT).contains("h5/card/10001"));

        ((BaseTitle) card.findViewById(R.id.title)).getRightLayout().performClick();
        Intent edit = nextStarted();
        assertEquals(MyProfileAct.class.getName(), edit.getComponent().getClassName());
        // the editor saved: the card reloads what the stand-in holds now
        ((TextView) card.findViewById(R.id.view_customer_name)).setText("");
        // The name was blanked first, so waitForText can only pass if the RESULT_OK delivered here
        // makes the card reload its data.
        shadowOf(card).receiveResult(edit, Activity.RESULT_OK, null);
        waitForText(card.findViewById(R.id.view_customer_name), "李青松");
    }

    /**
     * On another member's card, the same button starts a chat instead of a share, the QR code icon
     * opens MyQrCodeAct, and the card's images open a pager that starts at the tapped picture.
     */
    @Test
    public void anothersCardChatsAndOpensQrAndImages() throws Exception {
        final HomePageV2Act card = bridge("goUserPage", "10002", HomePageV2Act.class);
        final LinearLayout images = (LinearLayout) card.findViewById(R.id.act_profile_img_layout);
        // The card adds its image views after loading, so the test waits until both are present.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return images.getChildCount() == 2;
            }
        });
        assertEquals("王明的名片", ((BaseTitle) card.findViewById(R.id.title)).getTitleText().getText().toString());
        assertEquals("已认证", ((TextView) card.findViewById(R.id.act_profile_acth_tv)).getText().toString());
        assertEquals("发信息", ((TextView) card.findViewById(R.id.act_profile_share_btn)).getText().toString());

        // The chat screen is started asynchronously, and other starts may be queued in front of
        // it. Each poll takes one intent off the queue until one is the chatting activity for
        // member 10002.
        card.findViewById(R.id.act_profile_share_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent chat = nextStarted();
                return chat != null && chat.getComponent().getClassName().endsWith("WxChattingActivity")
                        && chat.toUri(0).contains("10002");
            }
        });

        card.findViewById(R.id.act_home_page_qr_code_iv).performClick();
        assertEquals(MyQrCodeAct.class.getName(), nextStarted().getComponent().getClassName());

        // the image viewer opens at the tapped picture, and pages to the other
        images.getChildAt(1).performClick();
        // The second image (index 1) was tapped, so the viewer opens on page 1 of 2.
        ImageViewer viewer = follow(ImageViewer.class);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // Running the main looper's pending tasks lets the page change settle before the current
        // item is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(viewer.getSupportFragmentManager().getFragments().size() > 0);
    }

    /**
     * Polls until the latest toast matches exactly; used where the toast follows a request and is
     * not shown at once.
     */
    static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Picks, crops and uploads one side of the ID card; waits until its "上传中" label goes. */
    private static void uploadSide(final AuthImgAct act, int image, final int label) throws Exception {
        // The first click and choice of the gallery option only ask for storage. grantStorage
        // answers that request, and a second click and choice then start the gallery request with
        // code 18, which pickAndCrop plays through. The side is done when its upload label turns
        // INVISIBLE.
        act.findViewById(image).performClick();
        pickOption(1);
        grantStorage(act);
        act.findViewById(image).performClick();
        pickOption(1);
        pickAndCrop(act, 18);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return act.findViewById(label).getVisibility() == View.INVISIBLE;
            }
        });
    }

    /**
     * Real-name auth: an ID number that is too short is rejected, a valid one is saved in upper
     * case, then both ID card images are uploaded through AuthImgAct, and its result sets the auth
     * screen to show that the card is being reviewed.
     */
    @Test
    public void realNameAuthSubmitsNameAndIdThenBothImages() throws Exception {
        final AuthAct auth = bridge("goAuth", null, AuthAct.class);
        final TextView name = (TextView) auth.findViewById(R.id.act_auth_item_true_name);
        // The stored name appears once the screen has loaded; the editor is opened only after
        // that.
        waitForText(name, "李青松");
        auth.findViewById(R.id.act_auth_account_re).performClick();
        assertEquals(View.VISIBLE, auth.findViewById(R.id.act_auth_submit_btn).getVisibility());
        ((EditText) auth.findViewById(R.id.act_auth_account_true_name_et)).setText("李松");
        ((EditText) auth.findViewById(R.id.act_auth_account_id_card_et)).setText("11010519900101");
        // A 14-digit ID number fails the format check, and a toast reports it.
        auth.findViewById(R.id.act_auth_submit_btn).performClick();
        waitForToast("身份证号码格式错误");
        ((EditText) auth.findViewById(R.id.act_auth_account_id_card_et)).setText("11010519900101123x");
        // An 18-character number that ends in a lowercase x is accepted. The screen shows it with
        // the x in upper case, and the card row still asks for an upload.
        auth.findViewById(R.id.act_auth_submit_btn).performClick();
        waitForText(name, "李松");
        assertEquals("11010519900101123X", ((TextView) auth.findViewById(R.id.act_auth_item_id_card)).getText().toString());
        assertEquals("点击上传", ((TextView) auth.findViewById(R.id.act_auth_account_card_info_tv)).getText().toString());

        // The card row starts AuthImgAct for a result; the test builds it from that recorded
        // intent, so it can hand the result back to auth later.
        auth.findViewById(R.id.act_auth_item_layout_03).performClick();
        ShadowActivity.IntentForResult toImages = shadowOf(auth).getNextStartedActivityForResult();
        final AuthImgAct images = Robolectric.buildActivity(AuthImgAct.class, toImages.intent).setup().get();
        // The image views get their click listeners only after the screen has loaded, so the test
        // waits before tapping them.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return images.findViewById(R.id.act_auth_front_iv).hasOnClickListeners();
            }
        });
        uploadSide(images, R.id.act_auth_front_iv, R.id.act_auth_front_tv);
        // Submitting with only the front uploaded is rejected at once, with a toast asking for the
        // back.
        images.findViewById(R.id.act_auth_submit_btn).performClick();
        assertEquals("请上传身份证反面", ShadowToast.getTextOfLatestToast());
        uploadSide(images, R.id.act_auth_back_iv, R.id.act_auth_back_tv);
        images.findViewById(R.id.act_auth_submit_btn).performClick();
        // A complete submit finishes AuthImgAct; its result code is then passed on to auth by
        // hand.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return images.isFinishing();
            }
        });
        shadowOf(auth).receiveResult(toImages.intent, shadowOf(images).getResultCode(), null);
        // auth reacts to that result by showing the card as under review.
        waitForText(auth.findViewById(R.id.act_auth_account_card_info_tv), "证件审核中");
    }
}
