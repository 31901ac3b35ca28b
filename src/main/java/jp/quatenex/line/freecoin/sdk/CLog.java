/*
 * Gates Android logging behind two static switches under one fixed tag. d, e, i and w write only
 * when both the debug and test switches are on, while ld and le need only the debug switch. Both
 * switches start false, so nothing is logged until showLog (and, for the test-gated methods,
 * showTestLog) turns them on.
 */
package jp.quatenex.line.freecoin.sdk;

import android.util.Log;

/**
 * @note logging level
 * e : warning showing a possible error
 * i : showing normal processing
 * w : warning irregular situation
 * d : debug only
 */

public class CLog {
	/**
	 * Turned on by showLog, which LineTracker.showLog forwards to.
	 */
	private static boolean isDebug = false;
	private static boolean isTest = false;
	private static final String TAG = "LineFreeCoinSdk";

	public static void d(String msg) {
    	if (isDebug && isTest) {
    		Log.d(TAG, msg);
    	}
    }

	public static void e(String msg) {
    	if (isDebug && isTest) {
    		Log.e(TAG, msg);
    	}
    }

	public static void i(String msg) {
    	if (isDebug && isTest) {
    		Log.i(TAG, msg);
    	}
    }

	public static void ld(String msg) {
    	if (isDebug) {
    		Log.d(TAG, msg);
    	}
    }

	public static void le(String msg) {
    	if (isDebug) {
    		Log.d(TAG, msg);
    	}
    }

	public static void showLog(boolean debug){
    	isDebug = debug;
    }

	public static void showTestLog(boolean test){
    	isTest = test;
    }

	public static void w(String msg) {
    	if (isDebug && isTest) {
    		Log.w(TAG, msg);
    	}
    }

}
