/*
 * Builds and animates the quiz level grid below the HUD: a scrolling container of cell buttons
 * four across, in groups of four rows, with a level badge before each later group and a title row
 * at the end. The constructor only makes the timeline button and the Hud sized from it.
 * buildLayout must run next, since it creates the grid, cells, badges, column sprites and slide
 * animations that resetBoard, refreshCells, isFinished and update all read. update is the
 * per-frame step: it advances the scroll phase, the column tint fade, grid scrolling, item and
 * column animations, the side buttons, HUD effects and the timeline. resetBoard starts the exit
 * with staggered cell animations, badge and title release and a fade-out.
 */
package app.quiz;

import android.graphics.RectF;

import app.animation.interpolator.AnimatorBase;
import app.animation.interpolator.AnimationSet;
import app.animation.interpolator.TweenSegment;
import app.game.GameBoard;
import app.game.screen.GameScreen;
import app.game.screen.PuzzleScene;
import app.game2.DeviceUtil;
import app.game2.Screen;
import app.quiz.view.LevelBadge;
import app.quiz.view.TextureTile;
import app.sprite.GLState;
import app.sprite.Sprite;
import app.sprite.TextureAtlas;
import app.ui.menu.GameButton;
import app.ui.menu.StatusButton;
import app.ui.widget.Actor;
import app.ui.widget.ScrollContainer;
import app.ui.widget.SnapScroller;
import app.ui.widget.TouchItem;

import java.util.ArrayList;

import mobi.teldebex.gamelib.GLView;

public final class QuizScreen
{
	/**
	 * Four hues, one per horizontal slot of the grid, here at full saturation and low value and
	 * below as pastels; a cell's first index picks the entry.
	 */
	public static final int[] saturatedColors = new int[] {DeviceUtil.hsvToRgb(150.0f, 100.0f, 25.0f), DeviceUtil.hsvToRgb(48.0f, 100.0f, 25.0f), DeviceUtil.hsvToRgb(240.0f, 100.0f, 25.0f), DeviceUtil.hsvToRgb(330.0f, 100.0f, 25.0f)};
	public static final int[] pastelColors = new int[] {DeviceUtil.hsvToRgb(150.0f, 25.0f, 85.0f), DeviceUtil.hsvToRgb(48.0f, 25.0f, 85.0f), DeviceUtil.hsvToRgb(240.0f, 25.0f, 85.0f), DeviceUtil.hsvToRgb(330.0f, 25.0f, 85.0f)};

	/** Fractional scroll phase, advanced by elapsed time every frame. */
	public static float scrollOffset = 0.0f;

	/**
	 * Two sets of four column slide animations, built in buildLayout; activeAnims names the set
	 * that update advances and must be assigned before update runs.
	 */
	public AnimatorBase[] fadeInAnims; public AnimatorBase[] fadeOutAnims; public AnimatorBase[] activeAnims;
	public final Hud hud;
	/** Top edge of the scrolling grid. */
	public float gridTop;
	public float cellWidth, colWidth, colGap, rowGap, headerCellHeight;
	public final GameBoard answers;
	/** The host screen. */
	public final GameScreen game;
	public Sprite[] tileIcons, tileTops;
	/**
	 * Indexed [0..3][0..GameBoard.columns): the first index sets a cell's horizontal slot, the
	 * second its vertical row.
	 */
	public StatusButton[][] cells;
	public final PuzzleScene model;
	public ScrollContainer grid;
	public final Actor timeline;
	/** Badges placed before each group of four rows after the first. */
	public ArrayList<LevelBadge> headers;
	public GameButton titleRow;

	/** Alpha animation of the column tints; {@code null} once finished. */
	public AnimatorBase dimmer;

	public QuizScreen(final GameScreen host, final PuzzleScene model, final GameBoard answers)
	{
		this.game = host;
		this.model = model;
		this.answers = answers;

		// The timeline button's height becomes the HUD bar height, and 1.25 times its width
		// becomes the HUD's right inset.
		this.timeline = host.createIconButton(GLView.screenWidth * 0.1f);
		final float barHeight = timeline.height;
		final float inset = timeline.width * 1.25f;
		this.hud = new Hud(host, this, barHeight, inset);
	}

	public void resetBoard()
	{
		hud.game.rightSprite.releasePanel(false);
		hud.game.leftSprite.releasePanel(false);

		// focus ends as the first column whose grid item c*4 is in view, or stays -1 if none is.
		int focus = -1;
		for (int c = 0; c < GameBoard.columns; c++)
		{
			final boolean visible = grid.isItemInView(c * 4 + 0);
			if (visible && focus == -1)
			{
				focus = c;
			}
			for (int r = 0; r < 4; r++)
			{
				// Visible cells are staggered 50 ms per step: with focus 2, the cell at c = 3, r =
				// 1 waits (3 - 2 + 1) * 50 = 100 ms.
				if (visible)
				{
					// Delay grows with the distance from the first visible row.
					cells[r][c].playOnActive((c - focus + r) * 50);
				}
				else
				{
					// Cells out of view start at once.
					cells[r][c].playOnActive(0);
				}
			}
		}
		for (final LevelBadge header : headers)
		{
			header.startRelease();
		}
		titleRow.startRelease();

		// Column tints fade from alpha 255 to 0, and the background overlay does the same over 400
		// ms.
		fadeTo(false);
		final TextureTile overlay = game.backgroundTile;
		overlay.alphaAnimator = new TweenSegment(255.0f, 0.0f, 400, 0);
		for (int ci = 0; ci < 4; ci++)
		{
			fadeOutAnims[ci].reset();
		}
		// The slides are reset before being made active, so update replays them from the column
		// centres out past the screen edges.
		activeAnims = fadeOutAnims;
		timeline.startRelease();
		game.mode = 22;
	}

	public boolean isFinished(final boolean interactiveOnly)
	{
		for (int c = 0; c < 4; c++)
		{
			for (int r = 0; r < GameBoard.columns; r++)
			{
				// interactiveOnly chooses which flag every cell must have; the first cell without
				// it ends the scan with false.
				final boolean done = interactiveOnly ? cells[c][r].interactive : cells[c][r].idle;
				if (!done)
				{
					return false;
				}
			}
		}
		return true;
	}
	public void buildLayout()
	{
		final int col_tex = GLState.loadTexture("Gui/quiz/cols_titles");
		final TextureAtlas.Region[] col_regs = GLState.getAtlas(col_tex).regions;
		final float col_w = col_regs[0].width;
		final float col_h = col_regs[0].height;
		// Column titles are scaled to a quarter of the screen width.
		final float quarterWidth = GLView.screenWidth / 4.0f;
		// Example: a 480 wide screen and a 160 wide title region give scale 120 / 160 = 0.75.
		final float scale = quarterWidth / col_w;

		headerCellHeight = col_h * 0.90f * scale;

		// The grid starts below the HUD bar and the row of column titles, whose height is 90% of
		// the scaled title region.
		gridTop = Screen.screenTop + hud.barBottom + headerCellHeight;
		int top = (int) gridTop;
		final RectF scrollBounds = new RectF(Screen.screenLeft, top, Screen.screenRight, Screen.screenBottom);
		grid = new ScrollContainer(scrollBounds);

		colWidth = (Screen.screenRight - Screen.screenLeft) / 4 - DeviceUtil.mmToScaledPx(1.0f);
		cellWidth = colWidth;
		// Each of the four cells is a quarter of the span less m = mmToScaledPx(1), so the 4m left
		// over is split into three gaps of 4m/3.
		colGap = (Screen.screenRight - Screen.screenLeft - cellWidth * 4.0f) / 3.0f;
		rowGap = colWidth / 4.0f;

		cells = new StatusButton[4][GameBoard.columns];
		headers = new ArrayList<>();
		float totalHeight = 0;
		for (int col = 0; col < GameBoard.columns; col++)
		{
			// c is the group of four rows that row col belongs to.
			final int c = col / 4;
			if (col % 4 == 0 && c > 0)
			{
				final float headerHeight = rowGap * 2.0f;
				final LevelBadge header = new LevelBadge(GLView.screenWidth, headerHeight, c);
				// With colWidth 100, colGap 4 and rowGap 25, the badge for row 4 sits at 50 + 441
				// - 50 - 2 = 439, so its bottom is half a gap above that row's top at 491.
				final float headerY = c * 2 * rowGap + ((colWidth + colGap) * col + rowGap) - headerHeight - colGap / 2.0f;
				grid.addItem(header, 0, headerY, null, headerY);
				headers.add(header);
			}

			// Every group of four rows adds an extra gap of two row gaps.
			totalHeight = rowGap + (colWidth + colGap) * col + c * 2 * rowGap;

			for (int r = 0; r < 4; r++)
			{
				final GameBoard.Cell cellData = answers.cellAt(r, col);
				// textureId is shared by all cells, so the texture loads once and later cells
				// reuse it.
				if (StatusButton.textureId == -1)
				{
					StatusButton.textureId = GLState.loadTexture("Gui/quiz/level_icon");
				}
				final StatusButton cell = new StatusButton(game, cellWidth, colGap, cellData.canMoveRight, cellData.canMoveDown);
				cell.counterA = r;
				cell.counterB = col;
				final float pad = DeviceUtil.mmToPx(0.1f);
				cell.textAreaPad = pad;
				// One-based horizontal slot, then row, so r = 0, col = 4 reads 1.5.
				cell.labelText = new StringBuilder().append(cell.counterA + 1).append(".").append(cell.counterB + 1).toString();
				// The top byte is forced to 0xFF so the pastel base is fully opaque.
				cell.baseSprite.setColor(0xFF000000 | pastelColors[cell.counterA]);
				cell.updateLabel();
				cell.applyState(cellData.opened, cellData.stars);
				updateCellFlags(cell, r, col, c);
				cells[r][col] = cell;

				final float itemY = totalHeight;
				// Cells sit cellWidth + colGap apart across the row; the last argument lies half a
				// gap above the cell's top.
				grid.addItem(cell, (cellWidth + colGap) * r, itemY, null, itemY - colGap / 2.0f);
			}
		}

		// totalHeight holds the top of the last row here, so bottom falls one cell and one gap
		// below it.
		final float bottom = colWidth + colGap + totalHeight;

		GameButton titleRow = null;
		// Picks the first game whose first name field parses to 1.
		for (int i = 0; i < GameButton.gameNames.length; i++)
		{
			if (1 == Integer.parseInt(GameButton.gameNames[i][0]))
			{
				titleRow = new GameButton(game, i);
				break;
			}
		}
		titleRow.finished = true;
		this.titleRow = titleRow;
		grid.addItem(titleRow, 0, bottom, null, bottom);
		// Content runs to the title row's bottom plus a gap and one row gap of margin.
		final float contentHeight = this.titleRow.height + colGap + bottom + rowGap;
		grid.contentWidth = Screen.screenRight;
		grid.contentHeight = contentHeight;
		grid.scrollLimitX = cellWidth;
		grid.scrollLimitY = colWidth;

		tileTops = new Sprite[4];
		tileIcons = new Sprite[4];
		for (int i = 0; i < 4; i++)
		{
			tileTops[i] = new Sprite(0.5f, 0);
			tileIcons[i] = new Sprite(0.5f, 1);
			tileIcons[i].setRegion(col_tex, 0 + i);
			tileIcons[i].setScale(scale * 0.9f);
		}

		// Edge bands of the overlay, all starting fully transparent.
		final TextureTile sky = game.backgroundTile;
		final int scrollTop = Screen.screenBottom;
		final int scrollBottom = (int)(rowGap);
		sky.maxTopAlpha = 255;
		sky.maxBottomAlpha = 255;
		final Sprite topEdge = new Sprite(0, 0);
		topEdge.setColorVerts(sky.width, scrollBottom, 0x00000000);
		sky.topEdge = topEdge;
		final Sprite bottomEdge = new Sprite(0, 1);
		bottomEdge.setColorVerts(sky.width, scrollBottom, 0x00000000);
		sky.bottomEdge = bottomEdge;
		final Sprite leftEdge = new Sprite(0, 0);
		leftEdge.setColorVerts(sky.width, GLView.screenHeight - scrollTop + 1, 0x00000000);
		sky.leftEdge = leftEdge;
		final Sprite rightEdge = new Sprite(0, 1);
		// top gains one here, after the grid bounds have used it, so the right band is (int)
		// gridTop + 1 tall.
		top++;
		rightEdge.setColorVerts(sky.width, top, 0x00000000);
		sky.rightEdge = rightEdge;
		sky.setEdgeAlpha(0);

		// Slide-in and slide-out animations between each column's centre
		// and a point beyond the left or right screen edge.
		fadeInAnims = new AnimatorBase[4];
		fadeOutAnims = new AnimatorBase[4];
		for (int i = 0; i < 4; i++)
		{
			// Columns 0 and 1 slide from half a quarter-width past the left edge, and 2 and 3 from
			// past the right: on a 480 wide screen, -60 or 540.
			final float columnX = (colGap + cellWidth) * i + cellWidth / 2.0f;
			final float start = i < 2 ? -quarterWidth / 2.0f : GLView.screenWidth + quarterWidth / 2.0f;
			fadeInAnims[i] = new TweenSegment(start, columnX, 400, 3);
			fadeOutAnims[i] = new TweenSegment(columnX, start, 400, 1);
		}
	}

	public void fadeTo(boolean toDark) {
		// toDark fades alpha from 0 to 255, otherwise from 255 to 0, over 400 ms; update passes
		// the value to setTint each frame.
		final int from = toDark ? 0 : 255;
		final int to = toDark ? 255 : 0;
		dimmer = new TweenSegment(from, to, 400, 0);
	}

	public final void setTint(float x, float y, int alpha)
	{
		for (int i = 0; i < 4; i++) {
			// An x of 0, as update passes, changes only the colour, while any other x also resizes
			// each sprite to x by y; alpha is added into the top byte.
			if (x == 0) { tileTops[i].setColor(saturatedColors[i] + (alpha << 24)); }
			else { tileTops[i].setColorVerts(x, y, saturatedColors[i] + (alpha << 24)); }
		}
	}

	/** Reapplies every cell's state from the board. */
	public void refreshCells()
	{
		for (int r = 0; r < 4; r++)
		{
			for (int col = 0; col < GameBoard.columns; col++)
			{
				final GameBoard.Cell cellData = answers.cellAt(r, col);
				final StatusButton cell = cells[r][col];
				cell.applyState(cellData.opened, cellData.stars);
				// col / 4 gives the group index that updateCellFlags needs to stop at group
				// borders.
				updateCellFlags(cell, r, col, col / 4);
			}
		}
	}

	public final void updateCellFlags(final StatusButton cell, final int counterA, final int col, final int c)
	{
		// First flag: a next horizontal slot exists in this row and its cell is not opened.
		cell.setFrameState(true, counterA < 3 && !answers.cellAt(counterA + 1, col).opened);
		// Second flag: the next row exists, lies in the same group of four and is not opened; for
		// col 3, (3 + 1) / 4 = 1 differs from c = 0, so the flag is off across the border.
		cell.setFrameState(false, col < GameBoard.columns - 1 && c == (col + 1) / 4 && !answers.cells[counterA][col + 1].opened);
	}

	/**
	 * Advances all animations by {@code delta} ms. When {@code animate} is
	 * set, returns whether every cell is idle.
	 */
	public boolean update(final int delta, final boolean animate)
	{
		if (scrollOffset > 1.0f)
		{
			scrollOffset -= (int)scrollOffset;
		}
		scrollOffset += (delta) / 2000.0f;

		// i stays -1 when there is no dimmer, so the tint is left alone; on the frame the dimmer
		// stops, its last value is still applied before it is dropped.
		int i = -1;
		if (dimmer!=null) {
			i = (int)dimmer.advance(delta);
			if (!dimmer.running) dimmer = null;
		}
		if (i != -1) setTint(0, 0, i);

		// After layout, the scroll bars' animations, where present, set the grid offsets.
		grid.layout();
		final SnapScroller horizontalBar = grid.horizontalBar, verticalBar = grid.verticalBar;
		if (horizontalBar != null)
		{
			grid.offsetX = horizontalBar.stepAnimation(delta);
		}
		if (verticalBar != null)
		{
			grid.offsetY = verticalBar.stepAnimation(delta);
		}
		for (final TouchItem cell : grid.items) {
			cell.updateAnimation(delta);
		}

		// Advances whichever slide set activeAnims points at.
		for (int ci = 0; ci < 4; ci++)
		{
			activeAnims[ci].advance(delta);
		}

		hud.game.rightSprite.update(false, delta);
		hud.game.leftSprite.update(false, delta);

		for (int j = 0; j < 3; j++)
		{
			// A finished effect frees its slot and syncs the counter with the board's total stars,
			// while a running one scales its sprite by the animation's first value.
			final AnimationSet a = hud.effects[j];
			if (a == null)
				continue;
			a.advance(delta);
			if (a.finished)
			{
				hud.effects[j] = null;
				// Rebuild the counter only when the total changed.
				final int o = hud.screen.answers.totalStars;
				if (hud.shownIndex != o)
				{
					hud.setCounterText(o);
					hud.shownIndex = o;
				}
			}
			else
			{
				hud.effectSprites[j].setScale(a.getValue(0));
			}
		}

		timeline.updateAnimation(delta);
		// With animate set, the result is whether every cell is idle, the same test as
		// isFinished(false); otherwise it is always false.
		if (animate)
		{
			return isFinished(false);
		}
		return false;
	}
}
