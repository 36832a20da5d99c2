/*
 * Covers the Mall tab's mixed feed in MainAct: which row types it shows, how a tap routes by each
 * item's action type, the × close marks with their three lifetimes, pull to refresh, the publish
 * button and the timed rush row. openMall builds MainAct, drains the intents started on launch and
 * waits until the feed holds rows past its header. position, close, tagged and tap work on the
 * adapter's items and on freshly drawn row views. StartJobsTest.nextStarted reads back the screens
 * that taps start. The rush test moves the main looper's clock with idleFor and sleeps real time
 * for the row's timer thread.
 */
package com.lordemex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.friend.HomepageAct;
import com.lordemex.channel.activity.friend.myfriend.FriendListAct;
import com.lordemex.channel.activity.login.LoginAct;
import com.lordemex.channel.activity.mall.MallListAct;
import com.lordemex.channel.activity.mall.goods.GoodsAct;
import com.lordemex.channel.activity.mall.insurance.InsuranceListAct;
import com.lordemex.channel.activity.mall.order.OrderDetailAct;
import com.lordemex.channel.activity.mall.publish.GoodsPublishAct;
import com.lordemex.channel.activity.mine.wallet.AccountLogAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.AutoItem;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.utils.PreferencesUtil;
import com.lordemex.channel.view.TimerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/** The Mall tab: the feed's row types, pull to refresh, the close marks and the publish button. */
@RunWith(RobolectricTestRunner.class)
public class MallJobsTest {

    /**
     * These fields are reset by each openMall call, so they always point at the latest MainAct and
     * its feed.
     */
    private MainAct main;
    private PullToRefreshListView pull;
    private ListView feed;

    @Before
    public void setUp() throws Exception {
        TestEnv.signIn();
        openMall();
    }

    /** Opens MainAct on the Mall tab and waits for the feed. */
    private void openMall() throws Exception {
        main = Robolectric.buildActivity(MainAct.class).setup().get();
        // Draining every queued intent leaves the queue empty, so later nextStarted calls return
        // only what the test's own taps start.
        while (StartJobsTest.nextStarted() != null) {
            continue; // its start asks for the location permission
        }
        pull = (PullToRefreshListView) main.findViewById(R.id.fragment_mall_lv);
        feed = pull.getRefreshableView();
        assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must exceed the header count, which means at least one real feed item
                // has loaded, not just the header.
                return feed.getAdapter() != null && feed.getAdapter().getCount() > feed.getHeaderViewsCount();
            }
        }));
    }

    /** The feed's row with this id, or -1. */
    static int position(ListView feed, String id) {
        // The scan includes the header positions; their items are not AutoItem, so the instanceof
        // check skips them.
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            Object o = feed.getAdapter().getItem(i);
            if (o instanceof AutoItem && id.equals(((AutoItem) o).id)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the × that the row with this id shows. */
    private void close(String id) {
        // The row is drawn anew with no convertView, so its children reflect the item's current
        // state. The × is expected to be the row's last child.
        ViewGroup row = (ViewGroup) feed.getAdapter().getView(position(feed, id), null, feed);
        View x = row.getChildAt(row.getChildCount() - 1);
        assertTrue(id, x instanceof ImageView);
        x.performClick();
        // The item must be gone from the adapter as soon as the click returns, with no reload in
        // between.
        assertEquals(-1, position(feed, id));
    }

    @Test
    public void feedShowsEveryRowTypeAndPublishOpensTheForm() {
        Set<String> types = new HashSet<>();
        // The loop starts past the headers, because header items are not AutoItem and the cast
        // would fail on them.
        for (int i = feed.getHeaderViewsCount(); i < feed.getAdapter().getCount(); i++) {
            types.add(((AutoItem) feed.getAdapter().getItem(i)).type);
        }
        // Set equality means a missing row type or an extra one both fail the test.
        assertEquals(new HashSet<>(Arrays.asList("text", "pic", "section", "goods", "list", "level-scroll",
                "webview", "html", "scroll", "rap", "insurance", "news")), types);
        String shown = TestEnv.shownText(feed);
        for (String s : new String[] {"健康险", "寿险", "我的好友", "最近订单", "即将开抢", "青松安心医疗险",
                "团体意外险保单转让", "求购少儿重疾险客户资源", "定期寿险怎么选：保额与保障期"}) {
            assertTrue(s, shown.contains(s));
        }

        main.findViewById(R.id.view_mall_publish_goods_tv).performClick();
        Intent next = StartJobsTest.nextStarted();
        assertEquals(GoodsPublishAct.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes a missing goods_type extra fail; the publish button asks for type
        // 1.
        assertEquals(1, next.getIntExtra("goods_type", 0));
    }

    @Test
    public void closeMarksAndPullToRefresh() throws Exception {
        close("mall-sections"); // 1: × shown, back on the next load
        close("mall-invite");   // 2: hidden while this adapter lives
        close("mall-notice");   // 3: hidden for good
        // Only the permanent close is written to preferences, under the item's id; that is what
        // outlives the adapter.
        assertTrue(PreferencesUtil.contains("mall-notice"));

        // Passing true starts the refresh, and the list reports refreshing at once.
        TestEnv.pull(pull, true);
        assertTrue(pull.isRefreshing());
        assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The reappearance of mall-sections shows the reload has landed.
                return position(feed, "mall-sections") >= 0;
            }
        }));
        assertFalse(pull.isRefreshing());
        // The refresh reloads into the same adapter, so mall-invite, which is hidden for that
        // adapter's life, is still hidden.
        assertEquals(-1, position(feed, "mall-invite"));
        assertEquals(-1, position(feed, "mall-notice"));

        // A new MainAct brings a new adapter: mall-invite comes back, while mall-notice stays
        // hidden because of the stored preference.
        openMall();
        assertTrue(position(feed, "mall-invite") >= 0);
        assertEquals(-1, position(feed, "mall-notice"));
    }

    /** The view under v whose tag is a feed item with this action type, or null. */
    private static View tagged(View v, String type) {
        // The search is depth-first in child order. The view itself is checked before its
        // children, so the first match in drawing order wins.
        Object tag = v.getTag();
        if (tag instanceof AutoItem && ((AutoItem) tag).action != null && type.equals(((AutoItem) tag).action.type)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tagged(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the first feed item with this action type; returns the activity it starts, if any. */
    private Intent tap(String type) {
        // Each row, headers included, is drawn fresh and searched; only the first view tagged with
        // the type is clicked.
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            View item = tagged(feed.getAdapter().getView(i, null, feed), type);
            if (item != null) {
                item.performClick();
                // The result is null when the tap starts no activity, as with share, which opens a
                // dialog instead.
                return StartJobsTest.nextStarted();
            }
        }
        // An AssertionError naming the type tells a missing feed item apart from a wrong route.
        throw new AssertionError("no feed item with action " + type);
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void feedTapsRouteByActionType() throws Exception {
        Intent i = tap("goods");
        assertEquals(GoodsAct.class.getName(), target(i));
        // The goods item passes itself as a Serializable Goods extra; its id is 201.
        assertEquals("201", ((Goods) i.getSerializableExtra("goods")).id);
        i = tap("user");
        assertEquals(HomepageAct.class.getName(), target(i));
        assertEquals("10002", i.getStringExtra("uid"));
        i = tap("web");
        assertEquals(H5Act.class.getName(), target(i));
        assertEquals(TestEnv.server().url() + "h5/product/101", i.getStringExtra("url"));
        i = tap("search");
        assertEquals(MallListAct.class.getName(), target(i));
        assertEquals("type=1", i.getStringExtra("EXTRA_FILTERS"));
        assertEquals(FriendListAct.class.getName(), target(tap("friends")));
        i = tap("orderDetail");
        assertEquals(OrderDetailAct.class.getName(), target(i));
        assertEquals("5001", i.getStringExtra("EXTRA_ORDER_ID"));
        assertEquals(AccountLogAct.class.getName(), target(tap("exchanges")));
        i = tap("friendsHome");
        assertEquals(MainAct.class.getName(), target(i));
        // The default of 0 means the type extra must be present as the byte 1.
        assertEquals(1, i.getByteExtra("type", (byte) 0));
        i = tap("team");
        assertEquals(H5Act.class.getName(), target(i));
        assertTrue(i.getStringExtra("url").contains("team_invite"));
        i = tap("make_money");
        assertEquals(InsuranceListAct.class.getName(), target(i));
        assertEquals("cate_id=1", i.getStringExtra("EXTRA_CATE_TYPE"));
        // Share starts no activity, so tap returns null, and the share dialog must be showing
        // instead.
        assertEquals(null, tap("share"));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertTrue(share.findViewById(R.id.dialog_share_wx).isShown());

        // the deep link into MainAct routes the same way
        Robolectric.buildActivity(MainAct.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("qingsong://main?type=orderDetail&id=5002"))).setup();
        Intent next = StartJobsTest.nextStarted();
        // Other intents started on launch are skipped until OrderDetailAct appears; if the queue
        // runs out first, next is null and assertNotNull fails.
        while (next != null && !OrderDetailAct.class.getName().equals(target(next))) {
            next = StartJobsTest.nextStarted();
        }
        assertNotNull(next);
        assertEquals("5002", next.getStringExtra("EXTRA_ORDER_ID"));

        // signed out, 我的好友 asks for the login first
        App.getsInstance().userLogout();
        // After logout, the same friends item that opened FriendListAct above now routes to
        // LoginAct.
        assertEquals(LoginAct.class.getName(), target(tap("friends")));
    }

    private Button rushButton() {
        // findViewById on the list searches only the rows laid out at that moment, so it returns
        // null while the rush row is off screen.
        return (Button) feed.findViewById(R.id.item_rop_btn);
    }

    /** Waits until the rush button on screen reads one of these texts (its ticks come from a timer thread). */
    private void rushButtonReads(String... texts) throws Exception {
        // The loop allows 15 s of wall time. Each turn advances the main looper by 1 ms to run
        // posted updates, then sleeps 20 ms so the timer thread can post more.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end
                && (rushButton() == null || !Arrays.asList(texts).contains(rushButton().getText().toString()))) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            Thread.sleep(20);
        }
        // The failure message shows the expected texts next to the text actually read, or null
        // when no button is on screen.
        assertTrue(Arrays.toString(texts) + " / " + (rushButton() == null ? null : rushButton().getText()),
                rushButton() != null && Arrays.asList(texts).contains(rushButton().getText().toString()));
    }

    /** Waits until the rush button shows between lo and hi seconds left; returns them. */
    private long rushSeconds(long lo, long hi) throws Exception {
        // Texts of digits followed by "s" are parsed, "95s" giving 95; any other text gives -1 and
        // the loop keeps waiting.
        long end = System.currentTimeMillis() + 15000;
        long s = -1;
        while (System.currentTimeMillis() < end && (s < lo || s > hi)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            Thread.sleep(20);
            String text = rushButton() == null ? "" : rushButton().getText().toString();
            s = text.matches("\\d+s") ? Long.parseLong(text.substring(0, text.length() - 1)) : -1;
        }
        assertTrue(lo + ".." + hi + " / " + s, s >= lo && s <= hi);
        return s;
    }

    private static String hms(long s) {
        // The value is split into hours, minutes and seconds with the separators the timer's shown
        // text uses: 3725 gives 01, 02 and 05.
        return String.format("%02d|:|%02d|:|%02d|", s / 3600, s % 3600 / 60, s % 60);
    }

    @Test
    public void rushRowCountsDownRunsAndEnds() throws Exception {
        Thread.sleep(300); // the first show loads the feed twice: let the second answer land
        ShadowLooper.idleMainLooper();
        // The rush item stores the start time in title and the end time in subtitle, and ntime
        // holds the current time. All three are in seconds, since wait feeds hms and, times 1000,
        // idleFor.
        AutoItem rush = (AutoItem) feed.getAdapter().getItem(position(feed, "mall-rush"));
        long start = Long.parseLong(rush.title), end = Long.parseLong(rush.subtitle);
        long wait = start - rush.ntime;
        assertTrue(wait > 0);
        rushButtonReads("即将开抢");
        // The button stays disabled while the round has not started.
        assertFalse(rushButton().isEnabled());
        TimerView timer = (TimerView) feed.findViewById(R.id.item_rop_time_view);
        assertEquals(hms(wait), TestEnv.shownText(timer));
        // This advance leaves 10.5 s before the start: for wait 60 it moves 49500 ms, and the
        // shown 10.5 rounds up to 11.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait * 1000 - 10500));
        // whole seconds left, rounded up, give or take the tick the row was last drawn in
        String left = TestEnv.shownText(timer);
        assertTrue(left, left.equals(hms(11)) || left.equals(hms(12)));
        // a redraw (a scroll away and back) carries on from there
        feed.invalidateViews();
        ShadowLooper.idleMainLooper();
        left = TestEnv.shownText(feed.findViewById(R.id.item_rop_time_view));
        assertTrue(left, left.equals(hms(11)) || left.equals(hms(12)));

        // the round opens: the button counts the seconds left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // The seconds left until the end can be at most end - start; the range allows 5 s for
        // clock drift.
        long left2 = rushSeconds(end - start - 5, end - start); // the clock ran on past the start a little
        assertTrue(rushButton().isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        // After another 100 s the count must have dropped by 100 to 103.
        rushSeconds(left2 - 103, left2 - 100);
        feed.invalidateViews();
        ShadowLooper.idleMainLooper();
        // The real sleep lets the timer thread tick after the redraw, so the rebound row keeps
        // counting from the same point.
        Thread.sleep(1500); // the next tick of the timer thread
        rushSeconds(left2 - 103, left2 - 100);

        // signed out, a tap asks for the login
        App.getsInstance().userLogout();
        rushButton().performClick();
        // A tap while signed out starts LoginAct instead of the rush.
        assertEquals(LoginAct.class.getName(), target(StartJobsTest.nextStarted()));

        // the round is over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(end - start - 100));
        rushButtonReads("已抢完");
        assertFalse(rushButton().isEnabled());
        // When the round is over, the row's text view shows the item's msg.
        assertEquals(rush.msg, ((TextView) feed.findViewById(R.id.item_rop_text_view)).getText().toString());
    }
}
