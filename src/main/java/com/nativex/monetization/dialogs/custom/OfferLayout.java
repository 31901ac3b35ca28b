/*
 * Shows one selected offer as an icon, a bold title and a description inside a clickable
 * RelativeLayout. The constructor builds the title and description, gives them ids and styling,
 * and stacks them along the parent's left edge. The icon is created only when an offer first
 * supplies an image, and it then moves both texts to its right. Either setOffer overload fills the
 * views and keeps its own offer object. release detaches every child, and an icon download that
 * finishes afterwards clears its own bitmap.
 */
package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nativex.monetization.business.CTAOffer;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.custom.views.CustomImageView;
import com.nativex.monetization.custom.views.ScrollingTextView;
import com.nativex.monetization.manager.ImageDownloadManager;
import com.nativex.monetization.ui.DeviceScreenSize;

/**
 * This class displays the current selected offer.
 * 
 */
public class OfferLayout extends RelativeLayout
{
	/**
	 * Minimum layout height in pixels; setViewAttributes uses a third of it (50) on small screens.
	 */
	public final static int OFFER_MIN_HEIGHT = 150;

	/**
	 * Icon edge length in pixels, halved to 50 on small screens by createIcon.
	 */
	public final static int ICON_SIZE = 100;

	/**
	 * Fixed view ids that the RelativeLayout rules use as anchors, such as BELOW ID_TITLE and
	 * RIGHT_OF ID_ICON.
	 */
	public final static int ID_OFFER 			= 1000;
	public final static int ID_TITLE 			= 1001;
	public final static int ID_DESCRIPTION 	= 1002;
	public final static int ID_ICON			= 1003;
	
	private TextView description 	= null;
	private TextView title 			= null;
	
	private OfferBasic offerBasic 	= null;
	private CTAOffer offerCTA		= null;
	
	private CustomImageView icon 	= null;


	/**
	 * The views must exist before attributes and layouts are applied, and the ids set in
	 * setViewAttributes must be assigned before setViewLayouts refers to ID_TITLE.
	 */
	public OfferLayout(Context context)
	{
		super(context);
		init();
		createViews(context);
		setViewAttributes();
		setViewLayouts();
	}


	/**
	 * Called lazily from either setOfferIcon overload. It replaces the parent-aligned params from
	 * setViewLayouts, so title and description move right of the icon, and their margins become
	 * padding.
	 */
	private void createIcon()
	{
		icon = new CustomImageView(getContext());

		int size = ICON_SIZE;
		if (DeviceScreenSize.getDeviceScreenSize() == DeviceScreenSize.SCREEN_SIZE.SMALL)
			size = ICON_SIZE / 2;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
		lp.addRule(RelativeLayout.ALIGN_LEFT);
		icon.setPadding(5, 10, 0, 5);
		icon.setLayoutParams(lp);
		// The id must be set before the title and description rules below can refer to ID_ICON.
		icon.setId(ID_ICON);
		OfferLayout.this.addView(icon);
		
		icon.setAdjustViewBounds(true);
		
		
		//align the title and description
		RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		titleLP.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
		titleLP.addRule(RelativeLayout.ALIGN_TOP, ID_ICON);
		title.setPadding(10, 5, 5, 5);
		title.setLayoutParams(titleLP);
		
		RelativeLayout.LayoutParams desLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		desLP.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
		desLP.addRule(RelativeLayout.BELOW, ID_TITLE);
		description.setPadding(10, 5, 5, 5);
		description.setLayoutParams(desLP);
	}

	private void createViews(Context context)
	{
		title = new ScrollingTextView(context);
		description = new TextView(context);

		OfferLayout.this.addView(title);
		OfferLayout.this.addView(description);
	}

	private void init()
	{

	}

	private void setViewAttributes()
	{
		OfferLayout.this.setId(ID_OFFER);
		title.setId(ID_TITLE);
		description.setId(ID_DESCRIPTION);

		OfferLayout.this.setClickable(true);

		// The title stays hidden until setOfferName gives it text.
		title.setVisibility(View.GONE);
		title.setTextSize(18);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		// Draws a black shadow 2 pixels above the text.
		title.setShadowLayer(1, 0, -2, 0xFF000000);

		description.setTextSize(16);
		description.setShadowLayer(1, 0, -2, 0xFF000000);

		int minHeight = (DeviceScreenSize.getDeviceScreenSize() == DeviceScreenSize.SCREEN_SIZE.SMALL) ? OFFER_MIN_HEIGHT / 3 : OFFER_MIN_HEIGHT;
		OfferLayout.this.setMinimumHeight(minHeight);
	}

	private void setViewLayouts()
	{
		RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		titleLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleLP.setMargins(10, 5, 5, 5);
		title.setLayoutParams(titleLP);

		RelativeLayout.LayoutParams desLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		desLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		desLP.addRule(RelativeLayout.BELOW, ID_TITLE);
		desLP.setMargins(10, 5, 5, 5);
		description.setLayoutParams(desLP);
	}
	
	public OfferBasic getBasicOffer()
	{
		return this.offerBasic;
	}
	
	public CTAOffer getCTAOffer()
	{
		return offerCTA;
	}

	/**
	 * Nulling icon lets a download that finishes later detect the release and clear its bitmap.
	 * The title and description fields are kept, so their setters still work on the detached
	 * views.
	 */
	public void release()
	{
		if (icon != null)
		{
			icon.setImageDrawable(null);
			icon = null;
		}
		
		this.removeAllViews();
	}

	/**
	 * A null offer leaves the layout unchanged. The URL icon takes priority, and the drawable is
	 * used only when there is no URL. offerBasic is left as it was.
	 */
	public void setOffer(CTAOffer offer)
	{
		if (offer != null)
		{
			this.offerCTA = offer;
			setOfferDescription(offer.getShortMessage());
			setOfferName(offer.getDisplayName());
			if (offer.getSmallIconUrl() != null)
				setOfferIcon(offer.getSmallIconUrl());
			else
				setOfferIcon(offer.getSmallIconDrawable());
		}
	}
	
	/**
	 * Unlike the CTAOffer overload, this has no drawable fallback, so an offer without a URL adds
	 * no icon and leaves any existing icon as it was.
	 */
	public void setOffer(OfferBasic offer)
	{
		if (offer != null)
		{
			this.offerBasic = offer;
			setOfferDescription(offer.getShortConversionActionMessage());
			setOfferName(offer.getDisplayName());
			if (offer.getSmallIconUrl() != null)
				setOfferIcon(offer.getSmallIconUrl());
		}
	}

	public void setOfferDescription(String text)
	{
		if (description != null)
		{
			description.setText(text);
			description.setVisibility(View.VISIBLE);
		}
	}

	public void setOfferDescriptionTextColor(int color)
	{
		if (description != null)
			description.setTextColor(color);
	}

	/**
	 * A null drawable does nothing, so it never creates an empty icon or clears the current one.
	 */
	public void setOfferIcon(Drawable drawableImage)
	{
		if (drawableImage != null)
		{
			if (icon == null)
				createIcon();

			icon.setImageDrawable(drawableImage);
		}
	}
	
	public void setOfferIcon(String url)
	{
		if (url != null)
		{
			if (icon == null)
				createIcon();
			
			icon.setImageFromInternet(url, new ImageDownloadManager.OnDownloadComplete() {

				@Override
				public void downloadComplete(View view, boolean success)
				{
					// The layout was released while downloading; drop the loaded image
					if (success && icon == null && view instanceof ImageView)
					{
						((ImageView) view).setImageBitmap(null);
					}
				}
			});
		}
	}

	public void setOfferName(String text)
	{
		if (title != null)
		{
			title.setText(text);
			title.setVisibility(View.VISIBLE);
		}
	}

	public void setOfferNameTextColor(int color)
	{
		if (title != null)
			title.setTextColor(color);
	}
}
