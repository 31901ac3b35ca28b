package com.nativex.monetization.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

public class ImageService {
	/**
	 * @return the image stored under fileName in the app's files folder, or null when there is
	 * none.
	 */
	public Drawable loadDrawableFromFile(Context context, String fileName) {
		// decodeFile returns null for a missing or undecodable file, which gives the null result.
		Bitmap bitmap = BitmapFactory.decodeFile(new File(context.getFilesDir(), fileName).getPath());
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}
}
