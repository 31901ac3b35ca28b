package galnofen.android.bannerad.impl.plugin.interfaces;

import android.app.Activity;

import galnofen.android.bannerad.BannerAdCallback;
import galnofen.android.bannerad.BannerAdEvent;

/**
 * A plugin that serves banner ads. The SDK asks the plugins in the order they were created; the
 * first available one loads the banner and reports onBannerAdLoad or onBannerAdFail to the
 * callback, on the main thread.
 */
public interface BannerAdPlugin {
	/**
	 * Asked on the main thread, plugin by plugin, until one returns true; only that one gets
	 * loadBannerAd.
	 */
	boolean isAvailable(BannerAdEvent event);

	void loadBannerAd(BannerAdEvent event, Activity activity, BannerAdCallback callback);
}
