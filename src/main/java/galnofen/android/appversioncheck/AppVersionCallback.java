package galnofen.android.appversioncheck;

import galnofen.android.core.callback.GalnofenCallback;

public interface AppVersionCallback extends GalnofenCallback {
	/**
	 * The server knows a newer version of the app than the one running.
	 */
	void onNewAppVersionAvailable(NewAppVersion newAppVersion);
}
