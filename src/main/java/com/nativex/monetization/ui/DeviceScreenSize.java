package com.nativex.monetization.ui;

import android.content.Context;
import android.content.res.Configuration;

import com.nativex.monetization.manager.MonetizationSharedDataManager;

/**
 * The size class of the device's screen.
 */
public class DeviceScreenSize {
	public enum SCREEN_SIZE { SMALL, NORMAL, LARGE, XLARGE }

	public SCREEN_SIZE getSize() {
		return getDeviceScreenSize();
	}

	/**
	 * @return the device's size class; NORMAL before the SDK has a context.
	 */
	public static SCREEN_SIZE getDeviceScreenSize() {
		Context context = MonetizationSharedDataManager.getContext();
		if (context == null) {
			return SCREEN_SIZE.NORMAL;
		}
		// The mask keeps only the size bits, since screenLayout also carries other layout flags.
		switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				return SCREEN_SIZE.SMALL;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				return SCREEN_SIZE.LARGE;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				return SCREEN_SIZE.XLARGE;
			// NORMAL also covers an undefined size and any value not listed above.
			default:
				return SCREEN_SIZE.NORMAL;
		}
	}
}
