/*
 * Handles a broadcast carrying a "referrer" string extra and passes the outcome to the LineTracker
 * singleton's setReferrer. setReferrer stores the value and releases any conversion thread waiting
 * for a referrer.
 */
package jp.quatenex.line.freecoin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @note get referrer from install_referrer action and set it to shared preferences.
 */
public class LineFreeCoinReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final String referrer = intent.getStringExtra("referrer");
		// A null value or one without the expected prefix is stored as the "no_referrer" marker,
		// which makes the tracker cancel all sending.
		if (referrer != null && referrer.startsWith("LINE")){
			CLog.ld("Referrer received. Valid value:"+referrer);
			CLog.d("ReferrerReceiver.onReceive: setReferrer");
			LineTracker.getInstance().setReferrer(referrer,context);
		} else {
			CLog.ld("Referrer received. Invalid value:"+referrer);
			CLog.d("ReferrerReceiver.onReceive: NO_REFERRER");
			LineTracker.getInstance().setReferrer("no_referrer",context);

		}
	}
}
