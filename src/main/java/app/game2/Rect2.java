package app.game2;

/**
 * Rectangle
 * order: x, y, width, height
 *
 */

public final class Rect2
{
	/**
	 * No sign is enforced, so width and height may be negative.
	 */
	public int x, y, width, height;

	/**
	 * Casts truncate toward zero: 2.9 becomes 2 and -1.7 becomes -1.
	 */
	public void setFloats(float x, float y, float width, float height)
	{
		this.x = (int) x;
		this.y = (int) y;
		this.width = (int) width;
		this.height = (int) height;
	}

	public void setInts(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rect2()
	{
		setInts(0, 0, 0, 0);
	}

	public Rect2(float x, float y, float width, float height)
	{
		setInts((int) x, (int) y, (int) width, (int) height);
	}

	public Rect2(int x, int y, int width, int height)
	{
		this.x = x; this.y = y; this.width = width; this.height = height;
	}
	
	/**
	 * Copies the four values, so later changes to p do not affect this rectangle.
	 */
	public Rect2(Rect2 p)
	{
		setInts(p.x, p.y, p.width, p.height);
	}
}
