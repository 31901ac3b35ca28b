/*
 * Maps numeric conversion status codes to statuses, each with a sort priority where lower sorts
 * first. getStatus returns UNKNOWN for a null or unmatched code, and the priority is separate from
 * the code.
 */
package com.nativex.monetization.enums;

public enum ConversionStatus 
{
	EXPIRED			(3, 2),
	VERIFIED(1,1),
	PENDING(2,0),
	UNKNOWN(0,3);
	private int priority = 0;
	private int statusCode = 0;
	
	ConversionStatus(int statusCode, int priority)
	{
		this.statusCode = statusCode;
		this.priority = priority;
	}
	
	public int getPriority()
	{
		return priority;
	}
	
	public static ConversionStatus getStatus(Integer statusCode)
	{
		if (statusCode != null)
		{
			for (ConversionStatus status : values())
			{
				if (status.getStatusCode() == statusCode)
				{
					return status;
				}
			}
		}
		
		return UNKNOWN;
	}
	
	public static int getStatusCount()
	{
		return 4;
	}
	
	public int getStatusCode()
	{
		return statusCode;
	}
	

}
