package com.nativex.monetization.manager;

import com.nativex.monetization.business.CreateSessionResponseData;
import com.nativex.monetization.business.Session;
import com.nativex.monetization.communication.ServerRequestManager;

/**
 * The server session. Every monetization request runs only while one is open; creates and ends
 * run in order with the other requests, so a request made right after createSession waits for it.
 */
public class SessionManager {
	/**
	 * Volatile because the session is set and cleared off the UI thread and read from any thread.
	 */
	private static volatile Session session = null;
	private static volatile String webOfferwallUrl = null;

	public static boolean hasSession() {
		return session != null;
	}

	public static Session getSession() {
		return session;
	}

	/**
	 * @return the address of the open session's web offer wall, or null without a session.
	 */
	public static String getWebOfferwallUrl() {
		return webOfferwallUrl;
	}

	/**
	 * Opens a session unless one is open by the time the request runs.
	 */
	public static void createSession() {
		ServerRequestManager.getInstance().createSession();
	}

	public static void endSession() {
		ServerRequestManager.getInstance().endSession();
	}

	/**
	 * Takes the server's reply to a create. Called off the UI thread.
	 */
	public static void startSession(CreateSessionResponseData data) {
		// A reply without a session id leaves the current session and url as they were.
		if (data != null && data.getSessionId() != null) {
			// The url is written before the session, so a thread that sees the new session also
			// sees its url.
			webOfferwallUrl = data.getWebOfferwallUrl();
			session = new Session(data.getSessionId());
		}
	}

	/**
	 * Forgets the session and keeps its id and end time for the next create. Called off the UI
	 * thread.
	 */
	public static void closeSession() {
		// Read once, so the stored id belongs to the same session that the finally block clears.
		Session ended = session;
		try {
			if (ended != null) {
				SharedPreferenceManager spm = new SharedPreferenceManager();
				spm.storePreviousSessionId(ended.getSessionId());
				// The end time is stored as a string of milliseconds since the epoch.
				spm.storePreviousSessionEndTime(String.valueOf(System.currentTimeMillis()));
			}
		} finally {
			session = null;
			webOfferwallUrl = null;
		}
	}
}
