/*
 * Sends a GET request of type ActionTaken that stays disabled until a URL is set. It builds no
 * body, so the URL given is all that is sent, and each reply is parsed as an ActionTakenResponse.
 */
package com.nativex.monetization.communication.requests;

import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.monetization.communication.responses.ActionTakenResponse;

public class ActionTakenRequest extends Request{
	private boolean shouldExecute = false;

	public ActionTakenRequest(){
		setRequestType("ActionTaken");
		setHttpAction(Request.HTTP_ACTION.GET);		
	}
	
	@Override
	public void generateRequest() {
		//nothing to build: the URL carries everything and setting it enables execution
	}

	@Override
	public Response generateResponse() {
		return new ActionTakenResponse();
	}

	/**
	 * The constructor sets no URL, so this override is the only path that turns shouldExecute
	 * true.
	 */
	@Override
	public void setUrl(String url) {
		super.setUrl(url);
		shouldExecute = true;
	}
	
	@Override
	public boolean shouldExecute() {
		return shouldExecute;
	}
}
