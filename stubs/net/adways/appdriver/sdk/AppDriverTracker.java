/*
 * Stand-in for the AppDriver tracker (an ad service no registry serves): it records each call it
 * is given in calls, as "method arg...".
 */
package net.adways.appdriver.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppDriverTracker {
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	public static void setRefresh(int refreshTime, String refreshUrl) {
		calls.add("setRefresh " + refreshTime + " " + refreshUrl);
	}

	public static void setTestMode(boolean testMode) {
		calls.add("setTestMode " + testMode);
	}

	public static void setVerboseMode(boolean verbose) {
		calls.add("setVerboseMode " + verbose);
	}

	public static void requestAppDriver(Context context, int siteId, String siteKey) {
		calls.add("requestAppDriver " + siteId + " " + siteKey);
	}

	public static void requestAppDriver(Context context, int siteId, String siteKey, int mode, String identifier) {
		calls.add("requestAppDriver " + siteId + " " + siteKey + " " + mode + " " + identifier);
	}

	public static void actionComplete(Context context, String actionCode) {
		calls.add("actionComplete " + actionCode);
	}

	public static void paymentComplete(String transactionId, String sku, float price, int quantity, String currency) {
		calls.add("paymentComplete " + transactionId + " " + sku + " " + price + " " + quantity + " " + currency);
	}
}
