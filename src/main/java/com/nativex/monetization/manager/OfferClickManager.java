/*
 * Debounces offer clicks with one static flag. disableClick sets it and posts a message that
 * clears it after one second, while enableClick clears it at once and drops pending messages.
 */
package com.nativex.monetization.manager;

import android.os.Handler;
import android.os.Message;

public class OfferClickManager 
{
	private static boolean clickDisabled = false;
	private static final int MSG_CLICK_ENABLE = 42433;
	private static final int MSG_CLICK_DISABLE = 342423;
	private static final long DISABLE_CLICK_DURATION = 1000;
	
	private static Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
				case MSG_CLICK_ENABLE:
				{
					clickDisabled = false;
					
					break;
				}
				case MSG_CLICK_DISABLE:
				{
					clickDisabled = true;
					break;
				}
			}
		}
	};

	public static void disableClick()
	{
		clickDisabled = true;
		// Repeated calls queue several enable messages; the earliest clears the flag one second
		// after the first call.
		handler.sendEmptyMessageDelayed(MSG_CLICK_ENABLE, DISABLE_CLICK_DURATION );
	}
	
	public static void enableClick()
	{
		clickDisabled = false;
		handler.removeMessages(MSG_CLICK_DISABLE);
		handler.removeMessages(MSG_CLICK_ENABLE);
	}
	
	public static boolean isClickDisabled()
	{
		return clickDisabled;
	}
	
	public static boolean isClickEnabled()
	{
		return !clickDisabled;
	}
	
	
}
