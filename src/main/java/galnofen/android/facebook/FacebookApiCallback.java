package galnofen.android.facebook;

import java.util.Map;

import galnofen.android.core.callback.GalnofenCallback;

import org.json.JSONObject;

/**
 * Answers of Graph requests, each with the cargo the request was given.
 */
public interface FacebookApiCallback extends GalnofenCallback {
    /**
     * The fields of the answer's JSON object.
     */
    void onFacebookApiResponse(Map<String, Object> graphObject, JSONObject cargo);

    /**
     * Carries the service's status, error code, type and message; called on the executor thread.
     */
    void onFacebookApiFail(FacebookApiException e, JSONObject cargo);
}
