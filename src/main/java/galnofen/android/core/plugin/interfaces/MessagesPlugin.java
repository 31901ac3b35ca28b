package galnofen.android.core.plugin.interfaces;

/**
 * A plugin that can fetch messages waiting for the game from its service.
 */
public interface MessagesPlugin {
	/**
	 * Returns nothing, so any messages found are not handed back to the caller.
	 */
	void checkMessages();
}
