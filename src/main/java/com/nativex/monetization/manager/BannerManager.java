package com.nativex.monetization.manager;

import android.view.View;
import android.view.ViewGroup;

import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.custom.views.Banner;

/**
 * This holds at most one banner at a time. Creating another releases the previous Banner object,
 * but it does not remove that banner from its old parent.
 */
public class BannerManager
{
	private static BannerManager instance = null;
	private ViewGroup parent = null;
	private Banner banner = null;
	private BannerManager()
	{
		// The constructor registers itself, which is how checkInstance fills the static field.
		instance = this;
	}
	
	/**
	 * The view is detached from its parent before the banner is released. The singleton is also
	 * dropped, so the next call creates a fresh manager.
	 */
	private void _release()
	{
		if (banner != null)
		{
			if (parent != null)
			{
				parent.removeView(banner);
				parent = null;
			}
			
			banner.release();
			banner = null;
		}
		
		instance = null;
	}
	
	private static void checkInstance()
	{
		if (instance == null)
		{
			new BannerManager();
		}
	}
	
	/**
	 * Creates a banner inside the given parent. The banner is created hidden.
	 * @param parent The layout that will host the banner view
	 * @param parameters The layout parameters for the banner. May be null.
	 * @return The Banner view that was created
	 */
	public static Banner createBanner(ViewGroup parent, ViewGroup.LayoutParams parameters)
	{
		return createBanner(parent, parameters, -1);
	}
	
	/**
	 * Creates a banner inside the given parent. The banner is created hidden.
	 * @param parent The view that will host the banner view
	 * @param layoutParameters Layout parameters for the banner. May be null.
	 * @param index The position in the parent view where you want the banner to be inserted at
	 * @return The Banner view that was created
	 */
	public static Banner createBanner(ViewGroup parent, ViewGroup.LayoutParams layoutParameters, int index)
	{
		// This makes sure an instance exists, so the rest can dereference it without a null check.
		checkInstance();
		
		instance.createBannerInstance(parent, layoutParameters, index);
		
		return instance.banner;
	}
	
	private void createBannerInstance(ViewGroup parent, ViewGroup.LayoutParams layoutParameters, int index)
	{
		if (banner != null)
		{
			// The old banner leaves the parent it was created in.
			if (this.parent != null)
			{
				this.parent.removeView(banner);
			}
			banner.release();
		}
		
		this.parent = parent;
		
		// This needs a non-null parent, since its Context is read here.
		this.banner = new Banner(parent.getContext());
		
		this.banner.setVisibility(View.GONE);
		
		if (layoutParameters != null)
		{
			this.banner.setLayoutParams(layoutParameters);
		}
		
		// An index outside 0..childCount-1, such as the default -1, appends the banner at the end.
		if (index >= 0 && index < parent.getChildCount())
		{
			parent.addView(this.banner, index);
		}
		else
		{
			parent.addView(this.banner);
		}
	}
	
	public static void release()
	{
		if (instance != null)
		{
			instance._release();
		}
	}
	
	/**
	 * Null params, or no banner yet, make this a no-op.
	 */
	public static void setBannerLayoutParams(ViewGroup.LayoutParams layoutParams)
	{
		checkInstance();
		
		instance.setLayoutParams(layoutParams);
		
	}
	
	public static void setBannerOffer(OfferBasic offer)
	{
		checkInstance();
		
		if (instance.banner != null)
		{
			instance.banner.setOffer(offer);
		}
	}
	
	public static void setBannerOnClickListener(View.OnClickListener onClickListener)
	{
		checkInstance();
		
		if (instance.banner != null)
		{
			instance.banner.setOnClickListener(onClickListener);
		}
	}
	
	public static void setBannerVisibility(int visibility)
	{
		checkInstance();
		
		if (instance.banner != null)
		{
			instance.banner.setVisibility(visibility);
		}
	}
	
	private void setLayoutParams(ViewGroup.LayoutParams layoutParameters)
	{
		if (layoutParameters != null)
		{
			if (this.banner != null)
			{
				this.banner.setLayoutParams(layoutParameters);
			}
		}
	}
}
