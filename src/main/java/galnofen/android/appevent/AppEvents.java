package galnofen.android.appevent;

import android.app.Activity;

import java.util.Map;

import galnofen.android.Galnofen;

/**
 * The game's events. Each one reaches the AppEventCallbacks on the event's channel, the default
 * channel and the system channel, where the plugins map some of them to an ad network's actions.
 */
public class AppEvents {

	public static void report(String event, Activity activity) {
		// Events reported without arguments reach callbacks with null args.
		report(event, null, activity);
	}

	public static void report(String event, Map<String, String> args, Activity activity) {
		// Needs a booted SDK; before boot getInstance() is null and this throws.
		Galnofen.getInstance().getGalnofenServices().getCallbackCenter().getCallbackOfEvent(AppEventCallback.class, event)
				.onEvent(event, args, activity);
	}
}
