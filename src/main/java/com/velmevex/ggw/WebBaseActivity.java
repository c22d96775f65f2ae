package com.velmevex.ggw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.quavemex.miip.table.Resp;
import com.quavemex.util.FileUtils;
import com.velmevex.ggw.utils.SysUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class WebBaseActivity extends Activity {

    /**
     * Set in onCreate. The bind task reads it in its constructor, so that task must not be built
     * before onCreate runs.
     */
    private myApp _mApp;
    /**
     * Never assigned in this class, so a subclass must set it before setUrl, handleNative, toJs or
     * toJsNormalHaveBack is called.
     */
    public WebView webView;
    /**
     * Used by the inner download task as the Context for its dialog and toast.
     */
    WebBaseActivity _this;
    String fullOnlinePath = "";
    /**
     * Used by stop and destroyMP3. play_pause and the download task take their own player argument
     * instead of this field.
     */
    MediaPlayer player = null;
    /**
     * True while the player is started and not paused. play_pause flips it.
     */
    boolean ifplay = false;
    /**
     * True once a data source has been set and prepared, so play_pause resumes playback instead of
     * reloading the file.
     */
    boolean iffirst = false;
    boolean isChanging = false;
    /**
     * Cleared by destroyMP3 so a download that finishes after teardown does not start playback.
     * Each new download sets it again.
     */
    boolean canPlay = true;

    void resetFullOnlinePath() {
        fullOnlinePath = "";
    }

    /**
     * Stops and releases the field player, then resets every playback flag so the next play_pause
     * reloads the file from scratch.
     */
    void destroyMP3() {
        canPlay = false;
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                player = null;
            }
        } catch (Exception e) {
            // isPlaying and stop can throw IllegalStateException in some player states. Catching
            // it here still lets the flags below be reset.
            e.printStackTrace();
        }

        ifplay = false;
        iffirst = false;
        isChanging = false;
    }

    String getFileName(String fullName) {
        if (TextUtils.isEmpty(fullName))
            return "";
        // With no slash, lastIndexOf gives -1 and the whole string is returned. For example,
        // "a/b/c.mp3" gives "c.mp3".
        int start = fullName.lastIndexOf("/");
        return fullName.substring(start + 1);
    }


    /**
     * 根据输入流获取byte
     */
    public static byte[] readInputStream(InputStream inputStream) throws IOException {
        // Reads in 1024-byte chunks until read returns -1, so the whole body is held in memory.
        // The caller still owns the stream and must close it.
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        return bos.toByteArray();
    }

    public void getJsNormalBack0(String parament) {

    }

    boolean downLoadFile(String url, String fullpath) {
        // Returns true only when the status is 200 and the copy finishes without an exception. The
        // body is streamed to the file in 2 KB chunks.
        boolean isSuccess = true;
        HttpClient httpClient = new DefaultHttpClient();  //网络请求HttpClient
        HttpGet httpGet = new HttpGet(url);
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        try {

            HttpResponse httpResponse = httpClient.execute(httpGet);
            StatusLine statusLine = httpResponse.getStatusLine(); //状态信息
            // With any other status no file is created and the method returns false.
            if (statusLine.getStatusCode() == 200) {
                String filePath = fullpath;   //文件保存路径
            /* 保存文件 */
                File file = new File(filePath);
                outputStream = new FileOutputStream(file);
                inputStream = httpResponse.getEntity().getContent();

                byte[] b = new byte[2 * 1024];
                int j = 0;
                while ((j = inputStream.read(b)) != -1) {
                    outputStream.write(b, 0, j);
                    // Logs the size of each chunk, not the running total.
                    Log.d("downLoadFile", "當前文件長度" + j + " ,当前时间：" + System.currentTimeMillis());
                }

                outputStream.flush();
                outputStream.close();
            } else {
                isSuccess = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            // Closes and shuts down on every path, success or failure.
            FileUtils.close(outputStream);
            FileUtils.close(inputStream);
            // A new client is built on every call, so shutting down its connection manager frees
            // that client's connections.
            httpClient.getConnectionManager().shutdown();
        }
        return isSuccess;
    }

    /**
     * Downloads with HttpURLConnection, using a 3 s connect timeout and a 20 s read timeout. The
     * whole body is read into memory and written in one call. An error status makes getInputStream
     * throw IOException, which is caught and leaves isSuccess false.
     */
    boolean downLoadFile1(String url, String fullpath) {
        InputStream fis = null;
        FileOutputStream fos = null;
        boolean isSuccess = false;

        try {
            URL urlObj = new URL(url);
            // 创建HttpUrlConnection对象
            HttpURLConnection urlConn = (HttpURLConnection) urlObj.openConnection();
            urlConn.setConnectTimeout(3000);
            urlConn.setReadTimeout(20000);
            urlConn
                    .setRequestProperty(
                            "User-Agent",
                            "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

            // 获取服务器端返回的输入流
            fis = urlConn.getInputStream();
            // 读取输入流，转换成byte数组
            byte[] fileBytes = readInputStream(fis);
            // 创建文件
            String filePath = fullpath;   //文件保存路径
            File file = new File(filePath);
            // 创建文件输出流
            fos = new FileOutputStream(file);
            // 写入文件
            fos.write(fileBytes);
            // Reached only after the full write succeeds.
            isSuccess = true;


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        System.out.println("info:" + url + " download success");
        return isSuccess;
    }

    /**
     * Downloads an audio file on a background thread while a non-cancelable progress dialog blocks
     * the screen. When the download ends, it plays the file unless destroyMP3 ran in the meantime.
     */
    class DownMp3AsynTask extends AsyncTask<Void, Void, Void> {
        String url;
        String fullNativePath;
        /**
         * Passed through to play_pause. It may be a different object from the outer player field.
         */
        MediaPlayer player;
        ProgressDialog progressDialog;

        public DownMp3AsynTask(String url, String fullNativePath, MediaPlayer player) {
            this.url = url;
            this.fullNativePath = fullNativePath;
            this.player = player;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Re-enabled for each new download so that an earlier destroyMP3 does not block this
            // playback.
            canPlay = true;
            progressDialog = ProgressDialog.show(_this, null, "请稍候...", true, false);

        }

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes the background
         * write visible on the UI thread.
         */
        boolean fileOK = true;

        @Override
        protected Void doInBackground(Void... params) {
            File file = new File(fullNativePath);
            // Deleting first means the file is always rewritten from the server instead of reusing
            // an old copy.
            if (file.exists())
                file.delete();
            fileOK = downLoadFile(url, fullNativePath);


            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // onPostExecute is not called after cancellation, so the dialog must be dismissed
            // here.
            progressDialog.cancel();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.cancel();
            // On failure only a toast is shown, and the player and flags are left unchanged.
            if (!fileOK)
                Toast.makeText(_this, "音频文件下载失败!", Toast.LENGTH_SHORT).show();
            else {
                if (canPlay)
                    play_pause(url, fullNativePath, player);
            }

        }


    }

    /**
     * Toggles playback. If it is not playing, the first call prepares the file and starts it;
     * later calls resume from the paused point. If it is playing, it pauses. For example, call 1
     * loads and starts, call 2 pauses, and call 3 resumes without reloading.
     */
    void play_pause(String fullWebPath, String fullPath, MediaPlayer player) {
        if (player != null && !ifplay) {
            if (!iffirst) {
                // reset returns the player to its idle state, so setDataSource is allowed even on
                // a player that was used before.
                player.reset();
                try {
                    File file = new File(fullPath);
                    player.setDataSource(file.getAbsolutePath());
                    // Synchronous prepare runs on the calling thread. If it throws, nothing
                    // plays and the next call tries again.
                    player.prepare();//同步准备
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                iffirst = true;
            }
            player.start();
            ifplay = true;
        } else if (ifplay) {
            player.pause();
            ifplay = false;
        }

    }

    /**
     * Restarts playback from the beginning using the player field, which must be non-null. If it
     * is playing, it seeks to 0 and keeps playing. Otherwise it reloads the file at fullPath and
     * starts it.
     */
    void stop(String fullPath) {
        File file = new File(fullPath);
        if (ifplay) {
            player.seekTo(0);
        } else {
            // reset is required before setDataSource can be called again on a used player.
            player.reset();
            try {
                player.setDataSource(file.getAbsolutePath());
                player.prepare();
                player.start();
                ifplay = true;

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Maps the string ids issued by handleNative to the callbacks waiting for a page reply.
     * handleDo looks them up.
     */
    Map<String, ValueCallback<String>> callbacks = new HashMap<>();
    /**
     * The last payload taken in setUrl. It is shared between setUrl's branches and the
     * asynchronous JS result callback.
     */
    private String bridgeMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _mApp = (myApp) this.getApplication();
        _this = this;
    }

    /**
     * Sent with every plain page load in setUrl's fallback branch. It is empty unless filled from
     * outside.
     */
    public Map<String, String> extraHeaders = new HashMap<>();

    /**
     * Returns true when the URL was a bridge signal handled natively, and false when it was loaded
     * as a normal page.
     */
    @SuppressLint("NewApi")
    public boolean setUrl(String url) {
        boolean handled = true;

        // This URL signals that the page has queued messages. They are pulled by evaluating
        // _fetchQueue, and its result arrives in the callback below.
        if ("wvjbscheme://__WVJB_QUEUE_MESSAGE__".equals(url)) {
            Log.e("=== = ", url);
            ValueCallback<String> valueCallback = new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // evaluateJavascript hands back the result as a JSON string literal, so a real
                    // payload is wrapped in quotes and its inner quotes are escaped. A value with
                    // no escaped quote is ignored.
                    if (null == value || "".equals(value) || !value.contains("\\\"")) {
                        return;
                    }
                    // Strips the outer quotes and unescapes the inner quotes, so "[{\"a\":1}]"
                    // becomes [{"a":1}]. Other escape sequences stay as they are.
                    bridgeMessage = value.substring(1, value.length() - 1).replace("\\\"", "\"");
                    if (null != bridgeMessage && !"".equals(bridgeMessage)) {
                        toChooseFunction(ToolBase.getMap(bridgeMessage));
                    }
                }
            };
            String fetchQueueJs = "WebViewJavascriptBridge._fetchQueue()";

            // evaluateJavascript is looked up by reflection on the view's runtime class. Any
            // failure, such as the method not being found, drops to the fallback below.
            Class[] methodParams = {
                    fetchQueueJs.getClass(),
                    ValueCallback.class
            };
            Class wvClass = webView.getClass();
            try {
                Method method = wvClass.getDeclaredMethod("evaluateJavascript", methodParams);
                method.invoke(webView, fetchQueueJs, valueCallback);
            } catch (Exception e2) {
                e2.printStackTrace();
                // The fallback runs _fetchQueue2 through a javascript: URL, which returns no value
                // to native code.
                webView.loadUrl("javascript:WebViewJavascriptBridge._fetchQueue2()");
            }

        } else if (url.startsWith("bridge://")) {
            bridgeMessage = url.substring(9, url.length());

            if (null != bridgeMessage && !"".equals(bridgeMessage)) {
                toChooseFunction(ToolBase.getMap(bridgeMessage));
            }

        } else if (url.startsWith("function://")) {
            bridgeMessage = url.substring(11, url.length());
            if (null != bridgeMessage && !"".equals(bridgeMessage)) {
                handleDo(bridgeMessage);

            }
        } else {
            webView.loadUrl(url, extraHeaders);//带header方式
            handled = false;
        }
        return handled;
    }

    /**
     * The counter starts at 0, so the first callback id issued is "1".
     */
    private int guid = 0;

    /**
     * Calls the page function named by from with a one-element JSON array, passed as a quoted
     * string. With a callback, the id is the next guid and the callback is stored. Without one,
     * the id is empty. For example, from "f" and para "x" with the first callback give
     * javascript:f("[{\"parameter\":\"x\",\"callback\":\"1\"}]").
     */
    public void handleNative(String from, String para, ValueCallback<String> valueCallback) {
        String callback_id = "";
        if (null != valueCallback) {
            guid = guid + 1;
            callback_id = guid + "";
            callbacks.put(callback_id, valueCallback);
        }
        String responseJS = "[{\"parameter\":" + JSONObject.quote(para) + ","
                + "\"callback\":" + JSONObject.quote(callback_id) + "}]";
        webView.loadUrl("javascript:" + from + "(" + JSONObject.quote(responseJS) + ")");
    }

    public void handleDo(String parameterJson) {

        try {
            // Completes a handleNative round trip by passing the parameter to the stored callback.
            // getString throws when callback is missing, and that is caught and logged. optString
            // gives "" when parameter is absent.
            JSONObject js = new JSONObject(parameterJson);
            String callback = js.getString("callback");
            String parameter = js.optString("parameter", "");
            if ("".equals(callback) || callback == null) {
                return;
            }
            callbacks.get(callback).onReceiveValue(parameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * responseData is inserted unquoted, so it must already be valid JSON text. callback_id and
     * succOrError are quoted.
     */
    @SuppressLint("NewApi")
    public void toJs(String callback_id, String succOrError, String responseData) {
        // For example, id "3", state "succ" and data {"x":1} give
        // [{"responseId":"3","responseData":{"x":1},"responseState":"succ"}]. This is passed to
        // _handleMessageFromObjC as one quoted string.
        String message = "[{\"responseId\":" + JSONObject.quote(callback_id) + ","
                + "\"responseData\":" + responseData + "," + "\"responseState\":"
                + JSONObject.quote(succOrError) + "}]";

        webView.loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromObjC(" + JSONObject.quote(message) + ")");
    }

    @SuppressLint("NewApi")
    public void toJsNormalHaveBack(String from, String response, ValueCallback<String> valueCallback) {
        String reBack = "[{\"parameter\":" + JSONObject.quote(response) + "}]";
        Class[] methodParams = {
                String.class,
                ValueCallback.class
        };
        Class wvClass = webView.getClass();

        try {
            Method method = wvClass.getDeclaredMethod("evaluateJavascript", methodParams);
            method.invoke(webView, from + "(" + JSONObject.quote(reBack) + ")", valueCallback);
        } catch (Exception e) {
            e.printStackTrace();
            handleNative(from, response, valueCallback);
        }
    }

    class PostData {
        /**
         * Filled by the bind task and passed to reqBuind.
         */
        String UserId, JpushId, DeviceInfo;
    }

    /**
     * Sends this device's push id to the login host. Type 0 binds and any other value unbinds.
     * With no onPostExecute, the reply is stored in resp and not acted on here.
     */
    class BindUnBindJpushIdAsynTask extends AsyncTask<Void, Void, Void> {
        String bindAction = "api/BindJpushId";
        String unbindAction = "api/UnBindJpushId";
        Resp<String> resp;
        int Type;
        String userID, JPushID;
        String hostURL;

        public BindUnBindJpushIdAsynTask(String userID, String JPushID, int Type) {
            this.userID = userID;
            this.JPushID = JPushID;
            this.Type = Type;
            hostURL = Constants.getLoginURL(_mApp);
        }

        @Override
        protected Void doInBackground(Void... params) {

            PostData postData = new PostData();
            postData.UserId = userID;
            // Manufacturer and model are appended to the IMEI with no separator.
            postData.DeviceInfo = SysUtils.getIMEI(_mApp) + SysUtils.getMANUFACTURER() + SysUtils.getMODEL();

            if (Type == 0) {
                postData.JpushId = JPushID;
                try {
                    // An empty push id skips the request, leaving resp null.
                    if (!TextUtils.isEmpty(JPushID)) {
                        resp = _mApp.qxtExchange.reqBuind(_mApp, hostURL, bindAction, postData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    // Unbind sends only UserId and DeviceInfo, and JpushId stays null.
                    resp = _mApp.qxtExchange.reqBuind(_mApp, hostURL, unbindAction, postData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    public void toChooseFunction(Map<String, Object> get) {
    }
}
