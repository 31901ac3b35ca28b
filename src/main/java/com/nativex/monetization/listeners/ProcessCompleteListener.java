/*
 * Reports whether a background process, such as an offer download, succeeded or failed.
 */
package com.nativex.monetization.listeners;

public interface ProcessCompleteListener {
	public void onSuccess();

	public void onFailure();
}
