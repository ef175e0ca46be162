package app.sprite;

import android.graphics.RectF;
import android.opengl.Matrix;

/**
 * View-projection matrix of a 2D camera in screen pixels with y pointing down. The camera looks at
 * position (the centre of the view) at the given zoom, shifted by offset; apply() recomputes
 * viewport, the world rectangle in view, and values, the column-major matrix for the shaders.
 * new Matrix4(w, h) shows (0,0)-(w,h) exactly.
 */
public class Matrix4
{
	public final float[] values = new float[16];
	public final RectF viewport = new RectF();
	public int width, height;
	public float posX, posY, posZ;
	public float scale = 1f;
	public float offsetX, offsetY;

	public Matrix4(int width, int height)
	{
		setSize(width, height);
		apply();
	}

	/** Resizes the view and centres it on the new size. */
	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
		setPosition(width / 2f, height / 2f, 0f);
	}

	public void setPosition(float x, float y, float z)
	{
		posX = x;
		posY = y;
		posZ = z;
	}

	public void setScale(float scale)
	{
		this.scale = scale;
	}

	public void setOffset(float x, float y)
	{
		offsetX = x;
		offsetY = y;
	}

	public void apply()
	{
		float halfW = width / 2f / scale;
		float halfH = height / 2f / scale;
		float cx = posX + offsetX;
		float cy = posY + offsetY;
		viewport.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
		// bottom and top are swapped so that y grows downwards on screen
		Matrix.orthoM(values, 0, viewport.left, viewport.right, viewport.bottom, viewport.top, -1f, 1f);
		Matrix.translateM(values, 0, 0f, 0f, -posZ);
	}
}
