/*
 * Sends a POST of type GetCTAOffers that asks the configured endpoint for qualified CTA offers
 * tied to one offer id. Calling setOfferId enables the request, and generateRequest builds the
 * body from that id. A session must also exist.
 */
package com.nativex.monetization.communication.requests;

import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;
import com.nativex.monetization.communication.responses.GetCTAOffersResponse;
import com.nativex.monetization.manager.MonetizationJsonRequestManager;
import com.nativex.monetization.manager.SessionManager;

public class GetCTAOffersRequest extends Request {

    /**
     * Stays 0 until setOfferId is called; the body uses whatever value is held when
     * generateRequest runs.
     */
    private long offerId;
	private boolean shouldExecute = false;
	
	public GetCTAOffersRequest() {
		setHttpAction(Request.HTTP_ACTION.POST);
		setRequestType("GetCTAOffers");
		setUrl(ServerConfig.applyConfiguration("PublicServices/CtaApiRestV1.svc/Offer/Qualified/Get"));
	}
	
	@Override
	public void generateRequest() {
		String body = MonetizationJsonRequestManager.getCTAOffersBody(offerId);
		setRequest(body);
		
	}

	@Override
	public Response generateResponse() {
		return new GetCTAOffersResponse();
	}
	
	public void setOfferId(long offerId) {
		this.offerId = offerId;
		// Only this setter enables the request, so constructing without an id never sends.
		shouldExecute = true;
	}

	@Override
	public boolean shouldExecute() {
		if (!SessionManager.hasSession()) return false;
		
		return shouldExecute;
	}

}
