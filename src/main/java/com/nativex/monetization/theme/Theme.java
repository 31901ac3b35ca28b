/*
 * Holds the look of the SDK's screens in three enum-keyed maps: drawables, colours and animations.
 * initialize fills in the defaults. Each getter returns null for an element with no entry in its
 * map, and ThemeManager uses a drawable before a colour for backgrounds. Only drawables can be
 * replaced afterwards.
 */
package com.nativex.monetization.theme;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import java.util.EnumMap;

/**
 * Colours, drawables and animations of the SDK's screens. initialize() sets the defaults.
 */
public class Theme {
	private final EnumMap<ThemeElementTypes, Drawable> drawables = new EnumMap<ThemeElementTypes, Drawable>(ThemeElementTypes.class);
	private final EnumMap<ThemeElementTypes, Integer> colors = new EnumMap<ThemeElementTypes, Integer>(ThemeElementTypes.class);
	private final EnumMap<ThemeElementTypes, Animation> animations = new EnumMap<ThemeElementTypes, Animation>(ThemeElementTypes.class);

	public void initialize() {
		// The colour literals are ARGB ints with 0xFF alpha, so they are fully opaque. Calling
		// initialize again overwrites these keys, including any drawable set earlier for the two
		// scrollbar elements.
		colors.put(ThemeElementTypes.BANNER_BACKGROUND, 0xFF202020);
		colors.put(ThemeElementTypes.BANNER_OFFER_TITLE_TEXT_COLOR, Color.WHITE);
		colors.put(ThemeElementTypes.BANNER_OFFER_DESCRIPTION_TEXT_COLOR, Color.LTGRAY);
		colors.put(ThemeElementTypes.OFFERWALL_HISTORYLIST_BACKGROUND, Color.BLACK);
		colors.put(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_TITLE_TEXT_COLOR, Color.WHITE);
		colors.put(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_DESCRIPTON_TEXT_COLOR, Color.LTGRAY);
		colors.put(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_REWARD_TEXT_COLOR, 0xFFFFC000);
		colors.put(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_PRICE_TEXT_COLOR, Color.WHITE);
		colors.put(ThemeElementTypes.OFFERWALL_TOPBAR_BACKGROUND, Color.DKGRAY);
		colors.put(ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_BACKGROUND, Color.GRAY);
		colors.put(ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_NORMAL_TEXT_COLOR, Color.WHITE);
		colors.put(ThemeElementTypes.OFFERWALL_TOPBAR_BUTTON_PUSHED_TEXT_COLOR, 0xFFFFC000);
		colors.put(ThemeElementTypes.OFFERWALL_TOPBAR_CLOSE_BACKGROUND, Color.GRAY);
		colors.put(ThemeElementTypes.OFFERWALL_TOPBAR_TITLE_TEXT_COLOR, Color.WHITE);
		colors.put(ThemeElementTypes.PROGRESS_BAR_IMAGE, Color.WHITE);
		// The scrollbar background is stored only as a colour and its selected and empty states
		// only as drawables, so getDrawable gives null for the first and getColor gives null for
		// the others.
		colors.put(ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_BACKGROUND, Color.DKGRAY);
		drawables.put(ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_SELECTED_BACKGROUND, new ColorDrawable(Color.WHITE));
		drawables.put(ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_EMPTY_BACKGROUND, new ColorDrawable(Color.GRAY));
		// One full turn about the view's centre (0.5 of its own width and height) every 1000 ms,
		// repeated forever. The linear interpolator keeps the speed even, where the default would
		// slow down at the ends of each turn.
		Animation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		spin.setDuration(1000);
		spin.setRepeatCount(Animation.INFINITE);
		spin.setInterpolator(new LinearInterpolator());
		// The map holds this single instance, so every caller of getAnimation shares the same
		// Animation object.
		animations.put(ThemeElementTypes.PROGRESS_BAR_ANIMATION, spin);
	}

	public Drawable getDrawable(ThemeElementTypes type) {
		return drawables.get(type);
	}

	public void setDrawable(ThemeElementTypes type, Drawable drawable) {
		drawables.put(type, drawable);
	}

	/**
	 * @return the element's colour, or null when it has none.
	 */
	public Integer getColor(ThemeElementTypes type) {
		return colors.get(type);
	}

	public Animation getAnimation(ThemeElementTypes type) {
		return animations.get(type);
	}
}
