package com.nativex.monetization.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.nativex.common.Log;
import com.nativex.monetization.custom.views.CustomImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads offer icons off the UI thread.
 */
public class ImageDownloadManager {
	public interface OnDownloadComplete {
		public void downloadComplete(View v, boolean success);
	}

	/**
	 * Two worker threads are shared by every call, so at most two downloads run at once and the
	 * rest wait in the queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	/**
	 * Views may only be touched on the UI thread, so results are posted to the main looper.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Shows the image at url in view unless the view has moved on to another url meanwhile, then
	 * tells listener (may be null) on the UI thread.
	 */
	public static void loadImage(final String url, final CustomImageView view, final OnDownloadComplete listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					// Any failure, including a malformed url, leaves bitmap null, so the listener
					// hears success false.
					Log.e("ImageDownloadManager: cannot load " + url, e);
				}
				final Bitmap loaded = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked on the UI thread, where the view's url changes, so a reused view
						// never shows a stale image; the listener is then not called either.
						if (!url.equals(view.getImageUrl())) return;
						if (loaded != null) view.setImageBitmap(loaded);
						if (listener != null) listener.downloadComplete(view, loaded != null);
					}
				});
			}
		});
	}
}
