/*
 * Shows a single offer as a tappable row: an icon on the left, a bold name at the top beside it
 * and a smaller description under the name, over a themed background. init builds and places the
 * three children once, and setOffer stores the offer and has loadOffer copy its name, short
 * conversion message and small icon URL into them. A tap reads the stored offer and either opens
 * the offer description screen or records a click. release drops the offer, listener, background
 * and children, and nulls the icon field, so the icon setters do nothing afterwards.
 */
package com.nativex.monetization.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

public class Banner extends RelativeLayout {

	/**
	 * Fills the shape with the drawable's own paint, then traces its outline again with a 1-pixel
	 * anti-aliased stroke in the colour given to the constructor.
	 */
	public class CustomShapeDrawable extends ShapeDrawable{
		private final Paint strokePaint = new Paint();
		
		public CustomShapeDrawable(Shape s, int color){
			super(s);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(1f);
			strokePaint.setColor(color);
			strokePaint.setAntiAlias(true);
		}
		
		@Override
		protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
			super.onDraw(shape, canvas, paint);
			shape.draw(canvas, strokePaint);
		}
		
	}
	/**
	 * View ids assigned in init; ID_OFFER_ICON and ID_OFFER_NAME are the anchors of the RIGHT_OF
	 * and BELOW rules, so they must stay distinct among the banner's children.
	 */
	public static final int ID_BANNER = 4504;

	public static final int ID_OFFER_DESCRIPTION = 4501;
	public static final int ID_OFFER_ICON = 4500;
	
	public static final int ID_OFFER_NAME = 4502;
	
	/**
	 * Icon width and height in pixels, passed straight to RelativeLayout.LayoutParams.
	 */
	public static final int DEFAULT_ICON_SIZE = 80;
	
	private CustomImageView icon;
	
	private OfferBasic offer;
	private TextView offerDescription;
	
	private ScrollingTextView offerName;
	
	/**
	 * Reads offer when the tap happens; a tap with no offer set does nothing. release() clears
	 * offer but also clears this listener. TYPE_FEATURED_BANNER is handed to both paths the same way.
	 */
	private OnClickListener onBannerClicked = new OnClickListener(){

		@Override
		public void onClick(View view) {
			if(offer == null)
				return;
			// Offers with a full conversion message open the description screen first; any other
			// offer has its click recorded at once.
			if(offer.hasFullConvertionActionMessage()){
				ActivityManager am = new ActivityManager();
				am.startOfferDescriptionActivity(getContext(), offer, SDKResult.TYPE_FEATURED_BANNER);
			}
			else
				ServerRequestManager.getInstance().saveOfferClick(getContext(), offer, SDKResult.TYPE_FEATURED_BANNER);
		}
		
	};

	public Banner(Context context) {
		super(context);
		
		this.init(context);
	}
	
	public Banner(Context context, AttributeSet attr) {
		super(context, attr);

		this.init(context);
	}
	
	public Banner(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);

		this.init(context);
	}

	private void initBackground(){
		ThemeManager.setViewBackground(this, ThemeElementTypes.BANNER_BACKGROUND);
	}
	
	public OfferBasic getOffer(){
		return this.offer;
	}
	
	/**
	 * Ids are set before the layout rules that refer to them, and each child gets its layout
	 * params before it is added. Text sizes are in scaled pixels, as TextView.setTextSize(float)
	 * uses; margins and padding are in pixels.
	 */
	protected void init(Context context){
		this.icon = new CustomImageView(this.getContext());
		this.offerName = new ScrollingTextView(this.getContext());
		this.offerDescription = new TextView(this.getContext());
		
		this.icon.setId(this.ID_OFFER_ICON);
		this.offerName.setId(this.ID_OFFER_NAME);
		this.offerDescription.setId(this.ID_OFFER_DESCRIPTION);
		
		this.setId(this.ID_BANNER);
		
		this.offerName.setTextSize(15.0f);
		this.offerName.setTypeface(Typeface.DEFAULT_BOLD);
		this.offerName.setTextColor(ThemeManager.getColor(ThemeElementTypes.BANNER_OFFER_TITLE_TEXT_COLOR));
		this.offerDescription.setTextColor(ThemeManager.getColor(ThemeElementTypes.BANNER_OFFER_DESCRIPTION_TEXT_COLOR));
		this.offerDescription.setTextSize(12.0f);

		
		
		// The text column therefore starts 100 px from the banner's left edge: 10 padding, 5
		// margin, 80 icon, 5 margin.
		RelativeLayout.LayoutParams iconLayout = new RelativeLayout.LayoutParams(DEFAULT_ICON_SIZE, DEFAULT_ICON_SIZE);	
		iconLayout.setMargins(5,5,5,5);
		iconLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
		iconLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		this.icon.setLayoutParams(iconLayout);
		
		
		RelativeLayout.LayoutParams nameLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
		nameLayout.setMargins(0,0,5,5);
		nameLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		nameLayout.addRule(RelativeLayout.RIGHT_OF, this.ID_OFFER_ICON);
		this.offerName.setLayoutParams(nameLayout);
		
		
		// Sits in the same column right of the icon, with its top following the name's measured
		// height.
		RelativeLayout.LayoutParams descriptionLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
		descriptionLayout.setMargins(0,0,5,5);
		descriptionLayout.addRule(RelativeLayout.BELOW, this.ID_OFFER_NAME);
		descriptionLayout.addRule(RelativeLayout.RIGHT_OF, this.ID_OFFER_ICON);
		this.offerDescription.setLayoutParams(descriptionLayout);
		
		this.addView(this.icon);
		this.addView(this.offerName);
		this.addView(this.offerDescription);
		this.setPadding(10, 10, 10, 10);
		this.setOnClickListener(this.onBannerClicked);
		this.initBackground();
	}
	
	/**
	 * With a null offer the children keep whatever text and icon they showed before.
	 */
	protected void loadOffer(){
		if(this.offer != null){
			this.setOfferName(this.offer.getDisplayName());
			this.setOfferDescription(this.offer.getShortConversionActionMessage());
			this.setOfferIcon(this.offer.getSmallIconUrl());
		}
	}
	
	/**
	 * The bitmap is cleared before the field is nulled so the icon view lets go of the image.
	 * offerName and offerDescription stay referenced, so a later setOffer still writes text into
	 * the detached views but sets no icon.
	 */
	public void release(){
		if(this.icon != null){
			this.icon.setImageBitmap(null);
			this.icon = null;
		}
		
		this.setBackgroundDrawable(null);
		
		this.setOnClickListener(null);
		
		this.offer = null;
		
		this.removeAllViews();
		
	}
	
	/**
	 * Animates the three children rather than the banner itself, and sets the duration of the
	 * passed object to 500 ms, which the caller's animation keeps; children nulled by release are
	 * skipped.
	 */
	@Override
	public void setAnimation(Animation anim){
		anim.setDuration(500);
		if(this.icon != null)
			this.icon.setAnimation(anim);
		
		if(this.offerName != null)
			this.offerName.setAnimation(anim);
		
		if(this.offerDescription != null)
			this.offerDescription.setAnimation(anim);
	}
	
	/**
	 * Passing null makes taps do nothing but leaves the shown text and icon unchanged.
	 */
	public void setOffer(OfferBasic offer){
		this.offer = offer;
		this.loadOffer();
	}
	public void setOfferDescription(String description){
		if(this.offerDescription != null) this.offerDescription.setText(description);
	}
	public void setOfferIcon(Drawable icon){
		if(this.icon != null)
			this.icon.setImageDrawable(icon);
	}

	public void setOfferIcon(String url){
		if(this.icon != null)
			this.icon.setImageFromInternet(url);
	}
	public void setOfferName(String name){
		if(this.offerName != null)
			this.offerName.setText(name);
	}
}
