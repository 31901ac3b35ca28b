package galnofen.android.core.callback;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import galnofen.android.core.plugin.callbacks.CallbackChangeCallback;
import galnofen.android.util.Logger;

/**
 * Keeps the callbacks on their channels and hands out proxies that call them. Adding and removing
 * tell every registered {@link CallbackChangeCallback}.
 */
public class CallbackCenter {
	private static final Logger logger = new Logger(CallbackCenter.class);
	private final ChannelManager channelManager = new ChannelManager();

	public Channel getChannel(String name) {
		return channelManager.getChannel(name);
	}

	public ChannelManager getChannelManager() {
		return channelManager;
	}

	/**
	 * No channel names means the default channel.
	 */
	private List<Channel> channels(String... names) {
		List<Channel> channels = new ArrayList<Channel>();
		// Null or no names mean the default channel only, unlike removeCallback, which then means
		// every channel.
		if (names == null || names.length == 0) {
			channels.add(channelManager.getDefaultChannel());
		} else {
			for (String name : names) {
				channels.add(channelManager.getChannel(name));
			}
		}
		return channels;
	}

	/**
	 * Adds the callback to the named channels, or to the default one when none is named.
	 */
	public void addCallback(GalnofenCallback callback, String... channelNames) {
		add(callback, channels(channelNames));
	}

	/**
	 * Like addCallback, but first removes from those channels every callback that shares one of
	 * this callback's interfaces.
	 */
	public void setCallback(GalnofenCallback callback, String... channelNames) {
		List<Channel> channels = channels(channelNames);
		Set<GalnofenCallback> removed = new LinkedHashSet<GalnofenCallback>();
		for (Channel channel : channels) {
			// A copy-on-write list iterates a snapshot, so removing inside this loop is allowed.
			for (GalnofenCallback old : channel.callbacks) {
				// The set keeps each removed callback once, even if it sat on several channels.
				if (sharesInterface(old, callback) && channel.callbacks.remove(old)) {
					removed.add(old);
				}
			}
		}
		// Listeners hear of the removals before the add, each removed callback once.
		for (GalnofenCallback old : removed) {
			notifyRemove(old);
		}
		add(callback, channels);
	}

	/**
	 * Removes the callback from the named channels, or from every channel when none is named.
	 */
	public void removeCallback(GalnofenCallback callback, String... channelNames) {
		// With no names, removal covers every channel, the default and system ones included.
		remove(callback, channelNames == null || channelNames.length == 0 ? channelManager.getChannels()
				: channels(channelNames));
	}

	public void addCallbackToSystemChannel(GalnofenCallback callback) {
		add(callback, Arrays.asList(channelManager.getSystemChannel()));
	}

	public void removeCallbackOnSystemChannel(GalnofenCallback callback) {
		remove(callback, Arrays.asList(channelManager.getSystemChannel()));
	}

	private void add(GalnofenCallback callback, List<Channel> channels) {
		for (Channel channel : channels) {
			// A callback is held at most once per channel.
			if (!channel.callbacks.contains(callback)) {
				channel.callbacks.add(callback);
			}
		}
		// Listeners are told even when the callback already sat on every channel.
		getCallback(CallbackChangeCallback.class).onCallbackAdd(callback);
	}

	private void remove(GalnofenCallback callback, List<Channel> channels) {
		boolean removed = false;
		for (Channel channel : channels) {
			removed |= channel.callbacks.remove(callback);
		}
		// Only a callback actually found on some channel is reported as removed.
		if (removed) {
			notifyRemove(callback);
		}
	}

	private void notifyRemove(GalnofenCallback callback) {
		getCallback(CallbackChangeCallback.class).onCallbackRemove(callback);
	}

	private static boolean sharesInterface(GalnofenCallback a, GalnofenCallback b) {
		// Walks b's class and its superclasses. Only interfaces a class lists directly count, not
		// the interfaces those extend.
		for (Class<?> type = b.getClass(); type != null; type = type.getSuperclass()) {
			for (Class<?> face : type.getInterfaces()) {
				// The marker itself is skipped; otherwise every callback would match and
				// setCallback would empty the channels.
				if (face != GalnofenCallback.class && GalnofenCallback.class.isAssignableFrom(face) && face.isInstance(a)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when a callback of that type is on any channel.
	 */
	public boolean hasCallback(Class<?> type) {
		return !collect(type, channelManager.getChannels()).isEmpty();
	}

	/**
	 * Returns a proxy of the interface that calls, in channel order and once each, every callback
	 * implementing it on the given channels (on every channel when none is given), at the time of
	 * the call. With no such callback a call does nothing; a callback that throws is logged and
	 * the others still run. Never null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getCallback(final Class<T> type, final Channel... channels) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// Object's methods are answered by the proxy itself. Equality and hash go by
				// identity, and toString gives a fixed text.
				if (method.getDeclaringClass() == Object.class) {
					if (method.getName().equals("equals")) {
						return proxy == args[0];
					}
					return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "callbacks of " + type.getName();
				}
				// Channels are read on each call, so callbacks added after the proxy was made are
				// reached.
				List<Channel> targets = channels.length == 0 ? channelManager.getChannels() : Arrays.asList(channels);
				// The set drops duplicates, so a callback on several channels runs once.
				for (Object callback : collect(type, targets)) {
					try {
						method.invoke(callback, args);
					} catch (InvocationTargetException e) {
						logger.e("callback failed: " + method.getName(), e.getCause());
					}
				}
				// The caller gets zero, false or null, never a callback's result.
				return defaultValue(method.getReturnType());
			}
		});
	}

	/**
	 * The callbacks of an event: those on the event's channel, the default and the system channel.
	 */
	public <T> T getCallbackOfEvent(Class<T> type, String event) {
		// getChannel creates the event's channel if it does not exist yet. Default and system
		// callbacks hear every event.
		return getCallback(type, getChannel(event), channelManager.getDefaultChannel(), channelManager.getSystemChannel());
	}

	public <T> T getCallbackOnSystemChannel(Class<T> type) {
		return getCallback(type, channelManager.getSystemChannel());
	}

	private static Set<Object> collect(Class<?> type, List<Channel> channels) {
		Set<Object> found = new LinkedHashSet<Object>();
		for (Channel channel : channels) {
			for (GalnofenCallback callback : channel.callbacks) {
				if (type.isInstance(callback)) {
					found.add(callback);
				}
			}
		}
		return found;
	}

	/**
	 * The zero of a primitive return type (a new array's first element), null otherwise.
	 */
	private static Object defaultValue(Class<?> type) {
		// Primitive arrays start zeroed: int.class gives Integer 0, boolean.class gives
		// Boolean.FALSE. void gets null.
		return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
	}
}
