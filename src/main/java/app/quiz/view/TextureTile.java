/*
 * Holds a vertical gradient sprite, a texture made by tiling one frame over a 256x256 render
 * target, and four edge sprites whose alpha can be animated. renderTiledTexture opens a render
 * target, draws the frame repeatedly, closes the target and wraps its texture in tileSprite. It
 * releases any texture made by an earlier call. updateAlpha advances alphaAnimator each tick and
 * passes its value to setEdgeAlpha, which rebuilds the edge colours. The edge sprites are expected
 * to be assigned elsewhere before drawEdges or setEdgeAlpha is called.
 */
package app.quiz.view;

import android.opengl.GLES20;

import app.ads.AdException;
import app.animation.interpolator.AnimatorBase;
import app.game2.DeviceUtil;
import app.log.Logger;
import app.sprite.GLState;
import app.sprite.Matrix4;
import app.sprite.Sprite;

import mobi.teldebex.gamelib.GLView;

public class TextureTile
{
	public int boundFramebuffer;

	public final int height, width;

	public final int[] bottomColors = new int[4];

	public final int[] leftColors = new int[4];
    public AnimatorBase alphaAnimator;
	public int animFrame;
	public Sprite bottomEdge;
    public int bottomAlpha;
	public int topAlpha;
	public Sprite tileSprite;

	public final int[] topColors = new int[4];

	public Sprite topEdge;
	public final int[] vertexColors;

	public final Sprite gradientSprite;
	public final int[] rightColors = new int[4];
    public Sprite leftEdge;
    public Sprite rightEdge;
	public int maxTopAlpha = 255;
	public int maxBottomAlpha = 255;

	public int defaultAlpha = 255;

	public int baseColor = 0;
	public int whiteColor = 0xffffff;

	public TextureTile(int width, int height, int bottomColor, int topColor)
	{
		this.width = width;
		this.height = height;

        this.vertexColors = new int[4];
        // Vertices 0 and 1 take the top colour, and vertices 2 and 3 take the bottom colour.
        this.vertexColors[1] = this.vertexColors[0] = topColor;
        this.vertexColors[3] = this.vertexColors[2] = bottomColor;

		int[] arr = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, arr, 0);
		int maxSize = arr[0];

		int biggestSide = Math.max(width, height);

		this.gradientSprite = new Sprite(0,0);
		this.gradientSprite.setColorsSized(width, height, vertexColors);
		// -1 means no rendered texture is owned yet; finalize and renderTiledTexture check for it.
		this.boundFramebuffer = -1;

		this.animFrame = 0;
		this.topAlpha = 0;
		this.bottomAlpha = 0;
	}

	public void drawEdges(float x, float y)
	{
		GLView.Sprite2DDraw(this.topEdge.handle, 0f, x);
		GLView.Sprite2DDraw(this.bottomEdge.handle, 0f, y);
		GLView.Sprite2DDraw(this.leftEdge.handle, 0f, y);
		GLView.Sprite2DDraw(this.rightEdge.handle, 0f, x);
	}

	// Renders the given frame tiled over a 256x256 render target and uses the result as tileSprite.
	public void renderTiledTexture(String string, int frameIndex, float sizeMm)
	{
		int texture = GLState.loadTexture(string);
		Sprite sprite = new Sprite(0,0);
		sprite.setRegion(texture, frameIndex);

		float width1 = sprite.getWidth();
		// The frame is scaled so a whole number of copies spans 256. A frame of 60 px gives 256/60
		// → 4 copies and a scaled width of 64.
		float scale = 256.0f / (float) (((int) (256.0f / (DeviceUtil.mmToPx(sizeMm) / width1 * width1)))) / width1;
		GLView.Sprite2DSetScale(sprite.handle, scale);
		float widthScaled = sprite.getWidthScaled();
		float heightScaled = sprite.getHeightScaled();
		int fboW = 256;
		int fboH = 256;
		float begY = 0;
		float begX = 0;
		float endX = 256;
		float endY = 256;

		String name = "back_" + string + "_" + frameIndex + "_" + System.currentTimeMillis();
		Logger.debug("AM:BegRendInTex", "Name: '" + name + "'; WxH= " + fboW + "x" + fboH);

		// Only one render target may be open at a time; leftover handles throw.
		if (GLState.currentFbo != -1) {
			throw new AdException(16, 6, "FBO not released");
		}
		if (GLState.currentRbo != -1) {
			throw new AdException(16, 7, "RBO not released");
		}

		int boundSprite = -1;
		// A non-null result holds the texture, framebuffer and renderbuffer handles, in that
		// order, and the projection is switched to the target's size.
		int[] fbo = GLState.createRenderTarget(name, fboW, fboH);
		if (fbo != null)
		{
			boundSprite = fbo[0];
			GLState.currentFbo = fbo[1];
			GLState.currentRbo = fbo[2];
			GLView.pushMatrix(new Matrix4(fboW, fboH));
			GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
		}
		if (boundSprite == -1)
		{
			// No target was created, so tileSprite and the texture it shows stay unchanged.
			GLState.releaseTexture(texture);
			return;
		}
		// A texture rendered by an earlier call is released as this one replaces it.
		if (boundFramebuffer != -1) GLState.releaseTexture(boundFramebuffer);
		boundFramebuffer = boundSprite;
		// The target is cleared to transparent; the game's clear colour is restored afterwards.
		int savedClearColor = GLView.clearColor;
		GLView.setClearColor(0);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		float yc = begY;
		// Copies are laid left to right and bottom to top, including the position at 256, so the
		// target is covered to its far edges.
		while (yc <= endY)
		{
			float xc = begX;
			while (xc <= endX)
			{
				GLView.Sprite2DDraw(sprite.handle, xc, yc);
				xc += widthScaled;
			}
			yc += heightScaled;
		}

		Logger.debug("AM:EndRendInTex", "FBO= " + GLState.currentFbo);
		if (GLState.currentFbo == -1)
		{
			Logger.error("AM:EndRendInTex", "Cur FBO is -1");
		} else if (GLState.currentRbo == -1)
		{
			Logger.error("AM:EndRendInTex", "Cur RBO is -1");
		} else
		{
			// Rebinding the default framebuffer and deleting the handles closes the target. The
			// texture survives in boundFramebuffer, and the global handles return to -1 for the
			// next call.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			int[] count = new int[]{GLState.currentRbo};
			GLES20.glDeleteRenderbuffers(1, count, 0);
			count[0] = GLState.currentFbo;
			GLES20.glDeleteFramebuffers(1, count, 0);
			GLState.currentFbo = -1;
			GLState.currentRbo = -1;
			GLView.popMatrix();
			GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
		}
		GLView.setClearColor(savedClearColor);

		GLState.releaseTexture(texture);
		tileSprite = Sprite.createCentered();
		tileSprite.setRegion(boundFramebuffer, 0);
	}

	public final void setEdgeAlpha(int alpha)
	{
		if (topEdge == null) return;

		this.topAlpha = alpha;
		if (alpha < 0)
		{
			topAlpha = 0;
		} else if (alpha > maxTopAlpha)
		{
			topAlpha = maxTopAlpha;
		}

		int top = (this.topAlpha << 24) + 0;
        this.topColors[1] = this.topColors[0] = 0;
        this.topColors[3] = this.topColors[2] = top;
        this.topEdge.setColors(this.topColors);
        rightEdge.setColor(top);

        bottomAlpha = alpha;
        if (alpha < 0)
        {
			bottomAlpha = 0;
        } else
		if (alpha > maxBottomAlpha)
		{
			bottomAlpha = maxBottomAlpha;
        }

        int bottom = (bottomAlpha << 24) + 0;
        bottomColors[1] = this.bottomColors[0] = bottom;
        bottomColors[3] = this.bottomColors[2] = 0;
        bottomEdge.setColors(this.bottomColors);
        leftEdge.setColor(bottom);
	}

	public void updateAlpha(int ticks)
	{
		AnimatorBase tween = this.alphaAnimator;
		if (tween != null)
		{
            int newAlpha = (int)tween.advance(ticks);
            if(!this.alphaAnimator.running)
            {
                this.alphaAnimator = null;
            }
            if(this.topAlpha != newAlpha || this.bottomAlpha != newAlpha)
            {
            	setEdgeAlpha(newAlpha);
            }
		}
	}

    @Override
    public void finalize() throws Throwable
    {
        // A render-target texture owned by this tile is released when the object is collected.
        if (this.boundFramebuffer != -1)
        {
            GLState.releaseTexture(this.boundFramebuffer);
        }
        super.finalize();
    }

}
