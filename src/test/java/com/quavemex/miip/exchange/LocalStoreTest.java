/*
 * Exercises the app's local SQLite store through ComExchange and object-graph storage through
 * AnnotationUtil, under Robolectric. setUp takes the application's shared exchange, so the first
 * two tests work on the app's own database. The first test writes, queries and deletes Note rows,
 * closes and reopens the database to show a row is still there, and checks that deleteAllTable
 * leaves test tables alone. The second inserts NativeOperatorTable and NativeOperatorMedia rows
 * and stores a cursor id in SharedConfiger, so the waiting queries return only later rows. The
 * third stores an Invoice with a Customer and Lines in a separate database file, rebuilds it and
 * deletes it.
 */
package com.quavemex.miip.exchange;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavemex.miip.app.MIIPApp;
import com.quavemex.miip.datamanager.SharedConfiger;
import com.quavemex.miip.datamanager.SqliteHelper;
import com.quavemex.miip.table.NativeOperatorMedia;
import com.quavemex.miip.table.NativeOperatorTable;
import com.quavemex.util.AnnotationBatchTable;
import com.quavemex.util.AnnotationColumns;
import com.quavemex.util.AnnotationOnetoMany;
import com.quavemex.util.AnnotationOnetoOne;
import com.quavemex.util.AnnotationTables;
import com.quavemex.util.AnnotationUtil;
import com.velmevex.ggw.InstallProvidersTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** L8 local store through the library's ComExchange, L9 object graphs through AnnotationUtil. */
@RunWith(InstallProvidersTestRunner.class)
public class LocalStoreTest {

    /**
     * The test expects getNative(7L) and deleteTable(7L) to reach the row inserted with noteId 7,
     * the column flagged isMain.
     */
    @AnnotationTables
    public static class Note {
        @AnnotationColumns(isPrimary = true) public long _id;
        @AnnotationColumns(isMain = true) public long noteId;
        @AnnotationColumns public String text;

        public Note() {
        }

        Note(long noteId, String text) {
            this.noteId = noteId;
            this.text = text;
        }
    }

    /**
     * The test expects storing an Invoice to also write its Customer and each Line as rows whose
     * refTableName is 'Invoice'.
     */
    @AnnotationTables
    public static class Invoice {
        @AnnotationColumns(isPrimary = true) public long _id;
        @AnnotationColumns public String title;
        @AnnotationOnetoOne(clazz = Customer.class) public Customer customer;
        @AnnotationOnetoMany(clazz = Line.class) public List<Line> lines;
    }

    /**
     * The refTableId and refTableName columns let a related row point back at its parent; the
     * graph test counts rows by refTableName.
     */
    @AnnotationTables
    public static class Customer {
        @AnnotationColumns(isPrimary = true) public long _id;
        @AnnotationColumns public long refTableId;
        @AnnotationColumns public String refTableName;
        @AnnotationColumns public String name;
    }

    @AnnotationTables
    public static class Line {
        @AnnotationColumns(isPrimary = true) public long _id;
        @AnnotationColumns public long refTableId;
        @AnnotationColumns public String refTableName;
        @AnnotationColumns public String item;
    }

    private MIIPApp app;
    private ComExchange ex;

    @Before
    public void setUp() {
        // The application is cast to MIIPApp to reach its miipExchange and dbHelper, the same ones
        // the app itself uses.
        app = (MIIPApp) RuntimeEnvironment.getApplication();
        ex = app.miipExchange;
    }

    @Test
    public void localStoreWritesReadsAndDeletes() {
        // The Note table starts empty, and a lookup with no match returns null rather than
        // throwing.
        assertTrue(ex.getNativeList(Note.class).isEmpty());
        assertNull(ex.getNative(7L, Note.class));
        ex.insertNative(new Note(7, "seven"), Note.class);
        ex.insertNative(new Note(8, "eight"), Note.class);
        assertEquals(2, ex.getNativeList("select * from Note", Note.class).size());
        // The bound argument "eight" replaces the ?, so only the row with noteId 8 comes back.
        List<Note> byArg = ex.getNativeList("select * from Note where text = ?", new String[]{"eight"}, Note.class);
        assertEquals(1, byArg.size());
        assertEquals(8, byArg.get(0).noteId);
        assertEquals("seven", ex.getNative(7L, Note.class).text);
        // deleteTable returns the number of rows removed, here one, which leaves only the noteId 8
        // row.
        assertEquals(1, ex.deleteTable(7L, Note.class));
        assertEquals(1, ex.getNativeList(Note.class).size());

        // Closing repeats until isOpen is false, and openSqlite then reopens the database. Reading
        // "eight" through a raw cursor shows the row outlived the close.
        SQLiteDatabase db = ex.sqliteHelper.getSqliteDataBase();
        while (db.isOpen()) ex.sqliteHelper.close();
        ex.openSqlite();
        Cursor c = ex.getCursor("select text from Note");
        assertTrue(c.moveToFirst());
        assertEquals("eight", c.getString(0));
        c.close();

        // A built-in row is added first, so the counts below show deleteAllTable clearing
        // NativeOperatorTable while the test's Note table keeps its one row.
        ex.insertNative(new NativeOperatorTable(), NativeOperatorTable.class);
        ex.deleteAllTable(); // the app's built-in tables only
        assertEquals(0, app.dbHelper.getCount("NativeOperatorTable", ""));
        assertEquals(1, app.dbHelper.getCount("Note", ""));
    }

    /** Rule: waiting rows are those above the cursors SubmitService stores (NativeOperatorId, NativeOperatorMediaId). */
    @Test
    public void waitingRowsFollowStoredSubmitCursors() {
        // firstBiz keeps the id of the first of three rows, whose objectIds are 40, 41 and 42.
        long firstBiz = 0;
        for (int i = 0; i < 3; i++) {
            NativeOperatorTable row = new NativeOperatorTable();
            row.setObjectId(40L + i);
            row.setObjectName("Visit");
            long id = ex.insertNative(row, NativeOperatorTable.class);
            if (i == 0) firstBiz = id;
        }
        // Storing that id as NativeOperatorId marks it as submitted, so only the two later rows
        // wait, with objectId 41 first. The "Visit" overload also filters by objectName and finds
        // the same two rows.
        SharedConfiger.saveLongValue(app, "NativeOperatorId", firstBiz);
        List<NativeOperatorTable> biz = ex.getWaitSubmitBussiness(app);
        assertEquals(2, biz.size());
        assertEquals(Long.valueOf(41), biz.get(0).getObjectId());
        assertEquals(2, ex.getWaitSubmitBussiness(app, "Visit").size());

        long firstMedia = 0;
        for (long objectId : new long[]{5, 5, 6, 6}) {
            NativeOperatorMedia chunk = new NativeOperatorMedia();
            chunk.setObjectId(objectId);
            long id = ex.insertNative(chunk, NativeOperatorMedia.class);
            // The zero check keeps only the first returned id, which relies on inserted ids being
            // above zero.
            if (firstMedia == 0) firstMedia = id;
        }
        // With the cursor at the first chunk, the waiting chunks have objectIds 5, 6 and 6. The
        // attachment list gives each objectId once (5, 6), and the per-object counts are 1 and 2.
        SharedConfiger.saveLongValue(app, "NativeOperatorMediaId", firstMedia);
        List<Long> waiting = new ArrayList<>();
        for (NativeOperatorMedia m : ex.getWaitSubmitAttachment(app)) waiting.add(m.getObjectId());
        assertEquals(Arrays.asList(5L, 6L), waiting);
        assertEquals(1, ex.selectCountofAttachmentUnSubmit(app, 5L));
        assertEquals(2, ex.selectCountofAttachmentUnSubmit(app, 6L));
    }

    @Test
    public void objectGraphIsStoredRebuiltAndDeleted() {
        // A fresh helper on graph.db with no preset classes keeps the graph tables apart from the
        // app database, so its batch list starts empty.
        SqliteHelper helper = new SqliteHelper(app, "graph.db", 1, new ArrayList<Class<?>>());
        AnnotationUtil util = new AnnotationUtil(helper);
        assertTrue(util.getBatchTableList().isEmpty());
        // a related field left null, or a list that is not an ArrayList, stores the main row alone
        Invoice draft = new Invoice();
        draft.title = "draft";
        draft.lines = Collections.emptyList();
        long draftId = util.insertObjToSql(draft);
        // The id returned by insertObjToSql is the key that sqlToObj and deleteDBTable take.
        assertEquals("draft", util.sqlToObj(draftId, Invoice.class).title);
        util.deleteDBTable(draftId);
        // The store-and-delete is repeated with no list at all; nothing is asserted beyond both
        // calls completing.
        draft.lines = null;
        util.deleteDBTable(util.insertObjToSql(draft));

        Invoice invoice = new Invoice();
        invoice.title = "March";
        invoice.customer = new Customer();
        invoice.customer.name = "Ann";
        invoice.lines = new ArrayList<>();
        for (String item : new String[]{"pen", "ink"}) {
            Line line = new Line();
            line.item = item;
            invoice.lines.add(line);
        }

        // One Invoice row, one Customer row and two Line rows are written, but only two
        // AnnotationBatchRelatedTable rows, one fewer than the three related rows and equal to the
        // number of related tables.
        long batchId = util.insertObjToSql(invoice);
        assertEquals(1, helper.getCount("Invoice", ""));
        assertEquals(1, helper.getCount("Customer", "where refTableName='Invoice'"));
        assertEquals(2, helper.getCount("Line", "where refTableName='Invoice'"));
        assertEquals(2, helper.getCount("AnnotationBatchRelatedTable", "where batchId=" + batchId));
        // The draft batches were deleted above, so only the invoice's batch remains, named after
        // its main table.
        List<AnnotationBatchTable> batches = util.getBatchTableList();
        assertEquals(1, batches.size());
        assertEquals("Invoice", batches.get(0).getTableName());

        // The rebuilt object has the Customer and both Lines in insertion order, so "ink" is
        // second.
        Invoice back = util.sqlToObj(batchId, Invoice.class);
        assertEquals("March", back.title);
        assertEquals("Ann", back.customer.name);
        assertEquals(2, back.lines.size());
        assertEquals("ink", back.lines.get(1).item);

        // Deleting by the batch id empties all five tables, including the two batch bookkeeping
        // tables.
        util.deleteDBTable(batchId);
        for (String table : new String[]{"Invoice", "Customer", "Line", "AnnotationBatchTable", "AnnotationBatchRelatedTable"})
            assertEquals(table, 0, helper.getCount(table, ""));
        helper.close();
    }
}
