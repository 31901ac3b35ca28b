/*
 * Describes the POST that opens a server session: the constructor fixes the type name and URL,
 * generateRequest fills the body just before sending, and generateResponse supplies the reader for
 * the reply.
 */
package com.nativex.monetization.communication.requests;

import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;
import com.nativex.monetization.communication.responses.CreateSessionResponse;
import com.nativex.monetization.manager.MonetizationJsonRequestManager;
import com.nativex.monetization.manager.SessionManager;

/**
 * Opens a server session; it runs only while there is none, so repeated creates open one.
 */
public class CreateSessionRequest extends Request {
	public CreateSessionRequest() {
		setRequestType("CreateSession");
		setHttpAction(Request.HTTP_ACTION.POST);
		setUrl(ServerConfig.applyConfiguration("PublicServices/AfppApiRestV1.svc/Session/Create"));
	}

	@Override
	public void generateRequest() {
		setRequest(MonetizationJsonRequestManager.getCreateSessionBody());
	}

	@Override
	public Response generateResponse() {
		return new CreateSessionResponse();
	}

	/**
	 * It is skipped while a session exists, so a second create queued behind a successful first
	 * one sends nothing.
	 */
	@Override
	public boolean shouldExecute() {
		return !SessionManager.hasSession();
	}
}
