package mobi.nullkm.logoquiz;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.game.screen.GameScreen;
import app.game.screen.MainMenu;
import app.ui.widget.Element;
import app.ui.widget.TouchItem;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import mobi.teldebex.gamelib.GLView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game as the program joins it (MainActivity in Robolectric, one renderer on a 720x1280
 * surface, a frame each 16 ms) and drives it with touches and keys. Each test class runs in its own
 * JVM (pom), since the game keeps its state in statics.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected static final int WIDTH = 720, HEIGHT = 1280;
	protected ActivityController<MainActivity> controller;
	protected GLView.GameRenderer renderer;

	@Before
	public void screenSize() {
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-port-xhdpi");
		GLView.gameState = null;
	}

	/** Starts the activity with the intent's extras and hands the renderer its surface. */
	protected void start(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		renderer = GLView.instance.new GameRenderer();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
	}

	/** Starts with the age already given (so no age gate) and runs until the main menu is idle. */
	protected void startToMenu() {
		prefs("ads").edit().putInt("UAA", 25).commit();
		start(new Intent());
		until(() -> game() != null && game().currentMode == 5, 1000);
		frames(30);
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static android.content.SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, 0);
	}

	protected static GameScreen game() {
		return (GameScreen) GLView.gameState;
	}

	protected static MainMenu menu() {
		return game().levelController;
	}

	/** Saves a board as the game stores it, in place of any saved before: the difficulty and cells {x, y, stars}. */
	protected static void savedBoard(int difficulty, int[]... cells) {
		android.content.SharedPreferences.Editor e = prefs("qz_prg20").edit().clear().putInt("diff", difficulty)
				.putInt("recs_num", cells.length);
		for (int i = 0; i < cells.length; i++)
			e.putInt("rec" + i + "_lX", cells[i][0]).putInt("rec" + i + "_lY", cells[i][1]).putInt("rec" + i + "_star", cells[i][2]);
		e.commit();
	}

	protected static Element dialog() {
		return game().sceneManager.current;
	}

	protected void frames(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			renderer.onDrawFrame(null);
		}
	}

	protected void until(BooleanSupplier condition, int maxFrames) {
		for (int i = 0; i < maxFrames && !condition.getAsBoolean(); i++)
			frames(1);
		assertTrue("condition not reached in " + maxFrames + " frames", condition.getAsBoolean());
	}

	/** Runs until an open dialog of the type takes input. */
	protected Element untilDialog(int type) {
		until(() -> dialog() != null && dialog().type == type && dialog().isActive(), 300);
		return dialog();
	}

	protected void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		GLView.instance.onTouchEvent(e);
		e.recycle();
	}

	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	/** Taps the middle of an item that is drawn at (dx, dy) plus its offset. */
	protected void tap(TouchItem item, float dx, float dy) {
		tap(dx + item.offset.x + item.width / 2, dy + item.offset.y + item.height / 2);
	}

	/** Taps a main menu item once its page has settled (the pages lie one screen apart), then waits out the slide. */
	protected void tapMenu(TouchItem item) {
		until(() -> menu().transition == null && item.interactive, 300);
		tap(item, -menu().transitionOffset, 0);
		until(() -> menu().transition == null, 300);
	}

	protected void back() {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(2);
	}
}
