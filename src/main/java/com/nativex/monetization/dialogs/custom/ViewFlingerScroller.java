package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nativex.common.Log;
import com.nativex.monetization.custom.views.CustomImageView;
import com.nativex.monetization.manager.ImageDownloadManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

public class ViewFlingerScroller extends LinearLayout {
	
	/**
	 * Item edge in pixels for drawable items and for URL items once they have loaded.
	 */
	private static int ITEM_SIZE_DRAWABLE = 24;
	
	/**
	 * Item edge in pixels for default placeholder items and for URL items that are still loading.
	 */
	private static int ITEM_SIZE_DEFAULT = 10;
	
	/**
	 * Image alpha on a 0–255 scale: 0x60 is 96, about 38% opaque.
	 */
	private static int ITEM_ALPHA_UNSELECTED = 0x60;
	
	private static int ITEM_ALPHA_SELECTED = 0xFF;
	
	/**
	 * -1 means nothing is selected. The value may be set before any items exist, so it can point
	 * past the current child count.
	 */
	private int selectedIndex = -1;
	
	private Drawable selected;
	
	private Drawable unselected;
	
	private enum ITEM_ICON_TYPE {
		DEFAULT,
		DRAWABLE,
		URL,
		INVALID,
	}

	/**
	 * Constructor
	 * @param context
	 */
	public ViewFlingerScroller(Context context) {
		super(context);
		init(context);
	}

	private void addItem(Drawable d, String url) {
		try {			
			//Add a new item displaying the given image or the default image if none is supplied
			createScrollItem(this.getContext(), d, url);
			//If the item added is the one selected before it existed, highlight it
			if (selectedIndex >= 0 && selectedIndex == this.getChildCount() - 1) {
				selectChild(selectedIndex);					
			}
		} catch (Exception e) {
			Log.e("ViewFlingerScroller: Unexpected exception caught in addItem()");
			e.printStackTrace();
		}
	}

	/**
	 * Adds an empty scroll item
	 */
	public void addItem() {
		addItem(null, null);
	}
	
	/**
	 * Adds multiple empty scroll items
	 */
	public void addItems(int numItems) {
		try {
			for (int i=0; i<numItems; i++)
				addItem();
		} catch (Exception e) {
			Log.e("ViewFlingerScroller: Unexpected exception caught in addItem(int)");
			e.printStackTrace();
		}
	}

	/**
	 * Addes a scroll item with the given drawable image
	 * @param d
	 */
	public void addItem(Drawable d) {
		addItem(d, null);
	}

	/**
	 * Addes a scroll item with the image at the given URL
	 * @param url
	 */
	public void addItem(String url) {
		addItem(null, url);
	}
	
	/**
	 * Creates a scroll item within the given context and appends it to the list
	 * @param context
	 * @param d
	 * @param url
	 */
	private void createScrollItem(Context context, Drawable d,  String url) {
		try {	
			CustomImageView item = new CustomImageView(context);
		
			ITEM_ICON_TYPE iconType = ITEM_ICON_TYPE.INVALID;

			LayoutParams layoutParams;
			
			//Set item image to given drawable or default image if none is specified
			if (d == null && url == null) {
				item.setImageDrawable(unselected);
				iconType = ITEM_ICON_TYPE.DEFAULT;
				layoutParams = new LinearLayout.LayoutParams(ITEM_SIZE_DEFAULT, ITEM_SIZE_DEFAULT);
			} else if (d != null) {
				item.setImageDrawable(d);
				iconType = ITEM_ICON_TYPE.DRAWABLE;
				layoutParams = new LinearLayout.LayoutParams(ITEM_SIZE_DRAWABLE, ITEM_SIZE_DRAWABLE);
			} else {
				//This loads the given URL to the item when complete
				item.setImageDrawable(unselected);
				// Until the download succeeds, the item stays a DEFAULT-typed placeholder at the
				// small size. On success it is resized and retagged URL, so later selection
				// changes only alter its alpha and no longer swap its image.
				item.setImageFromInternet(url, new ImageDownloadManager.OnDownloadComplete() {					
					@Override
					public void downloadComplete(View v, boolean success) {
						if (success) {
							LayoutParams lp = new LinearLayout.LayoutParams(ITEM_SIZE_DRAWABLE, ITEM_SIZE_DRAWABLE);
							lp.setMargins(5, 0, 5, 0);
							v.setLayoutParams(lp);
							v.setTag(ITEM_ICON_TYPE.URL);
						}
					}
				});
				iconType = ITEM_ICON_TYPE.DEFAULT;
				layoutParams = new LinearLayout.LayoutParams(ITEM_SIZE_DEFAULT, ITEM_SIZE_DEFAULT);
			}
			
			//Set the icon type of the item as a tag to be used when selected or deselected
			item.setTag(iconType);
			
			//Set the item as unselected by default
			item.setAlpha(ITEM_ALPHA_UNSELECTED);
						
			layoutParams.setMargins(5, 0, 5, 0);
			
			item.setLayoutParams(layoutParams);
			
			//Add the created item to the layout
			this.addView(item);
			
			//Ensure the scroll bar is visible
			this.setVisibility(View.VISIBLE);
			
			// The themed background is reapplied on every added item.
			ThemeManager.setViewBackground(this, ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_BACKGROUND);
		} catch (Exception e) {
			Log.e("ViewFlingerScroller: Unexpected exception caught in createScrollItem()");
			e.printStackTrace();
		}
	}
	
	public void removeItem(int pos) {
		try {
			//If this is the index of the selected item, set the selected index to none
			if (pos == selectedIndex) {
				selectedIndex = -1;
			} else if (pos < selectedIndex) {
				//The selected item moves one place down
				selectedIndex--;
			}
			
			//Remove item
			this.removeView(this.getChildAt(pos));
		} catch (Exception e) {
			Log.e("ViewFlingerScroller: Unexpected exception caught in removeItem()");
			e.printStackTrace();
		}
	}

	public void setSelected(int index) {
		try {
			//Only do something if the selected index has changed
			if (index != this.selectedIndex) {
				
				//If the new index is valid, highlight the appropriate item
				if (index >=0 && index < this.getChildCount()) {
					selectChild(index);
				}
				
				//If the current selected index is valid, unhighlight that item 
				if (this.selectedIndex >=0 && this.selectedIndex < this.getChildCount()) {
					deselectChild(this.selectedIndex);
				}
				
				//Update the selected index to be the new one
				this.selectedIndex = index;
			}
		} catch (Exception e) {
			Log.e("ViewFlingerScroller: Unexpected exception caught in setSelected()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Only DEFAULT items swap back to the unselected drawable; other types keep their own image
	 * and only dim.
	 */
	private void deselectChild(int index) {
		try {	
			View child = this.getChildAt(index);
			
			//Remove highlight from selected item  
			ImageView selectedChild = (ImageView)child;
			
			Object tag = selectedChild.getTag();
			if (tag != null && tag instanceof ITEM_ICON_TYPE) {
				switch ((ITEM_ICON_TYPE)tag) {
				case DEFAULT:
					selectedChild.setImageDrawable(unselected);
				break;					
				case DRAWABLE:
				case URL:
				case INVALID:
				default:
					break;					
				}
			}
			
			selectedChild.setAlpha(ITEM_ALPHA_UNSELECTED);
		} catch (ClassCastException e) {
			//Do nothing
		} catch (Exception e) {
			Log.e("ViewFlingerScroller: Unexpected exception caught in deselectChild()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Only DEFAULT items swap to the selected drawable; drawable and loaded URL items are
	 * highlighted by alpha alone.
	 */
	private void selectChild(int index) {
		try {	
			View child = this.getChildAt(index);
			
			//Highlight the item  
			ImageView selectedChild = (ImageView)child;
			
			Object tag = selectedChild.getTag();
			if (tag != null && tag instanceof ITEM_ICON_TYPE) {
				switch ((ITEM_ICON_TYPE)tag) {
				case DEFAULT:
					selectedChild.setImageDrawable(selected);
				break;					
				case DRAWABLE:
				case URL:
				case INVALID:
				default:
					break;					
				}
			}
			
			selectedChild.setAlpha(ITEM_ALPHA_SELECTED);
		} catch (ClassCastException e) {
			//Do nothing
		} catch (Exception e) {
			Log.e("ViewFlingerScroller: Unexpected exception caught in selectChild()");
			e.printStackTrace();
		}
	}
	
	private void init(Context context) {			
		selected = ThemeManager.getDrawable(ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_SELECTED_BACKGROUND);
		unselected = ThemeManager.getDrawable(ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_EMPTY_BACKGROUND);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		// The bar stays hidden until the first item is created.
		this.setVisibility(View.GONE);
	}
}
