/*
 * Turns the SDK's current state into JSON request bodies as strings. The create-session body comes
 * from the app inputs and stored preferences. Every other body embeds SessionManager.getSession()
 * as read at the moment of the call, so build those bodies after a session has opened and never
 * reuse one across sessions. Typed bodies go through Gson on request-data objects, and the plain
 * session body through a JsonObject tree.
 */
package com.nativex.monetization.manager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nativex.monetization.ApplicationInputs;
import com.nativex.monetization.business.CTAOffer;
import com.nativex.monetization.business.CTAOfferClickRequestData;
import com.nativex.monetization.business.GetCTAOffersRequestData;
import com.nativex.monetization.business.GetHistoryRequestData;
import com.nativex.monetization.business.GetQualifiedOffersRequestData;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.business.SaveOfferClickRequestData;
import com.nativex.monetization.business.VirtualCurrency;

/**
 * Builds the JSON bodies of the monetization requests; each carries the open session.
 */
public class MonetizationJsonRequestManager {
	/** Offers are sorted by the server's display order, its column 1. */
	private static final int OFFERS_SORT_COLUMN = 1;
	private static final Gson gson = new Gson();

	public static String getCreateSessionBody() {
		// The inputs are used without a null check, so MonetizationSharedDataManager.initialize
		// must have run first.
		ApplicationInputs inputs = MonetizationSharedDataManager.getApplicationInputs();
		SharedPreferenceManager spm = new SharedPreferenceManager();
		JsonObject body = new JsonObject();
		body.addProperty("AppId", inputs.getAppId());
		body.addProperty("PackageName", inputs.getPackageName());
		body.addProperty("PublisherUserId", inputs.getPublisherUserId());
		// This is fully qualified because the bare name resolves to this package's
		// SharedPreferenceManager, which is a different class.
		body.addProperty("DeviceId", com.nativex.advertiser.SharedPreferenceManager.getDeviceId());
		// The previous id and end time go in together, and only when the stored id is not -1;
		// otherwise the body carries just the four app fields.
		if (spm.getPreviousSessionId() != -1) {
			body.addProperty("PreviousSessionId", spm.getPreviousSessionId());
			body.addProperty("PreviousSessionEndTime", spm.getPreviousSessionEndTime());
		}
		return body.toString();
	}

	/**
	 * @return {"Session":{…}}, the body of requests that need nothing else.
	 */
	public static String getSessionBody() {
		JsonObject body = new JsonObject();
		body.add("Session", gson.toJsonTree(SessionManager.getSession()));
		return body.toString();
	}

	public static String getFeaturedOfferRequest() {
		// The featured offer needs nothing beyond the session, so it reuses that body unchanged.
		return getSessionBody();
	}

	public static String getQualifiedOffersRequest(OfferDownloadParams params) {
		GetQualifiedOffersRequestData data = new GetQualifiedOffersRequestData();
		int direction = params.getSortDirection().getValue();
		// The sort column is always OFFERS_SORT_COLUMN; only the direction comes from the caller,
		// as the enum's numeric value.
		data.setGetQualifiedOffersInputs(params.getStart(), params.getStop(), OFFERS_SORT_COLUMN, direction);
		data.setSession(SessionManager.getSession());
		return gson.toJson(data);
	}

	public static String getHistoryBody(HistoryDownloadParams params) {
		GetHistoryRequestData data = new GetHistoryRequestData();
		data.setOfferIndexStart(params.getStart());
		data.setOfferIndexStop(params.getStop());
		data.setSortColumn(params.getSortColumn());
		// Unlike offers, history takes both its sort column and its order from the caller's
		// params.
		data.setSortDirection(params.getSortOrder());
		data.setSession(SessionManager.getSession());
		return gson.toJson(data);
	}

	public static String getSaveOfferClickRequest(OfferBasic offer) {
		SaveOfferClickRequestData data = new SaveOfferClickRequestData();
		VirtualCurrency currency = offer.getSelectedCurrency();
		// An offer with no selected currency is still sent, with a null currency id.
		data.setCurrencyId(currency == null ? null : currency.getId());
		data.setOfferId(offer.getId());
		data.setSession(SessionManager.getSession());
		return gson.toJson(data);
	}

	public static String getCTAOffersBody(long offerId) {
		GetCTAOffersRequestData data = new GetCTAOffersRequestData();
		data.setOfferId(offerId);
		data.setSession(SessionManager.getSession());
		return gson.toJson(data);
	}

	public static String getCTAOfferClickBody(CTAOffer offer) {
		CTAOfferClickRequestData data = new CTAOfferClickRequestData();
		data.setOfferId(offer.getOfferId());
		data.setParentOfferId(offer.getParentOfferId());
		data.setSession(SessionManager.getSession());
		return gson.toJson(data);
	}
}
