package app.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import app.animation.interpolator.AnimationSet;
import app.game2.DeviceUtil;
import app.sprite.GLState;
import app.sprite.Matrix4;
import app.sprite.Shard;
import app.sprite.Sprite;
import app.sprite.TextureAtlas;

import mobi.teldebex.gamelib.GLView;

/**
 * Holds the camera, the layout values and the {@link Shard} grids of the
 * play field.
 */
public class PlayfieldRenderer
{
	/**
	 * The grids are GRID_COLS by GRID_ROWS (512 cells); buildCellRegions assigns region indices in
	 * this shape.
	 */
	public static final int GRID_COLS = 32;
	public static final int GRID_ROWS = 16;

	// ------------------------------------------------------------------
	// Host
	// ------------------------------------------------------------------

	/** The owner of a {@link PlayfieldRenderer}. */
	public interface Host
	{
	}

	// ------------------------------------------------------------------
	// Layout / grid / camera state
	// ------------------------------------------------------------------

	/** Screen geometry, cell grids and the values the camera starts from. */
	public static final class Layout
	{
		public boolean active;
		public int counter;
		public float offsetX, offsetY;
		public int mode;
		public float progress;
		public final int referenceTop;
		public final int referenceWidth, referenceHeight;
		public final float cellScale;
		public final int screenWidth, screenHeight;
		public final float centerX, centerY, originX;
		/** Two grids of {@code GRID_COLS x GRID_ROWS} cells. */
		public final Shard[][] cells = new Shard[GRID_COLS][GRID_ROWS];
		public final Shard[][] overlayCells = new Shard[GRID_COLS][GRID_ROWS];
		public int firstIndex = -1, hoverIndex = -1;
		public final Sprite anchor, identity;
		public final float baseScale, pixelScale;

		public Layout()
		{
			referenceTop = 9172;
			referenceWidth = 865;
			referenceHeight = 845;
			// Evaluates to (51300 - 51900) / 54000, about -0.0111.
			cellScale = ((1710 - 0.0f) * 30.0f - (865 - 0.0f) * 60.0f) / 54000.0f;
			screenWidth = GLView.screenWidth;
			screenHeight = GLView.screenHeight;
			centerX = screenWidth / 2.0f;
			centerY = screenHeight / 2.0f;
			originX = 0.0f;
			for (int z = 0; z < GRID_COLS; z++)
			{
				for (int q = 0; q < GRID_ROWS; q++)
				{
					cells[z][q] = new Shard(0.5f, 0.5f);
					overlayCells[z][q] = new Shard(0.5f, 0.5f);
				}
			}
			firstIndex = -1;
			hoverIndex = -1;
			anchor = new Sprite(0, 0);
			identity = Sprite.createCentered();
			final float ref = referenceTop;
			// ref / ref is 1, so this is screenWidth / 2048; a 1080 px wide screen gives about
			// 0.527.
			baseScale = screenWidth / (ref / ref * 2048.0f);
			pixelScale = GLView.screenWidth / 869.1982f;
		}

		/**
		 * Returns the handle of the named texture, decoding and registering
		 * it first if it is not loaded yet.
		 */
		public static int loadTexture(String name)
		{
			int tex = GLState.findAtlasIndex(name);
			// -1 means the name is not registered yet; it is also returned when the asset cannot
			// be read.
			if (tex == -1)
			{
				byte[] bytes = DeviceUtil.loadAsset(name, 0);
				if (bytes != null)
				{
					Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					tex = GLState.addBitmap(name, bmp, false, true);
					// Only the returned handle outlives this call; the decoded bitmap is recycled
					// here.
					if (!bmp.isRecycled()) bmp.recycle();
				}
			}
			return tex;
		}

		/**
		 * Registers one {@link TextureAtlas.Region} per cell of a
		 * {@link Shard} grid, slicing the texture's first region into
		 * {@code GRID_COLS x GRID_ROWS} tiles, and assigns each cell its
		 * region by flat index.
		 */
		public final void buildCellRegions(Shard[][] grid, int tex)
		{
			TextureAtlas atlas = GLState.getAtlas(tex);
			RectF bounds = atlas.getRegion(0);
			float cellW = bounds.width() / GRID_COLS, cellH = bounds.height() / GRID_ROWS;
			for (int ox = 0; ox < GRID_COLS; ox++)
			{
				// Truncating the same product for both edges makes neighbouring tiles share an
				// edge: with a 1000 px region, 31.25 px per column, column 1 spans 31 to 62.
				int left = (int)((0 + ox) * cellW);
				int right = (int)((ox + 1) * cellW);
				for (int oy = 0; oy < GRID_ROWS; oy++)
				{
					int top = (int)((0 + oy) * cellH);
					int bottom = (int)((oy + 1) * cellH);
					int[] px = new int[4], py = new int[4];
					// Corner order is top-right, top-left, bottom-right, bottom-left.
					px[1] = left;
					px[3] = left;
					px[0] = right;
					px[2] = right;
					py[0] = top;
					py[1] = top;
					py[2] = bottom;
					py[3] = bottom;
					TextureAtlas.Region r = new TextureAtlas.Region(px, py);
					// The region array grows by one per cell, so one call copies it 512 times.
					TextureAtlas.Region[] next = new TextureAtlas.Region[atlas.regionCount + 1];
					System.arraycopy(atlas.regions, 0, next, 0, atlas.regionCount);
					next[atlas.regionCount] = r;
					atlas.regions = next;
					atlas.regionCount++;
					// Region 0 is the whole texture and tiles are appended column by column, so
					// the index is ox * GRID_ROWS + oy + 1 (ox 1, oy 2 gives 19). This holds only
					// if the atlas has exactly one region on entry.
					grid[ox][oy].setRegionVerts(tex, ox * GRID_ROWS + oy + 1);
				}
			}
		}
	}
	// ------------------------------------------------------------------
	// State
	// ------------------------------------------------------------------

	public int selectedIndex = -1;
	public int phase = -1, frame = 0;

	public final Host host;

	/** Geometry, grids and camera start values. */
	public final Layout layout;
	public final Matrix4 camera;
	public float eyeX, eyeY, eyeZ, zoom, panX, panY;
	public final AnimationSet transform;

	public PlayfieldRenderer(Host host)
	{
		this.host = host;
		layout = new Layout();
		camera = new Matrix4(layout.screenWidth, layout.screenHeight);
		camera.viewport.right = 0;
		camera.viewport.bottom = 0;
		eyeX = layout.centerX;
		eyeY = layout.centerY;
		eyeZ = layout.originX;
		zoom = layout.baseScale;
		panX = 0.0f;
		panY = 0.0f;
		// The camera starts at the screen centre at baseScale with no pan; apply() runs after all
		// three setters.
		camera.setPosition(eyeX, eyeY, eyeZ);
		camera.setScale(zoom);
		camera.setOffset(panX, panY);
		camera.apply();
		transform = new AnimationSet();
		resetTransform();
		phase = -1;
	}

	/** Resets the transform values to their defaults. */
	public final void resetTransform()
	{
		float[] v = transform.values;
		// Only index 1 is reset to 1; indices 0, 2, 3 and 4 go to 0, so values needs at least five
		// entries.
		v[0] = v[2] = v[3] = 0;
		v[1] = 1;
		v[4] = 0;
	}
}
