/*
 * Reports the APK signature as verified for every path and project id, reading neither.
 */
package galnofen.unity.androidbridge.utils;

public class TestLog {
	public static boolean verifyAPKSignature(String pathToApk, String projId) {
		return true;
	}

}
