/*
 * Exercises ComExchange against a LocalServer that answers per path. It covers login and bearer
 * tokens, the response envelope and how HTTP failures map to error codes, and re-login on 401. It
 * also covers the pooled primary-key ranges kept in AsynKeyTable and the device, network, cleanup
 * and disk checks. The exchange comes from the running MIIPApp, and its token lives in a
 * singleton, so setUp clears it. Answers registered twice for one path are served in that order,
 * which the login and 401 tests rely on.
 */
package com.quavemex.miip.exchange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.quavemex.miip.app.MIIPApp;
import com.quavemex.miip.datamanager.SharedConfiger;
import com.quavemex.miip.exchange.factory.HttpSendRequest;
import com.quavemex.miip.table.Resp;
import com.quavemex.miip.table.T_User_Mobile;
import com.quavemex.util.DateUtils;
import com.quavemex.util.gatewaybase.submitservice.NativeOperatorParam;
import com.velmevex.ggw.InstallProvidersTestRunner;
import com.velmevex.ggw.LocalServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L1 login, L2 requests, L7 key pool, L10 device info; rules: 401 retry, key range rollover. */
@RunWith(InstallProvidersTestRunner.class)
public class LibraryExchangeTest {

    /**
     * Gson maps this as a request body and as a result type; its public fields give the JSON names
     * name and count.
     */
    public static class Item {
        public String name;
        public int count;
    }

    private MIIPApp app;
    private ComExchange ex;

    @Before
    public void setUp() {
        app = (MIIPApp) RuntimeEnvironment.getApplication();
        ex = app.miipExchange;
        ex.setToken(null); // the JsonHttpExchange singleton outlives the test
    }

    private static String ok(String data) {
        // A success envelope: State true, the given Data, an empty message and code 0.
        return "{\"State\":true,\"Data\":" + data + ",\"ErrorMessage\":\"\",\"ErrorCode\":0}";
    }

    private static HttpSendRequest get(String action) {
        // A GET with no body object.
        return new HttpSendRequest(action, null, HttpSendRequest.HTTP_GET);
    }

    @Test
    public void loginKeepsTokenAndSendsItAsBearer() throws Exception {
        try (LocalServer s = new LocalServer().proxy()) {
            s.answer("/token", 200, "{\"access_token\":\"tok1\"}").answer("/token", 400, "{\"error\":\"invalid_grant\"}");
            s.answer("/api/Me", 200, ok("\"me\""));

            assertTrue(ex.LoginUser("ann", "p&w=1+", app));
            LocalServer.Request login = s.requestsTo("/token").get(0);
            assertEquals("POST", login.method);
            // the form fields are encoded, so a password with &, = or + arrives whole
            assertEquals("username=ann&password=p%26w%3D1%2B&grant_type=password", login.body);
            assertEquals("application/x-www-form-urlencoded", login.header("Content-Type"));
            // The access token is kept in settings under "cookie" and is then sent as a Bearer
            // header.
            assertEquals("tok1", SharedConfiger.getString(app, "cookie"));
            assertEquals("me", ex.sendGetReq(get("api/Me"), String.class).getData());
            assertEquals("Bearer tok1", s.requestsTo("/api/Me").get(0).header("Authorization"));

            // The second /token answer is 400. The Resp reports failure with a fixed message and
            // the HTTP status as its data, with no exception thrown.
            Resp<Integer> bad = ex.LoginUserForResp("ann", "wrong", app);
            assertFalse(bad.getState());
            assertEquals("用户名或者密码错误", bad.getErrorMessage());
            assertEquals(Integer.valueOf(400), bad.getData());
        }
    }

    @Test
    public void requestsGiveEnvelopeAndHttpErrorsAsCodes() throws Exception {
        try (LocalServer s = new LocalServer().proxy()) {
            s.answer("/api/Item", 200, ok("{\"name\":\"pen\",\"count\":3}"));
            s.answer("/api/Refused", 200, "{\"State\":false,\"Data\":null,\"ErrorMessage\":\"no\",\"ErrorCode\":7}");
            s.answer("/api/Boom", 500, "");
            s.answer("/api/Empty", 200, "");
            s.answer("/api/Html", 200, "<html></html>");
            Item sent = new Item();
            sent.name = "ink";
            sent.count = 1;

            // built as GET: sendPostReq makes it a POST
            Resp<Item> r = ex.sendPostReq(new HttpSendRequest("api/Item", sent, HttpSendRequest.HTTP_GET), Item.class);
            assertTrue(r.getState());
            assertEquals("pen", r.getData().name);
            assertEquals(3, r.getData().count);
            LocalServer.Request post = s.requestsTo("/api/Item").get(0);
            assertEquals("POST", post.method);
            // The Item is sent as Gson JSON in field order.
            assertEquals("{\"name\":\"ink\",\"count\":1}", post.body);
            assertEquals("application/json", post.header("Content-Type"));

            Resp<String> refused = ex.sendGetReq(get("api/Refused"), String.class);
            assertFalse(refused.getState());
            assertEquals("no", refused.getErrorMessage());
            // A refused envelope passes its own message and code through unchanged.
            assertEquals(7, refused.ErrorCode);
            // An unanswered path gives 404, and HTTP statuses in general become the ErrorCode. An
            // empty body maps to 1 and a body that is not JSON maps to 2.
            Resp<String> missing = ex.sendGetReq(get("api/Missing"), String.class);
            assertFalse(missing.getState());
            assertEquals(404, missing.ErrorCode);
            assertEquals(500, ex.sendGetReq(get("api/Boom"), String.class).ErrorCode);
            assertEquals(1, ex.sendGetReq(get("api/Empty"), String.class).ErrorCode);
            assertEquals(2, ex.sendGetReq(get("api/Html"), String.class).ErrorCode);

            NativeOperatorParam stored = new NativeOperatorParam();
            // A stored call carries a full URL and a ready JSON string, and that string is sent as
            // the body unchanged.
            stored.setUrl(s.url() + "api/Item");
            stored.setHttpType(HttpSendRequest.HTTP_POST);
            stored.setData("{\"name\":\"cap\"}");
            assertEquals("pen", ex.sendNativeParam(stored, Item.class).getData().name);
            assertEquals("{\"name\":\"cap\"}", s.requestsTo("/api/Item").get(1).body);
            // A null parameter yields code -100 rather than an exception.
            assertEquals(-100, ex.sendNativeParam(null, Item.class).ErrorCode);
        }
    }

    /** Rule: a 401 logs in again with the stored account and returns the retry; a second 401 opens the login screen. */
    @Test
    public void unauthorizedLogsInAgainThenOpensLoginScreen() throws Exception {
        SharedConfiger.saveString(app, "loginName", "ann");
        SharedConfiger.saveString(app, "passWord", "pw");
        ex.setToken("stale");
        try (LocalServer s = new LocalServer().proxy()) {
            s.answer("/token", 200, "{\"access_token\":\"tok2\"}");
            // The first answer is 401 and the second 200, so the retry after re-login gets
            // "fresh".
            s.answer("/api/List", 401, "").answer("/api/List", 200, ok("\"fresh\""));
            s.answer("/api/Locked", 401, "");

            Resp<String> r = ex.sendGetReq(get("api/List"), String.class);
            assertTrue(r.getState());
            assertEquals("fresh", r.getData());
            List<LocalServer.Request> tries = s.requestsTo("/api/List");
            // The first try carries the stale token and the retry carries the new one from /token.
            assertEquals("Bearer stale", tries.get(0).header("Authorization"));
            assertEquals("Bearer tok2", tries.get(1).header("Authorization"));
            LocalServer.Request login = s.requestsTo("/token").get(0);
            // Re-login uses the stored loginName and passWord in the same form encoding as a
            // normal login.
            assertEquals("username=ann&password=pw&grant_type=password", login.body);
            assertNull(login.header("Authorization"));
            assertNull(shadowOf(app).getNextStartedActivity());

            assertFalse(ex.sendGetReq(get("api/Locked"), String.class).getState());
            // /api/Locked answers 401 every time. After one try and one retry, the login screen is
            // started with clear=true instead of a third try.
            assertEquals(2, s.requestsTo("/api/Locked").size());
            Intent loginScreen = shadowOf(app).getNextStartedActivity();
            assertEquals("loginAction", loginScreen.getAction());
            assertTrue(loginScreen.getBooleanExtra("clear", false));
        }
    }

    @Test
    public void keyPoolFetchesRangeAndCountsUp() throws Exception {
        try (LocalServer s = new LocalServer().proxy()) {
            s.answer("/api/AsyPrimaryKey", 200, ok("{\"startLongKey\":1000,\"endLongKey\":1001}"));
            assertEquals(1000, ex.getUseKey());
            // Both ids come from one fetch; the row's usedkey tracks the last id handed out, 1001
            // here.
            assertEquals(1001, ex.getUseKey());
            List<LocalServer.Request> fetches = s.requestsTo("/api/AsyPrimaryKey");
            assertEquals(1, fetches.size());
            // The request asks for 300 ids, but the range the server returns is used as given.
            assertEquals("count=300", fetches.get(0).query);
            assertEquals(1, app.dbHelper.getCount("AsynKeyTable",
                    "where usedkey=1001 and hostUrl='" + SharedConfiger.getString(app, "apiShared") + "'"));
        }
    }

    /** Rule: a used-up range gives way to the next stored one; fewer than 100 ids left fetches another range. */
    @Test
    public void keyRangeRollsOverAndRefillsBelowHundred() throws Exception {
        String host = SharedConfiger.getString(app, "apiShared");
        String insert = "insert into AsynKeyTable(hostUrl,startLongKey,endLongKey,usedkey) values(?,?,?,?)";
        // Range 10 to 11 is used up (usedkey 11); range 20 to 21 is unused (usedkey 0).
        app.dbHelper.getSqliteDataBase().execSQL(insert, new Object[]{host, 10, 11, 11});
        app.dbHelper.getSqliteDataBase().execSQL(insert, new Object[]{host, 20, 21, 0});
        try (LocalServer s = new LocalServer().proxy()) {
            s.answer("/api/AsyPrimaryKey", 200, ok("{\"startLongKey\":9000,\"endLongKey\":9400}"));
            // The spent range is passed over without a fetch, giving 20.
            assertEquals(20, ex.getUseKey(host));
            assertEquals(0, s.requestsTo("/api/AsyPrimaryKey").size());
            ex.AsyPrimaryKey(host); // 1 id left
            // Only 21 is left, fewer than 100, so a new range is fetched.
            assertEquals(1, s.requestsTo("/api/AsyPrimaryKey").size());
            assertEquals(21, ex.getUseKey(host));
            // Once 20 to 21 is spent, ids continue from the fetched range at 9000.
            assertEquals(9000, ex.getUseKey(host));
            ex.AsyPrimaryKey(host); // 400 ids left
            // Ids 9001 to 9400 leave 400, which is not below 100, so there is no second fetch.
            assertEquals(1, s.requestsTo("/api/AsyPrimaryKey").size());
            // Spent ranges are removed, leaving only the row for the 9000 range.
            assertEquals(1, app.dbHelper.getCount("AsynKeyTable", ""));
        }
    }

    @Test
    public void deviceAndUserInfo() {
        Context ctx = ex.context;
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(null);
        // Without a device id, a generated value with the notGetIMEI prefix is returned.
        assertTrue(ex.getImei().startsWith("notGetIMEI"));
        shadowOf(tm).setDeviceId("356938035643809");
        assertEquals("356938035643809", ex.getImei());
        // A real id is also cached in settings under "imei".
        assertEquals("356938035643809", SharedConfiger.getString(ctx, "imei"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The login user is filled with device and app details, then stored as a T_User_Mobile
        // row.
        T_User_Mobile user = ex.setTerminalInfo(ex.createLoginUser("ann", "pw", app), activity);
        ex.insertNative(user, T_User_Mobile.class);
        Cursor c = ex.getCursor("select loginname, imei, imsi, packagename, build_model, terminal_resolution from T_User_Mobile");
        assertTrue(c.moveToFirst());
        // The shadow sets no subscriber id, so imsi falls back to notGetIMSI. The package and
        // model come from the running app and from Build.
        assertEquals("ann|356938035643809|notGetIMSI|com.velmevex.ggw|" + Build.MODEL,
                c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
        // Resolution is stored as width * height with spaces, for example "480 * 800".
        assertTrue(c.getString(5).matches("\\d+ \\* \\d+"));
        c.close();

        assertTrue(ex.isConnectInternet());
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Removing the active network makes the check false.
        assertFalse(ex.isConnectInternet());

        ex.deleteDaysDate(app, -7);
        // The first call records today's date, in the form DateUtils.getDateforint gives, under
        // lastloginname.
        assertEquals(DateUtils.getDateforint(), SharedConfiger.getString(app, "lastloginname"));
        ex.deleteDaysDate(app, -7);
        // The stored day is backdated before the third call. Over all three calls exactly one
        // cleanlimited broadcast is counted, and the date ends as today.
        SharedConfiger.saveString(app, "lastloginname", "20000101");
        ex.deleteDaysDate(app, -7);
        int cleans = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("cleanlimited".equals(i.getAction())) cleans++;
        assertEquals(1, cleans);
        assertEquals(DateUtils.getDateforint(), SharedConfiger.getString(app, "lastloginname"));

        // Both storage roots report 100 blocks, with 10 free and 10 available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
        // Exactly 10 blocks' worth of bytes fits and one byte more does not, so the limit is
        // inclusive.
        assertTrue(ComExchange.isHasMoreAvaliableSpace(10 * ShadowStatFs.BLOCK_SIZE));
        assertFalse(ComExchange.isHasMoreAvaliableSpace(10 * ShadowStatFs.BLOCK_SIZE + 1));
    }
}
