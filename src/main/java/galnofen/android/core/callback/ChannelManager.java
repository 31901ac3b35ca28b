package galnofen.android.core.callback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the named channels, created on first use, and the default and system channels, which no
 * name reaches: the default one takes callbacks added without a channel, the system one the SDK's
 * own (plugins, for example).
 */
public class ChannelManager {
	private final ConcurrentHashMap<String, Channel> channels = new ConcurrentHashMap<String, Channel>();
	private final Channel defaultChannel = new Channel("(default)");
	private final Channel systemChannel = new Channel("(system)");

	public Channel getChannel(String name) {
		Channel channel = channels.get(name);
		if (channel == null) {
			// putIfAbsent and the second get make racing callers share one channel instead of each
			// keeping its own.
			channels.putIfAbsent(name, new Channel(name));
			channel = channels.get(name);
		}
		return channel;
	}

	public Channel getDefaultChannel() {
		return defaultChannel;
	}

	public Channel getSystemChannel() {
		return systemChannel;
	}

	/**
	 * Every channel: the default, the named ones, then the system channel.
	 */
	List<Channel> getChannels() {
		List<Channel> all = new ArrayList<Channel>();
		all.add(defaultChannel);
		// Named channels come in the map's order, which is not their creation order.
		all.addAll(channels.values());
		all.add(systemChannel);
		return all;
	}
}
