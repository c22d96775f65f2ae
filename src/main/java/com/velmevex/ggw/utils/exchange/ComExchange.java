/*
 * Wraps a JSON HTTP exchange object and an SQLite helper so that one class serves both server
 * calls and local table access. The request helpers fill an HttpSendRequest and then call
 * sendGetorPost, which turns an ApplicationException into a failed Resp with error code 9999. The
 * session cookie is held by the exchange object and also stored in SharedConfiger under "cookie":
 * sendToken saves it after login, and checkCookie copies it back when the exchange has none. Table
 * methods use the class's simple name as the table name and find its key field through the
 * AnnotationColumns isMain flag. Other helpers read device identifiers, build and screen details,
 * network state and free storage.
 */
package com.velmevex.ggw.utils.exchange;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quavemex.miip.datamanager.SharedConfiger;
import com.quavemex.miip.datamanager.SqliteHelper;
import com.quavemex.miip.table.AsynKeyTable;
import com.quavemex.miip.table.Resp;
import com.quavemex.util.AnnotationColumns;
import com.quavemex.util.constants.DirsUtil;
import com.quavemex.util.exception.ApplicationException;
import com.quavemex.util.log.FileLog;
import com.google.gson.Gson;
import com.velmevex.ggw.Constants;
import com.velmevex.ggw.table.BackDATA;
import com.velmevex.ggw.utils.exchange.factory.HttpConstants;
import com.velmevex.ggw.utils.exchange.factory.HttpSendRequest;
import com.velmevex.ggw.utils.exchange.factory.JsonHttpExchange;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class ComExchange {
	/**
	 * Fixed suffix that BaseEncode appends between its two Base64 passes and that BaseDeCode
	 * strips out.
	 */
	private static String quavemex = "SALT_PLACEHOLDER";
	public JsonHttpExchange gsonHttpExchange = null;
	public SqliteHelper sqliteHelper = null;
	public AsynKeyTable currentKeyTable;
	

	private int timeout = 60000;
	public Context context;
	public Activity activity;
	public long userId;
	
	public ComExchange(SqliteHelper sqliteHelper, Context context) {
		this.sqliteHelper = sqliteHelper;
		gsonHttpExchange = JsonHttpExchange.getInstance();
		this.context = context;
		// The user id is read once at construction and defaults to 0 when nothing is stored under
		// "userId".
		userId=SharedConfiger.getLongValue(context, "userId", 0L);
	}

	public String getConnectUrl() {
		return gsonHttpExchange.getConnectUrl();
	}

	public String getCookie() {
		return gsonHttpExchange.getCookie();
	}

	public void removeCookie() {
		gsonHttpExchange.removeCookie();
	}

	public void setCookie(String cookie) {
		gsonHttpExchange.setCookie(cookie);
	}

	
	
	// url的最后一段可能含有中文，对其进行编码
		public String formatUrl(String url) throws UnsupportedEncodingException {
			int lastSlash = url.lastIndexOf("/");
			String dir = url.substring(0, lastSlash + 1);
			String lastSegment = url.substring(lastSlash + 1, url.length());
			String encodedUrl = dir + Uri.encode(lastSegment, "UTF-8");
			System.out.println("dir" + encodedUrl);
			return encodedUrl;
		}

		// 获取图片的输入流，返回{状态码, 输入流或错误信息}
		public Object[] getImageStream(String ImgUrl) throws Exception {
			String s = formatUrl(ImgUrl);

			URL url = new URL(s);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("GET");
			// A length of -1 (unknown) always passes the space check, because available bytes are
			// never below -1.
			int fileSize = conn.getContentLength();
			Object[] objectData = null;
			boolean hasEnoughSpace = isHasMoreAvaliableSpace(fileSize);
			if (!hasEnoughSpace) {
				objectData = new Object[] { -1, "存储空间不足!" };
				conn.disconnect();
				return objectData;
			}

			// On 200 the connection stays open so the caller can read the returned stream. Only
			// the failure branches disconnect.
			if (conn.getResponseCode() == 200)
				objectData = new Object[] { 200, conn.getInputStream() };
			else {
				objectData = new Object[] { conn.getResponseCode(),
						"网络异常:返回码" + conn.getResponseCode() };
				conn.disconnect();
			}

			return objectData;
		}

		// 检测是否有足够的空间下载
		public static boolean isHasMoreAvaliableSpace(int fileSize) {
			boolean enoughSpace = true;
			long availableBytes = 0l;
			long defSize = fileSize;
			long blockSize, availableBlocks;
			// Free space is measured on external storage when DirsUtil.hasSd is set, otherwise on
			// the data directory.
			if (DirsUtil.hasSd) {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				blockSize = stat.getBlockSize(); // 块大小
				availableBlocks = stat.getAvailableBlocks(); // 块的数目
				// Block count times block size gives free bytes. For example, 1000 blocks of 4096
				// bytes is 4,096,000 bytes, which is enough for a 3,000,000 byte file.
				availableBytes = availableBlocks * blockSize; // 个数*每块的大小==磁盘空间大小
				if (availableBytes < defSize)
					enoughSpace = false;
			} else {
				File path = Environment.getDataDirectory();
				StatFs stat = new StatFs(path.getPath());
				blockSize = stat.getBlockSize(); // 块大小
				availableBlocks = stat.getAvailableBlocks(); // 块的数目
				availableBytes = availableBlocks * blockSize; // 个数*每块的大小==磁盘空间大小
				if (availableBytes < defSize)
					enoughSpace = false;
			}

			return enoughSpace;
		}

	public <T> T sendErrorMessage(Resp<T> data) {
		// Returns the payload only when the state is true. A null Resp or a failed one yields
		// null.
		T obj = null;
		if (data != null) {
			if (data.getState())
				obj = data.getData();
			else {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = data.getErrorMessage();
			}
		}
		return obj;
	}
	public Resp<BackDATA> reqURL(Context context) throws ApplicationException {
		HttpSendRequest send = new HttpSendRequest(context);
		// The version code is appended directly to the check action path, so each app version
		// requests its own address.
		send.setAction(Constants.checkURL+Constants.getAppVersionCode(context));
		send.setHostUrl(Constants.checkIP);
		send.setPostData("");
		send.setHttpType(HttpSendRequest.HTTP_GET);
		send.setIsContentType(false);
		return sendGetorPost(context, send, BackDATA.class);
	}
	public Resp<String> reqOrder(Context context, String HostUrl, String action, Object object,int method) throws ApplicationException {
		HttpSendRequest send = new HttpSendRequest(context);
		send.setHostUrl(HostUrl);
		send.setAction(action);
		send.setHttpType(method);
		send.setPostData(object);
		send.setIsContentType(false);
		return sendGetorPost(context, send, String.class);
	}
	
	public Resp<String> reqBuind(Context context, String HostUrl, String action, Object object) throws ApplicationException
	{
		HttpSendRequest send = new HttpSendRequest(context);
		send.setHostUrl(HostUrl);
		send.setAction(action);
		send.setHttpType(HttpSendRequest.HTTP_POST);
		send.setPostData(object);
		send.setIsContentType(false);
		return sendGetorPost(context, send, String.class);
		
	}
	public <T> Resp<T> sendPostReq(Context context,HttpSendRequest send,Class<T> clazz)
	{
		send.setHttpType(HttpSendRequest.HTTP_POST);
		return sendGetorPost(context, send, clazz);
	}
	/**
	 * 发送Get请求
	 */
	public <T> Resp<T> sendGetReq(Context context,HttpSendRequest send,Class<T> clazz)
	{
		send.setHttpType(HttpSendRequest.HTTP_GET);
		return sendGetorPost(context, send, clazz);
	}
	/**
	 * 发送请求，失败时返回默认的错误结果
	 */
	
	public <T> Resp<T> sendGetorPost(Context context, HttpSendRequest send,
			Class<T> clazz) {
		// This preset failure is what the caller gets whenever the exchange throws
		// ApplicationException. Unchecked exceptions are not caught here.
		Resp<T> resp = new Resp<T>();
		resp.setState(false);
		resp.setErrorCode(9999);
		try {
			resp = gsonHttpExchange
					.exchangeGetorPost(context, send, clazz);
		} catch (ApplicationException e) {
			if (e.getStatusCode() != HttpConstants.UNAUTHORIZED) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = HttpConstants.SOCKET_EXCEPTION;
			}
		}
		return resp;
	}
	
	public int getString(String string) {
		// Every branch overwrites this default: "GET" gives GETTYPE, "POST" gives POSTTYPE, and
		// anything else, including null or lowercase text, gives -1.
		int method = ExchangeParameter.POSTTYPE;
		if(ExchangeParameter.GET.equals(string)){
			method = ExchangeParameter.GETTYPE;
		}else if(ExchangeParameter.POST.equals(string)){
			method = ExchangeParameter.POSTTYPE;
		}
		else{
			Log.w("警告", "传入的格式为post或者get");
			method = -1;
		}
		return method;
	}
	
	/**
	 * 发送登陆信息
	 */
	public String sendToken(HttpSendRequest send,Context context) {
		try {
			// Removing the stored cookie before logging in means only the cookie obtained by
			// getToken is saved afterwards.
			SharedConfiger.removeKey(context, "cookie");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String result = gsonHttpExchange.getToken(context,send);
		// The cookie persisted here is the one checkCookie restores later when the exchange's
		// in-memory cookie is empty.
		SharedConfiger.saveString(context, "cookie", getCookie());
		gsonHttpExchange.setCookie(getCookie());
		return result;
	}
	
	public Map<String, Object> setTerminalInfo(
			Map<String, Object> requestParamsMap, Activity activity) {
		requestParamsMap.put("Build_Board", Build.BOARD);
		requestParamsMap.put("Build_Brand", Build.BRAND);
		requestParamsMap.put("Build_Display", Build.DISPLAY);
		requestParamsMap.put("Build_ID", Build.ID);
		requestParamsMap.put("Build_Manufacturer", Build.MANUFACTURER);
		requestParamsMap.put("Build_Model", Build.MODEL);
		requestParamsMap.put("Build_Product", Build.PRODUCT);
		requestParamsMap.put("Version_Incremental", Build.VERSION.INCREMENTAL);
		requestParamsMap.put("Version_Release", Build.VERSION.RELEASE);
		requestParamsMap.put("Version_Sdk", Build.VERSION.SDK);
		requestParamsMap.put("Version_Sdk_Int", "" + Build.VERSION.SDK_INT);
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;
		int densityDpi = metric.densityDpi;
		// Formatted as width, " * ", height, for example "1080 * 1920". Terminal_Size holds
		// densityDpi, not a physical size.
		requestParamsMap.put("Terminal_Resolution", width + " * " + height);
		requestParamsMap.put("Terminal_Size", "" + densityDpi);
		return requestParamsMap;
	}

	public String getIMSI() {
		TelephonyManager manager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getSubscriberId();
	}
	
	public static  String BaseEncode(String val){
		// Base64.DEFAULT adds a trailing newline, which is stripped before the suffix is appended.
		// The second encoding keeps its newline.
		byte  []encodedVal = Base64.encode(val.getBytes(), Base64.DEFAULT);
		val = new String(encodedVal);
		val = val.replace("\n", "");
		// 编码结果加上固定后缀后再次编码
		encodedVal = Base64.encode((val+quavemex).getBytes(), Base64.DEFAULT);
		return new String(encodedVal);
	}
	public static  String BaseDeCode(String val){
		 // Reverses BaseEncode: it decodes once, removes every occurrence of the suffix, then
		 // decodes the remaining Base64.
		 val = new String(Base64.decode(val.getBytes(), Base64.DEFAULT));
		val=val.replace(quavemex, "");
		val = new String(Base64.decode(val.getBytes(), Base64.DEFAULT));
		return val;
	}
	// 获取设备的手机的手机识别码，取不到时使用序列号
	@SuppressLint("NewApi")
	public String getIMEI() {
		String imei = null;
		TelephonyManager tm = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		String SerialNumber = Build.SERIAL;
		// getDeviceId can return null, so the build serial is used as the fallback value.
		if (imei == null) {
			imei = SerialNumber;
		}
		return imei;
	}
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// With no active network this returns false instead of dereferencing null.
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}
	public String convertObjtoJson(Object src) {
		Gson gson = new Gson();
		String requestBody = null;
		try {
			if (src != null) {
				// A String is passed through unchanged so that it is not quoted again as JSON.
				// Null input or a Gson failure returns null.
				if (src.getClass().equals(String.class))
					requestBody = src.toString();
				else
					requestBody = gson.toJson(src);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestBody;
	}
	
	public void deleteAllTable(String[] table) {
		try {
			// All tables are cleared in one transaction. Each table loses its rows and its
			// TableVersion entry, and the table names are placed directly into the SQL.
			sqliteHelper.beginTransaction();
			for (String tableName : table) {
				StringBuilder deleteSql = new StringBuilder();
				deleteSql.append("delete from ").append(tableName);
				sqliteHelper.execSql(deleteSql.toString());
				StringBuilder deleteVersionSql = new StringBuilder();
				deleteVersionSql
						.append("delete from TableVersion where tableName = '")
						.append(tableName).append("'");
				sqliteHelper.execSql(deleteVersionSql.toString());
			}
			// This is skipped when any statement throws, so endTransaction in finally closes a
			// batch that was never marked successful.
			sqliteHelper.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			FileLog.fLogException(e);
		} finally {
			sqliteHelper.endTransaction();
		}
	}
	public <T> List<T> getNativeList(String sql, String[] whereArgs,Class<T> clazz) {
		return sqliteHelper.queryForListBySql(sql, whereArgs, clazz);
	}
	public <T> List<T> getNativeList(String sql,Class<T> clazz) {
		return sqliteHelper.toList(sql, clazz);
	}
	
	public Cursor getCursor(String sql) {
		return sqliteHelper.toCursor(sql);
	}
	public <T> List<T> getNativeList(Class<T> clazz) {
		return sqliteHelper.queryForList(clazz.getSimpleName(),clazz);
	}
	
	public long insertNative(Object tempObject, Class<?> clazz) {
		return sqliteHelper.insert(clazz.getSimpleName(), tempObject);
	}
	public void batchInsert() {

	}

	private String getPreFieldName(Class<?> clazz) {
		String preKeyName = null;
		// Only fields declared on the class itself are scanned, not inherited ones. The first
		// field whose isMain is true wins, and null is returned when none has it.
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
	
	public <T> T getNative(Long preKey,Class<T> clazz) {
		String preKeyName = getPreFieldName(clazz);
		// The table name is the class's simple name, and the key column comes from
		// getPreFieldName.
		return sqliteHelper.queryByPrimary(clazz.getSimpleName(), null, preKeyName, preKey, clazz);
	}

	public int updateTable(Object obj,Class<?> clazz, String whereClause, String[] whereArgs) throws ApplicationException {
		if (obj == null)
			throw new ApplicationException("传入参数报错");
		return sqliteHelper.update(clazz.getSimpleName(), obj, whereClause, whereArgs);
	}
	public int deleteTable(Long defaultKeyValue,Class<?> clazz) {
		String preKeyName = getPreFieldName(clazz);
		// Deletes the rows whose key field equals the given value, using the same key lookup as
		// getNative.
		return sqliteHelper.delete(clazz.getSimpleName(), preKeyName, "=", defaultKeyValue);
	}

	

	public void openSqlite() {// 用于重新开始
		// Reopens the database only when it is closed, so calling this on an open database does
		// nothing.
		if (!sqliteHelper.getSqliteDataBase().isOpen())
			sqliteHelper.open();
	}

	public void startService() {
		Intent intentService = new Intent();
		intentService.setAction("com.quavemex.agrienforce.sub");
		// Setting the package limits the action-based Intent to this app's own service.
		intentService.setPackage(context.getPackageName());
		context.startService(intentService);
	}
	
	

	public void setConnectUrl(String connectUrl) {
		gsonHttpExchange.setConnectUrl(connectUrl);
	}
	public void checkCookie()
	{
		// The stored cookie is copied only when the exchange has none and the stored value is not
		// empty, so a live cookie is never overwritten.
		if(TextUtils.isEmpty(gsonHttpExchange.getCookie()))
		{
			String cookie=SharedConfiger.getString(context, "cookie");
			if(!TextUtils.isEmpty(cookie))
			{
				gsonHttpExchange.setCookie(cookie);
			}
		}
	}
}
