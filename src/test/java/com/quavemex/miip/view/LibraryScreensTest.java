/*
 * Drives BaseWebActivity and the base screen behind NetDescActivity under Robolectric. The open
 * helper puts a token on the app's shared exchange and then builds the web activity with an
 * optional url extra. Each web test clears the token in finally so that later tests start without
 * one. The tests check the loaded url, the Authorization header, handling of the back key, the
 * toasts for a missing token or url, the status bar tint, and the app's default StatusBarOption.
 */
package com.quavemex.miip.view;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.quavemex.miip.app.MIIPApp;
import com.quavemex.util.StatusBarOption;
import com.velmevex.ggw.InstallProvidersTestRunner;
import com.velmevex.ggw.NetDescActivity;
import com.velmevex.ggw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** L12 token web page, L14 base screen. */
@RunWith(InstallProvidersTestRunner.class)
public class LibraryScreensTest {

    /**
     * Any non-null string works here; the first test expects it to be sent unchanged as the
     * Authorization header.
     */
    private static final String TOKEN = "token-0123456789";

    private static BaseWebActivity open(MIIPApp app, String token, String url) {
        // setup() takes the activity through creation, so the token has to be set before it is
        // built.
        app.miipExchange.setToken(token);
        Intent intent = new Intent(app, BaseWebActivity.class);
        // A null url leaves the extra out entirely, which is how the no-url case is produced.
        if (url != null) intent.putExtra("url", url);
        return Robolectric.buildActivity(BaseWebActivity.class, intent).setup().get();
    }

    @Test
    public void webPageLoadsUrlWithTokenAndBackGoesBackInHistory() {
        MIIPApp app = (MIIPApp) RuntimeEnvironment.getApplication();
        try {
            BaseWebActivity activity = open(app, TOKEN, "http://portal.example/page");
            ShadowWebView web = shadowOf(activity.webView);
            assertEquals("http://portal.example/page", web.getLastLoadedUrl());
            // The token is sent as a request header rather than as part of the url.
            assertEquals(TOKEN, web.getLastAdditionalHttpHeaders().get("Authorization"));

            // Two history entries give the WebView a page to return to. BACK is consumed by
            // exactly one goBack, and the activity stays open.
            web.pushEntryToHistory("http://portal.example/page");
            web.pushEntryToHistory("http://portal.example/next");
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertEquals(1, web.getGoBackInvocations());
            assertFalse(activity.isFinishing());
        } finally {
            app.miipExchange.setToken(null);
        }
    }

    @Test
    public void webPageWithoutTokenOrUrlSaysSo() {
        MIIPApp app = (MIIPApp) RuntimeEnvironment.getApplication();
        try {
            // With no token the activity shows a toast and the WebView records no extra headers.
            BaseWebActivity noToken = open(app, null, "http://portal.example/page");
            assertEquals("没有登录，请退出重新登录", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(noToken.webView).getLastAdditionalHttpHeaders());

            // With no url the activity shows a toast, finishes, and never loads anything.
            BaseWebActivity noUrl = open(app, TOKEN, null);
            assertEquals("没有传递url", ShadowToast.getTextOfLatestToast());
            assertTrue(noUrl.isFinishing());
            assertNull(shadowOf(noUrl.webView).getLastLoadedUrl());
        } finally {
            app.miipExchange.setToken(null);
        }
    }

    @Test
    public void baseActivityTintsStatusBarAndAppGivesDefaultBarOption() {
        NetDescActivity activity = Robolectric.buildActivity(NetDescActivity.class).setup().get();
        Window window = activity.getWindow();
        // The status bar takes the app's main color, and the system-bar-background flag must be
        // set for that color to be drawn.
        assertEquals(activity.getResources().getColor(R.color.main), window.getStatusBarColor());
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);

        // The default option comes from the library's resources: status bar color, white title
        // text, the back image, and a visible back button.
        StatusBarOption option = ((MIIPApp) activity.getApplication()).getBarOption();
        assertEquals(activity.getResources().getColor(com.quavemex.miipbase1.R.color.base_color_statusbar), option.getStatusColor());
        assertEquals(Color.WHITE, option.getTitleTextColor());
        assertEquals(com.quavemex.miipbase1.R.mipmap.back, option.getLeftImage());
        assertTrue(option.isShowBack());
    }
}
