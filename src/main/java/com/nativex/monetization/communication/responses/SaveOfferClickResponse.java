/*
 * Binds an offer click reply to SaveOfferClickResponseData; its redirect URL is where
 * ServerRequestManager sends the user, and without one the action fails.
 */
package com.nativex.monetization.communication.responses;

import com.nativex.common.Response;
import com.nativex.monetization.business.SaveOfferClickResponseData;

public class SaveOfferClickResponse extends Response {
	private SaveOfferClickResponseData data;

	@Override
	protected void readResponse(String json) {
		data = gson.fromJson(json, SaveOfferClickResponseData.class);
	}

	public SaveOfferClickResponseData getData() {
		return data;
	}
}
