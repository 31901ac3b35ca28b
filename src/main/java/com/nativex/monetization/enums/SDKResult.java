/*
 * Defines three outcome values for an SDK action, plus integer constants naming each action type.
 * getActionName turns such a constant into a display label, and valueOf looks up an outcome by its
 * position.
 */
package com.nativex.monetization.enums;

public enum SDKResult 
{
	ACTION_COMPLETE,
	LEAVING_APPLICATION, 
	ACTION_FAILED;
	
	/**
	 * Action-type codes passed to getActionName; they are plain ints and unrelated to the enum's
	 * own ordinals.
	 */
	public static final int TYPE_INVALID = 0;
	public static final int TYPE_NATIVE_OFFERWALL = 1;
	public static final int TYPE_WEB_OFFERWALL = 2;
	public static final int TYPE_FEATURED_ALERT = 3;
	public static final int TYPE_FEATURED_BANNER = 4;
	public static final int TYPE_NON_REWARD_WEB_OFFERWALL = 5;
	public static final int TYPE_INTERSTITIAL = 6;
	public static final int TYPE_NON_REWARD_BANNER = 7;
	public static final int TYPE_NON_REWARD_FEATURED_ALERT = 8;
	public static final int TYPE_CURRENCY_DIALOG = 9;
	public static final int TYPE_RATE_APP = 10;
	public static final int TYPE_UPGRADE_APP = 11;
	public static final int TYPE_FEATURED_INTERSTITIAL = 12;
	
	/**
	 * Any value without a case, such as TYPE_INVALID or 13, falls to the default and yields
	 * "Invalid action".
	 */
	public static String getActionName(Integer actionType)
	{
		String name;
		switch(actionType)
		{
			case SDKResult.TYPE_NATIVE_OFFERWALL:
				name = "Native offerwall";
				break;
			case SDKResult.TYPE_WEB_OFFERWALL:
				name = "Web Offerwall";
				break;
			case SDKResult.TYPE_FEATURED_ALERT:
				name = "Featured Alert";
				break;
			case SDKResult.TYPE_FEATURED_BANNER:
				name = "Banner";
				break;
			case SDKResult.TYPE_NON_REWARD_WEB_OFFERWALL:
				name = "Non-Reward Web Offerwall";
				break;
			case SDKResult.TYPE_INTERSTITIAL:
				name = "Non-Reward Interstitial";
				break;
			case SDKResult.TYPE_NON_REWARD_BANNER:
				name = "Non-Reward Banner";
				break;
			case SDKResult.TYPE_NON_REWARD_FEATURED_ALERT:
				name = "Non-Reward Featured Alert";
				break;
			case SDKResult.TYPE_CURRENCY_DIALOG:
				name = "Currency Redemption";
				break;
			case SDKResult.TYPE_RATE_APP:
				name = "Rate app";
				break;
			case SDKResult.TYPE_UPGRADE_APP:
				name = "Upgrade app";
				break;
			case SDKResult.TYPE_FEATURED_INTERSTITIAL:
				name = "Featured Interstitial";
				break;
			default:
				name = "Invalid action";
				break;
		}
		
		return name;
	}
	
	/**
	 * Overloads the built-in valueOf(String) with a lookup by ordinal: 0 gives ACTION_COMPLETE and
	 * 2 gives ACTION_FAILED. A negative value, or anything from 3 up, returns null rather than
	 * throwing, so callers must check for null.
	 */
	public static SDKResult valueOf(int ordinalValue)
	{
		if (ordinalValue >= 0)
		{
			for (int i = 0; i < SDKResult.values().length; i++)
			{
				if (SDKResult.values()[i].ordinal() == ordinalValue)
				{
					return SDKResult.values()[i];
				}
			}
		}
		
		return null;
	}
}
