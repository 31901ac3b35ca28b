/*
 * Builds the offer wall's top bar: a close image at the left edge, the application name as title,
 * and Rewards and History buttons at the right, with History on the edge and Rewards beside it.
 * Only the DeviceScreenSize constructor creates the children, after init has read the theme
 * colours and sized the ScreenDependendSize fields; the other constructors leave every child null,
 * so the null checks in the public methods turn those methods into no-ops. setRewardsSelected and
 * setHistorySelected show one button and hide the other, while hideButton and viewButton hide or
 * show both. Callers attach click handling through the three listener setters.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nativex.common.Log;
import com.nativex.monetization.custom.views.ScrollingTextView;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

public class OfferwallTopBar extends RelativeLayout {

	/**
	 * Ids used as RelativeLayout anchors: the title sits RIGHT_OF ID_CLOSE and LEFT_OF ID_REWARDS,
	 * and Rewards sits LEFT_OF ID_HISTORY.
	 */
	public static final int ID_CLOSE 		= 101;
	public static final int ID_TITLE 		= 102;
	public static final int ID_REWARDS 		= 103;
	public static final int ID_HISTORY		= 104;
		
	private ScrollingTextView title 	= null;
	private ImageView closeButton		= null;
	private Button rewards				= null;
	private Button history				= null;

	private ScreenDependendSize closeSize  				= new ScreenDependendSize(30,30,30,30);
	private ScreenDependendSize buttonWidth				= new ScreenDependendSize(80,80,80,80);
	private ScreenDependendSize titleHorizontalMargins 	= new ScreenDependendSize( 3, 5,10,10);	
	
	/**
	 * Normal and pushed text colours read from the theme in init; each button is given
	 * inactiveColor whenever it is restyled.
	 */
	private int inactiveColor   = 0;
	private int activeColor		= 0;
	
	public OfferwallTopBar(Context context) {
		super(context);
	}

	public OfferwallTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OfferwallTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OfferwallTopBar(Context context, DeviceScreenSize screenSize) {
		super(context);
		// init must run before setViewsLayouts reads the size fields and before setViewsProperties
		// colours the buttons with inactiveColor.
		init(context, screenSize);
		createViews(context);
		setViewsLayouts();
		setViewsProperties(context);
	}

	private void createViews(Context context) {
		title = new ScrollingTextView(context);
		closeButton = new ImageView(context);
		rewards = new Button(context);
		history = new Button(context);
		
		title.setId(ID_TITLE);
		closeButton.setId(ID_CLOSE);
		rewards.setId(ID_REWARDS);
		history.setId(ID_HISTORY);
		
		this.addView(closeButton);
		this.addView(title);
		this.addView(rewards);
		this.addView(history);
	}

	private void init (Context context, DeviceScreenSize screenSize ) {
		inactiveColor = ThemeManager.getColor(ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_TEXT_COLOR);
		activeColor = ThemeManager.getColor(ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_PUSHED_TEXT_COLOR);
				
		ScreenDependendSize.setScreensizes(screenSize, closeSize, buttonWidth, titleHorizontalMargins);
	}
	
	private void setViewsLayouts() {

		LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(closeSize.size, closeSize.size);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		closeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeLayoutParams.setMargins(3, 0, 0, 0);   
		closeButton.setLayoutParams(closeLayoutParams);

		// FILL_PARENT width bounded by RIGHT_OF and LEFT_OF makes the title take whatever space
		// lies between the close image and Rewards.
		LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, ID_CLOSE);
		titleLayoutParams.addRule(RelativeLayout.LEFT_OF, ID_REWARDS);
		titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleLayoutParams.setMargins(titleHorizontalMargins.size, 0, titleHorizontalMargins.size, 0);   
		title.setLayoutParams(titleLayoutParams);

		// Both values come from getDIP with 4 and serve as the top, bottom and right margins of
		// the two buttons; their left margin is a plain 3 px.
		int VpadOffer = DensityManager.getDIP(getContext(), 4); 
		int VpadRegular = DensityManager.getDIP(getContext(), 4);
		
		// History is anchored to the right edge and Rewards is placed to its left, so on screen
		// Rewards comes first, then History.
		LayoutParams historyLayoutParams = new RelativeLayout.LayoutParams(buttonWidth.size, LayoutParams.FILL_PARENT);

		historyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		historyLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		historyLayoutParams.setMargins(3, VpadOffer, VpadRegular, VpadOffer);   
		history.setLayoutParams(historyLayoutParams);
		
		LayoutParams rewardsLayoutParams = new RelativeLayout.LayoutParams(buttonWidth.size, LayoutParams.FILL_PARENT);
		rewardsLayoutParams.addRule(RelativeLayout.LEFT_OF, ID_HISTORY);
		rewardsLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rewardsLayoutParams.setMargins(3, VpadOffer, VpadRegular, VpadOffer);  
		rewards.setLayoutParams(rewardsLayoutParams);
	}

	private void setViewsProperties(Context context) {
		
		Drawable drawable = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_TOPBAR_CLOSE_BACKGROUND);
		// A themed drawable becomes the close image; without one, the theme colour for the same
		// element is used as a plain background.
		if (drawable != null) 
			closeButton.setImageDrawable(drawable);	
		else
			closeButton.setBackgroundColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_TOPBAR_CLOSE_BACKGROUND));

		closeButton.setPadding(3, 0, 3, 0);	
				
		ThemeManager.setViewBackground(rewards, ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND);
		rewards.setPadding(2, 2, 4, 2);
		rewards.setText("Rewards");
		rewards.setTypeface(Typeface.DEFAULT);
		rewards.setTextSize(13);
		rewards.setTextColor(inactiveColor);
	
		ThemeManager.setViewBackground(history, ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND);
		history.setPadding(2, 2, 4, 2);
		history.setText("History");
		history.setTypeface(Typeface.DEFAULT);
		history.setTextSize(13);
		history.setTextColor(inactiveColor);		
		
		title.setText(MonetizationSharedDataManager.getApplicationName());
		title.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_TOPBAR_TITLE_TEXT_COLOR));

		ThemeManager.setViewBackground(this, ThemeElementTypes.OFFERWALL_TOPBAR_BACKGROUND);		
	}

	/**
	 * hides the buttons for the top bar
	 */
	public void hideButton() {
		
		if (rewards != null) 
			rewards.setVisibility(View.GONE);
		
		if (history != null) 
			history.setVisibility(View.GONE);
	}	
	
	public void release() {
		
		// An Exception thrown while clearing drawables or removing views is logged and swallowed
		// rather than passed to the caller.
		try {
			if (closeButton != null) {
				closeButton.setImageBitmap(null);	
			}
			
			if (rewards != null) {
				rewards.setBackgroundDrawable(null);
			}
			
			if (history != null) {
				history.setBackgroundDrawable(null);
			}	
			
			setBackgroundDrawable(null);
			removeAllViews();
		}
		catch (Exception e) {
			Log.d("OfferwallTopBar: Unexpected exception caught while releasing.");
			e.printStackTrace();
		}
	}

	public void setCloseListener(OnClickListener listener) {
		if (closeButton != null) {
			closeButton.setOnClickListener(listener);
		}
	}
	
	public void setHistoryListener(OnClickListener listener) {
		if (history != null) {
			history.setOnClickListener(listener);
		}
	}
	
	/**
	 * Shows Rewards and hides History. Rewards is pinned to the right edge to take History's
	 * place until viewButton shows both buttons.
	 */
	public void setHistorySelected () {
		
		if (rewards != null) {		
			LayoutParams rewardsLayoutParams = (LayoutParams) rewards.getLayoutParams();
			rewardsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);			
			rewards.setVisibility(View.VISIBLE);
			ThemeManager.setViewBackground(rewards, ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND);	
			rewards.setTextColor(inactiveColor);
			rewards.setClickable(true);
		}
		
		if (history != null) {
			history.setClickable(false);		
			history.setVisibility(View.GONE);
		}
	}
	
	public void setRewardsListener(OnClickListener listener) {
		if (rewards != null) {
			rewards.setOnClickListener(listener);
		}
	}
	
	/**
	 * Counterpart of setHistorySelected: afterwards only History is shown, restyled with the
	 * normal background and inactiveColor, while Rewards keeps any ALIGN_PARENT_RIGHT rule from
	 * setHistorySelected until viewButton removes it.
	 */
	public void setRewardsSelected() {
		
		if (rewards != null) {			
			rewards.setClickable(false);
			rewards.setVisibility(View.GONE);
		}
		
		if (history != null) {		
			ThemeManager.setViewBackground(history, ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND);		
			history.setTextColor(inactiveColor);
			history.setClickable(true);
			history.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Overrides the application name that setViewsProperties put in the title.
	 */
	public void setTitle(String titleString) {
		if (title != null) {
			title.setText(titleString);
		}
	}
	
	/**
	 * views the buttons for the top bar
	 */
	public void viewButton() {
		
		if (rewards != null) {
			// Beside History again, Rewards leaves the right edge that setHistorySelected gave it.
			((LayoutParams) rewards.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			rewards.setVisibility(View.VISIBLE);
		}
		
		if (history != null) 
			history.setVisibility(View.VISIBLE);
	}		
}
