/*
 * Static facade for Unity. Each call forwards unchanged to the single lazily created manager,
 * which holds the Google+ client and reports results to Unity asynchronously.
 */
package galnofen.unity.androidbridge.google;

public class GooglePlusBridge {
	
	public static void getFriends() {
		GooglePlusManager.sharedManager().getFriends();
	}

	public static void getProfile() {
		GooglePlusManager.sharedManager().getProfile();
	}

	public static boolean isSignedIn() {
		return GooglePlusManager.sharedManager().isSignedIn();
	}

	public static void sharePhotos(String filePath) {
		GooglePlusManager.sharedManager().sharePhotos(filePath);
	}

	public static void signIn() {
		GooglePlusManager.sharedManager().signIn();
	}

	public static void signOut() {
		GooglePlusManager.sharedManager().signOut();
	}
}
