package com.lordemex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.friend.newfriend.MyQrCodeAct;
import com.lordemex.channel.activity.friend.newfriend.QrCodeScanAct;
import com.lordemex.channel.activity.friend.team.TeamAct;
import com.lordemex.channel.activity.login.LoginAct;
import com.lordemex.channel.activity.mall.goods.GoodsAct;
import com.lordemex.channel.activity.mall.order.ConfirmOrderAct;
import com.lordemex.channel.activity.mall.order.OrderListAct;
import com.lordemex.channel.activity.mine.HomePageV2Act;
import com.lordemex.channel.activity.mine.wallet.WalletWithdrawAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.db.DBManager;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.html.PDFReadAct;
import com.lordemex.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** H5Act with its web view and the JS bridge that pages call (InJavaScript.todo). */
@RunWith(RobolectricTestRunner.class)
public class CoreH5Test {

    /**
     * The StubServer; its url() is the base of every page and file loaded here.
     */
    private StubServer server;

    /** Signed in, MainAct's version check has put the server's allowedHost into the white list. */
    @Before
    public void setUp() throws Exception {
        TestEnv.signIn();
        server = TestEnv.server();
        Robolectric.buildActivity(MainAct.class).setup();
        // idleUntil keeps running queued work until the host appears. If the version check never
        // adds it, every test in the class fails here.
        assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DBManager.whiteUrl.contains("127.0.0.1");
            }
        }));
    }

    /** Opens H5Act as its callers do (url, title); the storage permission request it makes is passed over. */
    static H5Act open(String url, String title) {
        Intent intent = new Intent().putExtra(H5Act.URL, url);
        // The title extra is added only when one is given. Without it the screen sets its own
        // title, which the refused case reads as the error title.
        H5Act act = Robolectric.buildActivity(H5Act.class, title == null ? intent : intent.putExtra(H5Act.TITLE, title)).setup().get();
        // Every intent started while opening, such as the permission request, is drained. That way
        // the test's next call to next() sees only what its own action starts.
        while (next() != null) {
            continue;
        }
        return act;
    }

    static String lastLoaded(H5Act act) {
        // The shadow WebView records each loadUrl, and bridge replies are loaded as javascript:
        // URLs. This returns the page URL before any reply, the latest reply after one, and null
        // when nothing was ever loaded.
        return shadowOf((WebView) act.xWebView.getWebView().getView()).getLastLoadedUrl();
    }

    static String title(H5Act act) {
        return ((BaseTitle) act.findViewById(R.id.title)).getTitleText().getText().toString();
    }

    /** Plays the page: calls App.todo, idles, returns the reply the app loaded into the page. */
    static String todo(H5Act act, String json) throws Exception {
        // Calls the bridge entry directly, then runs the main looper so that work posted there
        // finishes. If an action loads nothing, the value returned is the previous load, so only
        // actions that answer the page can be judged by it.
        act.xWebView.javaScript.todo(json);
        shadowOf(Looper.getMainLooper()).idle();
        return lastLoaded(act);
    }

    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = c.getInputStream();
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token; an empty body makes Scanner.next throw.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return body;
    }

    static Intent next() {
        // Returns the next intent started by any activity, or null once none remain.
        return StartJobsTest.nextStarted();
    }

    @Test
    public void seedPagesLoadAndOtherHostsAreRefused() throws Exception {
        // The signed-in user's card URL must load as given and under the given title. Fetching it
        // and other seeded URLs over HTTP shows that the server serves their seeded content.
        String card = App.getsInstance().getUser_2().share_url;
        H5Act act = open(card, "页面");
        assertEquals(card, lastLoaded(act));
        assertEquals("页面", title(act));
        assertTrue(get(card).contains("李青松的名片"));
        assertTrue(get(server.url() + "h5/policy/403").contains("客户张先生的青松安心医疗险已生效"));
        assertTrue(get(App.getsInstance().getUser_2().team_url).contains("青松保险北京分公司"));

        // A host outside the white list loads nothing, gets the error title and shows the default
        // view.
        H5Act refused = open("https://pages.other.example/x", null);
        assertNull(lastLoaded(refused));
        assertEquals("错误", title(refused));
        assertEquals(View.VISIBLE, refused.findViewById(R.id.default_view).getVisibility());
    }

    @Test
    public void navigationActionsOpenTheirScreens() throws Exception {
        H5Act act = open(server.url() + "h5/news/301", null);
        // goTabNav passes its index as a byte extra, so args "3" must arrive as byte 3. The reply
        // calls the named callback with code 1.
        String reply = todo(act, "{\"action\":\"goTabNav\",\"args\":\"3\",\"callback\":\"onNav\"}");
        assertTrue(reply, reply.startsWith("javascript:onNav(") && reply.contains("\"code\":1"));
        Intent i = next();
        assertEquals(MainAct.class.getName(), i.getComponent().getClassName());
        assertEquals(3, i.getByteExtra(MainAct.INIT_ITEM_TYPE, (byte) 0));

        todo(act, "{\"action\":\"goUserPage\",\"args\":\"10002\"}");
        i = next();
        assertEquals(HomePageV2Act.class.getName(), i.getComponent().getClassName());
        assertEquals("10002", i.getStringExtra("EXTRA_USER_ID"));
        todo(act, "{\"action\":\"goGoodsPage\",\"args\":\"201\"}");
        i = next();
        assertEquals(GoodsAct.class.getName(), i.getComponent().getClassName());
        assertEquals("201", ((Goods) i.getSerializableExtra("goods")).id);

        // Without goodsId the reply carries an error and no screen starts. With it, the buy count
        // arrives as an int extra next to the goods id.
        reply = todo(act, "{\"action\":\"addOrder\",\"args\":{\"buyNum\":2}}");
        assertTrue(reply, reply.contains("goods id is null"));
        assertNull(next());
        todo(act, "{\"action\":\"addOrder\",\"args\":{\"goodsId\":\"201\",\"buyNum\":2}}");
        i = next();
        assertEquals(ConfirmOrderAct.class.getName(), i.getComponent().getClassName());
        assertEquals("201", i.getStringExtra(ConfirmOrderAct.EXTRA_GOODS_ID));
        assertEquals(2, i.getIntExtra(ConfirmOrderAct.EXTRA_GOODS_BUY_NUM, 0));

        // Actions that take no args, each paired with the screen it must start; the action name
        // serves as the failure message.
        Object[][] plain = {{"goOrderList", OrderListAct.class}, {"scanCode", QrCodeScanAct.class},
                {"showQrcode", MyQrCodeAct.class}, {"goWallet", WalletWithdrawAct.class}};
        for (Object[] p : plain) {
            todo(act, "{\"action\":\"" + p[0] + "\"}");
            assertEquals((String) p[0], ((Class<?>) p[1]).getName(), next().getComponent().getClassName());
        }
        todo(act, "{\"action\":\"goTeam\",\"args\":\"2\"}");
        assertEquals(TeamAct.class.getName(), next().getComponent().getClassName());
        // goTeam starts the team screen and also finishes the web page.
        assertTrue(act.isFinishing());
    }

    @Test
    public void pageActionsAnswerThePage() throws Exception {
        H5Act act = open(server.url() + "h5/news/302", null);
        String reply = todo(act, "{\"action\":\"getUserInfo\",\"callback\":\"onUser\"}");
        assertTrue(reply, reply.contains("李青松") && reply.contains("\"mobile\":\"13800000000\""));
        reply = todo(act, "{\"action\":\"version\"}");
        // With no callback named, the reply goes to appCall.
        assertTrue(reply, reply.startsWith("javascript:appCall(") && reply.contains("\"versionName\":\"2.0.1\""));
        todo(act, "{\"action\":\"setWebTitle\",\"args\":\"免赔额解读\"}");
        assertEquals("免赔额解读", title(act));

        // share needs a title: without one the page gets an error and no dialog opens.
        reply = todo(act, "{\"action\":\"share\",\"args\":{\"content\":\"c\"}}");
        assertTrue(reply, reply.contains("share title is null"));
        assertNull(ShadowDialog.getLatestDialog());
        todo(act, "{\"action\":\"share\",\"args\":{\"title\":\"免赔额\",\"url\":\"" + server.url() + "h5/news/302\"}}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        reply = todo(act, "{\"action\":\"noSuchAction\"}");
        // Unknown actions answer with code -1.
        assertTrue(reply, reply.contains("\"code\":-1"));
        todo(act, "{\"action\":\"logout\"}");
        assertFalse(App.getsInstance().isLogin());
        // signing in again from the page answers the page, with no MainAct over it
        todo(act, "{\"action\":\"goLogin\",\"callback\":\"onLogin\"}");
        // The first intent is the login screen; the ones after it come from the logout and are
        // dropped.
        Intent toLogin = next();
        while (next() != null) {
            continue; // MainAct's answer to the logout
        }
        LoginAct login = Robolectric.buildActivity(LoginAct.class, toLogin).setup().get();
        // codeLogin returns null when sign-in succeeds, and the login screen then ends with
        // RESULT_OK. That result is passed back to the web page by hand so it can answer the
        // callback waiting since goLogin.
        assertNull(StartJobsTest.codeLogin(login, true));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(act).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        reply = lastLoaded(act);
        assertTrue(reply, reply.startsWith("javascript:onLogin(") && reply.contains("\"code\":1"));
        todo(act, "{\"action\":\"goback\"}");
        assertTrue(act.isFinishing());
    }

    @Test
    public void locationFromTheStartReachesThePage() throws Exception {
        // Permissions and a simulated GPS fix are set before MainAct starts, because the page is
        // expected to receive the location taken during that start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        Robolectric.buildActivity(MainAct.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        String reply = todo(open(server.url() + "h5/news/301", null), "{\"action\":\"getLocation\",\"callback\":\"onLoc\"}");
        // The coordinates reach the page as quoted strings, not as numbers.
        assertTrue(reply, reply.contains("\"lat\":\"39.9042\"") && reply.contains("\"lng\":\"116.4074\""));
    }

    @Test
    public void pdfLinkOpensTheFileFromTheStandIn() throws Exception {
        H5Act act = open(server.url() + "h5/product/101", null);
        WebView web = (WebView) act.xWebView.getWebView().getView();
        String pdf = server.url() + "h5/doc/clause-101.pdf";
        // The link is given to the web view client directly, as a tap on it would be. The file is
        // fetched before the reader starts, so the reader's intent is polled for.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pdf);
        // A one-element array lets the anonymous Callable hand back the intent it took.
        final Intent[] read = new Intent[1];
        assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                read[0] = next();
                return read[0] != null;
            }
        }));
        assertEquals(PDFReadAct.class.getName(), read[0].getComponent().getClassName());
        File file = new File(read[0].getStringExtra(PDFReadAct.EXTRA_PDF_PATH));
        assertEquals("clause-101.pdf", file.getName());
        // ISO-8859-1 maps every byte to one char, so the binary PDF can be searched for its text
        // without decoding errors.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("Qingsong medical insurance clauses"));
        Robolectric.buildActivity(PDFReadAct.class, read[0]).setup();
        assertNull(ShadowToast.getTextOfLatestToast());

        // A path that does not exist gets the open-failed toast, while the downloaded file above
        // opened with none.
        Robolectric.buildActivity(PDFReadAct.class, new Intent().putExtra(PDFReadAct.EXTRA_PDF_PATH, file.getPath() + ".gone")).setup();
        assertEquals("文件打开失败", ShadowToast.getTextOfLatestToast());
    }
}
