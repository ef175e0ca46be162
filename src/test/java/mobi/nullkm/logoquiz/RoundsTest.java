package mobi.nullkm.logoquiz;


import app.ads.AdStats;
import app.game.GameBoard;
import app.game.Mark;
import app.game.screen.PuzzleScene;
import app.quiz.QuizScreen;
import app.quiz.hud.QuizHud;
import app.ui.menu.LevelCard;
import app.ui.widget.Actor;
import app.ui.widget.Element;
import app.ui.widget.MenuLayout;
import app.ui.widget.TouchItem;
import game.ui.sprite.SpriteEffect;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 8 to 13, 16 and 20: new game, continue, the level grid, rounds of the four game types, hints,
 * quitting, the pause and the play-time stats, driven by taps and keys as a player would.
 */
public class RoundsTest extends GameTestBase {

	@Before
	public void freshTimers() {
		// as in a new process: the timer preferences belong to each test's application
		AdStats.initialized = false;
		AdStats.unsavedMillis = AdStats.reportCountdown = 0;
		AdStats.handle = null;
	}

	PuzzleScene puzzle() {
		return game().gameState;
	}

	QuizScreen grid() {
		return puzzle().inputHandler;
	}

	/** From the start to the play page of the menu. */
	void toPlayPage() {
		startToMenu();
		tapMenu(menu().buttons[0][1]);	// "Play"
		until(() -> menu().stage == 2 && menu().transition == null, 100);
	}

	/** Runs until the grid takes taps, closing the promo that may follow a round. */
	void untilGrid() {
		for (int i = 0; i < 600 && !(game().currentMode == 21 && grid().isFinished(true)); i++) {
			if (game().currentMode == 21 && game().menuItems[game().selectedMenuIndex].isOpen() && dialog() == null)
				back();
			frames(1);
		}
		assertTrue("grid not reached", game().currentMode == 21 && grid().isFinished(true));
	}

	/** From the start through the play page's "Continue" card to the grid (needs saved progress). */
	void toGrid() {
		toPlayPage();
		tapMenu(menu().buttons[2][1]);
		untilGrid();
	}

	/** Enters the open cell (x, y) and waits for its first question. */
	void enter(int x, int y) {
		untilGrid();
		tapCell(x, y);
		until(() -> game().currentMode == 151, 600);
	}

	/** Taps an item of an open dialog, by its id (ids 1 and 2 are the left and right buttons). */
	void tapDialog(int id) {
		MenuLayout dialog = (MenuLayout) dialog();
		until(dialog::isActive, 300);
		if (id == 1 || id == 2)
			tap(id == 1 ? dialog.leftWidget : dialog.rightWidget, dialog.bounds.left, dialog.bounds.top);
		else
			tap(dialog.findSpriteItem(id).widget, 0, dialog.bounds.top);
		until(() -> dialog() != dialog, 300);
	}

	void tapCell(int x, int y) {
		TouchItem cell = grid().cells[x][y];
		tap(cell, grid().grid.boundsLeft + grid().grid.offsetX, grid().grid.boundsTop + grid().grid.offsetY);
	}

	/** Waits for the answers to be dealt, then taps the right one or a wrong one. */
	void answer(boolean right) {
		until(() -> game().currentMode == 151, 600);
		Actor correct = puzzle().findCorrectButton();
		Actor chosen = correct;
		for (int i = 0; !right && (chosen == correct || !chosen.enabled); i++)
			chosen = puzzle().buttons[i];
		tap(chosen, 0, 0);
	}

	QuizHud timeBar() {
		return (QuizHud) puzzle().overlay;
	}

	/** Plays the open cell (x, y) to its end with every answer right, back to the grid. */
	void win(int x, int y) {
		enter(x, y);
		while (puzzle().row < puzzle().board.length)
			answer(true);
		untilGrid();
	}

	@Test
	public void newGameAsksTheDifficultyThenOpensTheGrid() {
		toPlayPage();
		tapMenu(menu().buttons[2][0]);
		assertEquals(20, untilDialog(20).type);
		tapDialog(4);	// "Easy"
		untilGrid();
		assertEquals(1, GameBoard.difficulty);
		assertEquals(1, prefs("qz_prg20").getInt("diff", -1));
		assertTrue(puzzle().stats.cellAt(0, 0).opened);
		assertFalse(puzzle().stats.cellAt(1, 0).opened);
	}

	@Test
	public void newGameOverProgressAsksFirstAndResetsOnYes() {
		savedBoard(0, new int[] {0, 0, 3}, new int[] {1, 0, 2});
		toPlayPage();
		tapMenu(menu().buttons[2][0]);
		untilDialog(20);
		tapDialog(6);	// "Hard": progress exists, so the confirm comes
		untilDialog(21);
		tapDialog(1);	// "No" keeps the progress and the menu
		frames(30);
		assertEquals(5, game().currentMode);
		assertEquals(0, GameBoard.difficulty);
		assertEquals(5, puzzle().stats.totalStars);
		tapMenu(menu().buttons[2][0]);
		untilDialog(20);
		tapDialog(6);
		untilDialog(21);
		tapDialog(2);	// "Yes"
		untilGrid();
		assertEquals(3, GameBoard.difficulty);
		assertEquals(0, puzzle().stats.totalStars);
		assertFalse(puzzle().stats.cellAt(1, 0).opened);
		assertEquals(1, prefs("qz_prg20").getInt("recs_num", -1));
		// the closed cell's frames follow its closed neighbours, as when the grid is built
		assertTrue(grid().cells[1][0].frameHover);
		assertTrue(grid().cells[1][0].rotFrameHover);
	}

	@Test
	public void continueOpensTheGridWithTheSavedStars() {
		savedBoard(2, new int[] {0, 0, 3}, new int[] {1, 0, 1});
		toPlayPage();
		LevelCard card = (LevelCard) menu().buttons[2][1];
		assertEquals(2, card.difficulty);
		tapMenu(card);
		untilGrid();
		assertEquals(4, puzzle().stats.totalStars);
		assertEquals(3, grid().cells[0][0].activeCount);
		assertEquals(1, grid().cells[1][0].activeCount);
		assertFalse(grid().cells[0][0].locked);
		assertTrue("(2, 0) opens behind a solved left cell", puzzle().stats.cellAt(2, 0).opened);
		assertTrue(grid().cells[3][0].locked);
		assertEquals(4, grid().hud.shownIndex);
	}

	@Test
	public void gridShowsLockedAndOpenCellsPacksAndScrolls() {
		savedBoard(0, new int[] {0, 0, 3}, new int[] {1, 0, 0});
		toGrid();
		assertEquals(3, grid().hud.shownIndex);
		assertEquals(GameBoard.levels - 1, grid().headers.size());
		assertEquals(12, GameBoard.scoreThreshold(grid().headers.get(0).level));
		assertFalse("pack 2 needs 12 stars", grid().headers.get(0).active);
		assertTrue(grid().cells[2][0].locked);
		tapCell(2, 0);	// a locked cell opens nothing
		frames(30);
		assertEquals(21, game().currentMode);
		assertNull(puzzle().board);
		float before = grid().grid.offsetY;
		touch(0, 360, 1000);
		for (int i = 1; i <= 10; i++) {
			frames(1);
			touch(2, 360, 1000 - 70 * i);
		}
		touch(1, 360, 300);
		frames(60);
		assertTrue("scrolled down", grid().grid.offsetY < before);
		tap(grid().timeline, 0, 0);	// the back icon
		until(() -> game().currentMode == 5, 300);
		assertEquals(2, menu().stage);
	}

	@Test
	public void roundOfLogosWinsStarsOpensNeighboursAndSaves() {
		savedBoard(0, new int[] {0, 0, 3}, new int[] {1, 0, 0}, new int[] {0, 1, 0});
		toGrid();
		enter(1, 0);
		assertEquals(6, puzzle().buttons.length);
		assertEquals(Mark.levels[0].size(), puzzle().board.length);
		answer(false);	// a wrong answer costs a life, not the round
		frames(10);
		assertEquals(1, game().missCount);
		assertEquals(2, puzzle().gameHud.current);
		assertEquals(0, puzzle().row);
		while (puzzle().row < puzzle().board.length)
			answer(true);
		assertEquals(8, timeBar().filledCount);
		assertEquals(3, timeBar().level);
		untilGrid();
		GameBoard board = puzzle().stats;
		assertEquals(3, board.cellAt(1, 0).stars);
		assertEquals(6, board.totalStars);
		assertTrue("the right neighbour opens", board.cellAt(2, 0).opened);
		assertFalse("(1, 1) waits for a star in (0, 1)", board.cellAt(1, 1).opened);
		assertEquals(3, grid().cells[1][0].activeCount);
		assertEquals(1, prefs("qz_prg20").getInt("lvlWin", 0));
		assertEquals(4, prefs("qz_prg20").getInt("recs_num", 0));
	}

	@Test
	public void roundIsLostByThreeMissesOrTheClockAndACellKeepsItsBestStars() {
		savedBoard(4, new int[] {0, 0, 2}, new int[] {1, 0, 0});	// very hard: 20 s a round
		toGrid();
		enter(0, 0);
		for (int i = 0; i < 3; i++)
			answer(false);
		untilGrid();
		assertEquals(1, prefs("qz_prg20").getInt("lvlLos", 0));
		assertEquals(1, puzzle().stats.cellAt(0, 0).attempts);
		enter(0, 0);
		frames(60);
		assertEquals(3, timeBar().level);
		frames(520);	// 8 s: 60 % of the time is left, the first star goes
		assertEquals(2, timeBar().level);
		frames(440);	// 15 s: 25 % left
		assertEquals(1, timeBar().level);
		until(() -> game().currentMode != 151, 400);	// 20 s: the clock ends the round
		untilGrid();
		assertNull("no skip offer without a right answer", dialog());
		assertEquals(2, prefs("qz_prg20").getInt("lvlLos", 0));
		assertEquals(2, puzzle().stats.cellAt(0, 0).stars);
		enter(0, 0);
		frames(1000);	// 15.5 s: one star left
		while (puzzle().row < puzzle().board.length)
			answer(true);
		assertEquals(1, timeBar().level);
		untilGrid();
		assertEquals("a win with fewer stars keeps the best", 2, puzzle().stats.cellAt(0, 0).stars);
		assertEquals(2, puzzle().stats.totalStars);
		assertEquals(1, prefs("qz_prg20").getInt("lvlWin", 0));
	}

	@Test
	public void everyGameTypeDealsItsKindOfQuestion() {
		savedBoard(0, new int[] {0, 0, 3}, new int[] {1, 0, 3}, new int[] {2, 0, 3});
		toGrid();
		for (int type = 0; type < 4; type++) {
			enter(type, 0);
			SpriteEffect preview = (SpriteEffect) puzzle().currentScreen;
			assertEquals(type, preview.gameType);
			assertEquals(GameBoard.rowCounts[type], puzzle().buttons.length);
			Mark logo = puzzle().board[0][0];
			if (type == 0)
				assertEquals(logo.maskPoints.length, preview.parts.length);
			if (type == 1)
				assertNotNull("the close-up zooms out", preview.hitAnim);
			if (type == 2)
				assertEquals(16, preview.frames.length);	// 4 x 4 tiles at the first level
			String shown = puzzle().findCorrectButton().text;
			assertEquals(type == 3 ? logo.land.toUpperCase() : logo.name.toUpperCase(), shown);
			answer(true);
			until(() -> game().currentMode == 151, 600);
			back();
			untilGrid();
		}
	}

	@Test
	public void enoughStarsOpenTheNextPackWithTheLevelUpDialog() {
		savedBoard(0, new int[] {0, 0, 3}, new int[] {1, 0, 3}, new int[] {2, 0, 3});
		toGrid();
		assertTrue(puzzle().stats.cellAt(3, 0).opened);
		win(3, 0);
		assertEquals(9, untilDialog(9).type);
		assertEquals(12, puzzle().stats.totalStars);
		assertTrue(puzzle().stats.cellAt(0, 4).opened);
		assertTrue(grid().headers.get(0).active);
		tapDialog(1);
		untilGrid();
	}

	@Test
	public void hintsRevealTheAnswerAndAddTimeWithinQuotasThatRefill() {
		savedBoard(4, new int[] {0, 0, 2}, new int[] {1, 0, 0});
		toGrid();
		enter(0, 0);
		app.quiz.view.QuizHud reveal = game().rightSprite, time = game().leftSprite;
		tap(reveal.leftPanel, 0, 0);
		until(() -> puzzle().row == 1, 60);
		assertEquals(4, game().revealQuota.count);
		assertEquals(4, prefs("hintRev").getInt("v", -1));
		frames(660);	// 9 s of the clock: a star is lost
		assertEquals(2, timeBar().level);
		until(() -> game().currentMode == 151, 300);
		tap(time.leftPanel, 0, 0);
		frames(60);
		assertEquals(3, timeBar().level);
		assertTrue(timeBar().value < 1000);
		assertEquals(4, prefs("hintTim").getInt("v", -1));
		for (int i = 2; i <= 5; i++) {
			until(() -> game().currentMode == 151, 300);
			tap(reveal.leftPanel, 0, 0);
			frames(5);
		}
		until(() -> game().currentMode == 151, 300);
		assertEquals(0, game().revealQuota.count);
		assertEquals(5, puzzle().row);
		tap(reveal.leftPanel, 0, 0);	// none left
		frames(30);
		assertEquals(5, puzzle().row);
		AdStats.statGameTime += 300000;	// five minutes of play later
		frames(2);
		assertEquals(1, game().revealQuota.count);
		assertEquals(1, prefs("hintRev").getInt("v", -1));
		assertEquals(5, game().timeQuota.count);
	}

	@Test
	public void quitRoundByBackKeyOrBackIconCountsABreak() {
		savedBoard(0, new int[] {0, 0, 1}, new int[] {1, 0, 0});
		toGrid();
		enter(0, 0);
		answer(true);
		until(() -> game().currentMode == 151, 600);
		back();
		untilGrid();
		assertEquals(1, prefs("qz_prg20").getInt("lvlBrk", 0));
		assertEquals(1, puzzle().stats.cellAt(0, 0).stars);
		enter(0, 0);
		tap(puzzle().background, 0, 0);
		untilGrid();
		assertEquals(2, prefs("qz_prg20").getInt("lvlBrk", 0));
		assertEquals(2, puzzle().stats.cellAt(0, 0).attempts);
	}

	@Test
	public void leavingTheAppInARoundShowsThePauseAndEndsTheRound() {
		savedBoard(0, new int[] {0, 0, 1}, new int[] {1, 0, 0});
		toGrid();
		enter(0, 0);
		controller.pause();
		assertTrue(puzzle().paused);
		controller.resume();
		untilDialog(7);
		int value = timeBar().value;
		frames(60);
		assertEquals("the clock stands while paused", value, timeBar().value);
		until(() -> game().currentMode != 151, 300);	// the dialog closes itself after 3 s
		untilGrid();
		assertFalse(puzzle().paused);
		assertEquals(1, prefs("qz_prg20").getInt("lvlBrk", 0));
		// a touch closes it at once
		enter(0, 0);
		controller.pause();
		controller.resume();
		Element pauseDialog = untilDialog(7);
		tap(WIDTH / 2f, HEIGHT / 2f);
		assertFalse(pauseDialog.isActive());
		untilGrid();
		assertEquals(2, prefs("qz_prg20").getInt("lvlBrk", 0));
	}

	@Test
	public void playTimeIsKeptAndSavedAndStatsAreReportedEveryMinute() {
		prefs("timer").edit().putLong("statGTm", 50000).putLong("statRTm", 50000).putLong("globTm", 70000).commit();
		savedBoard(1, new int[] {0, 0, 3}, new int[] {1, 0, 0});
		startToMenu();
		assertTrue(AdStats.statGameTime >= 50000);
		frames(640);	// 10 s
		assertTrue(prefs("timer").getLong("statGTm", 0) >= 60000);
		assertTrue(prefs("timer").getLong("globTm", 0) >= 80000);
		assertEquals(1, reports().size());
		assertTrue(reports().get(0).contains("diff=1"));
		assertTrue(reports().get(0).contains("stars=3"));
		frames(3200);	// a minute after the first report
		assertEquals(2, reports().size());
	}

	static List<String> reports() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg.startsWith("Stats:"))
				out.add(item.msg);
		return out;
	}
}
