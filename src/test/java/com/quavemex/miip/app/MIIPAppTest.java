/*
 * Starts the app under Robolectric as StoredUserApp and checks what MIIPApp.onCreate sets up. That
 * covers the image loader, the crash handler as the default handler, the data provider helper, and
 * the user read from stored settings.
 */
package com.quavemex.miip.app;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavemex.miip.datamanager.SharedConfiger;
import com.quavemex.util.exception.CrashHandler;
import com.velmevex.ggw.InstallProvidersTestRunner;
import com.velmevex.ggw.myApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

/** L18: MIIPApp.onCreate through myApp, started with a user stored by an earlier run. */
@RunWith(InstallProvidersTestRunner.class)
@Config(application = MIIPAppTest.StoredUserApp.class)
public class MIIPAppTest {

    /** myApp on a device that kept userId 42; what earlier tests left in the statics is cleared first. */
    public static class StoredUserApp extends myApp {
        @Override
        public void onCreate() {
            // Saved before super.onCreate so that startup finds the stored id 42.
            SharedConfiger.saveLongValue(this, "userId", 42);
            // Clearing both first makes the asserts below prove that this run's onCreate set them,
            // not an earlier test in the same JVM.
            if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
            Thread.setDefaultUncaughtExceptionHandler(null);
            super.onCreate();
        }
    }

    @Test
    public void onCreateSetsUpLoaderCrashHandlerHelperAndStoredUser() {
        MIIPApp app = (MIIPApp) RuntimeEnvironment.getApplication();
        assertEquals(true, ImageLoader.getInstance().isInited());
        assertSame(CrashHandler.getInstanceMyCrashHandler(), Thread.getDefaultUncaughtExceptionHandler());
        assertNotNull(app.gatewaybaseDataProviderHelper);
        assertEquals(42, app.userInfo.getUser_id());

        assertEquals(42, app.getUserid());
        // getUserInfo hands back the stored string unchanged.
        SharedConfiger.saveString(app, "userInfo", "{\"user_id\":42}");
        assertEquals("{\"user_id\":42}", app.getUserInfo());
    }
}
