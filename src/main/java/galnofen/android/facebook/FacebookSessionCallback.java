package galnofen.android.facebook;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Changes of the Facebook session.
 */
public interface FacebookSessionCallback extends GalnofenCallback {
    /**
     * Called after the granted permissions are recorded and before any pending request or dialog
     * runs.
     */
    void onFacebookLogin();

    /**
     * The user backed out of the login screen.
     */
    void onFacebookCancelLogin();

    void onFacebookLogout();

    void onFacebookSessionFail(Exception e);
}
