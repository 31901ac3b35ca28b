/*
 * Describes the POST that ends the server session, sent with the same session body a redeem uses;
 * EndSessionResponse reads the reply and keeps no data.
 */
package com.nativex.monetization.communication.requests;

import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;
import com.nativex.monetization.communication.responses.EndSessionResponse;
import com.nativex.monetization.manager.MonetizationJsonRequestManager;
import com.nativex.monetization.manager.SessionManager;

/**
 * Ends the current server session; it runs only while there is one.
 */
public class EndSessionRequest extends Request {
	public EndSessionRequest() {
		setRequestType("EndSession");
		setHttpAction(Request.HTTP_ACTION.POST);
		setUrl(ServerConfig.applyConfiguration("PublicServices/AfppApiRestV1.svc/Session/End"));
	}

	@Override
	public void generateRequest() {
		setRequest(MonetizationJsonRequestManager.getSessionBody());
	}

	@Override
	public Response generateResponse() {
		return new EndSessionResponse();
	}

	/**
	 * Without a session nothing is sent, yet ServerRequestManager.endSession still closes the
	 * local session afterwards.
	 */
	@Override
	public boolean shouldExecute() {
		return SessionManager.hasSession();
	}
}
