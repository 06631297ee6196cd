/*
 * Holds one WebView with JavaScript enabled for the activity's whole life, and loads the url extra
 * once at creation.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-game browser: shows the page given as the extra "url"; links open in the same view.
 */
public class WebViewHelper extends Activity {
	private static final String TAG = "WebViewHelper";
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);
		String url = getIntent().getStringExtra("url");
		Log.d(TAG, "url = " + url);
		mWebView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first and closes the activity only when no history
		// is left.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown runs.
		mWebView.destroy();
		super.onDestroy();
	}
}
