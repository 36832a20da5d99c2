package com.lordemex.channel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lordemex.channel.http.api.BaseApi;
import com.lordemex.stub.StubServer;

import java.util.concurrent.Callable;

/** The backend stand-in, pointed at as DebugAct does it, and a wait for answers on the main looper. */
public final class TestEnv {

    private static StubServer server;

    private TestEnv() {
    }

    /** Starts the stand-in once and points the app at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = new StubServer();
            server.start();
        }
        BaseApi.HOME_PATH = server.url();
        BaseApi.BASE_PATH = BaseApi.HOME_PATH + "v3";
        return server;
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
}
