package com.nativex.monetization.nonreward;

import android.content.Context;
import android.util.AttributeSet;

import com.nativex.monetization.enums.SDKResult;

/**
 * A non-reward interstitial page; its links go to the store like every NonRewardWebView's.
 */
public class Interstitial extends NonRewardWebView {
	public Interstitial(Context context) {
		super(context);
		// Every constructor sets the type, whichever one the view is built or inflated with.
		setType(SDKResult.TYPE_INTERSTITIAL);
	}

	public Interstitial(Context context, AttributeSet attrs) {
		super(context, attrs);
		setType(SDKResult.TYPE_INTERSTITIAL);
	}

	public Interstitial(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setType(SDKResult.TYPE_INTERSTITIAL);
	}
}
