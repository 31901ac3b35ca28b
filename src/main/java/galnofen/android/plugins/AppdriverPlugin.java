/*
 * Connects the plugin framework to the AppDriverTracker SDK. On init and on envars updates it
 * configures the tracker from the envars. It turns mapped app events into action completions and,
 * when enabled, completed in-app purchases into payment reports. It also serves "offerwall"
 * takeovers by building a promotion layout and optionally launching the SDK's promotion activity.
 * Requests whose activity was launched are kept in takeovers until the next onResume, which
 * reports them as dismissed. currentSiteId is shared by init and onEnvarsUpdate so the tracker is
 * requested again only when the configured site id changes.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.GalnofenException;
import galnofen.android.appevent.AppEventCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;
import galnofen.android.util.Mappings;

import net.adways.appdriver.sdk.AppDriverFactory;
import net.adways.appdriver.sdk.AppDriverPromotionLayout;
import net.adways.appdriver.sdk.AppDriverTracker;

@Plugin(preload = true, version = "2.0")
public class AppdriverPlugin extends BasePlugin implements AppEventCallback, TrackIapCallback, ActivityLifecycleCallback, EnvarsLifecycleCallback, galnofen.android.core.plugin.interfaces.Plugin, TakeoverPlugin {

  /**
   * Key for mediaId
   */
  private static final String KEY_MEDIAID = "mediaId";

  /**
   * Key for promotion_id
   */
  private static final String KEY_PROMOTIONID = "promotion_id";
    
  /**
   * Key for siteId
   */
  private static final String KEY_SITEID = "siteId";

  /**
   * Key for mode
   */
  private static final String KEY_MODE = "mode";
  
  /**
   * Key for siteKey
   */
  private static final String KEY_SITEKEY = "siteKey";

  /**
   * Key for debug
   */
  private static final String KEY_DEBUG = "debug";

  /**
   * Key for refreshTime
   */
  private static final String KEY_REFRESHTIME = "refreshTime";

  /**
   * Key for refreshUrl
   */
  private static final String KEY_REFRESHURL = "refreshUrl";

  /**
   * Key for iap tracking
   */
  private static final String KEY_IAPTRACKING = "trackIap";

  /**
   * logger
   */
  private Logger logger = new Logger(AppdriverPlugin.class);
  
  /**
   * current site id
   */
  private int currentSiteId;
  
  /**
   * Requests whose promotion activity was started by loadTakeover. The reference is never
   * replaced; the list is appended to in loadTakeover and drained in place by onResume.
   */
  private AtomicReference<ArrayList<TakeoverRequest>> takeovers = new AtomicReference<ArrayList<TakeoverRequest>>(new ArrayList<TakeoverRequest>());
  
  /**
   * Builds a fresh Mappings from the envars "ppa" object on every call and maps the event key
   * through it; onEvent treats a null result as "no mapping configured".
   */
  private String getPpaCodes(String event) {
    Mappings mapper = new Mappings(getEnvars().optJSONObject("ppa"));
    return mapper.map(event);
  }

  /**
   * The built-in-view flag on the response decides whether loadTakeover also launches the
   * promotion activity, beyond handing back the custom view.
   */
  private boolean shouldShowTakeover(TakeoverRequest request) {
    return request.getTakeoverResponse().isShowBuiltInView();
  }
  
  @Override
  public void init() {
    // siteId and siteKey are mandatory; a 0 id or missing key makes init throw instead of silently
    // skipping the tracker request.
    int siteId = getEnvars().optInt(KEY_SITEID, 0);
    String siteKey = getEnvars().optString(KEY_SITEKEY, null);
    if (siteId == 0 || siteKey == null) {
      throw new RuntimeException("Appdriver Envars error");
    }
    int mode = getEnvars().optInt(KEY_MODE, -1);
    int refreshTime = getEnvars().optInt(KEY_REFRESHTIME, 0);
    String refreshUrl = getEnvars().optString(KEY_REFRESHURL, null);
    // The refresh settings are applied only when both the interval and the URL are present; either
    // one alone is ignored.
    if (refreshTime != 0 && refreshUrl != null) {
      AppDriverTracker.setRefresh(refreshTime, refreshUrl);
    }
    // currentSiteId starts at the int default 0 and init has already rejected a 0 site id, so the
    // first init always requests the tracker; a repeated call with the same id skips the request.
    if (currentSiteId != siteId) {
      currentSiteId = siteId;
      if (getEnvars().optBoolean(KEY_DEBUG, false)) {
        AppDriverTracker.setTestMode(true);
        AppDriverTracker.setVerboseMode(true);
      } else {
          AppDriverTracker.setTestMode(false);
          AppDriverTracker.setVerboseMode(false);
      }
      // A missing mode reads as -1 and selects the short overload; any mode of 0 or more also
      // passes the install id from the device id.
      if (mode < 0) {
        AppDriverTracker.requestAppDriver(getGalnofenContext().getContext(), siteId, siteKey);
      } else {
        AppDriverTracker.requestAppDriver(getGalnofenContext().getContext(), siteId, siteKey, mode, getGalnofenContext().getDeviceId().getInstallId());
      }
    }
  }
  
  @Override
  public boolean isAvailable(TakeoverRequest request) {
    // All three must hold: the feature is "offerwall", a nonzero mediaId is configured, and the
    // device is online. These are the same feature and mediaId checks that loadTakeover repeats
    // before showing anything.
    return request.getFeature().equals("offerwall") && getEnvars().optInt(KEY_MEDIAID, 0) != 0
        && getGalnofenContext().isOnline();
  }

  @Override
  public void loadTakeover(TakeoverRequest request) {
      int mediaId = getEnvars().optInt(KEY_MEDIAID, 0);
      // optInt without a default gives 0 for a missing key, so the promotion id is applied below
      // only when one is configured and positive.
      int promotionId = getEnvars().optInt(KEY_PROMOTIONID);
      
      try {
          if (request.getFeature().equals("offerwall")) {
            if (mediaId != 0) {
                // The layout is built on the event's activity, shown, attached to the response and
                // reported through onTakeoverLoad before any activity launch. The caller therefore
                // gets the view even when the built-in view is not requested.
                AppDriverPromotionLayout promotionLayout = new AppDriverPromotionLayout(request.getTakeoverEvent().getActivity());
                if (promotionId > 0) {
                  promotionLayout.setPromotionId(promotionId);
                }
                promotionLayout.showPromotionView(mediaId, getGalnofenContext().getDeviceId().getInstallId());
                request.getTakeoverResponse().setCustomView(promotionLayout);
                request.getCallback().onTakeoverLoad(request.getTakeoverEvent(), request.getTakeoverResponse());

                if (shouldShowTakeover(request)) {
                  Activity ctx = request.getTakeoverEvent().getActivity();
                  // The SDK supplies the activity class; its extras carry the media id, the
                  // install id as IDENTIFIER and, only when positive, the promotion id.
                  Intent intent = new Intent(ctx, AppDriverFactory.getPromotionClass(ctx));
                  intent.putExtra("MEDIA_ID", mediaId);
                  intent.putExtra("IDENTIFIER", getGalnofenContext().getDeviceId().getInstallId());
                  if (promotionId > 0) {
                    intent.putExtra("PROMOTION_ID", promotionId);
                  }
                  ctx.startActivity(intent);
                  // Recorded after startActivity so that the next onResume, which fires when the
                  // user returns, reports the dismissal.
                  takeovers.get().add(request);
                }
            } else {
              // Both rejection branches add the exception to the event and call onTakeoverFail, so
              // the caller gets exactly one failure callback.
              GalnofenException exception = new GalnofenException("mediaId is 0");
              request.getTakeoverEvent().addException(exception);
              request.getCallback().onTakeoverFail(request.getTakeoverEvent(), exception);
            }
          } else {
              GalnofenException exception = new GalnofenException("feature is not offerwall");
              request.getTakeoverEvent().addException(exception);
              request.getCallback().onTakeoverFail(request.getTakeoverEvent(), exception);
          }
      } catch (Exception ex) {
        // Any exception from the SDK or the activity launch is logged, added to the event and
        // reported as a wrapped GalnofenException.
        logger.d(ex);
        request.getTakeoverEvent().addException(ex);
        request.getCallback().onTakeoverFail(request.getTakeoverEvent(), new GalnofenException(ex));
      }
  }

  @Override
  public void onEnvarsLoaded() {

  }

  @Override
  public void onEnvarsUpdate() {
    // Unlike init, a missing site id or key makes the update a no-op instead of an error.
    int siteId = getEnvars().optInt(KEY_SITEID, 0);
    String siteKey = getEnvars().optString(KEY_SITEKEY, null);
    if( siteId == 0 || siteKey == null){
      return;
    }
    int mode = getEnvars().optInt(KEY_MODE, -1);
    if (currentSiteId != siteId) {
      currentSiteId = siteId;
      // Only test mode follows the debug flag here; verbose mode keeps whatever init last set.
      boolean debug = getEnvars().optBoolean(KEY_DEBUG, false);
      AppDriverTracker.setTestMode(debug);
      if (mode < 0) {
        AppDriverTracker.requestAppDriver(getGalnofenContext().getContext(), siteId, siteKey);
      } else {
        AppDriverTracker.requestAppDriver(getGalnofenContext().getContext(), siteId, siteKey, mode, getGalnofenContext().getDeviceId().getInstallId());
      }
    }
    // The refresh settings are reapplied on every update that has a site config, even when the
    // site id is unchanged.
    int refreshTime = getEnvars().optInt(KEY_REFRESHTIME, 0);
    String refreshUrl = getEnvars().optString(KEY_REFRESHURL, null);
    if (refreshTime != 0 && refreshUrl != null) {
      AppDriverTracker.setRefresh(refreshTime, refreshUrl);
    }    
  }

  @Override
  public void onEvent(String key, Map<String, String> parameters, Activity activity) {
    // Only events with a "ppa" mapping are reported. The tracker call is posted to the services
    // handler rather than made on the caller's thread, capturing the activity and the mapped code.
    final String appdriverCode = getPpaCodes(key);
    if (appdriverCode != null) {
      logger.d("appdriver actionComplete %s.", appdriverCode);
      getGalnofenServices().getHandler().post(new Runnable() {
        @Override
        public void run() {
          AppDriverTracker.actionComplete(activity, appdriverCode);
        }       
      });
    } else {
      logger.w("appdriver reportEvent key: %s mapping not found.", key);
    }
  }

  @Override
  public void onPurchaseEventCancel(TrackIapInfo info) {
  }

  @Override
  public void onPurchaseEventComplete(TrackIapInfo info) {
    // Purchases are reported only when the "trackIap" envar is true. The price is narrowed to
    // float for the tracker call.
    if (getEnvars().optBoolean(KEY_IAPTRACKING, false)) {
      AppDriverTracker.paymentComplete(info.getTransactionId(),
          info.getAppStoreSku(), (float) info.getPrice(),
          info.getQuantity(), info.getCurrency());
      logger.d("appdriver paymentComplete sent");
    }
  }

  @Override
  public void onPurchaseEventFail(TrackIapInfo info,
      HashMap<String, String> options) {
  }

  @Override
  public void onPurchaseEventRequest(TrackIapInfo info) {

  }

  @Override
  public void onRestoreEventComplete(HashMap<String, String> purchases) {

  }

  @Override
  public void onRestoreEventFail(HashMap<String, String> options) {

  }

  @Override
  public void onRestoreEventRequest() {

  }

  @Override
  public void onResume(Activity activity) {
    super.onResume(activity);
    // Every recorded takeover gets one dismiss callback, and the list is then cleared so the next
    // resume does not report it again.
    for (TakeoverRequest r : takeovers.get()) {
      r.getCallback().onTakeoverDismiss(r.getTakeoverEvent());
    }
    takeovers.get().clear();
  }
  
  @Override
  public TakeoverRequest setDefaultValues(TakeoverRequest request) {
    // A request with no feature defaults to "offerwall", which is the only feature isAvailable and
    // loadTakeover accept.
    if (request.getFeature() == null) {
      request.setFeature("offerwall");
    }
    return request;
  }
}
