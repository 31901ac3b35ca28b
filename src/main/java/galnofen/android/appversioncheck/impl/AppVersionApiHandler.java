/*
 * Handles the server's checkAppVersion response by turning its parameters into a NewAppVersion and
 * delivering it to the registered AppVersionCallback. The constructor registers the handler with
 * the API handler registry and as a callback-change listener. If an AppVersionCallback is
 * registered, the delivery is posted to the services' handler. Otherwise the call is recorded in a
 * BufferedProxy, and onCallbackAdd replays it into an AppVersionCallback when one is added.
 */
package galnofen.android.appversioncheck.impl;

import java.io.Serializable;
import java.lang.reflect.Method;

import galnofen.android.Galnofen;
import galnofen.android.appversioncheck.AppVersionCallback;
import galnofen.android.appversioncheck.NewAppVersion;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.callback.BufferedProxy;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.plugin.callbacks.CallbackChangeCallback;
import galnofen.android.util.Logger;

import org.json.JSONObject;

public class AppVersionApiHandler extends BaseApiHandler implements
		ApiHandler, CallbackChangeCallback {
	private GalnofenServices galnofenServices;
	private GalnofenContext galnofenContext;
	private static final String KEY_ISCRITICAL = "critical";
	private static final String KEY_APPSTOREURL = "appStoreUrl";
	private static final Logger logger = new Logger(AppVersionApiHandler.class);
	/**
	 * Holds onNewAppVersionAvailable calls made while no AppVersionCallback was registered.
	 */
	private BufferedProxy bufferedProxy = new BufferedProxy(
			AppVersionCallback.class);

	public AppVersionApiHandler(GalnofenServices galnofenServices,
			GalnofenContext context) {
		this.galnofenServices = galnofenServices;
		this.galnofenContext = context;
		this.galnofenServices.getApiHandlerRegistry().registerApiHandler(this);
		Galnofen.addCallback(this);
	}

	@Override
	public String getApiMethod() {
		return "checkAppVersion";
	}

	@Override
	public void handleResponse(Api api, ApiPayload payload) {
		try {
			JSONObject response = payload.getApiParams()
					.getParams();
			// Missing keys fall back to an empty URL and a non-critical update, so a bare response
			// still yields a NewAppVersion.
			String appStoreUrl = response.optString(KEY_APPSTOREURL, "");
			boolean isCriticalUpdate = response.optBoolean(KEY_ISCRITICAL,
					false);
			final NewAppVersion newAppVersion = new NewAppVersion(
					isCriticalUpdate, appStoreUrl, galnofenContext.getContext());
			if (galnofenServices
					.getCallbackCenter()
					.hasCallback(
							AppVersionCallback.class))
				galnofenServices.getHandler().post(new Runnable() {
					@Override
					public void run() {						
						galnofenServices.getCallbackCenter()
								.getCallback(
										AppVersionCallback.class)
								.onNewAppVersionAvailable(
										newAppVersion);
					}
				});
			else
				try {
					// The method is found by reflection so the call can be stored with its single
					// NewAppVersion argument and replayed later. A lookup failure is only logged.
					Method method = AppVersionCallback.class
							.getMethod("onNewAppVersionAvailable",
									NewAppVersion.class);
					Serializable[] args = { newAppVersion };
					bufferedProxy.cacheInvocation(method,
							args);
				} catch (Exception e) {
					logger.w(e);
				}

		} catch (Exception e) {
			logger.d(e);
		}
	}

	@Override
	public void handleFailure(Api api, ApiPayload payload) {
	}

	@Override
	public void onCallbackAdd(GalnofenCallback callback) {
		if (callback instanceof AppVersionCallback)
			bufferedProxy
					.flushToInstance(callback);
	}

	@Override
	public void onCallbackRemove(GalnofenCallback callback) {

	}
}
