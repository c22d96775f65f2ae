package com.quavemex.util.gatewaybase.submitservice;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quavemex.miip.app.MIIPApp;
import com.quavemex.miip.datamanager.SharedConfiger;
import com.quavemex.util.AnnotationTables;
import com.quavemex.util.constants.ComConstants;
import com.quavemex.util.log.FileLog;
import com.velmevex.ggw.InstallProvidersTestRunner;
import com.velmevex.ggw.LocalServer;
import com.velmevex.ggw.TestWait;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L3: offline business submission through AppPerProvider and SubmitService. */
@RunWith(InstallProvidersTestRunner.class)
public class SubmissionTest {

    /** A new visit has no key yet; it is queued with ObjectId 0. */
    @AnnotationTables(keyName = "getVisitId")
    public static class Visit {
        String name;
        Long visitId;

        Visit(String name) {
            this.name = name;
        }

        public Long getVisitId() {
            return visitId;
        }
    }

    static final String OK = "{\"State\":true,\"Data\":\"ok\",\"ErrorMessage\":\"\",\"ErrorCode\":0}";
    static final String REFUSED = "{\"State\":false,\"Data\":null,\"ErrorMessage\":\"refused\",\"ErrorCode\":7}";

    MIIPApp app;
    List<Intent> results = new ArrayList<>();

    @Before
    public void setUp() {
        app = (MIIPApp) RuntimeEnvironment.getApplication();
        // the log folder is fixed when ComConstants loads; give each test its own
        ComConstants.SD_LOG = new File(app.getFilesDir(), "Log").getPath();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("com.homeActivity"));
    }

    /** Runs the SubmitService the app last started, as the system would. */
    static void runStartedService(Application app) {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(SubmitService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SubmitService.class, started).create().startCommand(0, 1);
    }

    /** True once no SubmitService worker thread is alive. */
    public static boolean workersDone() {
        return Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().endsWith("SubmitService$SubmitThread") && t.isAlive());
    }

    long cursor(String key) {
        return SharedConfiger.getLongValue(app, key, 0);
    }

    @Test
    public void queuedRowsArePostedInOrderAndSentRowsDeleted() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            server.answer("/", 200, OK);
            app.gatewaybaseDataProviderHelper.callInsertBiz(new Visit("a"), Visit.class);
            app.gatewaybaseDataProviderHelper.callUpdateBiz(new Visit("b"), Visit.class);
            assertEquals(2, app.dbHelper.getCount("NativeOperatorTable", "where ObjectId=0"));

            // a second start request that comes before the worker runs starts no second worker
            app.gatewaybaseDataProviderHelper.startSubmitService();
            SubmitService service = Robolectric.buildService(SubmitService.class,
                    shadowOf(app).getNextStartedService()).create().get();
            service.isThreadStart(SubmitService.BUSSINESSTTYPE);
            service.isThreadStart(SubmitService.BUSSINESSTTYPE);
            TestWait.until(() -> cursor("NativeOperatorId") == 2 && results.size() == 2 && workersDone());

            assertEquals(2, server.requests.size());
            assertTrue(server.requests.get(0).path.endsWith("/MIIP/Visit/insert"));
            assertEquals("{\"name\":\"a\"}", server.requests.get(0).body);
            assertTrue(server.requests.get(1).path.endsWith("/MIIP/Visit/update"));
            assertEquals("{\"name\":\"b\"}", server.requests.get(1).body);
            for (Intent i : results) {
                assertTrue(i.getBooleanExtra("result", false));
                assertEquals(SubmitService.BUSSINESSTTYPE, i.getIntExtra("type", 0));
            }

            // a row queued after the run stays; sent rows go and the cursor restarts
            app.gatewaybaseDataProviderHelper.callInsertBiz(new Visit("c"), Visit.class);
            app.getContentResolver().delete(Uri.parse("content://" + SharedConfiger.getString(app, "submitUrlAction") + "/submitData"), null, null);
            assertEquals(1, app.dbHelper.getCount("NativeOperatorTable", "where Data='{\"name\":\"c\"}'"));
            assertEquals(1, app.dbHelper.getCount("NativeOperatorTable", ""));
            assertEquals(0, cursor("NativeOperatorId"));
        }
    }

    @Test
    public void connectivityChangeLogsNetworkAndStartsService() throws Exception {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestWait.until(() -> !shadowOf(app).getAllStartedServices().isEmpty());
        // each change listens for signal strength again with the same listener, not one more
        PhoneStateListener listener = shadowOf(app.getSystemService(TelephonyManager.class)).getListener();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(listener, shadowOf(app.getSystemService(TelephonyManager.class)).getListener());
        runStartedService(app);
        String log = new String(Files.readAllBytes(
                new File(ComConstants.SD_LOG, "fLog-" + FileLog.fnmDate() + ".log").toPath()), "UTF-8");
        assertTrue(log, log.contains("Wi-Fi:") && log.contains("3G:"));
    }

    @Test
    public void refusedBusinessRowIsPassedRefusedAttachmentIsKeptEachLoggedOnce() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            server.answer("/", 200, REFUSED);
            SharedConfiger.saveString(app, "submitLogUrl", server.url() + "log");
            app.gatewaybaseDataProviderHelper.callInsertBiz(new Visit("a"), Visit.class);
            app.gatewaybaseDataProviderHelper.callInsertBiz(new Visit("b"), Visit.class);
            ArrayList<String> chunk = new ArrayList<>();
            chunk.add("{\"filedata\":\"AA==\"}");
            app.gatewaybaseDataProviderHelper.bulkInsertAttachmentData(chunk, 5L);

            for (int run = 1; run <= 2; run++) {
                final int attachmentTries = run;
                app.gatewaybaseDataProviderHelper.startSubmitService();
                runStartedService(app);
                // business refusals advance the cursor; the attachment refusal is reported and kept
                TestWait.until(() -> cursor("NativeOperatorId") == 2 && results.stream().filter(
                        i -> i.getIntExtra("type", 0) == SubmitService.ATTACHMENTTYPE
                                && !i.getBooleanExtra("result", true)).count() == attachmentTries && workersDone());
                assertEquals(0, cursor("NativeOperatorMediaId"));
                assertEquals(2 + run, server.requests.size());
                assertEquals(3, app.dbHelper.getCount("ErrorTable", ""));
            }
            assertEquals(3, app.dbHelper.getCount("ErrorTable",
                    "where ErrorMessage='refused' and url='" + server.url() + "log'"));
            assertEquals(2, app.dbHelper.getCount("ErrorTable", "where originalType=1"));
            assertEquals(1, app.dbHelper.getCount("ErrorTable", "where originalType=2 and Submit_id=1"));
        }
    }
}
