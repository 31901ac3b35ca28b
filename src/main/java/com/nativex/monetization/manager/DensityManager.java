package com.nativex.monetization.manager;

import android.content.Context;

public class DensityManager {
	/**
	 * @return the pixels that dp density-independent pixels take on this screen.
	 */
	public static int getDIP(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
