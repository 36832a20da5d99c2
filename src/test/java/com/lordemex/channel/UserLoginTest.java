/*
 * Checks App.userLogin with an SMS code against the stub server. A call that needs a session fails
 * before login and succeeds after it, and a wrong code is refused with the server's message and no
 * login. keep() clears the shared result pair and returns a callback that fills slot 0 on success
 * or slot 1 on failure. await() idles the main looper until either slot is set, so every request
 * is followed by await() before result is read.
 */
package com.lordemex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.bean.entity.AccountMoney;
import com.lordemex.channel.http.api.PriceApi;
import com.lordemex.channel.http.api.UserApi;
import com.lordemex.stub.StubServer;
import com.lordemex.util.AsyncCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** App.userLogin against the backend stand-in: the account is kept and the session rides on later calls. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

    private static final String MOBILE = "13800000000";

    private final Object[] result = new Object[2];

    private AsyncCallback keep() {
        // Clearing both slots is what lets await() tell this request's answer from the previous
        // one's; a leftover value would end the wait at once.
        result[0] = result[1] = null;
        return new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                result[0] = obj;
            }

            @Override
            public void onFail(int ret, String msg) {
                result[1] = msg;
            }
        };
    }

    private void await() throws Exception {
        assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null || result[1] != null;
            }
        }));
    }

    @Test
    public void codeLoginKeepsAccountAndSession() throws Exception {
        StubServer server = TestEnv.server();
        App app = App.getsInstance();
        PriceApi.moneyDetail(keep());
        await();
        // Without a session, moneyDetail ends in onFail, so only the message slot is set.
        assertNotNull("no session yet", result[1]);

        UserApi.reqCode(MOBILE, UserApi.CAPTCHA_TYPE_LOGIN, keep());
        await();
        // The code is read from the stub through codeFor after reqCode made it issue one, and the
        // password argument is left empty.
        app.userLogin(MOBILE, "", server.codeFor(MOBILE), keep());
        await();
        Account account = (Account) result[0];
        assertNotNull(String.valueOf(result[1]), account);
        assertTrue(app.isLogin());
        assertEquals(account.mid, app.getUser_2().mid);
        assertEquals(account.mid, app.userid);
        assertEquals(MOBILE, app.getPhone());

        PriceApi.moneyDetail(keep());
        await();
        assertTrue(result[0] instanceof AccountMoney);
    }

    @Test
    public void wrongCodeIsRefusedWithServerMessage() throws Exception {
        TestEnv.server();
        UserApi.reqCode(MOBILE, UserApi.CAPTCHA_TYPE_LOGIN, keep());
        await();
        // Picks whichever of 0000 and 1111 differs from the issued code, so the login always uses
        // a wrong code.
        App.getsInstance().userLogin(MOBILE, "", "0000".equals(TestEnv.server().codeFor(MOBILE)) ? "1111" : "0000", keep());
        await();
        assertEquals("验证码错误", result[1]);
        assertFalse(App.getsInstance().isLogin());
    }
}
