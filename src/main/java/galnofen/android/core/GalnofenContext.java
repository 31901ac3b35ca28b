package galnofen.android.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.Locale;

import galnofen.android.core.services.AppTracker;
import galnofen.android.core.services.DeviceId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app as the SDK sees it: the Android context, the settings, the device and install records.
 */
public class GalnofenContext {
	private final Context context;
	private final JSONObject settings;
	private final AppTracker appTracker;
	private final DeviceId deviceId;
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
	 * The device ids with the device's model, system, language and the app's version.
	 */
	public JSONObject getDeviceJson() {
		JSONObject json = deviceId.getJson();
		try {
			json.put("manufacturer", Build.MANUFACTURER);
			json.put("model", Build.MODEL);
			json.put("os", "android");
			json.put("osVersion", Build.VERSION.RELEASE);
			json.put("language", Locale.getDefault().getLanguage());
			json.put("packageName", context.getPackageName());
			json.put("appVersion", appTracker.getAppVersion());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	public boolean isOnline() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * Null when the Wi-Fi address cannot be read.
	 */
	public String getMacAddress() {
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}
}
