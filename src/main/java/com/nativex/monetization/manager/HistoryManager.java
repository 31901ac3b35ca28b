/*
 * Keeps the offer history list as a lazily created singleton held by ManagementService, with batch
 * paging inherited from ItemManager. downloadHistory flags a request in progress and asks
 * ServerRequestManager for history. The completion callback clears the flag and reports success or
 * failure to whichever listener is stored at that moment. Items are added only when no held item
 * has the same id, and sortByStatus reorders the shared list in place.
 */
package com.nativex.monetization.manager;

import android.content.Context;
import android.text.TextUtils;

import com.nativex.common.Log;
import com.nativex.common.OnTaskCompletedListener;
import com.nativex.monetization.business.GetOfferHistoryResponseData;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.enums.ConversionStatus;
import com.nativex.monetization.listeners.ResponseListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Singleton class designed to store a consistent list of history items that will be sorted and only added once.
 */
public class HistoryManager extends ItemManager<GetOfferHistoryResponseData>
{
	private boolean downloading = false;
	private ResponseListener onDownloadCompleteListener = null;
	
	
	/**
	 * All three limits are 20, so the first range is 0 to 19; once 20 items are held, hasMore is
	 * false and the computed range becomes 20 to 19.
	 */
	private HistoryManager()
	{
		// Override default settings of ItemManager
		super.setBatchSize(20);
		super.setOriginalMax(20);
		super.setMaxItemsAvailable(20);
	}
	
	/**
	 * Reads the 13 characters after "/Date(" as epoch milliseconds and formats them as two-digit
	 * month/day/year in the default time zone; the trailing offset is not read. Null, short or
	 * non-numeric input is caught and returns "Unknown".
	 */
	public static String calculateDate(String dateString) // "/Date(1336432577853-0700)/"
	{
		String date = "Unknown";
		
		try
		{
			long milliseconds = Long.parseLong(dateString.substring(6, 19)); // Grabs the 13-digit millisecond timestamp
			date = String.format("%1$tm/%1$td/%1$ty", new Date(milliseconds));
		}
		catch (Exception e)
		{
			Log.d("Problem parsing the date: " + e.getMessage());
		}
		
		return date;
	}
	
	// returns true if this offer already exists in history manager
		private boolean contains(GetOfferHistoryResponseData historyItem)
		{
			boolean result = false;
			List<GetOfferHistoryResponseData> historyItems = this.getItems();
			
			for (GetOfferHistoryResponseData item : historyItems)
			{
				// TextUtils.equals treats two null ids as equal, so at most one item with a null
				// id is kept.
				if (TextUtils.equals(item.getId(), historyItem.getId()))
				{
					result = true;
					break;
				}
			}
			
			return result;
		}
	public static void downloadHistory(Context context, final ResponseListener onDownloadListener)
	{
		// The listener is stored on the instance, not captured, so a later
		// setOnHistoryDownloadComplete call changes who hears about this request.
		getInstance().onDownloadCompleteListener = onDownloadListener;
		getInstance().downloading = true;
		ServerRequestManager.getInstance().getHistory(context, new OnTaskCompletedListener() 
		{
			
			@Override
			public void onTaskCompleted(String data) 
			{
				getInstance().downloading = false;
				
				// A non-null response counts as success; if the listener throws, the exception is
				// logged and control falls through to report failure to the same listener.
				if (data != null)
				{
					try
					{
						if (getInstance().onDownloadCompleteListener != null)
						{
							getInstance().onDownloadCompleteListener.onComplete(true);
						}
						return;
					} 
					catch (Exception e)
					{
						Log.d("HistoryLayout: Unexpected exception caught in getHistoy() onTaskCompleted().");
						e.printStackTrace();
					}
				}
				
				if (getInstance().onDownloadCompleteListener != null)
				{
					getInstance().onDownloadCompleteListener.onComplete(false);
				}
				
			}
		});
	}
	
	public static synchronized HistoryManager getInstance()
	{
		HistoryManager instance = ManagementService.getInstance().getHistoryManager();
		
		if (instance == null)
		{
			instance = new HistoryManager();
			ManagementService.getInstance().setHistoryManager(instance);
		}
		
		return instance;
	}
	
	public static boolean isDownloading()
	{
		return getInstance().downloading;
	}
	
	public static void setOnHistoryDownloadComplete(ResponseListener listener)
	{
		getInstance().onDownloadCompleteListener = listener;
	}
	
	public static void sortByStatus()
	{
		if (getInstance().size() > 0)
		{
			// Sorts the list returned by getItems in place. Two pending items are ordered by
			// whether they have a redirect URL; any other pair is ordered by priority ascending,
			// giving pending, verified, expired, then unknown. Collections.sort is stable, so ties
			// keep their current order.
			Collections.sort(getInstance().getItems(), new Comparator<GetOfferHistoryResponseData>()
			{
				public int compare(GetOfferHistoryResponseData o1, GetOfferHistoryResponseData o2) 
				{
					int sort = -1;
					
					if (o1.getStatus() == ConversionStatus.PENDING && o2.getStatus() == ConversionStatus.PENDING) // Pending offers with redirect url should be at the top
					{
						if (o1.hasRedirectUrl() && !o2.hasRedirectUrl())
						{
							sort = -1; // push item1 above item2
						}
						else if (!o1.hasRedirectUrl() && o2.hasRedirectUrl())
						{
							sort = 1; // push item2 above item1
						}
						else
						{
							sort = 0;  // Equal priority
						}
					}
					else // Sort by status priority (lower is higher)
					{
						
						if (o1.getStatus().getPriority() > o2.getStatus().getPriority())
						{
							sort = 1; // Status #1 is a lower priority than status #2
						}
						else if (o1.getStatus().getPriority() < o2.getStatus().getPriority())
						{
							sort = -1; // Status #2 is a lower priority than status #1
						}
						else
						{
							sort = 0;
						}
					}
					
					return sort;
				}
			
			});
		}
	}
	
	@Override
	public void add(GetOfferHistoryResponseData historyItem)
	{
		if (!contains(historyItem))
		{
			super.add(historyItem);
		}
	}
	
	public int count()
	{
		return super.size();
	}
	
	@Override
	public HistoryDownloadParams getDownloadParams()
	{
		return new HistoryDownloadParams(super.getDownloadParams());
	}
}
