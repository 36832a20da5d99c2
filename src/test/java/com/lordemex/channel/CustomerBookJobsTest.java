/*
 * Robolectric tests of the customer screens that take several steps: adding a customer field by
 * field through EditAct, the avatar upload, the city wheel and an import from the phone's
 * contacts; editing; the all-customers list with its paging, letter bar, search and delete; the
 * local address book sync; the management list and its search; and a customer's policies. Each
 * test signs in first, drives the screens, and then checks the stored customer on the server
 * through CustomerJobsTest's find and detail helpers. Most waiting and list handling comes from
 * static helpers imported from CustomerJobsTest, and the avatar steps from MineJobsTest. PhoneBook
 * supplies a contacts provider for the import step.
 */
package com.lordemex.channel;

import static com.lordemex.channel.CustomerJobsTest.clickRow;
import static com.lordemex.channel.CustomerJobsTest.find;
import static com.lordemex.channel.CustomerJobsTest.list;
import static com.lordemex.channel.CustomerJobsTest.newCustomer;
import static com.lordemex.channel.CustomerJobsTest.open;
import static com.lordemex.channel.CustomerJobsTest.started;
import static com.lordemex.channel.CustomerJobsTest.until;
import static com.lordemex.channel.CustomerJobsTest.untilShown;
import static com.lordemex.channel.CustomerJobsTest.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.green.dao.Contacts;
import com.green.dao.ContactsDao;
import com.green.dao.Customer;
import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.customer.AddOrEditCustomerAct;
import com.lordemex.channel.activity.customer.CustomerAllAct;
import com.lordemex.channel.activity.customer.CustomerListAct;
import com.lordemex.channel.activity.customer.EditAct;
import com.lordemex.channel.activity.customer.TodoAct;
import com.lordemex.channel.activity.friend.newfriend.PhoneContactsAct;
import com.lordemex.channel.activity.mine.CustomerInfoAct;
import com.lordemex.channel.activity.mine.CustomerManageListAct;
import com.lordemex.channel.activity.mine.CustomerManageSearchAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.db.DBManager;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.view.SideBar;
import com.lordemex.channel.view.citywheel.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/** Customers: add and edit, all customers, the address book, management and a customer's policies. */
@RunWith(RobolectricTestRunner.class)
public class CustomerBookJobsTest {

    @Before
    public void setUp() throws Exception {
        // Every test runs signed in, since the customer screens and CustomerApi calls are made for
        // the current user.
        TestEnv.signIn();
    }

    /** The phone's address book: two entries. */
    public static class PhoneBook extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Values go into the columns in the order the caller asked for them, so the querying code
         * must request exactly two columns, name then number; MatrixCursor rejects a row whose
         * length differs from its column count.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"周通讯", "139 1111 0010"});
            // The spaces and the +86 prefix are kept on purpose: the import test expects the
            // stored mobile without them, e.g. "+86 139 1111 0011" is saved as 13911110011.
            c.addRow(new Object[]{"吴通讯", "+86 139 1111 0011"});
            return c;
        }

        /**
         * The remaining operations do nothing: the contacts screen only reads.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Opens the EditAct a row starts, types or picks, and hands its result back. */
    static void edit(Activity host, int row, String text, int pick) {
        host.findViewById(row).performClick();
        ShadowActivity.IntentForResult r = shadowOf(host).getNextStartedActivityForResult();
        EditAct e = Robolectric.buildActivity(EditAct.class, r.intent).setup().get();
        if (text != null) {
            ((EditText) e.findViewById(R.id.act_edit_et)).setText(text);
            e.findViewById(R.id.title_right_layout).performClick();
        } else {
            ((ListView) e.findViewById(R.id.act_edit_list)).performItemClick(null, pick, pick);
        }
        // Result code and intent are read from the EditAct after its save or item click, so they
        // are whatever that action set.
        shadowOf(host).receiveResult(r.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
    }

    /** The data index of the first row showing text. */
    static int rowOf(ListView lv, String text) {
        String[] rows = TestEnv.shownText(lv).split("\n");
        int index = 0;
        while (!rows[index + lv.getHeaderViewsCount()].contains(text)) {
            index++;
        }
        return index;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void addCustomerWithFieldsCityAvatarAndContact() throws Exception {
        Robolectric.buildActivity(MainAct.class).setup(); // its start loads the area table
        // EXTRA_IS_TYPE 1 is the add mode, the value the customer hub starts this screen with; the
        // edit test uses 2 together with EXTRA_CUSTOMER.
        final AddOrEditCustomerAct add = open(AddOrEditCustomerAct.class, new Intent().putExtra("EXTRA_IS_TYPE", 1));
        // Saving with nothing filled in is refused with a toast.
        add.findViewById(R.id.title_right_layout).performClick();
        assertEquals("请输入客户基本信息", ShadowToast.getTextOfLatestToast());

        // the avatar: picked, cropped and uploaded to the stand-in
        add.findViewById(R.id.act_customer_item_icon_layout).performClick();
        MineJobsTest.pickOption(1);
        MineJobsTest.grantStorage(add);
        add.findViewById(R.id.act_customer_item_icon_layout).performClick();
        MineJobsTest.pickOption(1);
        MineJobsTest.pickAndCrop(add, 18);
        // The draft customer is read from the private field customerNew by reflection, because the
        // uploaded image address lands there asynchronously and the test must wait for it before
        // saving.
        Field f = AddOrEditCustomerAct.class.getDeclaredField("customerNew");
        f.setAccessible(true);
        final Customer draft = (Customer) f.get(add);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return draft.getImg() != null;
            }
        });

        // Text rows pass pick 0, which edit ignores; list rows pass null text and choose item 1.
        edit(add, R.id.act_customer_item_name_layout, "孙丽", 0);
        edit(add, R.id.act_customer_item_tel_layout, "1391111", 0);
        edit(add, R.id.act_customer_item_sex_layout, null, 1);
        edit(add, R.id.act_customer_item_card_class_layout, null, 1);
        edit(add, R.id.act_customer_item_card_num_layout, "G1234567", 0);
        edit(add, R.id.act_customer_item_mall_layout, "sunli@example.com", 0);
        edit(add, R.id.act_customer_item_address_layout, "人民路1号", 0);
        edit(add, R.id.act_customer_item_desc_layout, "朋友介绍", 0);
        edit(add, R.id.act_customer_item_group_layout, null, 1);
        assertEquals("女", text(add, R.id.act_customer_item_sex_tv));
        assertEquals("护照", text(add, R.id.act_customer_item_card_class_tv));
        assertEquals("意向客户", text(add, R.id.act_customer_item_group_tv));

        // the city wheel over DBManager's table: the second province
        until(new Callable<Boolean>() {
            public Boolean call() {
                return DBManager.cacheList != null && DBManager.cacheList.get("0") != null;
            }
        });
        add.findViewById(R.id.act_customer_item_city_layout).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.id_province)).setCurrentItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        String city = text(add, R.id.act_customer_item_city_tv);
        assertTrue(city, city.startsWith(DBManager.cacheList.get("0").get(1).name + " "));

        // a bad mobile is refused and the screen stays
        add.findViewById(R.id.title_right_layout).performClick();
        untilToast("手机号格式错误");
        assertFalse(add.isFinishing());
        edit(add, R.id.act_customer_item_tel_layout, "13911110007", 0);
        add.findViewById(R.id.title_right_layout).performClick();
        // The save is asynchronous; the screen finishes only once the server has answered.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Customer c = find("13911110007");
        assertEquals("孙丽", c.getName());
        assertEquals(2, c.getSex().intValue());
        assertEquals("02", c.getCard_type());
        assertEquals("G1234567", c.getId_card());
        assertEquals("sunli@example.com", c.getEmail());
        assertEquals("人民路1号", c.getAddress());
        assertEquals("朋友介绍", c.getRemarks());
        // The whole picked text, trimmed, is what ends up in the province field.
        assertEquals(city.trim(), c.getProvince());
        assertEquals(3, c.group);
        assertTrue(c.getImg(), c.getImg().matches("http://127.0.0.1:\\d+/jbt/img/image/\\w+\\.png"));
        TodoAct intention = open(TodoAct.class, new Intent().putExtra(TodoAct.EXTRA_CUSTOMER_TYPE, 3));
        untilShown(list(intention, R.id.act_todo_prompt_lv), "孙丽");

        // or the name and mobile picked from the phone's contacts
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        final AddOrEditCustomerAct add2 = open(AddOrEditCustomerAct.class, new Intent().putExtra("EXTRA_IS_TYPE", 1));
        add2.findViewById(R.id.act_customer_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add2).getNextStartedActivityForResult();
        // The contacts picker is started for a result with request code 20.
        assertEquals(20, pick.requestCode);
        PhoneContactsAct book = open(PhoneContactsAct.class, pick.intent);
        ListView bl = list(book, R.id.fragment_contacts_lv);
        untilShown(bl, "吴通讯");
        // Clicking a row in the contacts screen sets its result; receiveResult hands that to the
        // add screen, which fills the name and mobile.
        clickRow(bl, rowOf(bl, "吴通讯"));
        shadowOf(add2).receiveResult(pick.intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        assertEquals("吴通讯", text(add2, R.id.act_customer_item_name_tv));
        add2.findViewById(R.id.title_right_layout).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return add2.isFinishing();
            }
        });
        assertEquals("吴通讯", find("13911110011").getName());
    }

    @Test
    public void editCustomerChangesStoredFields() throws Exception {
        // newCustomer sends group 0, and the stored customer then reads back with group 1; the
        // last assertion checks the edit leaves that value alone.
        Customer c = newCustomer("编辑测试", "13911110008");
        final AddOrEditCustomerAct ed = open(AddOrEditCustomerAct.class, new Intent().putExtra("EXTRA_IS_TYPE", 2).putExtra("EXTRA_CUSTOMER", c));
        assertEquals("编辑测试", text(ed, R.id.act_customer_item_name_tv));
        // Three digits are refused the same way as the seven-digit mobile in the add test.
        edit(ed, R.id.act_customer_item_tel_layout, "139", 0);
        ed.findViewById(R.id.title_right_layout).performClick();
        untilToast("手机号格式错误");
        edit(ed, R.id.act_customer_item_name_layout, "编辑后", 0);
        edit(ed, R.id.act_customer_item_tel_layout, "13911110009", 0);
        // Sex item 0 is stored as 1, as item 1 was stored as 2 above.
        edit(ed, R.id.act_customer_item_sex_layout, null, 0);
        ed.findViewById(R.id.title_right_layout).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return ed.isFinishing();
            }
        });
        Customer after = CustomerJobsTest.detail(c.getId());
        assertEquals("编辑后", after.getName());
        assertEquals("13911110009", after.getMobile());
        assertEquals(1, after.getSex().intValue());
        assertEquals(1, after.group); // an untouched group stays
    }

    @Test
    public void allCustomersSyncAllPagesWithBarSearchAndDelete() throws Exception {
        // Eighteen customers, i from 10 to 27; the mobile is the prefix plus i, so i = 10 gives
        // 13700000010, the one deleted at the end. All go into group 4.
        for (int i = 10; i < 28; i++) {
            newCustomer("批量" + i, "137000000" + i, 4);
        }
        // The static flag is set before the activity is built, so its start already sees it.
        CustomerAllAct.isRef = true;
        CustomerAllAct all = open(CustomerAllAct.class, new Intent());
        final ListView lv = list(all, R.id.fragment_contacts_lv);
        untilShown(lv, "批量27"); // past the first page (F4)
        assertTrue(TestEnv.shownText(lv).contains("张伟"));
        // firstStr holds the letters of the side bar; "@" comes first, ahead of the letters of the
        // names.
        List<String> bar = all.firstStr;
        assertEquals("@", bar.get(0));
        assertTrue(bar.toString(), bar.contains("Z") && bar.contains("L") && bar.contains("P"));
        assertTrue(((SideBar) all.findViewById(R.id.fragment_message_bar)) != null);

        EditText search = (EditText) all.findViewById(R.id.view_friend_search_et);
        // Filtering happens on the text change itself, since the list is checked straight after
        // setText with no wait.
        search.setText("李");
        assertTrue(TestEnv.shownText(lv).contains("李娜"));
        assertFalse(TestEnv.shownText(lv).contains("张伟"));
        search.setText("");

        all.findViewById(R.id.title_right_layout).performClick(); // 编辑
        all.findViewById(R.id.title_right_layout).performClick(); // 删除, none chosen
        assertEquals("请选择至少一位客户", ShadowToast.getTextOfLatestToast());
        // In edit mode a row click chooses the customer rather than opening it.
        clickRow(lv, rowOf(lv, "批量10"));
        all.findViewById(R.id.title_right_layout).performClick();
        // The wait needs both conditions: the deleted row is gone and the rest of the batch is
        // still listed, so the list reloaded instead of only emptying.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !TestEnv.shownText(lv).contains("批量10") && TestEnv.shownText(lv).contains("批量27");
            }
        });
        assertEquals(null, find("13700000010"));
    }

    @Test
    public void addressBookSyncsAndMarksImportedContacts() throws Exception {
        // Two local address book entries are stored for the signed-in user's mid, both with
        // isInput false; one has a mobile held by a seeded customer and the other does not.
        String mid = App.getsInstance().getUser_2().mid;
        ContactsDao dao = DBManager.getInstance().getDaoSession().getContactsDao();
        Contacts known = new Contacts(null, mid, null, "张伟", null, "13900000001", null, "Z", "zw", false, 0);
        Contacts other = new Contacts(null, mid, null, "路人", null, "13612345678", null, "L", "lr", false, 0);
        dao.insert(known);
        dao.insert(other);
        CustomerListAct book = open(CustomerListAct.class, new Intent());
        final ListView lv = list(book, R.id.fragment_customer_lv);
        untilShown(lv, "王强");
        assertEquals(View.GONE, book.findViewById(R.id.fragment_customer_default_view).getVisibility());
        // After the sync only the entry whose mobile matches a stored customer is marked imported.
        assertTrue(dao.load(known.getId()).getIsInput());
        assertFalse(dao.load(other.getId()).getIsInput());

        // a changed customer comes back: the list empties and reloads (F6)
        clickRow(lv, 0);
        // The intent the row click started is answered with RESULT_OK, which is what makes the
        // list reload.
        shadowOf(book).receiveResult(started(book), Activity.RESULT_OK, null);
        untilShown(lv, "王强");
    }

    @Test
    public void managementListsSearchesAndOpensPolicies() throws Exception {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        main.findViewById(R.id.tab_ll_04).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.fragment_mine_client_manage_item).performClick();
        Intent manage = started(main);
        // The menu click can start other activities first, so started intents are drained until
        // the management list appears; the null check stops the loop when the queue runs out.
        while (manage != null && !manage.getComponent().getClassName().equals(CustomerManageListAct.class.getName())) {
            manage = started(main);
        }
        CustomerManageListAct list = open(CustomerManageListAct.class, manage);
        ListView lv = list(list, R.id.act_customer_list_view);
        untilShown(lv, "王强");
        // Each row shows the customer's total premium, and the list shows a row count line.
        assertTrue(TestEnv.shownText(lv).contains("累计保费:480.00元"));
        assertTrue(TestEnv.shownText(lv).contains("条数据"));

        list.findViewById(R.id.act_custom_search_layout).performClick();
        CustomerManageSearchAct search = open(CustomerManageSearchAct.class, started(list));
        final ListView sl = list(search, R.id.act_customer_list_view);
        EditText et = (EditText) search.findViewById(R.id.act_custom_search_cancel_et);
        // A search that matches no customer still sets an adapter, and the empty view then shows
        // its message.
        et.setText("无此客户");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // A non-null adapter marks that the first search answer has arrived.
                return sl.getAdapter() != null;
            }
        });
        assertTrue(TestEnv.shownText(search.findViewById(R.id.act_customer_default_view)).contains("暂时没有客户信息"));
        et.setText("王");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        untilShown(sl, "王强");
        assertFalse(TestEnv.shownText(sl).contains("张伟"));
        clickRow(sl, 0);
        Intent info = started(search);
        assertEquals(CustomerInfoAct.class.getName(), info.getComponent().getClassName());
        assertEquals("王强", ((Customer) info.getSerializableExtra(CustomerInfoAct.CUSTOMER_PARAM)).getName());
    }

    @Test
    public void customerPoliciesListAndOpen() throws Exception {
        // The customer with this mobile is seeded with id 3, which the details link below passes
        // on.
        CustomerInfoAct info = open(CustomerInfoAct.class, new Intent().putExtra(CustomerInfoAct.CUSTOMER_PARAM, find("13900000003")));
        ListView lv = list(info, R.id.act_customer_message_list_view);
        untilShown(lv, "安心百万医疗险");
        assertTrue(TestEnv.shownText(lv).contains("保单号：P2024040100002"));
        assertTrue(TestEnv.shownText(lv).contains("保险费：360.00元"));
        clickRow(lv, 0);
        Intent h5 = started(info);
        assertEquals(H5Act.class.getName(), h5.getComponent().getClassName());
        // The policy's product page is handed to H5Act under the "url" extra.
        assertTrue(h5.getStringExtra("url").endsWith("h5/product/101"));
        info.findViewById(R.id.act_customer_details_tv).performClick();
        // EXTRA_CUSTOMER_ID is passed as a long, so the boxed value must equal 3L, not the int 3.
        assertEquals(3L, started(info).getExtras().get("EXTRA_CUSTOMER_ID"));

        // a customer with no policy shows the empty view
        CustomerInfoAct none = open(CustomerInfoAct.class, new Intent().putExtra(CustomerInfoAct.CUSTOMER_PARAM, find("13900000005")));
        final ListView nl = list(none, R.id.act_customer_message_list_view);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return nl.getAdapter() != null;
            }
        });
        // With header or footer views the list's adapter counts them too, so they are subtracted
        // to leave only data rows.
        assertEquals(0, nl.getAdapter().getCount() - nl.getHeaderViewsCount() - nl.getFooterViewsCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.act_customer_message_def_view).getVisibility());
    }
}
