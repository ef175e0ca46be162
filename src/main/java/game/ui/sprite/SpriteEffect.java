/*
 * Draws an effect for a touch item and drives the animations behind it. setPosition does the
 * drawing: it offsets the given point by centerX and half the height. It draws content picked by
 * gameType under a special shader, with brightness alpha × pulse × glow, then adds an optional
 * shared nine-patch border. onActive advances the current animation set and copies its channels
 * into the fields that setPosition reads. onSettled advances glow and pulse. Press and release
 * copy channel 2 into centerX. Static fields such as borderFrame, activeCount and scissorRect are
 * shared by all instances.
 */
package game.ui.sprite;

import android.graphics.PointF;
import android.graphics.Rect;

import app.game2.Rect2;
import app.animation.interpolator.AnimationSet;
import app.animation.interpolator.AnimatorBase;
import app.animation.interpolator.KeyframeAnimator;
import app.animation.interpolator.TweenSegment;
import app.sprite.GLState;
import app.sprite.NinePatch;
import app.sprite.ShaderProgram;
import app.sprite.Shard;
import app.sprite.Sprite;
import app.ui.widget.TouchItem;

import mobi.teldebex.gamelib.GLView;

public class SpriteEffect extends TouchItem {

    public static final float[] rotationTable = new float[] { 0.0f, 0.0f, 90.0f, 90.0f, -90.0f, -90.0f, 180.0f, -180.0f };
    /**
     * Shared scratch rectangle; setPosition overwrites it before each use.
     */
    public static final Rect2 scissorRect = new Rect2();

    public static NinePatch borderFrame;
    public static int borderSide;
    public static Rect[] clipRects;
    public static PointF[] clipPoints;

    // Horizontal centre of the drawn content.
    public float centerX;

    // ---- Animators ----
    public final AnimatorBase glowEmitter;
    public final AnimatorBase pulseEmitter;

    public Sprite[] frames;
    public Sprite baseFrame;
    public Sprite overlayFrame;
    public Shard[] parts;

    public int gameType;
    public int frameId;

    public float alpha = 0.0f;

    public static int spriteCount;
    /**
     * Static, so every instance in gameType 2 draws and advances the same number of segments.
     */
    public static int activeCount;
    public int[][] partColors;

    /**
     * Scratch for one part's four corner colours, rebuilt for each part in onActive.
     */
    public final int[] colorBuffer = new int[4];
    public PointF[] partOffsets;
    public AnimationSet idleAnim;
    public AnimationSet hitAnim;
    public AnimationSet[] segmentAnims;

    public float offsetX;
    public float offsetY;
    public float rotation;
    public float progress;

    public float scale;
    public float size;
    public float originX;

    public PointF anchor;
    public boolean needsReset = false;

    public SpriteEffect(TouchItemListener listener,
                        float width,
                        float height) {
        super(width, height, true, false, listener);
        // Matches the show animation's start value, so the item begins off to the right of its
        // slot.
        centerX = width + this.height / 2.0f;

        AnimationSet set = new AnimationSet();
        // Channel 2 slides from width + height/2 to width/2; width 200 and height 100 give 250
        // down to 100, and the hide set then takes it on to -50.
        set.setAnimator(2, new TweenSegment(this.width + this.height / 2.0f, this.width / 2.0f, 800, 0));
        this.showAnim = set;
        set.reset();

        AnimationSet hideAnim = new AnimationSet();
        hideAnim.setAnimator(2, new TweenSegment(this.width / 2.0f, -this.height / 2.0f, 800, 0));
        this.hideAnim = hideAnim;
        hideAnim.reset();

        // Glow keyframes: 0 -> 1 -> 0.
        float[] glowFrames = new float[]{0.0f, 1.0f, 0.0f};
        int[] glowDurations = new int[]{3, 1};
        KeyframeAnimator glowAnim = new KeyframeAnimator(glowFrames, 800, glowDurations, false);
        // With running false, onSettled returns before advancing glow or pulse until something
        // starts it.
        glowAnim.running = false;
        this.glowEmitter = glowAnim;

        // Pulse between 0 and 1, back and forth.
        TweenSegment pulseSeg = new TweenSegment(0.0f, 1.0f, 40, 0);
        pulseSeg.setReverses(true);
        // Brightness is a product, so the effect is dark whenever alpha (0 at first), pulse or
        // glow is 0; alpha 1, pulse 0.5 and glow 1 give 0.5.
        this.pulseEmitter = pulseSeg;
    }

    @Override
    public void setPosition(float px, float py) {
        float cx = px + this.centerX;
        float cy = py + this.height / 2.0f;
        ShaderProgram.use(6); // apply shader program type 6

        GLView.ProgramSetParam1(alpha * pulseEmitter.value * glowEmitter.value);
        if (baseFrame != null) {
            GLView.Sprite2DDraw(baseFrame.handle, cx, cy);
        }
        // Each segment uses channel 1 of its own set for angle and channels 2 and 3 for offset, so
        // frames and segmentAnims must hold at least activeCount entries.
        if (gameType == 2) {
            for (int i = 0; i < activeCount; i++) {
                float ox = segmentAnims[i].getValue(2);
                float oy = segmentAnims[i].getValue(3);
                Sprite f = frames[i];
                float ang = segmentAnims[i].getValue(1);
                GLView.Sprite2DDrawRot(f.handle, cx + ox, cy + oy, ang);
            }
        } else if (overlayFrame != null) {
            scissorRect.setFloats(cx - size / 2.0f, cy - size / 2.0f, size, size);
            // The overlay is clipped to a size × size square around the centre; popClip runs only
            // if pushClip succeeded, keeping the clip stack balanced.
            if (GLView.pushClip(scissorRect)) {
                float drawX = cx + offsetX;
                float drawY = cy + offsetY;
                GLView.Sprite2DDrawRot(overlayFrame.handle, drawX, drawY, rotation);
                if (gameType == 0 && parts != null) {
                    // Parts are placed from the overlay's unshifted top-left, so offsetX and
                    // offsetY move only the overlay; partOffsets needs one entry per part.
                    float left = cx - overlayFrame.getWidthScaled() / 2.0f;
                    float top = cy - overlayFrame.getHeightScaled() / 2.0f;
                    for (int i = 0; i < parts.length; i++) {
                        PointF offset = partOffsets[i];
                        float dx = left + offset.x;
                        float dy = top + offset.y;
                        GLView.Sprite2DDraw(parts[i].handle, dx, dy);
                    }
                }
                GLView.popClip();
            }
        }
        // Borders draw with the normal program, not the effect shader.
        ShaderProgram.use(ShaderProgram.activeIndex);
        NinePatch border = borderFrame;
        if (border != null) {
            float t = border.halfHeight;
            float bl = border.halfWidth;
            float br = border.edgeHalfHeight;
            float bt = border.edgeHalfWidth;
            float tileW = border.tileWidth;
            float tileH = border.tileHeight;
            float sizeScale = border.sizeScale;
            // All extents scale together. A size scale of 0.5 halves every edge length and step.
            if (sizeScale != 1.0f) {
                t *= sizeScale;
                bl *= sizeScale;
                br *= sizeScale;
                bt *= sizeScale;
                tileW *= sizeScale;
                tileH *= sizeScale;
            }
            float baseX = cx - bt;
            float topY = cy - t;
            // Top and bottom edges are tiled across 2·bt in tileW steps; with bt 50 and tileW 30,
            // tiles start at cx-50, -20, 10 and 40, and the clip trims the last one.
            NinePatch.POOL.setFloats(baseX, topY, bt * 2.0f + 1.0f, t * 2.0f);
            if (GLView.pushClip(NinePatch.POOL)) {
                // tileW must be positive or this loop never ends; the same holds for tileH in the
                // vertical loop.
                for (; baseX < cx + bt; baseX += tileW) {
                    GLView.Sprite2DDraw(border.topMid.handle, baseX, topY);
                    GLView.Sprite2DDraw(border.bottomMid.handle, baseX, cy + t);
                }
                GLView.popClip();
            }
            float leftX = cx - bl;
            float baseY = cy - br;
            NinePatch.POOL.setFloats(leftX, baseY, bl * 2.0f, 2.0f * br + 1.0f);
            if (GLView.pushClip(NinePatch.POOL)) {
                for (; baseY < cy + br; baseY += tileH) {
                    GLView.Sprite2DDraw(border.midLeft.handle, leftX, baseY);
                    GLView.Sprite2DDraw(border.midRight.handle, cx + bl, baseY);
                }
                GLView.popClip();
            }
            // Corners are drawn under a full-screen scissor pushed straight onto the clip stack,
            // so earlier clips don't cut them.
            NinePatch.POOL.setInts(0, 0, GLView.screenWidth, GLView.screenHeight);
            Rect2 screenRect = NinePatch.POOL;
            if (GLView.clipStack.isEmpty()) {
                GLView.resetClipStack();
            }
            // Push the full-screen clip only when it has a non-empty area.
            boolean clipped;
            if (screenRect.width != 0 && screenRect.height != 0) {
                GLView.clipStack.push(screenRect);
                GLView.applyScissor(screenRect);
                clipped = true;
            } else {
                clipped = false;
            }
            if (clipped) {
                GLView.Sprite2DDraw(border.topLeft.handle, cx - bl, cy - t);
                GLView.Sprite2DDraw(border.topRight.handle, cx + bl, cy - t);
                GLView.Sprite2DDraw(border.bottomLeft.handle, cx - bl, cy + t);
                GLView.Sprite2DDraw(border.bottomRight.handle, cx + bl, cy + t);
                GLView.popClip();
            }
        }
    }

    @Override
    public void onPressing(int motionType, boolean hit) {
        this.centerX = this.currentAnim.getValue(2);
    }

    @Override
    public void onReleasing(int motionType, boolean hit) {
        this.centerX = this.currentAnim.getValue(2);
        if (hit) {
            // Frees the texture in frameId only when the release counts as a hit.
            GLState.releaseTexture(this.frameId);
        }
    }

    @Override
    public void onSettled(int deltaMs) {
        // A reset asked for elsewhere takes effect on the next settled tick.
        if (needsReset) {
            glowEmitter.reset();
            needsReset = false;
        }
        if (!glowEmitter.running) return;
        glowEmitter.advance(deltaMs);
        // Pulse advances only while glow runs, so the two stay in step.
        pulseEmitter.advance(deltaMs);
    }

    @Override
    public void onActive(int deltaMs) {
        if (state != 51) return;
        // gameType must be 0 to 3 here: 1 takes hitAnim, the others idleAnim, and any other value
        // leaves currentAnim null.
        if (currentAnim == null) {
            switch (gameType) {
                case 0:
                    currentAnim = idleAnim;
                    break;
                case 1:
                    currentAnim = hitAnim;
                    break;
                case 2:
                case 3:
                    currentAnim = idleAnim;
                    break;
            }
        }
        // Finishing the set moves the item to pendingState 50.
        if (currentAnim.advance(deltaMs)) {
            pendingState = 50;
        }
        switch (gameType) {
            case 0:
                int aVal = (int) currentAnim.getValue(4);
                // Channel 4 becomes the alpha byte and is added to each corner colour, so
                // partColors should carry no alpha bits; 128 gives 0x80000000, and adding
                // 0x00FF0000 gives 0x80FF0000.
                int aShifted = aVal << 24;
                for (int i = 0; i < this.parts.length; i++) {
                    for (int c = 0; c < 4; c++) {
                        this.colorBuffer[c] = aShifted + this.partColors[i][c];
                    }
                    this.parts[i].setColors(this.colorBuffer);
                }
                break;
            case 1:
                // Channels 0–3 hold scale, rotation and the x and y offset that setPosition uses
                // to draw the overlay.
                float scl = this.currentAnim.getValue(0);
                this.progress = scl;
                this.overlayFrame.setScale(scl);
                this.offsetX = this.currentAnim.getValue(2);
                this.offsetY = this.currentAnim.getValue(3);
                this.rotation = this.currentAnim.getValue(1);
                break;
            case 2:
                // Segment sets advance on their own, beside currentAnim, and feed the gameType 2
                // drawing.
                for (int j = 0; j < activeCount; j++) {
                    segmentAnims[j].advance(deltaMs);
                }
                break;
        }
    }
}
