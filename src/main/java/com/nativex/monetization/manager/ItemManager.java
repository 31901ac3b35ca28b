package com.nativex.monetization.manager;

import com.nativex.common.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores a list of items that are downloaded in batches.
 */
public class ItemManager<T>
{
	private List<T> items = new ArrayList<T>();
	
	private int ORIGINAL_MAX = 100;
	private int maxItemsAvailable = 0;
	private int batchSize = 10;
	
	public void add(T item)
	{
		items.add(item);
	}
	
	
	
	/**
	 * The available-item cap is restored to ORIGINAL_MAX, so hasMore() is true again after
	 * clearing.
	 */
	public void clear()
	{
		items.clear();
		maxItemsAvailable = ORIGINAL_MAX;
		Log.d("Milo: OfferManager.clear() called");
	}
	
	public T get(int index)
	{
		// An index past the end yields null, but a negative index throws.
		return (index < items.size()) ? items.get(index) : null;
	}
	
	public int getBatchSize()
	{
		return batchSize;
	}
	
	/**
	 * The stop position is inclusive. For example, with 5 items, a batch size of 10 and a cap of
	 * 100, the range is 5 to 14. A cap within that range clamps the stop to the cap's last index.
	 */
	public DownloadParams getDownloadParams()
	{
		int startDownloadPosition = items.size();
		int stopDownloadPosition = items.size() + (batchSize - 1);
		
		if (maxItemsAvailable <= stopDownloadPosition)
		{
			stopDownloadPosition = maxItemsAvailable - 1;
		}
		
		return new DownloadParams(startDownloadPosition, stopDownloadPosition);
	}	
	
	public List<T> getItems()
	{
		 if (items == null)
		 {
			 items = new ArrayList<T>();
		 }
		 
		 return items;
	}
	
	public int getMaxItemsAvailable()
	{
		return maxItemsAvailable;
	}
	
	public int getOriginalMax()
	{
		return ORIGINAL_MAX;
	}
	
	public boolean hasMore() // is there more offers avaiable than what's on the list?
	{
		return items.size() < maxItemsAvailable; 
	}
	
	public boolean isEmpty()
	{
		return items.isEmpty();
	}
	
	public void setBatchSize(int batchSize)
	{
		this.batchSize = batchSize;
	}
	
	public void setMaxItemsAvailable(int maxItems)
	{
		this.maxItemsAvailable = maxItems;
	}
	
	/**
	 * This copies the list, so the caller's list is not shared. Null throws.
	 */
	public void setOffers(List<T> offers)
	{
		items = new ArrayList<T>(offers);
	}
	
	public void setOriginalMax(int max)
	{
		ORIGINAL_MAX = max;
	}
	
	public int size()
	{
		return (items == null) ? 0 : items.size();  
	}
}
