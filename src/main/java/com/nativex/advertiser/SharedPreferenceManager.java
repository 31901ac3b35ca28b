package com.nativex.advertiser;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The advertiser's own preferences: the id this device reports under and the install referrer.
 */
public class SharedPreferenceManager {
	public static final String sharedPrefsIdentifier = "com.nativex.advertiser";
	public static final String DEVICE_ID = "DeviceId";
	public static final String REFERRER = "Referrer";

	/**
	 * Set and cleared together; isInitialized looks only at sharedPreferences.
	 */
	private static Context context = null;
	private static SharedPreferences sharedPreferences = null;

	/**
	 * Only the first call after a release opens the file.
	 */
	public static void initialize(Context appContext) {
		if (sharedPreferences == null) {
			// The application's context is kept, not the caller's.
			context = appContext.getApplicationContext();
			sharedPreferences = context.getSharedPreferences(sharedPrefsIdentifier, Context.MODE_PRIVATE);
		}
	}

	public static void release() {
		sharedPreferences = null;
		context = null;
	}

	public static boolean isInitialized() {
		return sharedPreferences != null;
	}

	static Context getContext() {
		return context;
	}

	/**
	 * The device's id is made on first use and kept from then on.
	 */
	public static synchronized String getDeviceId() {
		// Needs initialize first; before it, and after release, sharedPreferences is null.
		String id = sharedPreferences.getString(DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// synchronized so two first calls cannot make two ids; commit writes before the id is
			// returned.
			sharedPreferences.edit().putString(DEVICE_ID, id).commit();
		}
		return id;
	}

	public static String getReferrer() {
		return sharedPreferences.getString(REFERRER, null);
	}

	public static void storeReferrer(String referrer) {
		sharedPreferences.edit().putString(REFERRER, referrer).commit();
	}
}
