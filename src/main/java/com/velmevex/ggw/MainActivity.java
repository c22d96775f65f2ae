/*
 * Hosts the web app in a WebView and serves its bridge messages. onCreate sets up the WebView,
 * then starts a URL request whose callback loads the main page. Page messages reach
 * toChooseFunction, which drives the inherited MP3 player state, starts photo capture or picking,
 * and binds or unbinds the push id. Photo results come back through onActivityResult and are
 * answered to the page with toJs under the saved callback id. The back key walks the web history
 * before leaving, and onDestroy releases the player.
 */
package com.velmevex.ggw;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavemex.miip.datamanager.SharedConfiger;
import com.quavemex.util.constants.DirsUtil;
import com.velmevex.ggw.utils.ReqURL_Back;
import com.velmevex.ggw.utils.Req_URL;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends WebBaseActivity {

    /**
     * Kept between toChooseFunction and onActivityResult, because the photo result arrives later.
     * A newer photo request overwrites an older pending one.
     */
    String photoCallbackId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return setUrl(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error replaces this screen with ErrorActivity.
                startActivity(new Intent(MainActivity.this, ErrorActivity.class));
                finish();
            }
        });
        new Req_URL(this, (myApp) getApplication(), new ReqURL_Back() {
            @Override
            public void setBackState(boolean state) {
                // The main page is loaded whatever state the request reports.
                setUrl(Constants.getmainUrl(MainActivity.this));
            }
        }).execute();
    }

    /**
     * 页面消息：handlerName、callbackId、data
     */
    @Override
    public void toChooseFunction(Map<String, Object> get) {
        String handlerName = String.valueOf(get.get("handlerName"));
        String callbackId = String.valueOf(get.get("callbackId"));
        // data stays null when the message has no map under "data"; the playMp3 and bindJpush
        // branches read from it.
        Map<?, ?> data = get.get("data") instanceof Map ? (Map<?, ?>) get.get("data") : null;
        if ("playMp3".equals(handlerName)) {
            String url = String.valueOf(data.get("url"));
            String fullPath = DirsUtil.getSD_DOWNLOADS() + getFileName(url);
            // The same URL with a live player toggles play and pause. Anything else releases the
            // old player, remembers the new URL, and starts DownMp3AsynTask with the URL, a local
            // path made of the downloads folder plus the URL's file name, and a new player.
            if (url.equals(fullOnlinePath) && player != null) {
                play_pause(url, fullPath, player);
            } else {
                destroyMP3();
                fullOnlinePath = url;
                player = new MediaPlayer();
                new DownMp3AsynTask(url, fullPath, player).execute();
            }
        } else if ("stopMp3".equals(handlerName)) {
            if (player != null)
                stop(DirsUtil.getSD_DOWNLOADS() + getFileName(fullOnlinePath));
        } else if ("closeMp3".equals(handlerName)) {
            destroyMP3();
            resetFullOnlinePath();
        } else if ("takePhoto".equals(handlerName) || "choosePhoto".equals(handlerName)) {
            photoCallbackId = callbackId;
            // 111 marks camera capture and 222 gallery picking; onActivityResult branches on these
            // same codes.
            ChooseFuntion.callCamera(this, null, callbackId, "takePhoto".equals(handlerName) ? 111 : 222);
        } else if ("bindJpush".equals(handlerName)) {
            String userId = String.valueOf(data.get("userId"));
            SharedConfiger.saveString(this, Constants.userID, userId);
            // The last argument is 0 here and 1 for unbind. The user id is stored first so that a
            // later unbind can read it back.
            new BindUnBindJpushIdAsynTask(userId, SharedConfiger.getString(this, Constants.jPushId), 0).execute();
        } else if ("unbindJpush".equals(handlerName)) {
            new BindUnBindJpushIdAsynTask(SharedConfiger.getString(this, Constants.userID),
                    SharedConfiger.getString(this, Constants.jPushId), 1).execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 111 && requestCode != 222)
            return;
        // Any non-OK result, a back press included, tells the page "cancel" under status Failed.
        if (resultCode != RESULT_OK) {
            toJs(photoCallbackId, "Failed", JSONObject.quote("cancel"));
            return;
        }
        String path;
        if (requestCode == 111) {
            // A capture is always reported as this fixed file in the external storage root,
            // without looking at the returned data.
            path = new File(Environment.getExternalStorageDirectory(), "tempload.jpg").getAbsolutePath();
        } else {
            Uri uri = data.getData();
            path = uri.getPath();
            // The picked content Uri is mapped to a file path through the DATA column. If the
            // query gives no cursor or no row, the Uri's own path is kept.
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    path = cursor.getString(0);
                cursor.close();
            }
        }
        // JSONObject.quote turns the path into a JSON string literal, with quotes and escapes,
        // before it goes to the page.
        toJs(photoCallbackId, "Success", JSONObject.quote(path));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        destroyMP3();
        super.onDestroy();
    }
}
