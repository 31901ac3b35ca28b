package galnofen.android.takeover;

import android.view.View;

/**
 * What a plugin loaded. Its built-in view (the plugin's own activity or dialog) is shown only once
 * a listener has called showBuiltInView() in onTakeoverLoad; otherwise the plugin may leave its
 * view here as the custom view.
 */
public class TakeoverResponse {
	private volatile boolean showBuiltInView;
	private View customView;
	private Runnable onCustomViewDismiss;

	public void showBuiltInView() {
		showBuiltInView = true;
	}

	public boolean isShowBuiltInView() {
		return showBuiltInView;
	}

	/**
	 * Taking the custom view away (another view or null) runs the dismiss runnable once.
	 */
	public void setCustomView(View view) {
		// The runnable is taken out under the lock but run outside it. So it runs at most once,
		// and no lock is held while it runs.
		Runnable dismissed = null;
		synchronized (this) {
			// A first view, or the same view set again, dismisses nothing.
			if (customView != null && customView != view) {
				dismissed = onCustomViewDismiss;
				onCustomViewDismiss = null;
			}
			customView = view;
		}
		if (dismissed != null) {
			dismissed.run();
		}
	}

	public synchronized void setOnCustomViewDismissRunnable(Runnable runnable) {
		onCustomViewDismiss = runnable;
	}
}
