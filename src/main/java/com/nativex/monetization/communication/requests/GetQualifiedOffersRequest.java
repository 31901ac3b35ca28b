/*
 * Sends a POST of type GetQualifiedOffers to the configured offer-list endpoint. setDownloadParams
 * supplies OfferDownloadParams, which generateRequest turns into the body. Missing params disable
 * the request when the body is generated, and a session is always required.
 */
package com.nativex.monetization.communication.requests;

import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;
import com.nativex.monetization.communication.responses.GetQualifiedOffersResponse;
import com.nativex.monetization.manager.MonetizationJsonRequestManager;
import com.nativex.monetization.manager.OfferDownloadParams;
import com.nativex.monetization.manager.SessionManager;

public class GetQualifiedOffersRequest extends Request {

	private OfferDownloadParams params = null;
	/**
	 * Begins enabled and is cleared only by generateRequest; setDownloadParams never sets it back
	 * to true once it has been cleared.
	 */
	private boolean shouldExecute = true;
	
	public GetQualifiedOffersRequest() {
		setHttpAction(Request.HTTP_ACTION.POST);
		setRequestType("GetQualifiedOffers");
		setUrl(ServerConfig.applyConfiguration("PublicServices/AfppApiRestV1.svc/Offer/Qualified/Get"));
	}
	
	@Override
	public void generateRequest() {
		if (params != null)
		{
			String body = MonetizationJsonRequestManager.getQualifiedOffersRequest(params);
			setRequest(body);
		} else {
			// Once cleared, this instance stays disabled even if params are set later.
			shouldExecute = false;
		}
	}

	@Override
	public Response generateResponse() {
		return new GetQualifiedOffersResponse();
	}
	
	public void setDownloadParams(OfferDownloadParams params) {
		this.params = params;
	}
	
	@Override
	public boolean shouldExecute() {
		if (!SessionManager.hasSession()) return false;
		
		return shouldExecute;
	}
}
