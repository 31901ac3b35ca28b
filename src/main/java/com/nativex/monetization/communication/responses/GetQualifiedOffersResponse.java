/*
 * Binds an offer download reply to GetQualifiedOffersResponseData; its offers go into
 * OfferManager, and null data or offers makes the listener's onFailure run.
 */
package com.nativex.monetization.communication.responses;

import com.nativex.common.Response;
import com.nativex.monetization.business.GetQualifiedOffersResponseData;

public class GetQualifiedOffersResponse extends Response {
	private GetQualifiedOffersResponseData data;

	@Override
	protected void readResponse(String json) {
		data = gson.fromJson(json, GetQualifiedOffersResponseData.class);
	}

	public GetQualifiedOffersResponseData getData() {
		return data;
	}
}
