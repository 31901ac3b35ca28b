/*
 * Forwards new-version notices to Unity. The NewAppVersion object is kept in ObjectManager, and
 * only its id and critical-update flag are sent. Unity can later pass that id to
 * AppVersionCheckBridge.NewAppVersion.gotoAppStore. That call finds this same object and opens the
 * store.
 */
package galnofen.unity.androidbridge.appversioncheck;

import java.util.HashMap;

import galnofen.android.appversioncheck.AppVersionCallback;
import galnofen.android.appversioncheck.NewAppVersion;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionCheckCallbackProxy extends BaseGalnofenCallbackProxy
                                          implements AppVersionCallback {

    public AppVersionCheckCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    /**
     * retainObject runs before any put, so the object stays retained even if a JSONException stops
     * the build. In that case the returned JSON may lack "isCriticalUpdate" or both keys.
     */
    private JSONObject toJson(NewAppVersion newAppVersion) {
        JSONObject result = new JSONObject();
        try {
            ObjectManager objectManager = ObjectManager.getInstance();
            String objectId = objectManager.retainObject(newAppVersion);
            result.put("objectId", objectId);
            result.put("isCriticalUpdate", newAppVersion.isCriticalUpdate());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onNewAppVersionAvailable(final NewAppVersion newAppVersion) {
        GalnofenBridge.sendMessageToUnity(
                UnityMessageFactory.createCallbackMessage(
                        getObjectGroupId(),
                        getHandlerClass(),
                        "onNewAppVersionAvailable",
                        "AppVersionCallback",
                        new HashMap<String, Object>() {{
                            // The version data is nested under "newAppVersion" as a JSON object.
                            put("newAppVersion", toJson(newAppVersion));
                        }})
        );
    }

}
