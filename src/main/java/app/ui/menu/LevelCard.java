/*
 * Builds and draws a green menu card showing a title, the current difficulty beside a coloured
 * swatch, the star count, and a button image at the right edge. The constructor computes the
 * layout once from the card size and calls setLevel with the board's difficulty and the game
 * state's total stars. setLevel rebuilds each label only when its value changes. setPosition draws
 * the parts from a given corner scaled by scale, and onPressing and onReleasing pass the press
 * animation value to setScale.
 */
package app.ui.menu;

import android.graphics.Color;

import app.game.GameBoard;
import app.game.screen.GameScreen;
import app.game2.DeviceUtil;
import app.prefs.Labels;
import app.prefs.LevelData;
import app.sprite.GLState;
import app.sprite.Sprite;
import app.text.TextLabel;
import app.ui.widget.TouchItem;

import mobi.teldebex.gamelib.GLView;

public class LevelCard extends TouchItem {

	/**
	 * Field initializers run after the superclass constructor, so width and height are already set
	 * here.
	 */
	public final float margin = Math.min(width, height) * 0.05f;
	public final float innerHeight = height - margin * 2;
	public final float innerWidth = width - margin * 2;

	public final Sprite normalSprite = Sprite.createCentered();
	public final Sprite pressedSprite = Sprite.createCentered();
	public final Sprite buttonSprite;
	public final Sprite iconSprite;

	public final TextLabel titleLabel;

	public final float textAreaWidth;
	public final float textAreaHeight;
	public final float titleScale;
	public final float infoX;
	public final float starsX;
	public final float starsY;
	public final float titleX;
	public final float titleY;
	public final float labelWidth;
	public final float buttonWidth;
	public final float buttonScale;

	public boolean pressed;
	public float scale = 1.0f;

	public int stars;
	public TextLabel infoLabel;
	public TextLabel starsLabel;
	public float infoScale;
	public float starsScale;

	public int difficulty;

	public LevelCard(GameScreen gameScreen, float width, float height)
	{
		super(width, height, true, false, gameScreen);

		normalSprite.setColorVerts(this.width, this.height, 0x9920FF20);
		float[] hsv = DeviceUtil.rgbToHsv(0x20FF20);
		hsv[2] /= 2.0f;
		int pressedColor = Color.HSVToColor(hsv) & 0x00FFFFFF;
		pressedSprite.setColorVerts(this.width, this.height, 0x99000000 | pressedColor);
		pressed = false;

		final int buttonsTexId = GLState.loadTexture("Gui/btns");
		buttonSprite = new Sprite(1.0f, 0.5f);
		buttonSprite.setRegion(buttonsTexId, 0);
		buttonSprite.setHeight(innerHeight);
		// buttonWidth is the button's width after it is fitted to innerHeight; the labels share
		// what is left of the inner width, less one margin.
		buttonWidth = buttonSprite.getWidthScaled();
		buttonScale = buttonSprite.getScale();
		labelWidth = innerWidth - margin - buttonWidth;

		// The title gets 45% of innerHeight less one margin; innerHeight 90 and margin 5 give
		// 38.25.
		final float titleAreaHeight = (innerHeight - margin) * 0.45f;
		titleLabel = TextLabel.create(Labels.continueGame, 1, labelWidth, titleAreaHeight, 1);
		GLView.MyStringSetColor(titleLabel.handle, Color.BLACK);
		titleX = labelWidth / 2 + margin;
		titleY = titleAreaHeight / 2 + margin;
		titleScale = titleLabel.scale;

		final float barHeight = margin;
		// A margin-high gap separates the title from the info row, so barY is the top of that row.
		final float barY = margin + titleAreaHeight + barHeight;

		textAreaHeight = this.height - margin - barY;
		// The info row is split into two equal columns with a margin between them; infoX and
		// starsX are the column centres.
		textAreaWidth = (labelWidth - margin) / 2;

		starsY = barY + textAreaHeight / 2;
		infoX = margin + textAreaWidth / 2;
		starsX = margin + textAreaWidth + margin + textAreaWidth / 2;

		iconSprite = Sprite.createCentered();
		// A white rectangle filling the left column, recoloured by difficulty in setLevel.
		iconSprite.setColorVerts(textAreaWidth, textAreaHeight, Color.WHITE);

		// These sentinels make both branches of setLevel run on the first call. That call creates
		// infoLabel and starsLabel, which setPosition and setScale dereference.
		difficulty = -100;
		stars = -100;

		setLevel(GameBoard.difficulty, gameScreen.gameState.stats.totalStars);
	}

	@Override
	public void setPosition(float x, float y)
	{
		// Draws on each call from the corner (x, y), multiplying stored unscaled offsets by scale.
		float py = y + height * scale / 2;
		float pbx = x + (width * scale / 2);

		if (pressed) GLView.Sprite2DDraw(pressedSprite.handle, pbx, py);
		else GLView.Sprite2DDraw(normalSprite.handle, pbx, py);

		float pty = y + titleY * scale;
		float ptx = x + titleX * scale;
		GLView.MyStringDrawLinesAll(titleLabel.handle, ptx, pty, 3);

		float px = x + (width - margin) * scale;
		GLView.Sprite2DDraw(buttonSprite.handle, px, py);

		float infoY = y + starsY * scale;
		float infoPy = y + starsY * scale;
		float infoPx = x + infoX * scale;
		float starsPx = x + starsX * scale;

		// The swatch is drawn before the difficulty text so the text lies on top of it.
		GLView.Sprite2DDraw(iconSprite.handle, infoPx, infoPy);

		GLView.MyStringDrawLinesAll(infoLabel.handle, infoPx, infoY, 3);
		GLView.MyStringDrawLinesAll(starsLabel.handle, starsPx, infoY, 3);
	}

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

	@Override public void onPressing(int ticks, boolean last) { setScale(currentAnim.getValue(0)); }
	@Override
	public void onReleasing(int ticks, boolean last) { setScale(currentAnim.getValue(0)); }

	@Override
	public void onSettled(int ticks)
	{
		// Drops the pressed look once another item becomes active.
		if (TouchItem.activeItem != this) setPressed(false);
	}

	public final void setPressed(boolean pressed)
	{
		if (this.pressed == pressed) return;

		this.pressed = pressed;
	}

	public final void setScale(float scale)
	{
		// The text and button scales multiply the base scales captured after each label or sprite
		// was built; setLevel refreshes infoScale and starsScale when it replaces those labels.
		if (this.scale == scale) return;

		this.scale = scale;
		normalSprite.setScale(this.scale);
		pressedSprite.setScale(this.scale);
		iconSprite.setScale(this.scale);
		titleLabel.setScale(this.scale * titleScale);
		buttonSprite.setScale(this.scale * buttonScale);
		infoLabel.setScale(this.scale * infoScale);
		starsLabel.setScale(this.scale * starsScale);
	}

	public final void setLevel(int difficulty, int stars)
	{
		// Each label is rebuilt only when its value differs, so repeated calls with the same
		// values only compare.
		if (this.difficulty != difficulty)
		{
			int infoColor = Color.BLACK;
			StringBuilder sb = new StringBuilder(Labels.difficulty);
			// A difficulty of -1 shows only the header and leaves the icon black. Any other value
			// must be a valid index into both Labels.difficulties and LevelData.levelColors.
			if (difficulty != -1)
			{
				sb.append('\n').append(Labels.difficulties[difficulty]);
				infoColor = LevelData.levelColors[difficulty];
			}

			infoLabel = TextLabel.create(sb.toString(), 1, textAreaWidth, textAreaHeight, 2);
			GLView.MyStringSetColor(infoLabel.handle, Color.BLACK);

			this.difficulty = difficulty;
			infoScale = infoLabel.scale;
			iconSprite.setColor(infoColor);
		}

		if (this.stars != stars)
		{
			// earned stars out of the maximum of twelve per level
			starsLabel = TextLabel.create("\u2605 " + stars + "/" + GameBoard.columns * 12, 1, textAreaWidth, textAreaHeight, 1);
			// Gold text; with GameBoard.columns at 3 and 20 stars the label reads ★ 20/36.
			GLView.MyStringSetColor(starsLabel.handle, 0xFFFFCC00);

			this.stars = stars;
			starsScale = starsLabel.scale;
		}
	}
}
