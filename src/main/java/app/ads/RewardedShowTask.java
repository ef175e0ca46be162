/*
 * Shows the rewarded ad once it has loaded and routes the results to the game screen held in
 * manager.listener. Earning the reward queues ShowLevelsTask. Closing the ad or failing to show it
 * queues HideMenuTask and replaces the used ad with a freshly loading one.
 */
package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

import app.game.screen.GameScreen;
import app.game.screen.HideMenuTask;
import app.game.screen.ShowLevelsTask;
import mobi.teldebex.gamelib.GLView;

public class RewardedShowTask implements Runnable {
	public final AdManager manager;

	public RewardedShowTask(AdManager manager) {
		this.manager = manager;
	}

	public void run() {
		// If the ad has not loaded, nothing happens and no new load is started.
		if (manager.rewardedAd.isLoaded()) {
			RewardedAdCallback adCallback = new RewardedAdCallback() {
				@Override
				public void onRewardedAdOpened() {
					// Ad opened
				}

				@Override
				public void onRewardedAdClosed() {
					// Ad closed
					GameScreen screen = (GameScreen) manager.listener;
					// The listener must be a GameScreen, or the cast above throws; a missing one
					// throws NullPointerException here.
					if (screen == null) throw new NullPointerException();
					GLView.instance.queueEvent(new HideMenuTask(screen));
					manager.rewardedAd = manager.createRewardedAd();
				}

				@Override
				public void onRewardedAdFailedToShow(AdError adError) {
					// Ad failed to display
					GameScreen screen = (GameScreen) manager.listener;
					if (screen == null) throw new NullPointerException();
					GLView.instance.queueEvent(new HideMenuTask(screen));
					manager.rewardedAd = manager.createRewardedAd();
				}

				@Override
				public void onUserEarnedReward(RewardItem reward) {
					// User earned reward
					GameScreen screen = (GameScreen) manager.listener;
					if (screen == null) throw new NullPointerException();
					GLView.instance.queueEvent(new ShowLevelsTask(screen));
				}
			};
			manager.rewardedAd.show(manager.activity, adCallback);
		}
	}
}
