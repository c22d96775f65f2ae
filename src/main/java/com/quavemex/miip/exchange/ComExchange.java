/*
 * Gives the app one entry point for talking to its server and its local SQLite store: login,
 * GET/POST calls, device and terminal details, base-data sync and handing out sync primary keys.
 * It keeps a JsonHttpExchange (from getInstance) and an SqliteHelper, and reads and writes
 * SharedConfiger values such as "loginShared", "cookie", "imei" and the submit id watermarks.
 * Every GET or POST goes through the private sendGetorPost. On a 401 it logs in once more with
 * stored credentials and retries; a second 401 notifies the handler and opens the login screen.
 * Methods that touch the database need the two-argument constructor, because the other one leaves
 * sqliteHelper null. getUseKey and AsyPrimaryKey share currentKeyTable and the AsynKeyTable rows
 * to give out keys from server-issued ranges.
 */
package com.quavemex.miip.exchange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.quavemex.miip.app.MIIPApp;
import com.quavemex.miip.datamanager.SharedConfiger;
import com.quavemex.miip.datamanager.SqliteHelper;
import com.quavemex.miip.entity.TableNameAndKey;
import com.quavemex.miip.exchange.factory.HttpConstants;
import com.quavemex.miip.exchange.factory.HttpSendRequest;
import com.quavemex.miip.exchange.factory.JsonHttpExchange;
import com.quavemex.miip.table.AsynKeyTable;
import com.quavemex.miip.table.NativeOperatorMedia;
import com.quavemex.miip.table.NativeOperatorTable;
import com.quavemex.miip.table.Resp;
import com.quavemex.miip.table.T_User_Mobile;
import com.quavemex.miip.table.TableVersion;
import com.quavemex.miipbase1.R;
import com.quavemex.util.AnnotationColumns;
import com.quavemex.util.BroadCastUtil;
import com.quavemex.util.DateUtils;
import com.quavemex.util.PackageManagerInfo;
import com.quavemex.util.PropertyParse;
import com.quavemex.util.constants.ComConstants;
import com.quavemex.util.constants.DirsUtil;
import com.quavemex.util.exception.ApplicationException;
import com.quavemex.util.gatewaybase.submitservice.NativeOperatorParam;
import com.quavemex.util.log.FileLog;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *         功能描述：
 *         系统的数据交互接口处理类
 */
public class ComExchange {
    /**
     * Taken from JsonHttpExchange.getInstance() in both constructors, so setting the URL or token
     * through it acts on whatever object that call returns, not on a copy held by this instance.
     */
    public JsonHttpExchange gsonHttpExchange = null;
    public SQLiteDatabase sqliteDatabase;
    /**
     * Stays null after the one-argument constructor, so every method that queries, inserts,
     * deletes or syncs must only be used on instances built with the two-argument constructor.
     */
    public SqliteHelper sqliteHelper = null;
    public long userId;
    /**
     * Thirty seconds in milliseconds; the only request given this timeout is the base-data sync
     * request built in sendBaisData.
     */
    public int timeout = 30 * 1000;
    /**
     * Caches the key range row that getUseKey is drawing from: null until the first call, then
     * replaced when its range runs out. It is not tied to a host, so later calls reuse it whatever
     * hostUrl they pass.
     */
    public AsynKeyTable currentKeyTable;
    public Context context;
    public static Boolean trafficIsUploadBoolean = false;
    public Activity activity;
    private String loginUrl;
    private boolean isShowAsyLog;

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs this object; sendGetorPost posts error messages to it with what = 0 and the error
     * text in obj, and setHandler can swap it out.
     */
    Handler handler = new Handler() {
    };

    /**
     * Reads the last submitted media id from preferences under "NativeOperatorMediaId" (default 0)
     * and returns the distinct ObjectIds of media rows above it; for example, a stored 15 selects
     * only rows with _id 16 and up.
     */
    public ArrayList<NativeOperatorMedia> getWaitSubmitAttachment(Context context) {
        Long submitId = SharedConfiger.getLongValue(context, NativeOperatorMedia.class.getSimpleName() + "Id", 0l);
        String sql = "select distinct  ObjectId  from NativeOperatorMedia where _id >" + submitId;
        return sqliteHelper.queryFirtBySql(sql, NativeOperatorMedia.class);
    }

    /**
     * 根据所传入的对象，在离线附件上传表中查询对应未上传的附件集合
     *
     * @param context    应用上下文
     * @param attachment 业务对象
     * @return 结果
     */
    public long selectCountofAttachmentUnSubmit(Context context, Long attachment) {
        // Uses the same watermark as getWaitSubmitAttachment but counts only rows for one
        // ObjectId, passing the where clause to getCount for the NativeOperatorMedia table.
        Long submitId = SharedConfiger.getLongValue(context, NativeOperatorMedia.class.getSimpleName() + "Id", 0l);
        String sql = "where ObjectId = " + attachment + " and _id >" + submitId;
        return sqliteHelper.getCount(NativeOperatorMedia.class.getSimpleName(), sql);
    }

    /**
     * 获取待提交数据
     *
     * @param context
     * @return
     */
    public ArrayList<NativeOperatorTable> getWaitSubmitBussiness(Context context, String tableName) {
        // The watermark key here is "NativeOperatorId", not the class name plus "Id"; tableName is
        // bound as a query parameter, while the watermark is put into the SQL text.
        Long submitId = SharedConfiger.getLongValue(context, "NativeOperatorId", 0l);
        String sql = "select distinct ObjectId ,_id,Data from NativeOperatorTable where _id >" + submitId + " and objectName = ?";
        Log.d("sql", "select" + sql);
        // The list from queryForListBySql is copied into a new ArrayList so the declared ArrayList
        // return type holds.
        return new ArrayList<NativeOperatorTable>(
                sqliteHelper.queryForListBySql(sql, new String[]{tableName}, NativeOperatorTable.class));
    }

    /**
     * 获取待提交数据
     *
     * @param context
     * @return
     */
    public ArrayList<NativeOperatorTable> getWaitSubmitBussiness(Context context) {
        Long submitId = SharedConfiger.getLongValue(context, "NativeOperatorId", 0l);
        // Unlike the overload above, this selects rows for every objectName and keeps duplicates,
        // since it has no distinct and no name filter.
        String sql = "select ObjectId, objectName ,_id,Data from NativeOperatorTable where _id >" + submitId;
        Log.d("sql", "select" + sql);
        return sqliteHelper.queryFirtBySql(sql, NativeOperatorTable.class);
    }

    /**
     * Leaves sqliteHelper and sqliteDatabase unset, so only the HTTP, login and device methods
     * work. userId defaults to 0 when no user was saved, and the saved login host is pushed into
     * the exchange.
     */
    public ComExchange(Context context) {
        gsonHttpExchange = JsonHttpExchange.getInstance();
        this.context = context;
        userId = SharedConfiger.getLongValue(context, "userId", 0l);
        loginUrl = SharedConfiger.getString(context, "loginShared");

        gsonHttpExchange.setLOGINIPADDRESS(loginUrl);
    }

    /**
     * Sets sqliteHelper before reading its database, so the helper passed in must not be null.
     */
    public ComExchange(SqliteHelper sqliteHelper, Context context) {
        this.sqliteHelper = sqliteHelper;
        gsonHttpExchange = JsonHttpExchange.getInstance();
        this.context = context;
        userId = SharedConfiger.getLongValue(context, "userId", 0l);
        sqliteDatabase = sqliteHelper.getSqliteDataBase();

        loginUrl = SharedConfiger.getString(context, "loginShared");

        gsonHttpExchange.setLOGINIPADDRESS(loginUrl);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Deprecated
    public <T> Resp<T> sendGetorPost(HttpSendRequest send,
            Class<T> clazz) {
        // Passing errorNum 0 allows one automatic re-login on a 401; the request keeps whatever
        // HTTP type it already had.
        return sendGetorPost(send, clazz, 0);
    }

    /**
     * 发送post请求
     */
    public <T> Resp<T> sendPostReq(HttpSendRequest send,
            Class<T> clazz) {

        // Forces the type to POST on the caller's own request object, so reusing that object later
        // keeps POST.
        send.setHttpType(HttpSendRequest.HTTP_POST);
        return sendGetorPost(send, clazz, 0);
    }


    /**
     * 发送get请求
     */
    public <T> Resp<T> sendGetReq(HttpSendRequest send,
            Class<T> clazz) {
        // Forces GET on the caller's request object, then sends through the same retry path as
        // POST.
        send.setHttpType(HttpSendRequest.HTTP_GET);
        return sendGetorPost(send, clazz, 0);
    }


    /**
     * 发送本地保存的请求参数，获取http请求的响应
     */
    public <T> Resp<T> sendNativeParam(NativeOperatorParam send,
            Class<T> clazz) {
        // Rebuilds a live request from a stored parameter set: empty action, saved body and HTTP
        // type, the current token, and the saved URL as host. A null argument returns a failed
        // Resp with code -100 and makes no network call.
        Resp<T> data = null;

        if (send != null) {
            HttpSendRequest httpSendRequest = new HttpSendRequest("", send.getData(), send.getHttpType(), getToken());
            httpSendRequest.setIsReq(false);
            httpSendRequest.setHostUrl(send.getUrl());
            data = sendGetorPost(httpSendRequest, clazz, 0);

        } else {
            data = new Resp<T>();
            data.setState(false);
            data.setErrorCode(-100);
            data.setErrorMessage("没有发送数据");
        }
        return data;

    }

    /**
     * 登陆的接口
     */
    public Boolean LoginUser(String userName, String password, Context context) {
        // Uri.encode escapes characters such as & and = inside the credentials so they cannot
        // split the form body; the grant type is fixed to password.
        String temp = "username=" + Uri.encode(userName) + "&password=" + Uri.encode(password)
                + "&grant_type=password";
        HttpSendRequest send = new HttpSendRequest(
                ComConstants.LOGINACTION, temp, HttpSendRequest.HTTP_POST);
        // Reads the login host fresh from preferences instead of using the field, so a host saved
        // after construction is still used.
        String loginUrl = SharedConfiger.getString(context, "loginShared");
        send.setHostUrl(loginUrl);
        Boolean isReturn = false;
        try {
            sendloginUrl(send, context);
            isReturn = true;
        } catch (ApplicationException e) {
            isReturn = false;
            e.printStackTrace();
        }
        // True only when sendloginUrl returned without throwing ApplicationException; any other
        // exception passes to the caller.
        return isReturn;
    }

    /**
     * 返回登陆的响应
     *
     * @param username
     * @param passWord
     * @param context
     * @return
     */
    public Resp<Integer> LoginUserForResp(String username, String passWord, Context context) {
        String temp = "username=" + Uri.encode(username) + "&password=" + Uri.encode(passWord)
                + "&grant_type=password";
        // Encodes the credentials the same way as LoginUser and hands the finished body to the
        // overload below.
        return LoginUserForResp(temp, context);

    }

    /**
     * 返回登陆的响应
     *
     * @param sendParam
     * @param context
     * @return
     */
    public Resp<Integer> LoginUserForResp(String sendParam, Context context) {
        HttpSendRequest send = new HttpSendRequest(
                ComConstants.LOGINACTION, sendParam, HttpSendRequest.HTTP_POST);
        String loginUrl = SharedConfiger.getString(context, "loginShared");
        send.setHostUrl(loginUrl);
        // On success only state is set; data and the error fields stay at their defaults.
        Resp<Integer> data = new Resp<Integer>();
        try {
            sendloginUrl(send, context);
            data.setState(true);
        } catch (ApplicationException e) {
            e.printStackTrace();

            data.setState(false);
            // Status 400 and UNAUTHORIZED are both shown as bad credentials, using the string
            // resource when a context exists; in both branches the status code is returned in data
            // so callers can branch on it.
            if (e.getStatusCode() == 400 || e.getStatusCode() == HttpConstants.UNAUTHORIZED) {
                if (context != null)
                    data.setErrorMessage(context.getResources().getString(R.string.warning_login));
                else
                    data.setErrorMessage("用户名或者密码错误");
                data.setData(e.getStatusCode());
            } else {
                data.setData(e.getStatusCode());
                data.setErrorMessage(e.getExceptionErrorMsg());
            }

        }
        return data;

    }


    /**
     * 登陆的接口
     */
    public Boolean LoginUser(String sendParam, Context context) {
        // Takes a body the caller has already encoded, so unlike the username/password overload it
        // does no escaping itself.
        HttpSendRequest send = new HttpSendRequest(
                ComConstants.LOGINACTION, sendParam, HttpSendRequest.HTTP_POST);
        String loginUrl = SharedConfiger.getString(context, "loginShared");
        send.setHostUrl(loginUrl);
        Boolean isReturn = false;
        try {
            sendloginUrl(send, context);
            isReturn = true;
        } catch (ApplicationException e) {
            isReturn = false;
            e.printStackTrace();
        }
        return isReturn;

    }

    /**
     * 获取插入的SIM卡的 唯一标识号
     *
     * @return SIM卡的
     */
    public String getImsi() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getSubscriberId can return null, for example with no SIM, so a fixed placeholder is
        // returned instead.
        String imsi = mTelephonyMgr.getSubscriberId();
        if (imsi == null) {
            imsi = "notGetIMSI";
        }
        return imsi;
    }

    /**
     * 获取终端的标识号
     *
     * @return if can not get IMEI ,result:notGetIMEI;<br/>
     * else return IMEI
     */
    public String getImei() {
        // Serves the IMEI cached in preferences and asks TelephonyManager only when nothing
        // non-empty is stored.
        String IMEI = SharedConfiger.getString(context, "imei");
        if (IMEI == null || "".equals(IMEI)) {
            IMEI = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // The device id is saved before the null check, so when it is null the MAC-based
            // fallback below is never stored and is rebuilt on every call.
            SharedConfiger.saveString(context, "imei", IMEI);

            if (IMEI == null) {
                IMEI = "notGetIMEI" + getLocalMacAddressFromWifiInfo(context);
                System.out.println(IMEI + "dkhdjhdsjhdsj");
            }
        }
        return IMEI;

    }

    /**
     * 获取地址信息
     */
    public String getLocalMacAddressFromWifiInfo(Context context) {
        // Returns a placeholder string when there is no WifiManager or connection info, so the
        // result is non-null on those paths.
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        String result;
        if (wifi == null) {
            result = "noWifiManager";
        } else {
            WifiInfo info = wifi.getConnectionInfo();
            if (info == null) {
                result = "noWifiInfo";
            } else {
                result = info.getMacAddress();
            }
        }

        return result;
    }

    public boolean isConnectInternet() {
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo is null when no network is active, which is reported as not
        // connected.
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    /**
     * 检查同步数据库中维护表的表版本
     *
     * @param application
     * @param table       表名称
     */
    public void CheckTableversion(MIIPApp application, String table) {
        // Seeds a TableVersion row with version 0 for a table that has none; a second call finds
        // count > 0 and does nothing. It uses the application's dbHelper, not this instance's
        // sqliteHelper.
        if (application == null || table == null) {
            return;
        }
        String Wheresql = "where tableName='" + table + "'";
        long count = application.dbHelper.getCount("TableVersion", Wheresql);
        if (count == 0) {
            Log.d("CheckTableversion", "需要insert" + table);
            table = "'" + table + "'";
            application.dbHelper.execSql("insert into TableVersion(tableName,tableVersion) values( " + table + ",0)");

        }
    }

    /**
     * 获取具体的文件空间
     *
     * @param filesize 文件的大小
     * @return true: 空间足够 false ：空间不够
     */
    public static boolean isHasMoreAvaliableSpace(int filesize) {
        // Picks external storage when DirsUtil.hasSd is set and internal data storage otherwise,
        // then compares free bytes with filesize. For example, 1000 free blocks of 4096 bytes give
        // 4,096,000 bytes, so a 5,000,000-byte file returns false.
        boolean enoughSpace = true;
        File path;
        long blockSize;
        long availableBlocks;
        long availableBytes;
        long defSize = filesize;
        // 是否有SD卡
        if (DirsUtil.hasSd) {
            path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
            // availableBlocks is a long, so the product is computed in long arithmetic and does
            // not overflow int on large volumes.
            availableBytes = availableBlocks * blockSize;
            if (availableBytes < defSize) {
                enoughSpace = false;
            }
        } else {
            path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
            if (availableBlocks * blockSize < defSize) {
                enoughSpace = false;
            }
        }
        return enoughSpace;
    }

    /**
     * 开启同步数据库
     */
    public void openSqlite() {
        // Reopens only when the database is closed, so repeated calls are harmless.
        if (!sqliteHelper.getSqliteDataBase().isOpen()) {
            sqliteHelper.open();
        }

    }

    /**
     * 设置连接的基本url地址
     *
     * @param connectUrl
     */
    public void setApiUrl(String connectUrl) {
        System.out.println("setApiUrl===" + connectUrl);
        // Changes the base URL on the exchange object, which every later request through it will
        // use.
        gsonHttpExchange.setConnectUrl(connectUrl);

    }

    /**
     * 获取 连接的主机
     *
     * @return
     */
    public String getConnectUrl() {
        return gsonHttpExchange.getConnectUrl();
    }

    /**
     * 获取登陆的token 内容
     *
     * @return
     */
    public String getToken() {
        return gsonHttpExchange.getToken();
    }


    /**
     * 设置登陆的token 内容
     *
     * @param token
     */
    public void setToken(String token) {
        gsonHttpExchange.setToken(token);
    }

    /**
     * 获取集成来同步的基本数据 ，将基本数据获取并且插入表中
     */
    public void getBaiscData() throws ApplicationException {
        // apiUrl and BASEDATA come from PropertyParse; if either is missing or empty a long toast
        // is shown and nothing is sent.
        String url = PropertyParse.parse(context, "apiUrl");
        String action = PropertyParse.parse(context, "BASEDATA");
        if (url == null || action == null || action.length() == 0 || url.length() == 0) {
            Toast.makeText(context, "url地址或者action丢失", Toast.LENGTH_LONG).show();
            return;
        }
        getBaiscData(url, action);
    }


    /**
     * 同步传送需要同步的数据对象
     *
     * @param Tables 需要同步的对象
     */
    public void getBaiscData(TableNameAndKey[] Tables) throws ApplicationException {
        // Same property checks as the no-argument version, but syncs only the tables the caller
        // passes.
        String url = PropertyParse.parse(context, "apiUrl");
        String action = PropertyParse.parse(context, "BASEDATA");
        if (url == null || action == null || action.length() == 0 || url.length() == 0) {
            Toast.makeText(context, "url地址或者action丢失", Toast.LENGTH_LONG).show();
            return;
        }
        getBaiscData(url, action, Tables);
    }


    /**
     * 基础数据插入到数据库表中 ，基础数据插入到维护表中，并且更新version
     *
     * @param hostUrl 网络地址
     * @param action
     * @param Tables  需要同步的表名称
     */
    public void getBaiscData(String hostUrl, String action, TableNameAndKey[] Tables) throws ApplicationException {

        // A null array is ignored silently here, while an empty array reaches sendBaisData and
        // triggers its toast.
        if (Tables != null) {
            sendBaisData(hostUrl, action, Tables);
        }

    }

    /**
     * 基础数据插入到数据库表中 ，基础数据插入到维护表中，并且更新version
     *
     * @param url  网络地址
     * @param action 请求的action
     */
    public void getBaiscData(String url, String action) throws ApplicationException {
        // The table list is the JSON array in the AsyncTables property, parsed with Gson; if it is
        // missing, tables stays null and sendBaisData shows its "no tables" toast.
        String tablesJson = PropertyParse.parse(context, "AsyncTables");
        TableNameAndKey[] tables = null;
        if (tablesJson != null && tablesJson.length() != 0) {
            Gson gson = new Gson();
            tables = gson.fromJson(tablesJson, TableNameAndKey[].class);
        }
        sendBaisData(url, action, tables);

    }

    /**
     * Builds one JSON entry per table and posts the whole array in a single request. Each entry
     * looks like {"QueryContext":{"SystemKey":key,"TableVersion":v},"TableName":name}, where v
     * comes from the local TableVersion row or is 0 when there is none, so a table never synced
     * asks for everything from version 0.
     */
    private void sendBaisData(String url, String action, TableNameAndKey[] Tables) throws ApplicationException {
        if (Tables == null || Tables.length == 0) {
            Toast.makeText(context, "没有需要同步的表", Toast.LENGTH_LONG).show();
            return;
        }
        JSONArray SynTableArray = new JSONArray();
        try {
            TableVersion tableVersion = null;
            for (int i = 0; i < Tables.length; i++) {
                TableNameAndKey tempAsy = Tables[i];
                String synTableName = tempAsy.tableName;
                String synKeyName = tempAsy.key;
                tableVersion = this.sqliteHelper.queryByPrimary(TableVersion.class.getSimpleName(), null, "tableName", synTableName, TableVersion.class);
                JSONObject jsObject = new JSONObject();
                jsObject.put("SystemKey", synKeyName);
                jsObject.put("TableVersion", tableVersion == null ? 0 : tableVersion.getTableVersion().intValue());
                JSONObject _jsonObject = new JSONObject();
                _jsonObject.put("QueryContext", jsObject);
                _jsonObject.put("TableName", synTableName);
                // Put by index i, so the array order matches the order of Tables.
                SynTableArray.put(i, _jsonObject);
            }

        } catch (JSONException e) {
        }
        HttpSendRequest send = new HttpSendRequest(this.context);
        send.setPostData(SynTableArray.toString());
        send.setTimeOut(timeout);
        send.setHttpType(HttpSendRequest.HTTP_POST);
        send.setAction(action);
        // The helper is handed to the request so the exchange's asyExchange has the database to
        // work with while it handles the sync.
        send.setSqliteHelper(this.sqliteHelper);
        send.setHostUrl(url);
        // The log flag is copied onto the exchange just before each sync, so setShowAsyLog takes
        // effect on the next sync call.
        gsonHttpExchange.setLogAsyData(isShowAsyLog);
        gsonHttpExchange.asyExchange(send);
    }

    /**
     * 控制在同步的时候是否打印同步数据的日志
     *
     * @param showLog
     */
    public void setShowAsyLog(boolean showLog) {
        // Only read by sendBaisData; it has no effect on ordinary GET/POST calls.
        isShowAsyLog = showLog;
    }


    /**
     * 获取本地的数据
     *
     * @param sql           通过查询语句查询
     * @param selectionArgs 占位符的值
     * @param clazz         获取数组的字节码
     * @return 返回数组中的对象
     */
    public <T> List<T> getNativeList(String sql, String[] selectionArgs,
            Class<T> clazz) {

        // Runs caller-supplied SQL with positional arguments and maps rows onto clazz through the
        // helper.
        return sqliteHelper.queryForListBySql(sql, selectionArgs, clazz);
    }

    /**
     * 获取本地的数据
     *
     * @param sql   通过查询语句查询
     * @param clazz 获取数组的字节码
     * @return 返回数组中的对象
     */
    public <T> List<T> getNativeList(String sql, Class<T> clazz) {

        // Same as the overload above but with no bound arguments, going through the helper's
        // toList.
        return sqliteHelper.toList(sql, clazz);
    }

    /**
     * 通过查询语句获取游标
     *
     * @param sql 通过查询语句查询
     * @return 查询结果的游标
     */
    public Cursor getCursor(String sql) {
        // Returns the helper's raw cursor for the query.
        return sqliteHelper.toCursor(sql);
    }

    /**
     * 通过数据对象的方法，获取list数据
     *
     * @param clazz 获取数组的字节码
     * @param <T>
     * @return
     */
    public <T> List<T> getNativeList(Class<T> clazz) {

        // Table name is the class's simple name, so entity classes must be named exactly like
        // their tables.
        return sqliteHelper.queryForList(clazz.getSimpleName(), clazz);
    }

    /**
     * 本地数据的插入
     *
     * @param tempObject
     * @return
     */
    public long insertNative(Object tempObject, Class<?> clazz) {
        // Inserts into the table named after clazz, not after tempObject's own class, so the two
        // must match.
        return sqliteHelper.insert(clazz.getSimpleName(), tempObject);
    }

    public void batchInsert() {
    }

    /**
     * Returns the name of the first declared field whose AnnotationColumns has isMain set, or null
     * if none does. getDeclaredFields skips inherited fields, so the key field must be declared on
     * clazz itself.
     */
    private String getPreFieldName(Class<?> clazz) {
        String preKeyName = null;
        Field[] fields = clazz.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.isAnnotationPresent(AnnotationColumns.class)) {
                AnnotationColumns column = field
                        .getAnnotation(AnnotationColumns.class);
                if (column.isMain()) {
                    preKeyName = field.getName();
                    break;
                }
            }
        }
        return preKeyName;
    }

    /**
     * 通过主键id获取对应的对象
     *
     * @param preKey 主键id
     * @param clazz  获取的对象class
     * @return 返回对象
     */
    public <T> T getNative(Long preKey, Class<T> clazz) {
        // Looks up the row whose key column, found by reflection, equals preKey; a class with no
        // isMain field passes null as the column name.
        String preKeyName = getPreFieldName(clazz);
        return sqliteHelper.queryByPrimary(clazz.getSimpleName(), null, preKeyName,
                preKey, clazz);

    }

    /**
     * 删除同步数据库中所有的数据表
     */
    public void deleteAllTable() {
        // Empties, without dropping, the table of every class in MIIPApp.tableClassNameList inside
        // one transaction. Any exception is logged and setTransactionSuccessful is skipped, so
        // endTransaction in finally rolls all deletes back. The application context must be a
        // MIIPApp.
        try {
            sqliteHelper.beginTransaction();
            List<Class<?>> synTables = ((MIIPApp) context
                    .getApplicationContext()).tableClassNameList;
            for (Class<?> clazz : synTables) {
                StringBuilder sb = new StringBuilder();
                sb.append("delete from ").append(clazz.getSimpleName());
                sqliteHelper.execSql(sb.toString());
            }
            sqliteHelper.setTransactionSuccessful();
        } catch (Exception e) {
            FileLog.fLogException(e);
        } finally {
            sqliteHelper.endTransaction();
        }
    }

    /**
     * 删除同步数据库中的数据表
     */
    public int deleteTable(Long defaultKeyValue, Class<?> clazz) {
        // Deletes rows whose isMain column equals defaultKeyValue and returns the helper's delete
        // result.
        String preKeyName = getPreFieldName(clazz);
        //根据对象名查找字符串主键
        return sqliteHelper.delete(clazz.getSimpleName(), preKeyName,
                "=", defaultKeyValue);
    }

    /**
     * 获取同步数据key值
     *
     * @param hostUrl
     * @return 返回可用的主键id
     */
    public long getUseKey(String hostUrl) throws ApplicationException {
        // Hands out the next unused key from locally stored ranges for hostUrl. With a range of
        // start 1000, end 1099 and used key 0, the first call returns 1000 and stores 1000; the
        // next returns 1001. After 1099 the next candidate, 1100, is past the end, so that row is
        // deleted and the start key of the next range is returned.
        String asynKeyTablename = AsynKeyTable.class.getSimpleName();
        String sqlStr = "select * from AsynKeyTable where hostUrl= '" + hostUrl + "' order by _id";
        if (currentKeyTable == null) {
            List<AsynKeyTable> tempTables = this.sqliteHelper
                    .queryFirtBySql(sqlStr, AsynKeyTable.class);
            if (tempTables == null || tempTables.size() == 0) {
                // With no stored range, the server is asked for one through AsyPrimaryKey, then
                // the table is read again.
                AsyPrimaryKey(hostUrl);
                tempTables = this.sqliteHelper.queryFirtBySql(
                        sqlStr, AsynKeyTable.class);
                if (tempTables == null) {
                    return -1;
                }
            }
            currentKeyTable = tempTables.get(0);
        }

        long currentEndLongKey = currentKeyTable.getEndLongKey();
        long currentStartLongKey = currentKeyTable.getStartLongKey();
        long currentUsedKey = currentKeyTable.getUsedkey();
        long currentKey;// 当前的key值
        // A used key of 0 marks a range that has not been drawn from yet, so it starts at its
        // start key.
        if (currentUsedKey == 0) {
            currentKey = currentStartLongKey;
        } else {
            currentKey = currentUsedKey + 1;
        }

        long _id = currentKeyTable.get_id();
        if (currentKey <= currentEndLongKey) {// 当前的可用的key值
            currentKeyTable.setUsedkey(currentKey);
            // The used key is written back on every call so a restart continues after the last key
            // handed out instead of repeating it.
            sqliteHelper.update(asynKeyTablename, currentKeyTable, "_id",
                    _id);
        } else {
            // The exhausted range row is removed before reading again, so the query's first row by
            // _id is the next range.
            this.sqliteHelper.delete(asynKeyTablename, "_id", "=", _id);
            List<AsynKeyTable> tempTables = this.sqliteHelper
                    .queryFirtBySql(sqlStr, AsynKeyTable.class);

            if (tempTables == null || tempTables.size() == 0) {
                try {
                    AsyPrimaryKey(hostUrl);
                } catch (Exception e) {
                    new ApplicationException(HttpConstants.SOCKET_EXCEPTION);
                    return -1;
                }

                tempTables = this.sqliteHelper.queryFirtBySql(sqlStr,
                        AsynKeyTable.class);
            }

            // The new range's start key is returned right away and recorded as used.
            currentKeyTable = tempTables.get(0);
            currentKey = currentKeyTable.getStartLongKey();
            currentKeyTable.setUsedkey(currentKey);

            this.sqliteHelper.update(asynKeyTablename, currentKeyTable, "_id",
                    currentKeyTable.get_id());
        }
        return currentKey;


    }

    public long getUseKey() throws ApplicationException {
        // Uses the API host saved under "apiShared" as the range owner.
        return getUseKey(SharedConfiger.getString(context, "apiShared"));
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return this.handler;
    }

    /**
     * 登陆并将获取的token 保存到配置中
     *
     * @param send
     * @param context
     */
    private void sendloginUrl(HttpSendRequest send, Context context) throws ApplicationException {
        // After the login call, the token read back from the exchange is saved under "cookie" and
        // set on the exchange again, so it outlives this object.
        gsonHttpExchange.sendUserGetCookie(send);
        SharedConfiger.saveString(context, "cookie", getToken());
        gsonHttpExchange.setToken(getToken());
    }

    /**
     * Fills a login record with the credentials as given, the device's IMEI and IMSI from the
     * methods above, and the app's version name, version code and package name.
     */
    public T_User_Mobile createLoginUser(String userName, String password, Context context) {
        T_User_Mobile t_User = new T_User_Mobile();
        t_User.setUser_code(userName);
        t_User.setLoginname(userName);
        t_User.setUser_password(password);


        t_User.setImei(getImei());
        t_User.setImsi(getImsi());

        t_User.setVersioncode(PackageManagerInfo.getVersionName(context));
        int nowVersion = PackageManagerInfo.getPackageVersion(context);
        t_User.setApplicationversion(nowVersion);

        String packageName = PackageManagerInfo.getPackagename(context);

        t_User.setPackagename(packageName);
        return t_User;
    }

    /**
     * Copies Build fields and the Wi-Fi MAC onto the user; screen size and density are filled only
     * when an activity is given, since they come from its window manager.
     */
    public T_User_Mobile setTerminalInfo(T_User_Mobile t_User, Activity activity) {
        t_User.setBuild_board(Build.BOARD);
        t_User.setBuild_brand(Build.BRAND);
        t_User.setBuild_display(Build.DISPLAY);
        t_User.setBuild_id(Build.ID);
        t_User.setBuild_manufacturer(Build.MANUFACTURER);
        t_User.setBuild_model(Build.MODEL);
        t_User.setBuild_product(Build.PRODUCT);
        t_User.setVersion_incremental(Build.VERSION.INCREMENTAL);
        t_User.setVersion_release(Build.VERSION.RELEASE);
        t_User.setVersion_sdk(Build.VERSION.SDK);
        t_User.setVersion_sdk_int(Build.VERSION.SDK_INT + "");
        t_User.setMac(getLocalMacAddressFromWifiInfo(context));
        if (activity != null) {
            DisplayMetrics metric = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;     // 屏幕宽度（像素）
            int height = metric.heightPixels;   // 屏幕高度（像素）
            int densityDpi = metric.densityDpi;  // 屏幕密度DPI（120 / 160 / 240）
            t_User.setTerminal_resolution(width + " * " + height);
            // Stores only the density dpi as a string, for example "240".
            t_User.setTerminal_size(densityDpi + "" + "");
        }

        return t_User;


    }

    /**
     * Starts from a failed Resp (code -100) that is replaced when the exchange returns normally.
     * On a first 401 it logs in again and retries with errorNum 1. A 401 on that retry sends the
     * message to the handler, opens the login screen with clear=true and returns the failed Resp.
     * Any other error copies its status and message into the Resp and notifies the handler.
     */
    private <T> Resp<T> sendGetorPost(HttpSendRequest send, Class<T> clazz, int errorNum) {

        Resp<T> data = new Resp<T>();
        data.setState(false);
        data.setErrorCode(-100);//默认情况请求发送失败
        data.setErrorMessage("错误码:100");//默认数据错误

        try {
            data = gsonHttpExchange.exchangeGetorPost(send, clazz);

        } catch (ApplicationException e) {
            e.printStackTrace();

            if (e.getStatusCode() == HttpConstants.UNAUTHORIZED) {//session过期
                // errorNum caps re-login at one attempt per call, which stops a loop when stored
                // credentials are rejected.
                if (errorNum >= 1) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                    if (handler != null)
                        this.handler.sendMessage(msg);

                    Intent intent = new Intent(ComConstants.LOGINSKIPACTION);
                    // NEW_TASK is needed because context may be a non-Activity context, which
                    // cannot start an activity otherwise.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("clear", true);
                    context.startActivity(intent);
                    FileLog.fLogException(e);
                } else {
                    data = sendSecLogin(send, clazz, 0);
                }

            } else {

                data.setErrorCode(e.getStatusCode());
                data.setErrorMessage(e.getExceptionErrorMsg());
                Message msg = new Message();
                msg.what = 0;
                msg.obj = e.getExceptionErrorMsg();
                if (handler != null)
                    this.handler.sendMessage(msg);
                FileLog.fLogException(e);
            }
        }
        return data;
    }

    /**
     * Logs in with the name and password saved under "loginName" and "passWord", ignores whether
     * that login worked, and retries once with the count raised so a second 401 goes to the
     * login-screen branch.
     */
    private <T> Resp<T> sendSecLogin(HttpSendRequest send, Class<T> clazz, int ErrorNum) {
        String loginName = SharedConfiger.getString(context, "loginName");
        String loginPassWord = SharedConfiger.getString(context, "passWord");
        LoginUser(loginName, loginPassWord, context);
        return sendGetorPost(send, clazz, ErrorNum + 1);
    }

    /**
     * 删除距离当前天数前day天前的日志，自动删除日志的方法
     */
    public void deleteDaysDate(final Context context, final int day) {
        // Compares the stored date under "lastloginname" with today shifted by day, both as
        // yyyyMMdd integers. With day = -7 the cutoff is seven days back, so the "cleanlimited"
        // broadcast fires once the stored date is at least that old, and the stored date is then
        // reset to today. A missing value just stores today.
        String lastTimeString = SharedConfiger.getString(context, "lastloginname");//最后一次登录的时间
        String currentTimeStringTemp = DateUtils.getDateforint();//获取当前的日期

        if (lastTimeString == null || "".equals(lastTimeString)) {
            SharedConfiger.saveString(context, "lastloginname", currentTimeStringTemp);
        } else {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, day);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            Date nowdate = c.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String s = sdf.format(nowdate);

            // Integer.valueOf throws NumberFormatException if the stored text is not all digits
            // after trimming.
            int saveLastTime = Integer.valueOf(lastTimeString.trim());
            int cutoffDate = Integer.valueOf(s);
            if (cutoffDate >= saveLastTime) {

                BroadCastUtil.send(context, "cleanlimited");
                SharedConfiger.saveString(context, "lastloginname", currentTimeStringTemp);
            }
        }

    }

    /**
     * 本地剩余主键不足时向服务器请求新的同步主键范围
     *
     * @param hostUrl
     */
    public void AsyPrimaryKey(String hostUrl) throws ApplicationException {
        // Adds up the keys left across this host's stored ranges: an unused range counts end -
        // start + 1, a used one end - used key. For example, an unused [1,100] gives 100 and
        // [101,200] used up to 150 gives 50, a total of 150, so no request is made.
        sqliteHelper.open();
        String sqlStr = "select * from AsynKeyTable where hostUrl= '" + hostUrl + "' order by _id";
        List<AsynKeyTable> asynKeyTableList = sqliteHelper.queryForListBySql(sqlStr, null, AsynKeyTable.class);
        int restNum = 0;
        if (asynKeyTableList != null) {
            for (int i = 0; i < asynKeyTableList.size(); i++) //循环数据库中预置的主键范围
            {
                AsynKeyTable asynkeyTemp = asynKeyTableList.get(i);
                long startKeyId = asynkeyTemp.getStartLongKey();
                long endKeyId = asynkeyTemp.getEndLongKey();
                long usedKey = asynkeyTemp.getUsedkey();
                if (usedKey == 0) {
                    restNum += endKeyId - startKeyId + 1;
                } else {
                    restNum += endKeyId - usedKey;
                }

            }
        }
        // Below 100 remaining keys a new range is fetched; an action ending in "=" gets 300
        // appended as its parameter value.
        if (restNum < 100) {//主键不足100向服务器请求
            String keyAction = PropertyParse.parse(context, "ASYPRIMARYKEYURL");
            HttpSendRequest send = new HttpSendRequest(context);
            if (keyAction != null && keyAction.endsWith("=")) {
                keyAction += "300";
            }

            FileLog.fLogDebug("获取主键的url " + hostUrl + "获取主键的action" + keyAction);
            send.setAction(keyAction);
            send.setHostUrl(hostUrl);
            // Goes through sendGetReq, so a 401 here also gets the one automatic re-login and
            // retry.
            Resp<AsynKeyTable> resp = sendGetReq(send, AsynKeyTable.class);

            if (resp == null || resp.getData() == null) {
                // A missing response or empty data is raised as NODATA so getUseKey does not go on
                // without a range.
                throw new ApplicationException("获取主键为null", HttpConstants.NODATA);
            }
            AsynKeyTable item = resp.getData();
            // The new range is tagged with hostUrl before insert so the per-host queries in
            // getUseKey and here find it.
            item.setHostUrl(hostUrl);
            this.sqliteHelper.insert(AsynKeyTable.class.getSimpleName(), item);
        }

    }
}
