/*
 * Drives the engine under a started game and checks its rules: texture atlases and their region
 * tables, fitted text labels, shader placeholder expansion and program fallback, particle file
 * parsing, the root matrix, and the matrix and clip stacks. GlCalls replaces a few GLES20 calls so
 * the tests can read back what the engine sent to GL. extraAssets mounts an extra asset package,
 * so a test can add files the engine then loads by name. assertThrows expects the engine's
 * AdException. Every test calls startToMenu first, because GLView.activity, the renderer and the
 * loaded atlases only exist after the start.
 */
package mobi.nullkm.logoquiz;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.MotionEvent;

import app.ads.AdException;
import app.game2.DeviceUtil;
import app.game2.Rect2;
import app.game2.Screen;
import app.particle.ParticleSystem;
import app.sprite.GLState;
import app.sprite.Matrix4;
import app.sprite.ShaderProgram;
import app.sprite.TextureAtlas;
import app.text.TextLabel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mobi.teldebex.gamelib.GLView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The engine's rules under the started game: atlases and their region tables, fitted labels, shader
 * placeholders and fallback, particle files, the root matrix, the clip and matrix stacks.
 */
@Config(shadows = EngineTest.GlCalls.class)
public class EngineTest extends GameTestBase {

	/** Robolectric's GLES20 plus a record of the shader sources, the programs' shaders and the scissor. */
	@Implements(GLES20.class)
	public static class GlCalls extends ShadowGLES20 {
		/**
		 * Every shader text passed to glShaderSource, in call order; the tests read the last entry
		 * to see what was just compiled, so the check must follow its compile call directly.
		 */
		static final List<String> sources = new ArrayList<>();
		/**
		 * Program id to the shader ids attached to it, in attach order, so a program's pair can be
		 * compared with the vertex and fragment caches as a list.
		 */
		static final Map<Integer, List<Integer>> attached = new HashMap<>();
		/**
		 * Only the most recent glScissor rectangle as {x, y, width, height}; it stays null until
		 * the engine sets a scissor.
		 */
		static int[] scissor;

		@Implementation
		protected static void glAttachShader(int program, int shader) {
			// A list is created on a program's first attach, so each entry holds exactly the
			// shaders attached to that program.
			attached.computeIfAbsent(program, p -> new ArrayList<>()).add(shader);
		}

		@Implementation
		protected static void glShaderSource(int shader, String text) {
			sources.add(text);
		}

		@Implementation
		protected static void glScissor(int x, int y, int width, int height) {
			scissor = new int[] {x, y, width, height};
		}
	}

	/** Adds files to the game's assets for this test, as an extra asset package. */
	static void extraAssets(Object... namesAndContents) throws IOException {
		// The temporary zip is given an .apk suffix and is removed when the JVM exits, so each
		// call leaves its own package mounted for the rest of the run.
		File apk = File.createTempFile("assets", ".apk");
		apk.deleteOnExit();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// The arguments alternate name and content, so an even count is needed; an odd count
			// runs past the end of the array when the last content is read.
			for (int i = 0; i < namesAndContents.length; i += 2) {
				zip.putNextEntry(new ZipEntry("assets/" + namesAndContents[i]));
				Object content = namesAndContents[i + 1];
				// A String content is written as bytes in the platform's default charset; any
				// other content must be a byte[], or the cast fails.
				zip.write(content instanceof String ? ((String) content).getBytes() : (byte[]) content);
			}
		}
		// addAssetPath is reached by reflection on the activity's AssetManager, so this only works
		// after start has set GLView.activity; later loads by name then also find the new files.
		ReflectionHelpers.callInstanceMethod(GLView.activity.getAssets(), "addAssetPath",
				ClassParameter.from(String.class, apk.getPath()));
	}

	static void assertThrows(String what, Runnable run) {
		// Only AdException is caught; any other exception, and the AssertionError from fail,
		// leaves the method, so an unexpected exception type still fails the test.
		try {
			run.run();
			fail(what + " throws");
		} catch (AdException e) {
			// the engine's own error
		}
	}

	@Test
	public void atlasesLoadByKeyWithTheirRegionsAndAreSharedAndReleasedByCount() throws IOException {
		startToMenu();
		int btns = GLState.loadTexture("Gui/btns");
		// The index a key was loaded into is also what findAtlasIndex reports for that key.
		assertEquals(GLState.findAtlasIndex("Gui/btns"), btns);
		TextureAtlas atlas = GLState.getAtlas(btns);
		assertEquals(10, atlas.regionCount);
		assertEquals(new RectF(34, 0, 66, 32), atlas.getRegion(1));
		assertEquals(256, atlas.width);
		// without a region table the whole image is region 0
		TextureAtlas star = GLState.getAtlas(GLState.loadTexture("Gui/rewad"));
		assertEquals(1, star.regionCount);
		assertEquals(new RectF(0, 0, 64, 64), star.getRegion(0));
		// A missing image returns -1 and takes no slot, so atlasCount stays the same.
		int slots = GLState.atlasCount;
		assertEquals(-1, GLState.loadTexture("Gui/none"));
		assertEquals(slots, GLState.atlasCount);
		// a key is shared while it has users; the last release frees its slot for the next key
		byte[] png = DeviceUtil.loadAsset("Gui/rewad.png", 0);
		extraAssets("Test/a.png", png, "Test/b.png", png);
		int a = GLState.loadTexture("Test/a");
		// Loading a key that is already loaded returns its existing slot and adds a user rather
		// than a second atlas.
		assertEquals(a, GLState.loadTexture("Test/a"));
		GLState.releaseTexture(a);
		assertEquals(a, GLState.findAtlasIndex("Test/a"));
		// Two loads mean two users, so only this second release clears the slot and the key
		// lookup.
		GLState.releaseTexture(a);
		assertEquals(-1, GLState.findAtlasIndex("Test/a"));
		assertNull(GLState.atlases[a]);
		// The next new key gets a slot no higher than the freed one, so freed slots are reused
		// before the table grows.
		assertTrue(GLState.loadTexture("Test/b") <= a);
		// a tiled render target keeps the game's clear colour and frees the one it replaces
		int tiles = game().backgroundTile.boundFramebuffer;
		GLView.setClearColor(0xFF203040);
		game().backgroundTile.renderTiledTexture("Gui/quiz/backgnd_patt", 0, 1.0f);
		assertEquals(0xFF203040, GLView.clearColor);
		assertNull(GLState.atlases[tiles]);
	}

	@Test
	public void regionTablesReadRectanglesOrPointListsAndStopAtTruncatedData() {
		startToMenu();
		TextureAtlas atlas = new TextureAtlas(0);
		atlas.create("old", 8, 8);
		// Rectangle format: a count, then x, y, width and height as signed shorts per region; two
		// regions take 2 + 2 × 8 = 18 bytes.
		ByteBuffer rects = ByteBuffer.allocate(18).putShort((short) 2);
		rects.putShort((short) 10).putShort((short) 20).putShort((short) 30).putShort((short) 40);
		rects.putShort((short) -2).putShort((short) 0).putShort((short) 4).putShort((short) 4);
		assertTrue(atlas.load("rects", true, 64, 32, rects.array()));
		assertEquals(2, atlas.regionCount);
		// Right and bottom are x + width and y + height: 10 + 30 = 40 and 20 + 40 = 60.
		assertEquals(new RectF(10, 20, 40, 60), atlas.getRegion(0));
		assertEquals("signed", -2, atlas.getRegion(1).left, 0);
		assertNull(atlas.getPoints(0));
		assertEquals("rects", atlas.name);
		assertEquals(64, atlas.width);
		// the point list format: four unsigned points a region
		ByteBuffer points = ByteBuffer.allocate(18).putShort((short) 1);
		// 40000 does not fit a signed short and is stored as -25536; reading it back as 40000
		// shows the point format is unsigned.
		for (int v : new int[] {1, 2, 3, 4, 5, 6, 40000, 8})
			points.putShort((short) v);
		assertTrue(atlas.load("points", false, 16, 16, points.array()));
		assertNull(atlas.getRegion(0));
		assertEquals(40000, atlas.getPoints(0)[3].x, 0);
		// truncated: false, and the atlas keeps its name and size
		assertFalse(atlas.load("cut", true, 99, 99, Arrays.copyOf(rects.array(), 12)));
		assertEquals("points", atlas.name);
		assertEquals(16, atlas.width);
	}

	@Test
	public void fittedLabelsStayInTheirBoxAndWrapOnSpacesAndNewLines() {
		startToMenu();
		String text = "Reset all progress and start again";
		for (int lines = 1; lines <= 3; lines++) {
			// Each pass asks for the same 300 × 120 box, allowing one, two and then three lines.
			TextLabel label = TextLabel.create(text, 1, 300, 120, lines);
			assertTrue(label.lineCount <= lines);
			assertTrue(label.getHeight() <= 120.01f);
			for (int i = 0; i < label.lineCount; i++)
				assertTrue(label.getLineWidth(i) <= 300.01f);
			// the largest size that fits: a tenth larger takes too many lines or too much height
			float larger = label.scale * 1.1f;
			// wrap is given the box width divided by the larger scale; a null result means the
			// text no longer fits in that many lines, and otherwise the extra 10% height must pass
			// 120.
			assertTrue(TextLabel.wrap(text, 1, 300 / larger, 0, lines) == null || label.lineHeight() * lines * 1.1f > 120);
		}
		// a new line always breaks; at maxLines the rest stays on the last line
		assertEquals(2, new TextLabel("OK\nGO", 0, 10000, 0, 20).lineCount);
		// With a width of 1 no word fits, so each space is a break point, but the two-line cap
		// leaves "two three four", 14 characters, on the second line.
		TextLabel two = new TextLabel("one two three four", 0, 1, 2, 20);
		assertEquals(2, two.lineCount);
		assertEquals("two three four".length(), two.lineChars[1].length);
		// characters outside the alphabet are left out
		assertEquals(3, new TextLabel("A\u20acB~C", 0, 10000, 1, 20).charCount);
	}

	@Test
	public void shadersExpandTheirPlaceholdersAndAFailingPairFallsBackToTheDefault() throws IOException {
		startToMenu();
		// 320 dpi: 12.598 px a millimetre; each copy of a placeholder is replaced
		ShaderProgram.fragmentCache.remove("Shaders/glow.frag");
		// Removing the cached fragment forces a fresh compile, so glShaderSource runs again and
		// the last recorded source is the expanded glow shader.
		assertTrue(ShaderProgram.compileShader(false, "Shaders/glow") > 0);
		String glow = GlCalls.sources.get(GlCalls.sources.size() - 1);
		assertTrue(glow, glow.contains("mod(p.x + p.y - uTime * 0.2, 251.97) - 25.2) / 25.2,"));
		extraAssets("Shaders/units.vert", "@{10 px} @{50 %w} @{10 %H} @{10 %MAX} @{10 %MIN} @{ 1.5 mm}",
				"Shaders/unit.vert", "@{3 cm}", "Shaders/open.vert", "@{3 px");
		assertTrue(ShaderProgram.compileShader(true, "Shaders/units") > 0);
		// On the 720 × 1280 surface: px stays 10; 50 %w is 360; 10 %H is 128; %MAX uses 1280,
		// giving 128; %MIN uses 720, giving 72; 1.5 mm × 12.598 = 18.897, shown as 18.9.
		assertEquals("10.0 360.0 128.0 128.0 72.0 18.9", GlCalls.sources.get(GlCalls.sources.size() - 1));
		assertThrows("an unknown unit", () -> ShaderProgram.compileShader(true, "Shaders/unit"));
		assertThrows("an open placeholder", () -> ShaderProgram.compileShader(true, "Shaders/open"));
		// A missing shader file returns -2 rather than throwing, unlike a bad placeholder.
		assertEquals(-2, ShaderProgram.compileShader(true, "Shaders/none"));
		// a pair that fails takes the default pair's program; a failing default stops the start
		ShaderProgram.init("Shaders/", new String[][] {{"sprite", "glow"}, {"sprite", "none"}, {"sprite", "sprite"}}, 0);
		List<Integer> glowPair = Arrays.asList(ShaderProgram.vertexCache.get("Shaders/sprite.vert"),
				ShaderProgram.fragmentCache.get("Shaders/glow.frag"));
		// The glow row's program carries exactly the cached sprite vertex and glow fragment
		// shaders, in that order.
		assertEquals(glowPair, GlCalls.attached.get(ShaderProgram.programs[1].programId));
		// The row whose fragment file is missing is not left with the glow pair; it takes another
		// program.
		assertNotEquals(glowPair, GlCalls.attached.get(ShaderProgram.programs[2].programId));
		assertThrows("a failing default", () -> ShaderProgram.init("Shaders/", new String[][] {{"none", "sprite"}}, 0));
	}

	@Test
	public void particleFilesLoadWithSortedRangesAndAnEmptyZoneBecomesAPoint() throws IOException {
		startToMenu();
		// The 40-particle pool is created up front, and particles only become active once they are
		// emitted.
		ParticleSystem stars = new ParticleSystem("Parts/rect_stars_fall_down.ps", "Parts/parts");
		assertEquals(GLState.findAtlasIndex("Parts/parts"), stars.iAtlas);
		assertEquals(40, stars.parts.length);
		assertFalse(stars.parts[39].isActive);
		assertEquals(ParticleSystem.ParticleParams.EMIT_ZONE_TYPE_RECT, stars.params.emZoneType);
		assertArrayEquals(new float[] {250, 290}, stars.params.pLinSpeedAngle_Deg, 0);
		assertTrue(stars.useMove && stars.useGrv && stars.useScl && stars.useAlp && stars.useColorRGB && stars.useRot);
		assertEquals(-0.0001f, stars.gravY, 1e-7f);
		// Shared fields for the made-up files; each file adds or leaves out the field under test.
		String base = "\"sprsList\": [0], \"pLinSpeedS\": [0, 0], \"pLinSpeedAngle_Deg\": [0, 0], \"pRotSpeed_DegMSec\": [0, 0]";
		extraAssets("Parts/rect.ps", "{" + base + ", \"maxParts\": 2, \"pLiveTime\": [900, 100], \"emZoneType\": 1, \"emZoneRectWH\": [0, 0]}",
				"Parts/circle.ps", "{" + base + ", \"maxParts\": 2, \"pLiveTime\": [1, 2], \"emZoneType\": 2, \"emZoneRadius\": [5, 0]}",
				"Parts/still.ps", "{\"sprsList\": [0], \"pLinSpeedAngle_Deg\": [0, 0], \"maxParts\": 2, \"pLiveTime\": [1, 2]}",
				"Parts/nomax.ps", "{" + base + ", \"pLiveTime\": [1, 2]}",
				"Parts/range.ps", "{" + base + ", \"maxParts\": 2, \"pLiveTime\": [1, 2, 3]}");
		ParticleSystem rect = new ParticleSystem("Parts/rect.ps", "Parts/parts");
		// emZoneRectWH of [0, 0] has no area, so the rectangle zone becomes a point.
		assertEquals(ParticleSystem.ParticleParams.EMIT_ZONE_TYPE_POINT, rect.params.emZoneType);
		// The range was given as [900, 100] and is stored sorted as [100, 900].
		assertArrayEquals(new int[] {100, 900}, rect.params.pLiveTime);
		assertFalse(rect.useMove || rect.useScl || rect.useColor || rect.useRot);
		// With no emit count in the file, emitNumParts is Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, (int) rect.params.emitNumParts);
		assertEquals(ParticleSystem.ParticleParams.EMIT_ZONE_TYPE_POINT,
				new ParticleSystem("Parts/circle.ps", "Parts/parts").params.emZoneType);
		ParticleSystem still = new ParticleSystem("Parts/still.ps", "Parts/parts");	// no speed ranges
		assertFalse(still.useVel || still.useRot);
		// maxParts is required, and any range must have exactly two values; either fault raises
		// AdException.
		assertThrows("no maxParts", () -> new ParticleSystem("Parts/nomax.ps", "Parts/parts"));
		assertThrows("a range of three", () -> new ParticleSystem("Parts/range.ps", "Parts/parts"));
	}

	@Test
	public void theScreenGetsEachReleaseOnceAndDebugModeMarksTheTouch() {
		startToMenu();
		Screen game = GLView.gameState;
		List<Integer> seen = new ArrayList<>();
		// A stub screen with the real bounds records each touch type it receives and consumes
		// none.
		GLView.gameState = new Screen(Screen.screenLeft, Screen.screenTop, Screen.screenRight, Screen.screenBottom) {
			@Override public boolean onTouch(int type, float x, float y) { seen.add(type); return false; }
			@Override public void onTick(int deltaMSec) {}
			@Override public boolean onBack() { return false; }
		};
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_UP, 10, 10);
		// Down and up each arrive once, in order; a doubled release would add a second ACTION_UP.
		assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), seen);
		GLView.gameState = game;
		GLView.debugMode = true;
		// The down is left without an up, so the debug frame draws with a touch still held.
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		frames(1);		// draws the touch point's mark, and goes on
		GLView.debugMode = false;
		frames(1);
	}

	static float[] project(Matrix4 m, float x, float y) {
		// android.opengl.Matrix.multiplyMV multiplies the column-major values by (x, y, 0, 1);
		// only x and y are returned, since for these orthographic matrices w stays 1.
		float[] out = new float[4];
		Matrix.multiplyMV(out, 0, m.values, 0, new float[] {x, y, 0, 1}, 0);
		return new float[] {out[0], out[1]};
	}

	@Test
	public void rootMatrixMapsTheScreenAndTheStacksKeepTheirRules() {
		startToMenu();
		Matrix4 root = GLView.orthoMatrix;
		// Screen (0, 0) is the top left (-1, 1) and (WIDTH, HEIGHT) is (1, -1), so y is flipped to
		// GL's upward axis.
		assertArrayEquals(new float[] {-1, 1}, project(root, 0, 0), 1e-5f);
		assertArrayEquals(new float[] {1, -1}, project(root, WIDTH, HEIGHT), 1e-5f);
		Matrix4 zoom = new Matrix4(200, 100);
		zoom.setScale(2);
		zoom.setOffset(50, 0);
		zoom.apply();
		// Scale 2 on a 200 × 100 matrix leaves a 100 × 50 window, which these projections place
		// from (100, 25) to (200, 75).
		assertArrayEquals(new float[] {-1, 1}, project(zoom, 100, 25), 1e-5f);
		assertArrayEquals(new float[] {1, -1}, project(zoom, 200, 75), 1e-5f);
		// the matrix stack: a pushed matrix goes to the shaders, a pop restores the root, the root stays
		GLView.pushMatrix(zoom);
		// Pushing loads the matrix straight into ShaderProgram.tmpMatrix, the values the shaders
		// receive.
		assertArrayEquals(zoom.values, ShaderProgram.tmpMatrix, 0);
		GLView.popMatrix();
		assertSame(root, GLView.currentMatrix);
		assertArrayEquals(root.values, ShaderProgram.tmpMatrix, 0);
		// Popping with only the root on the stack raises AdException, and the root stays current.
		assertThrows("popping the root", GLView::popMatrix);
		assertSame(root, GLView.currentMatrix);
		// the clip stack: an empty stack starts from the screen; empty or outside clips aren't pushed
		GLView.clipStack.clear();
		// A clip that starts at the right edge misses the screen and returns false, but the empty
		// stack first receives the whole screen as its base, so the size is 1.
		assertFalse(GLView.pushClip(new Rect2(WIDTH, 0, 10, 10)));
		assertEquals(1, GLView.clipStack.size());
		assertArrayEquals(new int[] {0, 0, WIDTH, HEIGHT}, GlCalls.scissor);
		// A zero-width clip has no area and is not pushed.
		assertFalse(GLView.pushClip(new Rect2(10, 10, 0, 10)));
		Rect2 panel = new Rect2(100, 200, 50, 60);
		assertTrue(GLView.pushClip(panel));
		// GL's scissor y is measured from the bottom: 1280 − 200 − 60 = 1020.
		assertArrayEquals("GL's y from the bottom", new int[] {100, 1020, 50, 60}, GlCalls.scissor);
		// This rectangle covers x 0 to 100 and the panel starts at x 100, so clips are intersected
		// with the top of the stack and not just with the screen.
		assertFalse("outside the panel, inside the screen", GLView.pushClip(new Rect2(0, 0, 100, 100)));
		// The overlap with the panel is x 140 to 150 and y 250 to 260, which is not empty, so this
		// push succeeds.
		assertTrue(GLView.pushClip(new Rect2(140, 250, 100, 100)));
		GLView.popClip();
		assertSame(panel, GLView.clipStack.peek());
		assertArrayEquals(new int[] {100, 1020, 50, 60}, GlCalls.scissor);
		GLView.popClip();
		// The second pop removes the panel; the third finds only the screen base, which stays, and
		// the scissor returns to the full screen.
		GLView.popClip();
		assertEquals("the screen stays", 1, GLView.clipStack.size());
		assertArrayEquals(new int[] {0, 0, WIDTH, HEIGHT}, GlCalls.scissor);
		assertNotNull(GLView.clipStack.peek());
	}
}
