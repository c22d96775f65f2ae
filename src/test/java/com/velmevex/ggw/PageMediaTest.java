/*
 * Drives the page's audio and photo bridge calls on MainActivity through BridgeTest.send and
 * checks what the activity does in response. The MP3 test downloads a file from a LocalServer
 * reached through a proxy, and registers the downloaded path with ShadowMediaPlayer so that it can
 * prepare. It then walks playMp3, stopMp3 and closeMp3 through play, pause, rewind and release,
 * and after that through a download that fails and a file that will not prepare. The photo test
 * checks the camera and gallery intents that takePhoto and choosePhoto start, and checks that each
 * result comes back as a reply under the same callback id.
 */
package com.velmevex.ggw;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.quavemex.util.constants.DirsUtil;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static com.velmevex.ggw.BridgeTest.assertReply;
import static com.velmevex.ggw.BridgeTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 page audio and J5 page photo, sent as bridge messages to MainActivity. */
@RunWith(InstallProvidersTestRunner.class)
public class PageMediaTest {

    @Test
    public void playMp3DownloadsPlaysPausesResumesRestartsAndCloses() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            server.answer("/media/a.mp3", 200, new byte[2048]);
            // The file is removed first so the first playMp3 has to download it; the size check
            // below then shows that all 2048 bytes were written.
            File file = new File(DirsUtil.getSD_DOWNLOADS() + "a.mp3");
            file.delete();
            // ShadowMediaPlayer prepares only data sources it has info for: here a 60000 ms
            // duration with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new MediaInfo(60000, 0));
            MainActivity a = BridgeTest.start();
            String mp3 = "{\"url\":\"" + server.url() + "media/a.mp3\"}";

            send(a, "playMp3", "p1", mp3);
            // The download runs off the main thread, so the test waits, idling the looper, until
            // the player exists and is playing.
            TestWait.until(() -> a.player != null && a.player.isPlaying());
            MediaPlayer player = a.player;
            assertEquals(2048, file.length());
            // A second playMp3 while playing pauses instead of starting again, so the same call
            // toggles play and pause.
            send(a, "playMp3", "p2", mp3);
            assertEquals(State.PAUSED, shadowOf(player).getState());
            send(a, "stopMp3", "s1", "{}");
            // stopMp3 on a paused player leaves it playing: it rewinds and starts from the top
            // rather than halting.
            assertTrue(player.isPlaying());
            send(a, "playMp3", "p3", mp3);
            assertEquals(State.PAUSED, shadowOf(player).getState());
            send(a, "playMp3", "p4", mp3);
            assertTrue(player.isPlaying());
            // Four presses made a single request, so the file already on disk is reused and not
            // downloaded again.
            assertEquals(1, server.requestsTo("/media/a.mp3").size());

            // Advancing the shadow clock by 3 seconds moves the shadow player's position past
            // zero, so the rewind below can be seen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(player.getCurrentPosition() > 0);
            send(a, "stopMp3", "s", "{}");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, player.getCurrentPosition());

            // closeMp3 releases the player (END state), drops the activity's reference and empties
            // fullOnlinePath.
            send(a, "closeMp3", "c", "{}");
            assertEquals(State.END, shadowOf(player).getState());
            assertNull(a.player);
            assertEquals("", a.fullOnlinePath);

            // No answer is registered for this path, and the test expects the download-failure
            // toast.
            send(a, "playMp3", "p5", "{\"url\":\"" + server.url() + "media/none.mp3\"}");
            TestWait.until(() -> "音频文件下载失败!".equals(ShadowToast.getTextOfLatestToast()));
            // a.player is set again even though the download failed; it exists but does not play.
            assertFalse(a.player.isPlaying());

            // A downloaded file that fails to prepare is not played, and the next press prepares again.
            server.answer("/media/bad.mp3", 200, new byte[16]);
            File bad = new File(DirsUtil.getSD_DOWNLOADS() + "bad.mp3");
            // Preparing this path throws the given IOException.
            ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getAbsolutePath()), new IOException("corrupt"));
            send(a, "playMp3", "p6", "{\"url\":\"" + server.url() + "media/bad.mp3\"}");
            // The dialog shown during the attempt is dismissed once preparing has failed.
            TestWait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(a.ifplay);
            assertFalse(a.iffirst);
        }
    }

    @Test
    public void photoIntentsStartAndTheirResultsGoBackToThePage() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            MainActivity a = BridgeTest.start();

            send(a, "takePhoto", "t1", "{}");
            IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            // takePhoto starts the camera with request code 111 and asks it to write into
            // tempload.jpg at the external storage root.
            assertEquals(111, camera.requestCode);
            File temp = new File(Environment.getExternalStorageDirectory(), "tempload.jpg");
            assertEquals(Uri.fromFile(temp), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            // A camera result with no data still succeeds, because the reply uses the output path
            // that was fixed in advance.
            shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
            assertReply(a, "t1", "Success", temp.getAbsolutePath());

            send(a, "choosePhoto", "c1", "{}");
            IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
            // The gallery is started with request code 222, which keeps its result apart from the
            // camera's 111.
            assertEquals(222, gallery.requestCode);
            File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/p.jpg");
            // The picked image comes back as the result's data URI, and the reply carries that
            // URI's file path.
            shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            assertReply(a, "c1", "Success", picked.getAbsolutePath());

            send(a, "choosePhoto", "c2", "{}");
            // A canceled pick replies Failed with "cancel" under its own callback id.
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            assertReply(a, "c2", "Failed", "cancel");
        }
    }
}
