/*
 * Callback that gets a single success flag when some work completes.
 */
package com.nativex.monetization.listeners;

public interface ResponseListener {
	public void onComplete(boolean success);
}
