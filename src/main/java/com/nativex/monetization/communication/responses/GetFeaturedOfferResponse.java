/*
 * Binds the featured offer reply to GetFeaturedOfferResponseData; a null result or offer makes
 * ServerRequestManager report the featured alert failed.
 */
package com.nativex.monetization.communication.responses;

import com.nativex.common.Response;
import com.nativex.monetization.business.GetFeaturedOfferResponseData;

public class GetFeaturedOfferResponse extends Response {
	private GetFeaturedOfferResponseData data;

	@Override
	protected void readResponse(String json) {
		data = gson.fromJson(json, GetFeaturedOfferResponseData.class);
	}

	public GetFeaturedOfferResponseData getData() {
		return data;
	}
}
