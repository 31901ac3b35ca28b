/*
 * Keeps an Interstitial view's background transparent. makeTransparent requests a software layer
 * and sets a transparent background colour and a transparent ColorDrawable. It runs at
 * construction and again after each loadData, loadDataWithBaseURL and loadUrl call, once the
 * superclass has handled the load, so these settings are the last made on the view.
 */
package com.nativex.monetization.custom.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.nativex.common.Log;
import com.nativex.monetization.nonreward.Interstitial;

import java.lang.reflect.Method;

public class TransparentWebView extends Interstitial {
	
	public TransparentWebView(Context context) {
		super(context);
		this.init();
	}
	
	public TransparentWebView(Context context, AttributeSet attr) {
		super(context, attr);
		this.init();
		
	}
	
	public TransparentWebView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		
		this.init();
	}

	private void init(){
		this.makeTransparent();
	}
	
	/**
	 * setLayerType is called by reflection so the class still runs on platforms lacking that
	 * method; if the lookup or call throws, the failure is logged and the background is still made
	 * transparent.
	 */
	private void makeTransparent(){
		try {
			// setLayerType is inherited from View, so it has to be looked up among public methods
			Method layerType = this.getClass().getMethod("setLayerType", int.class, Paint.class);
			layerType.setAccessible(true);
			layerType.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception e) {
			Log.d("TransparentWebView: Cannat access setLayerType(), must be API < 11", e);
		}
		
		
		this.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		this.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
	}
	
	@Override
	public void loadData(String data, String mimeType, String encoding) {
		super.loadData(data, mimeType, encoding);
		this.makeTransparent();
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data,
			String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		this.makeTransparent();
	}

	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
		this.makeTransparent();
	}
}
