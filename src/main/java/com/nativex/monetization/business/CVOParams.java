package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;
import com.nativex.common.Log;

/**
 * ComplexVideoOffer container class for information about the offer.
 * Data structure used as a request and response object.
 */
public class CVOParams {

	/**
	 * Any non-null value passes isComplete, including an empty string; the URL format is never
	 * checked.
	 */
	@SerializedName("ActionUrl")
	private String actionUrl;

	@SerializedName("OfferId")
	private Long offerId;

	/**
	 * The JSON key is "CurrencyId" while the Java name is selectedCurrencyId; renaming the field
	 * leaves the wire format unchanged.
	 */
	@SerializedName("CurrencyId")
	private String selectedCurrencyId;
	
	@SerializedName("VideoUrl")
	private String videoUrl;
	
	/**
	 * Returns the action URL of the ComplexVideoOffer.
	 * Action URL specifies the web page that the user is to go to upon
	 * meeting the requirements of the offer.
	 * 
	 * @return the action URL for the ComplexVideoOffer as a string
	 */
	public String getActionUrl() {
		return actionUrl;
	}
	
	/**
	 * Returns the unique identifier for the offer, or offer id of an offer.
	 * 
	 * @return the unique identifier if the offer
	 */
	public Long getOfferId() {
		return offerId;
	}
	
	/**
	 * Returns the id for the currency that the user has chosen prior to viewing the offer
	 * for display purposes only. The server will deliver the true currency.
	 * 
	 * @return the id string for the currency that the user has selected.
	 */
	public String getSelectedCurrencyId() {
		return selectedCurrencyId;
	}
	
	/**
	 * Property for the video URL to be played.
	 * Retrieves the video URL associated with the ComplexVideoOffer object.
	 * 
	 * @return a string representing the video URL of the offer.
	 */
	public String getVideoUrl() {
		return videoUrl;
	}
	
	/**
	 * Verifies the completeness of the ComplexVideoOffer parameters.
	 * It returns true if offerId, actionUrl and videoUrl are valid; otherwise an error
	 * is logged and the method returns false. A missing currency id only logs a warning.
	 *
	 * @return true if all necessary information is present and valid, false otherwise
	 */
	public boolean isComplete() {
		// The checks run in a fixed order and stop at the first failure, so only one error is
		// logged per call. For example, a null offerId together with a null videoUrl logs only the
		// offerId error.
		boolean isComplete = false;
		// Zero and negative ids count as invalid, the same as a missing id.
		if (offerId == null || offerId < 1) {
			Log.e("ComplexVideoOffer params: Invalid offerId: " + offerId);
		} else if (actionUrl == null) {
			Log.e("ComplexVideoOffer params: Invalid actionUrl: " + actionUrl);
		} else if (videoUrl == null) {
			Log.e("ComplexVideoOffer params: Invalid videoUrl: " + videoUrl);
		} else {
			// A missing currency id still lets the offer count as complete; it only logs a
			// warning.
			if (selectedCurrencyId == null) {
				Log.w("ComplexVideoOffer params: Invalid currencyId: " + selectedCurrencyId +
						". The currency awarded from the complex video will not be shown to the user.");
			}
			isComplete = true;
		}
		
		return isComplete;
	}
	
	/**
	 * Sets the action URL of the ComplexVideoOffer.
	 * The action URL specifies the web page that the user will be directed to
	 * upon meeting the offer's requirements.
	 * 
	 * @param actionUrl the action URL to set for the ComplexVideoOffer, represented as a string
	 */
	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}
	
	/**
	 * Sets the offerId of the ComplexVideoOffer.
	 * 
	 * @param offerId the offerId to set for the ComplexVideoOffer, represented as a Long value.
	 */
	public void setOfferId(Long offerId) {
		this.offerId = offerId;
	}
	
	/**
	 * Sets the ID of the currency selected for display prior to viewing the ComplexVideoOffer.
	 * This ID is set for display purposes only and the server will deliver the actual currency
	 * that is to be awarded to the user's account. The method takes a single parameter which is
	 * the ID of the selected currency.
	 * 
	 * @param selectedCurrencyId the ID of the currency selected for display prior to viewing the
	 * complex video offer
	 */
	public void setSelectedCurrencyId(String selectedCurrencyId) {
		this.selectedCurrencyId = selectedCurrencyId;
	}
	
	/**
	 * Sets the video URL for the ComplexVideoOffer.
	 * 
	 * @param videoUrl the URL of the video offer, represented as a String
	 */
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	
}
