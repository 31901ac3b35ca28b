package galnofen.android.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import galnofen.android.core.services.AppTracker;
import galnofen.android.core.services.DeviceId;

import org.json.JSONObject;

/**
 * The app as the SDK sees it: the Android context, the settings, the device and install records.
 */
public class GalnofenContext {
	private final Context context;
	private final JSONObject settings;
	private final AppTracker appTracker;
	private final DeviceId deviceId;
	/**
	 * volatile, so a write on one thread is seen by readers on other threads.
	 */
	private volatile boolean applicationAuthorized;

	public GalnofenContext(Context context, JSONObject settings, AppTracker appTracker, DeviceId deviceId) {
		this.context = context;
		this.settings = settings;
		this.appTracker = appTracker;
		this.deviceId = deviceId;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * The settings the SDK was booted with (galnofen_settings.json and what the launch merged over
	 * it).
	 */
	public JSONObject getSettings() {
		return settings;
	}

	public String getApiKey() {
		// An empty string, never null, when the settings have no apiKey; requests then carry an
		// empty key.
		return settings.optString("apiKey", "");
	}

	/**
	 * True once the server has accepted the app's init.
	 */
	public boolean isApplicationAuthorized() {
		return applicationAuthorized;
	}

	public void setApplicationAuthorized(boolean applicationAuthorized) {
		this.applicationAuthorized = applicationAuthorized;
	}

	public long getNewInstallTs() {
		return appTracker.getNewInstallTs();
	}

	public DeviceId getDeviceId() {
		return deviceId;
	}

	/**
	 * The device's ids, sent in init's header.
	 */
	public JSONObject getDeviceJson() {
		return deviceId.getJson();
	}

	public boolean isOnline() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The manager may be null; no active network and a network not yet connected both count as
		// offline.
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * Null when the Wi-Fi address cannot be read.
	 */
	public String getMacAddress() {
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// Any exception here, for example a missing Wi-Fi service or connection info, yields
			// null.
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}
}
