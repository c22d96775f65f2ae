package com.velmevex.ggw.utils.exchange.factory;

import com.quavemex.miip.table.Resp;
import com.quavemex.util.exception.ApplicationException;
import com.velmevex.ggw.utils.exchange.ExchangeParameter;

import java.io.InputStream;

/**
 * Json加密的数据通道 common
 */
public interface ControlExchangeInterface {
	/**
	 * 设置服务器
	 * @param url
	 */
	public void setConnectUrl(String url);


	/**
	 * 得到服务器
	 * @return
	 */
	public String getConnectUrl();

	/**
	 * Stores the token sent as "Bearer <cookie>" in the Authorization header of every request
	 * except the login action.
	 */
	public void setCookie(String cookie);


	/**
	 * 执行HTTP post或GET 返回字符串
	 *
	 * @param action
	 * @param postData
	 * @param httpType
	 *            0 get 1:post
	 * @param mJsonType
	 * @return
	 */
	public <T> Resp<T> exchangeGetorPost(String action, Object postData, int httpType,
										 Class<T> mJsonType, int readerTimeout, int timeOut) throws ApplicationException;




	/**
	 * 执行function 操作
	 * 
	 * @param <T>
	 * 
	 * @param objreq
	 *            param
	 * @param mJsonType
	 *            返回min的数据类型
	 * @param mEntityType
	 *            返回mdata的数据类型
	 * @param baseUrl
	 * @return
	 * @throws ApplicationException
	 */
	public <T> Resp<T> exchange(Object objreq, int method, String funName,
								Class<T> mJsonType, Class<?> mEntityType, String baseUrl)
			throws ApplicationException;

	/**
	 * 执行function 操作 采用使用函数定义的url
	 * 
	 * @param <T>
	 * 
	 * @param objreq
	 *            param
	 * @param url
	 *            连接URL
	 * @param mJsonType
	 *            返回min的数据类型
	 * @param mEntityType
	 *            返回mdata的数据类型
	 * @return
	 * @throws
	 */
	public <T> Resp<T> exchange(Object objreq, int method, String url,
								Class<T> mJsonType, Class<?> mEntityType)
			throws ApplicationException;

	/**
	 * 执行function 操作 采用使用函数定义的url
	 * 
	 * @param <T>
	 * 
	 * @param objreq
	 *            param
	 * @param url
	 *            连接URL
	 * @param mJsonType
	 *            返回min的数据类型
	 * @param baseUrl
	 * @return
	 * @throws ApplicationException
	 */
	public <T> Resp<T> exchange(Object objreq, int method, String url,
								Class<T> mJsonType, String baseUrl) throws ApplicationException;



	/**
	 * 直接使用URL 来执行表的操作
	 * 
	 * @param <T>
	 * 
	 * 
	 * @param objreq
	 * @param parameter
	 * @return
	 * @throws ApplicationException
	 */
	public <T> Resp<T> exchangeNativeOperatorTable(Object objreq,
			ExchangeParameter parameter) throws ApplicationException;

	/**
	 * 得到UMS上面的附件信息
	 * 
	 * @param parameter
	 * @return
	 * @throws ApplicationException
	 */
	public InputStream getAttachMentInputStream(ExchangeParameter parameter)
			throws ApplicationException;

	/**
	 * Holds the token captured from the login response or set by setCookie.
	 */
	public String getCookie();

	/**
	 * Clears the token to an empty string, not null, so the fallback to the per-request token does
	 * not run and "Bearer " goes out with nothing after it.
	 */
	public void removeCookie();

}
