/*
 * Parses a redeem reply with JsonParserFactory.getAvailableDeviceBalance instead of the inherited
 * gson; the resulting GetDeviceBalanceResponseData carries the balances passed to the currency
 * listener.
 */
package com.nativex.monetization.communication.responses;

import com.nativex.common.Response;
import com.nativex.monetization.business.GetDeviceBalanceResponseData;
import com.nativex.monetization.manager.JsonParserFactory;

public class RedeemCurrencyResponse extends Response {
	private GetDeviceBalanceResponseData data;

	@Override
	protected void readResponse(String json) {
		data = JsonParserFactory.getAvailableDeviceBalance(json);
	}

	public GetDeviceBalanceResponseData getData() {
		return data;
	}
}
