package app.game2;

/**
 * Rectangle
 * order: left, top, right, bottom
 *
 */

public final class Rect2
{
	/**
	 * No ordering is enforced, so left may exceed right.
	 */
	public int left, top, right, bottom;

	/**
	 * Casts truncate toward zero: 2.9 becomes 2 and -1.7 becomes -1.
	 */
	public void setFloats(float left, float top, float right, float bottom)
	{
		this.left = (int) left;
		this.top = (int) top;
		this.right = (int) right;
		this.bottom = (int) bottom;
	}

	public void setInts(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public Rect2()
	{
		setInts(0, 0, 0, 0);
	}

	public Rect2(float left, float top, float right, float bottom)
	{
		setInts((int) left, (int) top, (int) right, (int) bottom);
	}

	public Rect2(int left, int top, int right, int bottom)
	{
		this.left = left; this.top = top; this.right = right; this.bottom = bottom;
	}
	
	/**
	 * Copies the four values, so later changes to p do not affect this rectangle.
	 */
	public Rect2(Rect2 p)
	{
		setInts(p.left, p.top, p.right, p.bottom);
	}
}
