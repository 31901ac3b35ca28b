/*
 * Stand-in for AppDriver's promotion view (an ad service no registry serves): a plain layout that
 * names the media and promotion it shows.
 */
package net.adways.appdriver.sdk;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppDriverPromotionLayout extends LinearLayout {
	private int promotionId;

	public AppDriverPromotionLayout(Activity activity) {
		super(activity);
	}

	public void setPromotionId(int promotionId) {
		this.promotionId = promotionId;
	}

	public void showPromotionView(int mediaId, String identifier) {
		TextView text = new TextView(getContext());
		text.setText("AppDriver offers: media " + mediaId + (promotionId > 0 ? ", promotion " + promotionId : ""));
		addView(text);
	}
}
