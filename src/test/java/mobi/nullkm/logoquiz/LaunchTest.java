/*
 * Checks how a launch carrying a sibling game's extras sets the install id, sound and first
 * screen, that recreating the activity keeps the running game, and that a failed round is sent to
 * ACRA as a silent report. sibling builds the launch intent, and the tests start it with or
 * without a stored id, sound setting and saved board.
 */
package mobi.nullkm.logoquiz;

import android.content.Intent;

import app.game.Mark;
import app.game.screen.GameScreen;
import app.game.screen.PuzzleScene;
import app.prefs.AppSettings;
import app.quiz.view.LogoIntro;
import app.ui.widget.Actor;

import mobi.teldebex.gamelib.GLView;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 21 and 22: a launch from a sibling game; crash reports and a configuration change. */
public class LaunchTest extends GameTestBase {

	/**
	 * instId2 and sndOk are the extras a sibling launch carries; sound is given as the strings "0"
	 * or "1".
	 */
	static Intent sibling(String installId, String sound) {
		return new Intent().putExtra("instId2", installId).putExtra("sndOk", sound);
	}

	@Test
	public void siblingLaunchSkipsTheIntroAndTakesTheSound() {
		prefs("ads").edit().putInt("UAA", 25).commit();
		// A saved board at difficulty 2 with one record makes the launch go to the grid rather
		// than stop at the menu.
		prefs("qz_prg20").edit().putInt("diff", 2).putInt("recs_num", 1).commit();
		// The padded id checks that the surrounding spaces are trimmed before it is stored.
		start(sibling(" sib-7 ", "0"));
		until(() -> game() != null && game().currentMode == 21, 300);	// straight to the level grid
		assertEquals("no logo intro", -1, game().logoIntro.logoTexture);
		assertEquals("an intro without the logo goes on to the glow", 1, new LogoIntro(game(), WIDTH, HEIGHT, WIDTH / 2).update(16));
		assertFalse(AppSettings.soundOn);
		assertFalse(prefs("settings").getBoolean("sndOk", true));
		assertEquals("sib-7", prefs("stats").getString("instId2", null));
	}

	@Test
	public void siblingLaunchKeepsTheStoredIdAndWithoutAGameShowsTheMenu() {
		prefs("ads").edit().putInt("UAA", 25).commit();
		// An id already stored wins over the sibling's, but the sibling's sound flag still
		// overrides the stored false.
		prefs("stats").edit().putString("instId2", "mine").commit();
		prefs("settings").edit().putBoolean("sndOk", false).commit();
		start(sibling("theirs", "1"));
		until(() -> game() != null && game().currentMode == 5, 300);
		assertEquals("mine", AppSettings.installId);
		assertTrue(AppSettings.soundOn);
		assertEquals(0, game().levelController.stage);
	}

	@Test
	public void configurationChangeKeepsTheGameAndItsEglContext() {
		startToMenu();
		GameScreen game = game();
		tap(game.levelController.buttons[0][2], 0, 0);
		frames(30);
		GLView before = GLView.instance;
		// recreate builds a new activity and view; the renderer from start still belongs to the
		// old view, so a new one is made from GLView.instance below.
		controller.recreate();
		// the old view saw the change, so its context factory parks the EGL context for the new one
		assertTrue(before.changingConfigs);
		renderer = GLView.instance.new GameRenderer();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
		frames(10);
		assertSame("the game goes on", game, game());
		assertEquals(5, game.currentMode);
		// The Settings page chosen before the change is still shown, so its sound button is tapped
		// at a one-screen x offset.
		assertEquals(1, game.levelController.stage);
		Actor sound = (Actor) game.levelController.buttons[1][0];
		tap(sound, WIDTH, 0);
		assertFalse(AppSettings.soundOn);
	}

	@Test
	public void crashReportsReachAcraSilently() {
		prefs("stats").edit().putString("instId2", "id-9").commit();
		startToMenu();
		assertEquals("id-9", ACRA.getErrorReporter().getCustomData("instId2"));
		// a round whose answers miss the right one: reported, not thrown
		PuzzleScene round = game().gameState;
		// Every button's tag is set to -1, so none matches the right answer and findCorrectButton
		// finds nothing.
		round.board = Mark.chooseSets(0, 0, 4);
		round.row = 0;
		round.colorCount = 4;
		round.buttons = new Actor[4];
		for (int i = 0; i < 4; i++) {
			round.buttons[i] = Actor.create(game(), 10, 10, 0);
			round.buttons[i].tag = -1;
		}
		assertNull(round.findCorrectButton());
		// The failure is only visible in ACRA's log as a silent report, because findCorrectButton
		// returns null rather than throwing.
		assertTrue(ShadowLog.getLogsForTag("ACRA").stream().anyMatch(l -> l.msg.contains("IS_SILENT")));
	}
}
