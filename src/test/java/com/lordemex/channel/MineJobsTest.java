package com.lordemex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.mine.MyMessageAct;
import com.lordemex.channel.activity.mine.MyProfileAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** My page and the profile editor, reached from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.signIn();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void waitFor(Callable<Boolean> cond) throws Exception {
        assertTrue(TestEnv.idleUntil(cond));
    }

    /** Waits until a view tree shows the text. */
    static void waitForText(final View view, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.shownText(view).contains(text);
            }
        });
    }

    /** Starts the activity that the last click started, with its intent. */
    static <T extends Activity> T follow(Class<T> cls) {
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The Mine tab's title opens my page. */
    private MyMessageAct openMyPage() throws Exception {
        final MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        main.findViewById(R.id.tab_ll_04).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.mine_title) != null;
            }
        });
        nextStarted();
        ((BaseTitle) main.findViewById(R.id.mine_title)).getLeftLayout().performClick();
        return follow(MyMessageAct.class);
    }

    @Test
    public void myPageShowsMyFiguresAndEditOpensProfile() throws Exception {
        MyMessageAct page = openMyPage();
        View list = ((PullToRefreshListView) page.findViewById(R.id.act_mymessage_list_view)).getRefreshableView();
        // this month the seed has 101 (1360) and 102 (590) for the signed-in agent
        waitForText(list, "1950.00");
        String shown = TestEnv.shownText(list);
        assertTrue(shown, shown.contains("13800000000|"));
        assertTrue(shown, shown.contains("青松安心医疗险") && shown.contains("青松综合意外险"));
        assertEquals("2", ((TextView) page.findViewById(R.id.act_month_number_money_tv)).getText().toString());
        ((BaseTitle) page.findViewById(R.id.title)).getRightText().performClick();
        assertEquals(MyProfileAct.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anotherMembersPageCallsTextsAndChats() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMessageAct.class)
                .putExtra(MyMessageAct.MY_MESSAGE_ID, "10002");
        MyMessageAct page = Robolectric.buildActivity(MyMessageAct.class, intent).setup().get();
        View list = ((PullToRefreshListView) page.findViewById(R.id.act_mymessage_list_view)).getRefreshableView();
        waitForText(list, "6920.00");
        assertEquals("王明", ((BaseTitle) page.findViewById(R.id.title)).getTitleText().getText().toString());
        assertEquals(View.GONE, ((BaseTitle) page.findViewById(R.id.title)).getRightText().getVisibility());

        page.findViewById(R.id.my_message).performClick();
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000002", sms.getDataString());

        page.findViewById(R.id.message_phone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("13800000002", ((TextView) dialog.findViewById(R.id.dialog_pwd_content)).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        dialog.findViewById(R.id.dialog_pwd_r).performClick();
        Intent call = nextStarted();
        assertNotNull(call);
        assertTrue(call.getDataString(), call.getDataString().endsWith("13800000002"));

        page.findViewById(R.id.message_infor).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent chat = nextStarted();
                return chat != null && chat.getComponent().getClassName().endsWith("WxChattingActivity")
                        && chat.toUri(0).contains("10002");
            }
        });
    }
}
