package galnofen.android.facebook;

import android.os.Bundle;

import galnofen.android.core.callback.GalnofenCallback;

import org.json.JSONObject;

/**
 * Ends of Facebook dialogs, each with the cargo the dialog was given.
 */
public interface FacebookDialogCallback extends GalnofenCallback {
    /**
     * The dialog completed with these values.
     */
    void onFacebookDialogResponse(Bundle values, JSONObject cargo);

    /**
     * The user cancelled the login the dialog needed.
     */
    void onFacebookDialogCancel(JSONObject cargo);

    /**
     * An error from the dialog itself. A failed login is reported to FacebookSessionCallback
     * instead and never reaches this callback.
     */
    void onFacebookDialogFail(Exception e, JSONObject cargo);
}
