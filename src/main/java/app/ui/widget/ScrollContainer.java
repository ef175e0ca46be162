package app.ui.widget;

import android.graphics.PointF;
import android.graphics.RectF;

import app.game2.Rect2;

import java.util.ArrayList;

public class ScrollContainer
{
	public static final Rect2 clipRect = new Rect2();

	public int itemCount;
	public final float boundsTop, boundsLeft, boundsWidth, boundsHeight;

	public final RectF bounds;

	public float offsetX, offsetY;
	public SnapScroller horizontalBar;
	public ArrayList<Float> snapXs;
	public SnapScroller verticalBar;
	public ArrayList<Float> snapYs;
	public float contentWidth, contentHeight;

	public float scrollLimitX, scrollLimitY;

	public boolean laidOut;

	public final ArrayList<TouchItem> items;
	public final ArrayList<PointF> itemPositions;

	public ScrollContainer( RectF viewBounds )
	{
		// Same RectF as the caller's. The four bounds fields copy its values now, but layout reads
		// bounds.width() and bounds.height() live.
		bounds = viewBounds;

		boundsTop = bounds.top;
		boundsLeft = bounds.left;

		boundsWidth = bounds.width();
		boundsHeight = bounds.height();

		offsetX = offsetY = 0.0F;

		items = new ArrayList<TouchItem>();
		itemPositions = new ArrayList<PointF>();

		contentHeight = 0.0F;
		contentWidth = 0.0F;

		laidOut = false;
	}

	// * Registers the item in the container
	public void addItem( TouchItem i, float x, float y, Float pointX, Float pointY )
	{
		items.add( i );
		i.offset.set( x, y );

		itemPositions.add( new PointF( x, y ) );

		itemCount = items.size();

		// Snap positions are kept unique by Float.equals, and each list stays null until a point
		// for it is given.
		if ( pointX!=null )
		{
			if ( snapXs==null )
				snapXs = new ArrayList<Float>();

			if ( !snapXs.contains( pointX ) )
				snapXs.add( pointX );
		}

		if ( pointY!=null )
		{
			if ( snapYs==null )
				snapYs = new ArrayList<Float>();

			if ( !snapYs.contains( pointY ) )
				snapYs.add( pointY );
		}
	}

	// * Creates the scroll bars needed by the content size.
	public final void layout()
	{
		// contentWidth and contentHeight must be set before the first call; later calls change
		// nothing. A bar exists only when content is strictly larger than the view.
		if ( laidOut )
			return;// we go only once to update the states of the container.

		if ( contentWidth>bounds.width() )
			horizontalBar = new SnapScroller( contentWidth, snapXs, bounds, true );

		if ( contentHeight>bounds.height() )
			verticalBar = new SnapScroller( contentHeight, snapYs, bounds, false );

		laidOut = true;
	}

	// * Check if the position of a point is visible.
	public final boolean isInView( PointF point )
	{
		float _x = point.x + offsetX;
		float _y = point.y + offsetY;

		boolean flag = true;

		// An axis without a bar is not tested, so with no bars every point counts as visible.
		// Example: boundsWidth 300, scrollLimitX 50, offsetX -100, x 120 gives 20, inside [-50,
		// 300).
		if ( horizontalBar!=null )
			flag &= _x<boundsWidth && _x>= -scrollLimitX;

		if ( verticalBar!=null )
			flag &= _y<boundsHeight && _y>= -scrollLimitY;

		return flag;
	}

	// * Check if an item is in the visible bounds
	// * as coded in the scroll container logic.
	public boolean isItemInView( int index )
	{
		// Uses the position recorded by addItem, not the item's current offset. The index must be
		// below itemCount.
		PointF point = itemPositions.get( index );

		float _x = point.x + offsetX;
		float _y = point.y + offsetY;

		boolean flag = true;

		if ( horizontalBar!=null )
			flag &= _x<boundsWidth && _x>= -scrollLimitX;

		if ( verticalBar!=null )
			flag &= _y<boundsHeight && _y>= -scrollLimitY;

		return flag;
	}
}
