package app.engine.debug;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Debug record of the touch that is down: points[0] follows it and count is 1 while it is down,
 * 0 once it is lifted.
 */
public class TouchInput
{
	public static final PointF[] points = { new PointF() };
	public static int count;

	public static void record(int action, float x, float y)
	{
		points[0].set(x, y);
		count = (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) ? 0 : 1;
	}
}
