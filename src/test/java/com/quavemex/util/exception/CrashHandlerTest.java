/*
 * Checks that the app installs CrashHandler as the default uncaught-exception handler, and that a
 * crash on any thread is written to the day's log file and passed to the application. CrashApp,
 * configured as the test application, records the throwable it receives and then stops the
 * handler. The test redirects SD_LOG, throws from a worker thread, waits until the app has the
 * throwable, and reads the log.
 */
package com.quavemex.util.exception;

import com.quavemex.util.constants.ComConstants;
import com.quavemex.util.log.FileLog;
import com.velmevex.ggw.InstallProvidersTestRunner;
import com.velmevex.ggw.TestWait;
import com.velmevex.ggw.myApp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** L11: the app's crash handler logs an uncaught exception and hands it to the application. */
@RunWith(InstallProvidersTestRunner.class)
@Config(application = CrashHandlerTest.CrashApp.class)
public class CrashHandlerTest {

    /** The app, recording crashHandleException; it then stops the handler before it ends the process. */
    public static class CrashApp extends myApp {
        /**
         * Volatile because the crashing worker thread writes it and the test thread reads it.
         */
        volatile Throwable handed;

        @Override
        public void crashHandleException(Thread thread, Throwable e) {
            handed = e;
            throw new StopBeforeExit();
        }
    }

    /**
     * Extends Error rather than RuntimeException, so code that catches only Exception lets it
     * through.
     */
    static class StopBeforeExit extends Error {
    }

    @Test
    public void uncaughtExceptionIsLoggedAndHandedToTheApp() throws Exception {
        CrashApp app = (CrashApp) RuntimeEnvironment.getApplication();
        // The log folder is redirected into the app's files dir before the crash so the file can
        // be read back afterwards.
        ComConstants.SD_LOG = new File(app.getFilesDir(), "Log").getPath();
        assertSame(CrashHandler.getInstanceMyCrashHandler(), Thread.getDefaultUncaughtExceptionHandler());

        RuntimeException boom = new IllegalStateException("boom in worker");
        Thread worker = new Thread(() -> {
            throw boom;
        });
        worker.start();
        worker.join(15000);
        // join waits at most 15 s, so TestWait also polls until the handler has passed the
        // throwable on.
        TestWait.until(() -> app.handed != null);

        assertSame(boom, app.handed);
        String log = new String(Files.readAllBytes(
                new File(ComConstants.SD_LOG, "fLog-" + FileLog.fnmDate() + ".log").toPath()), "UTF-8");
        assertTrue(log, log.contains("未捕获的异常") && log.contains("java.lang.IllegalStateException: boom in worker"));
    }
}
