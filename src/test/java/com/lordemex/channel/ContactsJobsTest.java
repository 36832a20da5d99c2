/*
 * Drives the phone-contacts screen in its three uses against a fixed address book: picking one
 * contact back into the customer form, importing chosen contacts as customers, and showing each
 * contact's platform relation with add or invite buttons. setUp signs in, registers PhoneBook
 * under the contacts authority and grants the read permission, so the screen's list is filled from
 * PhoneBook's three rows. Results are checked on the screens, in the intents they start or return,
 * and in the StubServer's friend records. The last test revokes the permission to reach the
 * screen's denied state.
 */
package com.lordemex.channel;

import static com.lordemex.channel.FriendJobsTest.list;
import static com.lordemex.channel.FriendJobsTest.next;
import static com.lordemex.channel.FriendJobsTest.rowOf;
import static com.lordemex.channel.FriendJobsTest.start;
import static com.lordemex.channel.FriendJobsTest.tapRow;
import static com.lordemex.channel.FriendJobsTest.waitFor;
import static com.lordemex.channel.FriendJobsTest.waitText;
import static com.lordemex.channel.FriendJobsTest.waitToast;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.green.dao.Contacts;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.customer.AddOrEditCustomerAct;
import com.lordemex.channel.activity.friend.newfriend.AddFriendAct;
import com.lordemex.channel.activity.friend.newfriend.PhoneContactsAct;
import com.lordemex.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The phone's contacts: picked for a customer, imported as customers, and matched with agents to add or invite. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    /** The host's address book: a platform agent without relation, a friend, and a number not on the platform. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with the same three rows in the two columns the screen reads,
            // ignoring the uri, projection, selection and sort order. The numbers are written with
            // spaces, with a country prefix and dashes, and as bare digits. The tests expect the
            // screen to show and return them with the separators gone, so the spaced first row
            // comes back as eleven plain digits.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{"赵丽", "138 0000 0003"});
            c.addRow(new Object[]{"王明", "+86 138-0000-0002"});
            c.addRow(new Object[]{"张伟", "13912345678"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // PhoneBook must be registered and READ_CONTACTS granted before any test starts
        // PhoneContactsAct, since the rows it lists come from the contacts authority.
        server = TestEnv.server();
        TestEnv.signIn();
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /**
     * Waits through waitText until the last of PhoneBook's rows has its name on screen, so callers
     * always get the fully filled list.
     */
    private static ListView contactsOf(PhoneContactsAct act) throws Exception {
        ListView lv = list(act, R.id.fragment_contacts_lv);
        waitText(lv, "张伟");
        return lv;
    }

    @Test
    public void pickModeFillsTheCustomerForm() throws Exception {
        // Type 1 opens the form in a mode whose customer button starts the contacts screen for a
        // result, with the choose flag set. That started intent is then reused to build the
        // screen, as the system would.
        AddOrEditCustomerAct form = start(AddOrEditCustomerAct.class, new Intent().putExtra("EXTRA_IS_TYPE", 1));
        form.findViewById(R.id.act_customer_btn).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertTrue(pick.getBooleanExtra(PhoneContactsAct.EXTRA_IS_CHOSE_TYPE, false));
        PhoneContactsAct contacts = start(PhoneContactsAct.class, pick);
        ListView lv = contactsOf(contacts);
        // The second row was stored with dashes between its digit groups; its digits must appear
        // joined.
        assertTrue(TestEnv.shownText(lv).contains("13800000002"));
        // In pick mode a single tap ends the screen. It finishes with RESULT_OK and a Contacts
        // extra whose mobile has the spaces removed.
        tapRow(lv, "赵丽");
        assertTrue(contacts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
        Intent result = shadowOf(contacts).getResultIntent();
        assertEquals("13800000003", ((Contacts) result.getExtras().get("contacts")).getUserMobile());

        // The result is handed back to the form by hand, because no activity stack delivers it
        // here. The form then shows the picked name and number.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("赵丽", ((TextView) form.findViewById(R.id.act_customer_item_name_tv)).getText().toString());
        assertEquals("13800000003", ((TextView) form.findViewById(R.id.act_customer_item_tel_tv)).getText().toString());
    }

    @Test
    public void importModeImportsTheChosenAsCustomers() throws Exception {
        // The choose flag is put under its literal key and set to false, which this test expects
        // to open import mode.
        PhoneContactsAct contacts = start(PhoneContactsAct.class, new Intent().putExtra("is_chose_type", false));
        ListView lv = contactsOf(contacts);
        // In import mode the right side of the title bar is the import button.
        View importBtn = ((BaseTitle) contacts.findViewById(R.id.title)).getRightLayout();
        // nobody chosen
        importBtn.performClick();
        assertEquals("请选择至少一位联系人", ShadowToast.getTextOfLatestToast());

        // In this mode a tap selects the row instead of returning it, and the count line reports
        // one chosen contact.
        tapRow(lv, "张伟");
        final TextView count = (TextView) contacts.findViewById(R.id.act_phone_contacts_chose_count_tv);
        assertTrue(count.getText().toString().contains("已选择了1个联系人"));
        contacts.findViewById(R.id.act_phone_contacts_chose_btn).performClick();
        // The count is read after the chose button is pressed, whatever it then shows, by
        // stripping every non-digit. A line reporting one chosen contact gives "1", and the
        // server's import list must then grow by exactly that many.
        String chosen = count.getText().toString().replaceAll("[^0-9]", "");
        int before = server.friends.imported().size();
        importBtn.performClick();
        waitToast("导入成功");
        assertEquals(before + Integer.parseInt(chosen), server.friends.imported().size());
        assertTrue(server.friends.imported().toString().contains("13912345678"));
        // A successful import closes the screen with RESULT_OK.
        assertTrue(contacts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
    }

    @Test
    public void friendModeShowsStatusFollowsAndInvites() throws Exception {
        AddFriendAct add = start(AddFriendAct.class, null);
        add.findViewById(R.id.act_add_friend_phone_item).performClick();
        // The add-friend screen's phone row starts the contacts screen; next() yields that intent
        // so the screen can be built from it.
        PhoneContactsAct contacts = start(PhoneContactsAct.class, next());
        final ListView lv = contactsOf(contacts);
        // The names alone do not show that the relation lookup has finished, so this also waits
        // for the platform-user label on the first row's contact.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.shownText(lv).contains("平台用户：赵丽");
            }
        });
        // getView with no view to recycle builds a fresh row from the adapter's current data. The
        // button read here therefore reflects the status now held, and clicking it runs that row's
        // handler.
        Button wang = (Button) lv.getAdapter().getView(rowOf(lv, "王明"), null, lv).findViewById(R.id.item_contact_status_btn);
        // A contact who is already a friend gets a disabled button with the already-added label.
        assertEquals("已添加", wang.getText().toString());
        assertFalse(wang.isEnabled());

        Button zhao = (Button) lv.getAdapter().getView(rowOf(lv, "赵丽"), null, lv).findViewById(R.id.item_contact_status_btn);
        assertEquals("添加", zhao.getText().toString());
        // The add button sends a friend request and the success toast follows; the server's status
        // for that agent is then checked.
        zhao.performClick();
        waitToast("发送成功");
        assertEquals(1, server.friends.status("10003")); // asked, not yet friends

        Button zhang = (Button) lv.getAdapter().getView(rowOf(lv, "张伟"), null, lv).findViewById(R.id.item_contact_status_btn);
        assertEquals("邀请", zhang.getText().toString());
        // A number not on the platform is offered an invite. The share dialog's SMS entry starts a
        // SENDTO intent to that number, with a body holding the invite page on the server.
        zhang.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_sms).performClick();
        Intent sms = next();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13912345678", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(server.url() + "h5/invite/10001"));
    }

    @Test
    public void withoutTheContactsPermissionItAsksForIt() throws Exception {
        // Revoking the grant made in setUp makes the screen ask for permission. The denial is then
        // delivered straight to onRequestPermissionsResult, and the default view must show the
        // hint to allow contacts in system settings.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        PhoneContactsAct contacts = start(PhoneContactsAct.class, null);
        contacts.onRequestPermissionsResult(30, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(TestEnv.shownText(contacts.findViewById(R.id.act_phone_def_view)).contains("请在系统设置中允许读取通讯录"));
    }
}
