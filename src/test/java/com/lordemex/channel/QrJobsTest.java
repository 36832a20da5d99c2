package com.lordemex.channel;

import static com.lordemex.channel.FriendJobsTest.next;
import static com.lordemex.channel.FriendJobsTest.start;
import static com.lordemex.channel.FriendJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.friend.HomepageAct;
import com.lordemex.channel.activity.friend.newfriend.MyQrCodeAct;
import com.lordemex.channel.activity.friend.newfriend.QrCodeScanAct;
import com.lordemex.channel.activity.friend.newfriend.zxing.CameraManager;
import com.lordemex.channel.app.App;
import com.lordemex.channel.html.InJavaScript;
import com.lordemex.channel.html.XWebView;
import com.lordemex.stub.FriendArea;
import com.lordemex.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** My QR card and scanning a person's QR code. */
@RunWith(RobolectricTestRunner.class)
public class QrJobsTest {

    /**
     * Supplies the base URL that the expected QR and share links are built from.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        TestEnv.signIn();
    }

    /** The H5 bridge of a web view on a screen, called as a page would call it. */
    private InJavaScript bridge() {
        Activity screen = start(FragmentActivity.class, null);
        return new InJavaScript(screen, new XWebView(screen));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCardShowsTheCardTheStandInQrAndShares() throws Exception {
        // The bridge answers this request by starting an activity, and next() returns that intent.
        bridge().todo("{\"action\":\"showQrcode\",\"callback\":\"cb\"}");
        Intent open = next();
        assertEquals(MyQrCodeAct.class.getName(), open.getComponent().getClassName());
        MyQrCodeAct card = start(MyQrCodeAct.class, open);
        assertEquals("李青松", ((TextView) card.findViewById(R.id.act_my_qrcode_name_tv)).getText().toString());
        assertEquals("青松保险", ((TextView) card.findViewById(R.id.act_my_qrcode_company_tv)).getText().toString());
        assertEquals("用心守护每一个家庭", ((TextView) card.findViewById(R.id.act_my_qr_code_sign_tv)).getText().toString());
        // The expected address is the server URL, then img/qrcode-, then the uid-10001 user link
        // built with an empty base and cut by its first 5 characters, then .png.
        final String qr = server.url() + "img/qrcode-" + FriendArea.userLink("", "10001").substring(5) + ".png";
        // Waits until the signed-in user's qrcode field holds that address after the card opens.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return qr.equals(App.getsInstance().getUser_2().qrcode);
            }
        });
        // opened again, the card binds the stored QR at once (the first open's two binds race in
        // xUtils, whose retry of a locked cache file can bring back the old address's picture)
        MyQrCodeAct again = start(MyQrCodeAct.class, open);
        final ImageView qrImage = (ImageView) again.findViewById(R.id.act_qr_code_img);
        // Waits for a bitmap wider than 1 pixel, so an image that has not yet loaded is not
        // decoded.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return qrImage.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) qrImage.getDrawable()).getBitmap().getWidth() > 1;
            }
        });
        Bitmap b = ((BitmapDrawable) qrImage.getDrawable()).getBitmap();
        // Copies the pixels row by row, with the stride equal to the width, into the array that
        // RGBLuminanceSource reads.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The decoded text must be the full user link for uid 10001 on this server.
        assertEquals(FriendArea.userLink(server.url(), "10001"), new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText());

        // share to WeChat, with the app on the phone
        PackageInfo wx = new PackageInfo();
        // Registering the com.tencent.mm package lets the share dialog's WeChat item send.
        wx.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        ((BaseTitle) card.findViewById(R.id.title)).getRightLayout().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_wx).performClick();
        // The share is an ACTION_SEND intent, and its text must hold the greeting and the card
        // page link for uid 10001.
        Intent sent = next();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("我是李青松") && text.contains(server.url() + "h5/card/10001"));
    }

    /** The next frame the scanner asked for, played by the host's camera (one-shot: taken once). */
    private static void frame(Camera camera, byte[] data) {
        // The preview callback lives in ShadowCamera's private previewCallback field, so it is
        // read by reflection.
        ShadowCamera sc = shadowOf(camera);
        Camera.PreviewCallback cb = ReflectionHelpers.getField(sc, "previewCallback");
        assertNotNull("no frame asked for", cb);
        // Clearing the field before calling makes each frame one-shot: the field is set again only
        // if the scanner asks for another frame, which the scan test waits on.
        ReflectionHelpers.setField(sc, "previewCallback", null);
        cb.onPreviewFrame(data, camera);
    }

    /** A grey YUV frame (w x h), with the QR of text in its middle if text is not null. */
    private static byte[] yuv(int w, int h, String text) throws Exception {
        // YUV 4:2:0 size: w*h luma bytes, then half as many again for chroma; 400x400 gives 160000
        // + 80000 = 240000.
        byte[] data = new byte[w * h * 3 / 2];
        // Every byte set to 200 gives a plain frame with no code in it.
        Arrays.fill(data, (byte) 200);
        if (text != null) {
            // QRCodeWriter returns at least 280x280 modules' worth of pixels, so the frame must be
            // larger than that for the code to fit when centred.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 280, 280);
            // The corner that centres the matrix: (400 - 280) / 2 = 60 for a 400x400 frame.
            int x0 = (w - m.getWidth()) / 2, y0 = (h - m.getHeight()) / 2;
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    // Only the luma plane is written, with dark modules 0 and light 255; the
                    // chroma bytes stay 200.
                    data[(y0 + y) * w + x0 + x] = m.get(x, y) ? (byte) 0 : (byte) 255;
                }
            }
        }
        return data;
    }

    @Test
    public void scanDecodesAPersonsQrToTheirPageAndKeepsScanningOnNoCode() throws Exception {
        // Registers back-facing camera 0, so the scanner has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        bridge().todo("{\"action\":\"scanCode\",\"callback\":\"cb\"}");
        Intent open = next();
        assertEquals(QrCodeScanAct.class.getName(), open.getComponent().getClassName());
        final QrCodeScanAct scan = start(QrCodeScanAct.class, open);
        // The scanner's CameraManager is private, so the Camera it opened is read by reflection.
        final Camera camera = ((CameraManager) ReflectionHelpers.getField(scan, "cameraManager")).getCamera();
        assertNotNull(camera);
        Camera.Parameters p = camera.getParameters();
        // Sets the preview size to 400x400 to match the frames fed below.
        p.setPreviewSize(400, 400);
        camera.setParameters(p);

        // a frame with no code: the scanner asks for the next frame and stays open
        frame(camera, yuv(400, 400, null));
        // The callback coming back shows that the scanner asked for another frame.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null;
            }
        });
        assertFalse(scan.isFinishing());
        // No activity was started by the empty frame.
        assertNull(next());

        // a frame with 王明's QR link
        frame(camera, yuv(400, 400, FriendArea.userLink(server.url(), "10002")));
        // A decoded user link finishes the scanner.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scan.isFinishing();
            }
        });
        // The scan opens HomepageAct with the uid taken from the link.
        Intent page = next();
        assertEquals(HomepageAct.class.getName(), page.getComponent().getClassName());
        assertEquals("10002", page.getStringExtra("uid"));
    }
}
