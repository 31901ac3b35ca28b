package com.nativex.common;

/**
 * One call to the server: its URL, HTTP method, type name and JSON body. ServerRequestManager runs
 * it: generateRequest builds the body, shouldExecute decides whether it is sent, and the reply is
 * read by the Response from generateResponse.
 */
public abstract class Request {
	public enum HTTP_ACTION { GET, POST }

	private String url;
	/**
	 * POST unless set to GET.
	 */
	private HTTP_ACTION httpAction = HTTP_ACTION.POST;
	private String requestType;
	/**
	 * The JSON body; null until generateRequest sets it.
	 */
	private String request;

	public abstract void generateRequest();

	public abstract Response generateResponse();

	/**
	 * Every request is sent unless a subclass overrides this to hold it back.
	 */
	public boolean shouldExecute() {
		return true;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public HTTP_ACTION getHttpAction() {
		return httpAction;
	}

	public void setHttpAction(HTTP_ACTION httpAction) {
		this.httpAction = httpAction;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}
}
