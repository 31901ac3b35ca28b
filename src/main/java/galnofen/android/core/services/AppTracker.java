/*
 * The constructor reads the stored version history and fixes the upgrade flag once. It then
 * appends the running version and stamps the first-start time if none is stored, committing both
 * together. The install time and ack are read from preferences on each call, while the upgrade
 * flag stays fixed for the object's life.
 */
package galnofen.android.core.services;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps, across starts, when the app was first started, whether the server acknowledged that
 * install, and the app versions seen, oldest first. A start with another version than the last one
 * seen is an upgrade.
 */
public class AppTracker {
	private static final String PREFERENCES = "galnofen.apptracker";
	private static final String KEY_INSTALL_TS = "newInstallTs";
	private static final String KEY_INSTALL_ACK = "newInstallAck";
	private static final String KEY_VERSIONS = "appVersions";
	private final SharedPreferences preferences;
	private final String appVersion;
	private final boolean appUpgrade;

	public AppTracker(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String version;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			version = null;
		}
		// A version name that cannot be read becomes an empty string, which is still compared and
		// recorded.
		appVersion = version == null ? "" : version;
		JSONArray versions = getAppVersionHistory();
		// With an empty history, optString(-1, null) gives null, so a first start is not an
		// upgrade.
		String last = versions.optString(versions.length() - 1, null);
		// With history ["1.0"] and "1.1" running, this is true and the history becomes
		// ["1.0","1.1"]. Running "1.0" again gives false and appends nothing.
		appUpgrade = last != null && !last.equals(appVersion);
		SharedPreferences.Editor editor = preferences.edit();
		if (!preferences.contains(KEY_INSTALL_TS)) {
			editor.putLong(KEY_INSTALL_TS, System.currentTimeMillis());
		}
		// Only a change from the last entry is appended, so going back gives ["1.0","1.1","1.0"].
		if (!appVersion.equals(last)) {
			editor.putString(KEY_VERSIONS, versions.put(appVersion).toString());
		}
		// commit writes synchronously, so both values are stored before the constructor returns.
		editor.commit();
	}

	public long getNewInstallTs() {
		return preferences.getLong(KEY_INSTALL_TS, 0);
	}

	public boolean isNewInstallAck() {
		return preferences.getBoolean(KEY_INSTALL_ACK, false);
	}

	public void setNewInstallAck(boolean ack) {
		preferences.edit().putBoolean(KEY_INSTALL_ACK, ack).commit();
	}

	public boolean isAppUpgrade() {
		return appUpgrade;
	}

	public JSONArray getAppVersionHistory() {
		try {
			return new JSONArray(preferences.getString(KEY_VERSIONS, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/**
	 * The running app's version name.
	 */
	public String getAppVersion() {
		return appVersion;
	}
}
