/*
 * Forwards banner ad callbacks to Unity and puts loaded ad views on screen. Init and load read
 * BannerAdsBridge metadata for the event name, falling back to the "_" default, to get size,
 * position and visibility. On load, a visible view without a parent is added to the shared ad
 * container with size and alignment taken from that metadata. A new BannerAdResponse wrapping the
 * same view is then retained in ObjectManager and its id is sent to Unity.
 * BannerAdsBridge.BannerAdResponse uses that id to show, hide or remove the view.
 */
package galnofen.unity.androidbridge.bannerad;

import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

import galnofen.android.GalnofenException;
import galnofen.android.bannerad.BannerAdCallback;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdCallbackProxy extends BaseGalnofenCallbackProxy
                                   implements BannerAdCallback {

    public BannerAdCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    /**
     * The banner size is sent as its enum name only when one is set. With no size, the
     * "bannerSize" key is left out instead of being sent as null.
     */
    private JSONObject toJson(BannerAdEvent bannerAdEvent) {
        JSONObject result = new JSONObject();
        try {
            result.put("event", bannerAdEvent.getEvent());
            result.put("cargo", bannerAdEvent.getCargo());

            if (bannerAdEvent.getBannerSize() != null) {
                result.put("bannerSize", bannerAdEvent.getBannerSize().name());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onBannerAdDismiss(final BannerAdEvent bannerAdEvent) {
        GalnofenBridge.sendMessageToUnity(
                UnityMessageFactory.createCallbackMessage(
                        getObjectGroupId(),
                        getHandlerClass(),
                        "onBannerAdDismiss",
                        "BannerAdCallback",
                        new HashMap<String, Object>() {{
                            put("bannerAdEvent", toJson(bannerAdEvent));
                        }})
        );
    }

    @Override
    public void onBannerAdFail(final BannerAdEvent bannerAdEvent, final GalnofenException exception) {
        GalnofenBridge.sendMessageToUnity(
                UnityMessageFactory.createCallbackMessage(
                        getObjectGroupId(),
                        getHandlerClass(),
                        "onBannerAdFail",
                        "BannerAdCallback",
                        new HashMap<String, Object>() {{
                            put("bannerAdEvent", toJson(bannerAdEvent));
                            // Banner failures send getMessage(), not the toString() used by
                            // app-state failures, so the exception class name is not included.
                            put("exception", exception.getMessage());
                        }})
        );
    }

    @Override
    public void onBannerAdInit(final BannerAdEvent bannerAdEvent) {
        String event = bannerAdEvent.getEvent();
        BannerAdsBridge.BannerAdMetadata bannerAdMetadata = null;
        // A null event goes straight to the default metadata. A named event without its own entry
        // also ends up at the default through getBannerAdMetadata.
        if (event != null) {
            bannerAdMetadata = BannerAdsBridge.getBannerAdMetadata(event);
        } else {
            bannerAdMetadata = BannerAdsBridge.getDefaultBannerAdMetadata();
        }
        // If neither an entry nor a default is registered, the event keeps whatever size it
        // already had.
        if (bannerAdMetadata != null) {
            // The size is set on the event before toJson runs, so the init message reports the
            // registered size.
            bannerAdEvent.setBannerSize(bannerAdMetadata.bannerSize);
        }

        GalnofenBridge.sendMessageToUnity(
                UnityMessageFactory.createCallbackMessage(
                        getObjectGroupId(),
                        getHandlerClass(),
                        "onBannerAdInit",
                        "BannerAdCallback",
                        new HashMap<String, Object>() {{
                            put("bannerAdEvent", toJson(bannerAdEvent));
                        }})
        );
    }

    @Override
    public void onBannerAdLoad(final BannerAdEvent bannerAdEvent, final BannerAdResponse response) {
        final View bannerAdView = response.getBannerAdView();

        // Add the BannerAdView to UI layer
        BannerAdsBridge.BannerAdMetadata bannerAdMetadata = BannerAdsBridge.getBannerAdMetadata(bannerAdEvent.getEvent());
        // Placement needs metadata, visibility and a view. If any is missing, the view is not
        // placed, but the response id is still sent below.
        if (bannerAdMetadata != null && bannerAdMetadata.isVisible && bannerAdView != null) {
            // A view that already has a parent is not added again, because Android's addView
            // throws for a child that already has a parent.
            if (bannerAdView.getParent() == null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Views whose class name contains "mopub" keep WRAP_CONTENT. All other views get
                // fixed dimensions from the size.
                if (!bannerAdView.getClass().getName().contains("mopub")) {
                    // LayoutParams take pixels, so Size320x50 gives 320 by 50 pixels on the
                    // screen. Any other size keeps WRAP_CONTENT.
                    switch (bannerAdEvent.getBannerSize()) {
                        case Size320x50:
                            layoutParams = new RelativeLayout.LayoutParams(320, 50);
                            break;
                        case Size720x120:
                            layoutParams = new RelativeLayout.LayoutParams(720, 120);
                            break;
                        default:
                            break;
                    }
                }

                // Both positions center the view horizontally. They differ only in aligning it to
                // the bottom or the top of the container.
                switch (bannerAdMetadata.bannerPosition) {
                    case BOTTOM_CENTER:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                    case TOP_CENTER:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                    default:
                        break;
                }

                // On first use this creates the container and adds it to the activity's content.
                RelativeLayout adContainer = BannerAdsBridge.getAdContainer();
                adContainer.addView(bannerAdView, layoutParams);
            }
        }

        // Create a new BannerAdResponse from existing BannerAdView and send to Unity
        final BannerAdResponse adResponse = new BannerAdResponse();
        // The new response wraps the same view as the incoming one. Only this new object is
        // retained and reachable by id.
        adResponse.setBannerAdView(response.getBannerAdView());

        ObjectManager objectManager = ObjectManager.getInstance();
        // The id is taken before the message is built, so the anonymous map below can capture it
        // as a final variable.
        final String objectId = objectManager.retainObject(adResponse);

        GalnofenBridge.sendMessageToUnity(
                UnityMessageFactory.createCallbackMessage(
                        getObjectGroupId(),
                        getHandlerClass(),
                        "onBannerAdLoad",
                        "BannerAdCallback",
                        new HashMap<String, Object>() {{
                            put("bannerAdEvent", toJson(bannerAdEvent));

                            // If building the response JSON fails, the "bannerAdResponse" key is
                            // left out, while "bannerAdEvent" is still sent.
                            try {
                                JSONObject responseJson = new JSONObject();
                                responseJson.put("objectId", objectId);
                                put("bannerAdResponse", responseJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }})
        );
    }

}
