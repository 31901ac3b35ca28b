package galnofen.android.takeover;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One load of a takeover event: the event, the game's cargo, the activity it shows over, and where
 * the plugin serving it stands in the event's list of plugins (first, last; both true until a
 * plugin is tried).
 */
public class TakeoverEvent {
	private final String event;
	private final Object cargo;
	private final Activity activity;
	/**
	 * Gathers each skipped plugin's GalnofenException and, when nothing could serve, the
	 * no-takeover failure, in the order they came.
	 */
	private final List<Exception> exceptions = new CopyOnWriteArrayList<Exception>();
	/**
	 * Volatile so that a plugin reading the position from another thread sees the last
	 * setPosition.
	 */
	private volatile boolean first = true;
	private volatile boolean last = true;

	public TakeoverEvent(String event, Object cargo, Activity activity) {
		this.event = event;
		this.cargo = cargo;
		this.activity = activity;
	}

	public String getEvent() {
		return event;
	}

	/**
	 * The cargo as JSON values (object, array, string, number...), or null.
	 */
	public Object getCargo() {
		return cargo;
	}

	public Activity getActivity() {
		return activity;
	}

	public boolean isFirst() {
		return first;
	}

	public boolean isLast() {
		return last;
	}

	/**
	 * Package-private: only Takeovers moves the position, before each plugin is tried. With three
	 * listed plugins the second sees first=false and last=false.
	 */
	void setPosition(boolean first, boolean last) {
		this.first = first;
		this.last = last;
	}

	public void addException(Exception exception) {
		exceptions.add(exception);
	}
}
