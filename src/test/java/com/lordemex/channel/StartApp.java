package com.lordemex.channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lordemex.channel.activity.login.SplashAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start (README): the backend stand-in, then App and the launcher SplashAct under Robolectric; the app goes on
 * by its own code and this prints the screen that shows. Run by name only (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestEnv.server();
        System.out.println("[start] backend stand-in at " + com.lordemex.channel.http.api.BaseApi.HOME_PATH);
        Activity splash = Robolectric.buildActivity(SplashAct.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        System.out.println("[start] showing " + splash.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[start] showing " + shown.getClass().getSimpleName()
                + (splash.isFinishing() ? " (splash finished)" : ""));
    }
}
