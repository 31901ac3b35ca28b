package com.nativex.advertiser;

import android.content.Context;
import android.net.Uri;

import com.nativex.common.Log;
import com.nativex.common.ServerConfig;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.communication.requests.ActionTakenRequest;

/**
 * Reports the advertised app's runs, install referrer and actions to the server, which rewards
 * the offers they complete. appWasRun names the app the reports are about.
 */
public class AdvertiserManager {
	private static final String TRACKING_PATH = "PublicServices/AdvertiserTrackingApiRestV1.svc/";
	/**
	 * 0 until a run is reported; reportReferrer sends nothing while it is 0.
	 */
	private static int appId = 0;

	public static void initialize(Context context, boolean debug) {
		SharedPreferenceManager.initialize(context);
		if (debug) {
			Log.setEnabled(true);
		}
	}

	/**
	 * Reports that the app ran, and the install referrer if one arrived.
	 */
	public static void appWasRun(int runAppId) {
		// Set first: App/Run carries it and reportReferrer needs it non-zero.
		appId = runAppId;
		report("App/Run", "");
		reportReferrer();
	}

	/**
	 * Reports that the user took the app's action actionId.
	 */
	public static void actionTaken(int actionId) {
		report("Action/Taken", "&ActionId=" + actionId);
	}

	public static void release() {
		appId = 0;
		SharedPreferenceManager.release();
	}

	/**
	 * Sends the stored install referrer once the app is known to have run.
	 */
	static void reportReferrer() {
		// Called after a run and when the referrer arrives, so whichever comes second sends it;
		// the referrer stays stored, so each later run reports it again.
		if (appId != 0 && SharedPreferenceManager.isInitialized() && SharedPreferenceManager.getReferrer() != null) {
			report("App/Referral", "&Referrer=" + Uri.encode(SharedPreferenceManager.getReferrer()));
		}
	}

	private static void report(String path, String parameters) {
		if (!SharedPreferenceManager.isInitialized()) {
			Log.e("AdvertiserManager: not initialized, " + path + " not reported");
			return;
		}
		ActionTakenRequest request = new ActionTakenRequest();
		// For appId 7, base B gives B + TRACKING_PATH + "App/Run?AppId=7&DeviceId=" + the encoded
		// id.
		request.setUrl(ServerConfig.applyConfiguration(TRACKING_PATH + path + "?AppId=" + appId
				+ "&DeviceId=" + Uri.encode(SharedPreferenceManager.getDeviceId()) + parameters));
		ServerRequestManager.getInstance().sendReport(request);
	}
}
