/*
 * Stand-in for AdColony's rewarded-video listener (ad service, no registry serves it).
 */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
	void onV4VCResult(boolean success, String name, int amount);
}
