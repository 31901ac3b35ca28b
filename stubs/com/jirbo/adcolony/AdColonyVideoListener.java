/*
 * Stand-in for AdColony's video listener (ad service, no registry serves it).
 */
package com.jirbo.adcolony;

public interface AdColonyVideoListener {
	void onAdColonyVideoFinished();

	void onAdColonyVideoStarted();
}
