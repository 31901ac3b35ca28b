/*
 * Stand-in for the AdColony SDK (an ad service no registry serves): it keeps its configuration, and
 * the zones it was configured with have a video ready to show.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdColony {
	static final List<String> zones = new ArrayList<String>();
	static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();
	private static Activity activity;

	public static boolean isConfigured() {
		return activity != null;
	}

	public static void setDeviceID(String id) {
	}

	public static void configure(Activity host, String appVersion, String... ids) {
		activity = host;
		// the first id is the app's, the others are its zones
		zones.addAll(Arrays.asList(ids).subList(1, ids.length));
	}

	public static boolean isTablet() {
		return (activity.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		v4vcListeners.add(listener);
	}

	/**
	 * An empty body here, whereas the AdColony SDK pauses itself along with the host activity.
	 */
	public static void pause() {
	}

	public static void resume(Activity host) {
		activity = host;
	}

	static Activity getActivity() {
		return activity;
	}
}
