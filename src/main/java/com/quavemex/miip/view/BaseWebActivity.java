/*
 * Shows a single page in a WebView. The page address comes from the launching intent's "url"
 * extra, and the token from the application's miipExchange is sent as an Authorization header on
 * the first load. onCreate gathers the address and the header before setContentView and findViews,
 * because findViews loads the page right away. Links followed inside the page stay in the same
 * WebView, and the back key steps through its history before leaving it.
 */
package com.quavemex.miip.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quavemex.miip.app.MIIPApp;
import com.quavemex.miipbase1.R;

import java.util.HashMap;
import java.util.Map;

public class BaseWebActivity extends Activity {

	BaseWebActivity activity;

	public WebView webView;

	MIIPApp app;
	String cookie;
	/**
	 * Built only when the token passes the length check in onCreate; otherwise it stays null and
	 * the page loads with no extra headers.
	 */
	Map<String,String> extraHeaders;
	
	String uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		if (getIntent() != null){
			uri = getIntent().getStringExtra("url");
			app = (MIIPApp) activity.getApplicationContext();
			cookie = app.miipExchange.getToken();
			// A token must be non-empty and longer than 10 characters to be sent. A missing or
			// short token only shows a toast asking the user to sign in again, and loading still
			// goes ahead.
			if (!TextUtils.isEmpty(cookie) && cookie.length() > 10) {
				extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Authorization", cookie);
			}else{
				Toast.makeText(activity, "没有登录，请退出重新登录", Toast.LENGTH_SHORT).show();
			}
		}
		// findViews needs the inflated layout for findViewById, so it must follow setContentView.
		setContentView(R.layout.webactivty);
		findViews();
	}
	
	private void findViews() {
		webView = (WebView) findViewById(R.id.webView);
		webView.setWebChromeClient(new WebChromeClient());
		WebSettings settings = webView.getSettings();
		webView.setBackgroundColor(0);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(settings.LOAD_NO_CACHE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
		// An intent without the url extra leaves uri null, so the activity finishes here instead
		// of loading.
		if (TextUtils.isEmpty(uri)){
			Toast.makeText(activity, "没有传递url", Toast.LENGTH_SHORT).show();
			activity.finish();
		}else {
			webView.loadUrl(uri, extraHeaders);
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true;
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back goes to the previous page while the WebView has history; on the first page the key
		// falls through to the Activity's own handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
