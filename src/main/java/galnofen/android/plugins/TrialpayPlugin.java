/*
 * Offerwall takeover on top of the webview plugin. getEnvars returns a copy of the settings whose
 * baseUrl is the base URL, from the setting or the built-in one, formatted with the integration
 * code and followed by device query parameters. The feature checks accept only "offerwall" and
 * give a missing feature that value.
 */
package galnofen.android.plugins;

import android.content.Context;
import android.telephony.TelephonyManager;

import galnofen.android.GalnofenException;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.services.DeviceId;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Plugin(version = "1.0")
public class TrialpayPlugin extends WebviewPlugin implements galnofen.android.core.plugin.interfaces.Plugin, TakeoverPlugin {

	private static final Logger log = new Logger(TrialpayPlugin.class);
	
	private static final String KEY_INTEGRATION_CODE = "integrationCode";
	/**
	 * The %s takes the integration code; the braced placeholders stay as written.
	 */
	private static final String defaultURL = "https://www.trialpay.com/dispatch/%s?sid={installId}&androidid={androidId}";
	
	@Override
	public void init() {
		super.init();
		
	}

	/**
	 * Rebuilds the copy on each call, so device and MAC values are read fresh. Example: phone type
	 * GSM and MAC "aa:bb:cc" give the formatted base URL followed by "&imei=<id>&mac=aabbcc",
	 * while phone type NONE adds no device id.
	 */
	@Override
	protected JSONObject getEnvars() {
		JSONObject newEnvars;
		try {
		String baseUrl = super.getEnvars().optString("baseUrl", null);
		if (baseUrl == null) baseUrl = defaultURL;		
		JSONObject data = super.getEnvars();
        JSONArray names = data.names();
        // names is null for settings with no keys
        String[] keys = new String[names == null ? 0 : names.length()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = names.getString(i);
        }
        // Copies the listed keys into a new object, so putting baseUrl below leaves the parent's
        // settings unchanged.
        newEnvars = new JSONObject(data, keys);
        DeviceId deviceId = getGalnofenContext().getDeviceId();
		
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) getGalnofenContext()
				.getContext().getSystemService(Context.TELEPHONY_SERVICE); 
        
        String url = "";
		// Any phone type other than CDMA and GSM adds no device parameter.
		switch (mTelephonyMgr.getPhoneType()) {
		case TelephonyManager.PHONE_TYPE_NONE:
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			url += "&meid=" + deviceId.getTeleponyDeviceId();
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			url += "&imei=" + deviceId.getTeleponyDeviceId();
			break;
	    }
		
	    if (getGalnofenContext().getMacAddress() != null)
			url += "&mac=" + getGalnofenContext().getMacAddress().replaceAll(":", "");
	    
	    url = String.format(baseUrl, newEnvars.optString(KEY_INTEGRATION_CODE)) + url;
	    
		newEnvars.put("baseUrl", url);
		
		} catch ( JSONException e) {
			log.d(e);
			// On a JSON error the caller gets an empty settings object, with no baseUrl at all.
			newEnvars = new JSONObject();
		}
		
		return newEnvars;
    }

	/**
	 * Fills in only a missing feature; an explicit other feature is left for isAvailable and
	 * loadTakeover to reject.
	 */
	@Override
	public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
		String feature = takeoverRequest.getFeature();
		if (feature == null) takeoverRequest.setFeature("offerwall");
		return takeoverRequest;
	}
	
	@Override
	public boolean isAvailable(TakeoverRequest takeoverRequest) {
		String feature = takeoverRequest.getFeature();
		if (!feature.equals("offerwall")) return false;
		return super.isAvailable(takeoverRequest);
	}
	
	@Override
	public void loadTakeover(TakeoverRequest takeoverRequest) {
		String feature = takeoverRequest.getFeature();
		// The rejection is reported through both the takeover event and the callback, and the
		// webview load is skipped.
		if (!feature.equals("offerwall")) {
			GalnofenException exception = new GalnofenException("feature is not offerwall");
			takeoverRequest.getTakeoverEvent().addException(exception);
			takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), exception);
			return;
		}
		super.loadTakeover(takeoverRequest);
	}
	
	
	
	
}
