/*
 * Binds a session create reply's JSON to CreateSessionResponseData; ServerRequestManager passes
 * the result to SessionManager.startSession after a successful create.
 */
package com.nativex.monetization.communication.responses;

import com.nativex.common.Response;
import com.nativex.monetization.business.CreateSessionResponseData;

public class CreateSessionResponse extends Response {
	private CreateSessionResponseData data;

	@Override
	protected void readResponse(String json) {
		data = gson.fromJson(json, CreateSessionResponseData.class);
	}

	public CreateSessionResponseData getData() {
		return data;
	}
}
