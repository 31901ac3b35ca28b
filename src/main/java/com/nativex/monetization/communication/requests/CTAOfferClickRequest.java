/*
 * Sends a POST of type CTAOfferClick to the configured click endpoint, describing one CTAOffer. A
 * caller must call setCTAOffer before sending; generateRequest then builds the body from that
 * offer through MonetizationJsonRequestManager. The request runs only while a session exists.
 */
package com.nativex.monetization.communication.requests;

import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;
import com.nativex.monetization.business.CTAOffer;
import com.nativex.monetization.communication.responses.CTAOfferClickResponse;
import com.nativex.monetization.manager.MonetizationJsonRequestManager;
import com.nativex.monetization.manager.SessionManager;

public class CTAOfferClickRequest extends Request {

	private CTAOffer offer;
	private boolean shouldExecute = false;
	
	public CTAOfferClickRequest() {
		setHttpAction(Request.HTTP_ACTION.POST);
		setRequestType("CTAOfferClick");
		setUrl(ServerConfig.applyConfiguration("PublicServices/CtaApiRestV1.svc/Device/Offer/Click/Put"));
	}
	
	@Override
	public void generateRequest() {
		String body = MonetizationJsonRequestManager.getCTAOfferClickBody(offer);
		setRequest(body);
		
	}

	@Override
	public Response generateResponse() {
		return new CTAOfferClickResponse();
	}
	
	/**
	 * This setter is the only place shouldExecute becomes true.
	 */
	public void setCTAOffer(CTAOffer offer) {
		this.offer = offer;
		shouldExecute = true;
	}

	@Override
	public boolean shouldExecute() {
		// The session check comes first, so even with an offer set nothing is sent without a
		// session.
		if (!SessionManager.hasSession()) return false;
		
		return shouldExecute;
	}

}
