/*
 * Forwards each app-event callback to Unity as a callback message for this proxy's object group
 * and handler class. The payload holds the event name and the event arguments as a JSON object.
 * The activity parameter is not used.
 */
package galnofen.unity.androidbridge.appevent;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.appevent.AppEventCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONObject;

public class AppEventCallbackProxy extends BaseGalnofenCallbackProxy
                                   implements AppEventCallback {

    public AppEventCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onEvent(final String eventName,
            final Map<String, String> args, Activity activity) {
        GalnofenBridge.sendMessageToUnity(
                UnityMessageFactory.createCallbackMessage(
                        getObjectGroupId(),
                        getHandlerClass(),
                        "onEvent",
                        "AppEventCallback",
                        new HashMap<String, Object>() {{
                            put("eventName", eventName);
                            // A null args map is sent as an empty JSON object, so the "args" key
                            // is always an object and never null.
                            put("args", args == null ? new JSONObject() : new JSONObject(args));
                        }})
        );
    }

}
