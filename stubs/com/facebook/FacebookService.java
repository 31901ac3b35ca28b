/*
 * Stand-in for the Facebook service (a sign-in service; no registry serves it), with only what
 * galnofen.android.facebook.Facebook calls. Its login screen, opened for an activity result, grants
 * the permissions it was asked for when the user accepts (RESULT_OK) and none when the user backs
 * out (RESULT_CANCELED); any other result is a failed login. Its Graph knows one user, "me", and
 * keeps in memory what is posted to the user's feed and photos. Its one dialog, "feed", completes
 * on the main thread with its params.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookService {
	public static final String ACTION_LOGIN = "com.facebook.LOGIN";
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String USER_ID = "1000";

	private static final Map<String, JSONArray> edges = new HashMap<String, JSONArray>();
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static ArrayList<String> asked = new ArrayList<String>();
	private static int lastId;

	static {
		edges.put("me/feed", new JSONArray());
		edges.put("me/photos", new JSONArray());
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onError(Exception e);
	}

	public static class ServiceException extends Exception {
		private final int statusCode;
		private final int errorCode;
		private final String errorType;

		ServiceException(int statusCode, int errorCode, String errorType, String message) {
			super(message);
			this.statusCode = statusCode;
			this.errorCode = errorCode;
			this.errorType = errorType;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorType() {
			return errorType;
		}
	}

	/**
	 * Opens the login screen for the activity's result, asking for these permissions.
	 */
	public static void login(Activity activity, int requestCode, List<String> permissions) {
		asked = new ArrayList<String>(permissions);
		activity.startActivityForResult(new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, asked), requestCode);
	}

	/**
	 * The permissions the login screen granted, or null when the user backed out.
	 */
	public static List<String> loginResult(int resultCode, Intent data) throws ServiceException {
		if (resultCode == Activity.RESULT_CANCELED) {
			return null;
		}
		if (resultCode != Activity.RESULT_OK) {
			throw new ServiceException(0, resultCode, "LoginException", "login failed with result " + resultCode);
		}
		return asked;
	}

	/**
	 * GET "me", or GET and POST "me/feed" and "me/photos" (a posted file is kept as its size).
	 */
	public static synchronized JSONObject graph(String path, Bundle params, String method) throws ServiceException {
		try {
			JSONObject me = new JSONObject().put("id", USER_ID).put("name", "Player");
			JSONArray edge = edges.get(path);
			if (path.equals("me") && method.equals("GET")) {
				return me;
			} else if (edge == null) {
				throw new ServiceException(404, 803, "GraphMethodException", "Unknown path: " + method + " " + path);
			} else if (method.equals("GET")) {
				return new JSONObject().put("data", edge);
			}
			JSONObject item = new JSONObject().put("id", USER_ID + "_" + ++lastId).put("from", me);
			for (String key : params.keySet()) {
				Object value = params.get(key);
				item.put(key, value instanceof ParcelFileDescriptor ? ((ParcelFileDescriptor) value).getStatSize() + " bytes" : value);
			}
			edge.put(item);
			return new JSONObject().put("id", item.getString("id"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Shows the dialog over the activity; the user sends it as it was filled in.
	 */
	public static void dialog(Activity activity, final String action, final Bundle params, final DialogListener listener) {
		handler.post(new Runnable() {
			public void run() {
				if (action.equals("feed")) {
					listener.onComplete(new Bundle(params));
				} else {
					listener.onError(new ServiceException(400, 100, "DialogException", "Unknown dialog: " + action));
				}
			}
		});
	}
}
