/*
 * Download range for offers that carries a sort direction alongside the start and stop copied from
 * a DownloadParams; the direction is stored as given, including null.
 */
package com.nativex.monetization.manager;

import com.nativex.monetization.enums.SortOrder;

public class OfferDownloadParams extends DownloadParams {
	
	private SortOrder sortDirection;
	
	public OfferDownloadParams(int start, int stop, SortOrder sortDirection)
	{
		super(start, stop);
		this.sortDirection = sortDirection;
	}
	
	public OfferDownloadParams(DownloadParams params, SortOrder sortDirection)
	{
		super(params.getStart(), params.getStop());
		this.sortDirection = sortDirection;
	}
	
	public SortOrder getSortDirection()
	{
		return sortDirection;
	}
	
}
