package com.nativex.monetization.interfaces;

import android.view.View;

import com.nativex.monetization.business.GetOfferHistoryResponseData;
import com.nativex.monetization.manager.ItemManager;

/**
 * A list of the device's offer history with a progress indicator and a "load more" control.
 */
public interface IHistoryList {
	public void setOnLoadMore(View.OnClickListener listener);

	/**
	 * true shows the progress indicator and false hides it.
	 */
	public void showProgress(boolean show);

	public void loadHistory(ItemManager<GetOfferHistoryResponseData> history);

	/**
	 * Tells the list that the request for more history failed.
	 */
	public void loadMoreFailed();

	public void release();
}
