/*
 * Checks BreakPointTrains, which splits a file into base64 chunks and either queues them as
 * NativeOperatorMedia rows for SubmitService or posts them at once. A LocalServer proxy records
 * every request. setUp writes 25000 seeded random bytes to scan.bin and points SD_LOG into the
 * app's files dir. joined reassembles the posted chunks for a byte-for-byte comparison with the
 * source, and openHandles shows whether the upload left the file open. The tests cover the queued
 * path with its broadcasts, the direct path including a refusal midway, and missing or empty
 * files.
 */
package com.quavemex.util.gatewaybase.submitservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavemex.miip.app.MIIPApp;
import com.quavemex.miip.datamanager.SharedConfiger;
import com.quavemex.miip.table.T_Attachment;
import com.quavemex.util.breakpoint.AttachmentResultData;
import com.quavemex.util.breakpoint.BreakPointTrains;
import com.quavemex.util.constants.ComConstants;
import com.velmevex.ggw.InstallProvidersTestRunner;
import com.velmevex.ggw.LocalServer;
import com.velmevex.ggw.TestWait;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** L4: attachments in base64 chunks, queued for SubmitService or posted at once. */
@RunWith(InstallProvidersTestRunner.class)
public class AttachmentUploadTest {

    MIIPApp app;
    /**
     * 25000 bytes split as 10240 + 10240 + 4520, so every upload here makes three chunks.
     */
    byte[] content = new byte[25000]; // three chunks of the default breakPointLen (10240)
    File file;

    @Before
    public void setUp() throws Exception {
        app = (MIIPApp) RuntimeEnvironment.getApplication();
        ComConstants.SD_LOG = new File(app.getFilesDir(), "Log").getPath();
        // Seed 1 gives the same content on every run.
        new Random(1).nextBytes(content);
        file = new File(app.getFilesDir(), "scan.bin");
        Files.write(file.toPath(), content);
    }

    /**
     * Attachment id 42 becomes each chunk's ObjectId and the attachmentId in the results.
     */
    T_Attachment attachment(String path) {
        T_Attachment a = new T_Attachment();
        a.setAttachment_id(42);
        a.setDisplayname("scan.bin");
        a.setMobilefilepath(path);
        return a;
    }

    /** The chunks' file data, in order, joined back together. */
    static byte[] joined(List<LocalServer.Request> posts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (LocalServer.Request r : posts) {
            JsonObject o = JsonParser.parseString(r.body).getAsJsonObject();
            // Flag 0 is Base64.DEFAULT; decoding each request's filedata in order and
            // concatenating gives back the uploaded bytes.
            out.writeBytes(android.util.Base64.decode(o.get("filedata").getAsString(), 0));
        }
        return out.toByteArray();
    }

    /** How many of this process's open file descriptors point at f (Linux). */
    static long openHandles(File f) throws Exception {
        // Follows the /proc/self/fd symlinks and compares them with f's real path; an entry that
        // cannot be read counts as no match.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(f.toPath().toRealPath());
                } catch (Exception e) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void queuedChunksArePostedInOrderAndReported() throws Exception {
        List<AttachmentResultData> results = new ArrayList<>();
        // Collects the AttachmentResultData carried by each "sendSumbitResult" broadcast.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add((AttachmentResultData) intent.getSerializableExtra("data"));
            }
        }, new IntentFilter("sendSumbitResult"));
        try (LocalServer server = new LocalServer().proxy()) {
            // An answer at "/" covers every request path.
            server.answer("/", 200, "{\"State\":true,\"Data\":\"\",\"ErrorMessage\":\"\",\"ErrorCode\":0}");
            // UploadAllFile only queues the chunks: three rows with breakNum 3 and ObjectId 42,
            // with the file closed afterwards.
            assertTrue(new BreakPointTrains(app).UploadAllFile(attachment(file.getPath())));
            assertEquals(3, app.dbHelper.getCount("NativeOperatorMedia", "where breakNum=3 and ObjectId=42"));
            assertEquals(0, openHandles(file));

            SubmissionTest.runStartedService(app);
            // The chunks are sent by the service's workers, so the test waits for three broadcasts
            // and for the workers to finish.
            TestWait.until(() -> results.size() == 3 && SubmissionTest.workersDone());

            assertEquals(3, server.requestsTo("/Attachment/BreakPointTransmission").size());
            assertArrayEquals(content, joined(server.requests));
            // The last chunk's filesize is the whole file's 25000 bytes, not its own 4520.
            assertEquals(25000, JsonParser.parseString(server.requests.get(2).body)
                    .getAsJsonObject().get("filesize").getAsInt());
            for (int i = 0; i < 3; i++) {
                assertTrue(results.get(i).isSubmitResult());
                assertEquals(42L, (long) results.get(i).getAttachmentId());
                assertEquals(3, results.get(i).getBreakNum());
                // unSubmitNum counts down 2, 1, 0 as each chunk is sent.
                assertEquals(2 - i, results.get(i).getUnSubmitNum());
            }
            // The media cursor ends at 3, the third chunk's id in this fresh table.
            assertEquals(3, SharedConfiger.getLongValue(app, "NativeOperatorMediaId", 0));
        }
    }

    @Test
    public void uploadAtOnceReportsStateAndBadFilesFail() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            server.answer("/", 200, "{\"State\":true,\"Data\":true,\"ErrorMessage\":\"\",\"ErrorCode\":0}");
            // UploadAllFileToResult posts all three chunks itself, with no rows or service
            // involved.
            assertTrue(new BreakPointTrains(app).UploadAllFileToResult(attachment(file.getPath())));
            assertEquals(3, server.requests.size());
            assertTrue(server.requests.get(0).path.endsWith("/Attachment/BreakPointTransmission"));
            assertArrayEquals(content, joined(server.requests));
            assertEquals(0, openHandles(file));

            server.requests.clear();
            server.answer("/", 200, "{\"State\":false,\"Data\":null,\"ErrorMessage\":\"full\",\"ErrorCode\":3}");
            // the first chunk gets the queued State true answer, the second the refusal: it stops there
            assertFalse(new BreakPointTrains(app).UploadAllFileToResult(attachment(file.getPath())));
            assertEquals(2, server.requests.size());
        }

        List<Object> messages = new ArrayList<>();
        // Failure messages arrive on the main looper, so the handler collects the UploadFail
        // payloads and the test waits for both.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == BreakPointTrains.UploadFail) messages.add(msg.obj);
            }
        };
        File empty = new File(app.getFilesDir(), "empty.bin");
        Files.write(empty.toPath(), new byte[0]);
        // A missing file and an empty file each fail with their own message, and neither queues
        // any row.
        assertFalse(new BreakPointTrains(app, handler).UploadAllFile(attachment(file.getPath() + ".gone")));
        assertFalse(new BreakPointTrains(app, handler).UploadAllFile(attachment(empty.getPath())));
        TestWait.until(() -> messages.size() == 2);
        assertEquals("附件不存在，上传失败！", messages.get(0));
        assertEquals("附件上传大小长度为0，不需要上传！", messages.get(1));
        assertEquals(0, app.dbHelper.getCount("NativeOperatorMedia", ""));
        assertEquals(0, openHandles(empty));

        // a list fails when any attachment fails, even if the last one is sent
        assertFalse(new BreakPointTrains(app).UploadAllFile(new ArrayList<>(Arrays.asList(
                attachment(file.getPath() + ".gone"), attachment(file.getPath())))));
        // The second attachment's three chunks are still queued even though the list as a whole
        // reports failure.
        assertEquals(3, app.dbHelper.getCount("NativeOperatorMedia", ""));
    }
}
