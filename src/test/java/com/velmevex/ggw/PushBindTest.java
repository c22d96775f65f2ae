/*
 * Checks that the page's bindJpush and unbindJpush calls post to the portal's api. The saved
 * loginURL names a host that the proxy routes to LocalServer, so each post can be inspected there.
 * A bind sends the user id, the stored registration id and device info. Once that registration id
 * is removed, a bind sends nothing, while an unbind still posts the user id.
 */
package com.velmevex.ggw;

import com.quavemex.miip.datamanager.SharedConfiger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import static com.velmevex.ggw.BridgeTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J6: push binding from the page (bindJpush / unbindJpush). */
@RunWith(InstallProvidersTestRunner.class)
public class PushBindTest {

    @Test
    public void bindPostsUserAndRegistrationIdUnbindPostsUserWithoutIdNoBind() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            // The one answer serves both BindJpushId and UnBindJpushId.
            server.answer("/api/", 200, "{\"State\":true,\"Data\":\"ok\",\"ErrorMessage\":\"\",\"ErrorCode\":0}");
            MainActivity a = BridgeTest.start();
            SharedConfiger.saveString(a, "loginURL", "http://portal.example/"); // reached through the proxy
            String regId = SharedConfiger.getString(a, Constants.jPushId);
            // The test relies on the app having stored a registration id before it starts.
            assertFalse(regId.isEmpty());

            send(a, "bindJpush", "b1", "{\"userId\":\"u1\"}");
            // The bind posts from the background, so the test waits for exactly one request.
            TestWait.until(() -> server.requestsTo("/api/BindJpushId").size() == 1);
            LocalServer.Request bind = server.requestsTo("/api/BindJpushId").get(0);
            assertEquals("POST", bind.method);
            JSONObject body = new JSONObject(bind.body);
            assertEquals("u1", body.getString("UserId"));
            assertEquals(regId, body.getString("JpushId"));
            assertFalse(body.getString("DeviceInfo").isEmpty());

            // AsyncTasks run one after another: once the unbind arrives the id-less bind has run
            SharedConfiger.removeKey(a, Constants.jPushId);
            send(a, "bindJpush", "b2", "{\"userId\":\"u1\"}");
            send(a, "unbindJpush", "u", "{}");
            TestWait.until(() -> server.requestsTo("/api/UnBindJpushId").size() == 1);
            // The unbind call carried "{}", yet its body holds u1, so the activity keeps the user
            // id from the earlier bind.
            assertEquals("u1", new JSONObject(server.requestsTo("/api/UnBindJpushId").get(0).body).getString("UserId"));
            // Still one bind request: the id-less bind b2 posted nothing.
            assertEquals(1, server.requestsTo("/api/BindJpushId").size());
        }
    }
}
