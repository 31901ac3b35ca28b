package com.nativex.monetization.theme;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;

/**
 * Answers the SDK's screens from the current Theme, the default one.
 */
public class ThemeManager {
	private static Theme theme = null;

	/**
	 * Synchronized so threads racing on first use build and initialize only one Theme.
	 */
	private static synchronized Theme getTheme() {
		if (theme == null) {
			theme = new Theme();
			theme.initialize();
		}
		return theme;
	}

	/**
	 * Gives view the element's drawable, or else its colour; an element with neither leaves the
	 * background as it is.
	 */
	public static void setViewBackground(View view, ThemeElementTypes type) {
		Drawable drawable = getTheme().getDrawable(type);
		Integer color = getTheme().getColor(type);
		// The drawable wins when an element has both a drawable and a colour.
		if (drawable != null) {
			view.setBackgroundDrawable(drawable);
		} else if (color != null) {
			view.setBackgroundColor(color);
		}
	}

	/**
	 * @return the element's colour; transparent when it has none.
	 */
	public static int getColor(ThemeElementTypes type) {
		Integer color = getTheme().getColor(type);
		// Callers get an int they can pass straight to setTextColor, never a null.
		return color == null ? Color.TRANSPARENT : color;
	}

	public static Drawable getDrawable(ThemeElementTypes type) {
		return getTheme().getDrawable(type);
	}

	public static Animation getAnimation(ThemeElementTypes type) {
		return getTheme().getAnimation(type);
	}
}
