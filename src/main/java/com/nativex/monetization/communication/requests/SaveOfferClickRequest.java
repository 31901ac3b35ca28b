/*
 * Sends a POST of type SaveOfferClick to the configured click endpoint for one OfferBasic.
 * setOffer supplies the offer, and shouldExecute is false until it is non-null and a session
 * exists. Generating the body also records that offer as the selected offer in the shared
 * OfferManager singleton.
 */
package com.nativex.monetization.communication.requests;

import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.communication.responses.SaveOfferClickResponse;
import com.nativex.monetization.manager.MonetizationJsonRequestManager;
import com.nativex.monetization.manager.OfferManager;
import com.nativex.monetization.manager.SessionManager;

public class SaveOfferClickRequest extends Request 
{
	private OfferBasic offer = null;
	
	public SaveOfferClickRequest()
	{
		setRequestType("SaveOfferClick");
		setHttpAction(Request.HTTP_ACTION.POST);
		setUrl(ServerConfig.applyConfiguration("PublicServices/AfppApiRestV1.svc/Device/Offer/Click/Put"));
	}
	
	@Override
	public void generateRequest()
	{
		// This is a side effect on shared state: each body generation replaces OfferManager's
		// selected offer, even if the request is never sent.
		OfferManager.getInstance().setSelectedOffer(offer);
		String body = MonetizationJsonRequestManager.getSaveOfferClickRequest(offer);
		setRequest(body);
	}
	
	public void setOffer(OfferBasic offer)
	{
		this.offer = offer;
	}

	@Override
	public Response generateResponse() 
	{
		return new SaveOfferClickResponse();
	}

	@Override
	public boolean shouldExecute() 
	{
		// Unlike the other requests, there is no separate flag: the null check on offer alone
		// decides readiness.
		if (!SessionManager.hasSession() || offer == null)
			return false;
		return true;
	}
}
