package galnofen.android.core.ui;

import galnofen.android.core.api.Api;
import galnofen.android.core.callback.GalnofenCallback;

import org.json.JSONObject;

/**
 * What happens to a web view, told to its handlers on the system channel (each minds its own
 * webviewId): the API's answer of what to show in it, and what its {@link GalnofenActivity} went
 * through.
 */
public interface GalnofenActivityHandlerCallback extends GalnofenCallback {
	/**
	 * No view is shown for that webviewId.
	 */
	void onApiFailed(String webviewId, Api api, String failReason);

	/**
	 * @param imageUrl the address of the image, or of the page, to show
	 * @param muwebStyle style values merged over the configured style
	 * @param viewType "image" or "web"
	 * @param link where a tap on the image leads
	 * @param checksum the image file's SHA-1, or null
	 * @param useMethodInvocation whether the page may invoke methods by its links
	 */
	void onApiResponse(String webviewId, String fileName, String imageUrl, JSONObject cargo, JSONObject muwebStyle,
			JSONObject url, String viewType, String link, String checksum, boolean useMethodInvocation);

	/**
	 * The activity stays open; closing is up to the handler.
	 */
	void onGalnofenActivityBackPressed(String webviewId);

	/**
	 * The activity finishes right after this.
	 */
	void onGalnofenActivityFail(String webviewId, Exception e);

	/**
	 * The activity has ended while the web view's handler was still there.
	 */
	void onGalnofenActivityRelease(String webviewId);
}
