/*
 * Wraps one native 2D sprite in GLView, addressed by handle, and forwards sizing, colouring and
 * texturing to it. Texture regions are rectangles taken from a TextureAtlas through GLState. The
 * width and height setters turn a target size into one uniform scale based on the unscaled size.
 * createNinePatch renders an Android nine-patch drawable into a bitmap that becomes its own atlas,
 * and finalize frees the native object.
 */
package app.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;

import mobi.teldebex.gamelib.GLView;

public class Sprite
{

	public Sprite(float xa, float xb)
	{
		// Evaluated while a subclass is being constructed, so a Shard gets a Shard2D object;
		// handle is final and set only here.
		if (this instanceof Shard) {
			this.handle = GLView.Shard2DNew(xa, xb);
		}
		else {
			this.handle = GLView.Sprite2DNew(xa, xb);
		}
	}

	public static Sprite createCentered()
	{
		return new Sprite(0.5f, 0.5f);
	}

	public float getScale()
	{
		return GLView.Sprite2DGetScale(handle);
	}

	public void setScale(final float scale)
	{
		GLView.Sprite2DSetScale(handle, (scale));
	}

	public float getHeight() 		{	return GLView.Sprite2DHeight(handle);	}

	public float getHeightScaled() {
		return GLView.Sprite2DGetHeightScaled(handle);
	}

	public void setHeight(final float height)
	{
		// The scale comes from the unscaled height, so the width changes by the same factor; a
		// sprite 40 high set to 80 gets scale 2.
		final float curHeight = getHeight();
		float scale = height / curHeight;
		GLView.Sprite2DSetScale(handle, (scale));
	}

	public void setWidth(final float width)
	{
		float wOnFullScale = getWidth();
		float scale = width / wOnFullScale;
		GLView.Sprite2DSetScale(handle, (scale));
	}

	public void fitInside(final float width, final float height)
	{
		final float horSc = width / getWidth();
		final float verSc = height / getHeight();
		// The smaller ratio keeps both sides inside the box: a 200×100 sprite in a 100×100 box
		// gets min(0.5, 1.0) = 0.5 and ends up 100×50.
		final float scale = Math.min(horSc, verSc);

		// setScale, so that a Shard scales through its own native kind.
		setScale(scale);
	}

	public int atlasIndex = -1;

	public Sprite setRegion(final int atlasIndex, final int region)
	{
		this.atlasIndex = atlasIndex;
		final TextureAtlas atlas = GLState.getAtlas(atlasIndex);
        // An index past the atlas's region count yields an empty rectangle.
        final RectF rect = atlas.getRegion(region);
		
        final float[] color4f = {rect.left ,	rect.top ,	rect.right ,	rect.bottom ,};
        
		final int atlTexWidth = atlas.width;
		final int atlTexHeight = atlas.height;
        final int	glTexture = GLState.getTexId(atlasIndex);

			GLView.Sprite2DSetTextureAtlas(handle,
											glTexture,
											region,
	                						color4f,
	                						atlTexWidth,
	                						atlTexHeight);
        
        return this;
    }

	public Sprite setRegionFlip(final int atlasIndex, final int	region, final boolean	xflip,
			final boolean yflip)
	{
		this.atlasIndex = atlasIndex;
		final TextureAtlas atlas = GLState.getAtlas(atlasIndex);
        final RectF rect = atlas.getRegion(region);
        
        final float[] color4f = {rect.left ,	rect.top ,	rect.right ,	rect.bottom ,};
        
        final int atlTexWidth = atlas.width;
        final int atlTexHeight = atlas.height;
        final int	glTexture = GLState.getTexId(atlasIndex);

			GLView.Sprite2DSetTextureAtlasFlip(handle,
                    glTexture,
                    region,
                    xflip,
                    yflip,
	                		color4f,
	                		atlTexWidth,
	                		atlTexHeight);
        
        return this;
    }

	public float getWidth() 	{		return GLView.Sprite2DWidth(handle);	}

	public float getWidthScaled() {
		return GLView.Sprite2DGetWidthScaled(handle);
	}

	public Sprite setColorVerts(float x, float y, final int color)
	{
		float[] color4f = {		0, 0,	x, y };
		GLView.Sprite2DSetColorOneVerts(handle, color4f, color);
		return this;
	}

	public Sprite setColor(final int color)
	{
		GLView.Sprite2DSetColorOne(handle, color);
		return this;
	}

	public Sprite setColorsSized(float x, float y, final int[] colors)
	{
		float[] color4f = {		0, 0,	x, y };
		GLView.Sprite2DSetColors(handle,
			color4f, /* width, height - правое нижнее*/
			colors,
			1f );
		return this;
	}

	public Sprite setColors(final int[] colors)
	{
		GLView.Sprite2DSetColors(handle, null, colors, 1f );
		return this;
	}

    public	Rect	createNinePatch(final int res, final int width, final int height)
    {
    	// The name encodes resource and size, so each distinct combination is rendered once and
    	// then reused through GLState.
    	final String uniqName = "NinePatch_" + res + "_" + width + "x" + height ;
    	int atlIdx = GLState.findAtlasIndex(uniqName);
    	if (atlIdx != -1) {
    		this.atlasIndex = atlIdx;
    		// On reuse no padding is looked up, so null is returned even if the drawable has
    		// padding.
    		setRegion(atlIdx, 0); 
    		return null;
    	}

        Bitmap bm = Bitmap.createBitmap(width, 
										height, 
										Bitmap.Config.ARGB_8888);
        
        NinePatchDrawable npd = (NinePatchDrawable) GLView.activity.getResources().getDrawable(res);
        npd.setBounds(0, 0, width, height);
        npd.draw(new Canvas(bm));
        
        // The bitmap is recycled right after addBitmap, so the atlas must be done reading its
        // pixels by then.
        atlasIndex = GLState.addBitmap(uniqName, bm, false, true);
        this.setRegion(atlasIndex, 0);
        Rect padding = new Rect();
        if (!bm.isRecycled())
        	bm.recycle();
        
        // getPadding fills the Rect and reports whether the drawable has padding.
        return npd.getPadding(padding) ?  padding : null;
    }

	public final long handle;
    
	@Override
	public void finalize() throws Throwable
    {
    	// A zero handle is skipped. finalize runs when the garbage collector gets to it, so the
    	// native object can outlive the last Java reference for a while.
    	if (this.handle != 0)
		GLView.Sprite2DFree(this.handle);
    	super.finalize();
    }
    
    
}	//EOF class
