/*
 * Base for overlay widgets kept by ViewManager. Each one carries a type id, which the manager uses
 * to refuse duplicates and to decide how dispatchAction reacts, along with a palette, listener,
 * animation and a small state machine. Subclasses supply layout, per-frame update, touch, timer,
 * lifecycle and drawing. fadeOut is the shared exit path: an active element gets a slide-up
 * animation and has STATE_DONE queued as its next state.
 */
package app.ui.widget;

import android.graphics.RectF;

import app.animation.interpolator.AnimatorBase;
import app.animation.interpolator.TweenSegment;
import app.sprite.Sprite;

public abstract class Element implements TouchItem.TouchItemListener {

    /**
     * Colours for an element. Only fill, stroke, text and shadow come from the caller; the six
     * hover, pressed and disabled colours are the same constants in every instance.
     */
    public static class Palette {
        public final int fill;
        public final int stroke;
        public final int text;
        public final int shadow;
        public final int hover;
        public final int hoverStroke;
        public final int pressed;
        public final int pressedStroke;
        public final int disabled;
        public final int disabledStroke;
        // font index of the texts and atlas index of the button sprites (-1: plain colour buttons)
        public int fontSize = 1;
        public int spriteId = -1;

        public Palette(int fill, int stroke, int text, int shadow) {
            this.fill = fill;
            this.stroke = stroke;
            this.text = text;
            this.shadow = shadow;
            this.hover = 0xC0FFC0;
            this.hoverStroke = 0x608060;
            this.pressed = 0xFFC0C0;
            this.pressedStroke = 0x806060;
            this.disabled = 0xC0C0FF;
            this.disabledStroke = 0x606080;
        }
        /**
         * Compares the ten colour fields but not fontSize or spriteId. Six of those fields are
         * fixed constants, so two palettes are equal exactly when their four constructor colours
         * match.
         */
        @Override
        public boolean equals(Object other) {
            if (other == null) return false;
            if (Palette.class != other.getClass()) return false;
            Palette that = (Palette) other;
            if (this.fill != that.fill) return false;
            if (this.stroke != that.stroke) return false;
            if (this.text != that.text) return false;
            if (this.shadow != that.shadow) return false;
            if (this.hover != that.hover) return false;
            if (this.hoverStroke != that.hoverStroke) return false;
            if (this.pressed != that.pressed) return false;
            if (this.pressedStroke != that.pressedStroke) return false;
            if (this.disabled != that.disabled) return false;
            if (this.disabledStroke != that.disabledStroke) return false;

            return true;
        }
        /**
         * Hashes the same ten fields that equals compares, so equal palettes hash alike.
         */
        @Override
        public int hashCode() {
            final int prime = 29;
            int result = 7;
            result = prime * result + this.fill;
            result = prime * result + this.stroke;
            result = prime * result + this.text;
            result = prime * result + this.shadow;
            result = prime * result + this.hover;
            result = prime * result + this.hoverStroke;
            result = prime * result + this.pressed;
            result = prime * result + this.pressedStroke;
            result = prime * result + this.disabled;
            result = prime * result + this.disabledStroke;
            return result;
        }
    }

    /**
     * ViewManager.add compares against this with equals, so any palette built from these four
     * colours is swapped for the manager's default.
     */
    public static final Palette DEFAULT_PALETTE = new Palette(0xE0202020, 0xFF808080, 0xFFFFFFFF, 0);


    /** Slide-out time */
    public static final int FADE_TIME = 400;

    /**
     * Kind of element; ViewManager allows one element per type and switches on it in
     * dispatchAction.
     */
    public final int     type;
    public       Palette palette;

    /**
     * Filled in by ViewManager.add when left null.
     */
    public ElementListener listener;
    public ViewManager manager;

    public AnimatorBase animation;

    /**
     * -1, the value the constructor sets, means no pending change; fadeOut sets it to STATE_DONE.
     */
    public int nextState;
    public int state;
    public float offsetY;

    public RectF bounds;

    public Sprite sprite;
    public Object data = null;

    public Element (int type) {
        this.type = type;
        this.nextState = -1;
        this.state = STATE_NULL;
        this.listener = null;
        this.palette = DEFAULT_PALETTE;
    }

    public abstract float layout(float topMarginPx, float widthPx, float marginPx, float paddingPx);
    public abstract boolean onUpdate(int frame);

    public abstract boolean onTouch(int action, float x, float y);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract void onTimer(int dt);

    public void onAttach() {
    }

    public void onDetach() {
    }

    /** Back key while the element is shown; by default the element stays. */
    public void onBack() {
    }

    /** Called before the backdrop is drawn each frame. */
    public void drawParticles() {
    }

    public abstract void draw(float dy);

    public final boolean isActive () {
        return (this.state == Element.STATE_ACTIVE);
    }

    /**
     * An element that is hidden and one that was never shown both count as idle.
     */
    public final boolean isIdle () {
        return ((this.state == Element.STATE_HIDDEN)
             || (this.state == Element.STATE_NULL));
    }

    /*
     * Starts sliding the element out of view if it is active.
     */
    public final void fadeOut () {
        // Calls made while the element is not active are ignored.
        if (this.state != Element.STATE_ACTIVE) return;
        // Slides from offset 0 up by the element's bottom edge over FADE_TIME, so bounds must be
        // set before this runs.
        this.animation = new TweenSegment(0, -this.bounds.bottom, FADE_TIME, 1);
        onResume();
        this.nextState = Element.STATE_DONE;
    }

    /**
     * No state uses the value 1.
     */
    public static final int STATE_HIDDEN = 0;

    public static final int STATE_NULL    = -1;
    public static final int STATE_ACTIVE  = 2;
    public static final int STATE_DONE    = 3;
}
