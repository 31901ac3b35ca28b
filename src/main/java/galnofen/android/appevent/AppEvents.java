package galnofen.android.appevent;

import android.app.Activity;

import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.core.callback.CallbackCenter;

/**
 * The game's events. Each one reaches the AppEventCallbacks on the event's channel, the default
 * channel and the system channel, where the plugins map some of them to an ad network's actions.
 */
public class AppEvents {

	public static void report(String event, Activity activity) {
		report(event, null, activity);
	}

	public static void report(String event, Map<String, String> args, Activity activity) {
		CallbackCenter center = Galnofen.getInstance().getGalnofenServices().getCallbackCenter();
		center.getCallback(AppEventCallback.class, center.getChannel(event),
				center.getChannelManager().getDefaultChannel(), center.getChannelManager().getSystemChannel())
				.onEvent(event, args, activity);
	}
}
