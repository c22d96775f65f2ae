/*
 * A content provider whose authority comes from the "submitAction" property. On creation it saves
 * the configured server URLs, loads the built-in and configured entity classes from
 * com.quavemex.miip.table, and opens the SQLite database through SqliteHelper. It publishes the
 * helper, the table list and a ComExchange on the MIIPApp object, then registers two URI codes per
 * table. An insert to "submitData" is re-sent through the ContentResolver to the
 * NativeOperatorTable or NativeOperatorMedia URI chosen by its SubmitType. An insert to a table
 * URI writes a row into the table named by the entity's simple name. A delete on "submitData"
 * clears rows already handed off, up to the ids saved in shared config.
 */
package com.quavemex.miip.privider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.Toast;

import com.quavemex.miip.app.MIIPApp;
import com.quavemex.miip.datamanager.SharedConfiger;
import com.quavemex.miip.datamanager.SqliteHelper;
import com.quavemex.miip.exchange.ComExchange;
import com.quavemex.util.AnnotationColumns;
import com.quavemex.util.PropertyParse;
import com.quavemex.util.constants.ComConstants;
import com.quavemex.util.log.FileLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Only insert, bulkInsert and delete on "submitData" act; update and query return fixed values.
 */
public class AppPerProvider extends ContentProvider {
    /**
     * 提交数据
     */
    private static final int SUBMITDATA = 0;
    /**
     * Codes 0 to 2 are fixed patterns; table codes start at SUBMITINDEX and take two values per
     * table, as assigned in initDb.
     */
    private static final int APPLICATION = 1;
    private static final int VIEWCONTROL = 2;
    private static final int SUBMITINDEX = 3;


    /**
     * SubmitType values used as keys in uriHashMap and as cases in delete.
     */
    public static final int BUSINESSSTATE = 1;
    public static final int ATTACHMENTSTATE = 2;
    public static Uri FRAMEWORK_PROVIDER_URI;
    public static Uri NATIVEOPERATORMEDIA_URI;


    /**
     * Maps each entity class to the name of its first declared field whose AnnotationColumns has
     * isMain set; classes without such a field get no entry.
     */
    public static HashMap<Class, String> sRemoteTablePrimaryMap = new HashMap<Class, String>();
    private SQLiteDatabase sqliteDatabase;
    public static String AUTH_URI = "";
    private SqliteHelper helper;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Resolves an insert's SubmitType to its target URI: 1 gives NativeOperatorTable and 2 gives
     * NativeOperatorMedia.
     */
    private static final HashMap<Integer, Uri> uriHashMap = new HashMap<Integer, Uri>();
    int insertCount = 0;
    /**
     * Order matters: an entity's index here fixes its match codes, and insert turns codes back
     * into indexes.
     */
    private ArrayList<Class<?>> tableClassNameList = new ArrayList<Class<?>>();
    MIIPApp qxtApp;

    static {
        // AUTH_URI must be read before createUrl, because every pattern and URI built there uses
        // it as the authority.
        AUTH_URI = PropertyParse.parse("submitAction");
        createUrl();
    }

    public static void createUrl() {
        //第一步：注册想要匹配的URI模式，当有uri匹配时，返回第三个参数代码，此代码必须是非负数
        MATCHER.addURI(AUTH_URI, "submitData", SUBMITDATA);
        MATCHER.addURI(AUTH_URI, "application", APPLICATION);
        MATCHER.addURI(AUTH_URI, "viewControl", VIEWCONTROL);
        FRAMEWORK_PROVIDER_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTH_URI + "/"
                + "NativeOperatorTable");
        NATIVEOPERATORMEDIA_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTH_URI + "/"
                + "NativeOperatorMedia");
        uriHashMap.put(BUSINESSSTATE, FRAMEWORK_PROVIDER_URI);
        uriHashMap.put(ATTACHMENTSTATE, NATIVEOPERATORMEDIA_URI);
    }


    @Override
    public boolean onCreate() {
        String apiUrl = PropertyParse.parse("apiUrl");
        String webUrl = PropertyParse.parse("webUrl");
        String logUrl = PropertyParse.parse("logUrl");
        String showErrorMsg = PropertyParse.parse("showErrorMsg");
        System.out.println("showErrorMsg===" + showErrorMsg);
        if (apiUrl == null || apiUrl.length() == 0 || webUrl == null || webUrl.length() == 0) {
            if (showErrorMsg != null && showErrorMsg.length() != 0)
                Toast.makeText(getContext(), showErrorMsg, Toast.LENGTH_LONG).show();
        }

        SharedConfiger.saveString(getContext(), "apiShared", apiUrl);
        SharedConfiger.saveString(getContext(), "webShared", webUrl);
        SharedConfiger.saveString(getContext(), "loginShared", logUrl);
        SharedConfiger.saveString(getContext(), "submitUrlAction", AUTH_URI);
        initDb();
        return false;
    }

    /**
     * All rows run inside one transaction. If any insert throws before setTransactionSuccessful,
     * endTransaction in the finally block rolls the whole batch back. The return value is the
     * array length, not the number of rows written.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        helper.getSqliteDataBase().beginTransaction();
        int numValues = 0;
        try {
            numValues = values.length;
            for (int i = 0; i < numValues; i++) {
                insert(uri, values[i]);
            }
            // /这里必须要设置事物成功，否则本次提交将不会成功
            helper.getSqliteDataBase().setTransactionSuccessful();
        } finally {
            helper.getSqliteDataBase().endTransaction();
        }
        return numValues;
    }


    /**
     * Runs once from onCreate. Class lookup must finish before the helper is built and before the
     * per-table URI codes are registered, since both read tableClassNameList.
     */
    private void initDb() {
        //第二步：根据文件中的表名来找到相应的实体类。
        String tableNames = null;
        tableNames = PropertyParse.parse(getContext(), "tableClassNameList");

        // Built-in tables always come first and the string ends with a comma, so configured names
        // append directly; String.split drops the trailing empty entry when nothing is added.
        String builtInTables = "T_Attachment,TableVersion,AsynKeyTable,NativeOperatorTable,NativeOperatorMedia,IndexTable,ErrorTable,T_User_Mobile,";
        if (tableNames == null || tableNames.length() == 0)
            tableNames = builtInTables;
        else
            tableNames = builtInTables + tableNames;

        if (tableNames != null) {
            String[] tableList = tableNames.split(",");

            if (tableList != null && tableList.length != 0) {
                int len = tableList.length;
                for (int i = 0; i < len; i++) {
                    String tableName = "com.quavemex.miip.table." + tableList[i].trim();
                    try {
                        // A name with no matching class is skipped after a toast, so later tables
                        // move down one index and their URI codes change.
                        tableClassNameList.add(Class.forName(tableName));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), tableList[i] + "不在com.quavemex.miip.table包中", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        initRemoteTables(tableClassNameList);
        //第三步：版本控制操作,以及创建数据库
        helper = new SqliteHelper(getContext().getApplicationContext(), ComConstants.DBNAME,
                PropertyParse.parseInt(getContext(), "DataBaseVersion"), tableClassNameList);
        helper.open();
        sqliteDatabase = helper.getSqliteDataBase();
        qxtApp = (MIIPApp) getContext().getApplicationContext();
        qxtApp.dbHelper = helper;
        qxtApp.tableClassNameList = tableClassNameList;
        qxtApp.qxtExchange = new ComExchange(helper, getContext());
        qxtApp.miipExchange = qxtApp.qxtExchange;
        //第四步：Application
        System.out.println("QXTNewApplication---initDb");
        qxtApp.qxtExchange.setApiUrl(SharedConfiger.getString(getContext(), "apiShared"));
        qxtApp.miipExchange.setApiUrl(SharedConfiger.getString(getContext(), "apiShared"));

        for (int i = 0; i < tableClassNameList.size(); i++) {
            // Table i gets code 3 + 2i for its bare path and 4 + 2i for "name/#". For example, i =
            // 2 gives 7 and 8, and both map back to index 2 in insert.
            MATCHER.addURI(AUTH_URI, tableClassNameList.get(i).getSimpleName(), SUBMITINDEX + i * 2);
            MATCHER.addURI(AUTH_URI, tableClassNameList.get(i).getSimpleName() + "/#", SUBMITINDEX + i * 2 + 1);
        }
        System.out.println("MATCHER" + MATCHER);
    }

    /**
     * Only the first isMain field of each class is kept, because the loop breaks once it is
     * recorded.
     */
    private static void initRemoteTables(List<Class<?>> tables) {
        for (Class<?> table : tables) {
            Field[] fields = table.getDeclaredFields();
            for (int j = 0; j < fields.length; j++) {
                Field field = fields[j];
                if (field.isAnnotationPresent(AnnotationColumns.class)) {
                    AnnotationColumns column = field.getAnnotation(AnnotationColumns.class);
                    if (column.isMain()) {
                        sRemoteTablePrimaryMap.put(table, field.getName());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Tests the low bit. With the codes from initDb, odd codes are the bare table paths (3 + 2i),
     * even ones from 4 up are the "/#" paths, and APPLICATION is also odd.
     */
    private boolean matchId(int match) {
        if ((match & 1) == 1) {
            return true;
        }
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        insertCount++;
        if (values == null)
            FileLog.fLogException("values===null");
        if (MATCHER.match(uri) == SUBMITDATA) {
            if (values.get("SubmitType") == null)
                FileLog.fLogException("SubmitType-----为空");
            else {
                // SubmitType must be stored as an Integer, because the value is cast directly; a
                // key other than 1 or 2 finds no URI in uriHashMap.
                int SubmitType = (Integer) values.get("SubmitType");
                // The row is resent to the per-type URI, which names this provider's authority. It
                // is then handled by the table branch below.
                getContext().getContentResolver().insert(uriHashMap.get(SubmitType), values);
            }
            return null;
        } else {
            //table为相应的表对象
            System.out.println("table2222," + uri);
            int match = MATCHER.match(uri);
            System.out.println("match" + match);
            System.out.println("SUBMITINDEX" + SUBMITINDEX);
            System.out.println("(match - SUBMITINDEX) >> 1===" + ((match - SUBMITINDEX) >> 1));
            // Recovers the table index from the match code. For example, "NativeOperatorTable/5"
            // under table index 3 matches 10, and (10 - 3) >> 1 = 3.
            Class<?> table = tableClassNameList.get((match - SUBMITINDEX) >> 1);
            System.out.println("table===" + table.getSimpleName());
            // The table name is the entity class's simple name. SQLiteDatabase.insert returns -1
            // on failure, and then no row URI is returned.
            long id = sqliteDatabase.insert(table.getSimpleName(), null, values);
            return id == -1 ? null : ContentUris.withAppendedId(uri, id);
        }

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) == SUBMITDATA) {
            // Only i = 1 and i = 2 reach a case. Each case deletes rows whose _id is at most the
            // saved id, then resets the saved id to 0. For example, a saved NativeOperatorId of 42
            // removes rows with _id 1 through 42.
            for (int i = 0; i < 4; i++) {
                switch (i) {
                    case BUSINESSSTATE:
                        long id = SharedConfiger.getLongValue(qxtApp, "NativeOperatorId", 0);
                        sqliteDatabase.execSQL("delete from NativeOperatorTable where _id <=" + id);
                        SharedConfiger.saveLongValue(qxtApp, "NativeOperatorId", 0);
                        break;
                    case ATTACHMENTSTATE:
                        id = SharedConfiger.getLongValue(qxtApp, "NativeOperatorMediaId", 0);
                        sqliteDatabase.execSQL("delete from NativeOperatorMedia where _id <=" + id);
                        SharedConfiger.saveLongValue(qxtApp, "NativeOperatorMediaId", 0);
                    default:
                        break;
                }
            }

        }
        // Always reports 0 rows, even after rows are deleted.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }


}
