/*
 * Places three selector slots around the screen center and animates a marker bar when the
 * selection moves to a lower index. Sizes come from the right button's width and height.
 * setSelected records the first index only; a later move to a lower index restarts the progress
 * set and the right sprite's glow, and animateTo advances that set frame by frame. progress is
 * never created here, so it must be assigned before such a move or any animateTo call.
 */
package app.quiz.hud;

import app.animation.interpolator.AnimationSet;
import app.animation.interpolator.TweenSegment;
import app.game.screen.GameScreen;
import app.game.screen.PuzzleScene;
import app.sprite.GLState;
import app.sprite.Sprite;

import mobi.teldebex.gamelib.GLView;

// Selector HUD with three slots centered on the screen.
public class HudSelector {
	public final GameScreen screen;
	public final PuzzleScene game;
	public final Sprite selectBar;
	public final Sprite markerBar;
	public final Sprite dimmedBar;
	public final float cellHeight;
	public final float cellOffset;
	public final float slotX[];
	public AnimationSet progress;
	public final TweenSegment fadeIn;
	public final Sprite backdrop;
	public final TweenSegment scaleAnim;
	public float touchX;
	public float touchY;
	public float scroll;
	public int lastIndex;
	public int current;

	public HudSelector(GameScreen screen, PuzzleScene game) {
		this.screen = screen;
		this.game = game;
		float baseH = screen.rightSprite.getButtonHeight(true);
		float baseW = screen.rightSprite.getButtonWidth(true);
		cellHeight = baseW * 1.3513514f;
		cellOffset = (cellHeight - baseW) / 2.0f;
		int atlas = GLState.loadTexture("Gui/quiz/hud2");
		selectBar = Sprite.createCentered();
		selectBar.setRegion(atlas, 4);
		GLView.Sprite2DSetColorOne(selectBar.handle, -8355712);
		dimmedBar = Sprite.createCentered();
		dimmedBar.setRegion(atlas, 3);
		markerBar = Sprite.createCentered();
		markerBar.setRegion(atlas, 3);
		float barHeight = baseW * 0.8108108f;
		selectBar.setHeight(barHeight);
		markerBar.setHeight(barHeight);
		float slotWidth = selectBar.getWidthScaled();
		// Splits the width left after two button heights and three slots into six parts and adds
		// one slot width; e.g. screen 1000, baseH 100 and slotWidth 200 give 233.3, so the slots
		// sit at 266.7, 500 and 733.3.
		float slotGap = (GLView.screenWidth - baseH * 2.0f - 3.0f * slotWidth) / 6.0f + slotWidth;
		slotX = new float[3];
		int centerLine = GLView.screenWidth / 2;
		slotX[0] = centerLine - slotGap;
		slotX[1] = centerLine;
		slotX[2] = centerLine + slotGap;
		float selectScale = selectBar.getScale();
		scaleAnim = new TweenSegment(0.0f, selectScale, 400, 4);
		scroll = 0.0f;
		// Both bars start at scale 0; scroll is zeroed first because dimmedBar takes its scale
		// from it.
		selectBar.setScale(0.0f);
		dimmedBar.setScale(scroll);
		backdrop = new Sprite(0.0f, 0.0f);
		backdrop.setColorVerts(GLView.screenWidth, cellHeight, 51);
		fadeIn = new TweenSegment(0.0f, 255.0f, 400, 0);
		lastIndex = 0;
		current = -1;
	}

	public void setSelected(int index) {
		if (current == -1) {
			current = index;
			return;
		}
		boolean movingLeft = current > index;
		current = index;
		if (movingLeft) {
			progress.reset();
			animateTo(0);
			screen.rightSprite.lastGlowAlpha = -1;
			screen.rightSprite.glowAnim.reset();
		}
	}

	public final void animateTo(int dt) {
		if (progress.finished) {
			return;
		}
		progress.advance(dt);
		float scale = progress.getValue(0);
		markerBar.setScale(scale);
		int alpha = (int)progress.getValue(4);
		// Puts the alpha in the top byte over white RGB; alpha 128 gives 0x80FFFFFF.
		markerBar.setColor(alpha << 24 | 16777215);
	}
}
