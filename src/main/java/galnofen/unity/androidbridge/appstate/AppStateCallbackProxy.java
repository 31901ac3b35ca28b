/*
 * Turns app-state callbacks into Unity callback messages for this proxy's group and handler.
 * Completion callbacks carry only the owner. Failure callbacks add the exception's toString text.
 * A conflict is flattened to JSON, and the conflict object is retained in ObjectManager. Its
 * objectId lets Unity later call AppStateBridge.AppStateConflict.replace or restore on that same
 * object.
 */
package galnofen.unity.androidbridge.appstate;

import java.util.HashMap;

import galnofen.android.appstate.AppStateCallback;
import galnofen.android.appstate.AppStateConflict;
import galnofen.android.appstate.AppStateException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStateCallbackProxy extends BaseGalnofenCallbackProxy
                                   implements AppStateCallback {

    public AppStateCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    /**
     * Builds the conflict JSON field by field. If a JSONException is thrown, it is printed and the
     * object is returned only partly filled. If the exception comes before retainObject, the
     * conflict is not retained and no "objectId" key is sent.
     */
    private JSONObject toJson(AppStateConflict appStateConflict) {
        JSONObject result = new JSONObject();
        try {
            result.put("deviceName", appStateConflict.getDeviceName());
            result.put("hasData", appStateConflict.hasData());
            // The modification time is sent as the number from getTime() rather than as a
            // formatted date.
            result.put("lastModified", appStateConflict.getLastModified().getTime());
            result.put("data", appStateConflict.getData());

            ObjectManager objectManager = ObjectManager.getInstance();
            // The id is added last, after the data fields have been written.
            String objectId = objectManager.retainObject(appStateConflict);
            result.put("objectId", objectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onAppStateBackupComplete(final String owner) {
        GalnofenBridge.sendMessageToUnity(
                UnityMessageFactory.createCallbackMessage(
                        getObjectGroupId(),
                        getHandlerClass(),
                        "onAppStateBackupComplete",
                        "AppStateCallback",
                        new HashMap<String, Object>() {{
                            put("owner", owner);
                        }})
        );
    }

    @Override
    public void onAppStateBackupFail(final String owner, final AppStateException exception) {
        GalnofenBridge.sendMessageToUnity(
                UnityMessageFactory.createCallbackMessage(
                        getObjectGroupId(),
                        getHandlerClass(),
                        "onAppStateBackupFail",
                        "AppStateCallback",
                        new HashMap<String, Object>() {{
                            put("owner", owner);
                            // toString() carries the class name, so a conflict shows as
                            // AppStateConflictException.
                            put("exception", exception.toString());
                        }})
        );
    }

    @Override
    public void onAppStateConflict(
            final String owner,
            final AppStateConflict appStateConflict) {
        GalnofenBridge.sendMessageToUnity(
                UnityMessageFactory.createCallbackMessage(
                        getObjectGroupId(),
                        getHandlerClass(),
                        "onAppStateConflict",
                        "AppStateCallback",
                        new HashMap<String, Object>() {{
                            put("owner", owner);
                            // The conflict is nested as a JSON object under "appStateConflict",
                            // not flattened into the top-level payload.
                            put("appStateConflict", toJson(appStateConflict));
                        }})
        );
    }

    @Override
    public void onAppStateRestoreComplete(final String owner) {
        GalnofenBridge.sendMessageToUnity(
                UnityMessageFactory.createCallbackMessage(
                        getObjectGroupId(),
                        getHandlerClass(),
                        "onAppStateRestoreComplete",
                        "AppStateCallback",
                        new HashMap<String, Object>() {{
                            put("owner", owner);
                        }})
        );
    }

    @Override
    public void onAppStateRestoreFail(final String owner, final AppStateException exception) {
        GalnofenBridge.sendMessageToUnity(
                UnityMessageFactory.createCallbackMessage(
                        getObjectGroupId(),
                        getHandlerClass(),
                        "onAppStateRestoreFail",
                        "AppStateCallback",
                        new HashMap<String, Object>() {{
                            put("owner", owner);
                            // Restore failures use the same toString form as backup failures, so
                            // the exception class name is included.
                            put("exception", exception.toString());
                        }})
        );
    }

}
