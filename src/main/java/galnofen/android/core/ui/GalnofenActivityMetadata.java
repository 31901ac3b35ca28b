package galnofen.android.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import galnofen.android.plugins.webview.GalnofenWebViewStyle;

/**
 * What a {@link GalnofenActivity} shows: the view of one web view, in the theme and with the
 * window animation of its style.
 */
public class GalnofenActivityMetadata {
	private final String webviewId;
	private final GalnofenWebViewStyle style;
	/**
	 * This is volatile because it is set from other threads and read in the activity's onCreate on
	 * the main thread.
	 */
	private volatile View view;

	public GalnofenActivityMetadata(String webviewId, GalnofenWebViewStyle style) {
		this.webviewId = webviewId;
		this.style = style;
	}

	public String getWebviewId() {
		return webviewId;
	}

	public GalnofenWebViewStyle getStyle() {
		return style;
	}

	public View getView() {
		return view;
	}

	/**
	 * Null when there is nothing (more) to show.
	 */
	public void setView(View view) {
		this.view = view;
	}

	/**
	 * Starts a GalnofenActivity showing this, over the activity.
	 */
	public void startActivity(Activity activity) {
		// The metadata is registered before the start, so the new activity's onCreate finds it by
		// id.
		GalnofenActivity.putGalnofenActivityMetadata(this);
		activity.startActivity(new Intent(activity, GalnofenActivity.class).putExtra(GalnofenActivity.EXTRA_WEBVIEW_ID, webviewId));
	}
}
