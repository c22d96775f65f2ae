/*
 * Holds the integer request types that ComExchange.getString maps "GET" and "POST" to, plus a
 * mutable set of per-request settings. Both timeouts default to 60000 milliseconds and the method
 * defaults to POST.
 */
package com.velmevex.ggw.utils.exchange;

import android.content.Context;

public class ExchangeParameter {
	public static final int GETTYPE=0;  //GET请求。
	public static final int POSTTYPE=1;	//POST请求
	
	public static final String GET="GET";  //GET请求。
	public static final String POST="POST";	//POST请求
	
	public int readerTimeout=60000;
	public int ConnectTimeout=60000;  //超时
	public Context ctx;
	public long errorKey; //错误参数
	public int method=POSTTYPE;
	public String requestBody;
	public String entityName;
	public String url;
	public String action;
	public long userId;
	public String SystemKey;  //系统Key值。
	public String LoadView;
	public String TemplateID;//模板ID
	public String callMethodName;	//服务子名称
	public ExchangeParameter() {
		super();
	}
	
}
