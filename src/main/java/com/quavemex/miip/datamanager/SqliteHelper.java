/*
 * SQLiteOpenHelper that maps annotated entity classes to tables and rows through reflection. Table
 * names come from @AnnotationTables or the simple class name, and columns from @AnnotationColumns
 * fields or the field name. getCreateSql turns a class into a create-if-not-exists statement, used
 * by onCreate for the listed classes and lazily by checkTable before typed reads and writes.
 * toContentValues copies an object's non-primary columns for insert and update, and toObjects
 * builds one new object per cursor row by matching column names to fields. open() and close() move
 * a reference count on the writable database that every method fetches from getWritableDatabase().
 */
package com.quavemex.miip.datamanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.quavemex.util.AnnotationColumns;
import com.quavemex.util.AnnotationTables;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地数据库操作类：按实体类的注解建表，对象与表记录之间按字段名相互转换
 */
public class SqliteHelper extends SQLiteOpenHelper {
    /**
     * Entity classes whose tables onCreate builds; the given list is kept as is, not copied.
     */
    private List<Class<?>> tables;
    /**
     * 本次运行中已确认存在的表，读写时不存在的表按实体类补建
     */
    private Set<String> checkedTables = Collections.synchronizedSet(new HashSet<String>());

    public SqliteHelper(Context context, String dbName, int version, List<Class<?>> tables) {
        super(context, dbName, null, version);
        this.tables = tables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement is create if not exists, so running this on an existing database only
        // adds tables that are absent.
        for (Class<?> clazz : tables) {
            db.execSQL(getCreateSql(getTableName(clazz), clazz));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 升级时只补建缺少的表，已有数据保留
        onCreate(db);
    }

    /**
     * 打开数据库，第一次打开时建表。多处共用同一个数据库，open()与close()成对计数，
     * 最后一个使用者close()时才真正关闭
     */
    public void open() {
        // acquireReference pairs with releaseReference in close(); the database closes when its
        // count drops to zero.
        getWritableDatabase().acquireReference();
    }

    @Override
    public synchronized void close() {
        getWritableDatabase().releaseReference();
    }

    public SQLiteDatabase getSqliteDataBase() {
        return getWritableDatabase();
    }

    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getWritableDatabase().endTransaction();
    }

    public void execSql(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    /**
     * 统计记录数
     *
     * @param whereClause 原样拼接的条件，如"where ..."，可为""
     */
    public long getCount(String table, String whereClause) {
        // whereClause is appended raw after a space, e.g. table T with "where a=1" gives select
        // count(*) from T where a=1; with "" every row is counted.
        return DatabaseUtils.longForQuery(getWritableDatabase(),
                "select count(*) from " + table + " " + whereClause, null);
    }

    /**
     * 插入对象，主键由数据库生成
     *
     * @return 新记录的id，失败时为-1
     */
    public long insert(String table, Object obj) {
        // Creates the table from obj's class on first use, so an insert into a table that onCreate
        // did not build still finds it.
        checkTable(table, obj.getClass());
        return getWritableDatabase().insert(table, null, toContentValues(obj));
    }

    public long insert(Object obj) {
        return insert(getTableName(obj.getClass()), obj);
    }

    public int update(String table, Object obj, String whereClause, String[] whereArgs) {
        checkTable(table, obj.getClass());
        return getWritableDatabase().update(table, toContentValues(obj), whereClause, whereArgs);
    }

    public int update(String table, Object obj, String keyName, Object keyValue) {
        // keyValue goes through String.valueOf, e.g. keyName user_id and value 5 give user_id=?
        // bound to "5".
        return update(table, obj, keyName + "=?", new String[]{String.valueOf(keyValue)});
    }

    public int delete(String table, String keyName, String operator, Object value) {
        return delete(table, new String[]{keyName}, new String[]{operator}, new Object[]{value});
    }

    /**
     * 按多个条件删除，条件之间为and
     */
    public int delete(String table, String[] keys, String[] operators, Object[] values) {
        // There is no checkTable here, so the table must already exist. An empty keys array gives
        // an empty clause, which SQLiteDatabase treats as no filter and so deletes every row.
        return getWritableDatabase().delete(table, getWhere(keys, operators), toArgs(values));
    }

    /**
     * 按主键查询一条记录，没有时返回null
     */
    public <T> T queryByPrimary(String table, String[] columns, String keyName, Object keyValue, Class<T> clazz) {
        checkTable(table, clazz);
        Cursor cursor = getWritableDatabase().query(table, columns, keyName + "=?",
                new String[]{String.valueOf(keyValue)}, null, null, null, "1");
        List<T> list = toObjects(cursor, clazz);
        return list.size() > 0 ? list.get(0) : null;
    }

    public <T> List<T> queryForList(String table, Class<T> clazz) {
        checkTable(table, clazz);
        return toObjects(getWritableDatabase().query(table, null, null, null, null, null, null), clazz);
    }

    public <T> List<T> queryForList(String table, String key, String operator, Object value, Class<T> clazz) {
        return queryForList(table, new String[]{key}, new String[]{operator}, new Object[]{value}, clazz);
    }

    public <T> List<T> queryForList(String table, String[] keys, String[] operators, Object[] values, Class<T> clazz) {
        checkTable(table, clazz);
        // Each value becomes a bound string argument in key order, matching the placeholders
        // getWhere writes.
        return toObjects(getWritableDatabase().query(table, null, getWhere(keys, operators),
                toArgs(values), null, null, null), clazz);
    }

    public <T> List<T> queryForListBySql(String sql, String[] args, Class<T> clazz) {
        // No checkTable: the SQL may name any table, and result columns are matched to fields by
        // name in toObjects.
        return toObjects(getWritableDatabase().rawQuery(sql, args), clazz);
    }

    public <T> ArrayList<T> queryFirtBySql(String sql, Class<T> clazz) {
        return toObjects(getWritableDatabase().rawQuery(sql, null), clazz);
    }

    public <T> List<T> toList(String sql, Class<T> clazz) {
        return queryForListBySql(sql, null, clazz);
    }

    public Cursor toCursor(String sql) {
        // The cursor is returned open and the caller must close it, unlike the list methods, which
        // close theirs.
        return getWritableDatabase().rawQuery(sql, null);
    }

    /**
     * 用带?的插入语句插入一行
     */
    public void singleInsert(String preparedSql, Object[] row) {
        BatchInsert(preparedSql, Collections.singletonList(row));
    }

    /**
     * 用带?的插入语句逐行插入
     */
    public void BatchInsert(String preparedSql, List<Object[]> rows) {
        // One compiled statement serves all rows and is closed in finally even if a row fails;
        // earlier rows stay inserted unless the caller wraps the call in beginTransaction and
        // endTransaction.
        SQLiteStatement statement = getWritableDatabase().compileStatement(preparedSql);
        try {
            for (Object[] row : rows) {
                // Clearing drops the previous row's values so a shorter row does not reuse them;
                // placeholders are 1-based, so row[0] binds to the first ?.
                statement.clearBindings();
                for (int i = 0; i < row.length; i++) {
                    DatabaseUtils.bindObjectToProgram(statement, i + 1, row[i]);
                }
                statement.executeInsert();
            }
        } finally {
            statement.close();
        }
    }

    private void checkTable(String table, Class<?> clazz) {
        // add returns true only the first time a name is seen, so the create statement runs once
        // per table name per helper.
        if (checkedTables.add(table)) {
            getWritableDatabase().execSQL(getCreateSql(table, clazz));
        }
    }

    private static String getTableName(Class<?> clazz) {
        AnnotationTables table = clazz.getAnnotation(AnnotationTables.class);
        if (table != null && table.name().length() > 0) {
            return table.name();
        }
        return clazz.getSimpleName();
    }

    private static String getColumnName(Field field) {
        AnnotationColumns column = field.getAnnotation(AnnotationColumns.class);
        if (column != null && column.name().length() > 0) {
            return column.name();
        }
        return field.getName();
    }

    /**
     * 每个@AnnotationColumns字段一列，主键字段为自增主键
     */
    private static String getCreateSql(String table, Class<?> clazz) {
        StringBuilder sb = new StringBuilder();
        // Only fields declared on the class itself count; inherited fields and fields without
        // @AnnotationColumns give no column.
        for (Field field : clazz.getDeclaredFields()) {
            AnnotationColumns column = field.getAnnotation(AnnotationColumns.class);
            if (column == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(getColumnName(field));
            if (column.isPrimary()) {
                // A primary field becomes INTEGER PRIMARY KEY AUTOINCREMENT whatever its type and
                // notNull settings say.
                sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                // An explicit type wins; otherwise the Java type decides, e.g. a long field
                // startLongKey with empty name and type gives startLongKey INTEGER, and a String
                // field gives TEXT.
                sb.append(" ").append(column.type().length() > 0 ? column.type() : getSqlType(field.getType()));
                if (column.notNull()) {
                    sb.append(" NOT NULL");
                }
            }
        }
        return "create table if not exists " + table + "(" + sb + ")";
    }

    private static String getSqlType(Class<?> type) {
        // The order matters: byte[] and the floating types are tested first because double and
        // Double would otherwise match the INTEGER rule below.
        if (type == byte[].class) {
            return "BLOB";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        // Any other primitive, including boolean and char, and any Number subclass maps to
        // INTEGER; everything else, such as String, maps to TEXT.
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
            return "INTEGER";
        }
        return "TEXT";
    }

    private static String getWhere(String[] keys, String[] operators) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                sb.append(" and ");
            }
            // e.g. keys {a, b} with operators {=, >} give a = ? and b > ?; operators needs an
            // entry for each key, and both are inserted as raw text.
            sb.append(keys[i]).append(" ").append(operators[i]).append(" ?");
        }
        return sb.toString();
    }

    private static String[] toArgs(Object[] values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // A null value becomes the text null, which binds as that string and not as SQL NULL.
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * 对象的@AnnotationColumns字段转为ContentValues，主键不写入
     */
    private static ContentValues toContentValues(Object obj) {
        ContentValues values = new ContentValues();
        try {
            // Only fields declared on the runtime class are written; superclass fields are not.
            for (Field field : obj.getClass().getDeclaredFields()) {
                AnnotationColumns column = field.getAnnotation(AnnotationColumns.class);
                // Primary keys are left out, so the database assigns them on insert and update
                // never overwrites them.
                if (column == null || column.isPrimary()) {
                    continue;
                }
                field.setAccessible(true);
                String name = getColumnName(field);
                Object value = field.get(obj);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Short) {
                    values.put(name, (Short) value);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value);
                } else if (value instanceof byte[]) {
                    values.put(name, (byte[]) value);
                } else {
                    // Any other type, such as Byte, Character or an enum, is stored through
                    // toString().
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /**
     * 游标中的每一行转为一个对象：列名与字段名相同的字段按字段类型赋值，读完关闭游标
     */
    private static <T> ArrayList<T> toObjects(Cursor cursor, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<T>();
        try {
            Field[] fields = clazz.getDeclaredFields();
            while (cursor.moveToNext()) {
                // Each row gets a fresh instance, so the class needs a no-argument constructor.
                T obj = clazz.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    // Every declared field is tried, annotated or not, through getColumnName, so
                    // an @AnnotationColumns name overrides the field name when matching.
                    int index = cursor.getColumnIndex(getColumnName(field));
                    // Missing or NULL columns leave the field at its constructor default.
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(obj, getValue(cursor, index, field.getType()));
                }
                list.add(obj);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Object getValue(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == boolean.class || type == Boolean.class) {
            // Booleans come back from an integer column, with any nonzero value meaning true.
            return cursor.getInt(index) != 0;
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        }
        return cursor.getString(index);
    }
}
