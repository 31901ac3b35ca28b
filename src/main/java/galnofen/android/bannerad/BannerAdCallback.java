package galnofen.android.bannerad;

import galnofen.android.GalnofenException;
import galnofen.android.core.callback.GalnofenCallback;

public interface BannerAdCallback extends GalnofenCallback {
	/**
	 * A banner was asked for; load or fail follows.
	 */
	void onBannerAdInit(BannerAdEvent bannerAdEvent);

	/**
	 * The banner's view is in the response, not yet placed anywhere.
	 */
	void onBannerAdLoad(BannerAdEvent bannerAdEvent, BannerAdResponse response);

	void onBannerAdDismiss(BannerAdEvent bannerAdEvent);

	/**
	 * Also told by BannerAds itself, with a GalnofenException, when no BannerAdPlugin is available
	 * for the event.
	 */
	void onBannerAdFail(BannerAdEvent bannerAdEvent, GalnofenException exception);
}
