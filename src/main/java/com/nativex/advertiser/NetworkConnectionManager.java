package com.nativex.advertiser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * A lazily made singleton that keeps no state; the connection is read anew on every call.
 */
public class NetworkConnectionManager {
	private static NetworkConnectionManager instance = null;

	public static synchronized NetworkConnectionManager getInstance() {
		if (instance == null) {
			instance = new NetworkConnectionManager();
		}
		return instance;
	}

	/**
	 * @return true while the device has a network connection; false also before the SDK has a
	 * context.
	 */
	public boolean isConnected() {
		Context context = SharedPreferenceManager.getContext();
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null while the device has no active network.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
