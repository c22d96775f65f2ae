/*
 * Runs base-data sync against a local HTTP server and checks the rows and versions it leaves in
 * SQLite. setUp creates the Area table for each test. areas() and version() read the results back,
 * and tables() builds the request list from name and key pairs. The last test feeds a stream
 * straight to RowDeserializer.downLoad and checks the file it writes.
 */
package com.quavemex.miip.exchange;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.quavemex.miip.app.MIIPApp;
import com.quavemex.miip.entity.TableNameAndKey;
import com.quavemex.util.RowDeserializer;
import com.quavemex.util.constants.ComConstants;
import com.velmevex.ggw.InstallProvidersTestRunner;
import com.velmevex.ggw.LocalServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** L6 base-data sync; rule: a later sync updates known keys and inserts new ones. */
@RunWith(InstallProvidersTestRunner.class)
public class BaseDataSyncTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MIIPApp app;
    private ComExchange ex;

    @Before
    public void setUp() {
        app = (MIIPApp) RuntimeEnvironment.getApplication();
        ex = app.miipExchange;
        app.dbHelper.execSql("create table Area(areaId INTEGER, name TEXT)");
    }

    private static TableNameAndKey[] tables(String... nameAndKey) {
        // Pairs are read two at a time, so ("Area","areaId","City","cityId") gives two entries; an
        // odd trailing name is dropped.
        TableNameAndKey[] t = new TableNameAndKey[nameAndKey.length / 2];
        for (int i = 0; i < t.length; i++) {
            t[i] = new TableNameAndKey();
            t[i].tableName = nameAndKey[2 * i];
            t[i].key = nameAndKey[2 * i + 1];
        }
        return t;
    }

    private List<String> areas() {
        List<String> rows = new ArrayList<>();
        Cursor c = ex.getCursor("select areaId, name from Area order by areaId");
        while (c.moveToNext()) rows.add(c.getLong(0) + ":" + c.getString(1));
        c.close();
        return rows;
    }

    private long version(String table) {
        return DatabaseUtils.longForQuery(app.dbHelper.getSqliteDataBase(),
                "select tableVersion from TableVersion where tableName = ?", new String[]{table});
    }

    @Test
    public void firstSyncPostsVersionsFillsTableAndSetsVersion() throws Exception {
        try (LocalServer s = new LocalServer()) {
            // Each table in the body has column names, then a version row whose second value is
            // the new version (3), then the table name with its row count (2), a row of types, and
            // the data rows.
            s.answer("/api/BaseData", 200, "areaId,name\nv,3\nArea,2\nint,string\n1,North\n2,South's\n");
            ex.getBaiscData(s.url(), "api/BaseData", tables("Area", "areaId"));

            JSONObject q = new JSONArray(s.requestsTo("/api/BaseData").get(0).body).getJSONObject(0);
            assertEquals("Area", q.getString("TableName"));
            assertEquals("areaId", q.getJSONObject("QueryContext").getString("SystemKey"));
            // Version 0 is sent because Area has no TableVersion row yet.
            assertEquals(0, q.getJSONObject("QueryContext").getInt("TableVersion"));
            // South's comes back intact, so the quote in the value reaches the table unchanged.
            assertEquals(Arrays.asList("1:North", "2:South's"), areas());
            assertEquals(3, version("Area"));
        }
    }

    /** Rule: known keys are updated, new keys inserted; a table at version "0" is left alone. */
    @Test
    public void laterSyncUpdatesKnownKeysAndInsertsNewOnes() throws Exception {
        app.dbHelper.execSql("insert into Area(areaId,name) values(1,'Old')");
        ex.CheckTableversion(app, "Area");
        // The second call must not add a second row, as the count below checks.
        ex.CheckTableversion(app, "Area");
        assertEquals(1, app.dbHelper.getCount("TableVersion", "where tableName='Area'"));
        try (LocalServer s = new LocalServer()) {
            // City arrives at version 0, so it is skipped and no version row is recorded for it.
            // Area at version 4 updates key 1 from Old and inserts key 2.
            s.answer("/api/BaseData", 200, "areaId,name\nv,4\nArea,2\nint,string\n1,North's\n2,South\n"
                    + "cityId,name\nv,0\nCity,1\nint,string\n9,Nowhere\n");
            ex.getBaiscData(s.url(), "api/BaseData", tables("Area", "areaId", "City", "cityId"));

            assertEquals(Arrays.asList("1:North's", "2:South"), areas());
            assertEquals(4, version("Area"));
            assertEquals(0, app.dbHelper.getCount("TableVersion", "where tableName='City'"));
        }
    }

    /** ComConstants.SD_DOWNLOADS is fixed when the class loads (without a mounted SD card a host path): point it here. */
    @Test
    public void downLoadWritesHexFileIntoDownloads() throws Exception {
        String downloads = ComConstants.SD_DOWNLOADS;
        // The prefix ends in a slash so that the file lands directly under the temporary root,
        // where the test looks for it.
        ComConstants.SD_DOWNLOADS = tmp.getRoot().getPath() + "/";
        try {
            // The stream has two rows starting with v, a file row naming the target, then hex
            // lines whose decoded bytes make up the file.
            String stream = "v,0\nv,2\nfile,notice.txt\n68656c6c6f\n2C776F726C64\n";
            String name = new RowDeserializer().downLoad(new BufferedReader(new StringReader(stream)));
            assertEquals("notice.txt", name);
            File file = new File(tmp.getRoot(), name);
            assertEquals("hello,world", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } finally {
            // Restored in finally so that later tests see the original folder.
            ComConstants.SD_DOWNLOADS = downloads;
        }
    }
}
