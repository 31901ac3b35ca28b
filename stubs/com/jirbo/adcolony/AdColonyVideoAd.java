/*
 * Stand-in for an AdColony video ad (ad service, no registry serves it): ready once its zone is
 * configured; showing it plays at once and ends, telling the listeners on the main thread.
 */
package com.jirbo.adcolony;

public class AdColonyVideoAd {
	private final String zoneId;

	public AdColonyVideoAd(String zoneId) {
		this.zoneId = zoneId;
	}

	public boolean isReady() {
		return AdColony.isConfigured() && AdColony.zones.contains(zoneId);
	}

	/**
	 * Shows no video here and always reports success with an amount of 1, whereas AdColony plays
	 * the zone's video and reports its configured reward.
	 */
	public void showV4VC(final AdColonyVideoListener listener) {
		AdColony.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				listener.onAdColonyVideoStarted();
				listener.onAdColonyVideoFinished();
				for (AdColonyV4VCListener v4vc : AdColony.v4vcListeners) {
					v4vc.onV4VCResult(true, zoneId, 1);
				}
			}
		});
	}
}
