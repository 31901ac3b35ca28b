/*
 * Binds a history reply to DeviceHistoryResponseData, whose items and total ServerRequestManager
 * adds to HistoryManager; null data ends the load with a null reply.
 */
package com.nativex.monetization.communication.responses;

import com.nativex.common.Response;
import com.nativex.monetization.business.DeviceHistoryResponseData;

public class GetHistoryResponse extends Response {
	private DeviceHistoryResponseData data;

	@Override
	protected void readResponse(String json) {
		data = gson.fromJson(json, DeviceHistoryResponseData.class);
	}

	public DeviceHistoryResponseData getData() {
		return data;
	}
}
