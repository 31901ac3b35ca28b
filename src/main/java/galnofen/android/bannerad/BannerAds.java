package galnofen.android.bannerad;

import android.app.Activity;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.bannerad.impl.plugin.interfaces.BannerAdPlugin;

import org.json.JSONObject;

/**
 * Banner ads. Callbacks go to the BannerAdCallbacks on the event's channel, the default channel
 * and the system channel.
 */
public class BannerAds {

	/**
	 * Loads a banner for the event on the main thread: onBannerAdInit, then the first available
	 * BannerAdPlugin loads it (onBannerAdLoad or onBannerAdFail), or onBannerAdFail when none is.
	 *
	 * @param cargo the game's JSON, handed back in the callbacks' event
	 */
	public static void loadBannerAd(String event, JSONObject cargo, final Activity activity) {
		// Built on the caller's thread, before the post, so event and cargo are fixed at the time
		// of the call.
		final BannerAdEvent bannerAdEvent = new BannerAdEvent(event, cargo);
		final Galnofen galnofen = Galnofen.getInstance();
		// Posted to the main-thread handler, so the callbacks and plugins run on the main thread
		// whatever thread calls this.
		galnofen.getGalnofenServices().getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Looked up once per load and handed to the plugin, so init, load and fail all go
				// to the same callback.
				BannerAdCallback callback = callback(bannerAdEvent.getEvent());
				callback.onBannerAdInit(bannerAdEvent);
				for (BannerAdPlugin plugin : galnofen.getPluginManager().getPlugins(BannerAdPlugin.class)) {
					if (plugin.isAvailable(bannerAdEvent)) {
						plugin.loadBannerAd(bannerAdEvent, activity, callback);
						// Only the first available plugin loads; the later ones are not asked.
						return;
					}
				}
				callback.onBannerAdFail(bannerAdEvent, new GalnofenException("no banner ad available for " + bannerAdEvent.getEvent()));
			}
		});
	}

	private static BannerAdCallback callback(String event) {
		return Galnofen.getInstance().getGalnofenServices().getCallbackCenter().getCallbackOfEvent(BannerAdCallback.class, event);
	}
}
