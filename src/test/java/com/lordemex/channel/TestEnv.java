package com.lordemex.channel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lordemex.channel.app.App;
import com.lordemex.channel.http.api.BaseApi;
import com.lordemex.stub.StubServer;
import com.lordemex.util.AsyncCallback;

import java.util.concurrent.Callable;

/** The backend stand-in, pointed at as DebugAct does it, and a wait for answers on the main looper. */
public final class TestEnv {

    private static StubServer server;

    private TestEnv() {
    }

    /** Starts the stand-in once and points the app (its API and Qiniu uploads) at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = new StubServer();
            server.start();
        }
        BaseApi.HOME_PATH = server.url();
        BaseApi.BASE_PATH = BaseApi.HOME_PATH + "v3";
        App.getsInstance().initUploadManager("http://127.0.0.1:" + server.port());
        return server;
    }

    /** Signs the seeded agent in with the password, as LoginAct does, and waits for the answer. */
    public static void signIn() throws Exception {
        server();
        final boolean[] done = new boolean[1];
        App.getsInstance().userLogin("13800000000", "qs123456", "", new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                done[0] = true;
            }
        });
        if (!idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        })) {
            throw new AssertionError("sign-in failed");
        }
    }

    /** The texts that a list's rows, or a view tree, show. */
    public static String shownText(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                sb.append(shownText(adapter.getView(i, null, (ViewGroup) view))).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(shownText(((ViewGroup) view).getChildAt(i)));
            }
        } else if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        }
        return sb.toString();
    }

    /** Whether the view stands visible inside the row, with all its parents up to the row. */
    public static boolean shows(View row, int id) {
        for (View v = row.findViewById(id); v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** Idles the main looper until cond holds or 10 s pass. */
    public static boolean idleUntil(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return cond.call();
    }

    /** Drags a pull-to-refresh view down (refresh) or up (load more) far enough to refresh, and lets go. */
    public static void pull(View v, boolean down) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = down ? 5 : v.getHeight() - 5, dy = down ? 800 : -800;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
