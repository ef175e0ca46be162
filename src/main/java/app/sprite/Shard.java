/*
 * Sprite kind backed by a native Shard2D object. The Sprite constructor sees the subclass and
 * creates a Shard2D handle, and each override routes sizing, colour and texture calls to the
 * matching Shard2D functions. Its texture regions come from the atlas's point lists rather than
 * rectangles, so a shard can cover a polygon.
 */
package app.sprite;

import android.graphics.PointF;
import android.graphics.Rect;

import app.ads.AdException;

import mobi.teldebex.gamelib.GLView;

public class Shard extends Sprite
{

	public Shard(float xa, float xb)
	{
		super(xa, xb);
	}

	@Override
	public Sprite setColor(int color)
	{
		GLView.Shard2DSetColorOne(handle, color);
		return this;
	}

	@Override
	public Sprite setColors(final int[] colors)
	{
		GLView.Shard2DSetColors(handle
				, null
		        , colors
		        , 1f);
		return this;
	}

	@Override
	public float getScale()
	{
		// The library has no getter for a shard's scale; it is the scaled width over the width.
		return GLView.Shard2DGetWidthScaled(handle) / GLView.Shard2DWidth(handle);
	}

	@Override
	public void setScale(final float scale)
	{
		GLView.Shard2DSetScale(handle, (scale));
	}

	@Override
	public void setHeight(final float height)
	{
		// The scale applies to both axes, so setting a height of 100 on a shard 50 high gives
		// scale 2 and doubles the width too.
		final float curHeight = GLView.Shard2DHeight(handle);
		float scale = height / curHeight;
		GLView.Shard2DSetScale(handle, (scale));
	}

	@Override
	public void setWidth(final float width)
	{
		float wOnFullScale = GLView.Shard2DWidth(handle);
		float scale = width / wOnFullScale;
		GLView.Shard2DSetScale(handle, (scale));
	}

	@Override
	public float getHeight() 		{	return GLView.Shard2DHeight(handle);	}

	@Override
	@Deprecated
	public	Rect	createNinePatch(final int res, final int width, final int height)
	{
		// Always throws for shards.
		throw new	AdException(6, 0);
	}

	@Override
	public Sprite setRegion(final int atlasIndex, final int region)
	{
		return this.setRegionVerts(atlasIndex, region);
	}

	public Shard setRegionVerts(final int atlasIndex, final int region)
	{
		this.atlasIndex = atlasIndex;
		final TextureAtlas atlas = GLState.getAtlas(atlasIndex);
        // getPoints returns an empty array for an index past the region count, which is rejected
        // below.
        PointF[] pts = atlas.getPoints(region);
        final int pointCount = pts.length;

        if (pointCount == 0)	throw new AdException(6, 1);
        // Points are flattened into x,y pairs, so five points give ten floats.
        float color4f[] = new float[pointCount * 2];
        for (int i = 0; i < pointCount; i++) {
        	int i2 = i * 2;
        	color4f[i2 + 0] = pts[i].x;
        	color4f[i2 + 1] = pts[i].y;
        }

		final int atlTexWidth = atlas.width;
		final int atlTexHeight = atlas.height;
		final int glTexture = GLState.getTexId(atlasIndex);

		// Four points use the quad entry point; any other count goes through the N-vertex one with
		// the count passed along.
		if (pointCount == 4)
			GLView.Shard2DSetTextureAtlas(handle
					, glTexture
					, region
					, color4f
					, atlTexWidth
					, atlTexHeight );
		else
			GLView.Shard2DSetTextureAtlasNVerts(handle
					, glTexture
					, region
					, pointCount
					, color4f
					, atlTexWidth
					, atlTexHeight );

        return this;
    }

	@Override
	public Sprite setRegionFlip(final int atlasIndex, final int	region, final boolean	xflip,
			final boolean yflip)
	{
		this.atlasIndex = atlasIndex;
		final TextureAtlas atlas = GLState.getAtlas(atlasIndex);
        PointF[] pts = atlas.getPoints(region);
        
        // Only the first four points are read, so the region needs at least four.
        final float[]	rect = {pts[0].x, pts[0].y,
        						pts[1].x, pts[1].y,
        						pts[2].x, pts[2].y,
        						pts[3].x, pts[3].y,};
        final int atlTexWidth = atlas.width;
        final int atlTexHeight = atlas.height;
        final int	glTexture = GLState.getTexId(atlasIndex);

			GLView.Shard2DSetTextureAtlasFlip(this.handle
	    			, glTexture
					, region
					, xflip
					, yflip
	                , rect
                    , atlTexWidth
                    , atlTexHeight);
        
        return this;
    }

	@Override
	public float getWidth() 	{		return GLView.Shard2DWidth(handle);	}

	@Override
	public float getHeightScaled() {
		return GLView.Shard2DGetHeightScaled(handle);
	}

	@Override
	public float getWidthScaled() {
		return GLView.Shard2DGetWidthScaled(handle);
	}
}
