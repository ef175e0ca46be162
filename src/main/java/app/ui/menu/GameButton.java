/*
 * Builds and draws a menu button for one of four game types, taken from a row of the static
 * gameNames table. The row's first entry picks the type, its second is the title, and the rest are
 * step lines shown one at a time. The constructor lays out a tinted panel, an animated icon at the
 * left, a square badge at the right, the title and a step line, all sized from the static
 * buttonWidth, buttonHeight, titleScale and stepScale, so these must be set before any instance is
 * made. setPosition draws every part, onPressing and onReleasing pass the press animation value to
 * setScale, and onSettled advances the icon, the badge blink and the step timer on each tick.
 */
package app.ui.menu;

import android.graphics.Color;

import app.ads.AdException;
import app.animation.interpolator.AnimatorBase;
import app.animation.interpolator.KeyframeAnimator;
import app.animation.interpolator.TweenSegment;
import app.game.screen.GameScreen;
import app.game2.DeviceUtil;
import app.prefs.AppSettings;
import app.prefs.LevelData;
import app.game.promo.PromoSceneA;
import app.game.promo.PromoSceneB;
import app.sprite.GLState;
import app.sprite.Sprite;
import app.text.TextLabel;
import app.ui.widget.AnimatedIcon;
import app.ui.widget.TouchItem;

import mobi.teldebex.gamelib.GLView;

public class GameButton extends TouchItem
{
	/**
	 * Size shared by every instance and passed to the superclass constructor, so it must be
	 * assigned before the first button is built.
	 */
	public static float buttonWidth;
	public static float buttonHeight;
	public final float margin;
	public final float innerHeight;

	/**
	 * Shared label drawn at the top right corner once finished is set, so it must be non-null by
	 * then.
	 */
	public static TextLabel promoLabel;
	/**
	 * Base text scales; setScale multiplies them by scale for the title and step labels.
	 */
	public static float titleScale;
	public static float stepScale;

	public final String packageName;
	public final String title;
	public final TextLabel titleLabel;

	public final TextLabel[] stepLabels;

	public final float stepX;
	public final float stepY;
	public final float titleY;
	public final float titleX;

	public final AnimatedIcon icon;

	/**
	 * Looping keyframes of the badge alpha that dip from 255 to 64 and back in 250 ms steps while
	 * the package is not installed.
	 */
	public final AnimatorBase blinkAnim;

	/**
	 * Non-looping step timer whose value runs from 0 to 1, holds, then returns to 0; onSettled
	 * moves to the next step when it stops.
	 */
	public final AnimatorBase timer;

	public final Sprite normalSprite;
	public final Sprite pressedSprite;

	public final Sprite normalBg;
	public final Sprite pressedBg;

	public final float iconOffsetX;
	public final float bgX;

	public final int gameType;
	public final int stepCount;

	public float scale = 1.0f;

	public boolean pressed;
	public boolean installed;
	public boolean finished;

	public int stepIndex;

	/**
	 * Last alpha applied to normalBg, so the sprite colour is reset only when the blink value
	 * changes.
	 */
	public int lastValue;

	/**
	 * Each row holds the type number as text, the title, then the step texts. stepCount is the row
	 * length minus two and must be at least one, because setPosition indexes stepLabels and
	 * onSettled takes the modulus by it.
	 */
	public static String[][] gameNames;

	public GameButton(GameScreen gameScreen, int gamePos)
	{
		super(buttonWidth, buttonHeight, true, false, gameScreen);

		final String[] gameData = gameNames[gamePos];

		// Integer.parseInt throws NumberFormatException if the row's first entry is not a number.
		gameType = Integer.parseInt(gameData[0]);
		eventIndex= gameType;

		{
			// The key is the package name that onPressStart checks with
			// DeviceUtil.isPackageInstalled. Types 0 and 1 take it from the promo scenes, types 2
			// and 3 build it from AppSettings' packagePrefix plus fixed fragments, and any other
			// type leaves it null.
			String storageKey = null;
			switch (gameType)
			{
				case 0: storageKey = PromoSceneB.reversedPackageName().reverse().toString(); break;
				case 1: storageKey = PromoSceneA.reversedPackageName().reverse().toString(); break;
				case 2:
					StringBuilder tmp2 = new StringBuilder(AppSettings.instance.packagePrefix).append("lo").append("go").append("pu").append("zz").append("le");
					tmp2.reverse();
					storageKey = tmp2.reverse().toString();
					break;
				case 3:
					StringBuilder tmp3 = new StringBuilder(AppSettings.instance.packagePrefix).append("lo").append("go").append('n').append("am").append("es");
					tmp3.reverse();
					storageKey = tmp3.reverse().toString();
					break;
			}
			packageName = storageKey;
		}

		title = gameData[1];

		// Five percent of the shorter side, used as spacing throughout; a 400 by 100 button gets a
		// margin of 5 and an innerHeight of 90.
		margin = Math.min(width, height) * 0.05f;
		// Used as the side of the square icon
		// slot and the square background slot.
		innerHeight = height - margin * 2;

		normalSprite = Sprite.createCentered();
		pressedSprite = Sprite.createCentered();
		{
			// Base RGB for each type without alpha. The normal panel uses it at alpha 0x99, and
			// the pressed panel uses the same hue and saturation at half the HSV value.
			int color = 0;
			switch (gameType)
			{
				case 0: color = 0x2121DB; break;

				case 1: color = 0xDB5B00; break;

				case 2:
				case 3:
					color = 0xB3B300; break;
			}
			normalSprite.setColorVerts(width, height, 0x99000000 | color);
			float[] hsv = DeviceUtil.rgbToHsv(color);
			hsv[2] /= 2.0f;
			// Masking drops the alpha from HSVToColor so that 0x99 can be ORed in.
			int pressedColor = Color.HSVToColor(hsv) & 0x00FFFFFF;
			pressedSprite.setColorVerts(width, height, 0x99000000 | pressedColor);
		}
		pressed = false;

		{
			// Types 0 and 1 get frame-sequence icons lasting 2000 and 7000 ms, the second with an
			// explicit frame order. Types 2 and 3 share one icon tinted by their level button
			// colour.
			AnimatedIcon animatedIcon = null;
			switch (gameType)
			{
				case 0: animatedIcon = new AnimatedIcon("Promo_E3D/ic", 0, 15, 2000); break;

				case 1:
					int[] frames  = new int[] {
							0, 0, 0, 0, 0, 0,
							1, 2, 3, 3, 3,
							2, 1, 0, 0, 0,
							4, 5, 6, 6, 6,
							5, 4, 0, 0, 0,
							7, 8, 9, 9, 9,
							8, 7, 0, 0, 0,
							10, 11, 12, 12, 12,
							11, 10, 0, 0, 0,
							13, 14, 15, 15, 15,
							15, 15, 15, 15,
							14, 13, 0, 0, 0
					};

					animatedIcon = new AnimatedIcon("Promo_CQ/ic", frames, 7000);
					break;


				case 2:
				case 3:
					int bgColor = gameType == 2? LevelData.buttonColors[2] : LevelData.buttonColors[3];
					animatedIcon = new AnimatedIcon("Gui/btnsGames", bgColor);
					// Both state animators loop after a 5000 ms hold: state 1 swings between -10
					// and 10, and state 0 rises to 1.1 and back to 1.
					animatedIcon.stateAnims.setAnimator(1, new KeyframeAnimator(new float[] {0, 0, -10, 10, -10, 10, 0, 0}, new int[] { 5000, 100, 200, 200, 200, 100, 0 }, true));
					animatedIcon.stateAnims.setAnimator(0, new KeyframeAnimator(new float[] {1, 1, 1.1f, 1, 1 }, new int[] { 5000, 400, 400,0 }, true));
			}

			// fit the current frame to the button height and set up the fade in/out
			if (animatedIcon != null)
			{
				// This scale makes the current frame innerHeight tall. For example, a 45-high frame
				// in a 90 slot gives 2.
				animatedIcon.fitScale = innerHeight / animatedIcon.frames[animatedIcon.currentFrame].getHeight();
				Sprite frame = animatedIcon.frames[animatedIcon.currentFrame];
				frame.setScale(animatedIcon.fitScale);
				frame.getWidthScaled();
				animatedIcon.scaledHeight = frame.getHeightScaled();
				if (animatedIcon.frames == null || animatedIcon.fitScale == 0.0f)
				{
					throw new AdException(8, 1);
				}
				// Sets the icon's clock and its last change time to its start time, so frame
				// timing counts from there.
				animatedIcon.changeTime = animatedIcon.time = animatedIcon.startTime;
				// Show and hide run 0 to 1 and 1 to 0 over 400 ms; onPressStart and onReleaseStart
				// play them.
				animatedIcon.showAnims.setAnimator(0, new TweenSegment(0.0f, 1.0f, 400, 0));
				animatedIcon.hideAnims.setAnimator(0, new TweenSegment(1.0f, 0.0f, 400, 0));
			}
			icon = animatedIcon;
		}

		// Icon centre measured from the left edge, treating the icon as square: a scaled height of
		// 90 and a margin of 5 give 50. setPosition multiplies it by scale.
		iconOffsetX = icon.scaledHeight / 2 + margin;

		// The badge uses region 2 of the shared button texture while the package is missing and
		// region 5 once installed; both are fitted to an innerHeight square.
		final int btnsId = GLState.loadTexture("Gui/btns");
		normalBg = Sprite.createCentered();
		normalBg.setRegion(btnsId, 2);

		pressedBg = Sprite.createCentered();
		pressedBg.setRegion(btnsId, 5);

		int bitmask;
		normalBg.fitInside(innerHeight, innerHeight);
		pressedBg.fitInside(innerHeight, innerHeight);

		final float alphas[] = new float[] {
				255,
				255,
				64,
				255
		};

		final int[] timings = new int[] {
				0, 250, 250
		};


		blinkAnim = new KeyframeAnimator(alphas, timings, true);

		// Badge centre from the left edge; width 400, margin 5 and innerHeight 90 give 350.
		bgX = width - margin - innerHeight / 2;

		// Width left between the icon square and the badge square after three margins: 400 - 5 -
		// 90 - 5 - 90 - 5 = 205.
		final float titleLabelWidth = width - margin - innerHeight - margin - innerHeight - margin;
		// The title gets 45% of innerHeight less one margin and the step text gets the rest;
		// innerHeight 90 and margin 5 give 38.25 and 51.75.
		final float titleLabelHeight = (innerHeight - margin) * 0.45f;
		final float textLabelWidth = titleLabelWidth;
		final float textLabelHeight = innerHeight - titleLabelHeight;

		titleLabel = TextLabel.create(title, 1, titleLabelWidth, titleLabelHeight, 1);
		{
			// Types 0 to 3 all give white; any other type would give opaque black.
			bitmask = 0;
			switch (gameType)
			{
				case 0:
				case 1:
				case 2:
				case 3:
					bitmask = 0xFFFFFF; break;
			}
			GLView.MyStringSetColor(titleLabel.handle, bitmask | 0xFF000000);
		}
		titleLabel.setScale(titleScale);

		// Centres the title's first line so that it starts innerHeight plus two margins from the
		// left edge.
		titleX = titleLabel.getLineWidth(0) / 2 + innerHeight + margin + margin;
		titleY = titleLabelHeight / 2 + margin;

		stepCount = gameData.length - 2;
		stepLabels = new TextLabel[stepCount];

		bitmask = 0;
		// Step text colour for each type; full alpha is ORed in after the switch.
		switch (gameType)
		{
			case 0: bitmask = 0xFFFF00; break;
			case 1: bitmask = 0xFF80; break;
			case 2:
			case 3:
				bitmask = 0x00A0; break;
		}
		bitmask |= 0xFF000000;
		for (int i = 0; i < stepCount; i++)
		{
			// Each step line gets a bullet character in front.
			stepLabels[i] = TextLabel.create("\u25cf " + gameData[i + 2], 1, textLabelWidth, textLabelHeight, 2);
			GLView.MyStringSetColor(stepLabels[i].handle, bitmask);
			stepLabels[i].setScale(stepScale);
		}

		stepX = innerHeight + margin + margin;
		// Puts the step label's centre half a text height above the bottom margin.
		stepY = height - margin - textLabelHeight / 2;

		final float[] timerValues = new float[] { 0, 1, 1, 0 }; // progress, pause, rewind
		final int[] timerDurations = new int[] { 1000, 2500, 1000 };
		// false makes the timer stop after one pass, which onSettled detects through running.
		timer = new KeyframeAnimator(timerValues, timerDurations, false);
		// The first run waits a random 1000 to 1999 ms.
		timer.setDelay(1000 + GLView.random.nextInt(1000));

		finished = false;
	}

	@Override
	public void setPosition(float x, float y)
	{
		// Everything is drawn on each call from the corner (x, y). Stored offsets are in unscaled
		// units and are multiplied by scale here, while the sprites and labels were already
		// resized in setScale.
		float py = y + height * scale / 2;
		float pbx = x + (width * scale / 2);

		if (pressed) GLView.Sprite2DDraw(pressedSprite.handle, pbx, py);
		else GLView.Sprite2DDraw(normalSprite.handle, pbx, py);

		float ix = x + iconOffsetX * scale;
		icon.draw(ix, py);

		float bx = x + (bgX * scale);
		Sprite sprite = installed ? pressedBg : normalBg;
		GLView.Sprite2DDraw(sprite.handle, bx, py);

		float pty = y + titleY * scale;
		float ptx = x + titleX * scale;
		{
			TextLabel label = titleLabel;
			GLView.MyStringDrawLinesAll(label.handle, ptx, pty, 3);
		}

		final float timerValue = timer.value;

		TextLabel label = stepLabels[stepIndex];

		float initY = stepY * scale;
		float startY = y + initY;
		float startX = x + stepX * scale;

		if (timerValue >= 1)
		{
			GLView.MyStringDrawLinesAll(label.handle, startX, startY, 6);
		}

		// reveal the step text character by character while the timer runs
		final int maxChars = Math.round(label.charCount * timerValue);
		if (maxChars > 0)
		{
			final float lh = label.lineHeight();
			// Lines start half the label height before startY and step by the line height.
			final float offsetY = -label.getHeight() / 2;
			float pY = startY + offsetY;
			int charCount = 0;
			for (int i = 0; i < label.lineCount; i++) {
				int nextCount = charCount + label.lineChars[i].length;
				if (nextCount > maxChars) {
					GLView.MyStringDrawLineNChars(label.handle, startX, pY, i, 6, maxChars - charCount);
					break;
				}
				else {
					GLView.MyStringDrawLine(label.handle, startX, pY, i, 6);
					charCount = nextCount;
					pY += lh;
				}
			}
		}

		if (finished)
		{
			GLView.MyStringDrawLinesAll(promoLabel.handle, x + (width - margin / 2) * scale, y + margin / 2 * scale, 24);
		}
	}

	@Override public void onPressStart()
	{
		icon.play(icon.showAnims);
		installed = DeviceUtil.isPackageInstalled(AppSettings.app, packageName);
		if(!installed)
		{
			blinkAnim.reset();
			lastValue = (int)blinkAnim.advance(0);
		}
		timer.reset();
	}

	@Override public void onReleaseStart() { icon.play(icon.hideAnims);}

	@Override
	public boolean isHit(float x, float y)
	{
		setPressed(true);
		return true;
	}

	@Override
	public boolean onReleased(float x, float y)
	{
		setPressed(false);
		return true;
	}

	/**
	 * The last frame of the show animation restarts the steps from the first one.
	 */
	@Override public void onPressing(int ticks, boolean last) { icon.updateFrame(ticks); setScale(currentAnim.getValue(0)); if (last) { stepIndex = 0; timer.reset(); } }
	/**
	 * Follows the release animation's scale but leaves the step index and timer unchanged.
	 */
	@Override public void onReleasing(int ticks, boolean last) { icon.updateFrame(ticks); setScale(currentAnim.getValue(0)); }

	@Override
	public void onSettled(int ticks)
	{
		if (TouchItem.activeItem != this) setPressed(false);
		icon.updateFrame(ticks);
		if(!installed)
		{
			int color = (int) blinkAnim.advance(ticks);
			if(lastValue != color)
			{
				lastValue = color;
				int bitmask = 0xFFFFFF;
				normalBg.setColor(bitmask | (lastValue << 24));
			}
		}
		timer.advance(ticks);
		if (!timer.running)
		{
			// The step wraps after the last one: with stepCount 3, index 2 becomes 0, and the
			// timer restarts.
			stepIndex = ++stepIndex % stepCount;
			timer.reset();
		}
	}

	public final void setPressed(boolean pressed)
	{
		if (this.pressed == pressed) return;
		this.pressed = pressed;
	}

	public final void setScale(float scale)
	{
		// Returns early when the scale is unchanged. The badges get their height from innerHeight
		// directly rather than a scale factor, and the icon is not resized here.
		if (this.scale == scale) return;

		this.scale = scale;

		normalSprite.setScale(this.scale);
		pressedSprite.setScale(this.scale);
		pressedBg.setHeight(this.scale * innerHeight);
		normalBg.setHeight(this.scale * innerHeight);
		titleLabel.setScale(this.scale * titleScale);

		for (int i = 0; i < stepCount; i++) stepLabels[i].setScale(this.scale * stepScale);
	}
}
