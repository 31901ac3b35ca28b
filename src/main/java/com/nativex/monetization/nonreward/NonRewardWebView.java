/*
 * A WebView that hands every link its page tries to open to ActivityManager.moveToMarket, then
 * reports that the user leaves the app, instead of loading the link in place. Each constructor
 * runs init, which installs the intercepting client, turns on JavaScript, sets a fixed user agent
 * and creates the ActivityManager. The value given to setType goes with each intercepted URL.
 */
package com.nativex.monetization.nonreward;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nativex.common.Log;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.SDKResultManager;

public class NonRewardWebView extends WebView {
	private ActivityManager activityManager;
	protected int type = 0;

	protected class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			Log.i("NonRewardWebView: Intercepted url - "+url);

			activityManager.moveToMarket(getContext(), url, type);
			SDKResultManager.userLeavesApp(type);
			
			// Returning true stops the WebView from loading the URL itself, so navigation happens
			// only through moveToMarket.
			return true;
		}

	}

	public NonRewardWebView(Context context) {

		super(context);
		init();		
	}	
	public NonRewardWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public NonRewardWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){


		_setWebViewClient();
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setUserAgentString("Apache-HttpClient/UNAVAILABLE (java 1.4)");
		activityManager = new ActivityManager();
	}

	/**
	 * Protected so a subclass can install a different client in place of CustomWebViewClient.
	 */
	protected void _setWebViewClient(){

		setWebViewClient(new CustomWebViewClient());

	}

	public void setType(Integer value){
		type = value;
	}
}
