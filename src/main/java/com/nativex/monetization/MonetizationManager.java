package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;

import com.nativex.common.Log;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.listeners.CurrencyListenerV1;
import com.nativex.monetization.listeners.OnSDKResult;
import com.nativex.monetization.manager.ManagementService;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.manager.SharedPreferenceManager;

/**
 * The monetization SDK's entry point. Call initialize first and open a session with createSession;
 * every feature needs the session. Features answer through the OnSDKResult listener with
 * SDKResult.TYPE_* action codes: ACTION_COMPLETE or ACTION_FAILED ends each.
 */
public class MonetizationManager {

	public static void initialize(Context context, ApplicationInputs inputs) {
		// The shared data gets the application context, not the caller's.
		MonetizationSharedDataManager.initialize(context.getApplicationContext(), inputs);
		// Constructed only for what its constructor does; the instance is not kept.
		new SharedPreferenceManager(context);
	}

	public static void enableLogging(boolean enable) {
		// Sets the same flag that AdvertiserManager.initialize sets in debug.
		Log.setEnabled(enable);
	}

	public static void setSDKResultListener(OnSDKResult listener) {
		MonetizationSharedDataManager.setSDKResultListener(listener);
	}

	public static void createSession() {
		SessionManager.createSession();
	}

	public static void endSession() {
		SessionManager.endSession();
	}

	/**
	 * Moves what the device has earned to the app and hands it to listener.
	 */
	public static void redeemCurrency(Activity activity, CurrencyListenerV1 listener, boolean showDialog) {
		// Every feature goes through the one ServerRequestManager instance.
		ServerRequestManager.getInstance().redeemCurrency(activity, listener, showDialog);
	}

	/**
	 * Shows the featured offer; results come as SDKResult.TYPE_FEATURED_ALERT.
	 */
	public static void showFeaturedOfferDialog(Activity activity) {
		ServerRequestManager.getInstance().getFeaturedOffer(activity);
	}

	/**
	 * Shows the web offer wall; results come as SDKResult.TYPE_WEB_OFFERWALL.
	 */
	public static void showWebOfferWall() {
		ServerRequestManager.getInstance().showWebOfferwall();
	}

	/**
	 * Drops the SDK's state; initialize has to run again before further use.
	 */
	public static void release() {
		ManagementService.release();
		SharedPreferenceManager.release();
		MonetizationSharedDataManager.release();
	}
}
