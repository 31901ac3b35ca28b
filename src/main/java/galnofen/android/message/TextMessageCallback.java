package galnofen.android.message;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Gets the message as a TextMessage, whose texts are read by key.
 */
public interface TextMessageCallback extends GalnofenCallback {
	/**
	 * A message of type "text" reached the game.
	 */
	void onTextMessageReceive(TextMessage textMessage);
}
