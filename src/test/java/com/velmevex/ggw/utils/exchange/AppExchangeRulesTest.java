/*
 * Pins down how the app's exchange treats failed answers. Through reqBuind, a State false answer
 * passes its message on, and so does a 400 whose message mentions 绑定. Any other 400, a 401, or a
 * body that is not JSON gives a default Resp with code 9999 and no message. Through the factory's
 * channel the same failures are thrown as ApplicationException with status codes. The
 * JsonHttpExchange singleton is cleared before and after each test, so that a token or address set
 * in one test does not reach another.
 */
package com.velmevex.ggw.utils.exchange;

import com.quavemex.miip.table.Resp;
import com.quavemex.util.exception.ApplicationException;
import com.velmevex.ggw.InstallProvidersTestRunner;
import com.velmevex.ggw.LocalServer;
import com.velmevex.ggw.myApp;
import com.velmevex.ggw.utils.exchange.factory.ControlExchangeFactory;
import com.velmevex.ggw.utils.exchange.factory.ControlExchangeInterface;
import com.velmevex.ggw.utils.exchange.factory.HttpSendRequest;
import com.velmevex.ggw.utils.exchange.factory.JsonHttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The answers the app's exchange turns into a failed Resp, and the codes its JSON channel reports. */
@RunWith(InstallProvidersTestRunner.class)
public class AppExchangeRulesTest {
    private myApp app;

    /**
     * Running on both sides of each test clears the singleton's cookie and address whatever order
     * the tests run in.
     */
    @Before
    @After
    public void resetSingleton() {
        app = (myApp) RuntimeEnvironment.getApplication();
        JsonHttpExchange.getInstance().setCookie(null);
        JsonHttpExchange.getInstance().setConnectUrl("");
    }

    /** reqBuind as WebBaseActivity calls it: every failure comes back as State false, never thrown. */
    @Test
    public void failedAnswersGiveStateFalse() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answer("/api/refused", 200, "{\"State\":false,\"Data\":null,\"ErrorMessage\":\"用户不存在\",\"ErrorCode\":5}")
                    .answer("/api/bound", 400, "{\"State\":false,\"Data\":null,\"ErrorMessage\":\"该设备已绑定\",\"ErrorCode\":3}")
                    .answer("/api/bad", 400, "{\"Message\":\"bad\"}")
                    .answer("/api/auth", 401, "")
                    .answer("/api/html", 200, "<html>login</html>");

            // A 200 carrying State false keeps the server's message and a null Data.
            Resp<String> refused = call(server, "api/refused");
            assertFalse(refused.getState());
            assertEquals("用户不存在", refused.getErrorMessage());
            assertNull(refused.getData());

            // a 400 that speaks of 绑定 is the server's answer, passed on as such
            Resp<String> bound = call(server, "api/bound");
            assertFalse(bound.getState());
            assertEquals("该设备已绑定", bound.getErrorMessage());

            // any other 400, a 401 and a body that is not JSON give the default failed Resp
            for (String action : new String[]{"api/bad", "api/auth", "api/html"}) {
                Resp<String> failed = call(server, action);
                assertFalse(action, failed.getState());
                // 9999 is the default code these failures are given.
                assertEquals(action, 9999, failed.getErrorCode());
                assertNull(action, failed.getErrorMessage());
            }
        }
    }

    /** The login answer's first Set-Cookie value, cut at any ';', becomes the token. */
    @Test
    public void loginCookieWithoutAttributesBecomesTheToken() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The trailing pair adds a Set-Cookie header with no attributes to the login answer.
            server.answer("/Account/LoginMobile", 200, AppExchangeTest.ok("\"u1\""), "Set-Cookie", "tk=abc");
            assertTrue(call(server, "Account/LoginMobile").getState());
            assertEquals("tk=abc", JsonHttpExchange.getInstance().getCookie());
        }
    }

    /**
     * Posts a fixed UserId body to action under the server's URL through myApp's qxtExchange, as
     * the pages use it.
     */
    private Resp<String> call(LocalServer server, String action) throws Exception {
        return app.qxtExchange.reqBuind(app, server.url(), action, "{\"UserId\":\"u1\"}");
    }

    /** Through the factory's interface the failures are thrown with their codes. */
    @Test
    public void channelThrowsWithStatusCodes() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answer("/api/auth", 401, "")
                    .answer("/api/bad", 400, "{\"Message\":\"bad\"}")
                    .answer("/api/html", 200, "<html>login</html>")
                    .answer("/api/empty", 200, "");
            // Factory type 1 hands out the JSON channel, as the other exchange test shows.
            ControlExchangeInterface channel = ControlExchangeFactory.getFactory(1, app);
            channel.setConnectUrl(server.url());
            String[] actions = {"api/auth", "api/bad", "api/html", "api/empty"};
            // Codes pair with actions by index: 401 and 400 are the HTTP statuses, 2 marks a body
            // that is not JSON, and 1 an empty body.
            int[] codes = {401, 400, 2, 1};
            for (int i = 0; i < actions.length; i++) {
                try {
                    channel.exchangeGetorPost(actions[i], null, HttpSendRequest.HTTP_GET, String.class, 5000, 5000);
                    // fail throws AssertionError, which the catch below does not take, so an
                    // action that throws nothing fails the test.
                    fail(actions[i]);
                } catch (ApplicationException e) {
                    assertEquals(actions[i], codes[i], e.getStatusCode());
                }
            }
        }
    }
}
