package galnofen.android.bannerad;

/**
 * The sizes a banner can be laid out at, in pixels (width x height).
 */
public enum BannerSize {
	/**
	 * Width by height in pixels: 320 wide and 50 tall.
	 */
	Size320x50,
	Size720x120
}
