/*
 * Hosts the server's web offer wall in a JavaScript-enabled WebView loaded from the EXTRA_URL
 * extra, and tells SDKResultManager when the wall opens and closes. Pages with http or https
 * addresses load inside the view; any other scheme is handed to ActivityManager.moveToMarket and
 * reported as the user leaving the app.
 */
package com.nativex.monetization.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.SDKResultManager;

/**
 * The server's offer wall page. Links that leave the web (an offer's store page) are opened by
 * their app; closing the wall reports the action complete.
 */
public class WebOfferwallActivity extends Activity {
	public static final String EXTRA_URL = "com.nativex.url";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps both http and https pages inside the WebView.
				if (url.startsWith("http")) {
					return false;
				}
				new ActivityManager().moveToMarket(WebOfferwallActivity.this, url, SDKResult.TYPE_WEB_OFFERWALL);
				SDKResultManager.userLeavesApp(SDKResult.TYPE_WEB_OFFERWALL);
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
		SDKResultManager.setWebOfferwallOpen(true);
	}

	@Override
	protected void onDestroy() {
		SDKResultManager.setWebOfferwallOpen(false);
		// Only a real close reports the action complete, not a destroy for a configuration change.
		if (isFinishing()) {
			SDKResultManager.actionComplete(SDKResult.TYPE_WEB_OFFERWALL);
		}
		webView.destroy();
		super.onDestroy();
	}
}
