/*
 * Sends JSON requests over HttpURLConnection and unwraps the server's reply envelope, using one
 * lazily created shared instance that keeps the host URL and bearer token across calls. The
 * exchange overloads build an HttpSendRequest and reach exchangeGetorPost(Context,
 * HttpSendRequest, Class), which calls resolveResultErrorCode; that method opens and writes the
 * request through getHttpconnectGetOrPost, maps error statuses to ApplicationException and returns
 * the body. A login action goes out without a token, and its 200 reply stores the Set-Cookie value
 * as the new token.
 */
package com.velmevex.ggw.utils.exchange.factory;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavemex.miip.datamanager.SharedConfiger;
import com.quavemex.miip.table.Resp;
import com.quavemex.util.exception.ApplicationException;
import com.quavemex.util.log.FileLog;
import com.google.gson.Gson;
import com.velmevex.ggw.Constants;
import com.velmevex.ggw.utils.exchange.ExchangeParameter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：HTTP通信类 和HttpSendRequest类配合一起使用Json格式 Json结构 参数 {"Data":obj}
 */
public class JsonHttpExchange implements ControlExchangeInterface {
	private static JsonHttpExchange instance;

	/**
	 * Compared with the ErrorCode field of a failed reply envelope.
	 */
	public final static int ERROR_CODE_AUTHENTICATION = 110;

	/**
	 * Connect timeout in milliseconds for every request; the request's own timeout only sets the
	 * read timeout.
	 */
	private final int timeOut = 20000;

	/**
	 * Reset to 0 whenever an envelope reports State true.
	 */
	private int ErrorNum;

	/**
	 * Bearer token shared by all requests. While it is null, the request's ssotoken is copied in;
	 * removeCookie sets "" instead, so no fallback happens and the header becomes just "Bearer ".
	 */
	public String cookie = null;

	public String hostUrl = "";

	public JsonHttpExchange() {
	}

	public static JsonHttpExchange getInstance() {
		if (instance == null) {
			instance = new JsonHttpExchange();
		}
		return instance;
	}

	/**
	 * Returns a connected connection with any POST body already written and the output stream
	 * closed. The caller must read the response and disconnect. The URL is the host URL followed
	 * by the action, so host "H/" with action "a" gives "H/a", and for GET the body text is
	 * appended after that.
	 */
	private HttpURLConnection getHttpconnectGetOrPost(HttpSendRequest parameter)
			throws ApplicationException {
		int readertimeout = parameter.getTimeOut();
		DataOutputStream dos = null;
		HttpURLConnection con = null;
		String post = parameter.getPostData();
		try {
			String strUrl = new StringBuffer(parameter.getHostUrl())
					.append(parameter.getAction()).toString();
			if (parameter.getHttpType() == HttpSendRequest.HTTP_GET
					&& parameter.getNotInputPostData() != null) {
				strUrl = new StringBuffer().append(strUrl)
						.append(parameter.getNotInputPostData()).toString();
			}

			FileLog.fLogDebug("===url:" + strUrl);
			URL url = new URL(strUrl);
			con = (HttpURLConnection) url.openConnection();

			if (!parameter.getAction().equals(Constants.LOGINACTION)) {
				// The token is copied from the request only once, so later requests keep the first
				// ssotoken seen even if they carry a different one.
				if (cookie == null)
					cookie = parameter.ssotoken;

				con.setRequestProperty("Authorization", "Bearer " + cookie);
			}

			if (parameter.getHttpType() == HttpSendRequest.HTTP_POST) {
				con.setDoOutput(true);
				con.setDoInput(true);
				con.setUseCaches(false);
				con.setRequestProperty("Charset", "UTF-8");
				if (parameter.getIsContentType() == false) {
					con.setRequestProperty("Content-Type", "application/json");
					con.setRequestProperty("Accept", "application/json");

				} else {
					// Form posts send the same text as the JSON branch; only the Content-Type
					// differs.
					post = parameter.getNotInputPostData();
					con.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");

				}

				con.setRequestMethod("POST");

			} else
				con.setRequestMethod("GET");

			// A read timeout of 0 is left at the HttpURLConnection default, which is to wait
			// without limit.
			con.setConnectTimeout(timeOut);
			if (readertimeout > 0) {
				con.setReadTimeout(readertimeout);
			}
			con.connect();
			if (parameter.getHttpType() == HttpSendRequest.HTTP_POST) {
				OutputStream outputStream = con.getOutputStream();
				try {
					dos = new DataOutputStream(outputStream);
					// A POST with a null body throws a NullPointerException here, which the catch
					// turns into an ApplicationException after disconnecting.
					dos.write(post.getBytes("UTF-8"));
				} catch (Exception e) {
					con.disconnect();
					throw new ApplicationException(e);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (con != null)
				con.disconnect();
			// Wrapping keeps the IOException as the cause, so resolveResultErrorCode can report a
			// ConnectException as NOT_NETWORK.
			throw new ApplicationException(e);
		} finally {
			if (dos != null) {
				try {
					dos.flush();
					dos.close();
				} catch (IOException e1) {
					throw new ApplicationException(e1);

				}
			}
		}
		return con;
	}

	/**
	 * Returns the body text for status 200, and for a 400 whose error body contains 绑定; the other
	 * listed statuses throw. Any unlisted status, such as 403 or 204, leaves the result null,
	 * which the envelope parser then rejects with NODATA.
	 */
	public String resolveResultErrorCode(Context mApp, HttpSendRequest parameter)
			throws ApplicationException {
		InputStream is = null;
		HttpURLConnection con = null;
		int status = 0;
		String rtnString = null;
		/* 接收状态码，状态码为200时，读取服务器返回的数据 */
		try {
			con = getHttpconnectGetOrPost(parameter);
			status = con.getResponseCode();
			FileLog.fLogDebug("===status:" + status);

			switch (status) {
			case HttpConstants.UNAUTHORIZED:
				throw new ApplicationException(HttpConstants.HTTP_UNAUTHORIZED,status);
			case 400:
				is = con.getErrorStream();
				// The error body is decoded with the platform default charset.
				byte[] tmp = new byte[1024];
				ByteArrayOutputStream outE = new ByteArrayOutputStream();
				int len = 0;
				while ((len = is.read(tmp)) != -1) {
					outE.write(tmp, 0, len);
				}
				outE.flush();
				rtnString = new String(outE.toByteArray());
				System.out.println("--------------rtnString" + rtnString);
				outE.close();
				is.close();
				// A 400 carrying this text is returned as a normal body for envelope parsing
				// instead of throwing.
				if (rtnString!=null && rtnString.contains("绑定")) {
					break;
				}
				throw new ApplicationException(HttpConstants.HTTP_BAD_REQUEST,status);
			case 404:
				throw new ApplicationException(HttpConstants.HTTP_NOT_FOUND,status);
			case 500:
				throw new ApplicationException(HttpConstants.HTTP_INTERNAL_ERROR,status);
			case 504:
				throw new ApplicationException(HttpConstants.HTTP_GATEWAY_TIMEOUT,status);
			case 502:
				throw new ApplicationException(HttpConstants.HTTP_BAD_GATEWAY,status);
			case 200:
				// Only the login response sets the token: the first Set-Cookie value up to its
				// first ';', so "a=1; path=/" keeps "a=1" and "a=1" stays whole.
				if(parameter.getAction().equals(Constants.LOGINACTION)){
					Map<String, List<String>> header = con.getHeaderFields();
					if (header != null) {
						List<String> cookies = header.get("Set-Cookie");
						if (cookies != null && cookies.size() > 0)
						{
							String tempStr = cookies.get(0);

							if (tempStr != null) {
								SharedConfiger.saveString(mApp, "cookie",
										tempStr.split(";")[0]);
								cookie = tempStr.split(";")[0];
							}
						} else
						{
							String tempStr = con.getHeaderField("Set-Cookie");
							
							if (tempStr != null) {
								SharedConfiger.saveString(mApp, "cookie",
										tempStr.split(";")[0]);
								cookie = tempStr.split(";")[0];
							}

						}
					}

				}


				is = con.getInputStream();
				// Reads the whole body in 1024-byte chunks and decodes it with the platform
				// default charset.
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();

				int tempLen = 0;
				while ((tempLen = is.read(buffer)) != -1) {
					outStream.write(buffer, 0, tempLen);
				}
				outStream.flush();
				rtnString = new String(outStream.toByteArray());
				outStream.close();
				is.close();

				break;
			}



		
		} catch (SocketException e) {
			e.printStackTrace();
			throw new ApplicationException(HttpConstants.SOCKET_EXCEPTION,-10);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new ApplicationException(HttpConstants.MALFORMED_URL_EXCEPTION);
		} catch (IOException e) {
			e.printStackTrace();
			// This exact IOException message is reported as unauthorized with code 401.
			if("No authentication challenges found".equals(e.getMessage())){
				throw new ApplicationException(HttpConstants.HTTP_UNAUTHORIZED,HttpConstants.UNAUTHORIZED);
			}
			
			throw new ApplicationException(HttpConstants.SOCKET_EXCEPTION);
		} catch (ApplicationException e) {
			e.printStackTrace();
			if (e.getCause() instanceof ConnectException) {
				throw new ApplicationException(HttpConstants.NOT_NETWORK);
			}
			throw e;
		} catch (Exception e) {
			FileLog.fLogException("------" + e.getMessage());
			FileLog.fLogException(e);
			throw new ApplicationException(HttpConstants.OTHER_EXCEPTION);
		} finally {
			// Runs on every path, so the connection is always disconnected before the method
			// returns or throws.
			try {
				if (is != null) {
					is.close();
				}
				if (con != null) {
					con.disconnect();
				}
			} catch (IOException e) {
				throw new ApplicationException(HttpConstants.IO_EXCEPTION);
			}
		}
		return rtnString;
	}

	public void setConnectUrl(String url) {
		this.hostUrl = url;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	/**
	 * Sets the token to "" rather than null, which stops the fallback to a request's ssotoken.
	 */
	public void removeCookie() {
		this.cookie = "";
	}

	/**
	 * Returns the host URL without changing anything.
	 */
	public String setUrl() {
		return this.hostUrl;
	}

	public String getConnectUrl() {
		return this.hostUrl;
	}

	public String getCookie() {
		return this.cookie;
	}

	/**
	 * @param parameter
	 * @param mClass
	 * @return
	 */
	public <T> Resp<T> exchangeGetorPost(Context mApp,
			HttpSendRequest parameter, Class<T> mClass)
			throws ApplicationException {

		// Unlike the overload below, only a null host URL is replaced by the shared one; an empty
		// string is kept. The reply must be a JSON object with a boolean State. For example,
		// {"State":false,"ErrorMessage":"x","ErrorCode":3} gives a Resp with state false, message
		// "x" and no data. A missing ErrorCode or Data throws NOJSON.
		FileLog.fLogDebug("send data：" + parameter.getPostData());
		Resp<T> resp = new Resp<T>();
		Gson gson = new Gson();
		if (parameter.getHostUrl() == null)
			parameter.setHostUrl(hostUrl);
		String responseBody = this.resolveResultErrorCode(mApp, parameter);
		FileLog.fLogDebug("response：" + responseBody);
		String data = null;
		if (responseBody != null && !responseBody.equals("")) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(responseBody);
				Boolean state = jsonObject.getBoolean("State");
				resp.setState(state);
				if (state) {
					ErrorNum = 0;
				} else {
					String err = jsonObject.getString("ErrorMessage");
					Integer errorCode = jsonObject.getInt("ErrorCode");
					resp.setErrorMessage(err);
					if (errorCode != null && errorCode.intValue() == ERROR_CODE_AUTHENTICATION) {
						if (ErrorNum < 1) {
						} else
							return resp;

					}
					return resp;
				}

				data = jsonObject.getString("Data");
			} catch (JSONException e) {
				throw new ApplicationException("parameter.url="
						+ parameter.getHostUrl() + "reponseBody="
						+ responseBody + "返回结果数据不是Json格式:" + e.getMessage(), HttpConstants.NOJSON);
			}
		} else {
			throw new ApplicationException("后台无返回数据！", HttpConstants.NODATA);
		}

		// For String, the Data text is stored as is; otherwise Gson parses it into mClass, and the
		// cast is unchecked.
		if (String.class == mClass) {
			resp.setData((T) data);
		} else {
			resp.setData(gson.fromJson(data, mClass));
		}
		return resp;

	}

	public <T> Resp<T> exchangeGetorPost(Context mApp, String baseurl, String action,
			Object objreq, int httpType,
			Class<T> mClass,int requestType,int readTimeout) throws ApplicationException {
		HttpSendRequest parameter = new HttpSendRequest();
		parameter.setAction(action);
		parameter.setPostData(objreq);
		parameter.setHttpType(httpType);
		// readTimeout sets the read timeout, while the connect timeout stays at 20000 ms.
		parameter.setTimeOut(readTimeout);
		
		// A null or empty baseurl falls back to the shared host URL.
		if (TextUtils.isEmpty(baseurl) ) {
        	parameter.setHostUrl(hostUrl);
		} else {
        	parameter.setHostUrl(baseurl);
		}
		return exchangeGetorPost(mApp, parameter, mClass);
	}

	/**
	 * ConnectTimeout becomes the request timeout, which is applied as the read timeout. No
	 * ssotoken is set, so the token comes only from the shared cookie.
	 */
	public HttpSendRequest getHttpSendRequest(ExchangeParameter parameter) {
		HttpSendRequest httpReq = new HttpSendRequest();
		httpReq.setAction(parameter.action);
		httpReq.setHostUrl(parameter.url);
		httpReq.setPostData(parameter.requestBody);
		httpReq.setTimeOut(parameter.ConnectTimeout);
		httpReq.setHttpType(parameter.method);
		return httpReq;
	}

	//cookie支持token形式获取
	public String getToken(Context mApp, HttpSendRequest reqentity) {
		// Forces a form-urlencoded body. Any failure is printed and swallowed: the method returns
		// null if the request failed, and returns the body with the token unchanged if
		// access_token is absent or the body is not JSON.
		reqentity.setIsContentType(true);

		String data = null;
		if (reqentity.getHostUrl() == null) {
			reqentity.setHostUrl(hostUrl);
		}
		try {

			data = resolveResultErrorCode(mApp,reqentity);
			if (data != null) {
				JSONObject jsonObj = new JSONObject(data);
				cookie = jsonObj.getString("access_token");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// the response carries the access token, so only its presence is logged
		Log.v("返回数据：", "" + (data != null));
		return data;
	}

	public <T> Resp<T> exchangeGetorPost(String action, Object postData, int httpType,
			Class<T> mJsonType, int readerTimeout, int timeOut) throws ApplicationException {
		// timeOut is passed in the requestType position, and readerTimeout becomes the read
		// timeout.
		return exchangeGetorPost(null, hostUrl, action, postData, httpType, mJsonType, timeOut, readerTimeout);
	}

	public <T> Resp<T> exchange(Object objreq, int method, String funName,
			Class<T> mJsonType, Class<?> mEntityType, String baseUrl) throws ApplicationException {
		// funName is appended to baseUrl, and the read timeout stays unset.
		return exchangeGetorPost(null, baseUrl, funName, objreq, method, mJsonType, 0, 0);
	}

	public <T> Resp<T> exchange(Object objreq, int method, String url,
			Class<T> mJsonType, Class<?> mEntityType) throws ApplicationException {
		// The url argument becomes the host and the action is empty, so an empty url falls back to
		// the shared host URL.
		return exchangeGetorPost(null, url, "", objreq, method, mJsonType, 0, 0);
	}

	public <T> Resp<T> exchange(Object objreq, int method, String url,
			Class<T> mJsonType, String baseUrl) throws ApplicationException {
		return exchangeGetorPost(null, baseUrl, url, objreq, method, mJsonType, 0, 0);
	}

	public <T> Resp<T> exchangeNativeOperatorTable(Object objreq,
			ExchangeParameter parameter) throws ApplicationException {
		// A non-null objreq replaces the parameter's requestBody, and Data comes back as raw text.
		HttpSendRequest req = getHttpSendRequest(parameter);
		if (objreq != null)
			req.setPostData(objreq);
		return (Resp<T>) exchangeGetorPost(parameter.ctx, req, String.class);
	}

	public InputStream getAttachMentInputStream(ExchangeParameter parameter)
			throws ApplicationException {
		try {
			// The caller owns the returned stream and must close it; the connection is not
			// disconnected here. For an error status, getInputStream throws, and that exception is
			// wrapped in ApplicationException.
			return getHttpconnectGetOrPost(getHttpSendRequest(parameter)).getInputStream();
		} catch (IOException e) {
			throw new ApplicationException(e);
		}
	}

	/**
	 * Ignores funName and returns the shared host URL.
	 */
	public String setUrl(String funName) {
		return this.hostUrl ;

	}
}
