package com.nativex.monetization.ui;

import android.content.Context;
import android.widget.RelativeLayout;

import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

/**
 * The bar that closes the offer wall and history screens at the bottom, in the top bar's colours.
 */
public class OfferwallBottomBar extends RelativeLayout {
	public OfferwallBottomBar(Context context, DeviceScreenSize screenSize) {
		super(context);
		// Uses the top bar's element, so changing that theme entry recolours both bars.
		ThemeManager.setViewBackground(this, ThemeElementTypes.OFFERWALL_TOPBAR_BACKGROUND);
	}

	public void release() {
		removeAllViews();
		setBackgroundDrawable(null);
	}
}
