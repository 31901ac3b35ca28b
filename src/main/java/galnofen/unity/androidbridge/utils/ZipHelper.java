/*
 * Extracts a zip archive into a target directory on a background thread and reports the outcome to
 * a Unity GameObject by message. doInBackground streams each entry to disk through entryFile,
 * which keeps every resolved path inside the target directory. Any exception stops extraction,
 * sends the failure message from the background thread and sets _failed. onPostExecute then runs
 * on the main thread and sends the success message only when _failed is still false, so exactly
 * one of the two messages reaches Unity for each run.
 */
package galnofen.unity.androidbridge.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class ZipHelper extends AsyncTask<Void, Integer, Integer> {

	private int per = 0;
	private String _zipFile;
	private String _location;
	private String _callbackObj;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask orders these two calls, so no
	 * extra locking is used.
	 */
	private boolean _failed;

	public ZipHelper(String zipFile, String location, String callbackObj) {
		_zipFile = zipFile;
		_location = location;
		_callbackObj = callbackObj;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		String TAG = "Superstarstory";
		Log.d(TAG, "Start unzipping the zip file: " + _zipFile +
				" and put it in: " + _location);
		int size = 0;
		try {
			FileInputStream fin = new FileInputStream(_zipFile);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			byte[] buffer = new byte[2048];
			// A failure in any entry stops the whole loop, and files already written stay on disk.
			while ((ze = zin.getNextEntry()) != null) {
				Log.v(TAG, "Unzipping " + ze.getName());

				if (!ze.isDirectory()) {
					File target = entryFile(ze.getName());
					// Zips may list a file in a folder without an entry for the folder.
					target.getParentFile().mkdirs();
					FileOutputStream fout = new FileOutputStream(target);
					BufferedOutputStream bufferOut = new BufferedOutputStream(fout, buffer.length);
					int count = 0;
					// Copies the entry in 2048-byte chunks; the read returns -1 at the end of the
					// current entry, not at the end of the archive.
					while ((count = zin.read(buffer, 0, buffer.length)) != -1) {
						bufferOut.write(buffer, 0, count);
					}
					bufferOut.flush();
					bufferOut.close();
					fout.close();
					zin.closeEntry();
				} else {
					File file = entryFile(ze.getName());
					if (!file.exists()) {
						file.mkdir();
					}
				}
				
				// Adds the uncompressed size the entry reports; directory entries usually add 0.
				size += ze.getSize();			
			}
			zin.close();
			Log.d(TAG, "Unzip files finished!!");
		} catch (Exception e) {
			Log.e(TAG, "unzip fail with exception: ", e);
			// Sent from the worker thread, before onPostExecute runs.
			UnityPlayer.UnitySendMessage(_callbackObj, "onZipHelperUnzipFailed",
					_zipFile);
			_failed = true;
		}
		return size;
	}

	/**
	 * Resolves an entry name against _location and rejects names that would land outside it. For
	 * example, with _location "/data/a", the name "../x" resolves to "/data/x", which lacks the
	 * prefix "/data/a/", so an IOException is thrown and the extraction fails.
	 */
	private File entryFile(String name) throws IOException {
		String basePath = new File(_location + "/").getCanonicalPath();
		File target = new File(_location + "/" + name);
		String targetPath = target.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/data/ab" from passing as a child of
		// "/data/a".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry is outside the target directory: " + name);
		}
		return target;
	}

	@Override
	protected void onPostExecute(Integer result) {
		String TAG = "Superstarstory";			
		Log.d(TAG, "onPostExecute!");
		Log.d(TAG, "onPostExecute The zip file is: " + _zipFile);
		// After a failure only onZipHelperUnzipFailed is sent.
		if (_failed)
			return;
		// Runs on the main thread once doInBackground has returned.
		UnityPlayer.UnitySendMessage(_callbackObj, "onZipHelperUnzipSuccess",
				_zipFile);
	}

}
