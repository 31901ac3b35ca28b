package com.nativex.monetization.custom.views;

import android.content.Context;
import android.widget.ImageView;

import com.nativex.monetization.manager.ImageDownloadManager;

/**
 * Image view that shows a picture from the internet once it has loaded.
 */
public class CustomImageView extends ImageView {
	private String imageUrl = null;

	public CustomImageView(Context context) {
		super(context);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageFromInternet(String url) {
		setImageFromInternet(url, null);
	}

	/**
	 * Loads url and shows it; a later url replaces an earlier one still loading. A null url
	 * loads nothing.
	 */
	public void setImageFromInternet(String url, ImageDownloadManager.OnDownloadComplete listener) {
		// Stored even when null, so getImageUrl always returns the last url asked for.
		imageUrl = url;
		if (url != null) {
			ImageDownloadManager.loadImage(url, this, listener);
		}
	}

	/**
	 * Clears both the remembered url and the picture, leaving the view blank.
	 */
	public void release() {
		imageUrl = null;
		setImageBitmap(null);
	}
}
