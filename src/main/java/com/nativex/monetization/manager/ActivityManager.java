package com.nativex.monetization.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.nativex.common.Log;
import com.nativex.common.OnTaskCompletedListener;
import com.nativex.monetization.activities.OfferDescriptionActivity;
import com.nativex.monetization.activities.WebOfferwallActivity;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.communication.HttpRedirectResolver;
import com.nativex.monetization.enums.SDKResult;

/**
 * Starts the SDK's screens and takes the user to an offer's store page.
 */
public class ActivityManager {

	public void startOfferDescriptionActivity(Context context, OfferBasic offer, int actionType) {
		startOfferDescriptionActivity(context, offer, null, null, actionType);
	}

	/**
	 * @param title shown above the offer; the offer's name when null.
	 * @param description shown below the offer; its full conversion message when null.
	 */
	public void startOfferDescriptionActivity(Context context, OfferBasic offer, String title, String description, int actionType) {
		Intent intent = new Intent(context, OfferDescriptionActivity.class);
		// Serialized as OfferBasic, so only that class's fields are carried. OfferFull adds none,
		// so it arrives complete.
		intent.putExtra(OfferDescriptionActivity.EXTRA_OFFER, new Gson().toJson(offer, OfferBasic.class));
		intent.putExtra(OfferDescriptionActivity.EXTRA_TITLE, title);
		intent.putExtra(OfferDescriptionActivity.EXTRA_DESCRIPTION, description);
		intent.putExtra(OfferDescriptionActivity.EXTRA_ACTION_TYPE, actionType);
		start(context, intent);
	}

	public void startWebOfferwallActivity(Context context, String url) {
		Intent intent = new Intent(context, WebOfferwallActivity.class);
		intent.putExtra(WebOfferwallActivity.EXTRA_URL, url);
		start(context, intent);
	}

	/**
	 * Opens url in the app that handles it, the store for an offer. An http(s) url is a tracking
	 * link: its redirects are followed first and the last address is opened.
	 */
	public void moveToMarket(final Context context, final String url, final int actionType) {
		if (url.startsWith("http")) {
			new HttpRedirectResolver(new OnTaskCompletedListener() {
				@Override
				public void onTaskCompleted(String data) {
					// A null result means the redirects could not be followed, so the original url
					// is opened.
					open(context, data != null ? data : url, actionType);
				}
			}).execute(Uri.parse(url));
		} else {
			open(context, url, actionType);
		}
	}

	private void open(Context context, String url, int actionType) {
		try {
			start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Log.e("ActivityManager: nothing opens " + url + " for " + SDKResult.getActionName(actionType), e);
		}
	}

	private static void start(Context context, Intent intent) {
		// A context that is not an activity cannot start one without FLAG_ACTIVITY_NEW_TASK;
		// startActivity would throw.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
