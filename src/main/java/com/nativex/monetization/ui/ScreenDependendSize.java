package com.nativex.monetization.ui;

/**
 * A size in pixels for each screen size class. Until setScreensizes picks one, size is the
 * normal screen's.
 */
public class ScreenDependendSize {
	public int size;
	private final int[] sizes;

	public ScreenDependendSize(int small, int normal, int large, int xlarge) {
		sizes = new int[] { small, normal, large, xlarge };
		size = normal;
	}

	public static void setScreensizes(DeviceScreenSize screenSize, ScreenDependendSize... screenDependendSizes) {
		for (ScreenDependendSize s : screenDependendSizes) {
			// Indexed by enum ordinal, so sizes must stay in SCREEN_SIZE's order: small, normal,
			// large, xlarge.
			s.size = s.sizes[screenSize.getSize().ordinal()];
		}
	}
}
