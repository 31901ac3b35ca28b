/*
 * Describes the POST that redeems the device's earned currency, whose reply RedeemCurrencyResponse
 * turns into balances.
 */
package com.nativex.monetization.communication.requests;

import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;
import com.nativex.monetization.communication.responses.RedeemCurrencyResponse;
import com.nativex.monetization.manager.MonetizationJsonRequestManager;
import com.nativex.monetization.manager.SessionManager;

/**
 * Moves the currency the device has earned to the app; the server's balance is then empty.
 */
public class RedeemCurrencyRequest extends Request {
	public RedeemCurrencyRequest() {
		setRequestType("RedeemCurrency");
		setHttpAction(Request.HTTP_ACTION.POST);
		setUrl(ServerConfig.applyConfiguration("PublicServices/AfppApiRestV1.svc/Device/Balance/Redeem"));
	}

	/**
	 * The body is built when the request runs on the background thread, so it reflects the session
	 * state at that moment.
	 */
	@Override
	public void generateRequest() {
		setRequest(MonetizationJsonRequestManager.getSessionBody());
	}

	@Override
	public Response generateResponse() {
		return new RedeemCurrencyResponse();
	}

	/**
	 * With no session the request is skipped, and the redeem listener is never called.
	 */
	@Override
	public boolean shouldExecute() {
		return SessionManager.hasSession();
	}
}
