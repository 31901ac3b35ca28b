package galnofen.android.appevent;

import android.app.Activity;

import java.util.Map;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Added through Galnofen.addCallback to receive the game's reported events.
 */
public interface AppEventCallback extends GalnofenCallback {
	/**
	 * The game reported an event; args is null when it gave none.
	 */
	void onEvent(String eventName, Map<String, String> args, Activity activity);
}
