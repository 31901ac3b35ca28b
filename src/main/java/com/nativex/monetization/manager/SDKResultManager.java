package com.nativex.monetization.manager;

import android.os.Handler;
import android.os.Message;

import com.nativex.common.Log;
import com.nativex.monetization.enums.SDKResult;

/**
 * Manager class for firing SDK Callbacks. It is used to fire callbacks when
 * a certain SDK result is achieved. Delayed callbacks that are flagged to check
 * for SDK activities are dropped if any SDK activity is still open when they are due.
 */
public class SDKResultManager
{
	/** Used only as a limit delay for selected scenarios */
	public static final long REQUESTS_DELAY = 5000L;
	
	/** Standard delay used by all callbacks that must be launched with delay. */
	public static final long STANDARD_DELAY = 1000L;

	/**
	 * These six flags are only set by the setters below and read when a delayed message is due, so
	 * they reflect activity state at fire time, not at scheduling time.
	 */
	private static boolean nativeOfferWallOpen= false;

	private static boolean webOfferWallOpen = false;
	private static boolean offerDescriptionOpen = false;
	private static boolean historyOpen = false;
	private static boolean interstitialOpen = false;
	private static boolean complexVideoOpen = false;
	
	/**
	 * The handler is created on the thread that first loads this class, so delayed callbacks run
	 * on that thread's looper; it is expected to be the main thread.
	 */
	private static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{ 
			try
			{
				// Removing by what drops every other pending message for this action type,
				// whatever its result, so only one delayed result per action is ever delivered.
				removeMessages(msg.what); // Immediately remove pending messages for the same action type.
				// arg2 is 1 only when the caller asked to check activities; a dropped message is
				// not rescheduled, so the callback is lost rather than deferred.
				if (msg.arg2 <= 0 || !isSDKActivityOpen()) // Fire unless the message has the arg2 flag set while an SDK activity is still open.
				{
					// Dispatch uses obj, not arg1; arg1 carries the ordinal only for the log line
					// in the catch block.
					SDKResult sdkResult = (SDKResult)msg.obj;
					switch (sdkResult)
					{
					case ACTION_COMPLETE:
						actionComplete(msg.what);
						break;
					case LEAVING_APPLICATION:
						userLeavesApp(msg.what);
						break;
					case ACTION_FAILED:
						actionFailed(msg.what);
						break;
					}
				}
				// If SDK activity is opened then simply removing the message is the required action.
			}
			catch(Exception e)
			{
				// A null obj makes the switch throw, which lands here and is only logged.
				Log.e("SDKResultManager handler: Failed to handle delayed event " + SDKResult.valueOf(msg.arg1) + " for " + SDKResult.getActionName(msg.what) + " action.");
			}
		}
		
	};
	
	/**
	 * Notify all listeners that an action request was successfully completed. 
	 * @param actionType - ID of the action completed.
	 */
	public static void actionComplete(Integer actionType)
	{
		// A null action type is ignored silently, with no callback and no log entry.
		if (actionType != null)
		{
			try
			{
				MonetizationSharedDataManager.fireOnSDKResult(SDKResult.ACTION_COMPLETE, actionType);
			}
			catch (Exception e)
			{
				Log.e("SDKResultManager: Execution of USER_DONE_WITH_SDK event failed. Action type " + actionType, e);
			}
		}
	}
	
	/**
	 * Notify all listeners that an action request was successfully completed using the passed time
	 * to schedule the execution of the notification.
	 *
	 * @param actionType - ID of the action completed.
	 * @param delayInMiliseconds - Time after which the notification will be fired.
	 * @param checkActivityFinish - <code>true</code> if the callback should only be fired when no SDK activity is open at the time it is due.
	 */
	public static void actionComplete(Integer actionType, long delayInMiliseconds, boolean checkActivityFinish)
	{
		if (actionType != null)
		{
			try
			{
				// what is the action type, so cancelCallback and the handler's own removeMessages
				// can target it; arg2 is 1 or 0 from checkActivityFinish.
				Message msg = handler.obtainMessage(actionType, SDKResult.ACTION_COMPLETE.ordinal(), checkActivityFinish ? 1 : 0, SDKResult.ACTION_COMPLETE);
				// A later call for the same action type does not replace an earlier one; the first
				// to come due fires and removes the rest.
				handler.sendMessageDelayed(msg, delayInMiliseconds);
			}
			catch(Exception e)
			{
				Log.e("SDKResultManager: Execution of USER_DONE_WITH_SDK event failed. Action type " + actionType, e);
			}
		}
	}
	
	/**
	 * Notify all listeners that an action request was successfully completed using the standard delay.
	 *
	 * @param actionType - ID of the action completed.
	 * @param checkActivityFinish - <code>true</code> if the callback should only be fired when no SDK activity is open at the time it is due.
	 */
	public static void actionCompleteStandardDelay(Integer actionType, boolean checkActivityFinish)
	{
		if (actionType != null)
		{
			try
			{
				// Example: with STANDARD_DELAY of 1000 ms the callback is due one second after
				// this call.
				actionComplete(actionType, STANDARD_DELAY, checkActivityFinish);
			}
			catch(Exception e)
			{
				Log.e("SDKResultManager: Execution of USER_DONE_WITH_SDK event failed. Action type " + actionType, e);
			}
		}
	}

	/**
	 * Notify all listeners that action initialization failed. 
	 * @param actionType - ID of the action that cannot be provided by the SDK.
	 */
	public static void actionFailed(Integer actionType)
	{
		if (actionType != null)
		{
			try
			{
				MonetizationSharedDataManager.fireOnSDKResult(SDKResult.ACTION_FAILED, actionType);
			}
			catch(Exception e)
			{
				Log.e("SDKResultManager: Execution of ACTION_FAILED event failed. Action type " + actionType, e);
			}
		}
	}
	
	/**
	 * Notify all listeners that action initialization failed using the passed time
	 * to schedule the execution of the notification.
	 *
	 * @param actionType - ID of the action that cannot be provided by the SDK.
	 * @param delayInMiliseconds - Time after which the notification will be fired.
	 * @param checkActivityFinish - <code>true</code> if the callback should only be fired when no SDK activity is open at the time it is due.
	 */
	public static void actionFailed(Integer actionType, long delayInMiliseconds, boolean checkActivityFinish)
	{
		if (actionType != null)
		{
			try
			{
				// Same encoding as actionComplete: arg1 is the ordinal for logging, arg2 is the
				// activity-check flag, obj is the result dispatched.
				Message msg = handler.obtainMessage(actionType, SDKResult.ACTION_FAILED.ordinal(), checkActivityFinish ? 1 : 0, SDKResult.ACTION_FAILED);
				handler.sendMessageDelayed(msg, delayInMiliseconds);
			}
			catch(Exception e)
			{
				Log.e("SDKResultManager: Execution of ACTION_FAILED event failed. Action type " + actionType, e);
			}
		}
	}

	/**
	 * Cancel the fire on SDK result with passed action type ID
	 * @param actionType - ID of the action type to cancel.
	 */
	public static void cancelCallback(Integer actionType)
	{
		try
		{
			// A null actionType fails on unboxing here; the exception is caught and logged.
			handler.removeMessages(actionType);
		}
		catch(Exception e)
		{
			Log.e("SDKResultManager: Failed to cancel action type " + actionType, e);
		}
	}
	
	/**
	 * True while any one of the six SDK activities is marked open.
	 */
	private static boolean isSDKActivityOpen()
	{
		return nativeOfferWallOpen || historyOpen || offerDescriptionOpen || interstitialOpen || complexVideoOpen || webOfferWallOpen;
	}
	
	/**
	 * Sends appropriate callback according to the passed sdkResult. Used when the action needs special
	 * treatment when receiving it.
	 * @param sdkResult - Indicates whether the action was completed, failed or user is leaving application.
	 * @param actionType - ID of the action the result belongs to.
	 */
	public static void sendResult(SDKResult sdkResult, Integer actionType)
	{
		// Unlike the other senders this passes sdkResult through unchecked; a null result reaching
		// the catch block would throw again from toString.
		if(actionType !=  null)
		{
			try
			{
				MonetizationSharedDataManager.fireOnSDKResult(sdkResult, actionType);
			}
			catch(Exception e)
			{
				Log.e("SDKResultManager: Execution of " + sdkResult.toString() + " failed. Action type " + actionType, e);
			}
		}
	}
	
	// Methods that close and open SDK Activities

	/**
	 * Sets the state of the ComplexVideoActivity to opened or closed
	 * @param isComplexVideoOpen Boolean value indicating the state of the ComplexVideoActivity
	 */
	public static void setComplexVideoOpen(boolean isComplexVideoOpen) {
		SDKResultManager.complexVideoOpen = isComplexVideoOpen;
	}

	/**
	 * Sets the state of the HistoryActivity to opened or closed
	 * @param isHistoryOpen Boolean value indicating the state of the HistoryActivity
	 */
	public static void setHistoryOpen(boolean isHistoryOpen) {
		SDKResultManager.historyOpen = isHistoryOpen;
	}

	/**
	 * Sets the state of the InterstitialActivity to opened or closed
	 * @param isInterstitialOpen Boolean value indicating the state of the InterstitialActivity
	 */
	public static void setInterstitialOpen(boolean isInterstitialOpen) {
		SDKResultManager.interstitialOpen = isInterstitialOpen;
	}

	/**
	 * Sets the state of the NativeOfferwallActivity to opened or closed
	 * @param isNativeOfferwallOpen Boolean value indicating the state of the NativeOfferwallActivity
	 */
	public static void setNativeOfferwallOpen(boolean isNativeOfferwallOpen) {
		SDKResultManager.nativeOfferWallOpen = isNativeOfferwallOpen;
	}

	/**
	 * Sets the state of the OfferDescriptionActivity to opened or closed
	 * @param isOfferDescriptionOpen Boolean value indicating the state of the OfferDescriptionActivity
	 */
	public static void setOfferDescriptionOpen(boolean isOfferDescriptionOpen) {
		SDKResultManager.offerDescriptionOpen = isOfferDescriptionOpen;
	}

	/**
	 * Sets the state of the WebOfferwallActivity to opened or closed
	 * @param isWebOfferwallOpen Boolean value indicating the state of the WebOfferwallActivity
	 */
	public static void setWebOfferwallOpen(boolean isWebOfferwallOpen) {
		SDKResultManager.webOfferWallOpen = isWebOfferwallOpen;
	}
	
	// End methods that close and open SDK Activities
	
	/**
	 * 	Notify all listeners that user is leaving application.
	 * @param actionType - ID of the action that caused the user to leave application.
	 */
	public static void userLeavesApp(Integer actionType)
	{	
		if (actionType != null)
		{
			try
			{
				MonetizationSharedDataManager.fireOnSDKResult(SDKResult.LEAVING_APPLICATION, actionType);
			}
			catch (Exception e)
			{
				Log.e("SDKResultManager: Execution of USER_LEAVES_APP event failed. Action type " + actionType, e);
			}
		}
	}
	
	/**
	 * Notify all listeners that user is leaving application using the passed time
	 * to schedule the execution of the notification.
	 * @param actionType - ID of the action that caused the user to leave application.
	 */
	public static void userLeavesApp(Integer actionType, long delayInMiliseconds, boolean checkActivityFinish)
	{
		if (actionType != null)
		{
			try
			{
				// A LEAVING_APPLICATION message shares the action type's what with completion and
				// failure messages, so any of them can cancel the others.
				Message msg = handler.obtainMessage(actionType, SDKResult.LEAVING_APPLICATION.ordinal(), checkActivityFinish ? 1 : 0, SDKResult.LEAVING_APPLICATION);
				handler.sendMessageDelayed(msg, delayInMiliseconds);
			}
			catch (Exception e)
			{
				Log.e("SDKResultManager: Execution of USER_LEAVES_APP event failed. Action type " + actionType, e);
			}
		}
	}

}
