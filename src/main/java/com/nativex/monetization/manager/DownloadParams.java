package com.nativex.monetization.manager;

/**
 * An index range of items to download; both ends are included.
 */
public class DownloadParams {
	private final int start;
	private final int stop;

	/**
	 * Neither end is checked here; callers pass start no greater than stop.
	 */
	public DownloadParams(int start, int stop) {
		this.start = start;
		this.stop = stop;
	}

	public int getStart() {
		return start;
	}

	public int getStop() {
		return stop;
	}
}
