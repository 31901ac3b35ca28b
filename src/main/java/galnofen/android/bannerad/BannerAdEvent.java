package galnofen.android.bannerad;

/**
 * One load of a banner for a game event: the event, the game's cargo and the size the banner is
 * laid out at (null until someone sets it).
 */
public class BannerAdEvent {
	private final String event;
	private final Object cargo;
	/**
	 * volatile: the size may be set on one thread and read on another, and readers then see the
	 * latest one.
	 */
	private volatile BannerSize bannerSize;

	public BannerAdEvent(String event, Object cargo) {
		this.event = event;
		this.cargo = cargo;
	}

	public String getEvent() {
		return event;
	}

	public Object getCargo() {
		return cargo;
	}

	public BannerSize getBannerSize() {
		return bannerSize;
	}

	public void setBannerSize(BannerSize bannerSize) {
		this.bannerSize = bannerSize;
	}
}
