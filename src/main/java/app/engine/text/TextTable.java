package app.engine.text;

/**
 * The font table: row i describes text font i (see app.game.data.Assets.atlases), copied here by
 * GLView. keys are typeface families, flags bold, widths and heights the size of the glyph atlas
 * that TextLabel draws at run time (GLView gives rows of id 1 a 512x512 default). initialized
 * turns true once TextLabel has built the fonts.
 */
public class TextTable
{
	public static boolean initialized;
	public static String[] keys;
	public static int[] ids;
	public static boolean[] flags;
	public static int[] widths;
	public static int[] heights;
}
