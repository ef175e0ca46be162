package mobi.teldebex.gamelib;

/**
 * Reads the texts and sprites that the renderer stand-in (stubs/native/text.c) was asked to draw since the last
 * call: one record a text draw, "x y flags width height color|glyphs|glyphs". The library is loaded by
 * GLView.
 */
public final class FrameLog {
	public static native String[] texts();

	/** The textured sprites drawn since the last call: "left top right bottom texture region". */
	public static native String[] sprites();
}
