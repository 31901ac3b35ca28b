/*
 * Builds one horizontal offer-wall row: an icon, a title-and-description block that takes the
 * leftover width, and a right-hand box with the reward amount over a FREE or PAID label. Only the
 * DeviceScreenSize constructor builds the children, in a fixed order: init sizes the
 * ScreenDependendSize fields, createViews adds the three children and their inner views, then
 * setViewsLayout sizes them. setOfferData fills every text and starts the icon load for one
 * OfferBasic. The reward-box width and gridline paint are static, so all rows share them, and
 * release detaches everything once the row is done.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.custom.views.CustomImageView;
import com.nativex.monetization.custom.views.ScrollingTextView;
import com.nativex.monetization.manager.SelectedCurrencyManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

public class OfferwallRow extends LinearLayout {

	/**
	 * Fixed view ids for the children, so RelativeLayout rules such as BELOW ID_OFFER_TITLE can
	 * find their anchors.
	 */
	public static final int ID_OFFER_AWARDED = 2001;
	public static final int ID_OFFER_COST = 2002;
	public static final int ID_OFFER_TITLE = 2003;
	public static final int ID_OFFER_DESCRIPTION = 2004;
	public static final int ID_DESCRIPTION_LAYOUT = 2005;
	public static final int ID_OFFER_ICON = 2006;
	public static final int ID_REWARD_BOX = 2007;

	/**
	 * Label shown under the reward: FREE when the purchase price parses to 0, otherwise PAID.
	 */
	public static final String PRICE_FREE = "FREE";
	public static final String PRICE_PAID = "PAID";

	private CustomImageView icon = null;
	private OfferDescriptionLayout offerDesctiptionLayout;
	private RewardLayout rewardBox;

	/**
	 * Text sizes for the reward amount and the cost label, in scaled pixels, the default unit of
	 * TextView.setTextSize.
	 */
	private int CURRENCY_AWARDER_TEXT_SIZE = 20;
	private int OFFER_COST_TEXT_SIZE = 12;

	private ScreenDependendSize rewardRightPadding = new ScreenDependendSize(10, 10, 10, 10);
	private ScreenDependendSize rewardBottomHeight = new ScreenDependendSize(40, 45, 40, 30);
	
	// Size of sub-views
	private ScreenDependendSize rowPaddingHorizontal	= new ScreenDependendSize( 5,  10, 10, 10);
	private ScreenDependendSize rowPaddingVertical		= new ScreenDependendSize(10,  10, 10, 10);
	private ScreenDependendSize iconSize				= new ScreenDependendSize(50,  80, 80, 80);
	private ScreenDependendSize rewardBoxWidth			= new ScreenDependendSize(90, 120,120,120);
	private ScreenDependendSize rewardBoxHeight			= new ScreenDependendSize(60,  70, 80, 80);
	
	// Max width for the reward box. This is used to even the rewards between rows
	private static int rewardBoxMaxWidth  = 0;
	/**
	 * Shared by every row; while it is null, onDraw draws no divider.
	 */
	private static Paint gridlinePaint = null; 

	private OfferBasic offer;

	public OfferwallRow(Context context) {
		super(context);
	}

	public OfferwallRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor creates and lays out children; a row made by either of the other two
	 * has a null rewardBox, so setOfferData and resetRewardBoxWidth would throw
	 * NullPointerException on it.
	 */
	public OfferwallRow(Context context, DeviceScreenSize screenSize) {
		super(context);
		// init must come first, because the RewardLayout built inside createViews already reads
		// rewardRightPadding.size and setViewsLayout reads the other sizes.
		init(screenSize);
		createViews(context);
		setViewsLayout();
	}

	private void createViews(Context context) {
		rewardBox = new RewardLayout(context);
		icon = new CustomImageView(context);
		offerDesctiptionLayout = new OfferDescriptionLayout(context);

		rewardBox.setId(ID_REWARD_BOX);
		icon.setId(ID_OFFER_ICON);
		offerDesctiptionLayout.setId(ID_DESCRIPTION_LAYOUT);

		this.addView(icon);
		this.addView(offerDesctiptionLayout);
		this.addView(rewardBox);
	}

	/**
	 * Looks up the amount of the currency at the globally selected index, which must lie within
	 * the offer's list; with no currencies it returns an empty string and the reward reads just
	 * "+".
	 */
	private String getCurrency(OfferBasic offer) {
		int selectedIndex = SelectedCurrencyManager.getInstance().getSelectedCurrencyIndex();
		return offer.getPublisherCurrencies().size() > 0?offer.getPublisherCurrencies().get(selectedIndex).getAmount():"";
	}

	private void init(DeviceScreenSize screenSize) {
		ScreenDependendSize.setScreensizes(screenSize, rowPaddingHorizontal, rowPaddingVertical, iconSize, rewardBottomHeight, rewardBoxWidth, rewardBoxHeight, rewardRightPadding);
	}

	public static void setGridlinePaint(Paint paint) {
		gridlinePaint = paint;
	}
	
	/**
	 * Only rows whose resetRewardBoxWidth runs after this call pick up the new width; existing
	 * rows keep their current layout params until then.
	 */
	public static void setRewardBoxMaxWidth ( int width ) {
		rewardBoxMaxWidth = width;
	}
	
	private void setViewsLayout() {
		// With weightSum 1 and the description weighted 1.0, the description block gets all the
		// width left over by the fixed-size icon and the reward box.
		this.setWeightSum(1.0f);

		// Reward box
		resetRewardBoxWidth();

		// Icon layout params
		LayoutParams layoutParams = new LayoutParams(iconSize.size, iconSize.size);
		icon.setLayoutParams(layoutParams);
		// The padding sits inside the iconSize square, so the image itself is drawn smaller than
		// iconSize.
		icon.setPadding(rowPaddingHorizontal.size, 5, 0, 5);

		// Description layout params
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, (float) 1.0);	
		offerDesctiptionLayout.setLayoutParams(params);
		offerDesctiptionLayout.setPadding(rowPaddingHorizontal.size, rowPaddingVertical.size, rowPaddingHorizontal.size, rowPaddingVertical.size);

		this.setGravity(Gravity.CENTER_VERTICAL);
	}

	public OfferBasic getOffer() {
		return this.offer;
	}
	
	/**
	 * @return The current reward box width.
	 */
	public int getRewardBoxWidth() {
		// The measured width stays 0 until a layout pass has measured the box.
		return rewardBox.getMeasuredWidth();
	}

	public ImageView getIcon() {
		return icon;
	}

	/**
	 * Overrides the onDraw to add the gridlines
	 */
	@Override
	protected void onDraw(Canvas canvas) { 
	    super.onDraw(canvas);
	    
		if ( gridlinePaint != null ) {
			// Example: a 100 px tall row gets margin 10, so the line runs from y 10 to y 90, one
			// pixel left of the reward box.
			int margin = this.getHeight()/10;
			int lineHeight = this.getHeight() - margin;
			int posX = rewardBox.getLeft()-1;
			
			canvas.drawLine(posX, margin, posX,  lineHeight, gridlinePaint );
		}
	}

	public void release() {
		// After this, icon and the inner text views are null and the children are detached, so
		// setOfferData and setAppIconImageView would throw NullPointerException; release is meant
		// as the last call.
		if (rewardBox != null)
			rewardBox.release();
		if (offerDesctiptionLayout != null)
			offerDesctiptionLayout.release();
		if (icon != null) {
			icon.release();
			icon = null;
		}
		setBackgroundDrawable(null);
		removeAllViews();
	}
	
	public void resetRewardBoxWidth () {

		LinearLayout.LayoutParams rewardParams;
		
		// If the max width is 0, just set the wrap content, otherwise, set the width to max,
		// so all rows align
		if ( rewardBoxMaxWidth == 0 )
			rewardParams =  new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		else
			rewardParams =  new LayoutParams(rewardBoxMaxWidth, LayoutParams.WRAP_CONTENT);

		// 7 dp converted to pixels for the current display density, e.g. 14 px at density 2.0; it
		// becomes the box's left padding.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getContext().getResources().getDisplayMetrics());

		rewardBox.setLayoutParams(rewardParams);
		rewardBox.setPadding(padding, 5, rowPaddingHorizontal.size, 5);
	}

	public void setAppIconImageView(Drawable image) {
		icon.setBackgroundDrawable(image);
	}

	public void setOfferData(OfferBasic offer) {
		
		this.offer = offer;
		offerDesctiptionLayout.offerDescription.setText(offer.getShortConversionActionMessage());

		// getPurchasePrice must parse as a number: "0" or "0.00" gives FREE and "0.99" gives PAID,
		// while a non-numeric string throws NumberFormatException and null throws
		// NullPointerException.
		if (Double.parseDouble(offer.getPurchasePrice()) == 0)
			rewardBox.offerCost.setText(PRICE_FREE);
		else
			rewardBox.offerCost.setText(PRICE_PAID);

		rewardBox.reward.setText("+"+ getCurrency(offer));

		String title = offer.getDisplayName();
		offerDesctiptionLayout.offerTitle.setText(title);

		icon.setImageFromInternet(offer.getSmallIconUrl());
	}

	/**
	 * Stacks the title above the description: the title is one bold line at 16 sp and the
	 * description up to two lines at 11 sp, both coloured from the theme.
	 */
	private class OfferDescriptionLayout extends RelativeLayout {

		private ScrollingTextView offerTitle;
		private TextView offerDescription;

		private OfferDescriptionLayout(Context context) {
			super(context);

			// createViews sets the ids before setViewsLayout adds the BELOW rule that refers to
			// ID_OFFER_TITLE.
			createViews(context);
			setViewsLayout();
			setViewsStyles();
		}

		private void createViews(Context context) {
			offerTitle = new ScrollingTextView(context);
			offerDescription = new TextView(context);
			offerTitle.setId(ID_OFFER_TITLE);
			offerDescription.setId(ID_OFFER_DESCRIPTION);
			this.addView(offerTitle);
			this.addView(offerDescription);
		}

		private void setViewsLayout() {			
			
			RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			offerTitle.setLayoutParams(paramsTitle);

			RelativeLayout.LayoutParams paramsDescription = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsDescription.addRule(RelativeLayout.BELOW, ID_OFFER_TITLE);
			offerDescription.setLayoutParams(paramsDescription);
		}

		private void setViewsStyles() {
			offerTitle.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_TITLE_TEXT_COLOR));
			offerTitle.setTypeface(Typeface.DEFAULT_BOLD);
			offerTitle.setMaxLines(1);
			offerTitle.setTextSize(16);

			offerDescription.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_DESCRIPTON_TEXT_COLOR));
			offerDescription.setTypeface(Typeface.DEFAULT);
			offerDescription.setMaxLines(2);
			offerDescription.setTextSize(11);
		}

		public void release() {
			offerTitle = null;
			offerDescription = null;
			removeAllViews();
		}
	}

	/**
	 * Vertical stack of the reward amount over the cost label, both right-aligned and padded on
	 * the right by rewardRightPadding.
	 */
	private class RewardLayout extends LinearLayout {

		private ScrollingTextView reward;
		private TextView offerCost;

		public RewardLayout(Context context) {
			super(context);
			createViews(context);
			setViewsLayouts();
			setViewsStyle(context);
		}

		private void createViews(Context context) {
			reward = new ScrollingTextView(context);
			offerCost = new TextView(context);
			reward.setId(ID_OFFER_AWARDED);
			offerCost.setId(ID_OFFER_COST);
			this.addView(reward);
			this.addView(offerCost);
		}

		private void release() {
			if (reward != null) {
				reward.setBackgroundDrawable(null);
				reward = null;
			}
			if (offerCost != null) {
				offerCost.setBackgroundDrawable(null);
				offerCost = null;
			}
			removeAllViews();
		}

		private void setViewsLayouts() {
			// weightSum 2 with each child weighted 1 splits any spare height in the box evenly
			// between the two lines.
			setWeightSum(2.0f);

			LayoutParams rewardLayoutParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, (float) 1.0);
			reward.setLayoutParams(rewardLayoutParam);

			LayoutParams offerCostLayoutParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, (float) 1.0);
			offerCost.setLayoutParams(offerCostLayoutParam);
		}

		private void setViewsStyle(Context context) {
			setOrientation(LinearLayout.VERTICAL);

			reward.setTextSize(CURRENCY_AWARDER_TEXT_SIZE);
			reward.setGravity(Gravity.CENTER|Gravity.RIGHT);
			reward.setTypeface(Typeface.DEFAULT_BOLD);
			reward.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_REWARD_TEXT_COLOR));
			reward.setPadding(0, 0, rewardRightPadding.size, 0);

			offerCost.setTextSize(OFFER_COST_TEXT_SIZE);
			offerCost.setGravity(Gravity.CENTER|Gravity.RIGHT);
			offerCost.setTypeface(Typeface.DEFAULT_BOLD);
			offerCost.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_PRICE_TEXT_COLOR));
			offerCost.setPadding(0, 0, rewardRightPadding.size, 0);
		}
	}
}
