/*
 * Covers the error, network-help and MP3 player screens. A WebView load error makes MainActivity
 * finish and open ErrorActivity. That screen ignores the back key, opens NetDescActivity or a
 * fresh MainActivity from its buttons, and finishes on the latter. The MP3 test opens
 * MP3Activity's popup and drives the shadow player through its play_pause and reset buttons until
 * dismissal releases it. It then checks that a download cut off midway leaves no file, and that a
 * file which fails to prepare is not played.
 */
package com.velmevex.ggw;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.quavemex.util.constants.DirsUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 error and help screens, J8 the MP3 player screen. */
@RunWith(InstallProvidersTestRunner.class)
public class ScreensTest {

    /**
     * Returns the class name of the next activity that a started; if a started none, the null
     * intent makes this throw.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loadErrorOpensErrorScreenWhoseButtonsWork() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            MainActivity main = BridgeTest.start();
            // Calls the client's callback directly, as the WebView would on a refused connection.
            shadowOf(main.webView).getWebViewClient().onReceivedError(main.webView,
                    WebViewClient.ERROR_CONNECT, "refused", "http://portal.example/");
            assertEquals(ErrorActivity.class.getName(), next(main));
            assertTrue(main.isFinishing());
        }
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        // Both the down and the up back events are sent, so the key is fully delivered; the
        // activity staying open shows that back is swallowed.
        error.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        error.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(error.isFinishing());
        error.findViewById(R.id.btn_set).performClick();
        assertEquals(NetDescActivity.class.getName(), next(error));
        // Refresh starts MainActivity and also finishes the error screen.
        error.findViewById(R.id.btn_refresh).performClick();
        assertEquals(MainActivity.class.getName(), next(error));
        assertTrue(error.isFinishing());

        NetDescActivity desc = Robolectric.buildActivity(NetDescActivity.class).setup().get();
        desc.findViewById(R.id.btn_back).performClick();
        assertTrue(desc.isFinishing());
    }

    @Test
    public void mp3ScreenPlaysDownloadedFileInPopup() throws Exception {
        // The screen looks for its path's last segment in the downloads folder. Writing the file
        // here lets it play without a download, as the bad.mp3 case below also does.
        File file = new File(DirsUtil.getSD_DOWNLOADS(), "20170324091547.mp3");
        Files.write(file.toPath(), new byte[1024]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new MediaInfo(60000, 0));
        MP3Activity activity = Robolectric.buildActivity(MP3Activity.class).setup().get();

        activity.findViewById(R.id.btn_mp3).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        Button playPause = popup.getContentView().findViewById(R.id.play_pause);
        // The label switches to the pause text once playback has actually started, so this waits
        // for the background prepare.
        TestWait.until(() -> "暂停".contentEquals(playPause.getText()));
        MediaPlayer player = activity.player;
        assertTrue(player.isPlaying());

        Button reset = popup.getContentView().findViewById(R.id.reset);
        playPause.performClick();
        assertEquals("继续", playPause.getText().toString());
        assertFalse(player.isPlaying());
        // Reset while paused restarts playback and puts the label back to pause.
        reset.performClick();
        assertEquals("暂停", playPause.getText().toString());
        assertTrue(player.isPlaying());
        playPause.performClick();
        assertEquals("继续", playPause.getText().toString());
        assertFalse(player.isPlaying());
        playPause.performClick();
        assertEquals("暂停", playPause.getText().toString());
        assertTrue(player.isPlaying());

        // Advancing the shadow clock moves the position past zero, so reset's rewind to 0 can be
        // seen after the looper runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(player.getCurrentPosition() > 0);
        reset.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player.getCurrentPosition());

        popup.dismiss();
        // Dismissing the popup releases the player.
        assertEquals(State.END, shadowOf(player).getState());

        // A download cut off midway leaves no file behind to be played later.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    // The header promises 100000 bytes but only 10 are sent. After 500 ms,
                    // SO_LINGER with 0 makes the close reset the connection, so the download
                    // breaks partway.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n0123456789"
                            .getBytes(StandardCharsets.US_ASCII));
                    Thread.sleep(500);
                    s.setSoLinger(true, 0);
                } catch (Exception ignored) {
                }
            }).start();
            activity.fullOnlinePath = "http://127.0.0.1:" + server.getLocalPort() + "/drop.mp3";
            activity.findViewById(R.id.btn_mp3).performClick();
            Button retry = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.play_pause);
            // The test takes a click listener on play_pause as the sign that the attempt has
            // ended.
            TestWait.until(retry::hasOnClickListeners);
        }
        // The partly written drop.mp3 has been removed.
        assertFalse(new File(DirsUtil.getSD_DOWNLOADS(), "drop.mp3").exists());

        // A file that fails to prepare is not played.
        File bad = new File(DirsUtil.getSD_DOWNLOADS(), "bad.mp3");
        Files.write(bad.toPath(), new byte[16]);
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getAbsolutePath()), new IOException("corrupt"));
        // The host is never contacted because bad.mp3 is already on disk; only the prepare fails.
        activity.fullOnlinePath = "http://portal.example/bad.mp3";
        activity.findViewById(R.id.btn_mp3).performClick();
        Button badPlay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.play_pause);
        TestWait.until(badPlay::hasOnClickListeners);
        assertFalse(activity.ifplay);
        assertFalse(activity.iffirst);
    }
}
