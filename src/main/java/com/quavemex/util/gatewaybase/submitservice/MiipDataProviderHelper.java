/*
 * Queues business records and attachment chunks for upload by inserting rows into a content
 * provider instead of sending them directly. The constructor reads the API URL, web URL and
 * provider authority from SharedConfiger and builds the content Uri used by every insert.
 * callInsertBiz and callUpdateBiz serialize an entity to JSON, build the endpoint from the class's
 * annotated path plus "insert" or "update", and find the entity key through the getter named in
 * AnnotationTables. The start methods launch SubmitService, one of them with an isLog extra set to
 * true.
 */
package com.quavemex.util.gatewaybase.submitservice;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quavemex.miip.app.MIIPApp;
import com.quavemex.miip.datamanager.SharedConfiger;
import com.quavemex.miip.exchange.factory.HttpSendRequest;
import com.quavemex.util.AnnotationTables;
import com.quavemex.util.AnnotationUtil;
import com.quavemex.util.JsonUtil;
import com.quavemex.util.log.FileLog;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class MiipDataProviderHelper {
	/**
	 * Stored in each row as SubmitType: 1 marks a business record, 2 an attachment chunk.
	 */
	public static final int BUSSINESSTTYPE = 1;
	public static final int ATTACHMENTTYPE = 2;
	public static final String SUMBMITATTACHMENT = "Attachment/BreakPointTransmission";

	private Context context;
	private MIIPApp qxtApp;
	private String apiUrl = "";
	private String webUrl = "";
	private String ACTION ="";

	public MiipDataProviderHelper(Context context){
		this.context = context;
		// The context's application object must be MIIPApp, or this cast throws.
		qxtApp = (MIIPApp) context.getApplicationContext();
		apiUrl = SharedConfiger.getString(qxtApp, "apiShared");
		webUrl = SharedConfiger.getString(qxtApp, "webShared");
		ACTION = SharedConfiger.getString(qxtApp, "submitUrlAction");
		ACTION = "content://"+ACTION+"/submitData";

	}

	public void startSubmitLogService() {
		Intent intent = new Intent();
		intent.setClass(context, SubmitService.class);
		intent.putExtra("isLog", true);
		context.startService(intent);
	}

	public void startSubmitService() {
		Intent intent = new Intent();
		intent.setClass(context, SubmitService.class);
		context.startService(new Intent(intent));
	}

	/**
	 * With a class path of "X/" from AnnotationUtil, the row's url becomes apiUrl + "X/insert";
	 * the class's simple name is stored as objectName.
	 */
	public void callInsertBiz(Object obj, Class<?> clazz){
		StringBuilder sb = AnnotationUtil.getApiUrl(clazz);
		sb.append("insert");
		String urlSuffix = sb.toString();
		String url = apiUrl + urlSuffix;

		Long objectKey = getObjectKey(obj, clazz);
		insertSubmitAllData(obj, url, objectKey, clazz.getSimpleName());
	}

	/**
	 * Returns 0 when the class lacks AnnotationTables, keyName is empty, or the getter cannot be
	 * found or invoked or returns null. The getter must return Long, or the cast fails and the
	 * result is 0.
	 */
	private Long getObjectKey(Object obj, Class<?> clazz) {
		Long objectKey = 0l;
		if(!clazz.isAnnotationPresent(AnnotationTables.class)){
			return objectKey;
		}
		AnnotationTables table = clazz.getAnnotation(AnnotationTables.class);
		String keyGetterName = table.keyName();
		if (!TextUtils.isEmpty(keyGetterName)) {
			// 查找method
			try {
				// This public-method lookup only logs when the getter is missing; the result is
				// not used.
				Method method = obj.getClass().getMethod(keyGetterName);
			} catch (NoSuchMethodException e) {
				FileLog.fLogException(clazz.getSimpleName()+"找不到方法名为"+keyGetterName);
				e.printStackTrace();
			}
			try {
				// getDeclaredMethod only finds methods declared on the object's own class, so a
				// getter inherited from a superclass ends in the catch and the key stays 0.
				Method method = obj.getClass().getDeclaredMethod(keyGetterName);
				Long key = (Long) method.invoke(obj);
				if (key != null)
					objectKey = key;
			} catch (Exception e) {
				FileLog.fLogException(e);
				e.printStackTrace();
			}

		}
		Log.d("getObjectKey","getObjectKey"+objectKey);
		return objectKey;
	}

	public void callUpdateBiz(Object obj, Class<?> clazz) {
		StringBuilder sb = AnnotationUtil.getApiUrl(clazz);
		sb.append("update");
		String urlSuffix = sb.toString();
		String url = apiUrl + urlSuffix;

		Long objectKey = getObjectKey(obj, clazz);
		insertSubmitAllData(obj, url, objectKey, clazz.getSimpleName());
	}

    /**
     * Writes one row per chunk, each carrying the total as breakNum, e.g. 3 chunks give three rows
     * with breakNum 3. All rows share attachmentId as ObjectId.
     */
    public void bulkInsertAttachmentData(ArrayList<String> data, long attachmentId) {
        // Attachment rows target webUrl plus the fixed path while hostUrl is apiUrl; a null or
        // empty list inserts nothing.
        String url = webUrl + SUMBMITATTACHMENT;
        if (data != null && data.size()> 0) {
            ContentValues[] contentValues = new ContentValues[data.size()];
            int len = data.size();
            for (int i = 0; i < len; i++) {
                contentValues[i] = getContentValues(data.get(i), HttpSendRequest.HTTP_POST, ATTACHMENTTYPE, false,
                        attachmentId, url, apiUrl, null,len);
            }

            ContentResolver resolver = context.getContentResolver();
            System.out.println("ACTION"+ACTION);
            Uri uri = Uri.parse(ACTION);
            // All chunks go to the provider in a single bulkInsert call.
            resolver.bulkInsert(uri,contentValues);
        }
    }

	private void insertSubmitAllData(Object gatewaybaseEntity, String url, Long id,String tablename){

		String data = JsonUtil.convertObjtoJson(gatewaybaseEntity);
        System.out.println("insertSubmitAllData==="+data);
		// Business rows use the same URL for url and hostUrl and carry no breakNum.
		ContentValues uvalues = getContentValues(data, HttpSendRequest.HTTP_POST, BUSSINESSTTYPE, false, id, url,
				url, tablename);
		ContentResolver resolver = context.getContentResolver();

		Uri uri = Uri.parse(ACTION);
		resolver.insert(uri, uvalues);
	}

	/**
	 * Every caller in this class passes isResp false; objectName is written only for a non-null
	 * tableName, which attachment rows never have.
	 */
	private ContentValues getContentValues(String data, int httpType, int submitType,
										   boolean isResp, long objectId, String url,
										   String hostUrl, String tableName) {
		ContentValues uvalues = new ContentValues();
		uvalues.put("url", url);
		uvalues.put("httpType", httpType);
		uvalues.put("Data", data);
		uvalues.put("isResp", isResp);
		uvalues.put("SubmitType", submitType);
		uvalues.put("hostUrl", hostUrl);
		uvalues.put("ObjectId", objectId);
        if(tableName!=null) {
            uvalues.put("objectName", tableName);
        }
		return uvalues;
	}
    /**
     * Same columns as the other overload plus breakNum, the total chunk count written on every row
     * of a batch.
     */
    private ContentValues getContentValues(String data, int httpType, int submitType,
                                           boolean isResp, long objectId, String url,
                                           String hostUrl, String tableName, int len) {
        ContentValues uvalues = new ContentValues();
        uvalues.put("url", url);
        uvalues.put("httpType", httpType);
        uvalues.put("Data", data);
        uvalues.put("isResp", isResp);
        uvalues.put("SubmitType", submitType);
        uvalues.put("hostUrl", hostUrl);
        uvalues.put("ObjectId", objectId);
        uvalues.put("breakNum", len);
        if(tableName!=null) {
            uvalues.put("objectName", tableName);
        }
        return uvalues;
    }
}
