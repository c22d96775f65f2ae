/*
 * Describes one HTTP request as a mutable bean holding the action, payload, GET or POST type,
 * timeout, cookie token, host URL, page index, a Handler and a database helper. Constructors
 * either take the cookie as a string or read it from SharedConfiger under the "cookie" key. The
 * constructors that take an action also set the payload and type. getData turns the payload into
 * body text, optionally wrapped as {"Input":...}.
 */
package com.quavemex.miip.exchange.factory;

import android.content.Context;
import android.os.Handler;

import com.quavemex.miip.datamanager.SharedConfiger;
import com.quavemex.miip.datamanager.SqliteHelper;
import com.google.gson.Gson;

public class HttpSendRequest {
	/**
	 * These are static but not final, so the type codes can be reassigned for all requests; GET is
	 * 0 and is the default type.
	 */
	public static int HTTP_GET = 0;
	public static int HTTP_POST = 1;

	private Boolean isReq = false; //是否转换为 {"Input":{}} 格式
	private Boolean isContentType = false;
	private String action;
	/**
	 * Defaults to 20000; the unit depends on the code that sends the request.
	 */
	private int timeOut = 20000;
	private Object postData;
	private int HttpType = HTTP_GET;
	public String ssotoken;
	private Handler handler;
	private int pageIndex;
	private SqliteHelper sqliteHelper;
	private String hostUrl;
	
	//获取和存取Handler
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * This is private, so outside code must supply a cookie, a context, or an action with payload
	 * and type.
	 */
	private HttpSendRequest() {
	}

	public HttpSendRequest(Context mApp) {
		this.ssotoken = SharedConfiger.getString(mApp, "cookie");
	}
	
	public HttpSendRequest(String cookie) {
		this.ssotoken = cookie;
	}
	/**
	 * Leaves ssotoken null, unlike the other action constructors.
	 */
	public HttpSendRequest(String action, Object postData, int HttpType) {
		this.action = action;
		this.postData = postData;
		this.HttpType = HttpType;
	}

	public HttpSendRequest(String action, Object postData, int HttpType,Context mApp) {
		this.action = action;
		this.postData = postData;
		this.HttpType = HttpType;
		this.ssotoken = SharedConfiger.getString(mApp, "cookie");
	}
	public HttpSendRequest(String action, Object postData, int HttpType,
			String cookie) {
		this.action = action;
		this.postData = postData;
		this.HttpType = HttpType;
		this.ssotoken = cookie;
	}

	public Boolean getIsReq() {
		return isReq;
	}

	/**
	 * 是否包含Input参数.
	 * @param isReq
	 */
	public void setIsReq(Boolean isReq) {
		this.isReq = isReq;
	}

	public Boolean getIsContentType() {
		return isContentType;
	}

	/**
	 * 数据传送是否需要设置Content_Type
	 */
	public void setIsContentType(Boolean isContentType) {
		this.isContentType = isContentType;
	}

	public int getTimeOut() {
		return timeOut;
	}

	/**
	 * 超时时间
	 */
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * A null payload gives null, a String is used as is, and anything else is serialized by Gson.
	 * With isReq true, the payload {"a":1} becomes {"Input":{"a":1}}. isReq is unboxed here, so it
	 * must not be null.
	 */
	public String getData() {
		Gson gson = new Gson();
		if (postData == null)
			return null;
		if (postData.getClass().equals(String.class))
			return isReq ? new StringBuffer("{\"Input\":")
					.append(postData.toString()).append("}").toString()
					: postData.toString();
		else
			return isReq ? new StringBuffer("{\"Input\":").append(
					gson.toJson(postData)).append("}").toString() : gson
					.toJson(postData);
	}

	public Object getPostDataObject() {
		return postData;
	}

	public void setPostData(Object postData) {
		this.postData = postData;
	}

	public int getHttpType() {
		return HttpType;
	}

	public void setHttpType(int httpType) {
		HttpType = httpType;
	}

	public String getHostUrl() {
		return hostUrl;
	}

	public void setHostUrl(String hostUrl) {
		this.hostUrl = hostUrl;
	}
	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public SqliteHelper getSqliteHelper() {
		return sqliteHelper;
	}

	public void setSqliteHelper(SqliteHelper sqliteHelper) {
		this.sqliteHelper = sqliteHelper;
	}

	
}
