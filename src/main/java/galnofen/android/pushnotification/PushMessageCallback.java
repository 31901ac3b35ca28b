package galnofen.android.pushnotification;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Told of the push messages that reach the game, one call per message.
 */
public interface PushMessageCallback extends GalnofenCallback {
	/**
	 * A push reached the game (at once while it is in front, else when its notification opens it).
	 */
	void onPushMessageReceive(PushMessage pushMessage);
}
