package galnofen.android.takeover;

import android.app.Activity;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Takeovers: what plugins show over the game at its events (a video, an offer wall...). The
 * settings' "takeovers" object lists per event the plugins that may serve it, with the feature
 * asked of each ({"plugin":"adcolony","feature":"video"}); the first of them that is available
 * loads it. Callbacks go to the TakeoverCallbacks on the event's channel, the default channel and
 * the system channel.
 */
public class Takeovers {
	private static final Logger logger = new Logger(Takeovers.class);

	/**
	 * True when a plugin listed for the event could serve it now.
	 */
	public static boolean hasTakeover(String event) {
		// load=false: the plugins are asked isAvailable only, never loadTakeover, and the event
		// has neither cargo nor activity.
		return serve(new TakeoverEvent(event, null, null), null, callback(event), false);
	}

	/**
	 * Loads the event's takeover on the main thread: onTakeoverRequestStart, then the first
	 * available plugin loads it (or onTakeoverFail when none is), then onTakeoverRequestEnd.
	 *
	 * @param cargo the game's JSON, handed back in the callbacks' event
	 */
	public static void loadTakeover(final String event, String cargo, final JSONObject extras, Activity activity) {
		// The cargo is parsed here on the caller's thread, and one event serves the whole load.
		final TakeoverEvent takeoverEvent = new TakeoverEvent(event, parse(cargo), activity);
		// Posted, so even a call from the main thread returns before any callback. Start, then
		// load or fail, then end run in that order on the handler's thread.
		Galnofen.getInstance().getGalnofenServices().getHandler().post(new Runnable() {
			@Override
			public void run() {
				TakeoverCallback callback = callback(event);
				callback.onTakeoverRequestStart(takeoverEvent);
				if (!serve(takeoverEvent, extras, callback, true)) {
					GalnofenException e = new GalnofenException("no takeover available for " + event);
					takeoverEvent.addException(e);
					callback.onTakeoverFail(takeoverEvent, e);
				}
				callback.onTakeoverRequestEnd(takeoverEvent);
			}
		});
	}

	/**
	 * Puts the event to its plugins in order until one is available, and has that one load it when
	 * asked to. A plugin that cannot be had is skipped.
	 */
	private static boolean serve(TakeoverEvent takeoverEvent, JSONObject extras, TakeoverCallback callback, boolean load) {
		Galnofen galnofen = Galnofen.getInstance();
		JSONObject takeovers = galnofen.getGalnofenContext().getSettings().optJSONObject("takeovers");
		JSONArray choices = takeovers == null ? null : takeovers.optJSONArray(takeoverEvent.getEvent());
		int count = choices == null ? 0 : choices.length();
		// One response is shared by every plugin tried during this load.
		TakeoverResponse response = new TakeoverResponse();
		for (int i = 0; i < count; i++) {
			JSONObject choice = choices.optJSONObject(i);
			String name = choice.optString("plugin");
			// Set before the plugin sees the request, so isAvailable and loadTakeover can read
			// where it stands. Of three entries, index 2 gets first=false and last=true.
			takeoverEvent.setPosition(i == 0, i == count - 1);
			try {
				// A getPlugin that fails with GalnofenException skips to the next entry.
				TakeoverPlugin takeoverPlugin = (TakeoverPlugin) galnofen.getPluginManager().getPlugin(name);
				// The request that setDefaultValues returns is the one used from here on. A null
				// feature leaves the choice to the plugin.
				TakeoverRequest request = takeoverPlugin.setDefaultValues(new TakeoverRequest(name,
						choice.optString("feature", null), extras, takeoverEvent, response, callback));
				if (takeoverPlugin.isAvailable(request)) {
					if (load) {
						takeoverPlugin.loadTakeover(request);
					}
					// Stops at the first available plugin, whether or not it was asked to load.
					return true;
				}
			} catch (GalnofenException e) {
				logger.w("takeover %s: %s", takeoverEvent.getEvent(), e.getMessage());
				takeoverEvent.addException(e);
			}
		}
		// This is also the answer when the event is missing from the settings or its list is
		// empty.
		return false;
	}

	private static TakeoverCallback callback(String event) {
		return Galnofen.getInstance().getGalnofenServices().getCallbackCenter().getCallbackOfEvent(TakeoverCallback.class, event);
	}

	/**
	 * The cargo's JSON value; text that is not JSON stays as it is.
	 */
	private static Object parse(String cargo) {
		try {
			// Only the first JSON value is read and the rest ignored: "[1,2] x" gives the array
			// [1,2].
			return cargo == null ? null : new JSONTokener(cargo).nextValue();
		} catch (JSONException e) {
			return cargo;
		}
	}
}
