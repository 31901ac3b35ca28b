/*
 * Sends a POST of type GetFeaturedOffer to the configured featured-offer endpoint, with a body
 * that needs no caller input.
 */
package com.nativex.monetization.communication.requests;

import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;
import com.nativex.monetization.communication.responses.GetFeaturedOfferResponse;
import com.nativex.monetization.manager.MonetizationJsonRequestManager;
import com.nativex.monetization.manager.SessionManager;

public class GetFeaturedOfferRequest extends Request 
{
	public GetFeaturedOfferRequest() 
	{
		setRequestType("GetFeaturedOffer");
		setUrl(ServerConfig.applyConfiguration("PublicServices/AfppApiRestV1.svc/Offer/Featured/Get"));
		setHttpAction(Request.HTTP_ACTION.POST);
	}
	
	@Override
	public void generateRequest() {
		String body = MonetizationJsonRequestManager.getFeaturedOfferRequest();
		setRequest(body);
	}

	@Override
	public Response generateResponse() {
		return new GetFeaturedOfferResponse();
	}
	
	/**
	 * The session is the only gate, so the request may run as soon as it is constructed.
	 */
	@Override
	public boolean shouldExecute() {
		return SessionManager.hasSession();
	}	
}
