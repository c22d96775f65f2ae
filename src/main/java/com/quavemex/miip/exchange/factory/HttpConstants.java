/*
 * Collects user-facing Chinese messages for HTTP and network failures as reassignable static
 * strings, plus int result codes. The socket timeout, socket error and no-network messages share
 * the same text.
 */
package com.quavemex.miip.exchange.factory;

/**
 * 
 * HTTP请求出错返回的常量集合
 * 
 */
public class HttpConstants {

	/**
	 * This is not final, so reassigning it changes the text seen by every reader.
	 */
	public static String HTTP_BAD_GATEWAY = "网关错误！";
	public static String HTTP_GATEWAY_TIMEOUT = "网关超时请求！";
	public static String HTTP_BAD_REQUEST = "错误的请求！";
	public static String HTTP_INTERNAL_ERROR = "服务器内部错误！";
	public static String HTTP_UNAUTHORIZED = "没有认证！";
	public static String HTTP_BAD_METHOD = "错误的请求方式，请查询get和post方法是否正确！";
	public static String HTTP_NOT_FOUND = "访问的文件不存在！";
	public static String SOCKET_TIMEOUT_EXCEPTION = "网络不稳定，请稍候重试！";
	public static String SOCKET_EXCEPTION = "网络不稳定，请稍候重试！";
	public static String MALFORMED_URL_EXCEPTION = "请求的文件不存在！";
	public static String IO_EXCEPTION = "输入网址出错！";
	public static String OTHER_EXCEPTION = "请求失败！";
	public static String NOT_NETWORK = "网络不稳定，请稍候重试！";
	public static String NO_DATA = "没有数据返回!";

	

	public static final int NODATA = 1;
	public static final int NOJSON = 2;


	/**
	 * Negative codes cannot collide with positive HTTP statuses such as 401, or with NODATA and
	 * NOJSON.
	 */
	public static final int SOCKETTIMEOUT = -10;
	public static final int MALFORMEDURL = -11;
	public static final int UNAUTHORIZED = 401;
	public static final int OTHERERROR = -200;

}
