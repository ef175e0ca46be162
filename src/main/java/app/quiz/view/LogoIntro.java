/*
 * Runs the intro as a state machine: update advances it and drawFrame draws it. Unless the app was
 * launched from an intent, three logo sprites fly, spin and fade in. The logo texture is then
 * released and the large glow fades in over a full-screen black quad. Next, the glow moves and
 * shrinks toward the bottom-left corner while the black fades out, and finally the glow pulses
 * above a touch box. update copies nextState into state at its start, so drawFrame sees a
 * transition chosen in one update only after the next update. The centers, scales and the
 * lastColor cache are shared by both methods.
 */
package app.quiz.view;

import android.graphics.PointF;

import app.animation.interpolator.AnimationSet;
import app.animation.interpolator.KeyframeAnimator;
import app.animation.interpolator.TweenSegment;
import app.game2.DeviceUtil;
import app.prefs.AppSettings;
import app.sprite.GLState;
import app.sprite.Sprite;
import app.ui.widget.Actor;
import app.ui.widget.TouchItem;

import mobi.teldebex.gamelib.GLView;

/**
 * Draws and animates the intro logo: the logo parts slide and fade in, the
 * glow fades in over a dark background, then the glow shrinks into a small
 * touchable box at the bottom-left corner and keeps pulsing there.
 */
public class LogoIntro {
    private static final int WHITE_RGB = 0xFFFFFF;
    private static final int BLACK_RGB = 0;
    /**
     * Size of the large glow relative to the small one; every scale given to glowLarge is the
     * small glow's scale times this ratio.
     */
    private static final float GLOW_LARGE_RATIO = 1.1903508f;
    /**
     * State codes held in state and nextState; both start at STATE_LOGO_ENTER, either by
     * assignment or, after an intent launch, as the int default of 0.
     */
    private static final int STATE_LOGO_ENTER = 0;
    private static final int STATE_GLOW_DRAW = 1;
    private static final int STATE_BG_FADE = 2;
    private static final int STATE_DONE = 3;
    private static final int STATE_ANIMATE = 4;

    public final Sprite background;
    public final Sprite glowLarge;
    public final Sprite glowSmall;
    public final TouchItem logoPanel;
    /**
     * Corner move over 800 ms: channels 2 and 3 carry the glow center from the view center to
     * targetX/targetY, channel 4 the background alpha from 255 to 0, and channel 0 the small glow
     * scale from glowScale to glowFactor.
     */
    public final AnimationSet finalAnim;
    /**
     * Large glow alpha on channel 4: first a one-shot 0 to 255 fade, later replaced by jumpToEnd
     * with a 255, 0, 255 keyframe pulse.
     */
    public final AnimationSet glowFade;
    public final float glowScale;
    /**
     * Final small glow scale, chosen so the small glow ends 10 mm wide on the device.
     */
    public final float glowFactor;
    public final float targetX;
    public final float targetY;
    /**
     * drawFrame renders state; nextState is where update wants to go and becomes state at the
     * start of the next update call.
     */
    public int state;
    public int nextState;
    /**
     * Last ARGB color pushed to a sprite; one cache shared by all states, so setColor runs only
     * when the computed color differs.
     */
    public int lastColor;
    /**
     * Logo parts, their animations and logoScale are set only when the app was not launched from
     * an intent; otherwise they stay unset and logoTexture stays -1.
     */
    public Sprite logoBarLeft;
    public Sprite logoBarRight;
    public Sprite logoBase;
    public Sprite logoLabel;
    public AnimationSet barAnim;
    public AnimationSet labelAnim;
    public AnimationSet flashAnim;
    public float logoScale;
    public float centerX;
    public float centerY;
    /**
     * -1 means no logo texture is held, either never loaded after an intent launch or already
     * released when the logo entry ends; drawFrame and update both branch on it.
     */
    public int logoTexture = -1;
    public int glowTexture = -1;

    /**
     * Builds all the sprites and animations used by this intro.
     *
     * @param panelListener receives touches on the final logo box.
     * @param width         view width.
     * @param height        view height.
     * @param screenScale   size the logo and glow sprites are scaled to.
     */
    public LogoIntro(TouchItem.TouchItemListener panelListener, float width, float height, float screenScale) {
        centerX = width / 2f;
        centerY = height / 2f;
        lastColor = -1;
        logoTexture = -1;
        if (!AppSettings.launchedFromIntent) {
            logoTexture = GLState.loadTexture("Gui/logo");
            logoBarLeft = new Sprite(0, 0);
            logoBarLeft.setRegion(logoTexture, 0);
            logoBarRight = new Sprite(0, 1);
            logoBarRight.setRegionFlip(logoTexture, 0, false, true);
            logoBase = new Sprite(0, 0);
            logoBase.setRegion(logoTexture, 1);
            logoLabel = new Sprite(0, 0);
            logoLabel.setRegion(logoTexture, 2);
            // Logo art is laid out for a 580-pixel reference, so screenScale 1160 gives logoScale
            // 2; the logo offsets here and in drawFrame are multiplied by it.
            logoScale = screenScale / 580f;
            logoBarLeft.setScale(logoScale);
            logoBarRight.setScale(logoScale);
            logoBase.setScale(logoScale);
            logoLabel.setScale(logoScale);
            barAnim = new AnimationSet();
            // Both bars share barAnim over 1600 ms: channel 3 drops them from y 0 to 200 logo
            // units below the center, channel 0 grows their scale from 0 to 1, and channel 1 turns
            // them from -1230 to -90.
            barAnim.setAnimator(3, new TweenSegment(0f, logoScale * 200f + centerY, 1600, 1));
            barAnim.setAnimator(0, new TweenSegment(0f, 1f, 1600, 1));
            barAnim.setAnimator(1, new TweenSegment(-1230f, -90f, 1600, 3));
            labelAnim = new AnimationSet();
            // The label slides on channel 2 from two view widths to the right to 71 logo units
            // left of the center.
            labelAnim.setAnimator(2, new TweenSegment(width * 2f, centerX + (logoScale * -71f), 1600, 0));
            // getWidthScaled already includes logoScale, so the base starts 1.1465969 view widths
            // wide and shrinks to its normal size as channel 0 reaches 1.
            float scalePx = (1.1465969f * width) / logoBase.getWidthScaled();
            float glowOffX = (-scalePx) * logoScale * 56f;
            float glowOffY = centerX + (logoScale * -155f);
            flashAnim = new AnimationSet();
            // Channel 4 fades the base and bars from alpha 0 to 255 while they move in.
            flashAnim.setAnimator(4, new TweenSegment(0f, 255f, 1600, 1));
            flashAnim.setAnimator(0, new TweenSegment(scalePx, 1f, 1600, 1));
            flashAnim.setAnimator(2, new TweenSegment(glowOffX, glowOffY, 1600, 1));
            nextState = STATE_LOGO_ENTER;
            state = STATE_LOGO_ENTER;
        }
        // The glow parts are built even after an intent launch, because every later state uses
        // them.
        glowTexture = GLState.loadTexture("Gui/logo_glow");
        glowSmall = Sprite.createCentered();
        glowSmall.setRegion(glowTexture, 1);
        glowScale = screenScale / glowSmall.getWidth();
        glowSmall.setScale(glowScale);
        glowLarge = Sprite.createCentered();
        glowLarge.setRegion(glowTexture, 0);
        GLView.Sprite2DSetScale(glowLarge.handle, glowScale * GLOW_LARGE_RATIO);
        // White with alpha 0, so the large glow starts invisible until STATE_GLOW_DRAW raises its
        // alpha.
        glowLarge.setColor(WHITE_RGB);
        glowFade = new AnimationSet();
        glowFade.setAnimator(4, new TweenSegment(0f, 255f, 800, 0));
        float targetSizeMm = 10f;
        // Example: if 10 mm maps to 120 scaled pixels and the small glow region is 400 pixels
        // wide, glowFactor is 0.3.
        glowFactor = DeviceUtil.mmToScaledPx(targetSizeMm) / glowSmall.getWidth();
        // Half the large glow's final width puts its left edge at x 0; targetY likewise leaves its
        // bottom edge on the view's bottom.
        targetX = (glowLarge.getWidth() * (glowFactor * GLOW_LARGE_RATIO)) / 2f;
        targetY = height - ((glowLarge.getHeight() * (glowFactor * GLOW_LARGE_RATIO)) / 2f);
        finalAnim = new AnimationSet();
        // finalAnim is fixed here from the starting center, so the corner move always begins at
        // the view center.
        finalAnim.setAnimator(2, new TweenSegment(centerX, targetX, 800, 1));
        finalAnim.setAnimator(3, new TweenSegment(centerY, targetY, 800, 3));
        finalAnim.setAnimator(4, new TweenSegment(255f, 0f, 800, 1));
        finalAnim.setAnimator(0, new TweenSegment(glowScale, glowFactor, 800, 1));
        background = new Sprite(0, 0);
        // Opaque black quad the size of the screen, drawn under the glow in the glow and fade
        // states.
        background.setColorVerts(GLView.screenWidth, GLView.screenHeight, 0xFF000000);
        // The touch box matches the small glow's final size and is centered on the final glow
        // position; offset holds its top-left corner.
        float boxW = glowSmall.getWidth() * glowFactor;
        float boxH = glowSmall.getHeight() * glowFactor;
        PointF boxOrigin = new PointF(targetX - (boxW / 2f), targetY - (boxH / 2f));
        TouchItem panel = Actor.create(panelListener, boxW, boxH, 0f);
        panel.pendingState = 50;
        panel.offset.set(boxOrigin.x, boxOrigin.y);
        logoPanel = panel;
        logoPanel.eventIndex = 300;
    }

    /**
     * Renders whichever frame the current intro state calls for.
     *
     * @param deltaX horizontal offset applied to the glow in the later states.
     */
    public void drawFrame(float deltaX) {
        switch (state) {
            case STATE_LOGO_ENTER:
                // Once update releases the texture, state stays STATE_LOGO_ENTER until the next
                // update, so this branch draws the glow for that frame instead of sprites whose
                // texture is gone; it also covers an intent launch.
                if (logoTexture == -1) {
                    drawGlow(0f);
                } else {
                    GLView.Sprite2DDraw(logoBase.handle, flashAnim.getValue(2), centerY + (15f * logoScale));
                    // Both bars share position and angle; the right one uses the flipped region
                    // and sits one pixel to the right of the left one.
                    GLView.Sprite2DDrawRot(logoBarRight.handle, ((-164f) * logoScale) + centerX + 0f, barAnim.getValue(3), barAnim.getValue(1));
                    GLView.Sprite2DDrawRot(logoBarLeft.handle, ((-164f) * logoScale) + centerX + (-1f), barAnim.getValue(3), barAnim.getValue(1));
                    GLView.Sprite2DDraw(logoLabel.handle, labelAnim.getValue(2), centerY + ((-173f) * logoScale));
                }
                break;
            case STATE_GLOW_DRAW:
                // The background is drawn first so the glow lies on top of it.
                GLView.Sprite2DDraw(background.handle, 0f, 0f);
                drawGlow(0f);
                break;
            case STATE_BG_FADE:
                GLView.Sprite2DDraw(background.handle, deltaX, 0f);
                drawGlow(deltaX);
                break;
            case STATE_DONE:
            // The background is no longer drawn once the corner move is over.
            case STATE_ANIMATE:
                drawGlow(deltaX);
                break;
        }
    }

    /**
     * Draws the large and small glow sprites around the current center.
     */
    public final void drawGlow(float deltaX) {
        float cx = centerX + deltaX;
        // The large glow is drawn first and the small one on top; both are centered sprites, so
        // they share one center point.
        GLView.Sprite2DDraw(glowLarge.handle, cx + (0f * logoScale), (0f * logoScale) + centerY);
        GLView.Sprite2DDraw(glowSmall.handle, cx, centerY);
    }

    /**
     * Snaps the glow to its final corner position and starts the pulsing state.
     */
    public void jumpToEnd() {
        // Sets the end values finalAnim would reach. It is public, so it can also cut the corner
        // move short; the background color is left as is because the done state does not draw it.
        centerX = targetX;
        centerY = targetY;
        glowSmall.setScale(glowFactor);
        glowLarge.setScale(glowFactor * GLOW_LARGE_RATIO);
        // Replaces the one-shot fade with keyframes 255, 0, 255 over 1600 ms, which STATE_DONE
        // feeds into the large glow's alpha.
        glowFade.setAnimator(4, new KeyframeAnimator(new float[]{255f, 0f, 255f}, 1600, true));
        nextState = STATE_DONE;
    }

    /**
     * Advances the intro state machine by deltaTime ms and updates every
     * animation in flight.
     *
     * @param deltaTime frame delta in milliseconds.
     * @return the next intro state.
     */
    public int update(int deltaTime) {
        // A transition chosen in the previous call takes effect here, after drawFrame has drawn
        // one more frame in the old state.
        if (state != nextState) {
            state = nextState;
        }
        switch (state) {
            case STATE_LOGO_ENTER:
                // Without the logo parts (a launch from an intent) there is no entry to play.
                if (logoTexture == -1) {
                    nextState = STATE_GLOW_DRAW;
                    break;
                }
                // The non-short-circuit & advances all three sets every frame, even after one
                // reports true; the entry ends only when all three do.
                boolean bars = flashAnim.advance(deltaTime) & barAnim.advance(deltaTime);
                if (!(labelAnim.advance(deltaTime) & bars)) {
                    // Channel 4 (0 to 255) becomes the top byte of a white color; alpha 128, for
                    // instance, gives 0x80FFFFFF.
                    int alpha = ((int) flashAnim.getValue(4)) << 24;
                    if (lastColor != (alpha | WHITE_RGB)) {
                        lastColor = alpha | WHITE_RGB;
                        logoBase.setColor(lastColor);
                        logoBarRight.setColor(lastColor);
                        logoBarLeft.setColor(lastColor);
                    }
                    logoBase.setScale(flashAnim.getValue(0) * logoScale);
                    logoBarRight.setScale(barAnim.getValue(0) * logoScale);
                    logoBarLeft.setScale(barAnim.getValue(0) * logoScale);
                    break;
                } else {
                    // The logo sprites are not drawn after this, so their texture is freed and
                    // logoTexture is marked -1 for drawFrame.
                    GLState.releaseTexture(logoTexture);
                    logoTexture = -1;
                    nextState = STATE_GLOW_DRAW;
                    break;
                }
            case STATE_GLOW_DRAW:
                // Once the 800 ms fade reports true, the glow is fully visible and the corner move
                // starts on the next call.
                if (!glowFade.advance(deltaTime)) {
                    int alpha = ((int) glowFade.getValue(4)) << 24;
                    if (lastColor != (alpha | WHITE_RGB)) {
                        lastColor = alpha | WHITE_RGB;
                        glowLarge.setColor(lastColor);
                    }
                    break;
                } else {
                    nextState = STATE_BG_FADE;
                    break;
                }
            case STATE_BG_FADE:
                if (!finalAnim.advance(deltaTime)) {
                    // Same alpha encoding, but on black, so the background goes from 0xFF000000 to
                    // fully transparent.
                    int alpha = ((int) finalAnim.getValue(4)) << 24;
                    if (lastColor != (alpha | BLACK_RGB)) {
                        lastColor = alpha | BLACK_RGB;
                        background.setColor(lastColor);
                    }
                    // Moves the glow center and shrinks both glows along finalAnim, keeping the
                    // large glow at GLOW_LARGE_RATIO times the small one.
                    centerX = finalAnim.getValue(2);
                    centerY = finalAnim.getValue(3);
                    float scale = finalAnim.getValue(0);
                    glowSmall.setScale(scale);
                    glowLarge.setScale(scale * GLOW_LARGE_RATIO);
                    break;
                } else {
                    jumpToEnd();
                    break;
                }
            case STATE_ANIMATE:
                if (!finalAnim.advance(deltaTime)) {
                    centerX = finalAnim.getValue(2);
                    break;
                } else {
                    nextState = STATE_DONE;
                    break;
                }
            case STATE_DONE:
                // The finished result is not checked; glowFade's current alpha keeps driving the
                // large glow for as long as this state lasts.
                glowFade.advance(deltaTime);
                int alpha = ((int) glowFade.getValue(4)) << 24;
                if (lastColor != (alpha | WHITE_RGB)) {
                    lastColor = alpha | WHITE_RGB;
                    glowLarge.setColor(lastColor);
                }
                logoPanel.updateAnimation(deltaTime);
                break;
        }
        // Returns the state update will switch to on its next call, not the one just processed.
        return nextState;
    }
}
