/*
 * Describes one virtual currency read from JSON, with value equality and hashing over all five
 * fields so instances can be compared or used as map keys.
 */
package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;

public class VirtualCurrency
{
	@SerializedName("DevicePayoutAmount")
	private String amount;
	
	@SerializedName("ExternalCurrencyId")
	private String currencyId;
	
	@SerializedName("DisplayName")
	private String displayName;
	
	@SerializedName("Id")
	private String id;
	
	@SerializedName("IsDefault")
	private Boolean isDefault;
	
	/**
	 * Null-safe equality: two nulls match, a null never matches a non-null, and otherwise equals
	 * decides.
	 */
	private boolean compare(Object obj1, Object obj2) {
		if (obj1 == null)
		{
			if (obj2 == null)
				return true;
			else
				return false;
		} 
		return obj1.equals(obj2);
	}
	
	@Override
	public boolean equals(Object other) {
		// A null isDefault (key missing) and an explicit false count as different here, even
		// though getIsDefault reports false for both.
		if (other != null && other instanceof VirtualCurrency)
		{
			VirtualCurrency vc = (VirtualCurrency)other;
			return compare(id, vc.id) &&
				compare(currencyId, vc.currencyId) &&
				compare(displayName, vc.displayName) &&
				compare(amount, vc.amount) &&
				compare(isDefault, vc.isDefault);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the same five fields that equals compares, which keeps equal objects' hashes
		// equal; Arrays.hashCode accepts the null entries.
		return java.util.Arrays.hashCode(new Object[] { id, currencyId, displayName, amount, isDefault });
	}

	public String getAmount()
	{
		return amount;
	}

	public String getCurrencyId()
	{
		return currencyId;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getId()
	{
		return id;
	}
	

	/**
	 * A currency whose JSON has no IsDefault is not the default.
	 */
	public boolean getIsDefault()
	{
		return isDefault != null && isDefault;
	}

	public void setAmount(String amount)
	{
		this.amount = amount;
	}

	public void setCurrencyId(String currencyId)
	{
		this.currencyId = currencyId;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * Takes a primitive, so after any call isDefault is never null again.
	 */
	public void setIsDefault(boolean isDefault)
	{
		this.isDefault = isDefault;
	}
}
