package galnofen.android.core.api;

/**
 * A payload ready to go to the ApiManager.
 */
public class ApiRequest {
	/**
	 * Null until setApiPayload is called.
	 */
	private ApiPayload apiPayload;

	public ApiRequest() {
	}

	public ApiPayload getApiPayload() {
		return apiPayload;
	}

	public void setApiPayload(ApiPayload apiPayload) {
		this.apiPayload = apiPayload;
	}
}
