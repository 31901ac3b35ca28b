package galnofen.android.core.callback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import galnofen.android.util.Logger;

/**
 * Records calls of a callback interface made while nobody listens, and replays them, in order and
 * once, on the first instance of that interface handed to flushToInstance.
 */
public class BufferedProxy {
	private static final Logger logger = new Logger(BufferedProxy.class);
	private final Class<?> callbackInterface;
	private final List<Method> methods = new ArrayList<Method>();
	private final List<Object[]> arguments = new ArrayList<Object[]>();

	public BufferedProxy(Class<?> callbackInterface) {
		this.callbackInterface = callbackInterface;
	}

	/**
	 * Each recorded call adds one entry to both lists, so a method and its arguments share an
	 * index.
	 */
	public synchronized void cacheInvocation(Method method, Object[] args) {
		methods.add(method);
		arguments.add(args);
	}

	/**
	 * Instances of other types are ignored and leave the recorded calls in place.
	 */
	public void flushToInstance(Object instance) {
		if (!callbackInterface.isInstance(instance)) {
			return;
		}
		List<Method> calls;
		List<Object[]> args;
		// Copy and clear under the lock, then invoke outside it. Each call replays once, and a
		// replayed callback can record new calls without blocking.
		synchronized (this) {
			calls = new ArrayList<Method>(methods);
			args = new ArrayList<Object[]>(arguments);
			methods.clear();
			arguments.clear();
		}
		for (int i = 0; i < calls.size(); i++) {
			try {
				calls.get(i).invoke(instance, args.get(i));
			} catch (Exception e) {
				// A failing call is logged and the rest still replay.
				logger.w(e);
			}
		}
	}
}
