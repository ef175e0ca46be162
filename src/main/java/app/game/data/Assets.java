package app.game.data;

/**
 * Asset tables read at surface set-up. atlases: one row per text font, {typeface family, 1 (glyph
 * atlas drawn at run time), bold, atlas width, atlas height}. shaders: {vertex, fragment} file
 * names under Shaders/ for each shader program index.
 */
public class Assets
{
	public static final Object[][] atlases = {
			{ "sans-serif", 1, false, 512, 512 },
			{ "sans-serif", 1, true, 512, 512 },
			{ "sans-serif-condensed", 1, true, 512, 512 },
	};

	public static final String[][] shaders = {
			{ "sprite", "sprite" },
			{ "sprite", "sprite" },
			{ "sprite", "sprite" },
			{ "sprite", "sprite" },
			{ "sprite", "sprite" },
			{ "sprite", "glow" },
			{ "sprite", "effect" },
			{ "sprite", "sprite" },
			{ "sprite", "sprite" },
	};
}
