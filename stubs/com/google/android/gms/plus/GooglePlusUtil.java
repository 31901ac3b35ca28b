/*
 * Stand-in for Google Play services' Google+ availability check (no registry serves it): the app
 * counts as installed.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class GooglePlusUtil {
	/**
	 * Always answers SUCCESS here, unlike Play services, which checks whether the Google+ app is
	 * installed and usable.
	 */
	public static int checkGooglePlusApp(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google+ is not available (" + errorCode + ")").create();
	}
}
