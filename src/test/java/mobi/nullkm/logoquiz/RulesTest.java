/*
 * Tests for the game's building blocks, made directly in a running game rather than reached by
 * taps: board saving and unlocking, hint quotas, answer sets, touch items, the dialog queue, the
 * snapping scroller and tweens. Every test first starts the game to the menu (one after writing a
 * saved board), so objects that read preferences or the play clock find them in place. Several
 * rules live in static fields such as GameBoard.difficulty, Mark.levelCount, AdStats.statGameTime
 * and TouchItem.activeItem, which the tests set directly; Mark.levelCount is put back at the end
 * of its test.
 */
package mobi.nullkm.logoquiz;

import android.graphics.RectF;
import android.view.MotionEvent;

import app.ads.AdStats;
import app.animation.interpolator.AnimationSet;
import app.animation.interpolator.KeyframeAnimator;
import app.animation.interpolator.TweenSegment;
import app.game.GameBoard;
import app.game.Mark;
import app.game.screen.MainMenu;
import app.prefs.Quota;
import app.quiz.QuizScreen;
import app.ui.widget.Actor;
import app.ui.widget.MenuLayout;
import app.ui.widget.ScrollContainer;
import app.ui.widget.SnapScroller;
import app.ui.widget.TouchItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on in the game's data and widgets: the board's saving and unlocking, hint
 * quotas, answer sets, the touch item's states, the dialog queue, the grid's snapping scroller and
 * the tweens.
 */
public class RulesTest extends GameTestBase {

	@Test
	public void boardSavesItsCellsAndOpensCellsAndPacksByStarsAndDifficulty() {
		startToMenu();
		GameBoard board = new GameBoard();
		assertTrue(board.firstRun);
		// Restarting at difficulty 4 leaves only (0, 0) open, which is why the save below stores
		// no win count.
		board.restart(4);
		board.levelLevelWins = 9;
		board.save();	// only (0, 0) open, with no stars: nothing is stored
		assertEquals(0, prefs("qz_prg20").getInt("lvlWin", 0));
		board.cellAt(0, 0).set(true, 2, 1234L);
		board.levelLevelWins = 5;
		// No explicit save follows, yet the fresh board below reads the 5 wins and the opened (1,
		// 0), so opening a cell writes the board.
		board.openCell(1, 0);
		// A new board reloads everything from the preferences; firstRun is now false because
		// records exist.
		board = new GameBoard();
		assertFalse(board.firstRun);
		assertEquals(4, GameBoard.difficulty);
		assertEquals(2, board.cellAt(0, 0).stars);
		assertEquals(1234L, board.cellAt(0, 0).timeCharge);
		assertTrue(board.cellAt(1, 0).opened);
		assertEquals(5, board.levelLevelWins);
		// the next pack opens at its threshold, 48 stars at very hard
		List<int[]> cells = new ArrayList<>();
		// Sixteen cells of the first four rows, all with 3 stars except (3, 3), the only one where
		// x + y is 6, with 2: 15 × 3 + 2 = 47 stars, one short of the threshold.
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 4; x++)
				cells.add(new int[] {x, y, x + y == 6 ? 2 : 3});
		savedBoard(4, cells.toArray(new int[0][]));
		board = new GameBoard();
		assertEquals(47, board.totalStars);
		assertFalse(board.cellAt(0, 4).opened);
		// Index 15 is (3, 3), since y * 4 + x = 15; raising it to 3 stars makes 48, which opens
		// the first cell of the next pack.
		cells.get(15)[2] = 3;
		savedBoard(4, cells.toArray(new int[0][]));
		board = new GameBoard();
		assertTrue(board.cellAt(0, 4).opened);
		assertFalse(board.cellAt(1, 4).opened);
		// At difficulty 4 the level boundary sits exactly between 47 and 48 stars.
		assertEquals(0, GameBoard.levelForScore(47));
		assertEquals(1, GameBoard.levelForScore(48));
		// records are read up to the first incomplete one; a cell opens behind left and upper cells with stars
		savedBoard(4, cells.subList(0, 3).toArray(new int[0][]));
		prefs("qz_prg20").edit().remove("rec2_star").commit();
		board = new GameBoard();
		assertEquals(6, board.totalStars);
		assertFalse(board.cellAt(3, 0).opened);
		assertTrue("(2, 0) opens behind (1, 0)", board.cellAt(2, 0).opened);
		assertTrue("(0, 1) opens below (0, 0)", board.cellAt(0, 1).opened);
		// (1, 1) has stars above it in (1, 0) but none to its left in (0, 1), so it stays closed.
		assertFalse(board.cellAt(1, 1).opened);
		GameBoard.difficulty = 0;
		// Any score past the last threshold maps to the last level.
		assertEquals(GameBoard.levels - 1, GameBoard.levelForScore(1000));
		// ten rows make packs of four, four and two; the short last pack opens at easy's 24 stars
		int rows = Mark.levelCount;
		// The row count is static and shared by every later test, so it must be restored at the
		// end of this test.
		Mark.levelCount = 10;
		savedBoard(0, cells.toArray(new int[0][]));
		board = new GameBoard();
		assertTrue(board.cellAt(0, 8).opened);
		assertFalse(board.cellAt(0, 9).opened);
		Mark.levelCount = rows;
	}

	@Test
	public void hintQuotasRefillOneWindowAFrameUpToTheLimitAndSpendingStartsTheWindow() {
		startToMenu();
		// The stored quota holds 1 hint with its window starting at 10000 ms of play time; 160000
		// ms is 150 s later, which the new quota reports as elapsed.
		prefs("quota").edit().putInt("v", 1).putLong("t", 10000).commit();
		AdStats.statGameTime = 160000;	// two and a half windows of 60 s later
		Quota quota = new Quota(3, 60, "quota");
		assertEquals(1, quota.count);
		assertEquals(150, quota.elapsed);
		// One frame grants one window's refill: count 1 → 2 and the stored start moves by one 60 s
		// window, 10000 → 70000.
		quota.advance(16);
		assertEquals(2, quota.count);
		assertEquals(70000, prefs("quota").getLong("t", 0));
		assertEquals(2, prefs("quota").getInt("v", 0));
		quota.advance(16);
		assertEquals(3, quota.count);
		// Ten more minutes of play still refill only to the limit of 3.
		AdStats.statGameTime += 600000;
		quota.advance(16);
		assertEquals(3, quota.count);
		// spending from full starts the window; spending again keeps it
		Quota reveal = game().revealQuota;
		reveal.count = reveal.limit;
		// Spending from a full quota starts the refill window at the current play time; the second
		// spend, 100 s later, leaves that start as it was.
		assertTrue(game().rightSprite.tryUseMove(true));
		assertEquals(AdStats.statGameTime, reveal.windowStart);
		long started = reveal.windowStart;
		AdStats.statGameTime += 100000;
		assertTrue(game().rightSprite.tryUseMove(true));
		assertEquals(started, reveal.windowStart);
		assertEquals(reveal.limit - 2, prefs("hintRev").getInt("v", -1));
		assertEquals(started, prefs("hintRev").getLong("t", -1));
	}

	@Test
	public void answerSetsPutTheLogoFirstAndDrawDistinctAnswersOfTheGameType() {
		startToMenu();
		for (int type = 0; type < 4; type++) {
			// The image game type is asked at level 1, since its wrong answers may come from the
			// level or any before it.
			int level = type == 2 ? 1 : 0;
			int answers = GameBoard.rowCounts[type];
			Mark[][] sets = Mark.chooseSets(type, level, answers);
			Set<Mark> asked = new HashSet<>();
			for (Mark[] set : sets) {
				// The first entry of each set is the logo asked; the set must hold as many
				// distinct logos as the type has answer buttons.
				asked.add(set[0]);
				assertEquals(answers, new HashSet<>(Arrays.asList(set)).size());
				Set<String> lands = new HashSet<>();
				for (Mark m : set) {
					assertNotNull(m.land);
					if (type < 2)
						assertEquals(level, m.level);
					if (type == 2)
						assertTrue(m.level <= level);
					// The country game needs a different land on every button, otherwise two
					// buttons would show the same answer.
					if (type == 3)
						assertTrue(lands.add(m.land));
				}
			}
			// One set is dealt for each logo of the level, none twice and none missing.
			assertEquals("each logo of the level once", new HashSet<>(Mark.levels[level]), asked);
		}
	}

	@Test
	public void touchItemsTakePressesOnlyWhenActiveAndFireOnReleaseWhereverItEnds() {
		startToMenu();
		List<TouchItem> fired = new ArrayList<>();
		TouchItem item = new TouchItem(100, 50, true, false, (source, event) -> fired.add(source)) {
			@Override public void setPosition(float x, float y) {}
		};
		TouchItem other = new TouchItem(100, 50, true, false, (source, event) -> fired.add(source)) {
			@Override public void setPosition(float x, float y) {}
		};
		// An item that was never shown refuses presses.
		assertFalse("idle", item.dispatchTouch(MotionEvent.ACTION_DOWN, 10, 10));
		item.startRelease();
		assertEquals("nothing to release", -1, item.pendingState);
		// The other item is pressed too, so that it can later take the touch from this one.
		item.startPress();
		other.startPress();
		item.updateAnimation(16);
		assertEquals(20, item.state);
		// In state 20, while still animating in, the item refuses presses; only after the further
		// 400 ms and a frame does it become interactive.
		assertFalse("pressing", item.dispatchTouch(MotionEvent.ACTION_DOWN, 10, 10));
		item.updateAnimation(400);
		assertEquals(20, item.state);
		item.updateAnimation(16);
		other.updateAnimation(16);
		other.updateAnimation(400);
		other.updateAnimation(16);
		assertTrue(item.interactive);
		// The hit box runs from 0 up to but not including the width and height, so (99, 49) hits
		// and x 100 misses.
		assertFalse("x == width is outside", item.dispatchTouch(MotionEvent.ACTION_DOWN, 100, 10));
		assertTrue(item.dispatchTouch(MotionEvent.ACTION_DOWN, 99, 49));
		assertSame(item, TouchItem.activeItem);
		// The release fires even far outside the item, because the item holds the touch from its
		// press.
		assertTrue("a release outside fires", item.dispatchTouch(MotionEvent.ACTION_UP, 500, 500));
		assertEquals(Arrays.asList(item), fired);
		assertNull(TouchItem.activeItem);
		// a press on another item takes over: the first one's release does nothing
		item.dispatchTouch(MotionEvent.ACTION_DOWN, 10, 10);
		other.dispatchTouch(MotionEvent.ACTION_DOWN, 10, 10);
		assertFalse(item.dispatchTouch(MotionEvent.ACTION_UP, 10, 10));
		assertEquals(1, fired.size());
		// releasing, then pressed again half way
		item.startRelease();
		item.updateAnimation(16);
		assertEquals(40, item.state);
		assertFalse(item.interactive);
		item.updateAnimation(200);
		// A press 200 ms into the release restarts the press from its beginning, with no release
		// left pending, so its animation value is back under half.
		item.startPress();
		item.updateAnimation(16);
		assertEquals(20, item.state);
		assertEquals("the press plays from its start", -1, item.pendingState);
		assertTrue(item.showAnim.getValue(0) < 0.5f);
		item.startRelease();
		item.updateAnimation(16);
		item.updateAnimation(500);
		item.updateAnimation(16);
		assertTrue(item.idle);
		// a drag-capturing item lets go at its release, so a later release elsewhere fires nothing
		TouchItem dragged = new TouchItem(100, 50, true, true, (source, event) -> fired.add(source)) {
			@Override public void setPosition(float x, float y) {}
		};
		dragged.startPress();
		dragged.updateAnimation(16);
		dragged.updateAnimation(400);
		dragged.updateAnimation(16);
		assertTrue(dragged.dispatchTouch(MotionEvent.ACTION_DOWN, 10, 10));
		assertTrue(dragged.dispatchTouch(MotionEvent.ACTION_UP, 10, 10));
		assertFalse(dragged.dispatchTouch(MotionEvent.ACTION_UP, 500, 500));
		assertEquals(2, fired.size());
	}

	@Test
	public void dialogsQueueOnePerTypeInTheOrderAdded() {
		startToMenu();
		// Two dialogs share type 3; adding the third while the first of that type is queued drops
		// it, leaving two elements.
		MenuLayout first = new MenuLayout(3), second = new MenuLayout(9), again = new MenuLayout(3);
		for (MenuLayout dialog : new MenuLayout[] {first, second, again}) {
			dialog.addLabelScaled("Note", 6.0f, -1);
			dialog.setLeftLabel("OK");
			game().sceneManager.add(dialog);
		}
		assertEquals(2, game().sceneManager.elements.size());
		assertSame(first, dialog());
		// An added dialog takes the manager's listener and default palette.
		assertSame(game().sceneManager.listener, first.listener);
		assertSame(game().sceneManager.defaultPalette, first.palette);
		untilDialog(3);
		tap(first.leftWidget, first.bounds.left, first.bounds.top);
		until(() -> dialog() == second && second.isActive(), 300);
		tap(second.leftWidget, second.bounds.left, second.bounds.top);
		until(() -> dialog() == null, 300);
		frames(30);
		assertNull("the second of a type was dropped", dialog());
	}

	@Test
	public void gridScrollerSnapsToTheNearestStopAndBackInsideItsBounds() {
		startToMenu();
		// Stops of 700, 0 and 300 over 1400 px of content, shown in a view 800 px high (y 100 to
		// 900).
		SnapScroller scroller = new SnapScroller(1400, new ArrayList<>(Arrays.asList(700f, 0f, 300f)),
				new RectF(0, 100, 400, 900), false);
		assertFalse("a press outside", scroller.onTouchEvent(MotionEvent.ACTION_DOWN, 10, 50));
		// Pairs of {position the drag reaches, position it settles at}: -420 is 120 from -300 and
		// settles there; -470 is 130 from -600 and 170 from -300, so it goes to -600; -900 goes
		// back to -600 and 250 back to 0.
		float[][] drags = {{-420, -300}, {-470, -600}, {-900, -600}, {250, 0}, {-100, 0}};
		for (float[] drag : drags) {
			float from = scroller.position;
			assertTrue(scroller.onTouchEvent(MotionEvent.ACTION_DOWN, 10, 800));
			// The finger moves by the position change it wants, so the scroller follows it 1:1;
			// the half-way move gives the drag an intermediate step.
			scroller.onTouchEvent(MotionEvent.ACTION_MOVE, 10, 800 + (drag[0] - from) / 2);
			scroller.onTouchEvent(MotionEvent.ACTION_MOVE, 10, 800 + drag[0] - from);	// outside still counts
			scroller.onTouchEvent(MotionEvent.ACTION_UP, 10, 800 + drag[0] - from);
			assertEquals(drag[0], scroller.position, 0.01f);
			// Two steps, 500 ms in total, finish the snap animation and clear it.
			scroller.stepAnimation(200);
			scroller.stepAnimation(300);
			assertEquals("dragged to " + drag[0], drag[1], scroller.position, 0.01f);
			assertNull(scroller.animation);
		}
		// An index past the three stops still ends at -600.
		assertEquals(-600, scroller.snapTo(9).position, 0);
		// content wider than the view scrolls across, stopping at the items' x points
		ScrollContainer wide = new ScrollContainer(new RectF(0, 0, 400, 400));
		wide.addItem(Actor.create(game(), 10, 10, 0), 300, 0, 300f, null);
		wide.contentWidth = 1000;
		wide.layout();
		// An item at x 300 in 1000 px of content gives its stop at -300 on the horizontal bar.
		assertEquals(-300, wide.horizontalBar.snapTo(0).position, 0);
	}

	@Test
	public void aGridCellOpensOnATapButNotAtTheEndOfADrag() {
		savedBoard(0, new int[] {0, 0, 3}, new int[] {1, 0, 0});
		startToMenu();
		MainMenu menu = game().levelController;
		tap(menu.buttons[0][1], 0, 0);		// Play
		until(() -> menu.transition == null && menu.buttons[2][1].interactive, 300);
		tap(menu.buttons[2][1], -menu.transitionOffset, 0);	// Continue
		QuizScreen grid = game().gameState.inputHandler;
		until(() -> game().currentMode == 21 && grid.isFinished(true), 600);
		TouchItem cell = grid.cells[1][0];
		// The cell's centre on screen: the grid's corner, plus its scroll offset, plus the cell's
		// offset, plus half the cell.
		float x = grid.grid.boundsLeft + grid.grid.offsetX + cell.offset.x + cell.width / 2;
		float y = grid.grid.boundsTop + grid.grid.offsetY + cell.offset.y + cell.height / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		// A 60 px drag starting on the cell must scroll, not enter it, so the mode stays at the
		// grid's 21.
		touch(MotionEvent.ACTION_MOVE, x, y - 60);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y - 60);
		frames(60);
		assertEquals(21, game().currentMode);
		assertEquals("resting on a stop", 0, grid.grid.verticalBar.nearestStop(grid.grid.offsetY), 0.5f);
		tap(cell, grid.grid.boundsLeft + grid.grid.offsetX, grid.grid.boundsTop + grid.grid.offsetY);
		until(() -> game().currentMode == 151, 600);
	}

	@Test
	public void tweensReachTheirEndValuesReverseLoopAndChain() {
		startToMenu();
		TweenSegment slide = new TweenSegment(0, 100, 400, 0);
		// 100 ms of 400 is a quarter of the way from 0 to 100; a total of 450 ms passes the end,
		// stops at 100 and ends the run.
		assertEquals(25, slide.advance(100), 0.01f);
		assertEquals(100, slide.advance(350), 0);
		assertFalse(slide.running);
		slide.setReversed(true);
		slide.reset();
		// Reversed and reset, the same 100 ms count down from 100 to 75.
		assertEquals(75, slide.advance(100), 0.01f);
		assertEquals(0, slide.advance(400), 0);
		assertFalse(slide.running);
		TweenSegment delayed = new TweenSegment(0, 100, 400, 0);
		delayed.setDelay(50);
		assertEquals(0, delayed.advance(40), 0);
		// The first 50 ms are delay; at 90 ms, 40 ms into the 400 ms tween, the value is 10.
		assertEquals(10, delayed.advance(50), 0.01f);
		TweenSegment loop = new TweenSegment(0, 100, 400, true);
		// A loop wraps 500 ms to 100 ms into the next cycle, giving 25, and keeps running.
		assertEquals(25, loop.advance(500), 0.01f);
		assertTrue(loop.running);
		TweenSegment pingPong = new TweenSegment(0, 100, 400, 0).setReverses(true);
		// A ping-pong tween runs forward for 400 ms and back for 100, giving 75.
		assertEquals(75, pingPong.advance(500), 0.01f);
		// keyframes hand the time left over to the next segment
		KeyframeAnimator keys = new KeyframeAnimator(new float[] {0, 10, 30}, new int[] {100, 200}, false);
		// 150 ms finishes the first 100 ms segment and is 50 ms into the second one, which runs
		// from 10 to 30 over 200 ms: 10 + 20 × 50/200 = 15.
		assertEquals(15, keys.advance(150), 0.01f);
		assertEquals(30, keys.advance(200), 0);
		assertFalse(keys.running);
		KeyframeAnimator pulse = new KeyframeAnimator(new float[] {0, 10, 0}, 200, true);
		assertEquals(5, pulse.advance(250), 0.01f);
		assertTrue(pulse.running);
		// a set ends when each of its animators ends
		AnimationSet set = new AnimationSet().setAnimator(0, new TweenSegment(1, 2, 100, 0)).setAnimator(3, new TweenSegment(0, 5, 300, 0));
		// After 200 ms the 100 ms animator is done at 2 but the 300 ms one is not, so the set has
		// not finished; the next 200 ms finishes it.
		assertFalse(set.advance(200));
		assertEquals(2, set.getValue(0), 0);
		assertEquals(255, set.getValue(4), 0);
		assertTrue(set.advance(200));
		// Resetting the set puts every animator back to its start value and clears finished.
		set.reset();
		assertEquals(1, set.getValue(0), 0);
		assertFalse(set.finished);
	}
}
