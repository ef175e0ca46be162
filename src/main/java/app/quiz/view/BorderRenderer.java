package app.quiz.view;

import app.animation.interpolator.AnimatorBase;
import app.animation.interpolator.TweenSegment;
import app.sprite.Sprite;
import app.ui.widget.ElementListener;
import mobi.teldebex.gamelib.GLView;

/**
 * The frame of decorated dialogs (and of the level grid): a strip in the dialog's stroke colour
 * above the top edge and below the bottom edge, with a glow running along it.
 */
public class BorderRenderer implements ElementListener {

    public static float frameHeight;
    public static Sprite topBorder, bottomBorder, glowSprite;
    public static AnimatorBase glow;

    public BorderRenderer() {
        // 1% of the screen height, e.g. 19.2 px on a 1920 px screen
        frameHeight = GLView.screenHeight * 0.01f;
        topBorder = new Sprite(0.0f, 1.0f);
        topBorder.setColorVerts(GLView.screenWidth, frameHeight, 0xFF808080);
        bottomBorder = new Sprite(0.0f, 0.0f);
        bottomBorder.setColorVerts(GLView.screenWidth, frameHeight, 0xFF808080);
        glowSprite = Sprite.createCentered();
        glowSprite.setColorVerts(GLView.screenWidth * 0.2f, frameHeight, 0x80FFFFFF);
        glow = new TweenSegment(0.0f, GLView.screenWidth, 2000, true);
    }

    @Override
    public void draw(float y, boolean top) {
        GLView.Sprite2DDraw((top ? topBorder : bottomBorder).handle, 0.0f, y);
        // the glow runs left to right on the top strip and right to left on the bottom one
        float x = top ? glow.value : GLView.screenWidth - glow.value;
        GLView.Sprite2DDraw(glowSprite.handle, x, top ? y - frameHeight / 2 : y + frameHeight / 2);
    }

    /** Frames a vertical range, such as the scrolling level grid. */
    public void setRange(float top, float bottom) {
        draw(top, true);
        draw(bottom, false);
    }
}
