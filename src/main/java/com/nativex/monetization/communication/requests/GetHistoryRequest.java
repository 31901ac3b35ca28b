/*
 * Sends a POST of type GetHistoryRequest to the configured history endpoint. A caller supplies
 * HistoryDownloadParams with setParams, and generateRequest turns them into the body. If no params
 * were set, generateRequest disables the request instead.
 */
package com.nativex.monetization.communication.requests;

import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;
import com.nativex.monetization.communication.responses.GetHistoryResponse;
import com.nativex.monetization.manager.HistoryDownloadParams;
import com.nativex.monetization.manager.MonetizationJsonRequestManager;
import com.nativex.monetization.manager.SessionManager;

public class GetHistoryRequest extends Request
{	
	private HistoryDownloadParams params = null;
	/**
	 * Starts true, unlike the click requests; it becomes false only inside generateRequest, so a
	 * shouldExecute call made before generateRequest returns true even without params.
	 */
	private boolean shouldExecute = true;
	
	public GetHistoryRequest() 
	{
		setRequestType("GetHistoryRequest");
		setHttpAction(Request.HTTP_ACTION.POST);
		setUrl(ServerConfig.applyConfiguration("PublicServices/AfppApiRestV1.svc/Device/Offer/History/Get"));
	}
	
	@Override
	public void generateRequest()
	{
		// Without params there is nothing to send, so the flag is cleared rather than posting an
		// empty body.
		if (params != null)
		{
			String body = MonetizationJsonRequestManager.getHistoryBody(params);
			setRequest(body);
		}
		else
		{
			shouldExecute = false;
		}
	}

	@Override
	public Response generateResponse() 
	{
		return new GetHistoryResponse();
	}
	
	public void setParams(HistoryDownloadParams params)
	{
		this.params = params;
	}
	
	@Override
	public boolean shouldExecute() {
		if (!SessionManager.hasSession()) return false;
		
		return shouldExecute;
	}
}
