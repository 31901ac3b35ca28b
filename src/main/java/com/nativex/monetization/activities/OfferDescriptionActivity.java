/*
 * Builds a screen in code from an offer passed as JSON in its launch intent: a banner, a
 * description and two buttons stacked vertically. The banner and the "Get it" button share one
 * listener that marks the click, hands the offer to ServerRequestManager.saveOfferClick and
 * finishes, while Close only finishes. SDKResultManager is told the screen is open from onCreate
 * until onDestroy, which reports the action complete only when the screen finishes without a
 * click.
 */
package com.nativex.monetization.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.custom.views.Banner;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.manager.SDKResultManager;

/**
 * Shows one offer with what it asks of the user. "Get it" (or a tap on the offer) records the
 * click, which takes the user to the offer; closing reports the action complete.
 */
public class OfferDescriptionActivity extends Activity {
	public static final String EXTRA_OFFER = "com.nativex.offer";
	public static final String EXTRA_TITLE = "com.nativex.title";
	public static final String EXTRA_DESCRIPTION = "com.nativex.description";
	public static final String EXTRA_ACTION_TYPE = "com.nativex.actionType";
	/**
	 * Fixed view ids let a caller find the two buttons with findViewById.
	 */
	public static final int ID_GET_OFFER = 4601;
	public static final int ID_CLOSE = 4602;

	private OfferBasic offer;
	private int actionType;
	/**
	 * Set before finish so onDestroy can tell that the click path reports the result itself and
	 * skip actionComplete.
	 */
	private boolean clicked = false;

	private View.OnClickListener onGetOffer = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clicked = true;
			ServerRequestManager.getInstance().saveOfferClick(getApplicationContext(), offer, actionType);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent has to carry EXTRA_OFFER as OfferBasic JSON, because the title and
		// description below fall back to the offer's own fields when their extras are absent.
		offer = new Gson().fromJson(getIntent().getStringExtra(EXTRA_OFFER), OfferBasic.class);
		// Without EXTRA_ACTION_TYPE, both the click and the completion are reported under
		// SDKResult.TYPE_INVALID.
		actionType = getIntent().getIntExtra(EXTRA_ACTION_TYPE, SDKResult.TYPE_INVALID);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		String description = getIntent().getStringExtra(EXTRA_DESCRIPTION);
		setTitle(title != null ? title : offer.getDisplayName());

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(20, 20, 20, 20);
		Banner banner = new Banner(this);
		banner.setOffer(offer);
		banner.setOnClickListener(onGetOffer);
		layout.addView(banner);
		TextView text = new TextView(this);
		text.setText(description != null ? description : offer.getFullConversionActionMessage());
		text.setPadding(0, 20, 0, 20);
		layout.addView(text);
		Button get = new Button(this);
		get.setId(ID_GET_OFFER);
		get.setText("Get it");
		get.setOnClickListener(onGetOffer);
		layout.addView(get);
		Button close = new Button(this);
		close.setId(ID_CLOSE);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(close);
		setContentView(layout);
		SDKResultManager.setOfferDescriptionOpen(true);
	}

	@Override
	protected void onDestroy() {
		// Cleared on each destroy, whether or not the screen is finishing.
		SDKResultManager.setOfferDescriptionOpen(false);
		// A click reports its own result once the server has it.
		if (isFinishing() && !clicked) {
			SDKResultManager.actionComplete(actionType);
		}
		super.onDestroy();
	}
}
