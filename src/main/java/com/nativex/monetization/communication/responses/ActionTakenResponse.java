package com.nativex.monetization.communication.responses;

import com.nativex.common.Response;

/**
 * An action report's reply carries no data; reaching it means the server took the report.
 */
public class ActionTakenResponse extends Response {
	/**
	 * The reply body is ignored; no fields are read from it.
	 */
	@Override
	protected void readResponse(String json) {
	}
}
