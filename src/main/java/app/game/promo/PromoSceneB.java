/*
 * Promo scene for one other game, whose package name reversedPackageName keeps reversed; the
 * constructor and isInstalled each reverse it back before use.
 */
package app.game.promo;

import app.game.screen.GameScreen;
import app.game2.DeviceUtil;
import app.prefs.AppSettings;
import app.prefs.Labels;

/**
 * The promo scene of the Earth 3D game (report request 32).
 */
public class PromoSceneB extends PromoScene {
	public PromoSceneB(GameScreen screen) {
		super(screen, reversedPackageName().reverse().toString(), "Promo_E3D/ic", Labels.promoE3dMsgs);
	}

	public static StringBuilder reversedPackageName() {
		return new StringBuilder("com.example.earth3d").reverse();
	}

	/**
	 * Checks the same package name that tryOpen checks, without needing a built scene.
	 */
	public static boolean isInstalled() {
		return DeviceUtil.isPackageInstalled(AppSettings.app, reversedPackageName().reverse().toString());
	}
}
