/*
 * Runs a two-phase full-screen transition drawn in a new colour. In phase 1 a rotating outer
 * sprite shrinks from screen size while a centred square clip shrinks; in phase 3 a
 * counter-rotating inner sprite shrinks. start resets both animations, swaps the clear colour and
 * queues phase 1. update applies each queued phase one call later and advances the active
 * animation. drawOverlay and drawRotated must bracket other drawing each frame, because the first
 * pushes the clip that the second pops.
 */
package app.quiz.view;

import app.animation.interpolator.AnimationSet;
import app.animation.interpolator.TweenSegment;
import app.game2.Rect2;
import app.sprite.GLState;
import app.sprite.Sprite;

import mobi.teldebex.gamelib.GLView;

public class SpinnerOverlay {

    public final Sprite innerSprite;
    public final Sprite outerSprite;

    public final Sprite overlaySprite;
    /**
     * State 0 is idle, 1 is the outer animation, 2 is a one-update step between phases, and 3 is
     * the inner animation. pendingState holds the next state, or -1 for none.
     */
    public int state;
    public int pendingState;
    public final AnimationSet scaleAnim;
    public final AnimationSet rotationAnim;
    public final Rect2 overlayPanel;
    public int savedColor;

    public SpinnerOverlay(int scaleDuration, int rotationDuration, String resourceTag) {
		int texture = GLState.loadTexture(resourceTag);

		outerSprite = Sprite.createCentered();
		outerSprite.setRegionFlip(texture, 1, true, false);

		innerSprite = Sprite.createCentered();
		innerSprite.setRegionFlip(texture, 0, true, false);

        // screen diagonal, used as the starting size of both sprites
        double atan2 = Math.atan2(GLView.screenHeight / 2, GLView.screenWidth / 2);
        double screenWidthHalf = GLView.screenWidth / 2;
        double cos = Math.cos(atan2);
        double screenHeightHalf = GLView.screenHeight / 2;
        double sin = Math.sin(atan2);

        // Both quotients equal half the screen diagonal. An 800x600 screen gives halves of 400 and
        // 300, an angle whose cosine is 0.8, 400/0.8 = 500, and a diagonal of 1000.
        float diagonal = Math.max((float) (screenWidthHalf / cos), (float) (screenHeightHalf / sin)) * 2f;

        float scaleInnerBeg = diagonal * 3.3552632f / (float) this.innerSprite.getWidth();
        float scaleInnerEnd = 3.3552632f / (float) this.innerSprite.getWidth();

        AnimationSet rotation = new AnimationSet();
        rotation.setAnimator(0, new TweenSegment(scaleInnerBeg, scaleInnerEnd, rotationDuration, 3));
        rotation.setAnimator(1, new TweenSegment(-180f, 0, rotationDuration, 0));
		rotationAnim = rotation;

        float outerDiagonal = diagonal * 4.553571f;
        float scaleOuterBeg = outerDiagonal / (float) this.outerSprite.getWidth();
        float scaleOuterEnd = 4.553571f / (float) this.outerSprite.getWidth();

        AnimationSet scale = new AnimationSet();
        // Channel 2 is the side of the square clip, shrinking over the scale duration to a small
        // fixed size.
        scale.setAnimator(2, new TweenSegment(outerDiagonal * 0.7058824f, 3.2142856f, scaleDuration, 3));
        scale.setAnimator(0, new TweenSegment(scaleOuterBeg, scaleOuterEnd, scaleDuration, 3));
        // The outer sprite turns 180 degrees while it shrinks, and the inner one turns back from
        // -180 to 0 in phase 3.
        scale.setAnimator(1, new TweenSegment(0, 180f, scaleDuration, 0));
		this.scaleAnim = scale;

		overlayPanel = new Rect2();

		overlaySprite = new Sprite(0, 0);
        // Opaque black at screen size; start recolours it.
        overlaySprite.setColorVerts(GLView.screenWidth, GLView.screenHeight, 0xff << 24);

        this.state = 0;
        this.pendingState = -1;
	}

	public void drawOverlay() {

		int i = this.state;
		if (i != 1)
		{
			if (i == 2)
			{
				GLView.pushClip(this.overlayPanel);
			}
		} else
		{
			GLView.pushClip(this.overlayPanel);
			GLView.Sprite2DDraw(this.overlaySprite.handle, 0, 0);
		}
    }

    public void drawRotated() {
        // States 1 and 2 draw the outer sprite at the screen centre and pop the clip pushed by
        // drawOverlay. State 3 draws the inner sprite unclipped, and state 0 draws nothing.
        int i = this.state;
        if (i != 1 && i != 2)
        {
            if (i != 3)
            {
                return;
            }
            Sprite sprite = this.innerSprite;
            float centX;
            float centY;
            centX = (float) (GLView.screenWidth / 2);
            centY = (float) (GLView.screenHeight / 2);

            GLView.Sprite2DDrawRot(sprite.handle, centX, centY, this.rotationAnim.getValue(1));
        }
        else
        {
            Sprite sprite2 = this.outerSprite;
            float centX;
            float centY;
            centX = (float) (GLView.screenWidth / 2);
            centY = (float) (GLView.screenHeight / 2);
			GLView.Sprite2DDrawRot(sprite2.handle, centX, centY, this.scaleAnim.getValue(1));
            GLView.popClip();
        }
    }

    public void start(int color) {
        // The overlay takes the old clear colour at full opacity, so it covers the screen in the
        // old colour while the new clear colour shows outside the shrinking clip.
        this.scaleAnim.reset();
        this.rotationAnim.reset();

        int col = GLView.clearColor;
        this.savedColor = col;
		this.overlaySprite.setColor(col & 0xffffff | 0xff000000);
        GLView.setClearColor(color);
        this.innerSprite.setColor(0xff000000 | color);
        this.outerSprite.setColor(0xff000000 | color);
        this.pendingState = 1;
    }

    public void update(int ticks) {
        // apply the state change queued during the previous update
        int np = this.pendingState;
        if (np != -1)
        {
            if (np == 3)
            {
                // Entering phase 3 restores the clear colour saved by start.
                GLView.setClearColor(savedColor);
            }
            this.state = this.pendingState;
            this.pendingState = -1;
        }
        int i = this.state;
        if (i != 1)
        {
            if (i != 2)
            {
                if (i == 3)
                {
                    if (this.rotationAnim.advance(ticks))
                    {
                        // The change to idle takes effect on the next update, so the last inner
                        // scale is still applied this time.
                        this.pendingState = 0;
                    }
                    this.innerSprite.setScale(this.rotationAnim.getValue(0));
                }
            } else
            {
                // State 2 lasts exactly one update before phase 3 is queued.
                this.pendingState = 3;
            }
        } else
        {
            if (this.scaleAnim.advance(ticks))
            {
                this.pendingState = 2;
            }


            float value = this.scaleAnim.getValue(2);
            // The clip stays a square centred on the screen, with side value.
            overlayPanel.setFloats((GLView.screenWidth - value) / 2f, (GLView.screenHeight - value) /2f, value, value);

            this.outerSprite.setScale(this.scaleAnim.getValue(0));
        }
    }
}
