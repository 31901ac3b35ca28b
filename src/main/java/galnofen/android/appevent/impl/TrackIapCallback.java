package galnofen.android.appevent.impl;

import java.util.HashMap;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * The steps of the store's purchases and restores, told to the plugins on the system channel so
 * that they can track them.
 */
public interface TrackIapCallback extends GalnofenCallback {
	/**
	 * Called on the system channel's callbacks, where the plugins track the purchase steps.
	 */
	void onPurchaseEventRequest(TrackIapInfo info);

	void onPurchaseEventComplete(TrackIapInfo info);

	void onPurchaseEventCancel(TrackIapInfo info);

	void onPurchaseEventFail(TrackIapInfo info, HashMap<String, String> options);

	void onRestoreEventRequest();

	void onRestoreEventComplete(HashMap<String, String> purchases);

	void onRestoreEventFail(HashMap<String, String> options);
}
