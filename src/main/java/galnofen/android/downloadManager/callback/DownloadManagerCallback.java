package galnofen.android.downloadManager.callback;

import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.downloadManager.DownloadEntry;

/**
 * What the {@link galnofen.android.downloadManager.DownloadManager} tells the callbacks on the
 * system channel, on the main thread. Nothing pauses a download while the app runs; one the app's
 * end cut off is PAUSED at the next start, before anyone listens, so onDownloadPause is not sent.
 */
public interface DownloadManagerCallback extends GalnofenCallback {
	/**
	 * This is sent for every fetch, a resumed one included.
	 */
	void onDownloadStart(DownloadEntry downloadEntry);

	/**
	 * The percentage runs from 1 to 100, rising only; it is never sent when the length is unknown.
	 */
	void onDownloadProgressChange(DownloadEntry downloadEntry, int progressPercentage);

	/**
	 * The entry is DOWNLOADED, with its final checksum and expiry set.
	 */
	void onDownloadComplete(DownloadEntry downloadEntry);

	void onDownloadPause(DownloadEntry downloadEntry);

	/**
	 * A running download was cancelled.
	 */
	void onDownloadCancel(DownloadEntry downloadEntry);

	/**
	 * The download failed (no answer, an HTTP error, a checksum that did not match); the file is not
	 * kept.
	 */
	void onDownloadFail(DownloadEntry downloadEntry, Exception exception);
}
