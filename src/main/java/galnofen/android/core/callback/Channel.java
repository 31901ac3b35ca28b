package galnofen.android.core.callback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named list of callbacks, in the order they were added. Unity's events, a plugin's owner name,
 * the default and the system channel are channels.
 */
public class Channel {
	private final String name;
	/**
	 * Copy-on-write, so proxies can iterate while callbacks are added or removed. Package access
	 * lets CallbackCenter change it.
	 */
	final List<GalnofenCallback> callbacks = new CopyOnWriteArrayList<GalnofenCallback>();

	Channel(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "Channel " + name + " " + callbacks;
	}
}
