package com.nativex.monetization.listeners;

import com.nativex.monetization.enums.SDKResult;

/**
 * Told what became of each SDK action, keyed by its action type.
 */
public interface OnSDKResult {
	/**
	 * @param result what became of the action.
	 * @param actionType one of the SDKResult.TYPE_* codes.
	 */
	public void onResult(SDKResult result, Integer actionType);
}
