/*
 * Builds and draws the quiz status bar, with every size derived in the constructor from the bar
 * width, and setPosition redrawing the whole bar on each call. value, level and filledCount are
 * public and only read here: value drives the progress fill, level picks which of the three dots
 * are lit, and filledCount needs updateCounter to refresh the text. restart must run before the
 * first draw because it creates introAnim, which setPosition reads. The HudBarBase touch callbacks
 * and onSettled all feed elapsed time into applyFade, which animates the lit dot's scale and
 * alpha.
 */
package app.quiz.hud;

import app.animation.interpolator.AnimationSet;
import app.animation.interpolator.AnimatorBase;
import app.animation.interpolator.TweenSegment;
import app.game.GameBoard;
import app.game.screen.PuzzleScene;
import app.engine.core.audio.SoundBank;
import app.sprite.GLState;
import app.sprite.Sprite;
import app.text.TextLabel;

import mobi.teldebex.gamelib.GLView;

// Quiz HUD bar. It draws:
//  - a track with 8 segments
//  - a gradient progress bar with a cursor
//  - 3 marker dots
//  - a page counter and an icon on the right
public class QuizHud extends HudBarBase {
	public interface Callback {
	}

	/**
	 * Each pair of neighbouring entries makes one gradient bar, so three colors give
	 * palette.length - 1 = 2 bars; entries are RGB only and get an alpha byte ORed in before use.
	 */
	public static final int[] palette = new int[]{ 0xFF0000, 0xFFFF00, 0x00FF00 };

	/**
	 * Four corner colors shared by the constructor loop and setAlpha; indexes 0 and 2 take one
	 * color, 1 and 3 the other.
	 */
	public final int[] colorBuf = new int[4];

	public int value;
	public int level;
	public final int maxValue;

	public final float trackWidth;
	public final float rowHeight;
	public final float segmentWidth;
	public final float padding;
	public final float rightEdge;
	public final float barLength;

	public final float gap;
	public final float topOffset;  // y of the main progress row
	public final float rowY;       // y of the marker row
	public final float textSize;
	public final float textY;
	public final float textX;

	public final Sprite trackBg;
	public final Sprite[] gradientBars;
	public final float[] gradientX;
	public final Sprite dimmedSegment;
	public final Sprite activeDot;
	public final Sprite activeDots[];

	public int alpha;

	public final float[] dividerX;
	public final float[] dotX;
	public final TweenSegment[] dotAnims;

	public final Sprite segmentEmpty;
	public final Sprite segmentFilled;
	public final Sprite endCap;
	public final Sprite divider;
	public final Sprite cursor;

	public TextLabel pageCounter;
	public final Sprite icon;

	public final Sprite topLine;
	public final Sprite bottomLine;

	public AnimatorBase introAnim;
	public final AnimatorBase fadeAnim;
	public final AnimationSet fadeAnims;

	public int filledCount;
	public final PuzzleScene scene;
	public final Callback callback;

	public QuizHud(PuzzleScene parent, float drawW, float drawH, float padMm, int atlasId, int totalSteps, Callback listener) {
		super(drawW, drawH, padMm);
		scene = parent;
		callback = listener;
		maxValue = totalSteps;
		value = totalSteps;
		level = 0;
		// Layout example for width 800: trackWidth 700, rowHeight about 40.03, segmentWidth 87.5,
		// padding about 5.0, gap about 13.34 and barLength about 690.
		trackWidth = width * 0.875f;
		rowHeight = trackWidth * 0.057189543f;
		segmentWidth = trackWidth / 8.0f;
		padding = rowHeight * 0.125f;
		rightEdge = trackWidth - padding;
		barLength = trackWidth - padding * 2.0f;
		gap = rowHeight * 0.33333334f;
		// Center of the second row: the first row, then the gap, then half a row, about 73.4 with
		// the example numbers.
		topOffset = rowHeight + gap + rowHeight / 2.0f;
		trackBg = new Sprite(0.0f, 0.5f);
		trackBg.setColorVerts(trackWidth, rowHeight, -16728064);
		segmentEmpty = Sprite.createCentered();
		segmentEmpty.setColorVerts(segmentWidth - padding * 2.0f, rowHeight - padding * 2.0f, -16764160);
		segmentFilled = Sprite.createCentered();
		segmentFilled.setColorVerts(segmentWidth - padding * 2.0f, rowHeight - padding * 2.0f, -16711936);
		// Anchored at its right edge and drawn at rightEdge, so it covers x from 0 to rightEdge;
		// the divider drawn at rightEdge + padding / 2 fills the last padding strip.
		endCap = new Sprite(1.0f, 0.5f);
		endCap.setColorVerts(trackWidth - padding, rowHeight, -16727872);
		divider = Sprite.createCentered();
		divider.setColorVerts(padding, rowHeight, -16727872);
		int count = palette.length - 1;
		float segmentStepSize = barLength / count;
		float startX = segmentStepSize / 2.0f + padding;
		gradientBars = new Sprite[count];
		gradientX = new float[count];
		// Bar i blends palette[i] into palette[i + 1]; centers start half a step past padding,
		// e.g. with barLength 690 at padding + 172.5 and padding + 517.5.
		for (int i = 0; i < count; i++, startX += segmentStepSize) {
			int winColor = -16777216 | palette[(i + 1)];
			int loseColor = -16777216 | palette[(i + 0)];
			colorBuf[2] = winColor;
			colorBuf[0] = winColor;
			colorBuf[3] = loseColor;
			colorBuf[1] = loseColor;
			Sprite bar = Sprite.createCentered();
			bar.setColorsSized(segmentStepSize, rowHeight - padding * 2.0f, colorBuf);
			gradientBars[i] = bar;
			gradientX[i] = startX;
		}
		// Black, left-anchored and as long as the whole bar: drawn at the fill position after the
		// gradient bars, it hides everything to the right of the fill.
		cursor = new Sprite(0.0f, 0.5f);
		cursor.setColorVerts(barLength, rowHeight - padding * 2.0f, -16777216);
		dimmedSegment = Sprite.createCentered();
		dimmedSegment.setRegion(atlasId, 5);
		dimmedSegment.setColor(-8355712);
		activeDot = Sprite.createCentered();
		activeDot.setRegion(atlasId, 6);
		activeDot.setColor(-128);
		dimmedSegment.setHeight(rowHeight + gap);
		// Centers the dots, which are rowHeight + gap tall, so center plus half height equals 2 *
		// rowHeight + gap, the end of the second row.
		rowY = gap + rowHeight + rowHeight - (rowHeight + gap) / 2.0f;
		dividerX = new float[2];
		for (int i = 1; i < 3; i++) {
			// Dividers mark the boundaries weights[1] and weights[2] along the bar.
			dividerX[i - 1] = barLength * GameBoard.weights[i] + padding;
		}
		float bw = dimmedSegment.getScale();
		activeDots = new Sprite[3];
		dotAnims = new TweenSegment[3];
		dotX = new float[3];
		for (int i = 0; i < 3; i++) {
			activeDots[i] = Sprite.createCentered();
			activeDots[i].setRegion(atlasId, 6);
			activeDots[i].setColor(-128);
			activeDots[i].setHeight(rowHeight + gap);  // same as dimmed segment
			TweenSegment dotAnim = new TweenSegment(0.0f, bw, 800, 4);
			dotAnim.tension = 8.0f;
			// Only the first dot starts with a running tween; setPosition draws a dimmed dot under
			// any dot whose tween is running.
			dotAnim.running = (i == 0);
			dotAnims[i] = dotAnim;
			// Each dot is centered in its weight interval, the last interval ending at 1.0;
			// weights of 0, 0.4 and 0.7 would put the dots at 0.2, 0.55 and 0.85 of barLength past
			// padding.
			dotX[i] = barLength * GameBoard.weights[i] + padding + (((i >= 2) ? 1.0f : GameBoard.weights[(i + 1)]) - GameBoard.weights[i]) * barLength / 2.0f;
		}
		fadeAnims = new AnimationSet();
		fadeAnims.setAnimator(0, new TweenSegment(bw, bw * 3.0f, 800, 0));     // scale up
		fadeAnims.setAnimator(4, new TweenSegment(255.0f, 128.0f, 800, 1));    // alpha fade
		TweenSegment drop = new TweenSegment(rowY, GLView.screenHeight + (rowHeight + gap) / 2.0f, 800, 2);
		drop.tension = 1.1f;
		fadeAnims.setAnimator(3, drop);
		// Advancing past the 800 ms length leaves the set finished, so applyFade does nothing
		// until fadeAnims is reset.
		fadeAnims.advance(801);  // snap into the "finished" state
		icon = Sprite.createCentered();
		icon.setRegion(atlasId, 2);
		icon.setColor(-16727872);
		icon.setHeight(rowHeight * 1.4f);
		// Fits a sample "4/4" label into the space right of the track minus two gaps; only its
		// scale and height are kept.
		TextLabel label = TextLabel.create("4/4", 2, width - trackWidth - gap * 2.0f, GLView.screenHeight, 1);
		textSize = label.scale;
		textY = (rowHeight - label.getHeight()) / 2.0f;
		textX = width - (width - trackWidth) / 2.0f;
		topLine = new Sprite(0.0f, 0.0f);
		topLine.setColorVerts(trackWidth, gap, -16777165);
		bottomLine = new Sprite(1.0f, 0.0f);
		bottomLine.setColorVerts(width - trackWidth, height, -16777165);
		filledCount = 0;
		// Must follow the textSize assignment, since updateCounter scales the new label by it.
		updateCounter();
		showAnim = new AnimationSet();
		// Moves the bar from one full height above its position to 0; hideAnim below runs the
		// reverse.
		showAnim.setAnimator(3, new TweenSegment(-height, 0.0f, 400, 7));  // slide in
		showAnim.reset();
		hideAnim = new AnimationSet();
		hideAnim.setAnimator(3, new TweenSegment(0.0f, -height, 400, 2));  // slide out
		hideAnim.reset();
		TweenSegment fade = new TweenSegment(255.0f, 0.0f, 500, false);
		fade.setReverses(true);
		fade.running = false;
		fadeAnim = fade;
		setAlpha(255);
	}

	/**
	 * Repeats the constructor's math: its baseW equals the constructor's rowHeight and its
	 * rowHeight equals gap, so the bar height is two rows plus two gaps, about 106.75 for width
	 * 800.
	 */
	public static QuizHud create(PuzzleScene parent, float playAreaWidth, float padMm, int padSteps, Callback listener) {
		int atlas = GLState.loadTexture("Gui/quiz/hud2");
		float baseW = 0.875f * playAreaWidth * 0.057189543f;
		float rowHeight = 0.33333334f * baseW;
		return new QuizHud(parent, playAreaWidth, baseW + rowHeight + baseW + rowHeight, padMm, atlas, padSteps, listener);
	}

	@Override
	public void setPosition(float x, float y) {
		float slideY = 0.0f;
		// States 20 and 40 add the show or hide slide offset to y; any other state draws at y
		// unchanged.
		switch (state) {
			case 20:
				showAnim.getValue(2);
				slideY = showAnim.getValue(3);
				y += slideY;
				break;
			case 40:
				hideAnim.getValue(2);
				slideY = hideAnim.getValue(3);
				y += slideY;
				break;
		}
		// Fills the two gap bands: one starting right after the first row and one ending at the
		// bar's bottom.
		GLView.Sprite2DDraw(topLine.handle, 0.0f, y + rowHeight);
		GLView.Sprite2DDraw(topLine.handle, 0.0f, y + height - gap);
		GLView.Sprite2DDraw(trackBg.handle, 0.0f, y + rowHeight / 2.0f);
		float segX = segmentWidth / 2.0f;
		// Eight fixed segments; the first filledCount use the filled sprite, so a count above 8
		// fills all of them.
		for (int i = 0; i < 8; i++, segX += segmentWidth) {
			GLView.Sprite2DDraw(i < filledCount ? segmentFilled.handle : segmentEmpty.handle, segX, y + rowHeight / 2.0f);
		}
		// The cast comes before the division, so this is float division; maxValue 10 and value 4
		// give 0.6, which draws the second gradient bar and puts the cursor at padding + 0.6 *
		// barLength. value starts at maxValue, so fill starts at 0, and maxValue 0 gives NaN.
		float fill = (float)(maxValue - value) / maxValue;
		GLView.Sprite2DDraw(endCap.handle, rightEdge, y + topOffset);
		GLView.Sprite2DDraw(gradientBars[0].handle, gradientX[0], y + topOffset);
		if (fill >= 0.5f) {
			GLView.Sprite2DDraw(gradientBars[1].handle, gradientX[1], y + topOffset);
		}
		float fillX = padding + fill * barLength;
		GLView.Sprite2DDraw(cursor.handle, fillX, y + topOffset);
		GLView.Sprite2DDraw(divider.handle, rightEdge + padding / 2.0f, y + topOffset);
		for (int i = 0; i < 2; i++) {
			GLView.Sprite2DDraw(divider.handle, dividerX[i], y + topOffset);
		}
		boolean intro = introAnim.running;
		float relativeY = y + rowY;
		for (int i = 0; i < 3; i++) {
			// While the intro or this dot's own tween runs, a dimmed dot goes down first so the
			// one drawn next sits on top; dots with index below level are drawn lit.
			if (intro || dotAnims[i].running) {
				drawDot(relativeY, i, false);
			}
			drawDot(relativeY, i, level > i);
		}
		// Counter and icon share textX, the center of the area right of the track.
		pageCounter.draw(textX, y + textY, 0, 1);
		GLView.Sprite2DDraw(icon.handle, textX, y + topOffset);
	}

	@Override
	public void onSettled(int dt) {
		applyFade(dt);
	}

	@Override
	public final void restart() {
		fadeAnim.running = false;
		setAlpha(255);
		// Tweens from the current value down to 0 over 800 ms; setPosition reads only its running
		// flag.
		introAnim = new TweenSegment(value, 0.0f, 800, 0);
		SoundBank.stop(14);
		SoundBank.stop(13);
	}

	/**
	 * Draws dot i at its fixed x: its lit sprite when shouldDraw is true, else the shared dimmed
	 * sprite.
	 */
	public final void drawDot(float y, int i, boolean shouldDraw) {
		float dotPosX = dotX[i];
		if (shouldDraw) {
			GLView.Sprite2DDraw(activeDots[i].handle, dotPosX, y);
		} else {
			GLView.Sprite2DDraw(dimmedSegment.handle, dotPosX, y);
		}
	}

	public final void updateCounter() {
		// Builds a new label on each call, so it must run after every filledCount change for the
		// text to match.
		TextLabel label = new TextLabel((filledCount + "/8"), 2, (int)width, 1, 1.0f);
		GLView.MyStringSetColor(label.handle, -16728064);
		pageCounter = label;
		label.setScale(textSize);
	}

	/**
	 * Only the first gradient bar takes the new alpha, rebuilt with the same corner layout as the
	 * constructor; alpha 128 puts 0x80 in the top byte of each corner color.
	 */
	public final void setAlpha(int alpha) {
		this.alpha = alpha;
		int alphaBits = alpha << 24;
		colorBuf[2] = alphaBits | palette[1];
		colorBuf[0] = alphaBits | palette[1];
		colorBuf[3] = alphaBits | palette[0];
		colorBuf[1] = alphaBits | palette[0];
		gradientBars[0].setColors(colorBuf);
	}

	/**
	 * Channel 0 scales the lit dot from its base scale to three times it and channel 4 fades its
	 * alpha from 255 to 128; 16777088 is the low 24 bits of the -128 color set in the constructor,
	 * so only alpha changes.
	 */
	public final void applyFade(int dt) {
		if (fadeAnims.finished) {
			return;
		}
		fadeAnims.advance(dt);
		float scale = fadeAnims.getValue(0);
		activeDot.setScale(scale);
		int alpha = (int)fadeAnims.getValue(4);
		activeDot.setColor(alpha << 24 | 16777088);
	}
}
