/*
 * Draws a square status button in one of three looks. A locked button shows dimmed layers. An open
 * button with no active count shows an empty bar and a label whose alpha fades. An open button
 * with a count of 1 to 3 shows a bar, the label and one of three orb sprites. applyState picks the
 * look and rebuilds the label; optional frames, upright and rotated 90 degrees, show while open
 * and use an alternate sprite while hovered. The static textureId must name a loaded texture
 * before construction, and labelText must be set before applyState.
 */
package app.ui.menu;

import app.animation.interpolator.AnimatorBase;
import app.animation.interpolator.KeyframeAnimator;
import app.animation.interpolator.TweenSegment;
import app.quiz.QuizScreen;
import app.sprite.ShaderProgram;
import app.sprite.Sprite;
import app.text.TextLabel;
import app.ui.widget.TouchItem;

import mobi.teldebex.gamelib.GLView;

public class StatusButton extends TouchItem {

	public Sprite baseSprite;
	public Sprite topSprite;
	public Sprite accentSprite;

	public float baseSize;
	/**
	 * 0 shows the empty bar, and 1 to 3 pick orbSprites[activeCount - 1]. Any value below 3 draws
	 * the base with shader program 5.
	 */
	public int activeCount = 0;

	public boolean locked = true;

	public float barOffset;
	public float textAreaPad;

	public Sprite barSprite;
	public Sprite emptySprite;
	public Sprite centerSprite;
	public Sprite[] orbSprites;

	/**
	 * Shared texture whose regions 0 to 6 hold the layers; it is -1 until assigned.
	 */
	public static int textureId = -1;
	public int counterA;
	public int counterB;

	public String labelText;

	public TextLabel label;
	public float labelScale;
	public float labelBaseY;
	public float labelHalfHeight;
	public float scale = 1.0f;

	public float orbOffset;

	/**
	 * RGB that onSettled places under the fade alpha; every constructor resets it to red.
	 */
	public static int highlightColor;

	public final boolean hasFrame;
	public final boolean hasRotFrame;

	public boolean showFrame;
	public boolean showRotFrame;

	/**
	 * Set by setFrameState; makes the matching frame draw with frameAlt instead of frameNormal.
	 */
	public boolean frameHover;
	public boolean rotFrameHover;

	public final Sprite frameNormal;

	public Sprite frameAlt;
	/**
	 * Base scale of the frames after fitting them to altSize width, reused by setScale and by the
	 * pulse.
	 */
	public float frameHeight;

	public AnimatorBase fadeAnim;
	public boolean fadeActive;

	public AnimatorBase pulse;

	/**
	 * size is the side of the square and altSize is the width of the frames.
	 */
	public StatusButton(TouchItem.TouchItemListener listener, float size, float altSize, boolean hasFrame, boolean hasRotFrame) {
		super(size, size, true, false, listener);

		this.hasFrame = hasFrame;
		this.hasRotFrame = hasRotFrame;

		highlightColor = 0xFF0000;

		baseSprite = Sprite.createCentered();
		baseSprite.setRegion(textureId, 0);
		baseSprite.fitInside(size, size);
		baseSize = baseSprite.getScale();

		topSprite = Sprite.createCentered();
		topSprite.setRegion(textureId, 0);
		topSprite.setColor(0xB0000000);
		topSprite.setScale(baseSize);

		accentSprite = Sprite.createCentered();
		accentSprite.setRegion(textureId, 2);
		accentSprite.setColor(0xFFA0A0A0);
		accentSprite.setScale(baseSize);

		barSprite = Sprite.createCentered();
		barSprite.setRegion(textureId, 1);
		barSprite.setColor(0xFF666666);
		barSprite.setScale(baseSize);

		emptySprite = Sprite.createCentered();
		emptySprite.setRegion(textureId, 1);
		emptySprite.setColor(0xFFFFFFFF);
		emptySprite.setScale(baseSize);

		// The bar centre sits 16.7% of size from the button centre toward smaller y; setPosition
		// multiplies this by scale.
		barOffset = 0.16700001f * size;

		orbSprites = new Sprite[3];
		orbOffset = height * 0.15f;

		for (int i = 0; i < orbSprites.length; i++) {
			Sprite sprite = new Sprite(0.5f, 0.0f);
			sprite.setRegion(textureId, 3 + i);
			orbSprites[i] = sprite;
			orbSprites[i].setScale(baseSize);
		}

		centerSprite = new Sprite(0.5f, 0.0f);
		// A black rectangle as wide as the scaled bar and 46% of the height, drawn behind the bar
		// when a count is active.
		centerSprite.setColorVerts(barSprite.getWidthScaled(), height * 0.46f, 0xFF000000);

		// Example: size 100 and altSize 50 give 0.5 - 150 * 0.5 / 50 = -1.
		final float frameOffset = 0.5f - (size + altSize) * 0.5f / altSize;

		frameNormal = new Sprite(frameOffset, 0.5f);
		frameNormal.setRegion(textureId, 6);

		frameAlt = new Sprite(frameOffset, 0.5f);
		frameAlt.setRegion(textureId, 6);

		frameNormal.setColor(0xFFE0E0E0);
		frameAlt.setColor(0xFFA0A0FF);

		frameNormal.setWidth(altSize);
		frameNormal.setWidth(altSize);
		frameHeight = frameNormal.getScale();

		{
			// Looping keyframes with 800 as timing that dip to 0.75; onSettled applies them to
			// frameAlt's scale.
			pulse = new KeyframeAnimator(new float[]{

					1.0f, 1.0f, 1.0f, 0.75f, 1.0f

			}, 800, true);
		}
	}

	@Override
	public void setPosition(float x, float y)
	{
		{
			// Every layer is drawn centred at (x + width/2, y + height/2); the frames come first
			// so the button covers them.
			float pbx = width / 2 + x;
			float by = height / 2 + y;

			if (showFrame)
			{
				if(frameHover) GLView.Sprite2DDraw(frameAlt.handle, pbx, by);
				else GLView.Sprite2DDraw(frameNormal.handle, pbx, by);
			}

			if (showRotFrame)
			{
				if(rotFrameHover) GLView.Sprite2DDrawRot(frameAlt.handle, pbx, by, 90.0f);
				else GLView.Sprite2DDrawRot(frameNormal.handle, pbx, by, 90.0f);
			}

			if (locked)
			{
				GLView.Sprite2DDraw(topSprite.handle, pbx, by);
				GLView.Sprite2DDraw(accentSprite.handle, pbx, by);
			}
			else
			{
				if (activeCount < 3)
				{
					ShaderProgram.use(5);
					// Program 5 receives the quiz scroll offset as time and the negated centre as
					// its two parameters.
					GLView.ProgramSetTime(QuizScreen.scrollOffset);
					GLView.ProgramSetParam1(-pbx);
					GLView.ProgramSetParam2(-by);
				}

				GLView.Sprite2DDraw(baseSprite.handle, pbx, by);

				if (activeCount > 0)
				{
					GLView.Sprite2DDraw(centerSprite.handle, pbx, by);

					final float offsetY = by - barOffset * scale;
					GLView.Sprite2DDraw(barSprite.handle, pbx, offsetY);

					if (label != null)
					{
						final float pty = by - labelBaseY * scale;
						label.draw(pbx, pty, 0, 1);
					}

					final float pay = by + orbOffset * scale;
					// activeCount 1 to 3 maps to orbSprites[0] to [2].
					GLView.Sprite2DDraw(orbSprites[activeCount - 1].handle, pbx, pay);
				}
				else
				{
					GLView.Sprite2DDraw(emptySprite.handle, pbx, by);

					if (label != null)
					{
						final float pty = by - labelHalfHeight * scale;
						label.draw(pbx, pty, 0, 1);
					}
				}
			}
		}

		// Restores the active shader after drawing, whether or not program 5 was selected.
		ShaderProgram.use(ShaderProgram.activeIndex);
	}

	@Override public void onPressing(int ticks, boolean last) { setScale(currentAnim.getValue(0)); }
	@Override public void onReleasing(int ticks, boolean last) { setScale(currentAnim.getValue(0)); }

	@Override
	public void onSettled(int ticks)
	{
		if (fadeActive)
		{
			// The tween's alpha goes into the top byte; alpha 0x40 with red gives 0x40FF0000.
			// label is non-null here because applyState builds it before it sets fadeActive.
			int alpha = (int) fadeAnim.advance(ticks);
			int color = (alpha << 24) + highlightColor;
			GLView.MyStringSetColor(label.handle, color);
		}

		{
			// During settled ticks frameNormal stays at its base scale while frameAlt pulses
			// around it.
			float pulseScale = pulse.advance(ticks);
			frameAlt.setScale(pulseScale * frameHeight);
			frameNormal.setScale(frameHeight);
		}
	}

	public final void updateLabel()
	{
		// Fits labelText into the bar region minus textAreaPad on each side, using 85% of the
		// height. labelBaseY centres the text over the bar, and labelHalfHeight centres it over
		// the button centre.
		float textAreaWidth = barSprite.getWidth() * baseSize - textAreaPad * 2;
		float textAreaHeight = barSprite.getHeight() * baseSize - textAreaPad * 2;

		label = TextLabel.create(labelText, 0, textAreaWidth, textAreaHeight * 0.85f, 1);
		labelScale = label.scale;
		labelBaseY = barOffset + label.lineHeight() / 2;
		labelHalfHeight = label.lineHeight() / 2;
	}

	public void setFrameState(boolean hasFrame, boolean visible) {
		// Hover takes effect only while activeCount is 0 or less; the first argument picks the
		// upright or the rotated frame.
		visible &= activeCount <= 0;
		if (hasFrame) frameHover = visible;
		else rotFrameHover = visible;
	}

	public void applyState(boolean opened, int activeCount) {
		// opened false locks the button and hides both frames. An open button with a count of 0
		// fades its label between alpha 0xFF and 0x40 over 800 ms, set to reverse, and an open
		// button with a count gets a solid green label.
		this.activeCount = activeCount;
		locked = !opened;

		showFrame = hasFrame && !locked;
		showRotFrame = hasRotFrame && !locked;

		fadeActive = !locked && this.activeCount == 0;

		updateLabel();

		if (fadeActive) {
			final TweenSegment ta = new TweenSegment(0xFF, 0x40, 800, false);
			ta.setReverses(true);
			fadeAnim = ta;
		} else if (!locked) {
			GLView.MyStringSetColor(label.handle, 0xFF00FF00);
		}
	}

	/**
	 * playOnIdle starts the show animation after delay only when not interactive. playOnActive
	 * mirrors it, starting the hide animation only when interactive.
	 */
	public void playOnIdle(int delay) { if (interactive) return; showAnim.animators[0].setDelay(delay); startPress(); }
	public void playOnActive(int delay) { if (!interactive) return; hideAnim.animators[0].setDelay(delay); startRelease(); }

	public void setScale(float scale) {
		// Every layer gets scale times its base scale, and the label is scaled only once it
		// exists.
		this.scale = scale;
		baseSprite.setScale(this.scale * baseSize);
		topSprite.setScale(this.scale * baseSize);
		accentSprite.setScale(this.scale * baseSize);
		barSprite.setScale(this.scale * baseSize);
		emptySprite.setScale(this.scale * baseSize);
		for (Sprite sprite : orbSprites) sprite.setScale(this.scale*baseSize);
		centerSprite.setScale(this.scale);
		if (label != null) label.setScale(this.scale * labelScale);
		frameNormal.setScale(frameHeight*this.scale);
		frameAlt.setScale(frameHeight*this.scale);
	}
}
