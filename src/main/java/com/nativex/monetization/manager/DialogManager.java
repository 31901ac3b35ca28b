/*
 * Lazily created singleton whose one method shows a no-connection alert with an OK button that
 * only dismisses it; the context passed must be able to show dialogs.
 */
package com.nativex.monetization.manager;

import android.app.AlertDialog;
import android.content.Context;

public class DialogManager {
	private static DialogManager instance = null;

	public static synchronized DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	public void showNoNetrowkConnectivityDialog(Context context) {
		new AlertDialog.Builder(context)
			.setTitle("No connection")
			.setMessage("Connect to the internet and try again.")
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}
}
