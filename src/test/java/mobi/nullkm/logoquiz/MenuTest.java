/*
 * Drives the main menu through touches and checks its pages, sound toggle, reset, exit, secret bot
 * panel and about dialog against the saved preferences, the music player and the started
 * activities. The two press helpers wait 30 frames after each tap so that slides and dialogs
 * settle before the next check. Pages sit one screen apart, so taps shift by -transitionOffset;
 * dialog widgets shift by the dialog's bounds.
 */
package mobi.nullkm.logoquiz;

import android.content.Intent;
import android.media.MediaPlayer;

import app.engine.core.audio.SoundBank;
import app.game.screen.MainMenu;
import app.game2.audio.MusicController;
import app.sprite.GLState;
import app.sprite.TextureAtlas;
import app.ui.widget.Actor;
import app.ui.widget.MenuLayout;
import app.ui.widget.TouchItem;

import mobi.nullkm.logoquiz.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 4, 5, 6, 18 and 19: the main menu's pages, sound, reset, exit, the bot panel, about. */
public class MenuTest extends GameTestBase {

	/** Taps a menu button on the page shown and waits out the slide. */
	void press(TouchItem button) {
		// transitionOffset is 0, -WIDTH or WIDTH for the three pages, so subtracting it moves the
		// tap onto the page now shown.
		tap(button, -menu().transitionOffset, 0);
		frames(30);
	}

	/** Taps the back icon, which sits at the top right whatever the page. */
	void backIcon() {
		tap(menu().backButton, 0, 0);
		frames(30);
	}

	/** Taps an action button or item of the open dialog. */
	MenuLayout press(MenuLayout dialog, Actor button, boolean actionButton) {
		// Action buttons are placed relative to the dialog's left and top, while list items use
		// only its top and keep their own x.
		tap(button, actionButton ? dialog.bounds.left : 0, dialog.bounds.top);
		frames(30);
		return dialog;
	}

	@Test
	public void pagesSlideAndGoBack() {
		startToMenu();
		MainMenu menu = menu();
		tap(menu.buttons[0][2], 0, 0);		// Settings
		frames(8);
		// Eight frames into the slide the offset lies strictly between 0 and -WIDTH, so the page
		// is moving and not jumping.
		assertTrue("mid-slide", menu.transitionOffset < 0 && menu.transitionOffset > -WIDTH);
		frames(30);
		assertEquals(1, menu.stage);
		assertEquals(-WIDTH, menu.transitionOffset, 0);
		backIcon();
		assertEquals(0, menu.stage);
		press(menu.buttons[0][1]);			// Play
		assertEquals(2, menu.stage);
		// Play slides the other way, to +WIDTH, while Settings goes to -WIDTH.
		assertEquals(WIDTH, menu.transitionOffset, 0);
		back();
		frames(30);
		assertEquals(0, menu.stage);
		assertEquals(0, menu.transitionOffset, 0);
		assertNull(dialog());
	}

	@Test
	public void soundButtonMutesSavesAndFollowsTheActivity() {
		// Each media source reports a 60-second length, so the shadow player can prepare and play
		// the music.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		startToMenu();
		MediaPlayer music = MusicController.player;
		assertTrue(music.isPlaying());
		press(menu().buttons[0][2]);
		Actor sound = (Actor) menu().buttons[1][0];
		press(sound);
		assertEquals("Sound: OFF", sound.text);
		assertFalse(prefs("settings").getBoolean("sndOk", true));
		assertFalse(music.isPlaying());
		// Played sounds are cleared first, so the check below covers only the back icon's tap.
		shadowOf(SoundBank.pool).clearPlayed();
		backIcon();			// the back icon sounds nothing while muted
		assertFalse(shadowOf(SoundBank.pool).wasResourcePlayed(R.raw.snd5));
		// A pause and resume while muted must not restart the music.
		controller.pause();
		controller.resume();
		assertFalse("muted music stays off", music.isPlaying());
		press(menu().buttons[0][2]);
		press(sound);
		assertEquals("Sound: ON", sound.text);
		assertTrue(prefs("settings").getBoolean("sndOk", false));
		assertTrue(shadowOf(SoundBank.pool).wasResourcePlayed(R.raw.snd0));
		assertTrue(music.isPlaying());
		controller.pause();
		assertFalse(music.isPlaying());
		controller.resume();
		assertTrue(music.isPlaying());
	}

	@Test
	public void resetAsksFirstAndClearsTheProgress() {
		savedBoard(1, new int[] {0, 0, 3}, new int[] {0, 1, 0});	// 1.1 won with three stars, 1.2 open, Easy
		startToMenu();
		press(menu().buttons[0][2]);
		Actor reset = (Actor) menu().buttons[1][2];
		press(reset);
		// The reset question is asked before anything is cleared; Cancel leaves the saved
		// difficulty 1.
		MenuLayout ask = (MenuLayout) untilDialog(1);
		press(ask, ask.rightWidget, true);	// Cancel
		assertNull(dialog());
		assertEquals(1, prefs("qz_prg20").getInt("diff", -1));
		press(reset);
		ask = (MenuLayout) untilDialog(1);
		press(ask, ask.leftWidget, true);	// Yes
		// After Yes the difficulty is -1 and one record remains with no stars, so the saved board
		// is reset rather than removed.
		assertEquals(-1, prefs("qz_prg20").getInt("diff", 0));
		assertEquals(1, prefs("qz_prg20").getInt("recs_num", 0));
		assertEquals(0, prefs("qz_prg20").getInt("rec0_star", -1));
		assertTrue(game().gameState.stats.firstRun);
		assertTrue("the continue card goes", menu().buttons[2][1].idle);
	}

	@Test
	public void resetIsOnlyEnabledWithASavedGame() {
		startToMenu();
		press(menu().buttons[0][2]);
		Actor reset = (Actor) menu().buttons[1][2];
		// Without a saved game the button is shown but disabled, and tapping it opens nothing.
		assertFalse(reset.idle);
		assertFalse(reset.enabled);
		press(reset);
		assertNull("nothing to reset", dialog());
		// a new game, a won level, back to the menu: the button is enabled
		backIcon();
		press(menu().buttons[0][1]);
		press(menu().buttons[2][0]);
		MenuLayout levels = (MenuLayout) untilDialog(20);
		press(levels, levels.findSpriteItem(4).widget, false);
		until(() -> game().currentMode == 21, 300);
		// The first cell gets three stars and is saved, so the menu finds a saved game once the
		// round is left.
		game().gameState.stats.cellAt(0, 0).set(true, 3, 0);
		game().gameState.stats.save();
		frames(60);
		back();
		until(() -> game().currentMode == 5, 300);
		assertTrue(reset.enabled);
	}

	@Test
	public void exitAsksFirst() {
		startToMenu();
		press(menu().buttons[0][3]);
		MenuLayout ask = (MenuLayout) untilDialog(5);
		press(ask, ask.leftWidget, true);	// No
		assertNull(dialog());
		back();								// on the centre page: the same question
		ask = (MenuLayout) untilDialog(5);
		// The current security manager, atlas table and count are kept so they can be restored
		// after the exit is caught.
		SecurityManager keep = System.getSecurityManager();
		TextureAtlas[] textures = GLState.atlases;
		int textureCount = GLState.atlasCount;
		// checkPermission allows everything, so the test can still restore the manager, while
		// checkExit turns System.exit into a SecurityException carrying its status.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(java.security.Permission p) {}
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			press(ask, ask.rightWidget, true);	// Yes
			fail("the process goes on");
		} catch (SecurityException e) {
			// Yes ends the process with status 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(keep);
			GLState.atlases = textures;			// the exit let them go; the next test in this JVM uses them
			GLState.atlasCount = textureCount;
		}
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void secretCodeOpensTheBotPanelAndTheBotPlays() {
		startToMenu();
		press(menu().buttons[0][2]);
		Actor[] corners = menu().levelButtons;	// top left, top right, bottom left, bottom right
		// Corner taps use the Settings page's WIDTH offset; this order does not match the code, so
		// no dialog opens.
		for (int i : new int[] {0, 1, 2, 0, 3})
			tap(corners[i], WIDTH, 0);
		frames(30);
		assertNull("a wrong code opens nothing", dialog());
		// Only this order opens the panel.
		for (int i : new int[] {1, 0, 2, 0, 3})
			tap(corners[i], WIDTH, 0);
		MenuLayout panel = (MenuLayout) untilDialog(8);
		press(panel, panel.findSpriteItem(5).widget, false);	// All
		// All sets the game's pendingStep to 2.
		assertEquals(2, game().pendingStep);
		back();
		frames(30);
		press(menu().buttons[0][1]);
		press(menu().buttons[2][0]);
		MenuLayout levels = (MenuLayout) untilDialog(20);
		press(levels, levels.findSpriteItem(4).widget, false);
		// the bot opens level 1.1 on the grid and answers its first question
		until(() -> game().gameState.board != null && game().gameState.row > 0, 1000);
	}

	@Test
	public void logoGlowOpensAboutWithTheStorePage() {
		startToMenu();
		// The logo panel takes taps only once its glow has reached the corner.
		until(() -> game().logoIntro.logoPanel.interactive, 100);	// the glow has reached its corner
		tap(game().logoIntro.logoPanel, 0, 0);
		MenuLayout about = (MenuLayout) untilDialog(11);
		press(about, about.rightWidget, true);	// Close
		assertNull(dialog());
		tap(game().logoIntro.logoPanel, 0, 0);
		about = (MenuLayout) untilDialog(11);
		press(about, about.leftWidget, true);	// Continue
		// Continue starts a view intent for the store's developer page.
		Intent store = shadowOf(controller.get()).getNextStartedActivity();
		assertNotNull(store);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/dev"));
	}
}
