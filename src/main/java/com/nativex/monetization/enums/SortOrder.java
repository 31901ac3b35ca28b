package com.nativex.monetization.enums;

/**
 * Sort direction of an offer download. NONE leaves the direction to the server.
 */
public enum SortOrder
{
	/**
	 * Only NONE exists, so getValue always returns 0.
	 */
	NONE(0);

	private final int value;

	private SortOrder(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
