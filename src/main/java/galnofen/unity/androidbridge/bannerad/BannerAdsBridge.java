/*
 * Holds the shared banner state for Unity. Metadata (position, size, visibility) is kept per event
 * name, with "_" as the default key. One full-screen RelativeLayout is created lazily, and
 * BannerAdCallbackProxy places loaded views in it. Unity registers or updates metadata, then
 * loadBannerAd parses the cargo JSON and starts a load with the current activity. The nested
 * BannerAdResponse class shows, hides or removes a loaded view by the objectId sent in
 * onBannerAdLoad.
 */
package galnofen.unity.androidbridge.bannerad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.bannerad.BannerAds;
import galnofen.android.bannerad.BannerSize;
import galnofen.unity.androidbridge.core.ObjectManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdsBridge {

    /* BannerPositions */

    public static enum BannerPosition {
        TOP_CENTER,
        BOTTOM_CENTER,
    }

    /* Cached */

    private static Map<String, BannerAdMetadata> bannerAdMetadatas = new HashMap<String, BannerAdMetadata>();

    /**
     * Created once and then reused, so it stays attached to the activity that was current on first
     * use.
     */
    private static RelativeLayout adContainer;

    /* AdContainer */

    public static RelativeLayout getAdContainer() {
        // The first call builds a container that matches its parent in both directions and adds it
        // over the activity content with addContentView. Later calls return that same instance.
        if (adContainer == null) {
            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            adContainer = new RelativeLayout(UnityPlayer.currentActivity);
            UnityPlayer.currentActivity.addContentView(adContainer, layoutParam);
            adContainer.setClickable(false);
        }
        return adContainer;
    }

    /* BannerAdMetadata */

    public static BannerAdMetadata getBannerAdMetadata(String event) {
        // The result is null only when the event has no entry and no default has been set.
        BannerAdMetadata bannerAdMetadata = bannerAdMetadatas.get(event);
        if (bannerAdMetadata == null) {
            bannerAdMetadata = getDefaultBannerAdMetadata();
        }
        return bannerAdMetadata;
    }

    public static BannerAdMetadata getDefaultBannerAdMetadata() {
        // The default lives in the same map, so an event literally named "_" shares the default
        // entry.
        return bannerAdMetadatas.get("_");
    }

    /* Calls */

    public static void loadBannerAd(String event, String cargoJson) {
        try {
            // If the cargo is malformed, the stack trace is only printed and no load is started.
            JSONObject cargo = new JSONObject(cargoJson);
            BannerAds.loadBannerAd(event, cargo, UnityPlayer.currentActivity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void registerBannerAd(String event, String bannerPosition,
            String bannerSize, boolean isVisible) {
        BannerAdMetadata bannerAdMetadata = new BannerAdMetadata();
        // valueOf throws IllegalArgumentException for a name that matches no constant, such as
        // "CENTER". In that case nothing is stored.
        bannerAdMetadata.bannerPosition = BannerPosition.valueOf(bannerPosition);
        bannerAdMetadata.bannerSize = BannerSize.valueOf(bannerSize);
        bannerAdMetadata.isVisible = isVisible;

        // Registering an event again replaces its previous entry.
        bannerAdMetadatas.put(event, bannerAdMetadata);
    }

    public static void setBannerAd(String event, String bannerPosition,
            String bannerSize, boolean isVisible) {
        // Only existing entries are changed. An unregistered event is ignored and no entry is
        // created for it. Views already placed keep their layout, because the metadata is read
        // only when a load arrives.
        BannerAdMetadata bannerAdMetadata = bannerAdMetadatas.get(event);
        if (bannerAdMetadata != null) {
            // The fields change in place one at a time. If the size name is invalid, the new
            // position is already stored when valueOf throws.
            bannerAdMetadata.bannerPosition = BannerPosition.valueOf(bannerPosition);
            bannerAdMetadata.bannerSize = BannerSize.valueOf(bannerSize);
            bannerAdMetadata.isVisible = isVisible;
        }
    }

    public static void setDefaultBannerAd(String bannerPosition, String bannerSize, boolean isVisible) {
        BannerAdMetadata bannerAdMetadata = new BannerAdMetadata();
        bannerAdMetadata.bannerPosition = BannerPosition.valueOf(bannerPosition);
        bannerAdMetadata.bannerSize = BannerSize.valueOf(bannerSize);
        bannerAdMetadata.isVisible = isVisible;

        // Each call replaces the default entry with a new object.
        bannerAdMetadatas.put("_", bannerAdMetadata);
    }

    /* BannerAdResponse */

    public static class BannerAdResponse {

        /**
         * INVISIBLE hides the view but keeps its place in the layout. Unknown ids, other types and
         * a null view are ignored.
         */
        public static void hide(String objectId) {
            ObjectManager objectManager = ObjectManager.getInstance();
            Object object = objectManager.getObject(objectId);
            if (object != null && object instanceof galnofen.android.bannerad.BannerAdResponse) {
                galnofen.android.bannerad.BannerAdResponse bannerAdResponse = (galnofen.android.bannerad.BannerAdResponse) object;
                final View adView = bannerAdResponse.getBannerAdView();
                if (adView != null) {
                    // View changes are posted with runOnUiThread, so this call returns before the
                    // visibility actually changes.
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            adView.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        }

        /**
         * After removal the retained response still refers to the view. A later show or hide then
         * changes a view that is no longer attached.
         */
        public static void remove(String objectId) {
            ObjectManager objectManager = ObjectManager.getInstance();
            Object object = objectManager.getObject(objectId);
            if (object != null && object instanceof galnofen.android.bannerad.BannerAdResponse) {
                galnofen.android.bannerad.BannerAdResponse bannerAdResponse = (galnofen.android.bannerad.BannerAdResponse) object;
                final View adView = bannerAdResponse.getBannerAdView();
                // The parent is read once here, so a second remove posted before the first ran
                // finds the view already gone from it.
                if (adView != null && adView.getParent() != null) {
                    final ViewGroup parent = (ViewGroup) adView.getParent();
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            parent.removeView(adView);
                        }
                    });
                }
            }
        }

        /**
         * Undoes hide, but only for a view that is still attached. A removed view is not added
         * back.
         */
        public static void show(String objectId) {
            ObjectManager objectManager = ObjectManager.getInstance();
            Object object = objectManager.getObject(objectId);
            if (object != null && object instanceof galnofen.android.bannerad.BannerAdResponse) {
                galnofen.android.bannerad.BannerAdResponse bannerAdResponse = (galnofen.android.bannerad.BannerAdResponse) object;
                final View adView = bannerAdResponse.getBannerAdView();
                if (adView != null) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            adView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }

    }

    /* BannerAdMetadata */

    public static class BannerAdMetadata {
        public BannerPosition bannerPosition;
        public BannerSize bannerSize;
        /**
         * Visibility defaults to true. Every creation path in this class also sets position and
         * size, so neither is null once stored.
         */
        public boolean isVisible = true;
    }

}
