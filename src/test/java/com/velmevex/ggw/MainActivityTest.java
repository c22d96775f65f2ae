package com.velmevex.ggw;

import android.database.Cursor;

import com.quavemex.miip.datamanager.SharedConfiger;

import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the start. */
@RunWith(InstallProvidersTestRunner.class)
public class MainActivityTest {

    @Test
    public void startBuildsDatabaseRegistersPushAndLoadsMainPage() throws Exception {
        try (LocalServer server = new LocalServer().proxy()) {
            server.answer("/VersionTools/GetAppInfo", 200,
                    "{\"State\":true,\"Data\":{\"needUpdate\":false,\"version\":1},\"ErrorMessage\":\"\",\"ErrorCode\":0}");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            myApp app = (myApp) activity.getApplication();
            TestWait.until(() -> shadowOf(activity.webView).getLastLoadedUrl() != null);

            Set<String> tables = new HashSet<>();
            Cursor c = app.dbHelper.getSqliteDataBase().rawQuery("select name from sqlite_master where type='table'", null);
            while (c.moveToNext()) tables.add(c.getString(0));
            c.close();
            for (String t : new String[]{"T_Attachment", "TableVersion", "AsynKeyTable", "NativeOperatorTable",
                    "NativeOperatorMedia", "IndexTable", "ErrorTable", "T_User_Mobile"})
                assertTrue(t, tables.contains(t));

            String id = SharedConfiger.getString(app, "JJJPushId");
            assertFalse(id.isEmpty());
            assertEquals(JPushInterface.getRegistrationID(app), id);
            assertEquals(1, server.requestsTo("/VersionTools/GetAppInfo").size());
            assertEquals(SharedConfiger.getString(app, "loginURL") + "Module/Notice/Home.aspx",
                    shadowOf(activity.webView).getLastLoadedUrl());
        }
    }
}
