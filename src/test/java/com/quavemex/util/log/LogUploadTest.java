package com.quavemex.util.log;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavemex.miip.app.MIIPApp;
import com.quavemex.miip.datamanager.SharedConfiger;
import com.quavemex.miip.table.ErrorTable;
import com.quavemex.util.breakpoint.SendFileUtil;
import com.quavemex.util.constants.ComConstants;
import com.quavemex.util.gatewaybase.submitservice.SubmissionTest;
import com.quavemex.util.gatewaybase.submitservice.SubmitService;
import com.velmevex.ggw.InstallProvidersTestRunner;
import com.velmevex.ggw.LocalServer;
import com.velmevex.ggw.TestWait;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L5: day log files, their upload to the log URL (setting submitLogUrl), ErrorTable rows, clean-up. */
@RunWith(InstallProvidersTestRunner.class)
public class LogUploadTest {

    MIIPApp app;

    @Before
    public void setUp() {
        app = (MIIPApp) RuntimeEnvironment.getApplication();
        ComConstants.SD_LOG = new File(app.getFilesDir(), "Log").getPath();
    }

    static File dayFile(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        return new File(ComConstants.SD_LOG, "fLog-" + new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + ".log");
    }

    @Test
    public void dayFilesArePostedInChunksAndOldOnesCleared() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answer("/", 200, "{\"State\":true,\"Data\":\"\",\"ErrorMessage\":\"\",\"ErrorCode\":0}");
            SharedConfiger.saveString(app, "submitLogUrl", server.url() + "log");
            String line = new String(new char[20000]).replace('\0', 'x');
            FileLog.flog(line);
            byte[] today = Files.readAllBytes(dayFile(0).toPath());
            assertTrue(new String(today, "UTF-8").endsWith("##ggw##" + line + "\r\n"));
            Files.write(dayFile(1).toPath(), "yesterday\r\n".getBytes("UTF-8"));

            new SendFileUtil(app, app).sendLog(2);
            TestWait.until(() -> "上传文件成功".equals(ShadowToast.getTextOfLatestToast()));

            // today's file in two chunks (15360 bytes each at most), then yesterday's in one
            ByteArrayOutputStream todayPosted = new ByteArrayOutputStream();
            assertEquals(3, server.requestsTo("/log").size());
            for (LocalServer.Request r : server.requestsTo("/log")) {
                JsonObject o = JsonParser.parseString(r.body).getAsJsonObject();
                byte[] part = android.util.Base64.decode(o.get("postData").getAsString(), 0);
                assertEquals(-1L, o.get("userID").getAsLong()); // no user is stored
                if (o.get("filName").getAsString().equals(dayFile(0).getName())) todayPosted.writeBytes(part);
                else assertArrayEquals("yesterday\r\n".getBytes("UTF-8"), part);
            }
            // the upload itself logs its URL into today's file, so more may follow the original text
            assertTrue(new String(todayPosted.toByteArray(), "UTF-8").startsWith(new String(today, "UTF-8")));

            new SendFileUtil(app, app).sendLog(0);
            assertEquals("无日志", ShadowToast.getTextOfLatestToast());

            File old = dayFile(3);
            Files.write(old.toPath(), new byte[]{1});
            assertEquals(1, new FileLog().clrLog(2));
            assertFalse(old.exists());
            assertTrue(dayFile(1).exists() && dayFile(0).exists());
        }
    }

    @Test
    public void errorRowsArePostedToTheLogUrlAndTheCursorAdvances() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answer("/", 200, "{\"State\":true,\"Data\":\"\",\"ErrorMessage\":\"\",\"ErrorCode\":0}");
            SharedConfiger.saveString(app, "submitLogUrl", server.url() + "log");
            for (String data : new String[]{"{\"n\":1}", "{\"n\":2}"}) {
                ErrorTable e = new ErrorTable();
                e.setData(data);
                e.setHttpType(1);
                e.setUrl(ComConstants.getSubmitLogUrl(app));
                app.dbHelper.insert("ErrorTable", e);
            }

            app.gatewaybaseDataProviderHelper.startSubmitLogService();
            Intent started = shadowOf(app).getNextStartedService();
            assertTrue(started.getBooleanExtra("isLog", false));
            Robolectric.buildService(SubmitService.class, started).create().startCommand(0, 1);
            TestWait.until(() -> SharedConfiger.getLongValue(app, "currentLogId", 0) == 2 && SubmissionTest.workersDone());

            assertEquals(2, server.requestsTo("/log").size());
            assertEquals("{\"n\":1}", server.requestsTo("/log").get(0).body);
            assertEquals("{\"n\":2}", server.requestsTo("/log").get(1).body);
        }
    }
}
