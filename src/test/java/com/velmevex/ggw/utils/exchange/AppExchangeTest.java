/*
 * Exercises ComExchange as myApp wires it, against a LocalServer. It logs in by form POST for a
 * bearer token, sends GET and POST requests that carry it, binds a user, and parses typed answers
 * into BackDATA. It also encodes image URLs and fetches image streams. Beyond the network, it
 * round-trips the encode/decode helpers, runs insert, query, update and delete on T_Attachment
 * rows in the app's database, and starts SubmitService. A second test checks that the channel from
 * ControlExchangeFactory turns its cookie into a bearer header.
 */
package com.velmevex.ggw.utils.exchange;

import android.content.Intent;
import android.os.Environment;

import com.quavemex.miip.table.Resp;
import com.quavemex.miip.table.T_Attachment;
import com.quavemex.util.gatewaybase.submitservice.SubmitService;
import com.velmevex.ggw.InstallProvidersTestRunner;
import com.velmevex.ggw.LocalServer;
import com.velmevex.ggw.myApp;
import com.velmevex.ggw.table.BackDATA;
import com.velmevex.ggw.utils.exchange.factory.ControlExchangeFactory;
import com.velmevex.ggw.utils.exchange.factory.ControlExchangeInterface;
import com.velmevex.ggw.utils.exchange.factory.HttpSendRequest;
import com.velmevex.ggw.utils.exchange.factory.JsonHttpExchange;

import java.io.InputStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: the app's exchange as myApp wires it; J10: the exchange factory. */
@RunWith(InstallProvidersTestRunner.class)
public class AppExchangeTest {
    /**
     * Wraps a JSON literal in a success envelope: ok("\"n1\"") gives
     * {"State":true,"Data":"n1","ErrorMessage":"","ErrorCode":0}.
     */
    static String ok(String data) {
        return "{\"State\":true,\"Data\":" + data + ",\"ErrorMessage\":\"\",\"ErrorCode\":0}";
    }

    private myApp app;

    @Before
    @After
    public void resetSingleton() {
        app = (myApp) RuntimeEnvironment.getApplication();
        // the JSON channel is a static singleton: its token and address outlive a test
        JsonHttpExchange.getInstance().setCookie(null);
        JsonHttpExchange.getInstance().setConnectUrl("");
    }

    @Test
    public void appExchangeLogsInSendsRequestsAndFetchesImages() throws Exception {
        ComExchange ex = app.qxtExchange;
        try (LocalServer server = new LocalServer()) {
            String url = server.url();
            // The "/img/" answer also serves longer paths under it, such as the image fetched
            // below.
            server.answer("/token", 200, "{\"access_token\":\"tk1\",\"token_type\":\"bearer\"}")
                    .answer("/api/Order", 200, ok("\"done\""))
                    .answer("/api/BindJpushId", 200, ok("{\"a\":1}"))
                    .answer("/api/Version", 200, ok("{\"RequestUrl\":\"http://x/\",\"needUpdate\":true,\"version\":3}"))
                    .answer("/img/", 200, new byte[]{1, 2, 3});

            // login by form POST; the token survives a lost in-memory cookie through checkCookie
            HttpSendRequest login = new HttpSendRequest("token", "grant_type=password&username=u&password=p",
                    HttpSendRequest.HTTP_POST, app);
            login.setHostUrl(url);
            // sendToken returns the raw login body, which holds the access_token.
            assertTrue(ex.sendToken(login, app).contains("tk1"));
            LocalServer.Request r = server.requestsTo("/token").get(0);
            assertEquals("application/x-www-form-urlencoded", r.header("Content-Type"));
            assertEquals("grant_type=password&username=u&password=p", r.body);
            ex.removeCookie();
            // removeCookie drops the in-memory token and checkCookie restores it; the Bearer tk1
            // header checked below depends on that.
            ex.checkCookie();

            // For GET, the data is appended to the action: "api/Order?id=" plus "5" gives the
            // query id=5.
            Resp<String> got = ex.reqOrder(app, url, "api/Order?id=", "5", HttpSendRequest.HTTP_GET);
            assertTrue(got.getState());
            assertEquals("done", got.getData());
            r = server.requestsTo("/api/Order").get(0);
            assertEquals("GET", r.method);
            assertEquals("id=5", r.query);
            assertEquals("Bearer tk1", r.header("Authorization"));
            // For POST, the same data argument is sent as the body instead.
            ex.reqOrder(app, url, "api/Order", "{\"id\":6}", HttpSendRequest.HTTP_POST);
            r = server.requestsTo("/api/Order").get(1);
            assertEquals("POST", r.method);
            assertEquals("{\"id\":6}", r.body);

            Resp<String> bound = ex.reqBuind(app, url, "api/BindJpushId", Collections.singletonMap("UserId", "u1"));
            assertEquals("{\"a\":1}", bound.getData());
            // A Map is sent as JSON with a space after each colon, which the body check depends
            // on.
            assertTrue(server.requestsTo("/api/BindJpushId").get(0).body.contains("\"UserId\": \"u1\""));

            HttpSendRequest send = new HttpSendRequest("api/Version", null, HttpSendRequest.HTTP_POST, app);
            send.setHostUrl(url);
            // sendGetReq parses Data into the given class, so BackDATA reads needUpdate and
            // version 3.
            BackDATA data = ex.sendGetReq(app, send, BackDATA.class).getData();
            assertTrue(data.isNeedUpdate());
            assertEquals(3, data.getVersion());
            send.setPostData("{}");
            assertTrue(ex.sendPostReq(app, send, String.class).getData().contains("RequestUrl"));
            // The request was built with HTTP_POST, yet sendGetReq sent GET and sendPostReq sent
            // POST, so the call picks the method.
            assertEquals("GET", server.requestsTo("/api/Version").get(0).method);
            assertEquals("POST", server.requestsTo("/api/Version").get(1).method);

            // the last path segment is encoded; the stream comes back with 200
            assertEquals(url + "img/%E6%A0%A1%E5%BE%BD%201.png", ex.formatUrl(url + "img/校徽 1.png"));
            // StatFs queries on the external and data directories now return the registered 1000
            // blocks.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
            // The result is {status, stream}; the caller owns the stream and closes it.
            Object[] image = ex.getImageStream(url + "img/校徽 1.png");
            assertEquals(200, image[0]);
            try (InputStream in = (InputStream) image[1]) {
                assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
            }
            // The server sees the decoded path, so the encoding is undone in transit.
            assertEquals("/img/校徽 1.png", server.requestsTo("/img/").get(0).path);
            // A missing image gives the status and a message in place of a stream.
            assertArrayEquals(new Object[]{404, "网络异常:返回码404"}, ex.getImageStream(url + "none.png"));
        }

        assertEquals("u1:pass-word", ComExchange.BaseDeCode(ComExchange.BaseEncode("u1:pass-word")));

        // local rows of a table of the app's database
        T_Attachment a = new T_Attachment();
        a.setAttachment_id(7);
        a.setDisplayname("a.jpg");
        // insertNative returns a positive value on success; the second insert reuses the object
        // with id 8, leaving two rows.
        assertTrue(ex.insertNative(a, T_Attachment.class) > 0);
        a.setAttachment_id(8);
        ex.insertNative(a, T_Attachment.class);
        assertEquals("a.jpg", ex.getNative(7L, T_Attachment.class).getDisplayname());
        a.setAttachment_id(7);
        a.setDisplayname("b.jpg");
        // updateTable takes a where clause with bound arguments and returns the number of rows
        // changed, here 1.
        assertEquals(1, ex.updateTable(a, T_Attachment.class, "attachment_id=?", new String[]{"7"}));
        assertEquals("b.jpg", ex.getNativeList("select * from T_Attachment where attachment_id=?",
                new String[]{"7"}, T_Attachment.class).get(0).getDisplayname());
        assertEquals(2, ex.getNativeList("select * from T_Attachment", T_Attachment.class).size());
        // deleteTable removes by id, leaving only row 8.
        assertEquals(1, ex.deleteTable(7L, T_Attachment.class));
        assertEquals(8, ex.getNativeList(T_Attachment.class).get(0).getAttachment_id());
        // deleteAllTable empties the named tables, after which a lookup by id returns null.
        ex.deleteAllTable(new String[]{"T_Attachment"});
        assertTrue(ex.getNativeList(T_Attachment.class).isEmpty());
        assertNull(ex.getNative(8L, T_Attachment.class));

        // Earlier started services are cleared so the next one read is the one from startService.
        shadowOf(app).clearStartedServices();
        ex.startService();
        Intent started = shadowOf(app).getNextStartedService();
        // The intent is resolved through the package manager, which shows that it maps to
        // SubmitService.
        assertEquals(SubmitService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
    }

    @Test
    public void factoryHandsOutTheJsonChannel() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answer("/api/Notice", 200, ok("\"n1\""));
            ControlExchangeInterface channel = ControlExchangeFactory.getFactory(1, app);
            channel.setConnectUrl(server.url());
            // The cookie set on the channel goes out as "Bearer tk2".
            channel.setCookie("tk2");
            Resp<String> resp = channel.exchangeGetorPost("api/Notice", null, HttpSendRequest.HTTP_GET,
                    String.class, 5000, 5000);
            assertTrue(resp.getState());
            assertEquals("n1", resp.getData());
            assertEquals("Bearer tk2", server.requestsTo("/api/Notice").get(0).header("Authorization"));

            // exchange takes its own base URL and sends the data as the POST body.
            assertEquals("n1", channel.exchange("{\"p\":1}", HttpSendRequest.HTTP_POST, "api/Notice",
                    String.class, server.url()).getData());
            assertEquals("{\"p\":1}", server.requestsTo("/api/Notice").get(1).body);
        }
    }
}
