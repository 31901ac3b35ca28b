package galnofen.android.appevent.impl;

import java.util.HashMap;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Told of each in-app purchase and restore the virtual store makes, so that trackers can report
 * them.
 */
public interface TrackIapCallback extends GalnofenCallback {
	void onPurchaseEventRequest(TrackIapInfo info);

	void onPurchaseEventComplete(TrackIapInfo info);

	void onPurchaseEventCancel(TrackIapInfo info);

	void onPurchaseEventFail(TrackIapInfo info, HashMap<String, String> options);

	void onRestoreEventRequest();

	void onRestoreEventComplete(HashMap<String, String> purchases);

	void onRestoreEventFail(HashMap<String, String> options);
}
