/*
 * Lets Unity open the store page for a NewAppVersion that was retained in ObjectManager and handed
 * over by id. The lookup uses the current Unity activity. Nothing happens if the id is unknown or
 * names another type.
 */
package galnofen.unity.androidbridge.appversioncheck;

import com.unity3d.player.UnityPlayer;

import galnofen.unity.androidbridge.core.ObjectManager;

public class AppVersionCheckBridge {

    /* NewAppVersion */

        public static class NewAppVersion {

            public static void gotoAppStore(String objectId) {
                ObjectManager objectManager = ObjectManager.getInstance();
                Object object = objectManager.getObject(objectId);
                if (object != null && object instanceof galnofen.android.appversioncheck.NewAppVersion) {
                    galnofen.android.appversioncheck.NewAppVersion newAppVersion = (galnofen.android.appversioncheck.NewAppVersion) object;
                    newAppVersion.gotoAppStore(UnityPlayer.currentActivity);
                }
            }

        }

}
