package app.ui.widget;

import android.graphics.PointF;
import android.view.MotionEvent;

import app.game2.DeviceUtil;
import app.game2.Rect2;
import app.ads.AdException;
import app.animation.interpolator.AnimationSet;
import app.animation.interpolator.TweenSegment;
import mobi.teldebex.gamelib.GLView;

/**
 * <P>
 * An item which may be touchable.
 * <P>
 * Implements touch press, release and move event detection for its area in the
 * screen. Each subclass should implement position update and drawing in its own
 * fashion, but it must set its current top left position by itself.
 * 
 */
public abstract class TouchItem
{
	/**
	 * <P>
	 * Basic listener for event handling of the TouchItem.
	 */
	public interface TouchItemListener
	{
		/**
		 * <P>
		 * Called when an event is launched from the associated TouchItem.
		 * 
		 * @param item
		 *            The TouchItem that launched the event.
		 * @param event
		 *            The event index of the item.
		 */
		public void onEvent( TouchItem item, int event );
	}

	/**
	 * <P>
	 * Rectangle used for clipping while repositioning.
	 */
	public static final Rect2 clipRect = new Rect2();

	/**
	 * <P>
	 * Currently active item. It will receive the release event even if it
	 * occurs outside of the limits of this TouchItem.
	 */
	public static TouchItem activeItem = null;

	/**
	 * <P>
	 * Currently drag-active item. It will receive touchMove events even if they
	 * occur outside of the limits of this TouchItem.
	 */
	public static TouchItem dragItem = null;

	/**
	 * One millimetre converted to scaled pixels, computed once when the class loads;
	 * unitScaleSquared is that value squared.
	 */
	public static final float unitScale = DeviceUtil.mmToScaledPx( 1.0F );// unit size
	public static final float unitScaleSquared = unitScale * unitScale;

	/**
	 * State codes used below: 0 idle, 20 pressing (showAnim), 40 releasing (hideAnim), 50 active;
	 * stateGroup is state / 10, so 20 gives 2. pendingState -1 means no change is queued.
	 */
	public int state = -1;
	public int stateGroup = -1;
	public int pendingState = -1;

	// clip to the item bounds while repositioning
	public boolean clipToBounds = false;

	public final float width, height;
	public boolean interactive, idle;
	public float anchorX, anchorY;
	public final boolean capturesDrag;
	public final PointF offset;
	// where the current press began, for the tap test on release
	public float downX, downY;
	public final boolean hasListener;
	public final TouchItemListener listener;
	public int eventIndex;

	public AnimationSet showAnim;
	public AnimationSet hideAnim;
	public AnimationSet currentAnim;

	public TouchItem( float width, float height, boolean interactive,
			boolean dragEnabled, TouchItemListener listener )
	{
		this.width = width;
		this.height = height;

		// Taken from the interactive argument, so a true value guarantees a non-null listener.
		// dispatchTouch relies on that when it calls the listener.
		hasListener = interactive;

		if ( interactive )
		{
			if ( listener == null )
				throw new AdException( 11, 0 );

			this.listener = listener;
		}
		else
			this.listener = null;

		eventIndex = -1;
		capturesDrag = dragEnabled;

		// Starts idle. refreshState then clears the interactive field, so presses are ignored
		// until the state reaches 50, whatever the constructor argument was.
		state = 0;
		refreshState();
 

		offset = new PointF( 0, 0 );

		AnimationSet showAnim = new AnimationSet();
		showAnim.setAnimator( 0,
				new TweenSegment( 0.0F, 1.0F, 400, 4 ) );

		this.showAnim = showAnim;

		AnimationSet hideAnim = new AnimationSet();
		hideAnim.setAnimator( 0,
				new TweenSegment( 1.0F, 0.0F, 400, 2 ) );

		this.hideAnim = hideAnim;
		
		currentAnim = null;
	}

	/**
	 * <P>
	 * System event receiver
	 */
	public boolean dispatchTouch( int type, float rX, float rY )
	{
		switch ( type )
		{
			case MotionEvent.ACTION_DOWN:
				return tryPress( 0, 0, rX, rY );

			case MotionEvent.ACTION_MOVE:
				return tryMove( 0, 0, rX, rY );

			case MotionEvent.ACTION_UP:
				// A true result means tryPress succeeded earlier, which needs hasListener, so
				// listener is non-null. A release swallowed by a drag also returns true and fires
				// the listener.
				boolean flag = tryRelease( 0, 0, rX, rY );

				// * Listener callback
				if ( flag )
					listener.onEvent( this, eventIndex );

				return flag;
		}

		// Other actions, including ACTION_CANCEL, return false and leave activeItem and dragItem
		// as they are.
		return false;
	}

	public final void draw( float rX, float rY )
	{
		// Idle items (state 0) are not repositioned.
		if ( !idle )
		{
			rX += offset.x;
			rY += offset.y;

			if ( clipToBounds )
			{
				clipRect.setFloats( rX, rY, width, height );
				// popClip runs only when pushClip succeeded, keeping the clip stack balanced. When
				// the clip is refused, the position is not updated.
				if (GLView.pushClip( clipRect ))
				{
					setPosition( rX, rY );
					GLView.popClip();
				}
			}
			else
				setPosition( rX, rY );
		}
	}

	/**
	 * <P>
	 * Checks if a touch press hits the area in the screen defined by this
	 * TouchItem, and should activate it.
	 * 
	 * <P>
	 * The press will occur if the item is set to interact with user input,
	 * has a listener, and the press occurs in its bounds.
	 * 
	 * @param anchorX
	 *            X position the item offset is relative to.
	 * @param anchorY
	 *            Y position the item offset is relative to.
	 * @param x
	 *            X position (from the left) of the press.
	 * @param y
	 *            Y position (from the top) of the press.
	 * @return whether or not the press will occur over a touchable area.
	 */
	public final boolean tryPress( float anchorX, float anchorY, float x, float y )
	{
		if ( !interactive )
			return false;

		if ( !hasListener )
			return false;

		// Converts to item-local coordinates. The bounds test below is half-open, so x == width
		// misses, and isHit only sees in-bounds points.
		x -= anchorX + offset.x;
		y -= anchorY + offset.y;
		
		if (x < 0 || x >= width || y < 0 || y >= height || !isHit( x, y )){
			return false;
		}

			// These references are static, so a press on any item replaces the previous active
			// item, and clears dragItem if this item doesn't capture drags.
			activeItem = this;

			dragItem = capturesDrag ? this : null;
		
		return true;
	}
	
	public boolean isHit( float x, float y )
	{
		return true;
	}

	/**
	 * <P>
	 * Checks if a touch motion belongs to the dragged TouchItem.
	 * 
	 * @param anchorX
	 *            X position the item offset is relative to.
	 * @param anchorY
	 *            Y position the item offset is relative to.
	 * @param x
	 *            X position (from the left) of the motion.
	 * @param y
	 *            Y position (from the top) of the motion.
	 * @return whether or not the motion is consumed by this item.
	 */
	public final boolean tryMove( float anchorX, float anchorY, float x, float y )
	{
		if ( dragItem!=this )
			return false;

		// Drag capture is dropped once the item stops being interactive, but the move is still
		// consumed.
		if ( !interactive )
		{
			dragItem = null;

			return true;
		}

		x -= anchorX + offset.x;
		y -= anchorY + offset.y;

		return true;
	}

	/**
	 * <P>
	 * Checks if a touch release triggers an active TouchItem.
	 * 
	 * <p>
	 * If the item is active and not being dragged, {@link #onReleased} is
	 * called.
	 * 
	 * @param anchorX
	 *            X position the item offset is relative to.
	 * @param anchorY
	 *            Y position the item offset is relative to.
	 * @param x
	 *            X position (from the left) of the release.
	 * @param y
	 *            Y position (from the top) of the release.
	 * @return whether or not the release should occur over an active touch
	 *         item.
	 */
	public final boolean tryRelease( float anchorX, float anchorY, float x, float y )
	{
		if ( activeItem!=this )
			return false;

		x -= anchorX + offset.x;
		y -= anchorY + offset.y;

		// A drag-capturing item returns here without onReleased, and lets go of the touch.
		if ( dragItem==this )
		{
			activeItem = null;
			dragItem = null;
			return true;// swallow operation
		}

		// Cleared before onReleased, so the callback already sees no active item.
		activeItem = null;
		dragItem = null;

		return onReleased( x, y );
	}
	
	public boolean onReleased( float x, float y )
	{
		return true;
	}

	/**
	 * <P>
	 * Relocates the TouchItem.
	 * 
	 * <p>
	 * This method is meant to be overridden for each class of item.
	 * 
	 * @param x
	 *            X position (from the left) of the beginning of the item.
	 * @param y
	 *            Y position (from the top) of the beginning of the item.
	 */
	public abstract void setPosition( float x, float y );

	public void onTick( int dT )
	{
	}

	public void onPressStart(){}
	public void onReleaseStart(){}
	public void onPressing( int dT, boolean last )
	{
	}

	public void onReleasing( int dT, boolean last )
	{
	}
	public void onSettled( int dT )
	{
	}

	public void onActive( int dT )
	{
	}

	@Override
	public void finalize() throws Throwable
	{
		if ( activeItem==this )// let GC
			activeItem = null;
		if ( dragItem==this )// let GC
			dragItem = null;
		super.finalize();
	}
	
	// * State editing methods
	public final void startPress()
	{
		// Ignored while already pressing. Rewinds showAnim when starting from idle or from
		// mid-release. onPressStart runs in every other case, even when nothing is queued.
		if ( stateGroup==2 )
			return;
		if ( state==0 || stateGroup==4 )
		{
			pendingState = 20;
			showAnim.reset();
		}
			
		onPressStart();
	}
	public final void startRelease()
	{
		// Ignored while releasing. Only pressing or active items queue the release; from idle,
		// just onReleaseStart runs.
		if ( stateGroup==4 )
			return;
		if ( stateGroup==5 || stateGroup==2 )
		{
			pendingState = 40;
			hideAnim.reset();
		}
		
		onReleaseStart();
	}
	
	// * Applies a pending state and advances the current phase.
	public final void updateAnimation( int dT )
	{
		// Queued states take effect here, one frame after they were set. Nulling currentAnim lets
		// the new phase pick its own animation.
		if ( pendingState!=-1 )
		{
			state = pendingState;
			pendingState = -1;
			refreshState();
			
			currentAnim = null;// clear to commute the phase
		}
		
		// Runs every frame, idle included, because it comes before the idle return.
		onTick( dT );
		
		if ( idle )
			return;
		
		boolean endReached = false;

		switch ( state )
		{
			case 0:
				return;

			case 20:
			{
				if ( currentAnim == null )
					currentAnim = showAnim;

				// The last frame still runs in state 20 with endReached true; state 50 begins on
				// the next call.
				if ( endReached = currentAnim.advance( dT ) )
					pendingState = 50;
				onPressing( dT, endReached );

			}
			break;

			case 40:
			{
				if ( currentAnim == null )
					currentAnim = hideAnim;

				if ( endReached = currentAnim.advance( dT ) )
					pendingState = 0;
				onReleasing( dT, endReached );
			}
			break;

			case 50:
			{
				onSettled( dT );
			}
			break;

			default:
			{
				// Any state outside 0/20/40/50, such as 51 (an item's own animation), ends up here.
				onActive( dT );
			}
			break;
		}
	}

	// * Refresh cache.
	public final void refreshState()
	{
		// Cached fields; call this after every write to state. Integer division puts 50 to 59 in
		// group 5, and only group 5 accepts presses.
		stateGroup = state / 10;
		
		interactive = stateGroup==5;
		
		idle = state==0;
	}
}
