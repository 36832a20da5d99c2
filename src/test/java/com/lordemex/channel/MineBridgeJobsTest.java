package com.lordemex.channel;

import static com.lordemex.channel.MineJobsTest.follow;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.friend.newfriend.MyQrCodeAct;
import com.lordemex.channel.activity.mine.HomePageV2Act;
import com.lordemex.channel.activity.mine.MyProfileAct;
import com.lordemex.channel.html.InJavaScript;
import com.lordemex.channel.html.XWebView;
import com.lordemex.channel.view.image.ImageViewer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The Mine screens that pages open through the JS bridge: the card, real-name auth and share app. */
@RunWith(RobolectricTestRunner.class)
public class MineBridgeJobsTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.signIn();
    }

    /** Plays a page calling the bridge with action and args; returns the screen it starts. */
    static <T extends Activity> T bridge(String action, String args, Class<T> screen) throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        nextStarted();
        new InJavaScript(page, new XWebView(page)).todo("{\"action\":\"" + action + "\",\"callback\":\"cb\",\"args\":"
                + (args == null ? "null" : "\"" + args + "\"") + "}");
        return follow(screen);
    }

    /** Installs WeChat on the host, so shares reach it. */
    static void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    @Test
    public void ownCardSharesAndEdits() throws Exception {
        final HomePageV2Act card = bridge("goUserPage", "10001", HomePageV2Act.class);
        waitForText(card.findViewById(R.id.title), "我的名片");
        assertEquals("李青松", ((TextView) card.findViewById(R.id.view_customer_name)).getText().toString());
        assertEquals("审核中", ((TextView) card.findViewById(R.id.act_profile_acth_tv)).getText().toString());

        installWeChat();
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
        shadowOf(card).receiveResult(edit, Activity.RESULT_OK, null);
        waitForText(card.findViewById(R.id.view_customer_name), "李青松");
    }

    @Test
    public void anothersCardChatsAndOpensQrAndImages() throws Exception {
        final HomePageV2Act card = bridge("goUserPage", "10002", HomePageV2Act.class);
        final LinearLayout images = (LinearLayout) card.findViewById(R.id.act_profile_img_layout);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return images.getChildCount() == 2;
            }
        });
        assertEquals("王明的名片", ((BaseTitle) card.findViewById(R.id.title)).getTitleText().getText().toString());
        assertEquals("已认证", ((TextView) card.findViewById(R.id.act_profile_acth_tv)).getText().toString());
        assertEquals("发信息", ((TextView) card.findViewById(R.id.act_profile_share_btn)).getText().toString());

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
        ImageViewer viewer = follow(ImageViewer.class);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(viewer.getSupportFragmentManager().getFragments().size() > 0);
    }
}
