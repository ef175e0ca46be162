package app.sprite;

import mobi.teldebex.gamelib.GLView;

/**
 * Wraps a native line handle (Line2DNew), set once in the constructor.
 */
public class LineShape
{
	public final long handle;

	public LineShape(float lineWidth)
	{
		handle = GLView.Line2DNew(lineWidth);
	}

	public void setEndpoints(float x1, float y1, float x2, float y2)
	{
		GLView.Line2DSetLine(handle, x1, y1, x2, y2);
	}
}
