/*
 * Stand-in for the AppDriver tracker (an ad service no registry serves): it records each call it
 * is given in calls, as "method arg...", and prints it.
 */
package net.adways.appdriver.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * No call goes to a server and any Context is ignored; where the AppDriver SDK reports to its
 * servers, this only prints and records.
 */
public class AppDriverTracker {
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	private static void record(String call) {
		System.out.println("AppDriverTracker " + call);
		calls.add(call);
	}

	public static void setRefresh(int refreshTime, String refreshUrl) {
		record("setRefresh " + refreshTime + " " + refreshUrl);
	}

	public static void setTestMode(boolean testMode) {
		record("setTestMode " + testMode);
	}

	public static void setVerboseMode(boolean verbose) {
		record("setVerboseMode " + verbose);
	}

	public static void requestAppDriver(Context context, int siteId, String siteKey) {
		record("requestAppDriver " + siteId + " " + siteKey);
	}

	public static void requestAppDriver(Context context, int siteId, String siteKey, int mode, String identifier) {
		record("requestAppDriver " + siteId + " " + siteKey + " " + mode + " " + identifier);
	}

	public static void actionComplete(Context context, String actionCode) {
		record("actionComplete " + actionCode);
	}

	public static void paymentComplete(String transactionId, String sku, float price, int quantity, String currency) {
		record("paymentComplete " + transactionId + " " + sku + " " + price + " " + quantity + " " + currency);
	}
}
