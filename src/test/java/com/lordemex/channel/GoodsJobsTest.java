/*
 * Drives the goods screens end to end under Robolectric against a StubServer whose JSON state the
 * assertions read back. Each test builds an activity or fragment and acts on its views. It then
 * waits with await until a toast, some shown text or a server value appears, and checks both the
 * screen and the server lists such as goods, collects, comments and complaints. Static helpers
 * find list items, rows, buttons and check boxes by text or tag, and bridge starts screens through
 * the JavaScript bridge the way a web page would.
 */
package com.lordemex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.mall.AutoAdapter;
import com.lordemex.channel.activity.mall.MallListAct;
import com.lordemex.channel.activity.mall.goods.GoodsAct;
import com.lordemex.channel.activity.mall.goods.GoodsShopAct;
import com.lordemex.channel.activity.mall.goods.MyGoodsAct;
import com.lordemex.channel.activity.mall.order.ConfirmOrderAct;
import com.lordemex.channel.activity.mall.pay.SuccessAct;
import com.lordemex.channel.activity.mall.publish.GoodsPublishAct;
import com.lordemex.channel.activity.mine.collect.CollectGoodsListFragment;
import com.lordemex.channel.bean.entity.AutoItem;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.db.DBManager;
import com.lordemex.channel.html.InJavaScript;
import com.lordemex.channel.html.XWebView;
import com.lordemex.channel.http.api.BaseApi;
import com.lordemex.channel.utils.CImageManager;
import com.lordemex.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Goods detail, the market list, my shelf, the shop page and collected goods. */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest {

    /**
     * Server whose state lists the tests inspect after each action; set anew before every test.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server is fetched before signing in, and both run before every test, so each test
        // starts signed in against the same server.
        server = TestEnv.server();
        TestEnv.signIn();
    }

    static void await(Callable<Boolean> cond) throws Exception {
        // Fails the test when TestEnv.idleUntil returns false, that is, when cond never became
        // true; callers build cond with toast, shows or an inline Callable.
        assertTrue(TestEnv.idleUntil(cond));
    }

    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Compares the whole text of only the most recent toast, so an earlier toast no
                // longer counts once a later one appears; equals on text also gives false when no
                // toast has been shown.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    static Callable<Boolean> shows(final View view, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Substring match on the text TestEnv gathers from the view, which is why a single
                // "¥" is enough to tell that a price has been shown.
                return TestEnv.shownText(view).contains(text);
            }
        };
    }

    /** The stand-in's item of a list state ("goods", "orders"…) whose key is id, or null. */
    static JsonObject item(StubServer server, String state, String key, String id) {
        // Walks the state as a JSON array and returns the first object whose key field, read with
        // getAsString, equals id; a numeric field such as 206 still matches "206".
        for (JsonElement e : server.state(state).getAsJsonArray()) {
            if (id.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // Null is how callers such as the delete test detect that the item is gone.
        return null;
    }

    static Intent nextStarted() {
        // Each call consumes one recorded start from the application, so a second call returns the
        // following start or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Plays a page calling the JS bridge with action and args (JSON); returns the screen it starts. */
    static Intent bridge(String action, String args) {
        // A bare Activity hosts the bridge; args goes into the message unquoted, so it must
        // already be JSON, e.g. "\"209\"" for a quoted id or "\"\"" for an empty string.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new InJavaScript(page, new XWebView(page)).todo("{\"action\":\"" + action + "\",\"callback\":\"cb\",\"args\":" + args + "}");
        // Runs queued main-looper work so the start the bridge triggers is recorded before
        // nextStarted reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return nextStarted();
    }

    /** GoodsAct as a feed goods row routes to it. */
    private GoodsAct openGoods(String id) throws Exception {
        // Builds the action a feed row carries and lets AutoAdapter turn it into the intent, so
        // that routing is exercised as well.
        AutoItem.Action action = new AutoItem.Action();
        action.type = "goods";
        action.id = id;
        final GoodsAct act = Robolectric.buildActivity(GoodsAct.class,
                AutoAdapter.getActionIntent(RuntimeEnvironment.getApplication(), action)).setup().get();
        // The screen counts as loaded once the goods list shows a price sign.
        await(shows(act.findViewById(R.id.act_goods_lv), "¥"));
        return act;
    }

    /**
     * Counts matching collect entries instead of testing presence, so a duplicate collect would
     * show up as 2 rather than pass.
     */
    private int collectCount(String aid) {
        int n = 0;
        for (JsonElement e : server.state("collects").getAsJsonArray()) {
            n += aid.equals(e.getAsJsonObject().get("aid").getAsString()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void goodsDetailCommentsCollectComplainAndBuy() throws Exception {
        final GoodsAct act = openGoods("203");
        ListView list = (ListView) act.findViewById(R.id.act_goods_lv);
        await(shows(list, "名单是今年的吗？"));
        assertTrue(TestEnv.shownText(list).contains("车险续保客户名单"));

        // an empty comment is refused by the screen, a typed one is stored and shown
        act.findViewById(R.id.view_goods_details_footer_comment_tv).performClick();
        EditText commentEt = (EditText) act.findViewById(R.id.act_goods_details_comment_et);
        // The refusal toast is expected synchronously after sending an empty box, so it is
        // asserted directly instead of awaited.
        commentEt.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        commentEt.setText("还有几份名单？");
        commentEt.onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(toast("评论成功"));
        assertTrue(TestEnv.shownText(list).contains("还有几份名单？"));
        // The comment must reach the server's comments state, not only the list on screen.
        assertTrue(server.state("comments").toString().contains("还有几份名单？"));

        // collect, then uncollect
        TextView collectTv = (TextView) act.findViewById(R.id.view_goods_details_footer_collect_tv);
        collectTv.performClick();
        await(toast("收藏成功"));
        assertEquals("已收藏", collectTv.getText().toString());
        // Exactly one collect entry for 203 after collecting; uncollecting must bring the count
        // back to 0.
        assertEquals(1, collectCount("203"));
        collectTv.performClick();
        await(toast("已取消收藏"));
        assertEquals(0, collectCount("203"));

        // a complaint: empty is refused, typed is stored
        int complaints = server.state("complaints").getAsJsonArray().size();
        View right = act.findViewById(R.id.title);
        ((com.lordemex.channel.activity.base.BaseTitle) right).getRightLayout().performClick();
        // The complaint form is an AlertDialog opened from the title's right layout; pressing its
        // positive button with no text must raise the refusal toast.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(toast("请输入投诉内容"));
        ((com.lordemex.channel.activity.base.BaseTitle) right).getRightLayout().performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("虚假信息");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(toast("投诉已提交"));
        assertEquals(complaints + 1, server.state("complaints").getAsJsonArray().size());

        // buy opens the order confirmation with the fetched goods
        act.findViewById(R.id.view_goods_details_pay_bottom_btn).performClick();
        // The buy click starts ConfirmOrderAct right away; its Goods extra carries the title
        // fetched for 203.
        Intent next = nextStarted();
        assertEquals(ConfirmOrderAct.class.getName(), next.getComponent().getClassName());
        assertEquals("车险续保客户名单", ((Goods) next.getSerializableExtra("goods")).title);
    }

    private static CheckBox box(ViewGroup group, String value) {
        // Depth-first search for a CheckBox whose tag equals value; equals is called on the
        // String, so a non-String tag never matches.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof CheckBox && value.equals(v.getTag())) {
                return (CheckBox) v;
            }
            if (v instanceof ViewGroup && box((ViewGroup) v, value) != null) {
                return box((ViewGroup) v, value);
            }
        }
        return null;
    }

    @Test
    public void marketListFiltersAndPagesByLastId() throws Exception {
        // Started with the intent goGoodsList produces through the bridge, passing an empty JSON
        // string as args.
        final MallListAct act = Robolectric.buildActivity(MallListAct.class, bridge("goGoodsList", "\"\"")).setup().get();
        final ListView list = ((PullToRefreshListView) act.findViewById(R.id.act_mall_lv)).getRefreshableView();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Counts only data rows by subtracting header and footer views; the first page is
                // expected to hold exactly 5.
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 5;
            }
        });
        String sellers = TestEnv.shownText(list); // each row names its seller and its goods
        // Each fragment pairs a seller with a title as shownText renders a row; the full text is
        // the failure message.
        assertTrue(sellers, sellers.contains("赵丽|求购寿险转介绍客户|") && sellers.contains("王明|高端医疗险方案设计|"));
        // the next page starts after the last id shown
        act.onPullUpToRefresh(null);
        await(shows(list, "团体意外险保单转让"));
        String all = TestEnv.shownText(list);
        // Items from both pages must be present afterwards, so the second page is appended rather
        // than replacing the first.
        assertTrue(all.contains("求购寿险转介绍客户") && all.contains("重疾险理赔咨询服务"));

        // the filter panel from market/filters: 求购 only
        final ViewGroup options = (ViewGroup) act.findViewById(R.id.view_mall_list_filter_option_ll);
        // Filter options load asynchronously, so the test waits until the check box tagged "2"
        // exists before ticking it.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return box(options, "2") != null;
            }
        });
        box(options, "2").setChecked(true);
        act.findViewById(R.id.view_mall_list_filter_submit_btn).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The filter is judged applied once an item outside it has disappeared; the
                // matching item is checked to remain.
                return !TestEnv.shownText(list).contains("重疾险理赔咨询服务");
            }
        });
        assertTrue(TestEnv.shownText(list).contains("求购寿险转介绍客户"));

        // a search that nothing matches shows the empty view
        EditText search = (EditText) act.findViewById(R.id.act_mall_list_search_et);
        search.setText("没有这种标的");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // A search with no matches is detected by the empty view becoming visible.
                return act.findViewById(R.id.act_mall_list_search_default_tv).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Clicks the button of this text in the list's row that shows title. */
    static void click(ListView list, String title, String text) {
        ViewGroup row = row(list, title);
        View b = row == null ? null : button(row, text);
        // The failure message includes the whole list text, so a missing row or button is easy to
        // diagnose.
        assertNotNull(title + " " + text + ": " + TestEnv.shownText(list), b);
        b.performClick();
    }

    static View button(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // Matches any TextView by exact text, which covers Buttons since Button extends
            // TextView.
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return v;
            }
            if (v instanceof ViewGroup && button((ViewGroup) v, text) != null) {
                return button((ViewGroup) v, text);
            }
        }
        return null;
    }

    /** The row of the list whose text holds title, laid out in the list. */
    static ViewGroup row(ListView list, String title) {
        // ListView creates row children only after measure and layout; a 20000-pixel height lets
        // many rows be laid out at once.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestEnv.shownText(list.getChildAt(i)).contains(title)) {
                // Returns the first child whose text holds title; header views are children too,
                // which the shop test relies on to find its header.
                return (ViewGroup) list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aPullUpOnAShelfThatFailedToLoadEnds() throws Exception {
        String server = BaseApi.BASE_PATH;
        // Points BaseApi at a port with no listener so the first shelf load fails with the network
        // toast.
        BaseApi.BASE_PATH = "http://127.0.0.1:1/v3"; // nothing listens there
        MyGoodsAct act;
        try {
            // order_type 1 selects the shelf list this test and the next one expect.
            act = Robolectric.buildActivity(MyGoodsAct.class, new Intent().putExtra("order_type", Integer.valueOf(1))).setup().get();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return "网络访问异常".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            // Restored in finally so that, even if the wait fails, later tests and the pulls below
            // reach the server again.
            BaseApi.BASE_PATH = server;
        }
        PullToRefreshListView ptr = (PullToRefreshListView) act.findViewById(R.id.act_my_goods_listview);
        TestEnv.pull(ptr, false);
        // A pull up after the failed load must end at once instead of leaving the list refreshing.
        assertFalse(ptr.isRefreshing());
        TestEnv.pull(ptr, true); // a pull down loads the shelf
        await(shows(ptr.getRefreshableView(), "年金险讲座名额"));
    }

    @Test
    public void myShelfListsPutsUpAndDeletesAfterConfirm() throws Exception {
        MyGoodsAct act = Robolectric.buildActivity(MyGoodsAct.class,
                new Intent().putExtra("order_type", Integer.valueOf(1))).setup().get();
        final ListView list = ((PullToRefreshListView) act.findViewById(R.id.act_my_goods_listview)).getRefreshableView();
        // The shelf lists this user's goods; an item the shop shows from another list must be
        // absent.
        await(shows(list, "年金险讲座名额"));
        assertTrue(TestEnv.shownText(list).contains("家庭保单整理服务"));
        assertFalse(TestEnv.shownText(list).contains("求购企业财产险渠道"));

        click(list, "年金险讲座名额", "上架");
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both the server's upstatus of 206 and the row's button to flip; row
                // re-lays the list on each poll so it sees the rebuilt row.
                return item(server, "goods", "id", "206").get("upstatus").getAsInt() == 1
                        && button(row(list, "年金险讲座名额"), "下架") != null;
            }
        });
        click(list, "年金险讲座名额", "下架");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return item(server, "goods", "id", "206").get("upstatus").getAsInt() == 0
                        && button(row(list, "年金险讲座名额"), "删除") != null;
            }
        });

        // delete asks first: 取消 keeps the goods, 确定 deletes them
        click(list, "年金险讲座名额", "删除");
        // The left button of the confirm dialog declines the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pwd_l).performClick();
        // Runs pending main-looper work so the dismissal has taken effect before isShowing is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(item(server, "goods", "id", "206"));
        click(list, "年金险讲座名额", "删除");
        // The right button confirms, after which 206 must leave both the server state and the
        // list.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pwd_r).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return item(server, "goods", "id", "206") == null && !TestEnv.shownText(list).contains("年金险讲座名额");
            }
        });
    }

    @Test
    public void shopShowsTheUserAndTheirGoods() throws Exception {
        // Built with no extras; the shop shows the signed-in user's header and goods.
        GoodsShopAct act = Robolectric.buildActivity(GoodsShopAct.class).setup().get();
        ListView list = ((PullToRefreshListView) act.findViewById(R.id.act_shop_listview)).getRefreshableView();
        await(shows(list, "家庭保单整理服务"));
        String shown = TestEnv.shownText(list);
        assertTrue(shown, shown.contains("求购企业财产险渠道"));
        // 203, the goods opened in the detail test, must not appear in this shop.
        assertFalse(shown.contains("车险续保客户名单"));
        // The header is found like a row by the shop name it shows, then checked for address and
        // job title.
        View header = row(list, "青松保险");
        assertNotNull(shown, header);
        assertTrue(TestEnv.shownText(header).contains("北京市朝阳区"));
        assertTrue(TestEnv.shownText(header).contains("高级业务经理"));
    }

    @Test
    public void collectedGoodsListWhatWasCollected() throws Exception {
        // Two goods are collected, one through the feed route and one through the bridge's
        // goGoodsPage.
        GoodsAct goods = openGoods("208");
        goods.findViewById(R.id.view_goods_details_footer_collect_tv).performClick();
        await(toast("收藏成功"));
        // the bridge's goGoodsPage opens one by id
        final GoodsAct other = Robolectric.buildActivity(GoodsAct.class, bridge("goGoodsPage", "\"209\"")).setup().get();
        await(shows(other.findViewById(R.id.act_goods_lv), "求购寿险转介绍客户"));
        other.findViewById(R.id.view_goods_details_footer_collect_tv).performClick();
        await(toast("收藏成功"));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CollectGoodsListFragment fragment = new CollectGoodsListFragment();
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.fragment_collection_lv)).getRefreshableView();
        await(shows(list, "高端医疗险方案设计"));
        assertTrue(TestEnv.shownText(list).contains("收藏于"));
        // Goods that were never collected must not appear.
        assertFalse(TestEnv.shownText(list).contains("家庭保单整理服务"));

        // the first row opens its goods (the last collected comes first); uncollecting there reloads
        // the list without it
        while (shadowOf(host).getNextStartedActivityForResult() != null) {
            continue; // the bridge's start above
        }
        FriendJobsTest.tapRow(list, "求购寿险转介绍客户");
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("the first row opens nothing", opened);
        Intent open = opened.intent;
        assertEquals(GoodsAct.class.getName(), open.getComponent().getClassName());
        // The opened intent carries goods 209, the last one collected, as its Goods extra.
        assertEquals("209", ((Goods) open.getSerializableExtra("goods")).id);
        // Uncollects through the GoodsAct already built for 209 rather than one built from open.
        other.findViewById(R.id.view_goods_details_footer_collect_tv).performClick();
        await(toast("已取消收藏"));
        // Delivers RESULT_OK for the opened intent; the reload the test waits for follows this
        // result.
        shadowOf(host).receiveResult(open, android.app.Activity.RESULT_OK, null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return collectCount("209") == 0;
            }
        });
        // A final copy is needed because the anonymous Callable cannot capture the non-final list.
        final ListView shown = list;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !TestEnv.shownText(shown).contains("求购寿险转介绍客户");
            }
        });
        assertTrue(TestEnv.shownText(list).contains("高端医疗险方案设计"));
    }

    @Test
    public void publishGoodsUploadsThePictureAndListsTheGoods() throws Exception {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get(); // its start loads the area table
        main.findViewById(R.id.view_mall_publish_goods_tv).performClick();
        // The publish button starts GoodsPublishAct for a result, and that intent is reused to
        // build it.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        final GoodsPublishAct act = Robolectric.buildActivity(GoodsPublishAct.class, open).setup().get();

        ((EditText) act.findViewById(R.id.act_goods_publish_price)).setText("300");
        ((EditText) act.findViewById(R.id.act_goods_publish_count)).setText("4");
        act.findViewById(R.id.act_goods_publish_btn).performClick();
        // With price and count filled but no title, the refusal toast appears synchronously.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) act.findViewById(R.id.act_goods_publish_title)).setText("意外险团单渠道转让");
        ((EditText) act.findViewById(R.id.act_goods_publish_desc)).setText("企业客户20家，可长期合作。");

        // the region wheel: its first province
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The region wheel reads the area table cached under key "0", so the test waits
                // for MainAct's load to fill it.
                return DBManager.cacheList.get("0") != null;
            }
        });
        act.findViewById(R.id.act_goods_publish_city_layout).performClick();
        // Confirming without scrolling keeps the wheel's first entry, so the city text must begin
        // with the first province's name.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        String province = DBManager.cacheList.get("0").get(0).name;
        assertTrue(((TextView) act.findViewById(R.id.act_goods_publish_city)).getText().toString().startsWith(province));

        // a picture from the gallery, cropped and uploaded to the stand-in
        act.findViewById(R.id.act_goods_publish_file).performClick();
        MineJobsTest.pickOption(1);
        MineJobsTest.grantStorage(act);
        // The tap and option are repeated after grantStorage, so the first attempt is expected to
        // stop at the permission step.
        act.findViewById(R.id.act_goods_publish_file).performClick();
        MineJobsTest.pickOption(1);
        MineJobsTest.pickAndCrop(act, CImageManager.PHONE_TYPE);
        final ViewGroup files = (ViewGroup) act.findViewById(R.id.act_goods_publish_file_todo_layout);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // A single thumbnail whose tag is set is what the test takes as the upload having
                // finished.
                return files.getChildCount() == 1 && files.getChildAt(0).getTag() != null;
            }
        });

        act.findViewById(R.id.act_goods_publish_btn).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // A successful publish finishes the activity and starts SuccessAct with the new
                // Goods.
                return act.isFinishing();
            }
        });
        Intent next = nextStarted();
        assertEquals(SuccessAct.class.getName(), next.getComponent().getClassName());
        Goods made = (Goods) next.getSerializableExtra(SuccessAct.EXTRA_TYPE_MSG);
        JsonObject stored = item(server, "goods", "id", made.id);
        assertEquals("意外险团单渠道转让", stored.get("title").getAsString());
        // The count typed as "4" is stored as the number 4, the address as the chosen province,
        // and medias holds the uploaded image path.
        assertEquals(4, stored.get("num").getAsInt());
        assertEquals(province, stored.get("address").getAsString());
        assertTrue(stored.get("medias").toString().contains("/img/image/"));

        // it shows in the market list
        MallListAct list = Robolectric.buildActivity(MallListAct.class,
                new Intent().putExtra(MallListAct.EXTRA_FILTERS, "keyword=团单渠道")).setup().get();
        await(shows(list.findViewById(R.id.act_mall_lv), "意外险团单渠道转让"));
    }
}
