/*
 * Binds a CTAOfferClick reply's JSON to CTAOfferClickResponseData through the inherited gson;
 * getData stays null until readResponse runs.
 */
package com.nativex.monetization.communication.responses;

import com.nativex.common.Response;
import com.nativex.monetization.business.CTAOfferClickResponseData;

public class CTAOfferClickResponse extends Response {
	private CTAOfferClickResponseData data;

	@Override
	protected void readResponse(String json) {
		data = gson.fromJson(json, CTAOfferClickResponseData.class);
	}

	public CTAOfferClickResponseData getData() {
		return data;
	}
}
