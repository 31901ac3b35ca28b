/*
 * Shows the offer history in a scroll view that a controller drives through IHistoryList.
 * loadHistory redraws every row from the item manager and shows the button while more items
 * remain. showProgress swaps the button for the spinner, loadMoreFailed turns the button into a
 * retry, and release detaches everything.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nativex.monetization.business.GetOfferHistoryResponseData;
import com.nativex.monetization.custom.views.CustomProgressBar;
import com.nativex.monetization.interfaces.IHistoryList;
import com.nativex.monetization.manager.HistoryManager;
import com.nativex.monetization.manager.ItemManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

/**
 * The device's offer history, one line per offer, with a progress indicator and a "load more"
 * button under it.
 */
public class HistoryList extends ScrollView implements IHistoryList {
	private final LinearLayout rows;
	private final CustomProgressBar progress;
	private final Button loadMore;

	public HistoryList(Context context) {
		super(context);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		progress = new CustomProgressBar(context);
		progress.setVisibility(GONE);
		loadMore = new Button(context);
		loadMore.setVisibility(GONE);
		LinearLayout content = new LinearLayout(context);
		// A ScrollView takes only one direct child, so the rows, spinner and button share this
		// vertical layout.
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(rows);
		// The spinner is 40 by 40 raw pixels, because LayoutParams sizes are in pixels.
		content.addView(progress, new LinearLayout.LayoutParams(40, 40));
		content.addView(loadMore);
		addView(content);
	}

	@Override
	public void setOnLoadMore(OnClickListener listener) {
		loadMore.setOnClickListener(listener);
	}

	@Override
	public void showProgress(boolean show) {
		progress.setVisibility(show ? VISIBLE : GONE);
		// Hiding the spinner does not bring the button back; it stays hidden until loadHistory or
		// loadMoreFailed sets it.
		if (show) {
			loadMore.setVisibility(GONE);
		}
	}

	@Override
	public void loadHistory(ItemManager<GetOfferHistoryResponseData> history) {
		// The rows are cleared and rebuilt from the whole list on each call, so repeated loads
		// never duplicate lines.
		rows.removeAllViews();
		for (GetOfferHistoryResponseData item : history.getItems()) {
			TextView row = new TextView(getContext());
			row.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_TITLE_TEXT_COLOR));
			row.setText(item.getDisplayName() + "  " + item.getDisplayStatus() + "  " + HistoryManager.calculateDate(item.getClickDate()));
			rows.addView(row);
		}
		// This resets the text that loadMoreFailed may have replaced.
		loadMore.setText("Load more");
		loadMore.setVisibility(history.hasMore() ? VISIBLE : GONE);
	}

	@Override
	public void loadMoreFailed() {
		loadMore.setText("Loading failed. Tap to try again");
		loadMore.setVisibility(VISIBLE);
	}

	@Override
	public void release() {
		loadMore.setOnClickListener(null);
		rows.removeAllViews();
		removeAllViews();
	}
}
