package com.lordemex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
        Object value;
        boolean done, failed;

        @Override
        public void onSuccess(Object obj) {
            value = obj;
            done = true;
        }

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
        Customer c = new Customer();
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

    static void untilToast(final String text) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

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
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    static android.widget.Adapter adapter(ListView lv) {
        android.widget.Adapter a = lv.getAdapter();
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static void clickRow(ListView lv, int index) {
        int pos = index + lv.getHeaderViewsCount();
        lv.performItemClick(null, pos, pos);
    }

    // J1
    @Test
    public void hubShowsCountsAndOpensItsRows() throws Exception {
        CustomerFollow expected = counts();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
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
        host.findViewById(R.id.fragment_customer_input_tv).performClick();
        Intent contacts = started(host);
        assertEquals(PhoneContactsAct.class.getName(), contacts.getComponent().getClassName());
        assertFalse(contacts.getBooleanExtra("is_chose_type", true));

        // the type-1 list opened from the hub shows the wait count it was handed
        TodoAct waiting = open(TodoAct.class, todo);
        assertTrue(((TextView) waiting.findViewById(R.id.act_todo_prompt_tv)).getText().toString()
                .contains(String.valueOf(expected.wait_count)));
    }

    // J2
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
        search.setText("1390000000");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.setText("李娜");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !TestEnv.shownText(rl).contains("张伟") && TestEnv.shownText(rl).contains("李娜");
            }
        });

        // delete a waiting customer of this test's own
        Customer mine = newCustomer("删除测试", "13911110002");
        TodoAct wait = open(TodoAct.class, new Intent().putExtra(TodoAct.EXTRA_CUSTOMER_TYPE, 1));
        final ListView wl = list(wait, R.id.act_todo_prompt_lv);
        untilShown(wl, "删除测试");
        wait.findViewById(R.id.title_right_layout).performClick(); // 编辑
        wait.findViewById(R.id.title_right_layout).performClick(); // 删除 with nothing chosen
        assertEquals("请选择至少一条记录", ShadowToast.getTextOfLatestToast());
        List<com.lordemex.channel.bean.entity.Customer> rows =
                ((com.lordemex.channel.activity.customer.TodoAdapter) adapter(wl)).getCustomers();
        int index = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).id == mine.getId()) {
                index = i;
            }
        }
        clickRow(wl, index);
        wait.findViewById(R.id.title_right_layout).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !TestEnv.shownText(wl).contains("删除测试");
            }
        });
        assertEquals(null, find("13911110002"));
        assertEquals(Activity.RESULT_OK, shadowOf(wait).getResultCode());
    }
}
