package app.game.promo;

import app.engine.core.audio.SoundBank;
import app.game.screen.GameScreen;
import app.game2.DeviceUtil;
import app.prefs.AppSettings;
import app.render.Scene;
import app.sprite.GLState;
import app.sprite.Sprite;
import app.text.TextLabel;

import mobi.teldebex.gamelib.GLView;

/**
 * A full-screen promo for another game: its icon and messages over a dark backdrop, with a close
 * box at the top right. A tap on the close box dismisses it; any other tap reports the promo and
 * opens the game's store page (GameScreen.reportStats).
 */
public abstract class PromoScene extends Scene {
	public final GameScreen screen;
	public final String packageName;
	public final Sprite backdrop;
	public final Sprite icon;
	public final Sprite close;
	public final TextLabel[] lines;
	public final float closeSize;
	// where the promo was opened from: 1 menu card, 2 after a round, 3 level grid
	public int placement;

	public PromoScene(GameScreen screen, String packageName, String iconAtlas, String[] messages) {
		this.screen = screen;
		this.packageName = packageName;
		id = packageName;
		backdrop = new Sprite(0.0f, 0.0f);
		backdrop.setColorVerts(GLView.screenWidth, GLView.screenHeight, 0xE0000020);
		icon = Sprite.createCentered();
		icon.setRegion(GLState.loadTexture(iconAtlas), 0);
		icon.fitInside(GLView.screenWidth * 0.4f, GLView.screenWidth * 0.4f);
		closeSize = GLView.screenWidth * 0.12f;
		close = Sprite.createCentered();
		close.setRegion(GLState.loadTexture("Promos/close"), 0);
		close.fitInside(closeSize, closeSize);
		lines = new TextLabel[messages.length];
		for (int i = 0; i < messages.length; i++) {
			lines[i] = TextLabel.create(messages[i], 1, GLView.screenWidth * 0.9f, GLView.screenHeight * 0.06f, 1);
		}
	}

	@Override
	public boolean tryOpen(int placement, boolean animate) {
		// A promo for a game that got installed meanwhile has nothing to offer.
		if (phase != 0 || DeviceUtil.isPackageInstalled(AppSettings.app, packageName)) {
			return false;
		}
		this.placement = placement;
		phase = 1;
		return true;
	}

	@Override
	public boolean isOpen() {
		return phase != 0;
	}

	@Override
	public void dismiss() {
		phase = 0;
	}

	@Override
	public boolean update(int deltaMs) {
		return phase != 0;
	}

	@Override
	public void onTouch(int action, float x, float y) {
		// Action 1 is the release.
		if (action != 1 || phase != 1) {
			return;
		}
		if (x >= GLView.screenWidth - closeSize * 1.5f && y <= closeSize * 1.5f) {
			SoundBank.play(5, false);
			dismiss();
		} else {
			screen.reportStats(this, placement);
		}
	}

	@Override
	public void draw() {
		if (phase == 0) {
			return;
		}
		GLView.Sprite2DDraw(backdrop.handle, 0.0f, 0.0f);
		float centerX = GLView.screenWidth / 2.0f;
		GLView.Sprite2DDraw(icon.handle, centerX, GLView.screenHeight * 0.3f);
		float y = GLView.screenHeight * 0.55f;
		for (TextLabel line : lines) {
			line.draw(centerX, y, 0xFFFFFFFF, 1);
			y += GLView.screenHeight * 0.08f;
		}
		GLView.Sprite2DDraw(close.handle, GLView.screenWidth - closeSize * 0.75f, closeSize * 0.75f);
	}
}
