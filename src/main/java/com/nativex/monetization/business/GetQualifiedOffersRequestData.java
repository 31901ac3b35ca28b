package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;

/**
 * GetQualifiedOffersRequestData is used to serialize the information needed to
 * request offers from the WebService.
 */
public class GetQualifiedOffersRequestData {

	/**
	 * Nested as one JSON object under "GetQualifiedOffersInputs". Because it is an inner class,
	 * Gson can serialize it but will not deserialize it unless the outer instance is supplied.
	 */
	private class GetQualifiedOffersInputs {

		@SerializedName("OfferIndexStart")
		private Integer offerIndexStart;
		@SerializedName("OfferIndexStop")
		private Integer offerIndexStop;
		@SerializedName("SortColumn")
		private Integer sortColumn;
		@SerializedName("SortDirection")
		private Integer sortDirection;
		
		/**
		 * This private method compares two Integer objects and returns true if they are equal.
		 * If both objects are null or contain the same value, the method returns true.
		 * Otherwise, it returns false.
		 * 
		 * @param a the first Integer object to compare.
		 * @param b the second Integer object to compare.
		 * @return true if the objects are equal, false otherwise.
		 */
		private boolean compareIntegers(Integer a, Integer b) {
			// Null-safe equality, where two nulls count as equal. Using == on Integer would
			// compare object identity and fail for values outside the cache.
			return a == null ? b == null : a.equals(b);
		}
		
		/**
		 * Overrides the equals method to compare two GetQualifiedOffersInputs objects. 
		 * The method returns true if both objects have the same values for all their fields, and false otherwise.
		 * 
		 * @param obj the object to compare with the current object.
		 * @return true if the objects are equal, false otherwise.
		 */
		@Override
		public boolean equals(Object obj) {
			// equals is overridden without hashCode, so equal inputs can hash differently in
			// hash-based collections.
			boolean matches = false;
			if (obj != null && obj instanceof GetQualifiedOffersInputs) {
				GetQualifiedOffersInputs other = (GetQualifiedOffersInputs) obj;
				
				if (compareIntegers(offerIndexStart, other.offerIndexStart) &&
				 compareIntegers(offerIndexStop, other.offerIndexStop) &&
				 compareIntegers(sortColumn, other.sortColumn) &&
				 compareIntegers(sortDirection, other.sortDirection)) {
				 matches = true;
				}
			}
			return matches;
		}
		
		/**
		 * Sets the offer index start for the GetQualifiedOffersRequestData object.
		 *
		 * @param offerIndexStart the offer index start to set.
		 */
		public void setOfferIndexStart(Integer offerIndexStart) {
			this.offerIndexStart = offerIndexStart;
		}
		
		/**
		 * Sets the offer index stop for the GetQualifiedOffersRequestData object.
		 *
		 * @param offerIndexStop the offer index stop to set.
		 */
		public void setOfferIndexStop(Integer offerIndexStop) {
			this.offerIndexStop = offerIndexStop;
		}
		
		/**
		 * Sets the sort column for the GetQualifiedOffersRequestData object.
		 *
		 * @param sortColumn the sort column to set.
		 */
		public void setSortColumn(Integer sortColumn) {
			this.sortColumn = sortColumn;
		}
		
		/**
		 * Sets the sort direction for the GetQualifiedOffersRequestData object.
		 * If the sort direction is positive or negative, it will be set on the object.
		 * If the sort direction is zero, it will not be set on the object.
		 *
		 * @param sortDirection the sort direction to set.
		 */
		public void setSortDirection(Integer sortDirection) {
			// Zero and null leave any earlier direction in place instead of clearing it. For
			// example, after passing 1 and then 0, the value stays 1.
			if (sortDirection != null && sortDirection != 0) {
				this.sortDirection = sortDirection;
			}
		}
	}
	
	@SerializedName("GetQualifiedOffersInputs")
	private GetQualifiedOffersInputs getQualifiedOffersInputs;

	/**
	 * The Session object that is serialized along with the request.
	 */
	@SerializedName("Session")
	private Session session;

	/**
	 * Constructs a GetQualifiedOffersRequestData object with empty
	 * GetQualifiedOffersInputs.
	 */
	public GetQualifiedOffersRequestData() {
		// Created eagerly so the getters and setGetQualifiedOffersInputs never see a null inputs
		// object.
		this.getQualifiedOffersInputs = new GetQualifiedOffersInputs();
	}
	
	/**
	 * Retrieves the offer index start from {@link GetQualifiedOffersInputs} object.
	 * 
	 * @return offer index start
	 */
	public int getOfferIndexStart() {
		// Unboxing to int throws a NullPointerException if the inputs were never set.
		return getQualifiedOffersInputs.offerIndexStart;
	}
	
	/**
	 * Retrieves the offer index stop from {@link GetQualifiedOffersInputs} object.
	 * 
	 * @return offer index stop
	 */
	public int getOfferIndexStop() {
		// Throws a NullPointerException on unboxing when the stop index was never set.
		return getQualifiedOffersInputs.offerIndexStop;
	}
	
	/**
	 * Retrieves the session of the GetQualifiedOffersRequestData object.
	 * This method is a getter for the private session field of the GetQualifiedOffersRequestData class.
	 * 
	 * @return the Session object of this request
	 */
	public Session getSession() {
		return session;
	}
	
	/**
	 * Sets the input parameters for the GetQualifiedOffersInputs object used by the 
	 * GetQualifiedOffersRequestData class.
	 * 
	 * @param offerIndexStart the starting index for retrieving offers.
	 * @param offerIndexStop the stopping index for retrieving offers.
	 * @param sortColumn the column to sort the results by.
	 * @param sortDirection the direction to sort the results in; zero leaves it unset.
	 */
	public void setGetQualifiedOffersInputs(int offerIndexStart, int offerIndexStop, int sortColumn, int sortDirection) {
		// The ints are boxed on the way in, so start, stop and column are always present once this
		// is called; only the direction can stay unset.
		getQualifiedOffersInputs.setOfferIndexStart(offerIndexStart);
		getQualifiedOffersInputs.setOfferIndexStop(offerIndexStop);
		getQualifiedOffersInputs.setSortColumn(sortColumn);
		getQualifiedOffersInputs.setSortDirection(sortDirection);
	}
	/**
	 * Sets the session object of this request.
	 * This method is a setter for the private session field of the GetQualifiedOffersRequestData class.
	 * 
	 * @param session the Session object to set
	 */
	public void setSession(Session session) {
		this.session = session;
	}
	
}
