package com.nativex.monetization.manager;

import android.content.Context;

import com.nativex.monetization.ApplicationInputs;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.OnSDKResult;

/**
 * What MonetizationManager was given: the app's context and details, and the listener for SDK
 * results.
 */
public class MonetizationSharedDataManager {
	private static Context context = null;
	private static ApplicationInputs applicationInputs = null;
	private static OnSDKResult onSDKResult = null;

	/**
	 * The listener is left alone, so one set before initialize survives it; release clears all
	 * three.
	 */
	public static void initialize(Context appContext, ApplicationInputs inputs) {
		context = appContext;
		applicationInputs = inputs;
	}

	public static void release() {
		context = null;
		applicationInputs = null;
		onSDKResult = null;
	}

	public static Context getContext() {
		return context;
	}

	public static ApplicationInputs getApplicationInputs() {
		return applicationInputs;
	}

	/**
	 * Null rather than an exception before initialize or after release.
	 */
	public static String getApplicationName() {
		return applicationInputs == null ? null : applicationInputs.getApplicationName();
	}

	public static void setSDKResultListener(OnSDKResult listener) {
		onSDKResult = listener;
	}

	/**
	 * Hands a result to the app's listener; without one the result is dropped.
	 */
	public static void fireOnSDKResult(SDKResult result, Integer actionType) {
		if (onSDKResult != null) {
			onSDKResult.onResult(result, actionType);
		}
	}
}
