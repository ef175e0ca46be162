package app.game.promo;

import app.game.screen.GameScreen;
import app.prefs.Labels;

/**
 * The promo scene of the cars quiz game (report request 31).
 */
public class PromoSceneA extends PromoScene {
	public PromoSceneA(GameScreen screen) {
		super(screen, reversedPackageName().reverse().toString(), "Promo_CQ/ic", Labels.promoCarsQuizMsgs);
	}

	public static StringBuilder reversedPackageName() {
		return new StringBuilder("com.example.carsquiz").reverse();
	}
}
