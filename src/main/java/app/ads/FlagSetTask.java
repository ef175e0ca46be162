package app.ads;

/**
 * Queued on the GL thread, so interstitialLoaded is written there. value is fixed when the task is built.
 */
public class FlagSetTask implements Runnable {
	public final AdManager manager;
	public final boolean value;

	public FlagSetTask(AdManager manager, boolean value) {
		this.manager = manager;
		this.value = value;
	}

	public void run() {
		manager.interstitialLoaded = value;
	}
}
