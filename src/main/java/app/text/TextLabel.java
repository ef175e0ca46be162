package app.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

import app.engine.text.TextTable;
import app.game2.DeviceUtil;
import app.sprite.GLState;
import mobi.teldebex.gamelib.GLView;

/**
 * A block of text held by the native renderer (handle): the text word-wrapped into lines of glyph
 * indices into alphabet, in one of the fonts of TextTable. scale is the glyph height in pixels,
 * the value MyStringSetScale takes. Fonts are glyph atlases that are drawn from android typefaces
 * the first time a label needs them.
 */
public class TextLabel
{
	public static String alphabet;
	public static int tableSize;
	public static long[] fonts;
	// width of each glyph of each font at glyph height 1
	public static float[][] glyphWidths;

	public final long handle;
	public float scale;
	public final int[][] lineChars;
	public final int lineCount;
	public final int charCount;

	/**
	 * The largest glyph height at which the text, wrapped at maxW, takes at most maxLines lines
	 * and fits maxW x maxH.
	 */
	public static TextLabel create(String text, int font, float maxW, float maxH, int maxLines)
	{
		long f = font(font);
		float low = 0f;
		float high = maxH / (maxLines * GLView.MyFontGetHeight(f, 1f));
		for (int i = 0; i < 20 && low < high; i++) {
			float height = i == 0 ? high : (low + high) / 2f;
			if (wrap(text, font, maxW / height, 0, maxLines) != null)
				low = height;
			else
				high = height;
		}
		return new TextLabel(f, text, font, maxW, maxLines, low);
	}

	/** Text wrapped at maxW into at most maxLines lines (0: any number), heightMm high. */
	public TextLabel(String text, int font, int maxW, int maxLines, float heightMm)
	{
		this(font(font), text, font, maxW, maxLines, DeviceUtil.mmToPx(heightMm));
	}

	TextLabel(long f, String text, int font, float maxW, int maxLines, float height)
	{
		lineChars = wrap(text, font, maxW / height, maxLines, 0);
		lineCount = lineChars.length;
		int chars = 0, longest = 0;
		for (int[] line : lineChars) {
			chars += line.length;
			longest = Math.max(longest, line.length);
		}
		charCount = chars;
		scale = height;
		handle = GLView.MyStringNew(lineChars, f, longest, 0.5f, height, 255);
	}

	/**
	 * Greedy word wrap at maxW (in glyph-height units); '\n' starts a new line. With maxLines > 0
	 * the rest goes on the last line. With fitLines > 0 returns null unless the text fits in
	 * fitLines lines of at most maxW.
	 */
	public static int[][] wrap(String text, int font, float maxW, int maxLines, int fitLines)
	{
		float[] widths = glyphWidths[font];
		int space = alphabet.indexOf(' ');
		float spaceW = space < 0 ? 0f : widths[space];
		ArrayList<int[]> lines = new ArrayList<>();
		float widest = 0f;
		for (String paragraph : text.split("\n", -1)) {
			ArrayList<Integer> line = new ArrayList<>();
			float width = 0f;
			for (String word : paragraph.split(" ", -1)) {
				ArrayList<Integer> glyphs = new ArrayList<>();
				float wordW = 0f;
				for (int k = 0; k < word.length(); k++) {
					int glyph = alphabet.indexOf(word.charAt(k));
					if (glyph >= 0) {
						glyphs.add(glyph);
						wordW += widths[glyph];
					}
				}
				boolean first = width == 0f && line.isEmpty();
				if (!first && width + spaceW + wordW > maxW && (maxLines == 0 || lines.size() < maxLines - 1)) {
					lines.add(toArray(line));
					line.clear();
					width = 0f;
					first = true;
				}
				if (!first) {
					if (space >= 0) line.add(space);
					width += spaceW;
				}
				line.addAll(glyphs);
				width += wordW;
				widest = Math.max(widest, width);
			}
			lines.add(toArray(line));
		}
		if (fitLines > 0 && (lines.size() > fitLines || widest > maxW))
			return null;
		return lines.toArray(new int[0][]);
	}

	static int[] toArray(ArrayList<Integer> line)
	{
		int[] glyphs = new int[line.size()];
		for (int i = 0; i < glyphs.length; i++)
			glyphs[i] = line.get(i);
		return glyphs;
	}

	/** Native font of the table row; all fonts are built on first use. */
	public static long font(int font)
	{
		if (!TextTable.initialized) {
			if (fonts != null)
				for (long f : fonts)
					GLView.MyFontFree(f);
			fonts = new long[tableSize];
			glyphWidths = new float[tableSize][alphabet.length()];
			for (int i = 0; i < tableSize; i++) {
				fonts[i] = makeFont(i);
				for (int k = 0; k < alphabet.length(); k++)
					glyphWidths[i][k] = GLView.MyFontGetSymbolWidth(fonts[i], k, 1f);
			}
			TextTable.initialized = true;
		}
		return fonts[font];
	}

	/**
	 * Draws every glyph of alphabet in white into a bitmap of the row's size, at the largest
	 * text size that fits it row by row, and makes a native font of that texture. Each glyph's
	 * rectangle goes to the native side packed as 16-bit x, y, width, height.
	 */
	static long makeFont(int row)
	{
		int atlasW = TextTable.widths[row];
		int atlasH = TextTable.heights[row];
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.create(TextTable.keys[row], TextTable.flags[row] ? Typeface.BOLD : Typeface.NORMAL));
		paint.setColor(Color.WHITE);
		float size = atlasH;
		while (size > 1f && !pack(paint, size, atlasW, atlasH, null, null))
			size *= 0.9f;
		Bitmap bitmap = Bitmap.createBitmap(atlasW, atlasH, Bitmap.Config.ARGB_8888);
		long[] rects = new long[alphabet.length()];
		pack(paint, size, atlasW, atlasH, new Canvas(bitmap), rects);
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		int atlas = GLState.addBitmap("Font_" + row, bitmap, false, true);
		return GLView.MyFontNew(GLState.getTexId(atlas), rects,
				metrics.descent - metrics.ascent + metrics.leading, atlasW, atlasH);
	}

	// Places the glyphs in rows of cells with a 1 px margin; false if they overflow the atlas.
	static boolean pack(Paint paint, float size, int atlasW, int atlasH, Canvas canvas, long[] rects)
	{
		paint.setTextSize(size);
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		int cellH = metrics.descent - metrics.ascent + 2;
		int x = 0, y = 0;
		for (int k = 0; k < alphabet.length(); k++) {
			String glyph = alphabet.substring(k, k + 1);
			int cellW = (int) Math.ceil(paint.measureText(glyph)) + 2;
			if (x + cellW > atlasW) {
				x = 0;
				y += cellH;
			}
			if (y + cellH > atlasH)
				return false;
			if (canvas != null) {
				canvas.drawText(glyph, x + 1, y + 1 - metrics.ascent, paint);
				rects[k] = (long) (x + 1) << 48 | (long) (y + 1) << 32 | (long) (cellW - 2) << 16 | (cellH - 2);
			}
			x += cellW;
		}
		return true;
	}

	public void setScale(float height)
	{
		scale = height;
		GLView.MyStringSetScale(handle, height);
	}

	/** Height of all lines. */
	public float getHeight()
	{
		return GLView.MyStringGetHeightAll(handle);
	}

	public float lineHeight()
	{
		return GLView.MyStringGetHeightLine(handle);
	}

	public float getLineWidth(int line)
	{
		return GLView.MyStringGetWidthLine(handle, line);
	}

	/** Draws all lines at (x, y) placed by anchor; a colour other than 0 is set first. */
	public void draw(float x, float y, int color, int anchor)
	{
		if (color != 0)
			GLView.MyStringSetColor(handle, color);
		GLView.MyStringDrawLinesAll(handle, x, y, anchor);
	}

	@Override
	public void finalize() throws Throwable
	{
		GLView.MyStringFree(handle);
		super.finalize();
	}
}
