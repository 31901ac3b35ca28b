package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;

/**
 * GetHistoryRequestData is used to serialize the information needed to 
 * request a History of offers from the WebService.
 */
public class GetHistoryRequestData {

	/**
	 * Both bounds are boxed Integers, so each can be sent on its own or left out when null. This
	 * class does not check that start is at most stop.
	 */
	@SerializedName("OfferIndexStart")
	private Integer offerIndexStart;
	
	@SerializedName("OfferIndexStop")
	private Integer offerIndexStop;
	
	/**
	 * The Session object that is serialized along with the request.
	 */
	@SerializedName("Session")
	private Session session;
	
	/**
	 * The sort column and direction are sent as raw integer codes. Unlike
	 * GetQualifiedOffersRequestData, a direction of zero is still sent here.
	 */
	@SerializedName("SortColumn")
	private Integer sortColumn;
	@SerializedName("SortDirection")
	private Integer sortDirection;
	
	/**
	 * Retrieves the starting index for getting the offer history data.
	 * 
	 * @return the starting index, or null if not set
	 */
	public Integer getOfferIndexStart() {
		return offerIndexStart;
	}
	
	/**
	 * Retrieves the stopping index for getting the offer history data.
	 * 
	 * @return the stopping index, or null if not set
	 */
	public Integer getOfferIndexStop() {
		return offerIndexStop;
	}
	
	/**
	 * Retrieves the session of the GetHistoryRequestData object.
	 * This method is a getter for the private session field of the GetHistoryRequestData class.
	 * 
	 * @return the Session object of this request
	 */
	public Session getSession() {
		return session;
	}
	
	/**
	 * Returns the column identifier for the sorting column in the GetHistoryRequestData object.
	 * 
	 * This method returns an Integer value representing the column identifier for the sorting column in the GetHistoryRequestData object.
	 * If the sortColumn field has not been set, the method returns null.
	 * 
	 * @return the column identifier for the sorting column, or null if not set.
	 */
	public Integer getSortColumn() {
		return sortColumn;
	}
	
	/**
	 * Returns the sort direction for the offer history data, or null if not set.
	 */
	public Integer getSortDirection() {
		return sortDirection;
	}
	
	/**
	 * Sets the offerIndexStart for this object.
	 * 
	 * @param offerIndexStart the starting index for getting the offer history data.
	 */
	public void setOfferIndexStart(Integer offerIndexStart) {
		this.offerIndexStart = offerIndexStart;
	}
	
	/**
	 * Sets the offerIndexStop for this object.
	 * 
	 * @param offerIndexStop the stopping index for getting the offer history data.
	 */
	public void setOfferIndexStop(Integer offerIndexStop) {
		this.offerIndexStop = offerIndexStop;
	}
	
	/**
	 * Sets the session object of this request.
	 * 
	 * This method sets the session field of the GetHistoryRequestData class to the specified session object.
	 * 
	 * @param session the Session object to set.
	 */
	public void setSession(Session session) {
		this.session = session;
	}
	
	/**
	 * Sets the column identifier for the sorting column in the GetHistoryRequestData object.
	 * 
	 * @param sortColumn the column identifier for the sorting column in the GetHistoryRequestData object.
	 */
	public void setSortColumn(Integer sortColumn) {
		this.sortColumn = sortColumn;
	}

	/**
	 * Sets the sorting direction for the offer history data.
	 * 
	 * @param sortDirection the sorting direction to use.
	 */
	public void setSortDirection(Integer sortDirection) {
		this.sortDirection = sortDirection;
	}
}
