/*
 * Robolectric tests for My page (MyMessageAct), for another member's page and for the profile
 * editor (MyProfileAct): avatar upload, text editors, and wheel pickers whose choices go to the
 * server as they are made. The static helpers here are also used by other tests. nextStarted reads
 * recorded starts, waitFor and waitForText poll until a condition holds, and follow builds the
 * started screen from its intent. pickOption, grantStorage, pickAndCrop and write play the picker
 * dialog, the permission answer, the gallery pick and the crop. The expected figures and fields
 * come from the signed-in agent's seed data on the server.
 */
package com.lordemex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.mine.MyMessageAct;
import com.lordemex.channel.activity.customer.EditAct;
import com.lordemex.channel.activity.mine.MyProfileAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.db.DBManager;
import com.lordemex.channel.view.citywheel.view.WheelView;
import com.lordemex.stub.StubServer;
import com.lordemex.stub.WalletState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** My page and the profile editor, reached from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.signIn();
    }

    /**
     * Takes the next recorded activity start from the application, or null if there is none. Each
     * call consumes one start, so calls must follow the clicks in order.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * TestEnv.idleUntil reports whether the condition came true, and a false result fails the test
     * here.
     */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        assertTrue(TestEnv.idleUntil(cond));
    }

    /** Waits until a view tree shows the text. */
    static void waitForText(final View view, final String text) throws Exception {
        // The view's whole tree is searched through shownText, so the text may sit in any child.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.shownText(view).contains(text);
            }
        });
    }

    /** Starts the activity that the last click started, with its intent. */
    static <T extends Activity> T follow(Class<T> cls) {
        // Fails if nothing was started or if the start was for another class. The new screen gets
        // the same intent, so it receives that intent's extras.
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The Mine tab's title opens my page. */
    private MyMessageAct openMyPage() throws Exception {
        // The fourth tab shows the Mine fragment. Its title exists only after the fragment is
        // added, so the test waits for it.
        final MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        main.findViewById(R.id.tab_ll_04).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.mine_title) != null;
            }
        });
        // Clears starts recorded while the tab opened, so follow sees the one made by the title's
        // left side.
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
        // The monthly count is 2, one for each policy listed.
        assertEquals("2", ((TextView) page.findViewById(R.id.act_month_number_money_tv)).getText().toString());
        ((BaseTitle) page.findViewById(R.id.title)).getRightText().performClick();
        assertEquals(MyProfileAct.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Opened with another member's id, the page shows that member's name and hides the edit
     * action. Its buttons start an SMS, a phone call after a confirmation dialog, and a chat.
     */
    @Test
    public void anotherMembersPageCallsTextsAndChats() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMessageAct.class)
                .putExtra(MyMessageAct.MY_MESSAGE_ID, "10002");
        MyMessageAct page = Robolectric.buildActivity(MyMessageAct.class, intent).setup().get();
        View list = ((PullToRefreshListView) page.findViewById(R.id.act_mymessage_list_view)).getRefreshableView();
        waitForText(list, "6920.00");
        assertEquals("王明", ((BaseTitle) page.findViewById(R.id.title)).getTitleText().getText().toString());
        // The right-hand title text hides when the page belongs to someone else.
        assertEquals(View.GONE, ((BaseTitle) page.findViewById(R.id.title)).getRightText().getVisibility());

        // The SMS button uses ACTION_SENDTO with a smsto: URI that holds the member's number.
        page.findViewById(R.id.my_message).performClick();
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000002", sms.getDataString());

        page.findViewById(R.id.message_phone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("13800000002", ((TextView) dialog.findViewById(R.id.dialog_pwd_content)).getText().toString());
        // CALL_PHONE is granted before the dialog is confirmed, so that confirming starts the call
        // instead of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        dialog.findViewById(R.id.dialog_pwd_r).performClick();
        Intent call = nextStarted();
        assertNotNull(call);
        assertTrue(call.getDataString(), call.getDataString().endsWith("13800000002"));

        // The chat screen is started asynchronously, so the test polls the queued starts until it
        // finds the chatting activity for member 10002.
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

    /** Taps row i of the open single-select dialog. */
    static void pickOption(int i) {
        // The options are the children of the container in order, so index 1 is the second option.
        ViewGroup options = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_select_options_container);
        options.getChildAt(i).performClick();
    }

    /** Plays the picker and the crop: returns a picture for the gallery request, then writes the crop. */
    static void pickAndCrop(Activity act, int pickCode) throws Exception {
        // The gallery request must use pickCode. It is answered with a freshly written PNG; the
        // nanoTime in its name keeps each pick's file distinct. The crop request that follows must
        // be the camera CROP action, and the crop's output is written to the path in its
        // EXTRA_OUTPUT before RESULT_OK is returned.
        ShadowActivity sa = shadowOf(act);
        ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
        assertEquals(pickCode, pick.requestCode);
        File picture = new File(act.getCacheDir(), "picked-" + System.nanoTime() + ".png");
        write(picture);
        sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        write(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    /** The colour of the pictures that the person picks (blue, which RGB_565 keeps as it is). */
    static final int PICKED = 0xFF0000FF;

    /**
     * The parent folders are created first, since the crop's output path may point to a folder
     * that does not exist yet. The loop fills the 8x8 image row by row: i gives x = i % 8 and y =
     * i / 8, so i = 9 sets pixel (1, 1).
     */
    static void write(File f) throws Exception {
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            img.setRGB(i % 8, i / 8, PICKED);
        }
        ImageIO.write(img, "png", f);
    }

    /** Answers the storage permission request as the person would, on a phone whose storage is mounted. */
    static void grantStorage(Activity act) {
        // Storage is marked as mounted and both permissions are granted before the callback is
        // called with request code 1 and two zeros, which is PERMISSION_GRANTED for each.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[] perms = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        act.onRequestPermissionsResult(1, perms, new int[]{0, 0});
    }

    /** Picks a new avatar from the gallery (allowing storage first) and waits for the upload's profile update. */
    static void uploadAvatar(MyProfileAct profile) throws Exception {
        // The same two-step sequence as for the ID card images: the first attempt only triggers
        // the permission request, and the second reaches the gallery with request code 18. The
        // upload is done when the success toast shows.
        profile.findViewById(R.id.act_profile_avatar_item).performClick();
        pickOption(1); // 从手机相册选择: first asks for storage
        grantStorage(profile);
        profile.findViewById(R.id.act_profile_avatar_item).performClick();
        pickOption(1);
        pickAndCrop(profile, 18);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "上传成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * The avatar upload ends the editor with RESULT_OK. My page's reload then caches the new
     * avatar URL, and a fresh Mine tab draws the picked picture. NATIVE graphics decode real
     * pixels, which the check at the end needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileAvatarUploadsAndMyPageAndMineTabShowIt() throws Exception {
        final StubServer server = TestEnv.server();
        // The avatar before the upload, kept so the test can prove the stored value changed.
        final String before = App.getsInstance().getUser_2().avatar;
        MyMessageAct page = Robolectric.buildActivity(MyMessageAct.class).setup().get();
        ((BaseTitle) page.findViewById(R.id.title)).getRightText().performClick();
        Intent toProfile = nextStarted();
        MyProfileAct profile = Robolectric.buildActivity(MyProfileAct.class, toProfile).setup().get();

        uploadAvatar(profile);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());

        // back on my page the reload caches the new avatar, and the Mine tab's title shows it
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        // The Mine tab is open when my page gets the result, so the reload happens while the tab
        // is showing.
        main.findViewById(R.id.tab_ll_04).performClick();
        // Passing RESULT_OK back to my page makes it reload and cache the user, including the new
        // avatar.
        shadowOf(page).receiveResult(toProfile, Activity.RESULT_OK, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String avatar = App.getsInstance().getUser_2().avatar;
                // The cached avatar must be a server image URL that ends in /img/image/ and a
                // word-character name followed by .png.
                return avatar != null && avatar.matches(".*/img/image/\\w+\\.png");
            }
        });
        assertTrue(!App.getsInstance().getUser_2().avatar.equals(before));
        // the Mine tab's title image is the uploaded picture (on a fresh tab, which binds the stored
        // avatar alone: an old avatar's xUtils retry could race a rebind of the tab opened before)
        final MainAct fresh = Robolectric.buildActivity(MainAct.class).setup().get();
        // A new MainAct whose Mine tab binds only the avatar now stored.
        fresh.findViewById(R.id.tab_ll_04).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each step may still be null or may not yet hold a bitmap while the tab loads.
                // The centre pixel must equal PICKED, which shows that the uploaded picture is the
                // one drawn.
                BaseTitle tab = (BaseTitle) fresh.findViewById(R.id.mine_title);
                ImageView title = tab == null ? null : tab.getLeftImage();
                Bitmap b = title != null && title.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) title.getDrawable()).getBitmap() : null;
                return b != null && b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == PICKED;
            }
        });
    }

    @Test
    public void profileRowsOpenTheirEditors() throws Exception {
        Robolectric.buildActivity(MainAct.class).setup(); // its start loads the area table for the district wheel
        final MyProfileAct profile = Robolectric.buildActivity(MyProfileAct.class).setup().get();
        // Option 1 of the sex dialog sets the label at once.
        profile.findViewById(R.id.act_profile_sex).performClick();
        pickOption(1);
        assertEquals("女", ((TextView) profile.findViewById(R.id.act_profile_sex)).getText().toString());

        // The mail row opens EditAct for a result with request code 6.
        profile.findViewById(R.id.act_profile_mall_tv).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(6, edit.requestCode);
        EditAct editor = Robolectric.buildActivity(EditAct.class, edit.intent).setup().get();
        ((TextView) editor.findViewById(R.id.act_edit_et)).setText(" ");
        ((BaseTitle) editor.findViewById(R.id.title)).getRightLayout().performClick();
        // Input of a single space counts as nothing entered and is rejected with a toast.
        assertEquals("未输入", ShadowToast.getTextOfLatestToast());
        ((TextView) editor.findViewById(R.id.act_edit_et)).setText("lqs@example.com");
        ((BaseTitle) editor.findViewById(R.id.title)).getRightLayout().performClick();
        // The editor's result code and intent are passed back by hand, and the profile shows the
        // new mail.
        shadowOf(profile).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("lqs@example.com", ((TextView) profile.findViewById(R.id.act_profile_mall_tv)).getText().toString());

        profile.findViewById(R.id.act_profile_sign_title_tv).performClick();
        // The signature row opens its editor with request code 10.
        assertEquals(10, shadowOf(profile).getNextStartedActivityForResult().requestCode);

        // Three rows that each open a wheel dialog, checked in this order. The company row takes
        // the second wheel entry; the other two take the first.
        final int[] wheels = {R.id.act_profile_company_tv, R.id.act_profile_position_tv, R.id.act_profile_district_tv};
        final String[] firsts = {"松鹤人寿", "业务员", null}; // the second company, the first of the others
        // The district's expected value depends on the area table that MainAct loads in the
        // background, so the test waits for its top level under key "0" and takes the first
        // entry's name.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DBManager.cacheList.get("0") != null;
            }
        });
        firsts[2] = DBManager.cacheList.get("0").get(0).name;
        for (int i = 0; i < wheels.length; i++) {
            // The dialog shown before the click is kept, so the wait ends only when a new dialog
            // has opened. The wheel index is 1 for the company and 0 for the others. Only the
            // start of each row's text is checked, because the district row may add more after the
            // first level.
            final Dialog shown = ShadowDialog.getLatestDialog();
            profile.findViewById(wheels[i]).performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != shown;
                }
            });
            ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.id_province)).setCurrentItem(i == 0 ? 1 : 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
            String text = ((TextView) profile.findViewById(wheels[i])).getText().toString();
            assertTrue(text, text.startsWith(firsts[i]));
        }

        // each pick goes to user/modify as it is made, with no avatar upload
        final JsonObject account = WalletState.account(TestEnv.server());
        // Every pick is sent to the server as it is made. The test polls the server's account
        // until the mail is set and the county no longer holds its original value, then checks the
        // other fields. Sex 2 matches option 1 picked above.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "lqs@example.com".equals(account.get("mail").getAsString())
                        && !"朝阳区".equals(account.get("county").getAsString());
            }
        });
        assertEquals(2, account.get("sex").getAsInt());
        assertEquals("松鹤人寿", account.get("company").getAsString());
        assertEquals("业务员", account.get("member_position").getAsString());
    }
}
