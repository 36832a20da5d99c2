package com.lordemex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.activity.customer.AddOrEditCustomerAct;
import com.lordemex.channel.activity.customer.CustomerAllAct;
import com.lordemex.channel.activity.customer.CustomerDetailAct;
import com.lordemex.channel.activity.customer.CustomerFragment;
import com.lordemex.channel.activity.customer.CustomerGroupEditAct;
import com.lordemex.channel.activity.customer.CustomerInfoDetailAct;
import com.lordemex.channel.activity.customer.TodoAct;
import com.lordemex.channel.activity.customer.TodoCallBackAct;
import com.lordemex.channel.activity.friend.newfriend.PhoneContactsAct;
import com.lordemex.channel.bean.entity.CustomerFollow;
import com.lordemex.channel.bean.entity.TodoList;
import com.lordemex.channel.http.api.CustomerApi;
import com.lordemex.util.AsyncCallback;
import com.green.dao.Customer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** Customers: the hub, follow-up lists and feedback, detail, groups, info and calls. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.signIn();
    }

    /** A callback that keeps its answer, for reading the stand-in through CustomerApi. */
    static class Answer extends AsyncCallback {
        /**
         * value is set only on success; done is set on success and on failure, and failed only on
         * failure. Nothing resets them, so each Answer serves one call.
         */
        Object value;
        boolean done, failed;

        @Override
        public void onSuccess(Object obj) {
            value = obj;
            done = true;
        }

        /**
         * The error code and message are dropped; callers only learn that the call was refused.
         */
        @Override
        public void onFail(int ret, String msg) {
            failed = true;
            done = true;
        }

        /** Waits for the answer; null when the stand-in refused. */
        Object get() throws Exception {
            assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return done;
                }
            }));
            return failed ? null : value;
        }
    }

    /** Stores a new customer on the stand-in (as AddOrEditCustomerAct does); returns it as listed. */
    static Customer newCustomer(String name, String mobile) throws Exception {
        return newCustomer(name, mobile, 0);
    }

    /**
     * Sex is set to 0 for every customer made here. The add must answer with a non-null value, and
     * the customer is then read back by mobile so the caller gets the id the server assigned.
     */
    static Customer newCustomer(String name, String mobile, int group) throws Exception {
        Customer c = new Customer();
        c.group = group;
        c.setName(name);
        c.setMobile(mobile);
        c.setSex(0);
        Answer add = new Answer();
        CustomerApi.add(c, add);
        assertNotNull(add.get());
        return find(mobile);
    }

    /** The stored customer with this mobile, or null. */
    static Customer find(String mobile) throws Exception {
        Answer list = new Answer();
        CustomerApi.list(mobile, 1, list);
        List<Customer> found = (List<Customer>) list.get();
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Returns null if the server refuses, e.g. for an unknown id.
     */
    static Customer detail(long id) throws Exception {
        Answer a = new Answer();
        CustomerApi.detail(id, a);
        return (Customer) a.get();
    }

    static CustomerFollow counts() throws Exception {
        Answer a = new Answer();
        CustomerApi.count(a);
        return (CustomerFollow) a.get();
    }

    /**
     * Fails the test when the condition is not met before TestEnv.idleUntil gives up.
     */
    static void until(Callable<Boolean> cond) throws Exception {
        assertTrue(TestEnv.idleUntil(cond));
    }

    static void untilShown(final View view, final String text) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return TestEnv.shownText(view).contains(text);
            }
        });
    }

    /**
     * Matches only the latest toast, and only on exact text.
     */
    static void untilToast(final String text) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Each call takes the next started intent off the queue, so a second call returns a later one,
     * or null when none is left.
     */
    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * setClass changes the intent passed in, so an intent captured from started() can be opened
     * directly as its target activity.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** Clicks the right button (呼叫, 去标记 …) of the alert that shows. */
    static void confirmAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialog_pwd_r).performClick();
    }

    /** Clicks an option of the single-select dialog that shows. */
    static void chooseOption(int index) {
        ViewGroup options = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_select_options_container);
        options.getChildAt(index).performClick();
    }

    static ListView list(Activity a, int id) {
        // The ids name PullToRefreshListView wrappers; the ListView inside is the one that holds
        // the adapter and rows.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    static android.widget.Adapter adapter(ListView lv) {
        android.widget.Adapter a = lv.getAdapter();
        // Unwraps the HeaderViewListAdapter a ListView puts around its adapter once headers or
        // footers are added, so callers reach the screen's own adapter.
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static void clickRow(ListView lv, int index) {
        // Data index plus header count gives the list position, e.g. index 0 with one header
        // clicks position 1; the row view is passed as null.
        int pos = index + lv.getHeaderViewsCount();
        lv.performItemClick(null, pos, pos);
    }

    @Test
    public void hubShowsCountsAndOpensItsRows() throws Exception {
        // The expected counts are fetched from the server before the fragment loads, so both read
        // the same data.
        CustomerFollow expected = counts();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found right after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CustomerFragment()).commitNow();
        final TextView all = (TextView) host.findViewById(R.id.fragment_customer_item_num_05);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return all.getText().length() > 0;
            }
        });
        assertEquals("(" + expected.all_count + ")", all.getText().toString());
        assertEquals("(" + expected.wait_count + ")", ((TextView) host.findViewById(R.id.fragment_customer_item_num_01)).getText().toString());
        assertEquals("(" + expected.policy_count + ")", ((TextView) host.findViewById(R.id.fragment_customer_item_num_04)).getText().toString());
        // The seeded data has at least two customers overall and two with policies, so the count
        // checks are not all zeros.
        assertTrue(expected.all_count >= 2 && expected.policy_count >= 2);

        host.findViewById(R.id.fragment_customer_list_item_layout_01).performClick();
        Intent todo = started(host);
        assertEquals(TodoAct.class.getName(), todo.getComponent().getClassName());
        assertEquals(1, todo.getIntExtra(TodoAct.EXTRA_CUSTOMER_TYPE, 0));
        host.findViewById(R.id.fragment_customer_list_item_layout).performClick();
        assertEquals(CustomerAllAct.class.getName(), started(host).getComponent().getClassName());
        host.findViewById(R.id.fragment_customer_add_tv).performClick();
        Intent add = started(host);
        assertEquals(AddOrEditCustomerAct.class.getName(), add.getComponent().getClassName());
        assertEquals(1, add.getIntExtra("EXTRA_IS_TYPE", 0));
        // a customer added there comes back as RESULT_OK: the counts reload
        newCustomer("中心测试", "13911110001");
        shadowOf(host).receiveResult(add, Activity.RESULT_OK, null);
        untilShown(all, "(" + (expected.all_count + 1) + ")");
        host.findViewById(R.id.fragment_customer_input_tv).performClick();
        Intent contacts = started(host);
        assertEquals(PhoneContactsAct.class.getName(), contacts.getComponent().getClassName());
        // The default of true in the lookup means the extra must be present and false for this
        // check to pass.
        assertFalse(contacts.getBooleanExtra("is_chose_type", true));

        // the type-1 list opened from the hub shows the wait count it was handed
        TodoAct waiting = open(TodoAct.class, todo);
        assertTrue(((TextView) waiting.findViewById(R.id.act_todo_prompt_tv)).getText().toString()
                .contains(String.valueOf(expected.wait_count)));
    }

    @Test
    public void followUpListsByTypeSearchAndDelete() throws Exception {
        TodoAct policy = open(TodoAct.class, new Intent().putExtra(TodoAct.EXTRA_CUSTOMER_TYPE, 4));
        ListView lv = list(policy, R.id.act_todo_prompt_lv);
        untilShown(lv, "王强");
        assertTrue(TestEnv.shownText(lv).contains("赵敏"));
        assertTrue(TestEnv.shownText(lv).contains("安心百万医疗险"));
        assertFalse(TestEnv.shownText(lv).contains("张伟"));

        // search within the recently followed-up customers
        TodoAct recent = open(TodoAct.class, new Intent().putExtra(TodoAct.EXTRA_CUSTOMER_TYPE, 2));
        final ListView rl = list(recent, R.id.act_todo_prompt_lv);
        untilShown(rl, "张伟");
        EditText search = (EditText) recent.findViewById(R.id.view_friend_search_et);
        // The mobile search runs first and the name search replaces it; only the state after the
        // second is checked.
        search.setText("1390000000");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.setText("李娜");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !TestEnv.shownText(rl).contains("张伟") && TestEnv.shownText(rl).contains("李娜");
            }
        });

        // delete a waiting customer of this test's own, then a second one on the same screen
        Customer mine = newCustomer("删除测试", "13911110002");
        Customer second = newCustomer("再删测试", "13911110010");
        TodoAct wait = open(TodoAct.class, new Intent().putExtra(TodoAct.EXTRA_CUSTOMER_TYPE, 1));
        final ListView wl = list(wait, R.id.act_todo_prompt_lv);
        untilShown(wl, "删除测试");
        wait.findViewById(R.id.title_right_layout).performClick(); // 编辑
        wait.findViewById(R.id.title_right_layout).performClick(); // 删除 with nothing chosen
        assertEquals("请选择至少一条记录", ShadowToast.getTextOfLatestToast());
        // The row is found by customer id in the adapter, not by shown text.
        clickRow(wl, rowOf(wl, mine.getId()));
        wait.findViewById(R.id.title_right_layout).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                String shown = TestEnv.shownText(wl);
                return !shown.contains("删除测试") && shown.contains("再删测试");
            }
        });
        assertEquals(null, find("13911110002"));
        // After a delete the screen sets RESULT_OK, so whoever opened it can reload.
        assertEquals(Activity.RESULT_OK, shadowOf(wait).getResultCode());
        // the deleted customer is no longer chosen
        wait.findViewById(R.id.title_right_layout).performClick(); // 编辑, the reload left edit mode
        // Exactly one new toast, with the nothing-chosen text, shows the selection was cleared
        // along with the deleted row.
        int toasts = ShadowToast.shownToastCount();
        wait.findViewById(R.id.title_right_layout).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("请选择至少一条记录", ShadowToast.getTextOfLatestToast());
        // a customer chosen before a pull-down reload is no longer chosen after it
        clickRow(wl, rowOf(wl, second.getId()));
        // The pull-down handler is called directly with the list's wrapper, as the library would
        // on a pull.
        wait.onPullDownToRefresh((PullToRefreshListView) wait.findViewById(R.id.act_todo_prompt_lv));
        until(new Callable<Boolean>() {
            // The reload ends edit mode; waiting on the adapter's flag makes sure it has finished
            // before the next clicks.
            public Boolean call() {
                return !((com.lordemex.channel.activity.customer.TodoAdapter) adapter(wl)).isEdit();
            }
        });
        wait.findViewById(R.id.title_right_layout).performClick(); // 编辑
        toasts = ShadowToast.shownToastCount();
        wait.findViewById(R.id.title_right_layout).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("请选择至少一条记录", ShadowToast.getTextOfLatestToast());
        clickRow(wl, rowOf(wl, second.getId()));
        wait.findViewById(R.id.title_right_layout).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !TestEnv.shownText(wl).contains("再删测试");
            }
        });
        assertEquals(null, find("13911110010"));
    }

    /** The index of the customer's row in a follow-up list. */
    static int rowOf(ListView list, long id) {
        List<com.lordemex.channel.bean.entity.Customer> rows =
                ((com.lordemex.channel.activity.customer.TodoAdapter) adapter(list)).getCustomers();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Page 1 of the customer's follow-up records, newest first as the tests read entry 0 as the
     * latest.
     */
    static TodoList records(long id) throws Exception {
        Answer a = new Answer();
        CustomerApi.todoDetialList(id, 1, a);
        return (TodoList) a.get();
    }

    /** CustomerDetailAct of a customer, once its header and records show. */
    static CustomerDetailAct openDetail(long id, String name) throws Exception {
        // The customer id is passed as a String extra, and the screen counts as open once the name
        // header shows it.
        CustomerDetailAct d = open(CustomerDetailAct.class, new Intent().putExtra(CustomerDetailAct.EXTRA_CUSTOMER_ID, String.valueOf(id)));
        untilShown(d.findViewById(R.id.view_customer_name), name);
        return d;
    }

    @Test
    public void feedbackStoresIntentionAndTimes() throws Exception {
        Customer c = newCustomer("反馈测试", "13911110003");
        final CustomerDetailAct detail = openDetail(c.getId(), "反馈测试");
        // the SMS hands on to the host; coming back opens the feedback
        detail.findViewById(R.id.view_customer_detail_sms_layout).performClick();
        Intent sms = started(detail);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13911110003", sms.getDataString());
        // Even a cancelled SMS result opens the feedback screen next.
        shadowOf(detail).receiveResult(sms, Activity.RESULT_CANCELED, null);
        Intent fb = started(detail);
        assertEquals(TodoCallBackAct.class.getName(), fb.getComponent().getClassName());

        TodoCallBackAct back = open(TodoCallBackAct.class, fb);
        Button submit = (Button) back.findViewById(R.id.item_todo_btn);
        // Without the intention choice the submit shows a toast and stays enabled, so nothing was
        // sent.
        submit.performClick(); // no intention chosen yet
        assertEquals("您还未标记该用户为意向客户", ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isEnabled());
        back.findViewById(R.id.act_todo_has_intention).performClick();
        ((EditText) back.findViewById(R.id.act_todo_et)).setText("约好下周面谈");
        back.findViewById(R.id.act_todo_call_back_time_02).performClick();
        chooseOption(1); // 提前一天
        // Option 1 of the second time choice is checked through the stored record: next_at must be
        // about 48 hours after this moment (in seconds, within 120), and remind_at exactly 24
        // hours before it. With before = 1000000, next is about 1172800 and remind 1086400.
        long before = System.currentTimeMillis() / 1000;
        submit.performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return back.isFinishing();
            }
        });
        TodoList.TodoDetail r = records(c.getId()).ds.get(0);
        assertEquals("约好下周面谈", r.msg);
        // Choosing the intention button stores status 1; the no-intention button stores status 2,
        // as the call test checks.
        assertEquals(1, r.status);
        long next = Long.parseLong(r.next_at);
        assertTrue(Math.abs(next - before - 48 * 3600) < 120);
        assertEquals(next - 24 * 3600, Long.parseLong(r.remind_at));

        // the detail reloads on the result and lists the record
        shadowOf(detail).receiveResult(fb, Activity.RESULT_OK, null);
        untilShown(list(detail, R.id.act_customer_detail_lv), "约好下周面谈");
        assertTrue(TestEnv.shownText(list(detail, R.id.act_customer_detail_lv)).contains("提醒时间"));
        assertEquals("1个", ((TextView) detail.findViewById(R.id.view_customer_item_sub_title_01)).getText().toString());
    }

    // a refused submit enables the button again
    @Test
    public void refusedFeedbackLeavesSubmitEnabled() throws Exception {
        // This Customer is the bean type, not the dao one; id 999999 is assumed absent on the
        // server, so the submit is refused.
        com.lordemex.channel.bean.entity.Customer gone = new com.lordemex.channel.bean.entity.Customer();
        gone.id = 999999;
        gone.name = "已删除";
        gone.mobile = "13911119999";
        TodoCallBackAct back = open(TodoCallBackAct.class, new Intent().putExtra("EXTRA_CUSTOMER", gone));
        final Button submit = (Button) back.findViewById(R.id.item_todo_btn);
        back.findViewById(R.id.act_todo_no_intention).performClick();
        submit.performClick();
        // The button is disabled right after the click, before the answer arrives, and enabled
        // again once the refusal comes back.
        assertFalse(submit.isEnabled());
        until(new Callable<Boolean>() {
            public Boolean call() {
                return submit.isEnabled();
            }
        });
        assertEquals("客户不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(back.isFinishing());
    }

    @Test
    public void detailShowsRecordsAndPoliciesAndDeletes() throws Exception {
        CustomerDetailAct li = openDetail(2, "李娜");
        ListView lv = list(li, R.id.act_customer_detail_lv);
        untilShown(lv, "已发送产品资料");
        assertTrue(TestEnv.shownText(lv).contains("初次拜访"));
        assertEquals("13900000002", ((TextView) li.findViewById(R.id.view_customer_mobile)).getText().toString());
        assertEquals("赠险客户", ((TextView) li.findViewById(R.id.item_todo_type)).getText().toString());

        final CustomerDetailAct wang = openDetail(3, "王强");
        final ListView wl = list(wang, R.id.act_customer_detail_lv);
        // Waiting for the policy count in the sub title makes sure the detail has loaded before
        // switching tabs.
        untilShown(wang.findViewById(R.id.view_customer_item_sub_title_03), "2个");
        // A ListView attaches its rows, headers included, as child views only when it lays out, so
        // the tab strip in the header can only be found and clicked after this.
        wl.measure(0, 0);
        wl.layout(0, 0, 480, 2000);
        wl.findViewById(R.id.view_customer_item_03).performClick(); // in the tab strip header
        untilShown(wl, "安心百万医疗险");
        assertTrue(TestEnv.shownText(wl).contains("综合意外险"));
        assertTrue(TestEnv.shownText(wl).contains("待支付"));
        // The first row is the header, so position 1 is the first policy of the list, which opens
        // product 102.
        clickRow(wl, 1);
        Intent h5 = started(wang);
        assertEquals(H5Act.class.getName(), h5.getComponent().getClassName());
        assertTrue(h5.getStringExtra("url").endsWith("h5/product/102"));
        wl.performItemClick(null, 0, 0); // the header row above the policies opens nothing
        assertEquals(null, started(wang));

        // with the permission held, the call hands on to the host at once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        wang.findViewById(R.id.view_customer_detail_call_layout).performClick();
        confirmAlert();
        assertEquals("tel:13900000003", started(wang).getDataString());

        // 客户信息 opens the info screen with the customer
        wang.findViewById(R.id.view_customer_detail_user_msg_layout).performClick();
        Intent info = started(wang);
        assertEquals(CustomerInfoDetailAct.class.getName(), info.getComponent().getClassName());
        assertEquals("王强", ((Customer) info.getSerializableExtra("EXTRA_CUSTOMER_STR")).getName());

        // delete from the title menu
        Customer c = newCustomer("详情删除", "13911110004");
        // Deleting from the title menu finishes the detail with RESULT_OK and removes the customer
        // on the server.
        final CustomerDetailAct d = openDetail(c.getId(), "详情删除");
        d.findViewById(R.id.title_right_layout).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.act_customer_right_pop_layout).getVisibility());
        d.findViewById(R.id.act_customer_right_pop_del_tv).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return d.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertEquals(null, find("13911110004"));
    }

    // an unknown id shows nothing of another customer
    @Test
    public void detailOfUnknownCustomerIsRefused() throws Exception {
        // Id 888888 is assumed unknown on the server; the screen must leave the name empty instead
        // of showing another customer.
        CustomerDetailAct d = open(CustomerDetailAct.class, new Intent().putExtra(CustomerDetailAct.EXTRA_CUSTOMER_ID, "888888"));
        untilToast("客户不存在");
        assertEquals("", ((TextView) d.findViewById(R.id.view_customer_name)).getText().toString());
    }

    @Test
    public void moveCustomerToAnotherGroup() throws Exception {
        Customer c = newCustomer("分组测试", "13911110005");
        CustomerDetailAct d = openDetail(c.getId(), "分组测试");
        d.findViewById(R.id.title_right_layout).performClick();
        d.findViewById(R.id.act_customer_right_pop_edit_tv).performClick();
        Intent edit = started(d);
        assertEquals(CustomerGroupEditAct.class.getName(), edit.getComponent().getClassName());
        final CustomerGroupEditAct g = open(CustomerGroupEditAct.class, edit);
        // The check mark of the second option shows the group the customer is in now; clicking
        // that option again sends nothing.
        assertEquals(View.VISIBLE, g.findViewById(R.id.act_customer_edit_group_iv_02).getVisibility());
        g.findViewById(R.id.act_customer_edit_group_02).performClick(); // its own group: nothing sent
        g.findViewById(R.id.act_customer_edit_group_01).performClick(); // 意向客户
        untilToast("移动分组成功");
        assertEquals(View.VISIBLE, g.findViewById(R.id.act_customer_edit_group_iv_01).getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        assertEquals(3, detail(c.getId()).group);
        TodoAct intention = open(TodoAct.class, new Intent().putExtra(TodoAct.EXTRA_CUSTOMER_TYPE, 3));
        untilShown(list(intention, R.id.act_todo_prompt_lv), "分组测试");
        TodoAct waiting = open(TodoAct.class, new Intent().putExtra(TodoAct.EXTRA_CUSTOMER_TYPE, 1));
        untilShown(list(waiting, R.id.act_todo_prompt_lv), "张伟");
        assertFalse(TestEnv.shownText(list(waiting, R.id.act_todo_prompt_lv)).contains("分组测试"));

        // the group screen without a customer ignores clicks
        CustomerGroupEditAct empty = open(CustomerGroupEditAct.class, new Intent());
        empty.findViewById(R.id.act_customer_edit_group_03).performClick();
        assertEquals(View.GONE, empty.findViewById(R.id.act_customer_edit_group_iv_03).getVisibility());
    }

    @Test
    public void infoShowsStoredFieldsWithLabels() throws Exception {
        CustomerDetailAct d = openDetail(2, "李娜");
        d.findViewById(R.id.view_customer_detail_user_msg_layout).performClick();
        CustomerInfoDetailAct info = open(CustomerInfoDetailAct.class, started(d));
        untilShown(info.findViewById(R.id.act_customer_item_card_num_tv), "E12345678");
        assertEquals("护照", ((TextView) info.findViewById(R.id.act_customer_item_card_class_tv)).getText().toString());
        assertEquals("女", ((TextView) info.findViewById(R.id.act_customer_item_card_gender_tv)).getText().toString());
        assertEquals("1995-07-01", ((TextView) info.findViewById(R.id.act_customer_item_card_birthday_tv)).getText().toString());
        assertEquals("联系电话：13900000002", ((TextView) info.findViewById(R.id.act_customer_item_mobile_tv)).getText().toString());

        // a customer with no sex and no card type (by id, as CustomerInfoAct opens it)
        CustomerInfoDetailAct chen = open(CustomerInfoDetailAct.class, new Intent().putExtra("EXTRA_CUSTOMER_ID", 5L));
        untilShown(chen.findViewById(R.id.act_customer_item_name_tv), "陈晨");
        assertEquals("", ((TextView) chen.findViewById(R.id.act_customer_item_card_gender_tv)).getText().toString());
        assertEquals("", ((TextView) chen.findViewById(R.id.act_customer_item_card_class_tv)).getText().toString());
    }

    @Test
    public void callAfterPermissionStoresTheCallResult() throws Exception {
        Customer c = newCustomer("呼叫测试", "13911110006");
        TodoAct wait = open(TodoAct.class, new Intent().putExtra(TodoAct.EXTRA_CUSTOMER_TYPE, 1));
        ListView wl = list(wait, R.id.act_todo_prompt_lv);
        untilShown(wl, "呼叫测试");
        int index = rowOf(wl, c.getId());
        // The adapter builds the row's view directly, outside the list's layout, so its call icon
        // can be clicked.
        View row = adapter(wl).getView(index, null, wl);
        // a row below the first shows its name and its call icon
        assertTrue(index > 0 && TestEnv.shownText(row).contains("呼叫测试"));
        assertTrue(TestEnv.shows(row, R.id.item_todo_call));
        // Both permissions are requested together; the results below are given in the same order.
        String[] perms = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};

        // refused permission: the prompt to open the settings
        row.findViewById(R.id.item_todo_call).performClick();
        confirmAlert(); // 呼叫
        // Confirming asks for the permissions with request code 12, and started() drains the
        // request's own intent.
        assertEquals(12, shadowOf(wait).getLastRequestedPermission().requestCode);
        started(wait); // the permission request
        wait.onRequestPermissionsResult(12, perms, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // With both denied no call is started; the latest dialog instead prompts about the dial
        // permission.
        assertNull(started(wait));
        TextView prompt = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pwd_content);
        assertTrue(prompt.getText().toString().contains("拨号权限"));

        row.findViewById(R.id.item_todo_call).performClick();
        confirmAlert();
        started(wait);
        // The permissions are granted before the granted result is reported, so the screen's own
        // permission check passes too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        wait.onRequestPermissionsResult(12, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent call = started(wait);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13911110006", call.getDataString());
        // The call's RESULT_OK opens the feedback screen for the same customer.
        shadowOf(wait).receiveResult(call, Activity.RESULT_OK, null);
        Intent fb = started(wait);
        assertEquals(TodoCallBackAct.class.getName(), fb.getComponent().getClassName());
        final TodoCallBackAct back = open(TodoCallBackAct.class, fb);
        back.findViewById(R.id.act_todo_no_intention).performClick();
        back.findViewById(R.id.item_todo_btn).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return back.isFinishing();
            }
        });
        TodoList.TodoDetail r = records(c.getId()).ds.get(0);
        assertEquals(2, r.status);
        // With no intention chosen the record stores status 2 and no next time.
        assertEquals("0", r.next_at);
        // Both permissions are denied again at the end, undoing the grant above.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(perms);
    }
}
