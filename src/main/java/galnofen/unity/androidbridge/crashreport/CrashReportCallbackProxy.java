/*
 * Relays the crash-report library's previous-crash notice to Unity as a callback message,
 * addressed by the group id and handler class that the base proxy holds.
 */
package galnofen.unity.androidbridge.crashreport;

import java.util.HashMap;

import galnofen.android.crashreport.CrashReportCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

public class CrashReportCallbackProxy extends BaseGalnofenCallbackProxy implements CrashReportCallback {
	
	public CrashReportCallbackProxy(String objectGroupId, String handler) {
		super(objectGroupId, handler);
	}

	@Override
	public void onPreviousCrashDetect() {
		// The event carries no data, so the argument map is empty.
		String message = UnityMessageFactory.createCallbackMessage(
				getObjectGroupId(),
				getHandlerClass(), 
				"onPreviousCrashDetect",
				"CrashReportCallback", 
				new HashMap<String, Object>()).toString();
		
		GalnofenBridge.sendMessageToUnity(message);
	}
}
