/*
 * Mutable holder whose getBannerAdView returns null until setBannerAdView stores a view.
 */
package galnofen.android.bannerad;

import android.view.View;

/**
 * Holds a loaded banner's view.
 */
public class BannerAdResponse {
	private View bannerAdView;

	public View getBannerAdView() {
		return bannerAdView;
	}

	public void setBannerAdView(View bannerAdView) {
		this.bannerAdView = bannerAdView;
	}
}
