package galnofen.android.core.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import galnofen.android.util.UUIDGenerator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ids of this install and device: an install id made on the first start and kept, the
 * ANDROID_ID, and the telephony device id (IMEI/MEID) where the system gives it.
 */
public class DeviceId {
	private static final String PREFERENCES = "galnofen.deviceid";
	private static final String KEY_INSTALL_ID = "installId";
	private final String installId;
	private final String androidId;
	private final String telephonyDeviceId;

	public DeviceId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String id = preferences.getString(KEY_INSTALL_ID, null);
		// Made once and kept until the app's data is cleared, which gives a new one.
		if (id == null) {
			id = UUIDGenerator.generateSecureUUID();
			preferences.edit().putString(KEY_INSTALL_ID, id).commit();
		}
		installId = id;
		// Read anew on every start, not kept in preferences.
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String telephony;
		// Any failure, such as lacking the phone-state permission, leaves this null.
		try {
			telephony = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			telephony = null;
		}
		telephonyDeviceId = telephony;
	}

	public String getInstallId() {
		return installId;
	}

	public String getAndroidId() {
		return androidId;
	}

	/**
	 * Null where the system does not give it.
	 */
	public String getTeleponyDeviceId() {
		return telephonyDeviceId;
	}

	public JSONObject getJson() {
		// Putting a null value removes the key, so an id that is null is left out of the JSON.
		JSONObject json = new JSONObject();
		try {
			json.put("installId", installId);
			json.put("androidId", androidId);
			json.put("telephonyDeviceId", telephonyDeviceId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}
}
