package jp.quatenex.line.freecoin.sdk;

/**
 * @note settings of the tracker. The app sets REQUEST_URL, the tracker server's conversion URL,
 * before it calls LineTracker.startTracker; no address is fixed here.
 */
public class Constants {
	/**
	 * Null until the app assigns it. It is not final so that it can be set at startup.
	 */
	public static String REQUEST_URL;
}
