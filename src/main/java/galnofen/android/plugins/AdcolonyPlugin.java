/*
 * Plugs AdColony video ads into the takeover system: init reads appId and zoneId from the plugin's
 * envars, creates a video ad for the zone and, if a current activity is known, configures the SDK.
 * Configuration is retried from onCreate and from each video loadTakeover, but runs only while
 * online and only when the SDK reports it is not yet configured. isAvailable accepts only the
 * "video" feature, and only when the device is online and the ad is ready. loadTakeover reports
 * the load, then shows a fresh ad or reports a failure through the request's callback. The nested
 * proxy turns a finished video into a dismiss for its request, and pause/resume follow the
 * activity lifecycle.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;

import galnofen.android.GalnofenException;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;

@Plugin ( preload = true , version = "2.0" )
public class AdcolonyPlugin extends BasePlugin implements ActivityLifecycleCallback , galnofen.android.core.plugin.interfaces.Plugin, TakeoverPlugin {
	
	private static Logger log = new Logger(AdcolonyPlugin.class);
	
	private String appid;
	private String zoneid;
	private boolean isAdcolonyReady = false;	
	private AdColonyVideoAd adColonyVideoAd; 

	// configIds carries the app id first and the zone id second into configure, after the device
	// id is set to the install id. Non-tablets are locked to portrait. The reward listener
	// registered here has no request, so its reward callback only logs.
	private void initAdcolony(Activity activity){
		if (getGalnofenContext().isOnline()){
			String[] configIds = new String[2]; 
			if (AdColony.isConfigured()==false){
				configIds[0] = appid;
				configIds[1] = zoneid;
				AdColony.setDeviceID(getGalnofenContext().getDeviceId().getInstallId());
				AdColony.configure(activity, "1.0",configIds);
				if (AdColony.isTablet()==false){
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				AdColony.addV4VCListener(new AdColonyVideoProxy(null));
			}
		}
	}
	
	@Override
	public void init(){
		try{
			// Passing false for initialize checks only that the AdColony class can be loaded,
			// without running its static setup. Any failure becomes a RuntimeException that aborts
			// init.
			Class.forName("com.jirbo.adcolony.AdColony", false, this.getClass().getClassLoader());
		}
		catch(Throwable t){
			throw new RuntimeException("[AdcolonyPlugin] lib not found");
		}

		// optString yields an empty string for a missing key, so a missing appId fails init, while
		// zoneId is not checked.
		appid = getEnvars().optString("appId");
		if(appid.equals("")){
			throw new RuntimeException("[AdcolonyPlugin]Parse Envars Error");
		}

		zoneid = getEnvars().optString("zoneId");
		
		adColonyVideoAd = new AdColonyVideoAd(zoneid);
		// The flag marks that init got this far. isAvailable refuses every request until it is
		// set.
		isAdcolonyReady = true;
		// Without services or a current activity, configuration waits for onCreate or the next
		// loadTakeover.
		if (getGalnofenServices() != null){
			if (getGalnofenServices().getActivityLifecycleHandler() != null){
				if (getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity() != null){
					initAdcolony(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity());
				}
			}
		}
	}

	@Override
	public boolean isAvailable(TakeoverRequest request) {
		if (request.getFeature().equals("video")){
			if (getGalnofenContext().isOnline() && isAdcolonyReady && 
					adColonyVideoAd.isReady()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public TakeoverRequest setDefaultValues(TakeoverRequest request){
		// An unset feature becomes "video", the only feature this plugin accepts.
		if(request.getFeature() == null){
			request.setFeature("video");
		}
		return request;
	}

	@Override
	public void loadTakeover(TakeoverRequest request) {
		if (request.getFeature().equals("video")){
			String event = request.getTakeoverEvent().getEvent();
			// Configures here too, in case no activity existed at init time.
			initAdcolony(request.getTakeoverEvent().getActivity());
			// The load is reported before isShowBuiltInView is read, so it is reported even when
			// no view is shown.
			request.getCallback().onTakeoverLoad(request.getTakeoverEvent(), request.getTakeoverResponse());
			if(request.getTakeoverResponse().isShowBuiltInView()){
				if (zoneid != null) {
					// A new ad object is built for each show, and the proxy holds this request so
					// that the end of the video dismisses this takeover.
					adColonyVideoAd = new AdColonyVideoAd(zoneid);	
					if (adColonyVideoAd.isReady()){
						adColonyVideoAd.showV4VC(new AdColonyVideoProxy(request));
					}
					else{
						String msg = "AdColony is not ready";
						log.w(msg);
						GalnofenException ex = new GalnofenException(msg);
						request.getTakeoverEvent().addException(ex);
						request.getCallback().onTakeoverFail(request.getTakeoverEvent(), ex);	
					}
				} 
				else {
					String msg = "No event "+event;
					log.w(msg);
					GalnofenException ex = new GalnofenException(msg);
					request.getTakeoverEvent().addException(ex);
					request.getCallback().onTakeoverFail(request.getTakeoverEvent(),ex);	
				}
			}
			else{
				// This path reports the failure without adding the exception to the event.
				GalnofenException ex = new GalnofenException("Takeover is not shown");
				request.getCallback().onTakeoverFail(request.getTakeoverEvent(),ex);
			}
		}
		else{
			GalnofenException ex = new GalnofenException("feature is not video");
			request.getTakeoverEvent().addException(ex);
			request.getCallback().onTakeoverFail(request.getTakeoverEvent(), ex);	
		}
	}
	
	@Override
	public void onCreate (Activity activity, Bundle savedInstance){
		// Configuration runs before the base class handles onCreate.
		initAdcolony(activity);
		super.onCreate(activity, savedInstance);
	}
	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);	
		// The SDK is paused after the base class, and resumed after it in onResume with the
		// returning activity.
		AdColony.pause();
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);	
		AdColony.resume(activity);
	}

	
	// Receives both video and reward callbacks. A finished video is passed on as a dismiss of the
	// held request; start and reward results are only logged.
	private class AdColonyVideoProxy implements AdColonyV4VCListener, AdColonyVideoListener{		
		TakeoverRequest proxyTakeoverRequest;
		
		public AdColonyVideoProxy(TakeoverRequest proxyTakeoverRequest){
			this.proxyTakeoverRequest = proxyTakeoverRequest;
		}
		
		@Override
		public void onAdColonyVideoFinished() {
			log.d("Video Finished");
			proxyTakeoverRequest.getCallback().onTakeoverDismiss(proxyTakeoverRequest.getTakeoverEvent());
		}

		@Override
		public void onAdColonyVideoStarted() {
			log.d("Video Started");
		}

		@Override
		public void onV4VCResult(boolean success, String name, int amount) {
			log.d("success="+success+" earned="+amount);			
		}		
	}
}
