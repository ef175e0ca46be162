/*
 * Draws and drives two quota panels for one player side: a large panel with hint label, timer
 * icon, move counter and countdown, and a small panel with icon, counter and countdown. Methods
 * taking a boolean pick the large panel on true and the small one on false. update advances the
 * chosen panel's slide, copies its position into offsetX/offsetY or altOffsetX/altOffsetY for draw
 * and drawCounter, and rebuilds the counter and time labels whenever quota.count or quota.elapsed
 * changes. setActive fits the shared timer icon and text labels to one panel at a time, following
 * leftSide.
 */
package app.quiz.view;

import app.ads.AdStats;
import app.animation.interpolator.AnimationSet;
import app.animation.interpolator.AnimatorBase;
import app.animation.interpolator.TweenSegment;
import app.game.screen.GameScreen;
import app.prefs.Labels;
import app.prefs.Quota;
import app.engine.core.audio.SoundBank;
import app.sprite.GLState;
import app.sprite.Sprite;
import app.text.TextLabel;
import app.ui.widget.Actor;
import app.ui.widget.TouchItem;

import mobi.nullkm.logoquiz.R;
import mobi.teldebex.gamelib.GLView;

/**
 * In-game HUD for the move quota: a large corner panel and a small top panel,
 * each showing the remaining move count and the countdown text, plus the
 * counter animation played when the count changes.
 */
public class QuizHud {
    /**
     * 0 selects the green palette and any other value the cyan one; only 1 mirrors the layout.
     */
    public final int side;

    // Source of the move count and timer values shown by the HUD.
    public final Quota quota;

    // Pulsing glow drawn behind the large panel.
    public final AnimatorBase glowAnim;
    /**
     * Last alpha given to glowSprite, so its color is reset only when the alpha changes.
     */
    public int lastGlowAlpha;

    // Large corner panel.
    public final Sprite timerIcon;
    public final Sprite buttonUp;
    public final Sprite buttonDown;
    public final Sprite overlay;        // dark overlay drawn over the panel unless the panel hides it
    public final Actor leftPanel;   // slides in horizontally from its own edge
    public final Sprite glowSprite;
    public final float counterOffsetX;  // text positions relative to the panel's top-left
    public final float counterOffsetY;
    public final float rightCounterOffsetY;
    /**
     * Despite the Width suffix, this and the other values read from a measuring label's scale
     * field are scales, which setActive passes to setScale.
     */
    public final float counterWidth;
    public final float rightCounterWidth;
    public final float timeWidth;
    public final float timeOffsetY;
    public final TextLabel sideLabel;
    public final float sideLabelX;
    public final float sideLabelY;
    public final float timerIconOn;      // icon scale on the large panel
    public final float timerIconX;
    public final float timerIconBaseY;
    public final float timerIconOff;     // icon scale on the small panel

    // Small panel.
    public final Sprite rightButtonUp;
    public final Sprite rightButtonDown;
    public final Actor rightPanel;  // slides in from the top edge
    public final float rightLabelX;
    public final float rightCounterX;
    public final float rightTimeWidth;
    public final float rightCounterOffsetX2;
    public final float rightTimeY;
    public final float rightCounterY;
    public final float rightTimeOffsetY;
    public final float timerLabelX, timerLabelY;

    // Move-count text and the animation played when the count changes.
    public TextLabel counterText;
    public AnimationSet counterAnim;
    /**
     * True while the shared icon and labels are fitted to the large panel; it is changed only
     * through setActive.
     */
    public boolean leftSide;
    /**
     * Current top-left of the large and small panel, refreshed by update from the panel actors.
     */
    public float offsetX, offsetY;
    public float altOffsetX, altOffsetY;

    public TextLabel timeTextColon;  // countdown as "mm:ss"
    public TextLabel timeTextSpaced; // countdown as "mm ss"

    /**
     * Count and elapsed values last turned into labels; update compares them with quota to detect
     * changes.
     */
    public int lastMoveCount;
    public int lastTimerValue;

    /**
     * Creates both panels. Side 0 uses the green palette, side 1 the cyan one
     * and a mirrored layout.
     */
    public QuizHud(GameScreen game, int side, Quota quota) {
        this.side = side;

        boolean mirrored = side == 1;
        boolean player1 = this.side == 0;
        int activeColor = 0xFF00FF00;
        int smallColor = 0xFF006600;
        int smallPressedColor = 0xFF003300;
        int pressedColor;
        // Sides other than 0 switch to the cyan palette; side 0 keeps green.
        if (!player1) {
            activeColor = 0xFF00FFFF;
            smallColor = 0xFF006666;
            smallPressedColor = 0xFF003333;
            pressedColor = 0xFF009999;
        } else {
            pressedColor = 0xFF009900;
        }

        this.quota = quota;

        int hudTexture = GLState.loadTexture("Gui/quiz/hud2");
        timerIcon = Sprite.createCentered();
        if (player1) {
            timerIcon.setRegion(hudTexture, 1);
            GLView.Sprite2DSetColorOne(timerIcon.handle, 0xFF00C000);
        } else {
            timerIcon.setRegion(hudTexture, 2);
            GLView.Sprite2DSetColorOne(timerIcon.handle, 0xFF00C0C0);
        }

        // The large panel is 36.5% of the screen width with a 29.2:7.4 aspect: on a 1000-pixel
        // screen that is 365 by about 92.5, and the nine-patches are built at the truncated 365 by
        // 92.
        float panelW = GLView.screenWidth * 0.365f;
        float panelH = panelW * 7.4f / 29.2f;
        buttonUp = new Sprite(0, 0);
        buttonUp.createNinePatch(R.drawable.btn12, (int) panelW, (int) panelH);
        buttonUp.setColor(activeColor);
        buttonDown = new Sprite(0, 0);
        buttonDown.createNinePatch(R.drawable.btn12, (int) panelW, (int) panelH);
        buttonDown.setColor(pressedColor);
        overlay = new Sprite(0, 0);
        // Half-transparent black, drawn over the panel while it is disabled.
        overlay.setColorVerts(panelW, panelH, 0x80000000);

        leftPanel = Actor.create(game, panelW, panelH, 0f);
        // Panel is hidden off to the side, slide it into view.
        float xOffset = mirrored ? -panelW : panelW;
        leftPanel.showAnim = new AnimationSet();
        leftPanel.showAnim.setAnimator(2, new TweenSegment(xOffset, 0f, 400, 7));
        leftPanel.showAnim.reset();
        leftPanel.hideAnim = new AnimationSet();
        leftPanel.hideAnim.setAnimator(2, new TweenSegment(0f, xOffset, 400, 2));
        leftPanel.hideAnim.reset();
        // Only side 0 starts with the large panel visible.
        leftPanel.setVisible(player1);

        glowSprite = Sprite.createCentered();
        glowSprite.setRegion(hudTexture, 0);
        GLView.Sprite2DSetColorOne(glowSprite.handle, 0xFFFFFFFF);
        glowSprite.setWidth(panelW * 1.25f);

        // Alpha pulse from 0 to 255 in 200 ms that plays back in reverse; it starts stopped, and
        // disableGlow stops it again.
        TweenSegment glowTween = new TweenSegment(0f, 255f, 200, 5);
        glowTween.setReverses(true);
        glowTween.running = false;
        glowAnim = glowTween;

        // Layout fractions of the large panel: x0 and y0 are margins, labelW the hint label width,
        // labelW1 the counter column, and ch1 to ch3 the heights for the small counter, the large
        // counter and the time.
        float x0 = 0.034246575f * panelW;
        float y0 = 0.067567565f * panelH;
        float labelW = panelW * 0.44520548f;
        float labelW1 = panelW * 0.30136988f;
        float ch1 = 0.527027f * panelH;
        float ch2 = 0.8648648f * panelH;
        float ch3 = 0.33783785f * panelH;
        float counterX = labelW1 / 2f + x0;
        counterOffsetX = mirrored ? panelW - counterX : counterX;
        // Measuring label, made only to read the scale that fits the sample text into its box and
        // the height that scale produces.
        TextLabel cnt1 = TextLabel.create("0x", 2, labelW1, ch1, 1);
        counterWidth = cnt1.scale;
        // Centers the counter in a ch1-high band below margin y0; rightCounterOffsetY instead
        // centers the taller ch2 counter in the whole panel, for when the count is at its limit
        // and no time is shown.
        counterOffsetY = y0 + (ch1 - cnt1.getHeight()) / 2f;
        TextLabel cnt2 = TextLabel.create("0x", 2, labelW1, ch2, 1);
        rightCounterWidth = cnt2.scale;
        rightCounterOffsetY = (panelH - cnt2.getHeight()) / 2f;
        TextLabel tLabel = TextLabel.create("00:00", 2, labelW1, ch3, 1);
        timeWidth = tLabel.scale;
        // Centers the time in a ch3-high band ending y0 above the bottom: the band's middle is
        // panelH - y0 - ch3/2, minus half the label height.
        timeOffsetY = panelH - y0 - (tLabel.getHeight() + ch3) / 2f;
        TextLabel label1 = TextLabel.create(player1 ? Labels.hintReveal : Labels.hintTimePlus, 1, labelW, panelH - 2 * y0, 1);
        GLView.MyStringSetColor(label1.handle, player1 ? 0xFF009900 : 0xFF009999);
        sideLabel = label1;
        sideLabelY = (panelH - label1.getHeight()) / 2f;
        float sideX = x0 + labelW / 2f;
        // Counter and hint label sit on opposite sides: unmirrored, the counter column is at the
        // left and the label labelW/2 in from the right margin; mirroring swaps them.
        sideLabelX = mirrored ? sideX : panelW - sideX;
        float tmWdt = 0.18493146f * panelW;
        timerIcon.setWidth(tmWdt);
        timerIconOn = timerIcon.getScale();
        // Puts the icon beside the label toward the counter, half the label width plus half the
        // icon width from sideLabelX, to the left unless mirrored.
        timerIconX = (labelW + tmWdt) * (mirrored ? 1 : -1) / 2f + sideLabelX;
        timerIconBaseY = panelH / 2f;

        // Small panel at the top edge.
        panelW = GLView.screenWidth * 0.1875f;
        panelH = panelW * 7.0f / 15;
        rightButtonUp = new Sprite(0, 0);
        rightButtonUp.setColorVerts(panelW, panelH, smallColor);
        rightButtonDown = new Sprite(0, 0);
        rightButtonDown.setColorVerts(panelW, panelH, smallPressedColor);
        rightPanel = Actor.create(game, panelW, panelH, 0f);
        rightPanel.showAnim = new AnimationSet();
        rightPanel.showAnim.setAnimator(3, new TweenSegment(-panelH, 0, 400, 7));
        rightPanel.showAnim.reset();
        rightPanel.hideAnim = new AnimationSet();
        rightPanel.hideAnim.setAnimator(3, new TweenSegment(0, -panelH, 400, 2));
        rightPanel.hideAnim.reset();
        rightPanel.setVisible(true);

        y0 = 0.071428575f * panelH;
        labelW = 0.53333336f * panelW;
        ch1 = 0.5142857f * panelH;
        ch3 = 0.34285715f * panelH;
        x0 = 0.06666667f * panelW;
        rightLabelX = x0 + labelW / 2f;
        TextLabel rightCount = TextLabel.create("0x", 2, labelW, ch1, 1);
        rightCounterX = rightCount.scale;
        rightCounterY = y0 + (ch1 - rightCount.getHeight()) / 2f;
        TextLabel zeroCount = TextLabel.create("0x", 2, labelW, 0.8571428f * panelH, 1);
        rightCounterOffsetX2 = zeroCount.scale;
        rightTimeOffsetY = (panelH - zeroCount.getHeight()) / 2f;
        TextLabel rightTime = TextLabel.create("00:00", 2, labelW, ch3, 1);
        rightTimeWidth = rightTime.scale;
        rightTimeY = panelH - y0 - (rightTime.getHeight() + ch3) / 2f;
        float icA = 0.3f * panelW;
        // timerIcon is one sprite shared by both panels; each width is set here only to record a
        // scale, and setActive switches between timerIconOn and timerIconOff.
        timerIcon.setWidth(icA);
        timerIconOff = timerIcon.getScale();
        // Centers the icon icA/2 in from the right edge, with y0 used as the inset.
        timerLabelX = panelW - y0 - icA / 2f;
        timerLabelY = panelH / 2f;
        // counterText must exist before updateTimeText runs, because it calls setActive, which
        // scales counterText.
        lastMoveCount = this.quota.count;
        updateCounterText(false);
        updateTimeText();
        setActive(false);
    }

    /**
     * Only the large panel can match; false always yields false, so the small panel never claims
     * an item here.
     */
    public boolean isPanel(boolean mirrored, TouchItem item) {
        if (!mirrored) {
            return false;
        }
        return item == (mirrored ? leftPanel : rightPanel);
    }

    /**
     * As in isPanel, only the large panel receives touches; the result is whatever its
     * dispatchTouch returns.
     */
    public boolean onTouch(boolean mirrored, int type, float x, float y) {
        if (!mirrored) {
            return false;
        }
        return (mirrored ? leftPanel : rightPanel).dispatchTouch(type, x, y);
    }

    public void draw(boolean mirrored) {
        if (mirrored) {
            // An idle panel is skipped entirely; the counter itself is drawn separately by
            // drawCounter.
            if (leftPanel.idle) {
                return;
            }
            float x = offsetX;
            float y = offsetY;
            // The glow goes under the button, centered on the panel.
            if (glowAnim.running) {
                GLView.Sprite2DDraw(glowSprite.handle, x + leftPanel.width / 2f, y + leftPanel.height / 2f);
            }
            GLView.Sprite2DDraw((leftPanel.pressed ? buttonDown : buttonUp).handle, x, y);
            sideLabel.draw(x + sideLabelX, y + sideLabelY, 0, 1);
            GLView.Sprite2DDraw(timerIcon.handle, x + timerIconX, y + timerIconBaseY);
            if (!leftPanel.enabled) {
                GLView.Sprite2DDraw(overlay.handle, x, y);
            }
            // colonVisible picks between the two labels to alternate the separator; both are null
            // when no countdown runs, and then no time is drawn.
            TextLabel time = quota.colonVisible() ? timeTextColon : timeTextSpaced;
            if (time != null) {
                time.draw(x + counterOffsetX, y + timeOffsetY, 0, 1);
            }
        } else {
            if (rightPanel.idle) {
                return;
            }
            float x = altOffsetX;
            float y = altOffsetY;
            // The small panel draws only the icon and the time here; its counter comes from
            // drawCounter.
            GLView.Sprite2DDraw(timerIcon.handle, x + timerLabelX, y + timerLabelY);
            TextLabel time = quota.colonVisible() ? timeTextColon : timeTextSpaced;
            if (time != null) {
                time.draw(x + rightLabelX, y + rightTimeY, 0, 1);
            }
        }
    }

    public float getButtonWidth(boolean side) {
        return (side ? buttonUp : rightButtonUp).getHeightScaled();
    }

    public float getButtonHeight(boolean side) {
        return (side ? buttonUp : rightButtonUp).getWidthScaled();
    }

    public void drawCounter(boolean side) {
        if (side) {
            if (leftPanel.idle) {
                return;
            }
            float x = offsetX;
            float y = offsetY;
            float baseX = x + counterOffsetX;
            // At the limit the large counter is centered in the panel; below it the counter moves
            // up to leave room for the time.
            float baseY = y + (lastMoveCount == quota.limit ? rightCounterOffsetY : counterOffsetY);
            // While the counter animation is kept, its x and y channels add an offset that shrinks
            // to 0.
            if (counterAnim != null) {
                baseX += counterAnim.getValue(2);
                baseY += counterAnim.getValue(3);
            }
            counterText.draw(baseX, baseY, 0, 1);
        } else {
            if (rightPanel.idle) {
                return;
            }
            float x = altOffsetX;
            float y = altOffsetY;
            float baseX = x + rightLabelX;
            float baseY = y + (lastMoveCount == quota.limit ? rightTimeOffsetY : rightCounterY);
            if (counterAnim != null) {
                baseX += counterAnim.getValue(2);
                baseY += counterAnim.getValue(3);
            }
            counterText.draw(baseX, baseY, 0, 1);
        }
    }

    public boolean tryUseMove(boolean side) {
        if (side) {
            int count = quota.count;
            boolean used;
            // With no moves left nothing changes, sound 10 plays and false is returned.
            if (count <= 0) {
                used = false;
            } else {
                // Dropping just below the limit restarts the timer fields.
                if ((quota.count = count - 1) == quota.limit - 1) {
                    quota.windowStart = AdStats.statGameTime;
                    quota.elapsed = 0;
                }
                quota.save();
                used = true;
            }
            if (used) {
                return true;
            }
            SoundBank.play(10, false);
            return false;
        } else {
            // The small panel never spends a move; it only plays sound 4.
            SoundBank.play(4, false);
            return false;
        }
    }

    public final void updateTimeText() {
        String[] parts;
        // A countdown exists only below the limit: with windowSeconds 300 and elapsed 75,
        // remaining is 225, which gives "03 45" and "03:45"; a negative remaining or a full count
        // clears both labels.
        if (quota.count < quota.limit) {
            int remaining = (int) (quota.windowSeconds - quota.elapsed);
            if (remaining < 0) {
                parts = null;
            } else {
                int min = remaining / 60;
                int sec = remaining % 60;
                // The same time with a space and with a colon as separator.
                String m = String.format("%02d", min);
                String s = String.format("%02d", sec);
                parts = new String[2];
                parts[0] = m + " " + s;
                parts[1] = m + ":" + s;
            }
        } else {
            parts = null;
        }
        if (parts == null) {
            timeTextColon = null;
            timeTextSpaced = null;
            return;
        }
        timeTextSpaced = new TextLabel(parts[0], 2, GLView.screenWidth, 1, GLView.screenHeight);
        timeTextColon = new TextLabel(parts[1], 2, GLView.screenWidth, 1, GLView.screenHeight);
        // Red when AdStats.ready, grey otherwise.
        GLView.MyStringSetColor(timeTextSpaced.handle, AdStats.ready ? 0xFFFF6666 : 0xFF999999);
        GLView.MyStringSetColor(timeTextColon.handle, AdStats.ready ? 0xFFFF6666 : 0xFF999999);
        // The new labels get the scale for whichever panel is active.
        setActive(leftSide);
    }

    public final void updateCounterText(boolean withAnim) {
        // A count of 3 gives the text "3x"; a new label is built on every change.
        String text = lastMoveCount + "x";
        counterText = new TextLabel(text, 2, GLView.screenWidth, 1, GLView.screenHeight);
        int color;
        if (AdStats.ready) {
            color = 0xFFFFCC00;
        } else {
            color = side == 0 ? 0xFF00FF00 : 0xFF00FFFF;
        }
        GLView.MyStringSetColor(counterText.handle, color);
        // Applies the panel scale first, so counterText.scale below is the size the grow tween
        // ends at; leftSide is unchanged, so counterAnim is kept.
        setActive(leftSide);
        if (withAnim) {
            float startX, startY;
            float elasticity;
            // Start offsets are relative to the panel, so the counter flies in from a screen
            // point: the top-left corner, or top-right for side 1, for the large panel, and the
            // bottom center for the small one.
            if (leftSide) {
                startX = side == 1 ? GLView.screenWidth : 0;
                startY = 0;
                startX -= leftPanel.offset.x;
                startY -= leftPanel.offset.y;
                elasticity = 10f;
            } else {
                startX = (GLView.screenWidth / 2) - rightPanel.offset.x;
                startY = GLView.screenHeight - rightPanel.offset.y;
                elasticity = 12f;
            }
            AnimationSet anim = new AnimationSet();
            anim.setAnimator(2, new TweenSegment(startX, 0f, 800, 3));
            anim.setAnimator(3, new TweenSegment(startY, 0f, 800, 3));
            // Scale grows from 0 to the fitted size over 800 ms, with tension 10 on the large
            // panel and 12 on the small one.
            TweenSegment grow = new TweenSegment(0f, counterText.scale, 800, 4);
            grow.tension = elasticity;
            anim.setAnimator(0, grow);
            counterAnim = anim;
        }
    }

    public final void setActive(boolean active) {
        // Switching panels drops the running counter animation, whose offsets were computed
        // against the other panel.
        if (leftSide != active) {
            counterAnim = null;
        }
        leftSide = active;
        // Fit the icon and texts to whichever panel is active.
        boolean full = lastMoveCount == quota.limit;
        if (leftSide) {
            timerIcon.setScale(timerIconOn);
            counterText.setScale(full ? rightCounterWidth : counterWidth);
        } else {
            timerIcon.setScale(timerIconOff);
            counterText.setScale(full ? rightCounterOffsetX2 : rightCounterX);
        }
        if (timeTextSpaced != null && timeTextColon != null) {
            timeTextSpaced.setScale(leftSide ? timeWidth : rightTimeWidth);
            timeTextColon.setScale(leftSide ? timeWidth : rightTimeWidth);
        }
    }

    public void setTouchOffset(boolean side, float x, float y) {
        (side ? leftPanel : rightPanel).offset.set(x, y);
    }

    public void pressPanel(boolean side) {
        (side ? leftPanel : rightPanel).startPress();
    }

    public void releasePanel(boolean side) {
        (side ? leftPanel : rightPanel).startRelease();
    }

    public void disableGlow() {
        glowAnim.running = false;
    }

    public void update(boolean side, int dt) {
        if (side) {
            // The slide animation moves the panel, and draw and drawCounter read its position from
            // these fields.
            leftPanel.updateAnimation(dt);
            offsetX = leftPanel.getX();
            offsetY = leftPanel.getY();
            if (glowAnim.running) {
                // The tween's current value is the alpha: 128 gives the color 0x80FFC080.
                int a = (int) glowAnim.advance(dt);
                if (lastGlowAlpha != a) {
                    lastGlowAlpha = a;
                    glowSprite.setColor((a << 24) | 0xFFC080);
                }
            }
        } else {
            rightPanel.updateAnimation(dt);
            altOffsetX = rightPanel.getX();
            altOffsetY = rightPanel.getY();
        }
        // Rebuild the counter and timer texts when the quota values change.
        int count = quota.count;
        if (lastMoveCount != count) {
            boolean up = lastMoveCount < count;
            lastMoveCount = count;
            // Only a rising count plays sound 9 and animates the counter; a drop rebuilds the text
            // without animation.
            if (up) {
                SoundBank.play(9, false);
            }
            updateCounterText(up);
        }
        int timer = quota.elapsed;
        if (lastTimerValue != timer) {
            lastTimerValue = timer;
            updateTimeText();
        }
        if (counterAnim != null) {
            // The call on which the animation finishes still applies its end scale; the next call
            // drops it, so drawCounter stops adding offsets.
            if (!counterAnim.finished) {
                counterAnim.advance(dt);
                float width = counterAnim.getValue(0);
                if (width != counterText.scale) {
                    counterText.setScale(width);
                }
            } else {
                counterAnim = null;
            }
        }
    }
}
