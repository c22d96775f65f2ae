/*
 * Sends GET and POST requests to a backend over HttpURLConnection and turns the replies, or the
 * failures, into results or ApplicationExceptions. One shared instance holds the base URL, the
 * bearer token and the async logging flag. sendUserGetCookie stores the access_token from a login
 * reply, and getHttpconnectGetOrPost then sends it as an Authorization header on later requests.
 * exchangeGetorPost and sendUserGetCookie read the whole body through resolveResultErrorCode,
 * while asyExchange streams the body to RowDeserializer or only logs it. Both paths map listed
 * HTTP status codes and socket or IO errors to ApplicationException with HttpConstants messages
 * and codes.
 */
package com.quavemex.miip.exchange.factory;

import android.text.TextUtils;
import android.util.Log;

import com.quavemex.miip.table.Resp;
import com.quavemex.util.RowDeserializer;
import com.quavemex.util.exception.ApplicationException;
import com.quavemex.util.log.FileLog;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpExchange {
	/**
	 * Static field: the Authorization header is left out when a request's host url is this very
	 * String object (compared with !=).
	 */
	public  static  String LOGINIPADDRESS;
    /**
     * Connect timeout in milliseconds (20000); the read timeout comes from each request instead.
     */
    private final int timeOut = 1000 * 20;  // 连接超时
    /**
     * Created lazily by getInstance and shared, so apiUrl, token and isLogAsyData are common to
     * all callers.
     */
    private static JsonHttpExchange instance;
    /**
     * Base URL that a request uses when its own host url is null.
     */
    public String apiUrl="";//后台服务url
    /**
     * When true, asyExchange logs the raw body instead of handing it to RowDeserializer.
     */
    private boolean isLogAsyData;//log异步数据
    /**
     * Null until sendUserGetCookie or setToken sets it; while null, no Authorization header is
     * sent.
     */
    public  String token=null;
    /**
     * Assigns the static field through an instance method, so the value is seen by every caller.
     */
    public void setLOGINIPADDRESS(String LOGINIPADDRESS){
    	this.LOGINIPADDRESS=LOGINIPADDRESS;
    }
    
    /**
     * 实例化类
     * @return
     */
    public static JsonHttpExchange getInstance(){
        // The first call creates the instance and later calls return that same object.
        if(instance == null){
            instance = new JsonHttpExchange();
        }
        return instance;
    }

    public void setConnectUrl(String connectUrl) {
		this.apiUrl = connectUrl;
	}

	/**
	 * 登录成功后保存token以便后期请求服务器使用
	 * @param parameter 请求参数封装类
	 * @throws ApplicationException
	 */
public void sendUserGetCookie(HttpSendRequest parameter) throws ApplicationException{
	 // Forces the form branch in getHttpconnectGetOrPost, so the login body goes out as
	 // application/x-www-form-urlencoded.
	 parameter.setIsContentType(true);
	if(parameter.getHostUrl()==null){
		   parameter.setHostUrl(apiUrl);
		}
       String responseBody = resolveResultErrorCode(parameter);
       // resolveResultErrorCode returns null for a status it does not list, such as 403; the token
       // is then left as it was.
       if(responseBody!=null){

		   try {
			   JSONObject result = new JSONObject(responseBody);
			   // A reply without access_token also raises JSONException and is reported as NOJSON.
			   token=result.getString("access_token");//取出接口返回的access_token作为token
		   } catch (JSONException e) {
			   throw new ApplicationException("parameter.url="+parameter.getHostUrl()+"reponseBody="+responseBody+"返回结果数据不是Json格式:"+ e.getMessage(),HttpConstants.NOJSON);
		   }
       }
           // Logs only the body length, or 0 when there was no body.
           Log.v("返回数据：",""+(responseBody != null ? responseBody.length() : 0));
}   
    /**
     * 请求服务器获取数据的封装方法
     * @param parameter 请求参数封装类
     * @param <T> 返回数据类型
     * @return
     * @throws ApplicationException
     */
    public <T>  Resp<T> exchangeGetorPost(HttpSendRequest parameter,final Class<T> type) throws ApplicationException
    {
        Resp<T> resp= new Resp<T>();
        Gson gson = new Gson();
        
        if(parameter.getHostUrl()==null){
			   parameter.setHostUrl(apiUrl);
			}
        String responseBody = resolveResultErrorCode(parameter);
        FileLog.fLogDebug("reponseBody"+responseBody);
        // Null means an unlisted status code; an empty string means a 200 reply with an empty
        // body.
        if (responseBody == null || responseBody.equals("")) {
            throw new ApplicationException("后台无返回数据！",HttpConstants.NODATA);
        }

        try {
            JSONObject result = new JSONObject(responseBody);
            // The body must be an envelope with State and, on failure, ErrorMessage and ErrorCode.
            // A missing key raises JSONException, which is reported as NOJSON.
            Boolean state=result.getBoolean("State");
            resp.setState(state);
            // A business failure is returned as a Resp with state false and the error fields set,
            // not thrown.
            if(!state){
                String err=result.getString("ErrorMessage");
                Integer  errorCode=result.getInt("ErrorCode");
                resp.setErrorMessage(err);
                resp.setErrorCode(errorCode);
                return resp;
            }
            // A missing or JSON-null Data becomes "", which leaves data unset for non-String
            // types. For {"State":true,"Data":{"id":1}}, getString returns the text {"id":1},
            // which Gson then parses.
            if(!result.isNull("Data"))
            {
                responseBody = result.getString("Data");
            }
            else
            {
            	responseBody = "";
            }
        } catch (JSONException e) {
            throw new ApplicationException("parameter.url="+parameter.getHostUrl()+"action"+parameter.getAction()+"reponseBody="+responseBody+"返回结果数据不是Json格式:"+ e.getMessage(),HttpConstants.NOJSON);
        }
        // For String the raw Data text is stored as-is, even when it is empty.
        if(String.class.equals(type))
        {
            resp.setData((T) responseBody);
        }
        else if (!TextUtils.isEmpty(responseBody)) {
            // A new Gson instance parses Data into the requested class.
            resp.setData(gson.fromJson(responseBody, type));
        }
        return resp;
    }

    /**
     * 设置异步请求时是否只打印返回数据而不做解析
     * @param isLogAsyData
     */
    public void setLogAsyData(boolean isLogAsyData){
        this.isLogAsyData = isLogAsyData;
    }

    /**
     * 封装异步请求后台方法
     * @param parameter
     * @return
     * @throws ApplicationException
     */
    public BufferedReader asyExchange(final HttpSendRequest parameter) throws ApplicationException{
        // Returned to the caller: the closed reader after deserializing, or null in the logging
        // branch or for an unlisted status.
        BufferedReader reader = null;
        HttpURLConnection httpConn = null;
        InputStream is = null;
        try {
            //根据异常信息，判断错误类型
        	httpConn = getHttpconnectGetOrPost(parameter);
            // getResponseCode sends the request and waits for the status line; the POST body was
            // already written and flushed by getHttpconnectGetOrPost.
            final int status = httpConn.getResponseCode();
            switch (status) {// 判断是否成功
                case HttpURLConnection.HTTP_OK:
                    if(!isLogAsyData){
                        is = httpConn.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(is));
                        //作为异步请求方式时，只需执行下列业务解析
                        RowDeserializer rowDeserializer = new RowDeserializer();
                        // RowDeserializer consumes the stream together with the request, and the
                        // reader is closed right after.
                        rowDeserializer.Deserializer(reader, parameter);
                        reader.close();
                    }else {
                        is = httpConn.getInputStream();
                        byte[] buf = null;
                        // Copies the body in 1024-byte chunks; the String is then decoded with the
                        // platform default charset.
                        buf = new byte[1024];
                        int length = 0;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        while ((length = is.read(buf)) != -1) {
                            baos.write(buf, 0, length);
                        }
                        baos.flush();
                        String rtnString = new String(baos.toByteArray());
                        Log.d("同步请求", "同步数据打印" + rtnString);
                        baos.close();
                        is.close();
                    }

                    break;
                // Status codes not listed, such as 201 or 403, fall out of the switch without an
                // exception.
                case HttpURLConnection.HTTP_NOT_FOUND: // 404
                    throw new ApplicationException(HttpConstants.HTTP_NOT_FOUND, status);
                case HttpURLConnection.HTTP_BAD_REQUEST: // 400
                    throw new ApplicationException(HttpConstants.HTTP_BAD_REQUEST, status);
                case HttpURLConnection.HTTP_INTERNAL_ERROR: // 500
                    throw new ApplicationException(HttpConstants.HTTP_INTERNAL_ERROR, status);
                case HttpURLConnection.HTTP_BAD_GATEWAY: // 502
                    throw new ApplicationException(HttpConstants.HTTP_BAD_GATEWAY, status);
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT: // 504
                    throw new ApplicationException(HttpConstants.HTTP_GATEWAY_TIMEOUT, status);
                case HttpURLConnection.HTTP_UNAUTHORIZED://401 session过期需要重新登录
                        throw new ApplicationException(HttpConstants.HTTP_UNAUTHORIZED,status);

            }



        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // A timeout is reported with code 503 here, while resolveResultErrorCode uses
            // HttpConstants.SOCKETTIMEOUT.
            throw new ApplicationException(HttpConstants.SOCKET_TIMEOUT_EXCEPTION,503);
        } catch (SocketException e) {
            e.printStackTrace();
            throw new ApplicationException(HttpConstants.SOCKET_EXCEPTION,-10);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new ApplicationException(HttpConstants.MALFORMED_URL_EXCEPTION);
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException with this message is reported as a 401 so the caller can ask the user
            // to log in again.
            if ("No authentication challenges found".equals(e.getMessage())) {
                throw new ApplicationException(HttpConstants.HTTP_UNAUTHORIZED,HttpURLConnection.HTTP_UNAUTHORIZED);
            }
            throw new ApplicationException(HttpConstants.SOCKET_EXCEPTION);
        } catch (ApplicationException e) {
            e.printStackTrace();
            // getHttpconnectGetOrPost wraps IO failures with the IOException as cause; a
            // ConnectException cause becomes NOT_NETWORK.
            if (e.getCause() instanceof ConnectException) {
                throw new ApplicationException(HttpConstants.NOT_NETWORK);

            } else {
                throw e;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ApplicationException(HttpConstants.OTHER_EXCEPTION);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            } catch (IOException e) {
                // An exception thrown here replaces any exception already on its way out of the
                // try block.
                throw new ApplicationException("HttpConstants.IO_EXCEPTION");
            }
        }
    return reader;
    }

    /**
     * 根据请求参数建立GET或POST连接，POST时写入请求数据
     * @param parameter
     * @return
     * @throws ApplicationException
     */
    private HttpURLConnection getHttpconnectGetOrPost(HttpSendRequest parameter) throws ApplicationException{
    	  // A value of 0 or less leaves the connection's default read timeout in place.
    	  int readTimeout=parameter.getTimeOut();
          OutputStream outStream = null;
          HttpURLConnection httpConn = null;
          DataOutputStream out = null;
          String content = parameter.getData();
          try{
              // 创建URL
              String URLString = new StringBuffer(parameter.getHostUrl()).append(parameter.getAction()).toString();//拼接请求url
              FileLog.fLogException("===url:"+URLString);
              if(parameter.getHttpType()==HttpSendRequest.HTTP_GET&&parameter.getData()!=null){

                  URLString=new StringBuffer().append(URLString).append(parameter.getData()).toString();
              }
              URL url = new URL(URLString);
              httpConn = (HttpURLConnection) url.openConnection();
              //在请求头中携带token
              if(token!=null){

                  //登录请求不携带token
                  if(parameter.getHostUrl()!=LOGINIPADDRESS){
                      // Bearer scheme header built from the stored token.
                      httpConn.setRequestProperty("Authorization","Bearer " + token);
                      FileLog.fLogException("===cookie");
                  }

              }
              // Only POST sets output, cache and content-type headers; any other type is sent as
              // GET.
              if(parameter.getHttpType()==HttpSendRequest.HTTP_POST) {

                  // 设置Post特性
                  httpConn.setDoOutput(true);
                  // 从服务器获取数据
                  httpConn.setDoInput(true);
                  // Post模式不能用缓冲
                  httpConn.setUseCaches(false);
                  // 设置Header
                  httpConn.setRequestProperty("Charset", "UTF-8");
                  //未指定表单类型时按application/json发送
                  if(!parameter.getIsContentType()){
                      httpConn.setRequestProperty("Content-Type", "application/json");
                  }else {//表单类型
                      // The body is read again after setIsReq(false), so the form branch sends
                      // what getData returns after that call.
                      parameter.setIsReq(false);
                      content = parameter.getData();
                      httpConn.setRequestProperty("Content-Type",
                              "application/x-www-form-urlencoded");
                  }

                  // 设定请求方式
                  httpConn.setRequestMethod("POST");
              }else {//不是post请求
                  httpConn.setRequestMethod("GET");
              }

              //设置keepaliver属性
              httpConn.setRequestProperty("keepAlive", "false");
              // 设置超时
              httpConn.setConnectTimeout(timeOut);
              if (readTimeout > 0){
                  httpConn.setReadTimeout(readTimeout);
              }

              // Connects before the body is written; the output stream is obtained afterwards.
              httpConn.connect();


              // GET requests and POSTs with null data send no body.
              if(parameter.getHttpType()==HttpSendRequest.HTTP_POST&& content != null){
                  outStream = httpConn.getOutputStream();

                  try{
                      out = new DataOutputStream(outStream);
                      out.write(content.getBytes("UTF-8"));

                  }catch (Exception ex){
                      httpConn.disconnect();
                      // A write failure disconnects first and then is raised with code 101.
                      throw new ApplicationException("post 写入数据流错误", 101);

                  }

              }
          } catch (IOException e) {
              e.printStackTrace();
              //开始错误消息处理
              if (httpConn != null)
                  httpConn.disconnect();
              // The cause lets the caller report a failed connect as NOT_NETWORK.
              ApplicationException exception = new ApplicationException(HttpConstants.SOCKET_EXCEPTION,-200);
              // The original IOException is kept as the cause of the -200 error.
              exception.initCause(e);
              throw exception;
          } finally {
              try {
                  // Flushing and closing here pushes the POST body out before the caller reads the
                  // response code.
                  if (out != null) {
                      out.flush();
                      out.close();
                  }
              } catch (IOException e) {
                  throw new ApplicationException(e.getMessage());
              }
          }
          // Returns an open connection; the caller must read the response and disconnect it.
          return httpConn;
    }

    /*
  私有方法，判断返回异常（异步同步）
   */
    private String resolveResultErrorCode(HttpSendRequest parameter) throws ApplicationException{
        // Stays null unless the status is 200.
        String rtnString=null;
        InputStream is = null;
        HttpURLConnection httpConnection=null;
        try {
            //根据异常信息，判断错误类型
            httpConnection=getHttpconnectGetOrPost(parameter);
            // The status is written to the file log before it is checked.
            int status = httpConnection.getResponseCode();
            FileLog.fLogException("===status:"+status);
            switch (status) {// 判断是否成功
                case HttpURLConnection.HTTP_OK:
                    is = httpConnection.getInputStream();
                    // 获取相应信息，并转成字符串
                    byte[] buf = null;
                    buf = new byte[1024];
                    int length = 0;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    while ((length = is.read(buf)) != -1) {
                        baos.write(buf, 0, length);
                    }
                    baos.flush();
                   // Decoded with the platform default charset; no Content-Type charset is
                   // consulted.
                   rtnString = new String(baos.toByteArray());
                    baos.close();
                    is.close();
                    break;
                case HttpURLConnection.HTTP_NOT_FOUND: // 404
                    throw new ApplicationException(HttpConstants.HTTP_NOT_FOUND, status);
                // 405 is mapped here, but asyExchange does not list it.
                case HttpURLConnection.HTTP_BAD_METHOD: // 405
                    throw new ApplicationException(HttpConstants.HTTP_BAD_METHOD, status);
                case HttpURLConnection.HTTP_BAD_REQUEST: // 400
                    throw new ApplicationException(HttpConstants.HTTP_BAD_REQUEST, status);
                case HttpURLConnection.HTTP_UNAUTHORIZED: // 401
                    throw new ApplicationException(HttpConstants.HTTP_UNAUTHORIZED, status);
                case HttpURLConnection.HTTP_INTERNAL_ERROR: // 500
                    throw new ApplicationException(HttpConstants.HTTP_INTERNAL_ERROR, status);
                case HttpURLConnection.HTTP_BAD_GATEWAY: // 502
                    throw new ApplicationException(HttpConstants.HTTP_BAD_GATEWAY, status);
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT: // 504
                    throw new ApplicationException(HttpConstants.HTTP_GATEWAY_TIMEOUT, status);
            }
        } catch (SocketTimeoutException e) {
            FileLog.fLogException(e);
            e.printStackTrace();
            // Each socket and IO failure below is written to the file log before it is converted.
            throw new ApplicationException(HttpConstants.SOCKET_TIMEOUT_EXCEPTION,HttpConstants.SOCKETTIMEOUT);
        } catch (SocketException e) {
            FileLog.fLogException(e);
            e.printStackTrace();
            throw new ApplicationException(HttpConstants.SOCKET_EXCEPTION,-10);
        } catch (MalformedURLException e) {
        	FileLog.fLogException(e);
            e.printStackTrace();
            // A malformed URL is reported with HttpConstants.MALFORMEDURL.
            throw new ApplicationException("路径错误",HttpConstants.MALFORMEDURL);
        } catch (IOException e) {
            FileLog.fLogException(e);
            //开始错误消息处理
            String errMessage = e.getMessage();
            if ("No authentication challenges found".equals(errMessage)) {
                //用户未登录前先要登录

                throw  new ApplicationException(HttpConstants.HTTP_UNAUTHORIZED,HttpURLConnection.HTTP_UNAUTHORIZED);

            }
            // Any other IO failure becomes a SOCKET_EXCEPTION with no code.
            throw new ApplicationException(HttpConstants.SOCKET_EXCEPTION);
        } catch (ApplicationException e) {
            e.printStackTrace();
            // Same unwrapping as in asyExchange: a ConnectException cause becomes NOT_NETWORK.
            if (e.getCause() instanceof ConnectException) {

                throw new ApplicationException(HttpConstants.NOT_NETWORK);
            } else {
                throw e;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unexpected runtime errors are reported as OTHER_EXCEPTION with code OTHERERROR.
            throw new ApplicationException(HttpConstants.OTHER_EXCEPTION,HttpConstants.OTHERERROR);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (httpConnection != null) {
                    // The connection is dropped here, so the body has to be fully read within the
                    // switch above.
                    httpConnection.disconnect();
                }
            } catch (IOException e) {
                throw new ApplicationException("HttpConstants.IO_EXCEPTION");
            }
        }
        return rtnString;
    }
    
 
    public String getConnectUrl(){
    	return apiUrl;
    }

    /**
     * Lets a caller set or clear the token without a login request; null stops the Authorization
     * header.
     */
    public void setToken(String token){
    	this.token = token;
    }

    public String getToken(){
    	return token;
    }
    
   
}
