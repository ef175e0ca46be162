/*
 * Draws one level entry as a tappable row: a translucent background, a level icon, a text label
 * and, while active, a shaded HUD sprite plus a subtitle. The constructor lays out the icon and
 * label from the badge height and screen width, and builds show and hide animations that drive a
 * horizontal slide (channel 2) and a background alpha (channel 4). refreshAlpha copies the current
 * animation's values into scrollOffset and the background colour, and runs on every press and
 * release. setPosition then draws everything shifted by that offset.
 */
package app.quiz.view;

import app.animation.interpolator.AnimationSet;
import app.animation.interpolator.TweenSegment;
import app.prefs.Labels;
import app.quiz.QuizScreen;
import app.sprite.GLState;
import app.sprite.ShaderProgram;
import app.sprite.Sprite;
import app.text.TextLabel;
import app.ui.widget.TouchItem;

import mobi.teldebex.gamelib.GLView;

public class LevelBadge extends TouchItem {

    public final Sprite iconSprite;
    public final Sprite backgroundSprite;
    public final TextLabel label;
    public TextLabel subtitle;

    public final int level;

    public final float padding;
    public final float iconSize;

    public final float iconOffset;
    public final float labelX;
    public float iconX;
    public final float labelY;
    public float subtitleOffsetX;
    public float subtitleOffsetY;

    public boolean active;
    public float scrollOffset;
    public int alpha;
    public final Sprite hudSprite;

    public LevelBadge(float width, float height, int level) {
        super(width, height, false, false, null);

        this.level = level;

        // The icon fills 90% of the badge height, and the padding is 2% of the screen width, so
        // spacing follows the screen rather than the badge.
        iconSize = height *.9f;
        padding = GLView.screenWidth * .02f;

        int levelTex = GLState.loadTexture("Gui/quiz/level_icon");
        iconSprite = Sprite.createCentered();
        iconSprite.setRegion(levelTex, 2);
        iconSprite.setColor(0xff800000);
        iconSprite.setHeight(iconSize);
        // The icon sprite is centred, so w is half its scaled width and iconOffset is the icon
        // centre's distance from the left edge.
        float w = iconSprite.getWidthScaled() / 2f;
        iconOffset = padding + w;

        label = TextLabel.create(""+Labels.quizPack + " " + (level+1), 1, this.width, this.height, 1);
        GLView.MyStringSetColor(label.handle, 0xffffffff);

        // The label is centred one padding right of the icon. For example, padding 20, half icon
        // width 30 and line width 200 give iconOffset 50 and labelX 50+30+20+100 = 200.
        labelX = iconOffset + w + padding + label.getLineWidth(0) / 2f;
        // Label positions are taken from the vertical centre that setPosition computes, so half
        // the label height is subtracted.
        labelY = -label.getHeight() /2f;

        int hudTex = GLState.loadTexture("Gui/quiz/hud2");
        hudSprite = Sprite.createCentered();
        hudSprite.setRegion(hudTex, 6);
        hudSprite.setColor(0xffFFcc00);
        hudSprite.setHeight(iconSize);

        {
            // slide in from the left while fading the background in
            AnimationSet show = new AnimationSet();
            // Channel 2 slides the badge from one full width to the left into place over 400,
            // while channel 4 raises the background alpha from 0 to 128 over 200.
            show.setAnimator(2, new TweenSegment(-(this.width), 0, 400, 3));
            show.setAnimator(4, new TweenSegment(0, 128, 200, 3));
            showAnim = show;

            show.reset();
        }
        {
            // slide out to the right while fading the background out
            AnimationSet hide = new AnimationSet();
            hide.setAnimator(2, new TweenSegment(0, this.width, 400, 1));
            hide.setAnimator(4, new TweenSegment(128, 0, 200, 1));
            hideAnim = hide;
            hide.reset();
        }

        // The starting offset and alpha are read from the show animation, so the first draw
        // matches it.
        scrollOffset = showAnim.getValue(2);
        alpha = (int)showAnim.getValue(4);
        backgroundSprite = new Sprite(0,0);
        // The background is black, with only the alpha in the top byte; alpha 128 gives
        // 0x80000000.
        backgroundSprite.setColorVerts(this.width, this.height, 0 | (alpha << 24));

        active = true;
    }

    @Override
    public void setPosition(float x, float y) {
        // The background is drawn before the scroll offset is added, so it stays put while the
        // contents slide.
        GLView.Sprite2DDraw(backgroundSprite.handle, x, y);
        x += scrollOffset;
        // From here on, y is the badge's vertical centre, which the icons are drawn on.
        y += (float)height / 2f;
        if (active) {
            label.draw(labelX + x, labelY + y, 0, 1);
            GLView.Sprite2DDraw(iconSprite.handle, iconOffset + x, y);

            // Program 5 draws the HUD sprite and subtitle. It receives the list scroll as time and
            // the negated HUD position as two parameters, and the previously active program is
            // restored afterwards.
            ShaderProgram.use(5);
            GLView.ProgramSetTime(QuizScreen.scrollOffset);
            GLView.ProgramSetParam1(-(iconX + x));
            GLView.ProgramSetParam2(-y);
            GLView.Sprite2DDraw(hudSprite.handle, iconX + x, y);
            subtitle.draw(subtitleOffsetX + x, subtitleOffsetY + y, 0, 1);
            ShaderProgram.use(ShaderProgram.activeIndex);
        } else {
            // An inactive badge draws only the label, starting where the icon centre would be,
            // with no icon, HUD or subtitle.
            label.draw(iconOffset + x, labelY + y, 0, 4);
        }
    }

    @Override
    public final void onPressing(int pointerId, boolean inside) {
        this.refreshAlpha();
    }

    @Override
    public final void onReleasing(int pointerId, boolean inside) {
        this.refreshAlpha();
    }

    public final void refreshAlpha() {
        // Channel 4 is cast to int, and the background colour is rewritten only when that integer
        // changes.
        int animAlpha = (int)this.currentAnim.getValue(4);
        if (alpha != animAlpha) {
            alpha = animAlpha;
            backgroundSprite.setColor((0 | (alpha << 24)));
        }

        this.scrollOffset = this.currentAnim.getValue(2);
    }
}
