package galnofen.android.downloadManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One file of the {@link DownloadManager}'s cache: its name, the URL it comes from, its checksum
 * (the one asked for until the file is downloaded, then the file's SHA-1 in hex; empty when
 * neither is known), when it expires and how far it got.
 */
public class DownloadEntry {
	public enum Status {
		DOWNLOADING, PAUSED, DOWNLOADED, CANCELED
	}

	private final String fileName;
	private final String url;
	private final File file;
	/**
	 * These are volatile because the download thread writes them and other threads read them.
	 */
	volatile String checksum;
	/** Milliseconds since 1970; 0 when the server gave no expiry. */
	volatile long expires;
	volatile Status status;

	DownloadEntry(String fileName, String url, File file, String checksum, long expires, Status status) {
		this.fileName = fileName;
		this.url = url;
		this.file = file;
		this.checksum = checksum;
		this.expires = expires;
		this.status = status;
	}

	static DownloadEntry fromJson(File dir, String fileName, JSONObject json) {
		// An unknown or missing status makes valueOf throw; the manager then drops the entry.
		return new DownloadEntry(fileName, json.optString("url"), new File(dir, fileName), json.optString("checksum", null),
				json.optLong("expires"), Status.valueOf(json.optString("status")));
	}

	JSONObject toJson() throws JSONException {
		// Putting a null checksum removes the key, so it reads back as null.
		return new JSONObject().put("url", url).put("checksum", checksum).put("expires", expires).put("status", status.name());
	}

	public String getFileName() {
		return fileName;
	}

	public String getUrl() {
		return url;
	}

	public File getFile() {
		return file;
	}

	public String getChecksum() {
		// Never null, so callers can compare without a check.
		return checksum == null ? "" : checksum;
	}

	public Status getStatus() {
		return status;
	}

	/**
	 * True once the time the server gave (Cache-Control max-age, or Expires) has passed.
	 */
	public boolean isExpired() {
		// Example: expires 0 never expires.
		return expires != 0 && System.currentTimeMillis() >= expires;
	}
}
