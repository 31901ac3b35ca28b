/*
 * Carries one app-version check result, namely whether the update is critical and a store URL, and
 * opens that URL in a viewing activity when the device can handle it.
 */
package galnofen.android.appversioncheck;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

import galnofen.android.util.Logger;

@SuppressWarnings("serial")
public class NewAppVersion implements Serializable {
	private boolean isCriticalUpdate;
	private String appStoreUrl;
	private static final Logger log = new Logger(NewAppVersion.class);
	private Context context;

	public NewAppVersion(boolean isCriticalUpdate, String appStoreUrl,
			Context c) {
		this.isCriticalUpdate = isCriticalUpdate;
		this.appStoreUrl = appStoreUrl;
		this.context = c;
	}

	/**
	 * A URL whose lowercased form starts with http is accepted without a check; other schemes pass
	 * only if at least one installed activity answers a VIEW intent for them. That query uses the
	 * constructor's context, not the one given to gotoAppStore.
	 */
	private boolean isUrlValid(String url) {
		if (url.toLowerCase().startsWith("http"))
			return true;
		else {
			Intent goTo = new Intent(Intent.ACTION_VIEW);
			goTo.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			goTo.setData(Uri.parse(url));
			if (context.getPackageManager().queryIntentActivities(goTo, 0)
					.size() < 1)
				return false;
			return true;
		}
	}

	/**
	 * An unhandled URL or any exception is only logged, and nothing is thrown to the caller.
	 */
	public void gotoAppStore(Context context) {
		try {
			if (isUrlValid(appStoreUrl))
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(appStoreUrl)));
			else
				log.d("Fail to go App Store");
		} catch (Exception e) {
			log.d(e);
		}
	}

	public boolean isCriticalUpdate() {
		return isCriticalUpdate;
	}
}
