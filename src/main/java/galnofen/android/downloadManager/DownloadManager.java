package galnofen.android.downloadManager;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galnofen.android.core.GalnofenServices;
import galnofen.android.downloadManager.DownloadEntry.Status;
import galnofen.android.downloadManager.callback.DownloadManagerCallback;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cache of files fetched over HTTP, kept in the app's cache folder under their names, and their
 * entries in preferences, so that the cache outlives the app. A file expires as its answer's
 * Cache-Control max-age (or Expires) says; a file whose SHA-1 is not the checksum asked for is not
 * kept. Downloads run on the SDK's executor and tell the DownloadManagerCallbacks on the system
 * channel.
 */
public class DownloadManager {
	private static final Logger logger = new Logger(DownloadManager.class);
	private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");
	private final File dir;
	private final SharedPreferences index;
	private final GalnofenServices galnofenServices;
	private final Map<String, DownloadEntry> entries = new ConcurrentHashMap<String, DownloadEntry>();

	/**
	 * Reads the entries kept; a download the app's end cut off is PAUSED.
	 */
	public DownloadManager(Context context, GalnofenServices galnofenServices) {
		this.galnofenServices = galnofenServices;
		dir = new File(context.getCacheDir(), "galnofen-downloads");
		index = context.getSharedPreferences("galnofen.downloads", Context.MODE_PRIVATE);
		// Entries that cannot be read (not a string, bad JSON, unknown status) are logged and
		// dropped, and the others load.
		for (Map.Entry<String, ?> kept : index.getAll().entrySet()) {
			try {
				DownloadEntry entry = DownloadEntry.fromJson(dir, kept.getKey(), new JSONObject((String) kept.getValue()));
				// No thread runs these after a restart, so they wait for resume.
				if (entry.status == Status.DOWNLOADING) {
					entry.status = Status.PAUSED;
				}
				entries.put(entry.getFileName(), entry);
			} catch (Exception e) {
				logger.w("download entry %s dropped: %s", kept.getKey(), e);
			}
		}
	}

	/**
	 * The entry of that file, or none (also when the system has cleared the cached file).
	 */
	public List<DownloadEntry> query(String fileName) {
		DownloadEntry entry = entries.get(fileName);
		// The two-argument remove drops only this entry, not a newer download of the same name.
		if (entry != null && entry.status == Status.DOWNLOADED && !entry.getFile().exists() && entries.remove(fileName, entry)) {
			index.edit().remove(fileName).apply();
			entry = null;
		}
		// The list holds zero or one entry.
		return entry == null ? Collections.<DownloadEntry> emptyList() : Collections.singletonList(entry);
	}

	/**
	 * Fetches the file anew, in place of its entry so far.
	 *
	 * @param checksum the file's SHA-1 in hex, or null when any file will do
	 * @param cargo the caller's data (not kept)
	 */
	public void download(String fileName, String url, String checksum, JSONObject cargo) {
		// expires stays 0 until the download completes.
		DownloadEntry entry = new DownloadEntry(fileName, url, new File(dir, fileName), checksum, 0, Status.DOWNLOADING);
		DownloadEntry old = entries.put(fileName, entry);
		if (old != null) {
			// Marking the old entry stops its running fetch at its next read and keeps it from
			// renaming into place.
			old.status = Status.CANCELED;
		}
		start(entry);
	}

	/**
	 * Goes on with a PAUSED download (from its start).
	 */
	public void resume(String fileName) {
		DownloadEntry entry = entries.get(fileName);
		// Only PAUSED entries resume; the fetch starts over, since no byte range is sent.
		if (entry != null && entry.status == Status.PAUSED) {
			entry.status = Status.DOWNLOADING;
			start(entry);
		}
	}

	/**
	 * Stops the file's download, or drops the file; its entry stays, CANCELED. Only a running
	 * download's cancel is told to the callbacks.
	 */
	public void cancel(String fileName) {
		DownloadEntry entry = entries.get(fileName);
		if (entry == null) {
			return;
		}
		boolean running;
		// This shares the lock with fetch's rename, so either the rename happened and the file is
		// deleted here, or fetch sees CANCELED and drops the .part.
		synchronized (entry) {
			running = entry.status == Status.DOWNLOADING;
			entry.status = Status.CANCELED;
			entry.getFile().delete();
		}
		save(entry);
		// Cancelling a PAUSED or DOWNLOADED entry is not reported.
		if (running) {
			post(entry, new Report() {
				public void to(DownloadManagerCallback callback, DownloadEntry entry) {
					callback.onDownloadCancel(entry);
				}
			});
		}
	}

	private void start(final DownloadEntry entry) {
		// The entry is saved as DOWNLOADING first, so a download cut off by the app's end shows up
		// as PAUSED next start.
		save(entry);
		galnofenServices.getThreadPoolExecutor().execute(new Runnable() {
			@Override
			public void run() {
				fetch(entry);
			}
		});
	}

	private void fetch(DownloadEntry entry) {
		post(entry, new Report() {
			public void to(DownloadManagerCallback callback, DownloadEntry entry) {
				callback.onDownloadStart(entry);
			}
		});
		// The download writes to a .part file, so a half-written file never sits under the entry's
		// name.
		File part = new File(dir, entry.getFileName() + ".part");
		try {
			dir.mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(entry.getUrl()).openConnection();
			String sum;
			long expires;
			try {
				// Any status but 200, redirects included, fails the download.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode() + " for " + entry.getUrl());
				}
				expires = expires(connection);
				sum = copy(entry, connection, part);
			} finally {
				connection.disconnect();
			}
			// cancel or a newer download has already taken over; nothing is reported here.
			if (sum == null) {
				part.delete();
				return; // cancelled
			}
			// The comparison ignores case, so an upper-case hex checksum matches too.
			if (entry.checksum != null && !entry.checksum.equalsIgnoreCase(sum)) {
				throw new IOException("checksum " + sum + " of " + entry.getUrl() + " is not " + entry.checksum);
			}
			synchronized (entry) {
				if (entry.status != Status.DOWNLOADING || !part.renameTo(entry.getFile())) {
					part.delete();
					return;
				}
				entry.checksum = sum;
				entry.expires = expires;
				entry.status = Status.DOWNLOADED;
			}
			save(entry);
			post(entry, new Report() {
				public void to(DownloadManagerCallback callback, DownloadEntry entry) {
					callback.onDownloadComplete(entry);
				}
			});
		} catch (final Exception e) {
			// The entry is removed only if it is still this one, so a newer download of the same
			// name keeps its entry.
			part.delete();
			if (entries.remove(entry.getFileName(), entry)) {
				index.edit().remove(entry.getFileName()).apply();
			}
			logger.w("download of %s failed: %s", entry.getFileName(), e);
			post(entry, new Report() {
				public void to(DownloadManagerCallback callback, DownloadEntry entry) {
					callback.onDownloadFail(entry, e);
				}
			});
		}
	}

	/**
	 * Writes the answer to the file and returns its SHA-1 in hex; null when the download was
	 * cancelled meanwhile.
	 */
	private String copy(final DownloadEntry entry, HttpURLConnection connection, File part) throws Exception {
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		// This is -1 when the length is unknown; then no progress is reported.
		long length = connection.getContentLength();
		long done = 0;
		int reported = 0;
		InputStream in = new DigestInputStream(connection.getInputStream(), sha1);
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buffer = new byte[8192];
			// read returns -1 at the end; 0 cannot happen with this non-empty buffer.
			for (int n; (n = in.read(buffer)) > 0;) {
				// Checked before each write, so a cancel stops the download within one buffer.
				if (entry.status != Status.DOWNLOADING) {
					return null;
				}
				out.write(buffer, 0, n);
				done += n;
				// The multiplication is in long. Example: 8192 of 200000 bytes gives 4.
				final int percent = length > 0 ? (int) (100 * done / length) : 0;
				// Reports go out only when the percentage rises, so there are at most 100.
				if (percent > reported) {
					reported = percent;
					post(entry, new Report() {
						public void to(DownloadManagerCallback callback, DownloadEntry entry) {
							callback.onDownloadProgressChange(entry, percent);
						}
					});
				}
			}
		} finally {
			in.close();
			out.close();
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : sha1.digest()) {
			// A byte formats as two unsigned hex digits, giving 40 characters for SHA-1.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static long expires(HttpURLConnection connection) {
		String control = connection.getHeaderField("Cache-Control");
		Matcher maxAge = control == null ? null : MAX_AGE.matcher(control);
		if (maxAge != null && maxAge.find()) {
			// max-age is in seconds. Example: max-age=3600 expires one hour (3600000 ms) from now.
			return System.currentTimeMillis() + 1000 * Long.parseLong(maxAge.group(1));
		}
		// Without an Expires header this is 0, so the file never expires.
		return connection.getExpiration();
	}

	private void save(DownloadEntry entry) {
		try {
			// apply writes asynchronously, so the index may lag a sudden process end.
			index.edit().putString(entry.getFileName(), entry.toJson().toString()).apply();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private interface Report {
		void to(DownloadManagerCallback callback, DownloadEntry entry);
	}

	private void post(final DownloadEntry entry, final Report report) {
		galnofenServices.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// The callbacks are looked up when the report runs, so callbacks added meanwhile
				// get it too.
				report.to(galnofenServices.getCallbackCenter().getCallbackOnSystemChannel(DownloadManagerCallback.class), entry);
			}
		});
	}
}
