package galnofen.android.message;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Gets a plain Message, so only its source, cargo and attachment can be read.
 */
public interface UntypedMessageCallback extends GalnofenCallback {
	/**
	 * A message of no type, or of a type no handler is registered for, reached the game.
	 */
	void onUntypedMessageReceive(Message message);
}
