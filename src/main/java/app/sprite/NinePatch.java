/*
 * Builds eight edge and corner sprites for a stretchable frame from the atlas named name plus
 * ".mypatch". The sprites share one color, and sizes are given in millimetres and converted to
 * pixels. The constructor loads the atlas and trims its first eight regions once. It then derives
 * a pixel scale from region 1 and binds each handle to its region. create is a front end that
 * takes sizes as fractions of the screen width instead.
 */
package app.sprite;

import android.graphics.PointF;
import android.graphics.RectF;

import app.game2.DeviceUtil;
import app.game2.Rect2;

import mobi.teldebex.gamelib.GLView;

public final class NinePatch
{
    public NinePatch(String name, final int color, final float sizeMm, final float borderMm, final float scale) {
		this.name = name;
		this.color = color;
        this.borderSize = DeviceUtil.mmToPx(borderMm);
        this.scale = scale / 100f;

		// Checked before loadTexture, so the trims below run only when no atlas with this name was
		// registered yet. Without this, repeated construction would shrink the regions by a
		// further pixel each time.
		boolean inited = GLState.findAtlasIndex(name + ".mypatch") != -1;

		final int atlasId = GLState.loadTexture(name + ".mypatch");
		final TextureAtlas atlas = GLState.getAtlas(atlasId);

		if (!inited) {	// trim one pixel off the inner edges of each region
			RectF rct = atlas.getRegion(1);
			atlas.setRegion(1, new RectF(rct.left + 1, rct.top, rct.right - 1, rct.bottom));
			rct = atlas.getRegion(6);
			atlas.setRegion(6, new RectF(rct.left + 1, rct.top, rct.right - 1, rct.bottom));
			rct = atlas.getRegion(3);
			atlas.setRegion(3, new RectF(rct.left, rct.top + 1, rct.right, rct.bottom - 1));
			rct = atlas.getRegion(4);
			atlas.setRegion(4, new RectF(rct.left, rct.top + 1, rct.right, rct.bottom - 1));

			rct = atlas.getRegion(0);
			atlas.setRegion(0, new RectF(rct.left, rct.top, rct.right - 1, rct.bottom - 1));
			rct = atlas.getRegion(2);
			atlas.setRegion(2, new RectF(rct.left + 1, rct.top, rct.right, rct.bottom - 1));
			rct = atlas.getRegion(5);
			atlas.setRegion(5, new RectF(rct.left, rct.top + 1, rct.right - 1, rct.bottom));
			rct = atlas.getRegion(7);
			atlas.setRegion(7, new RectF(rct.left + 1, rct.top + 1, rct.right, rct.bottom));
		}

		// Target size in pixels over the trimmed height of region 1; for example, 60 px over a 30
		// px region gives 2.
		this.scaleFactor = DeviceUtil.mmToPx(sizeMm) / atlas.getRegion(1).height();

		this.handles = new Sprite[8];

		this.topLeft = this.handles[0] = new Sprite(0, 0);
		this.topMid = this.handles[1] = new Sprite(0, 0);
		this.topRight = this.handles[2] = new Sprite(1, 0);
		this.midLeft = this.handles[3] = new Sprite(0, 0);
		this.midRight = this.handles[4] = new Sprite(1, 0);
		this.bottomLeft = this.handles[5] = new Sprite(0, 1);
		this.bottomMid = this.handles[6] = new Sprite(0, 1);
		this.bottomRight = this.handles[7] = new Sprite(1, 1);

		// Sprite i takes atlas region i, so the order of handles must match the region order in
		// the atlas.
		for (int i = 0; i < 8; i++) {
			this.handles[i].setRegion(atlasId, i);
			this.handles[i].setColor(color);
		}
	}

	/**
	 * size is a fraction of the screen width, and border is a fraction of that size. On a 1000 px
	 * screen, size 0.1 and border 0.2 give 100 px and 20 px, which are passed on as millimetres.
	 * scale is multiplied by 100 here and divided by 100 in the constructor, so the stored scale
	 * equals the value given.
	 */
	public static NinePatch create(final String name, final int color, final float size,
								   final float border, final float scale)
	{
		final float pxSize = GLView.screenWidth * size;
		final float mmSize = DeviceUtil.pxToMm(pxSize);
		final float mmBorder = DeviceUtil.pxToMm(pxSize * border);

		return new NinePatch(name, color, mmSize, mmBorder, scale * 100f);
	}

	public final Sprite handles[];
	public final float scale;
	public final float scaleFactor;
	public final float borderSize;

	public final String name;
	public final int color;

    public static final Rect2 POOL = new Rect2();

	public float sizeScale = 0f;
	
	public float offsetX, halfWidth, edgeHalfWidth, edgeHalfHeight;
	public int colorMode;
	public float halfHeight, tileWidth, tileHeight;
	public int texIndex;

	public PointF origin, pivot;


	public final Sprite bottomLeft;
	public final Sprite bottomMid;
	public final Sprite bottomRight;

	public final Sprite midLeft;
	public final Sprite midRight;
	public final Sprite topLeft;
	public final Sprite topMid;
	public final Sprite topRight;

}	//EOF class NinePatch
