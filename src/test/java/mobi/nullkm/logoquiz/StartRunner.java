package mobi.nullkm.logoquiz;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.ads.HttpRequestTask;
import app.engine.core.audio.SoundBank;
import app.game.Mark;
import app.game.screen.GameScreen;
import app.game2.Screen;
import app.game2.audio.MusicController;
import app.sprite.GLState;
import app.sprite.TextureAtlas;
import app.text.TextLabel;
import app.ui.widget.Element;
import app.ui.widget.ViewManager;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mobi.teldebex.gamelib.FrameLog;
import mobi.teldebex.gamelib.GLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README): Robolectric hosts MainActivity and this runner does the GL thread's
 * part, one GameRenderer that gets the surface and a frame each 16 ms of the clock. It reads the
 * player's input from the script named by -Dscript and prints what the player would see.
 * <p>
 * Script lines: {@code size W H}, {@code start [key=value ...]} (intent extras), {@code frames N},
 * {@code wait MS}, {@code tap X Y}, {@code tap "text"} (the centre of a text on screen), {@code answer
 * [wrong]} (once the answers are dealt, taps the one that names the logo on screen, or one that doesn't),
 * {@code drag X1 Y1 X2 Y2 [MS]}, {@code back}, {@code pause}, {@code resume}, {@code recreate} (a configuration
 * change), {@code show} (the texts on screen with their boxes), {@code install PACKAGE} (another game is
 * installed on the device), {@code echo ...}; # starts a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {
	static final int FRAME_MS = 16;
	static final String[] MODES = new String[200];
	static {
		MODES[0] = "intro set-up"; MODES[1] = "logo intro"; MODES[2] = "loading"; MODES[3] = "start-up (age gate, ads)";
		MODES[4] = "main menu appears"; MODES[5] = "main menu"; MODES[6] = "main menu leaves";
		MODES[20] = "level grid appears"; MODES[21] = "level grid"; MODES[22] = "level grid leaves";
		MODES[50] = "question dealt"; MODES[151] = "round"; MODES[52] = "round quit"; MODES[53] = "round ends";
		MODES[54] = "next question";
	}

	/** Thrown instead of letting System.exit end the test JVM. */
	static final class ExitTrap extends SecurityException {
		final int status;
		ExitTrap(int status) { super("exit " + status); this.status = status; }
	}

	ActivityController<MainActivity> controller;
	GLView.GameRenderer renderer;
	int width = 720, height = 1280;
	List<String[]> screen = new ArrayList<>();	// last frame's texts: {text, left, top, right, bottom}
	Mark logo, asked;	// the logo the last frame showed (its placeholder picture shows its name); the one answered
	List<String> tried = new ArrayList<>();	// wrong answers given to it
	int lastMode = -2;
	Element lastDialog;
	boolean dialogShown, finishing, exited, paused, musicPlaying;
	String banner = "";

	@Test
	public void run() throws Exception {
		String path = System.getProperty("script");
		if (path == null || path.isEmpty())
			throw new IllegalArgumentException("give the script: -Dscript=FILE");
		ShadowLog.stream = new PrintStream(System.out, true) {
			@Override public void println(String line) { super.println("  log " + line); }
		};
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(java.security.Permission p) {}
			@Override public void checkExit(int status) { throw new ExitTrap(status); }
		});
		try {
			for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				System.out.println("> " + line);
				try {
					command(line);
				} catch (ExitTrap e) {
					System.out.println("= the process exits (System.exit(" + e.status + "))");
					exited = true;
				}
				if (exited)
					break;
			}
		} finally {
			System.setSecurityManager(null);
			printPreferences();
		}
	}

	void command(String line) throws Exception {
		List<String> w = words(line);
		String verb = w.get(0);
		if (verb.equals("size")) {
			width = Integer.parseInt(w.get(1));
			height = Integer.parseInt(w.get(2));
			return;
		}
		if (verb.equals("echo")) {
			return;
		}
		if (verb.equals("install")) {
			install(w.get(1));
			return;
		}
		if (controller == null)
			start(verb.equals("start") ? w.subList(1, w.size()) : new ArrayList<>());
		switch (verb) {
			case "start": break;
			case "frames": frames(Integer.parseInt(w.get(1))); break;
			case "wait": frames((Integer.parseInt(w.get(1)) + FRAME_MS - 1) / FRAME_MS); break;
			case "tap":
				tap(w.size() == 2 ? find(w.get(1)) : new float[] {Float.parseFloat(w.get(1)), Float.parseFloat(w.get(2))});
				break;
			case "answer": {
				for (int i = 0; i < 600 && ((GameScreen) GLView.gameState).currentMode != 151; i++)
					frames(1);	// the player waits for the answers to be dealt
				tap(answer(w.size() > 1));
				break;
			}
			case "drag": {
				float x1 = Float.parseFloat(w.get(1)), y1 = Float.parseFloat(w.get(2));
				float x2 = Float.parseFloat(w.get(3)), y2 = Float.parseFloat(w.get(4));
				int steps = Math.max(1, (w.size() > 5 ? Integer.parseInt(w.get(5)) : 200) / FRAME_MS);
				touch(MotionEvent.ACTION_DOWN, x1, y1);
				for (int i = 1; i <= steps; i++) {
					frames(1);
					touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
				}
				touch(MotionEvent.ACTION_UP, x2, y2);
				frames(3);
				break;
			}
			case "back":
				controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				frames(3);
				break;
			case "pause": controller.pause(); paused = true; frames(3); break;
			case "resume": controller.resume(); paused = false; frames(3); break;
			case "recreate":
				controller.recreate();
				surface();
				frames(3);
				break;
			case "show": show(); break;
			default: throw new IllegalArgumentException("unknown command: " + line);
		}
	}

	void start(List<String> extras) {
		RuntimeEnvironment.setQualifiers("w" + width / 2 + "dp-h" + height / 2 + "dp-port-xhdpi");
		// the host plays media files as a device would: each is a minute long and ready at once
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		for (String e : extras) {
			int eq = e.indexOf('=');
			intent.putExtra(e.substring(0, eq), e.substring(eq + 1));
		}
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		System.out.println("= activity started" + (extras.isEmpty() ? "" : " with extras " + extras));
		surface();
	}

	/** Installs a game with a launcher activity on the device (Robolectric's package manager). */
	static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.setLongVersionCode(1);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		pm.addActivityIfNotPresent(main);
		pm.addIntentFilterForActivity(main, filter);
		System.out.println("= installed " + pkg);
	}

	/** The GL thread's part at a new surface: a renderer is made and gets the surface's size. */
	void surface() {
		renderer = GLView.instance.new GameRenderer();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, width, height);
		System.out.println("= GL surface " + width + "x" + height);
	}

	void frames(int n) throws InterruptedException {
		for (int i = 0; i < n && !exited; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			if (paused)
				continue;	// a paused GLSurfaceView draws no frames
			// lets the GL thread run what the main thread queued for it; while a web request runs, frames
			// keep to the clock, so that its time-outs and replies come as on a device
			HttpRequestTask request = HttpRequestTask.current;
			Thread.sleep(request != null && !request.done ? FRAME_MS : 1);
			renderer.onDrawFrame(null);
			readFrame();
			observe();
		}
	}

	void tap(float[] p) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		frames(3);
		touch(MotionEvent.ACTION_UP, p[0], p[1]);
		frames(3);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		GLView.instance.onTouchEvent(e);
		e.recycle();
	}

	void readFrame() {
		String[] records = FrameLog.texts();
		List<String[]> texts = new ArrayList<>();
		String alphabet = TextLabel.alphabet;
		for (String record : records) {
			String[] parts = record.split("\\|", -1);
			String[] head = parts[0].split(" ");
			StringBuilder text = new StringBuilder();
			for (int l = 1; l < parts.length; l++) {
				if (l > 1) text.append(" / ");
				if (parts[l].isEmpty()) continue;
				for (String g : parts[l].split(","))
					text.append(alphabet.charAt(Integer.parseInt(g)));
			}
			if (text.toString().trim().isEmpty())
				continue;
			float x = Float.parseFloat(head[0]), y = Float.parseFloat(head[1]);
			int flags = Integer.parseInt(head[2]);
			float tw = Float.parseFloat(head[3]), th = Float.parseFloat(head[4]);
			float left = (flags & 1) != 0 ? x - tw / 2 : (flags & 8) != 0 ? x - tw : x;
			float top = (flags & 2) != 0 ? y - th / 2 : (flags & 32) != 0 ? y - th : y;
			if (left + tw < 0 || left > width || top + th < 0 || top > height)
				continue;	// off screen
			texts.add(new String[] {text.toString(), f(left), f(top), f(left + tw), f(top + th)});
		}
		// icons: textured sprites, named "atlas#region", that are not larger than half the screen nor frame pieces
		logo = null;
		for (String record : FrameLog.sprites()) {
			String[] r = record.split(" ");
			float left = Float.parseFloat(r[0]), top = Float.parseFloat(r[1]);
			float right = Float.parseFloat(r[2]), bottom = Float.parseFloat(r[3]);
			String name = atlasName(Integer.parseInt(r[4]));
			if (name != null && logo == null && (name.startsWith("Logos/") || name.startsWith("puzzle_texture_")))
				for (Mark m : Mark.marks)
					if (name.endsWith(m.atlasHash))
						logo = m;
			if (name == null || name.endsWith(".mypatch") || name.startsWith("NinePatch_")
					|| right < 0 || left > width || bottom < 0 || top > height
					|| (right - left) * (bottom - top) > width * height / 2f)
				continue;
			texts.add(new String[] {"[" + name + "#" + r[5] + "]", f(left), f(top), f(right), f(bottom)});
		}
		screen = texts;
	}

	/** Reports what changed for the player: the screen's mode, dialogs, activities started, exit. */
	void observe() {
		GameScreen game = (GameScreen) GLView.gameState;
		if (game == null)
			return;
		if (game.currentMode != lastMode) {
			lastMode = game.currentMode;
			String name = lastMode >= 0 && lastMode < MODES.length ? MODES[lastMode] : null;
			System.out.println("= mode " + lastMode + (name != null ? " (" + name + ")" : ""));
		}
		ViewManager dialogs = game.sceneManager;
		Element current = dialogs == null ? null : dialogs.current;
		if (current != lastDialog) {
			if (lastDialog != null)
				System.out.println("= dialog " + lastDialog.type + " closed");
			lastDialog = current;
			dialogShown = false;
		}
		if (current != null && !dialogShown && current.state == 2) {
			dialogShown = true;
			System.out.println("= dialog " + current.type + " open:");
			RectF bounds = current.bounds;
			for (String[] t : screen)
				if (Float.parseFloat(t[2]) >= bounds.top - 1 && Float.parseFloat(t[4]) <= bounds.bottom + 1)
					System.out.println("    \"" + t[0] + "\" " + box(t));
		}
		// what the player hears: the sounds played in this frame, and the music starting or stopping
		StringBuilder sounds = new StringBuilder();
		for (int i = 0; SoundBank.pool != null && i < SoundBank.sounds.length; i++)
			if (shadowOf(SoundBank.pool).wasResourcePlayed(SoundBank.sounds[i]))
				sounds.append(sounds.length() == 0 ? "= sound " : ", ").append(i);
		if (sounds.length() > 0) {
			System.out.println(sounds);
			shadowOf(SoundBank.pool).clearPlayed();
		}
		boolean playing = MusicController.player != null && MusicController.player.isPlaying();
		if (playing != musicPlaying) {
			musicPlaying = playing;
			System.out.println(playing ? "= music plays" : "= music stops");
		}
		Activity activity = controller.get();
		View ad = activity.findViewById(R.id.adView);
		String now = ad == null || !ad.isShown() || ad.getHeight() == 0 ? "no banner ad" : "banner ad "
				+ ad.getWidth() + "x" + ad.getHeight() + " at y " + ad.getTop() + ", the game area above it is "
				+ Screen.screenRight + "x" + Screen.screenBottom;
		if (!now.equals(banner))
			System.out.println("= " + (banner = now));
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				|| (started = shadowOf(activity).getNextStartedActivity()) != null)
			System.out.println("= starts an activity: " + describe(started));
		if (activity.isFinishing() && !finishing) {
			finishing = true;
			System.out.println("= the activity finishes");
		}
	}

	static String atlasName(int texture) {
		for (int i = 0; i < GLState.atlasCount; i++) {
			TextureAtlas atlas = GLState.atlases[i];
			if (atlas != null && atlas.texId == texture)
				return atlas.name;
		}
		return null;
	}

	void show() {
		System.out.println("= screen (mode " + ((GameScreen) GLView.gameState).currentMode + "):");
		if (logo != null)
			System.out.println("    the logo shows: " + logo.name + " (land " + logo.land + ")");
		for (String[] t : screen)
			System.out.println("    \"" + t[0] + "\" " + box(t));
	}

	float[] find(String text) {
		String[] hit = null;
		for (String[] t : screen)
			if (t[0].equals(text)) { hit = t; break; }
		if (hit == null)
			for (String[] t : screen)
				if (t[0].contains(text)) { hit = t; break; }
		if (hit == null)
			throw new IllegalStateException("no text \"" + text + "\" on screen");
		return new float[] {(Float.parseFloat(hit[1]) + Float.parseFloat(hit[3])) / 2,
				(Float.parseFloat(hit[2]) + Float.parseFloat(hit[4])) / 2};
	}

	/** The answer text on screen that names the logo shown (its name or land), or with wrong one not yet tried. */
	float[] answer(boolean wrong) {
		if (logo == null)
			throw new IllegalStateException("no logo on screen");
		if (logo != asked)
			tried.clear();
		asked = logo;
		for (String[] t : screen)
			for (Mark m : Mark.marks)
				if (t[0].equals(m.name.toUpperCase()) || m.land != null && t[0].equals(m.land.toUpperCase())) {
					boolean right = t[0].equals(logo.name.toUpperCase()) || logo.land != null && t[0].equals(logo.land.toUpperCase());
					if (right == wrong || tried.contains(t[0]))
						break;
					if (wrong)
						tried.add(t[0]);
					System.out.println("  (the logo shows " + logo.name + "; taps \"" + t[0] + "\")");
					return find(t[0]);
				}
		throw new IllegalStateException("no " + (wrong ? "wrong" : "right") + " answer on screen");
	}

	static String describe(Intent intent) {
		StringBuilder sb = new StringBuilder();
		if (intent.getAction() != null) sb.append(intent.getAction()).append(' ');
		if (intent.getData() != null) sb.append(intent.getData()).append(' ');
		if (intent.getComponent() != null) sb.append(intent.getComponent().flattenToShortString()).append(' ');
		if (intent.getPackage() != null) sb.append("package ").append(intent.getPackage()).append(' ');
		if (intent.getExtras() != null)
			for (String key : new TreeMap<>(toMap(intent)).keySet())
				sb.append(key).append('=').append(intent.getExtras().get(key)).append(' ');
		return sb.toString().trim();
	}

	static Map<String, Object> toMap(Intent intent) {
		Map<String, Object> map = new TreeMap<>();
		for (String key : intent.getExtras().keySet())
			map.put(key, intent.getExtras().get(key));
		return map;
	}

	void printPreferences() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "shared_prefs");
		System.out.println("= saved preferences:");
		File[] files = dir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName().replace(".xml", "");
			Map<String, ?> all = new TreeMap<>(RuntimeEnvironment.getApplication().getSharedPreferences(name, 0).getAll());
			System.out.println("    " + name + " " + all);
		}
	}

	static String box(String[] t) {
		return "at (" + t[1] + "," + t[2] + ")-(" + t[3] + "," + t[4] + ")";
	}

	static String f(float v) {
		return String.valueOf(Math.round(v));
	}

	static List<String> words(String line) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < line.length(); ) {
			char c = line.charAt(i);
			if (c == ' ') { i++; continue; }
			if (c == '"') {
				int end = line.indexOf('"', i + 1);
				out.add(line.substring(i + 1, end));
				i = end + 1;
			} else {
				int end = line.indexOf(' ', i);
				if (end < 0) end = line.length();
				out.add(line.substring(i, end));
				i = end;
			}
		}
		return out;
	}
}
