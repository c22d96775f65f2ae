/*
 * Carries the settings of one HTTP call that JsonHttpExchange turns into a connection: host URL
 * plus action, GET or POST, a body object serialized on demand, a read timeout, a body-format flag
 * and an optional token. The constructors differ only in which of these they fill, and the Context
 * forms read the token saved under "cookie".
 */
package com.velmevex.ggw.utils.exchange.factory;

import android.content.Context;

import com.quavemex.miip.datamanager.SharedConfiger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 功能描述：HTTP POST GET请求类
 */
public class HttpSendRequest {
	/**
	 * JsonHttpExchange uses this as the read timeout in milliseconds; a value of 0 or below leaves
	 * the read timeout unset.
	 */
	private int timeOut = 20000;
	private String action;
	private Object postData;
	/**
	 * When false, the body is sent as JSON with JSON headers; when true, it is sent as
	 * form-urlencoded.
	 */
	private Boolean isContentType = false;
	public static int HTTP_GET = 0;
	public static int HTTP_POST = 1;
	/**
	 * Any value other than HTTP_POST is sent as GET, but the body is appended to the URL only for
	 * HTTP_GET.
	 */
	private int HttpType = HTTP_GET;
	private String hostUrl;
	private int pageIndex;
	/**
	 * Used for the Authorization header only while JsonHttpExchange has no cookie of its own.
	 */
	public String ssotoken;
	
	public HttpSendRequest(){
		
		
	}
	public HttpSendRequest(Context mApp){
		ssotoken = SharedConfiger.getString(mApp, "cookie");
	}
	
	public HttpSendRequest(String cookie){
		ssotoken = cookie;
	}

	public HttpSendRequest(String action, Object postData, int HttpType) {
		this.action = action;
		this.postData = postData;
		this.HttpType = HttpType;
	}
	public HttpSendRequest(String action, Object postData, int HttpType,Context mApp) {
		this.action = action;
		this.postData = postData;
		this.HttpType = HttpType;
		ssotoken = SharedConfiger.getString(mApp, "cookie");
	}
	
	public HttpSendRequest(String action, Object postData, int HttpType,String cookie) {
		this.action = action;
		this.postData = postData;
		this.HttpType = HttpType;
		ssotoken = cookie;
	}
	
	

	public Boolean getIsContentType() {
		return isContentType;
	}

	public void setIsContentType(Boolean IsContentType) {
		isContentType = IsContentType;
	}

	/**
	 * 得到通信的超时
	 * 
	 * @return
	 */
	public int getTimeOut() {
		return timeOut;
	}

	/**
	 * 设置通信的超时
	 * 
	 * @param timeOut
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
	 * A body whose class is exactly String is returned as is. Any other object becomes
	 * pretty-printed JSON with HTML escaping off, so an object with field a=1 gives a multi-line
	 * {"a": 1}.
	 */
	public String getPostData() {
		Gson gson = new GsonBuilder()
				.setPrettyPrinting()
				.disableHtmlEscaping()
				.create();
		if (postData == null) {
			return null;
		} else if (postData.getClass().equals(String.class)) {
			return postData.toString();
		} else
			return gson.toJson(postData);
	}
	/**
     * 获得未转码成utf8前的转json字符串
     * @return
     */
    public String getNotInputPostData() {
		// Builds the same text as getPostData; JsonHttpExchange appends it unencoded to GET URLs
		// and uses it as the form body.
		Gson gson = new GsonBuilder()
				.setPrettyPrinting()
				.disableHtmlEscaping()
				.create();
		if (postData == null) {
			return null;
		} else if (postData.getClass().equals(String.class)) {
			return postData.toString();
		} else
			return gson.toJson(postData);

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
	public String getHostUrl()
	{
		return hostUrl;
	}
	public void setHostUrl(String hostUrl)
	{
		this.hostUrl = hostUrl;
	}
	public int getPageIndex() {
		return pageIndex;
	}
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

}
