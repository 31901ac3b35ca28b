package com.nativex.monetization.manager;

import com.google.gson.Gson;
import com.nativex.common.Log;
import com.nativex.monetization.business.GetDeviceBalanceResponseData;

public class JsonParserFactory {
	private static final Gson gson = new Gson();

	/**
	 * @return the balance reply read from json, or null when json is not one.
	 */
	public static GetDeviceBalanceResponseData getAvailableDeviceBalance(String json) {
		try {
			// Gson also returns null, without throwing, for a null or empty json string.
			return gson.fromJson(json, GetDeviceBalanceResponseData.class);
		} catch (Exception e) {
			Log.e("JsonParserFactory: cannot read balance " + json, e);
			return null;
		}
	}
}
