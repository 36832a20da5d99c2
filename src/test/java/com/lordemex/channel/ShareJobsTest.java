/*
 * Drives the share dialog in two ways: a web page's share request through InJavaScript, and the
 * invite button that ContactsAdapter builds for a contact. The bridge answers the page by loading
 * a javascript:callback(...) URL, which loaded() reads back through the WebView's shadow. Each
 * step takes the dialog from ShadowDialog and the sent intent from nextStarted, so the checks are
 * on what the app hands to Android.
 */
package com.lordemex.channel;

import static com.lordemex.channel.NewsJobsTest.nextStarted;
import static com.lordemex.channel.NewsJobsTest.waitFor;
import static com.lordemex.channel.NewsJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.green.dao.Contacts;
import com.lordemex.channel.activity.friend.newfriend.ContactsAdapter;
import com.lordemex.channel.app.App;
import com.lordemex.channel.html.InJavaScript;
import com.lordemex.channel.html.XWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.Callable;

/** The share dialog: WeChat and Moments through the Umeng stand-in, and SMS to a contact. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    @Before
    public void setUp() throws Exception {
        // Both tests need a signed-in user; the invite text ends with that user's invite_url.
        TestEnv.signIn();
    }

    private static String loaded(XWebView web) {
        // The view is cast to WebView, whose shadow records the last URL loaded; it is null until
        // the bridge answers.
        return shadowOf((WebView) web.getWebView().getView()).getLastLoadedUrl();
    }

    @Test
    public void pageSharesToMomentsAndIsCalledBack() throws Exception {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // With com.tencent.mm installed, the dialog shows its WeChat items.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        final XWebView web = new XWebView(page);
        InJavaScript bridge = new InJavaScript(page, web);

        // no title: the page hears of it and no dialog opens
        bridge.todo("{\"action\":\"share\",\"callback\":\"onShare\",\"args\":{\"content\":\"保障全面\"}}");
        // Runs the looper until the bridge loads its answer.
        TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded(web) != null;
            }
        });
        // Without a title, the callback carries an error naming the missing share title, and no
        // dialog opens.
        assertTrue(loaded(web), loaded(web).startsWith("javascript:onShare(") && loaded(web).contains("share title is null"));
        assertNull(ShadowDialog.getLatestDialog());

        String url = TestEnv.server().url() + "h5/product/101";
        bridge.todo("{\"action\":\"share\",\"callback\":\"onShare\",\"args\":{\"title\":\"青松安心医疗险\","
                + "\"content\":\"住院医疗最高报销600万\",\"url\":\"" + url + "\"}}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A page share shows the WeChat row and hides SMS.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_share_wx).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_share_sms).getVisibility());
        // The dialog_share_wx_f item must send an ACTION_SEND to the com.tencent.mm package, with
        // the content and the link in its text.
        dialog.findViewById(R.id.dialog_share_wx_f).performClick();
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("住院医疗最高报销600万") && text.contains(url));
        waitToast("分享成功啦");
        // After a successful share the callback is loaded again with code 1, so the test waits for
        // that later answer.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded(web).contains("\"code\":1");
            }
        });
        assertTrue(loaded(web), loaded(web).startsWith("javascript:onShare("));
    }

    @Test
    public void contactInviteGoesBySmsWithTextAndLink() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContactsAdapter adapter = new ContactsAdapter(host);
        Contacts contact = new Contacts(null, "10001", null, "刘洋", null, "13912345678", null, "L", "ly", false, -1);
        adapter.setFriends(Collections.singletonList(contact));
        // getView builds a fresh row each time, which is why it is called again after the contact
        // changes.
        Button invite = (Button) adapter.getView(0, null, new ListView(host)).findViewById(R.id.item_contact_status_btn);
        assertEquals("邀请", invite.getText().toString());
        invite.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Opened from a contact, the dialog hides WeChat and offers SMS.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_share_wx).getVisibility());
        dialog.findViewById(R.id.dialog_share_sms).performClick();
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to the contact's number through an smsto: URI, and its body must end with a
        // space and the signed-in user's invite_url.
        assertEquals("smsto:13912345678", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.startsWith("我正在武曲星赚大钱") && body.endsWith(" " + App.getsInstance().getUser_2().invite_url));

        // a contact with no number: the SMS share has nowhere to go
        contact.setUserMobile("");
        invite = (Button) adapter.getView(0, null, new ListView(host)).findViewById(R.id.item_contact_status_btn);
        invite.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_sms).performClick();
        // With an empty number no intent starts, and a failure toast shows instead.
        assertNull(nextStarted());
        waitToast("分享失败啦");
    }
}
