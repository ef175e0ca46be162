/*
 * Lays out the quiz screen's top bar once, in the constructor, from the screen size, the given bar
 * height and the right-hand inset, and keeps each computed position and sprite in public fields
 * for other code to draw. The width left between the two side buttons and the inset is split into
 * two equal halves: the title with its backdrop fills one, and the counter label with its icon
 * fills the other. QuizScreen.update drives the three effect slots, which start empty. It also
 * calls setCounterText to bring the label in line with the board's star total.
 */
package app.quiz;

import app.animation.interpolator.AnimationSet;
import app.game.screen.GameScreen;
import app.text.TextLabel;
import app.sprite.GLState;
import app.sprite.Sprite;

import mobi.teldebex.gamelib.GLView;

/**
 * Top bar of the quiz screen: the side buttons, the counter label and the
 * game title laid out across the screen width.
 */
public class Hud
{
	/** The counter value last shown, so the label is rebuilt only when it changes. */
	public int shownIndex;
	/**
	 * Horizontal boundaries across the bar: the left button's height, that plus the title width,
	 * and the screen width less the right button's height.
	 */
	public final float[] widths = new float[3];
	public final GameScreen game;
	public final QuizScreen screen;

	public final Sprite topBar;
	public final float height;
	public final Sprite backdrop;
	public final float barBottom, innerTop;
	public final float columnWidth;

	// --- counter label -------------------------------------------------
	public final Sprite hudFrame;
	public TextLabel label;
	public final float labelHeight, rightX, numberX, timerX, labelY;
	public final Sprite scoreBar;
	public final Sprite title;
	public final float midX;
	public final Sprite titleBackdrop;
	public final AnimationSet[] effects;
	public final Sprite[] effectSprites;
	public final float effectHeight;

	public Hud(final GameScreen game, final QuizScreen host, final float height, final float inset)
	{
		this.game = game;
		this.screen = host;

		final float barHeight = GLView.screenHeight * 0.02f;
		final Sprite topBar = new Sprite(0, 0.5f);
		topBar.setColorVerts(GLView.screenWidth, barHeight / 2.0f, 0xFF404040);
		this.topBar = topBar;

		this.height = height;

		final float frameWidth = GLView.screenWidth * 0.01f;
		final Sprite backdrop = new Sprite(0.5f, 0);
		backdrop.setColorVerts(frameWidth, height, 0x40000000);
		this.backdrop = backdrop;

		// Example: a screen 800 high gives a 16 unit bar, so with height 60 barBottom is 60 + 32 =
		// 92 and innerTop is 92 - 16 = 76.
		this.barBottom = height + barHeight * 2.0f;
		this.innerTop = this.barBottom - barHeight;
		final float pad = GLView.screenWidth * (1.0f / 80);
		// The icon and label height is height less twice 0.625% of the screen width, e.g. 60 - 6 =
		// 54 on a 480 wide screen.
		final float panelTop = height - 0.00625f * GLView.screenWidth * 2.0f;
		// Place the side buttons vertically centred in the bar.
		final float leftHeight = game.leftSprite.getButtonHeight(false);
		final float leftWidth = game.leftSprite.getButtonWidth(false);
		game.leftSprite.setTouchOffset(false, 0, (height - leftWidth) / 2.0f);
		final float rightHeight = game.rightSprite.getButtonHeight(false);
		final float rightWidth = game.rightSprite.getButtonWidth(false);
		// Button heights are what is taken off the panel width below, and the right button's
		// offset is shifted by the left one's height.
		game.rightSprite.setTouchOffset(false, leftHeight, (height - rightWidth) / 2.0f);
		final float panelWidth = GLView.screenWidth - inset - rightHeight - leftHeight;
		columnWidth = panelWidth * 0.5f;
		final int tex = GLState.loadTexture("Gui/quiz/hud2");
		final Sprite hudFrame = Sprite.createCentered();
		hudFrame.setRegion(tex, 6);
		GLView.Sprite2DSetColorOne(hudFrame.handle, 0xFFFFCC00);
		this.hudFrame = hudFrame;
		hudFrame.setHeight(panelTop);
		// The icon is scaled to panelTop first, so its scaled width can be reserved in the label's
		// width budget next to the two pads.
		final float rightIconWidth = hudFrame.getWidthScaled();
		this.label = TextLabel.create("000", 2, columnWidth - pad * 2 - rightIconWidth, panelTop, 1);
		GLView.MyStringSetColor(this.label.handle, 0xFFFFCC00);
		// The scale chosen for the first label is kept so that setCounterText can give every
		// rebuilt label the same size.
		this.labelHeight = this.label.scale;
		final float counterWidth = this.label.getLineWidth(0);
		this.rightX = GLView.screenWidth - inset - columnWidth;
		this.numberX = rightX + rightIconWidth / 2.0f;
		// Simplifies to rightX + icon width + half the label width, the label's centre just right
		// of the icon, while numberX is the icon's own centre.
		this.timerX = rightX + (counterWidth + rightIconWidth) - counterWidth / 2.0f;
		this.labelY = (height - this.label.getHeight()) / 2.0f;

		final Sprite scoreBar = new Sprite(0, 0);
		scoreBar.setColorVerts(columnWidth, height, 0xFFB00000);
		this.scoreBar = scoreBar;

		// --- Centered title ------------------------------------------------
		final int titleTex = GLState.loadTexture("Gui/game_title");
		final Sprite title = new Sprite(0.5f, 1);
		title.setRegion(titleTex, 1);
		this.title = title;

		// Equals columnWidth, since columnWidth is half of panelWidth.
		final float titleWidth = panelWidth - columnWidth;
		// Centre of the title half, counted from after both side buttons; the title is then fitted
		// with one bar height of margin on each side.
		this.midX = titleWidth / 2.0f + (rightHeight + leftHeight);
		title.fitInside(titleWidth - barHeight * 2.0f, height);

		final Sprite titleBackdrop = new Sprite(0.5f, 0);
		titleBackdrop.setColorVerts(titleWidth, height, 0xFFFFB000);
		this.titleBackdrop = titleBackdrop;
		widths[0] = leftHeight;
		widths[1] = leftHeight + titleWidth;
		widths[2] = GLView.screenWidth - game.rightSprite.getButtonHeight(false);

		// Three copies of the counter icon with the same region, colour and height serve the
		// effect slots, which start as nulls that QuizScreen.update skips.
		effects = new AnimationSet[3];
		effectSprites = new Sprite[3];
		for (int i = 0; i < 3; i++)
		{
			final Sprite s = Sprite.createCentered();
			s.setRegion(tex, 6);
			GLView.Sprite2DSetColorOne(s.handle, 0xFFFFCC00);
			effectSprites[i] = s;
			effectSprites[i].setHeight(panelTop);
		}
		// Base scale of an effect sprite at panelTop height, read from the first copy since all
		// three are sized alike.
		this.effectHeight = effectSprites[0].getScale();
	}

	/** Rebuilds the counter label for {@code value} as three digits. */
	public final void setCounterText(final int value)
	{
		// %03d pads to at least three digits, so 7 becomes 007 while 1234 stays four digits; the
		// label is made against the full screen bounds and then rescaled to the stored
		// labelHeight.
		label = TextLabel.create(String.format("%03d", value), 2, GLView.screenWidth, GLView.screenHeight, 1);
		GLView.MyStringSetColor(label.handle, 0xFFFFCC00);
		label.setScale(labelHeight);
	}
}
