package app.ui.widget;

import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;

import org.acra.ACRA;

import app.animation.interpolator.AnimatorBase;
import app.animation.interpolator.TweenSegment;

/**
 * Drags along one axis and snaps to stops. Offsets are zero or negative: 0 shows the start and
 * -dragLimit shows the end.
 */
public class SnapScroller {

    // the touch area
    public final RectF bounds;

    // true to scroll along x (bounds width), false along y (bounds height)
    public final boolean horizontal;

    // the minimum scroll offset
    public final float minOffset;
    // the maximum scroll offset
    public final float maxOffset;

    // the stop positions to snap to
    public final float[] stops;
    // the number of entries in "stops[]"
    public final int     stopCount;
    // the 1st item is at zero
    public final boolean startsAtZero;

    // look up the nearest stop while dragging
    public boolean snapping;
    // drag in progress active
    public boolean dragging;
    // the limits must be applied 
    public boolean limited;

    // the last mouse/finger position at action down
    public float dragStart;
    // the position at action down
    public float dragOrigin;

    // the scroller position
    public          float    position;
    public          AnimatorBase animation;

    /**
     * Creates a new scroller that snaps to the given item positions.
     *
     * @param contentLength Total length of the scrollable content.
     * @param itemPositions Start positions of the content items.
     * @param visibleRect   The touch area; its width or height is the visible length.
     * @param horizontal    True to work along x, false along y.
     */
    @Deprecated
    public SnapScroller(float contentLength, ArrayList<Float> itemPositions, RectF visibleRect, boolean horizontal) {

        // Sorts the caller's list in place.
        Collections.sort(itemPositions);

        this.bounds = new RectF(visibleRect);
        this.horizontal = horizontal;

        float size = (horizontal ? this.bounds.width() : this.bounds.height());
        // Example: content 1400 with a visible length of 800 gives 600, so offsets run from -600
        // to 0.
        float dragLimit = contentLength - size;

        // An empty item list throws here.
        float firstItemPos = itemPositions.get(0);
        ArrayList<Float> stopPositions = new ArrayList<>();
        this.startsAtZero = (firstItemPos == 0);
        // Adds a stop at 0 so the start stays reachable; snapTo shifts its index to match.
        if (!startsAtZero) {
            stopPositions.add(0f);
        }
        for (Float item : itemPositions) {
            // Items at or past the drag limit get no stop of their own; the end stop below covers
            // them. Items 0, 300, 700 with limit 600 give stops 0, -300, -600.
            if (item >= dragLimit) break;
            stopPositions.add(-item);
        }
        stopPositions.add(-dragLimit);

        this.stopCount = stopPositions.size();

        this.stops = new float[this.stopCount];
        for (int i = 0; i < this.stopCount; i++) {
            this.stops[i] = stopPositions.get(i);

        }

        this.dragging = false;
        this.limited = false;
        this.snapping = false;

        this.maxOffset = 0;
        this.minOffset = -dragLimit;
    }

    /**
     * Returns the signed distance to the nearest stop (stop minus position), not the stop itself.
     * On a tie the earlier stop wins.
     */
    public final float nearestStop(float positionY) {
        float offset = Float.MAX_VALUE;
        float distMin = Float.MAX_VALUE;
        for (int i = 0; i < this.stopCount; i++) {
            float stop = this.stops[i];
            float pos = stop - positionY;
            if (distMin > Math.abs(pos)) {
                distMin = Math.abs(pos);
                offset = pos;
            }
        }
        return offset;
    }

    public boolean onTouchEvent(int action, float x, float y) {
        // Once a drag has started, moves outside bounds are still tracked.
        if (!this.dragging) {
            if (!this.bounds.contains(x, y)) {
                return false;
            }
        }
        float u = (horizontal ? x : y);
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                this.dragging = true;
                // Cancels any running snap so the drag starts from where the content is.
                this.animation = null;
                this.dragStart = u;
                this.dragOrigin = this.position;
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (!this.dragging) return false;
                float position = this.dragOrigin + u - this.dragStart;
                // When limited, an out-of-range move is ignored rather than clamped, so the
                // position stays at its last in-range value.
                if ((!this.limited)
                  || ((position <= this.maxOffset) &&
                      (position >= this.minOffset))) {
                    this.position = position;
                    if (this.snapping) {
                        nearestStop(position);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (!this.dragging) return false;
                this.dragging = false;
                this.position = this.dragOrigin + u - this.dragStart;
                if (this.limited) {
                    if (this.position > this.maxOffset) {
                        this.position = this.maxOffset;
                        
                    } else if (this.position < this.minOffset) {
                        this.position = this.minOffset; 
                    }
                }
                float offset = nearestStop(this.position);
                // Under one pixel off a stop, no animation runs and the small offset is left as it
                // is.
                if (Math.abs(offset) >= 1.0f) {
                    this.animation = 
                        new TweenSegment(this.position, offset + this.position, 400, 1);
                }
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Jumps without animation to the stop of the given item.
     * @param index Index of the item to snap to.
     * @return This object for chaining.
     */
    public SnapScroller snapTo(int index) {
        // Skips the extra 0 stop added when the first item is not at 0.
        if (!startsAtZero) {
            index++;
        }
        this.animation = null;
        // Indexes past the end go to the last stop.
        if (index >= this.stopCount) {
            this.position = this.stops[this.stopCount - 1];
        } else {
            this.position = this.stops[index];
            if (index < (this.stopCount - 1)) {
                // If the next stop is closer than half the visible length, the position shifts by
                // half that length and then snaps. With stops 0, -300, -600 and a view of 800,
                // index 1 goes to 100, then snaps to 0.
                if ((this.stops[index] - this.stops[index + 1]) < ((horizontal ? this.bounds.width() : this.bounds.height()) / 2.0f)) {
                    this.position += ((horizontal ? this.bounds.width() : this.bounds.height()) / 2.0f);
                }
            }
        }
        this.position += nearestStop(this.position);
        return this;
    }

    /**
     * Progress the animation.
     * @param dt Time passed since last update.
     * @return the interpolated position, also stored into "position".
     */
    public float stepAnimation (int dt) {
        if (this.animation != null) {
            try {
                this.position = this.animation.advance(dt);
                // Cleared when finished, so later calls return position unchanged.
                if (!this.animation.running)
                    this.animation = null;
            } catch (Exception ex) {
                // The error is reported without crashing. The animation is kept and position holds
                // its last value.
                ACRA.getErrorReporter().handleSilentException(new Exception("CATCHED: ", ex));
            }
        }
        return this.position;
    }
}
