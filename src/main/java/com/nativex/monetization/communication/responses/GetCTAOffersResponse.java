/*
 * Binds the JSON reply of a GetCTAOffers request to GetCTAOffersResponseData through the inherited
 * gson; getData is null before readResponse has run.
 */
package com.nativex.monetization.communication.responses;

import com.nativex.common.Response;
import com.nativex.monetization.business.GetCTAOffersResponseData;

public class GetCTAOffersResponse extends Response {
	private GetCTAOffersResponseData data;

	@Override
	protected void readResponse(String json) {
		data = gson.fromJson(json, GetCTAOffersResponseData.class);
	}

	public GetCTAOffersResponseData getData() {
		return data;
	}
}
