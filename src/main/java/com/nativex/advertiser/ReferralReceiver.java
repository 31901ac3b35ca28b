package com.nativex.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the install referrer broadcast: the referrer is kept and reported once the app runs.
 */
public class ReferralReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		// A broadcast without a referrer is ignored.
		if (referrer != null) {
			// The receiver can run before the app has initialized; when the file is already open
			// this changes nothing.
			SharedPreferenceManager.initialize(context);
			SharedPreferenceManager.storeReferrer(referrer);
			AdvertiserManager.reportReferrer();
		}
	}
}
