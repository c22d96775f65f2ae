/*
 * Checks the version check MainActivity runs at start against a stubbed GetAppInfo answer that
 * asks for an update. The update button switches the stored portal to RequestUrl, downloads the
 * APK with a progress dialog, opens the package installer and finishes. The exit button broadcasts
 * "Exit APP" and finishes. A missing APK shows a failure dialog instead, and an unreachable
 * version server still ends on the notice page. The update rewrites static host fields in
 * Constants, which restoreHost puts back after each test.
 */
package com.velmevex.ggw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavemex.miip.datamanager.SharedConfiger;
import com.quavemex.util.constants.DirsUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: version check and self-update (Req_URL, started by MainActivity). */
@RunWith(InstallProvidersTestRunner.class)
public class UpdateCheckTest {

    /**
     * Constants.IIP and lloginURL are static and the update test rewrites them, so without this
     * reset later tests would address the local server.
     */
    @After
    public void restoreHost() {
        Constants.IIP = "portal.example";
        Constants.lloginURL = "http://portal.example/";
    }

    /**
     * Builds a success answer whose RequestUrl is the server itself and whose AppUpdateUrl points
     * at apkPath on it.
     */
    private static String versionAnswer(LocalServer server, String apkPath) {
        return "{\"State\":true,\"Data\":{\"RequestUrl\":\"" + server.url() + "\",\"needUpdate\":true,"
                + "\"AppUpdateUrl\":\"" + server.url() + apkPath + "\"},\"ErrorMessage\":\"\",\"ErrorCode\":0}";
    }

    /** Shows the update dialog and clicks one of its buttons. */
    private static Activity startAndClick(int buttonId) {
        // setup() starts the version check, whose answer opens the dialog asynchronously, so the
        // test waits for a dialog to appear.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestWait.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("检测到新版本，请下载更新！", ((TextView) dialog.findViewById(R.id.nifty_message)).getText().toString());
        dialog.findViewById(buttonId).performClick();
        return activity;
    }

    @Test
    public void updateSwitchesPortalDownloadsApkAndOpensInstaller() throws Exception {
        byte[] apk = new byte[40000];
        // One non-zero byte makes the byte comparison fail on an all-zero or misplaced download.
        apk[7] = 7;
        try (LocalServer server = new LocalServer().proxy()) {
            server.answer("/VersionTools/GetAppInfo", 200, versionAnswer(server, "app/stu.apk"));
            server.answer("/app/stu.apk", 200, apk);
            new File(DirsUtil.getSD_DOWNLOADS() + "stu.apk").delete();
            Activity activity = startAndClick(R.id.nifty_button2);
            // The dialog seen right after the click is the progress dialog; the bar is read after
            // the download ends.
            Dialog progress = ShadowDialog.getLatestDialog();
            // The activity finishes only after the installer is started, so this waits out the
            // download.
            TestWait.until(activity::isFinishing);

            assertEquals(server.url(), SharedConfiger.getString(activity, "loginURL"));
            String ip = server.url().substring(7, server.url().length() - 1);
            assertEquals(ip, SharedConfiger.getString(activity, "IP"));
            assertEquals(ip, Constants.IIP);
            assertEquals(100, ((ProgressBar) progress.findViewById(R.id.pb1)).getProgress());
            File file = new File(DirsUtil.getSD_DOWNLOADS() + "stu.apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(file.getAbsolutePath(), install.getData().getPath());
        }
    }

    @Test
    public void exitButtonBroadcastsAndFinishes() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            server.answer("/VersionTools/GetAppInfo", 200, versionAnswer(server, "app/stu.apk"));
            Activity activity = startAndClick(R.id.nifty_button1);
            assertTrue(activity.isFinishing());
            assertEquals("Exit APP", shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
        }
    }

    @Test
    public void apkNotFoundShowsFailureAndInstallsNothing() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            server.answer("/VersionTools/GetAppInfo", 200, versionAnswer(server, "app/missing.apk"));
            Activity activity = startAndClick(R.id.nifty_button2);
            // The progress dialog has no nifty_message, so this waits until the failure dialog has
            // replaced it.
            TestWait.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.nifty_message) != null);
            Dialog failed = ShadowDialog.getLatestDialog();
            assertEquals("您的网络不稳定，下载失败！", ((TextView) failed.findViewById(R.id.nifty_message)).getText().toString());
            // No installer is started after the failed download, and the activity stays open until
            // the failure dialog's button finishes it.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());
            failed.findViewById(R.id.nifty_button2).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void unreachableVersionServerStillLoadsMainPage() throws Exception {
        int port;
        // A free port is taken and closed at once, so the proxy below points at a port nobody
        // listens on and every HTTP request through it is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestWait.until(() -> shadowOf(activity.webView).getLastLoadedUrl() != null);
            // With the version check failed, the WebView still loads the notice page under the
            // stored login URL.
            assertEquals(Constants.getLoginURL(activity) + "Module/Notice/Home.aspx", shadowOf(activity.webView).getLastLoadedUrl());
        } finally {
            // The proxy properties are JVM-wide, so they are cleared even if the test fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
