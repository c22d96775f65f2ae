package com.velmevex.ggw;

import android.webkit.ValueCallback;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: the page bridge of MainActivity / WebBaseActivity. Its helpers serve the other page tests. */
@RunWith(InstallProvidersTestRunner.class)
public class BridgeTest {

    /** Starts MainActivity (a LocalServer proxy answers the version check) and waits for the main page. */
    static MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestWait.until(() -> shadowOf(a.webView).getLastLoadedUrl() != null);
        return a;
    }

    /** The page sends a bridge message, as the WebView hands it to the client. */
    static boolean send(MainActivity a, String handler, String callbackId, String data) {
        return shadowOf(a.webView).getWebViewClient().shouldOverrideUrlLoading(a.webView,
                "bridge://{\"handlerName\":\"" + handler + "\",\"callbackId\":\"" + callbackId + "\",\"data\":" + data + "}");
    }

    /** The argument of a javascript:fn("...") call, unquoted. */
    static String argument(String js, String prefix) throws JSONException {
        assertTrue(js, js.startsWith(prefix + "("));
        return (String) new JSONTokener(js.substring(prefix.length() + 1, js.length() - 1)).nextValue();
    }

    /** The last toJs reply put on the WebView. */
    static JSONObject lastReply(MainActivity a) throws JSONException {
        String arg = argument(shadowOf(a.webView).getLastLoadedUrl(), "javascript:WebViewJavascriptBridge._handleMessageFromObjC");
        return new JSONArray(arg).getJSONObject(0);
    }

    static void assertReply(MainActivity a, String callbackId, String state, String data) throws JSONException {
        JSONObject r = lastReply(a);
        assertEquals(callbackId, r.getString("responseId"));
        assertEquals(state, r.getString("responseState"));
        assertEquals(data, r.getString("responseData"));
    }

    @Test
    public void bridgeMessagesReachHandlerAndPageAnswersReachCallbacks() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            MainActivity a = start();
            ShadowWebView web = shadowOf(a.webView);
            WebViewClient client = web.getWebViewClient();

            String page = web.getLastLoadedUrl();
            a.fullOnlinePath = "a.mp3";
            assertTrue(send(a, "closeMp3", "cb1", "{}"));
            assertEquals("", a.fullOnlinePath);

            a.fullOnlinePath = "b.mp3";
            assertTrue(client.shouldOverrideUrlLoading(a.webView, "wvjbscheme://__WVJB_QUEUE_MESSAGE__"));
            assertEquals("WebViewJavascriptBridge._fetchQueue()", web.getLastEvaluatedJavascript());
            web.getLastEvaluatedJavascriptCallback().onReceiveValue(
                    JSONObject.quote("[{\"handlerName\":\"closeMp3\",\"callbackId\":\"cb2\",\"data\":{}}]"));
            assertEquals("", a.fullOnlinePath);
            assertEquals("no reply the app did not compute", page, web.getLastLoadedUrl());

            List<String> answers = new ArrayList<>();
            a.handleNative("pageFn", "x", answers::add);
            JSONObject call = new JSONArray(argument(web.getLastLoadedUrl(), "javascript:pageFn")).getJSONObject(0);
            assertEquals("x", call.getString("parameter"));
            assertTrue(client.shouldOverrideUrlLoading(a.webView,
                    "function://{\"callback\":\"" + call.getString("callback") + "\",\"parameter\":\"answer\"}"));
            assertEquals(List.of("answer"), answers);

            ValueCallback<String> back = answers::add;
            a.toJsNormalHaveBack("pageFn2", "y", back);
            assertEquals("y", new JSONArray(argument(web.getLastEvaluatedJavascript(), "pageFn2")).getJSONObject(0).getString("parameter"));
            assertSame(back, web.getLastEvaluatedJavascriptCallback());

            a.extraHeaders.put("X-App", "ggw");
            assertFalse(client.shouldOverrideUrlLoading(a.webView, server.url() + "page"));
            assertEquals(server.url() + "page", web.getLastLoadedUrl());
            assertEquals("ggw", web.getLastAdditionalHttpHeaders().get("X-App"));
        }
    }
}
