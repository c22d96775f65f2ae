/*
 * Holds the user-facing messages that JsonHttpExchange puts into ApplicationException for HTTP
 * statuses and network failures, plus numeric codes for those exceptions. The message fields are
 * mutable statics, and several share the same text.
 */
package com.velmevex.ggw.utils.exchange.factory;

public class HttpConstants {



    public static String HTTP_BAD_GATEWAY = "网关错误！";
    public static String HTTP_GATEWAY_TIMEOUT="网关超时请求！";
    public static String HTTP_BAD_REQUEST = "错误的请求！";
    public static String HTTP_INTERNAL_ERROR="服务器内部错误！";
    public static String HTTP_UNAUTHORIZED="没有认证！";
    public static String HTTP_NOT_FOUND="访问的文件不存在！";
    public static String SOCKET_TIMEOUT_EXCEPTION="网络不稳定，请稍候重试！";
    public static String SOCKET_EXCEPTION="网络不稳定，请稍候重试！";
    public static String MALFORMED_URL_EXCEPTION="请求的文件不存在！";
    public static String IO_EXCEPTION="输入网址出错！";
    public static String OTHER_EXCEPTION="请求失败！";
    public static String NOT_NETWORK = "网络不稳定，请稍候重试！";
    /*********返回异常码定义*******/
    public static final int NODATA = 1;
    /**
     * NODATA marks an empty or missing response body, and NOJSON marks a body that fails JSON
     * parsing.
     */
    public static final int NOJSON = 2;


/**
 * Compared with the HTTP status code to throw HTTP_UNAUTHORIZED.
 */
public static final int UNAUTHORIZED = 401;
    public static String NO_DATA = "没有数据返回!";
}
