/*
 * Keeps the region table of one GL texture, identified by texId, plus an optional framebuffer and
 * renderbuffer for drawing into it. Regions are either rectangles (valid set, four corners plus
 * width and height) or point lists read from binary data (valid unset). getRegion and setRegion
 * serve only rectangles, and getPoints serves only point lists. load parses region data from a
 * byte array, create makes one region covering the whole texture, and begin and end bracket
 * drawing into fbo and rbo.
 */
package app.sprite;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import app.ads.AdException;
import app.log.Logger;
import mobi.teldebex.gamelib.GLView;

public class TextureAtlas
{

	public TextureAtlas(int id){
		this.texId = id;
	}

	public static
	class Region
	{

	    public final int count;
		public final float[] xs, ys;

		@Deprecated
		public Region(final int[] xs, final int[] ys)
		{
		    this.count = xs.length;
			if (this.count != ys.length) 
				throw new	AdException(18, 1);
			this.xs = new float[this.count];
			this.ys = new float[this.count];

			for (int i = 0; i < this.count; i++) {
				this.xs[i] = xs[i];
				this.ys[i] = ys[i];
			}
		}

		public Region(final float xa, final float ya, final float width, final float height)
		{
			this.valid = true;
            this.count = 4;
			this.xs = new float[this.count];
			this.ys = new float[this.count];
			setBounds(xa, ya, width, height);
		}

		/**
		 * Corner order is top-left, bottom-left, top-right, bottom-right with y growing downward;
		 * (10, 20, 30, 40) gives (10,20), (10,60), (40,20), (40,60). getRegion rebuilds the
		 * rectangle from corner 0 and the stored size.
		 */
		public final void setBounds(final float xa, final float ya, final float width, final float height)
		{
		    this.xs[0] = xa; 	this.ys[0] = ya;
		    this.xs[1] = xa; 	this.ys[1] = ya + height;
		    this.xs[2] = xa + width; this.ys[2] = ya;
		    this.xs[3] = xa + width; this.ys[3] = ya + height;

			this.width = width;
			this.height = height;
		}


        public float width;
		public float height;

		// true for rectangular regions, false for regions built from point lists
		public boolean valid;
	}	//EOF class Region

	public Region[] regions;
	public String name;

	public int fbo = -1;
	public int rbo = -1;

	public final int texId;

	@Deprecated
	public int addRegion(final Rect region)
	{
		if (region == null) return -1;
		// Grows the table by one slot and returns the new rectangle's index; regions must already
		// exist and match regionCount.
		final Region[] regs = new Region[regionCount + 1];

		System.arraycopy(this.regions, 0, regs, 0, regionCount);
		regs[regionCount] = new Region(region.left, region.top, region.width(), region.height());
		this.regions = regs;
		++regionCount;

		return regionCount - 1;
	}

	public final void readRegions(final DataInputStream is) 	throws IOException
	{
			// Counts and coordinates are read big-endian and masked to unsigned 16-bit, so values
			// run from 0 to 65535; each region is four x,y pairs.
			regionCount = is.readShort() & 0xFFFF;
			this.regions = new Region[regionCount];

		for (int i = 0; i < regionCount; i++) {
			int[] xs = new int[4];
			int[] ys = new int[4];
			for (int j = 0; j < 4; j++) {
                xs[j] = is.readShort() & 0xFFFF;
                ys[j] = is.readShort() & 0xFFFF;
			}
			this.regions[i] = new Region(xs, ys);
		}
	}

	public void begin()
	{
		if (fbo == -1 || rbo == -1)	new RuntimeException("Atl.begin: FBO|RBO !def");

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, rbo);

		// end pops this matrix, so begin and end must be called in pairs to keep GLView's matrix
		// stack balanced.
		GLView.pushMatrix(new Matrix4(width , height ));

		GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
	}

	public void end()
	{
		if (fbo == -1 || rbo == -1)	new RuntimeException("Atl.end: FBO|RBO !def");

		// Binding 0 returns drawing to the default framebuffer and renderbuffer.
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

		GLView.popMatrix();

		GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
	}

	public boolean create(final String name, final int width, final int height)
	{
		this.regionCount = 1;
		this.regions = new Region[this.regionCount];
		this.regions[0] = new Region(0, 0, width, height);
		this.width = width;
		this.height = height;
		this.name = name;

		return true;
	}

	public boolean load(final String name, boolean shortRegs, final int width, final int height, final byte[] data)
	{
		final ByteArrayInputStream is = new	ByteArrayInputStream(data, 0, data.length);
		final DataInputStream dis = new	DataInputStream(is);

		try {
            // In this format each region is four signed shorts (x, y, width, height), built as a
            // rectangle.
            if (shortRegs) {
                this.regionCount = dis.readShort() & 0xFFFF;
                this.regions = new Region[this.regionCount];
                
                for (int i = 0; i < this.regionCount; i++) {
                        this.regions[i] = new Region(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
                }
            }
            else
                readRegions(dis);
		}
        catch (IOException e) {
            return false;
        }

		this.width = width;
		this.height = height;
		this.name = name;

		return true;
	}

	public RectF getRegion(final int index)
	{
		// An out-of-range index gives an empty rectangle, and a point-list region gives null.
		if (index >= this.regionCount)
			return new RectF(0,0,0,0);

		final Region reg = this.regions[index];
		if (!reg.valid) return null;

		final float left = reg.xs[0];
		final float top  = reg.ys[0];

		return new RectF(left, top, left + reg.width, top + reg.height);
	}

	public PointF[] getPoints(final int index)
	{
		if (index >= this.regionCount)	return new PointF[0];

		final Region reg = this.regions[index];
		// The reverse of getRegion: rectangles give null here.
		if (reg.valid) 	return null;

		PointF[] points = new PointF[reg.count];

		for (int i = 0; i < reg.count; i++) {
			points[i] = new PointF(reg.xs[i], reg.ys[i]);
		}

		return points;

	}

	public boolean setRegion(final int index, final RectF bounds)
	{
		if (index >= this.regionCount)
			return false;

		final Region reg = this.regions[index];
		if (!reg.valid)
			return false;

		// Bounds are truncated to whole numbers, so a left of 10.7 becomes 10.
		reg.setBounds((int)bounds.left, (int)bounds.top, (int)bounds.width(), (int)bounds.height());

		return true;
	}

    public int regionCount;
	public int width;
	public int height;

	public void release()
	{
		// Because both ids are reset to -1 below, a second release returns here.
		if (fbo  == -1 || rbo == -1) return;

		Logger.debug("Atl:rmvFBOnRBO", "FBO= " + fbo + "; RBO= " + rbo);
		int[] fbos = new int[1];
		// The one-element array is reused, first for the renderbuffer id and then for the
		// framebuffer id.
		fbos[0] = rbo;
		GLES20.glDeleteRenderbuffers(1, fbos, 0);
		fbos[0] = fbo;
		GLES20.glDeleteFramebuffers	(1, fbos, 0);

		fbo = -1;
		rbo = -1;
	}


}	//EOF class TextureAtlas
