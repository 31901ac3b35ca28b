/*
 * Download range for offer history, copied from a DownloadParams, with sort column and sort order
 * both fixed at 1.
 */
package com.nativex.monetization.manager;

public class HistoryDownloadParams extends DownloadParams 
{

	public HistoryDownloadParams(int start, int stop) 
	{
		super(start, stop);
	}

	public HistoryDownloadParams(DownloadParams params)
	{
		super(params.getStart(), params.getStop());
	}
	public int getSortColumn()
	{
		return 1;
	}
	
	
	public int getSortOrder()
	{
		return 1;
	}
}
