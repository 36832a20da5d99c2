/*
 * Robolectric tests of the address screens against TestEnv's server after signing in. setUp opens
 * MyAddressAct and waits for the list to hold at least one row, so each test can treat the
 * starting count and index 0 as valid. Started activities are not run on their own: each test
 * reads the started Intent with nextStarted and builds AddAddressAct from it. The back helper
 * replays the list's lifecycle to mimic returning from the form.
 */
package com.lordemex.channel;

import static com.lordemex.channel.WalletJobsTest.nextStarted;
import static com.lordemex.channel.WalletJobsTest.waitFor;
import static com.lordemex.channel.WalletJobsTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.mine.address.AddAddressAct;
import com.lordemex.channel.activity.mine.address.MyAddressAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The addresses: list, add, edit, set as default and delete after a long press. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

    private ActivityController<MyAddressAct> controller;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
        TestEnv.signIn();
        controller = Robolectric.buildActivity(MyAddressAct.class).setup();
        list = (ListView) controller.get().findViewById(R.id.act_my_address_listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
    }

    private String shown() {
        return TestEnv.shownText(list);
    }

    /** Fills AddAddressAct and saves it; returns whether it closed. */
    private boolean save(final Activity form, String name, String phone, String full) throws Exception {
        ((TextView) form.findViewById(R.id.act_add_address_name_et)).setText(name);
        ((TextView) form.findViewById(R.id.act_add_address_phone_et)).setText(phone);
        ((TextView) form.findViewById(R.id.act_add_address_full_et)).setText(full);
        ((BaseTitle) form.findViewById(R.id.title)).getRightLayout().performClick();
        // isFinishing is read again after the wait and becomes the method's result.
        TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        return form.isFinishing();
    }

    /** Back on the list after the form closed, until it shows the row. */
    private void back(final String row) throws Exception {
        // Replays the lifecycle of returning from the form, so the list can reload and show the
        // saved row.
        controller.pause().stop().restart().start().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Row text is compared in the format TestEnv.shownText produces.
                return shown().contains(row);
            }
        });
    }

    @Test
    public void addEditAndSetAsDefault() throws Exception {
        int rows = list.getAdapter().getCount();
        ((BaseTitle) controller.get().findViewById(R.id.title)).getRightLayout().performClick();
        // nextStarted gives the Intent the list activity just started; the form is then built from
        // it by hand.
        Intent intent = nextStarted();
        assertEquals(AddAddressAct.class.getName(), intent.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(AddAddressAct.class, intent).setup().get();
        // An empty name is refused, so the same form stays open and is filled in again below.
        assertFalse(save(form, "", "13900001111", "南山区科技园1号"));
        waitForToast("请填写收货人姓名");
        assertTrue(save(form, "周敏", "13900001111", "南山区科技园1号"));
        back("周敏|13900001111|南山区科技园1号|");
        // Exactly one new row; the later click at index rows assumes it is the last one.
        assertEquals(rows + 1, list.getAdapter().getCount());

        list.performItemClick(null, rows, 0);
        // Clicking the row opens the form with that address's data, checked here through the name
        // field.
        form = Robolectric.buildActivity(AddAddressAct.class, nextStarted()).setup().get();
        assertEquals("周敏", ((TextView) form.findViewById(R.id.act_add_address_name_et)).getText().toString());
        form.findViewById(R.id.act_add_address_set_defalut_btn).performClick();
        waitForToast("已设为默认地址");
        assertTrue(save(form, "周敏", "13900002222", "南山区科技园2号"));
        back("周敏|13900002222|南山区科技园2号|");
        // Editing changes the row in place, so the count stays at rows + 1.
        assertEquals(rows + 1, list.getAdapter().getCount());
        // Only the edited row, at index rows, shows the selected marker; every other row has it
        // gone.
        for (int i = 0; i < rows + 1; i++) {
            View marker = list.getAdapter().getView(i, null, list).findViewById(R.id.selected);
            assertEquals(i == rows ? View.VISIBLE : View.GONE, marker.getVisibility());
        }
    }

    @Test
    public void longPressDeletesAfterConfirming() throws Exception {
        final int rows = list.getAdapter().getCount();
        String first = TestEnv.shownText(list.getAdapter().getView(0, null, list));
        // The listener is called directly on position 0 with no view, as a long press would.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // dialog_pwd_r confirms the delete.
        confirm.findViewById(R.id.dialog_pwd_r).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == rows - 1;
            }
        });
        // The first row's text, taken before the delete, no longer appears.
        assertFalse(shown().contains(first));
    }
}
