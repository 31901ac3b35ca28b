/*
 * Bridges the host framework's plugin hooks to the advertiser and monetization SDK calls.
 * Takeovers open the SDK's featured-offer dialog or offer wall, banners render the first
 * downloaded offer, app events report mapped action codes, and resumed activities request currency
 * redemption, which becomes product messages. Two pieces of state are shared. The isActive flag
 * gates both availability checks and re-initialisation. The takeoverObserver queue pairs each
 * shown takeover with the SDK result that later closes it. Activity create and resume open an SDK
 * session, pause ends it, and destroy releases both SDK managers, clears the flag and fails every
 * takeover still queued.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nativex.advertiser.AdvertiserManager;
import com.nativex.advertiser.ReferralReceiver;
import com.nativex.monetization.ApplicationInputs;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.business.Balance;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.enums.SortOrder;
import com.nativex.monetization.listeners.CurrencyListenerV1;
import com.nativex.monetization.listeners.OnSDKResult;
import com.nativex.monetization.listeners.ResponseListener;
import com.nativex.monetization.manager.BannerManager;
import com.nativex.monetization.manager.OfferManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.GalnofenException;
import galnofen.android.appevent.AppEventCallback;
import galnofen.android.bannerad.BannerAdCallback;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.bannerad.impl.plugin.interfaces.BannerAdPlugin;
import galnofen.android.core.messages.MessageRouter;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.core.plugin.interfaces.MessagesPlugin;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;
import galnofen.android.util.Mappings;
import galnofen.android.virtualstore.impl.message.ProductMessageFactory;

/**
 * Plugin that connects the NativeX advertiser and monetization SDKs to the plugin's takeover, banner,
 * message, install-referral and app-event hooks. init() must run before any SDK call that needs an
 * initialised manager, and every entry point except onPause and onInstall calls it first.
 */
@Plugin(preload = true, version = "1.3")
public class W3iPlugin extends BasePlugin implements AppEventCallback, ActivityLifecycleCallback, InstallReferralPlugin, MessagesPlugin, galnofen.android.core.plugin.interfaces.Plugin, TakeoverPlugin, BannerAdPlugin {

    /******************************************************************************************************************
     *  Inner Class
     *****************************************************************************************************************/
    public class TakeoverObserver implements OnSDKResult{
        /**
         * Pending takeovers in the order they were shown. onResult always settles the one at index
         * 0, so each result is matched to the oldest request still pending.
         */
        List<TakeoverRequest> takeoverRequests;

        public TakeoverObserver(){
            takeoverRequests = new ArrayList<TakeoverRequest>();
        }

        /**
         * Entries are added only after a show call, and they leave the list through onResult, or
         * all at once, failed, when the activity is destroyed.
         */
        public void add(TakeoverRequest takeoverRequest){
            takeoverRequests.add(takeoverRequest);
        }

        /**
         * Receives SDK results once init has registered this observer with setSDKResultListener.
         * For codes 1, 2, 3 and 12, ACTION_COMPLETE dismisses the oldest request and ACTION_FAILED
         * fails it, and either way it is removed. Any other code, or any other result under those
         * codes, leaves the queue as it is. Example: with two takeovers queued, (ACTION_COMPLETE,
         * 2) dismisses the first, and the second moves to index 0.
         */
        @Override
        public void onResult(SDKResult sdkResult, Integer resultCode) {
            //If there is no Takeover requests, do nothing.
            if(takeoverRequests.isEmpty()){
                // get(0) below would throw IndexOutOfBoundsException on an empty list, for example
                // after onDestroy has cleared it.
                return;
            }

            //Only these result codes finish the pending takeover.
            switch (resultCode){
                case 1:
                case 2:
                case 3:
                case 12:
                    switch (sdkResult){
                        case ACTION_COMPLETE:
                            takeoverRequests.get(0).getCallback().onTakeoverDismiss(takeoverRequests.get(0).getTakeoverEvent());
                            takeoverRequests.remove(0);
                            break;
                        case ACTION_FAILED:
                            takeoverRequests.get(0).getCallback().onTakeoverFail(takeoverRequests.get(0).getTakeoverEvent(), new GalnofenException("Takeover Failed"));
                            takeoverRequests.remove(0);
                            break;

                    }
                break;
            }
        }
    }

    private static final Logger log = new Logger(W3iPlugin.class);
    /**
     * While false, checkMessages requests redemption. When true, checkMessages does nothing at
     * all, not even init.
     */
    private boolean ignoreMessage = false;
    /**
     * Set by init whether or not any SDK manager was actually initialised, and cleared only by
     * onDestroy. Both isAvailable methods require it.
     */
    private AtomicBoolean isActive = new AtomicBoolean(false);
    /**
     * One observer for the plugin's lifetime. init registers it as the SDK result listener, and
     * loadTakeover queues shown requests into it.
     */
    private TakeoverObserver takeoverObserver = new TakeoverObserver();

    /**
     * Builds a new Mappings over the "ppa" envars object on every call and parses what it returns
     * for key. A value that is not an integer string makes parseInt throw NumberFormatException,
     * which onEvent catches.
     */
    private int getPpaCodes(String key){
        Mappings map = new Mappings(getEnvars().optJSONObject("ppa"));
        return Integer.parseInt(map.map(key));
    }

    /**
     * Only a response asking for the built-in view is shown through the SDK. Otherwise
     * loadTakeover fails the request, after it has already been reported as loaded.
     */
    private boolean shouldShowTakeover(TakeoverRequest takeoverRequest){
        if (takeoverRequest.getTakeoverResponse().isShowBuiltInView()){
            return true;
        }

        return false;
    }

    /**
     * The redemption request returns before onRedeem runs, so the "requested" log comes first.
     * Each returned balance becomes one product message, tagged "w3i", for the defaultProductId
     * under rewards.offerwall. The message is routed to the registered handlers, and its amount
     * string is parsed as an int. A null list routes nothing. When the product id lookup gives
     * null, each balance is only logged.
     */
    @Override
    public void checkMessages() {
        if (!ignoreMessage){
            init();
            MonetizationManager.redeemCurrency(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity(), new CurrencyListenerV1() {

                @Override
                public void onRedeem(List<Balance> balances) {
                    if (balances != null){
                        for (int i = 0; i < balances.size(); i++){

                            String productId = JsonHelper.traverse(getEnvars(), "rewards", "offerwall", "defaultProductId").asString(null);
                            if (productId != null) {
                                MessageRouter.routeMessage(ProductMessageFactory.createProductMessageJson(productId, Integer.parseInt(balances.get(i).getAmount()), null, "w3i"), getGalnofenServices().getMessageHandlerRegistry());
                                log.d("w3i point ok ... adding %d", Integer.parseInt(balances.get(i).getAmount()));
                            }
                            else {
                                log.d("productId not found");
                            }
                        }
                    }
                    // Logged on every callback, whether or not balances were returned.
                    log.d("w3i message received.");
                }

            }, false);
            log.d("w3i message requested.");
        }
    }

    /**
     * The advertiser SDK is set up only when there is a current activity and the envars hold an
     * appId. The monetization SDK needs only the appId, and it uses the framework context, the
     * application name, the package name and publisherId. Registering takeoverObserver here is
     * what lets shown takeovers receive results. isActive is set at the end in every case, so a
     * call made with no activity or no appId is not retried until onDestroy clears the flag.
     */
    @Override
    public void init() {
        if(!isActive.get()){
            Activity activity = getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity();
            if(activity != null){
                boolean debug = getEnvars().optBoolean("debug", false);
                if(getEnvars().has("appId")){
                    AdvertiserManager.initialize(activity, debug);
                    AdvertiserManager.appWasRun(getEnvars().optInt("appId"));
                }
            }

            ApplicationInputs appDetails =  new ApplicationInputs();
            if(getEnvars().has("appId")){
                appDetails.setAppId(getEnvars().optInt("appId"));
                appDetails.setApplicationName(getEnvars().optString("applicationName"));
                appDetails.setPackageName(getGalnofenContext().getContext().getPackageName());
                appDetails.setPublisherUserId(getEnvars().optString("publisherId"));
                MonetizationManager.initialize(getGalnofenContext().getContext(), appDetails);
                MonetizationManager.enableLogging(getEnvars().optBoolean("debug", false));
                MonetizationManager.setSDKResultListener(takeoverObserver);
            }

            isActive.set(true);
        }
    }

    @Override
    public boolean isAvailable(TakeoverRequest takeoverRequest) {
        // Accepts only the "featured" and "offerwall" features, and only while online and after
        // init has run with no later onDestroy. It does not call init itself.
        return (takeoverRequest.getFeature().equals("featured") || takeoverRequest.getFeature().equals("offerwall")) && getGalnofenContext().isOnline() && isActive.get();
    }

    /**
     * onTakeoverLoad is reported before anything is shown, so one request can receive load and
     * then fail. Any exception, including one from init or a show call, is added to the event and
     * fails the request.
     */
    @Override
    public void loadTakeover(TakeoverRequest takeoverRequest) {
        try{
            init();
            if(!takeoverRequest.getFeature().equals("featured") && !takeoverRequest.getFeature().equals("offerwall")){
                GalnofenException galnofenException = new GalnofenException("feature is not featured or offerwall");
                takeoverRequest.getTakeoverEvent().addException(galnofenException);
                takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), galnofenException);
            } else {
                takeoverRequest.getCallback().onTakeoverLoad(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());
                if(shouldShowTakeover(takeoverRequest)){
                    if (takeoverRequest.getFeature().equals("featured")){
                        // The featured dialog is opened on the event's activity. The offer wall
                        // call takes no activity.
                        MonetizationManager.showFeaturedOfferDialog(takeoverRequest.getTakeoverEvent().getActivity());
                    }
                    else{
                        MonetizationManager.showWebOfferWall();
                    }
                    // Queued only after the show call returns. If that call throws, the catch
                    // fails the request and it never enters the queue.
                    takeoverObserver.add(takeoverRequest);
                } else {
                    takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), new GalnofenException("Takeover is not shown"));
                }
            }
        }

        catch (Exception e){
            takeoverRequest.getTakeoverEvent().addException(e);
            takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), new GalnofenException(e));
        }
    }

    @Override
    public boolean isAvailable(BannerAdEvent event) {
        // Unlike the takeover check, any banner event passes. Only connectivity and the init flag
        // matter.
        return getGalnofenContext().isOnline() && isActive.get();
    }

    /**
     * Shows the first offer the NativeX server has for the device in NativeX's banner, which fills
     * the view handed to the callback. No offer, or no open session, fails the banner.
     */
    @Override
    public void loadBannerAd(final BannerAdEvent event, final Activity activity, final BannerAdCallback callback) {
        init();
        // Emptied first, so that index 0 after the download can only hold an offer from this
        // download.
        OfferManager.getInstance().clear();
        OfferManager.downloadOffers(activity, new ResponseListener() {
            @Override
            public void onComplete(boolean success) {
                if (!success || OfferManager.getInstance().isEmpty()) {
                    callback.onBannerAdFail(event, new GalnofenException("no banner offer"));
                    return;
                }
                // This FrameLayout is what the callback receives. The banner is created inside it,
                // filling both dimensions.
                FrameLayout bannerAdView = new FrameLayout(activity);
                BannerManager.createBanner(bannerAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Only the first offer is used, whichever one SortOrder.NONE leaves at index 0.
                BannerManager.setBannerOffer(OfferManager.getInstance().get(0));
                BannerManager.setBannerVisibility(View.VISIBLE);
                BannerAdResponse response = new BannerAdResponse();
                response.setBannerAdView(bannerAdView);
                callback.onBannerAdLoad(event, response);
            }
        }, SortOrder.NONE);
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        // init runs first, so the session is created after the SDK setup that init performs.
        init();
        MonetizationManager.createSession();
    }

    @Override
    public void onDestroy(Activity activity) {
        // Release happens only when init has run. The flag is then cleared so the next init sets
        // both SDKs up again.
        if(isActive.get()){
            AdvertiserManager.release();
            MonetizationManager.release();
            isActive.set(false);
        }
        // No SDK result comes for a takeover still shown: it fails, so a later result can't reach it.
        for (TakeoverRequest takeoverRequest : takeoverObserver.takeoverRequests) {
            takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), new GalnofenException("Takeover Failed"));
        }
        takeoverObserver.takeoverRequests.clear();

    }

    /**
     * Reports the event to the advertiser SDK as the action code mapped from key. params and
     * activity are not used. A key without an integer mapping is logged and dropped instead of
     * throwing.
     */
    @Override
    public void onEvent(String key, Map<String, String> params, Activity activity) {
        try{
            int ppaCode = getPpaCodes(key);
            log.d("w3i reportEvent %s.", ppaCode);
            AdvertiserManager.actionTaken(ppaCode);
        }
        catch (NumberFormatException e){
            log.w("w3i reportEvent key: %s mapping not found.", key);
        }

    }

    /**
     * Hands the install intent straight to the SDK's ReferralReceiver, without calling init. The
     * success log is written whenever onReceive returns.
     */
    @Override
    public void onInstall(Context context, Intent intent) {
        ReferralReceiver referralReceiver = new ReferralReceiver();
        referralReceiver.onReceive(context, intent);
        log.d("W3i Install Referrer Success");
    }

    /**
     * Ends the session without calling init, unlike onCreate and onResume.
     */
    @Override
    public void onPause(Activity activity) {
        MonetizationManager.endSession();
    }

    /**
     * Reopens the session, then requests redemption through checkMessages, which performs init
     * itself.
     */
    @Override
    public void onResume(Activity activity) {
        MonetizationManager.createSession();
        checkMessages();
    }

    @Override
    public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
        /**
         * If the feature is provided by caller, then the value is used instead.
         * However, if the caller is not providing a feature, default to featured.
         */
        if(takeoverRequest.getFeature() == null){
            takeoverRequest.setFeature("featured");
        }
        // The same request object is returned, changed in place.
        return takeoverRequest;
    }

}
