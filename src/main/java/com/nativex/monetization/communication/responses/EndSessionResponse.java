package com.nativex.monetization.communication.responses;

import com.nativex.common.Response;

/**
 * A session end's reply carries no data.
 */
public class EndSessionResponse extends Response {
	/**
	 * The body is dropped; endSession closes the session either way.
	 */
	@Override
	protected void readResponse(String json) {
	}
}
