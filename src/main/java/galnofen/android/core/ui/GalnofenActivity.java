package galnofen.android.core.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.Galnofen;
import galnofen.android.core.callback.CallbackCenter;

/**
 * Shows a takeover's web view over the game: the view of the {@link GalnofenActivityMetadata} its
 * intent names, in the style's theme and window animation. The back key and the activity's end are
 * told to the GalnofenActivityHandlerCallbacks; it closes when asked through
 * GalnofenActivityCallback.onRequestClose.
 */
public class GalnofenActivity extends Activity implements GalnofenActivityCallback {
	static final String EXTRA_WEBVIEW_ID = "galnofen.webviewId";
	/**
	 * This is static so the entry outlives a recreated activity, which finds its view again by id.
	 */
	private static final Map<String, GalnofenActivityMetadata> METADATA = new ConcurrentHashMap<String, GalnofenActivityMetadata>();
	private String webviewId;
	private boolean shown;

	static void putGalnofenActivityMetadata(GalnofenActivityMetadata metadata) {
		METADATA.put(metadata.getWebviewId(), metadata);
	}

	/**
	 * The web view has ended: an activity started for it shows nothing.
	 */
	public static void removeGalnofenActivityMetadata(String webviewId) {
		METADATA.remove(webviewId);
	}

	private static CallbackCenter callbackCenter() {
		return Galnofen.getInstance().getGalnofenServices().getCallbackCenter();
	}

	private static GalnofenActivityHandlerCallback handlers() {
		return callbackCenter().getCallbackOnSystemChannel(GalnofenActivityHandlerCallback.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		webviewId = getIntent().getStringExtra(EXTRA_WEBVIEW_ID);
		// The theme must be set before super.onCreate to apply to the window.
		GalnofenActivityMetadata metadata = webviewId == null ? null : METADATA.get(webviewId);
		View view = metadata == null ? null : metadata.getView();
		if (view != null) {
			setTheme(metadata.getStyle().getTheme());
		}
		super.onCreate(savedInstanceState);
		// An unknown id or a view already cleared closes at once, without telling the handlers.
		if (view == null) {
			finish();
			return;
		}
		try {
			getWindow().setWindowAnimations(metadata.getStyle().getAnimation());
			// A view can have only one parent; one still in an earlier instance's layout must
			// leave it first.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			setContentView(view);
			callbackCenter().addCallbackToSystemChannel(this);
			shown = true;
		} catch (Exception e) {
			handlers().onGalnofenActivityFail(webviewId, e);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// While shown, back does not close the activity; the handler decides.
		if (shown) {
			handlers().onGalnofenActivityBackPressed(webviewId);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onRequestClose(String webviewId) {
		if (webviewId.equals(this.webviewId)) {
			// This may be called from any thread, so finish is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		if (shown) {
			callbackCenter().removeCallbackOnSystemChannel(this);
			// This is false on a configuration change, when a new instance shows the view again.
			if (isFinishing()) {
				handlers().onGalnofenActivityRelease(webviewId);
			}
		}
		super.onDestroy();
	}
}
