package galnofen.android.takeover;

import galnofen.android.GalnofenException;
import galnofen.android.core.callback.GalnofenCallback;

/**
 * Told of each takeover load on the event's channel, in order: start, then load or fail, then end.
 */
public interface TakeoverCallback extends GalnofenCallback {
	/**
	 * A load of the event began; no plugin has been asked yet.
	 */
	void onTakeoverRequestStart(TakeoverEvent takeoverEvent);

	/**
	 * The load of the event is over; the takeover it started may still be on screen.
	 */
	void onTakeoverRequestEnd(TakeoverEvent takeoverEvent);

	/**
	 * A plugin loaded the takeover. It is shown only if the listener calls
	 * {@link TakeoverResponse#showBuiltInView()} here.
	 */
	void onTakeoverLoad(TakeoverEvent takeoverEvent, TakeoverResponse takeoverResponse);

	/**
	 * The takeover shown was closed.
	 */
	void onTakeoverDismiss(TakeoverEvent takeoverEvent);

	/**
	 * No plugin listed for the event was available. The same exception is also added to the
	 * event's exceptions.
	 */
	void onTakeoverFail(TakeoverEvent takeoverEvent, GalnofenException exception);
}
