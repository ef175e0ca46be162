/*
 * Builds and drives the main menu. The constructor scales the static title sprites and creates the
 * intro tweens, the shadow pulse and a settings layout. buildMenu then lays out three groups of
 * touch items in buttons, plus four level cards. The groups sit side by side: the settings group
 * one screen to the left and the card page one screen to the right. setStage sets the horizontal
 * offset that transitionOffset moves toward, and update runs each frame to advance every animation
 * and the background particles. initBackground must run before setStage or buildMenu, because both
 * cast and dereference background.
 */
package app.game.screen;

import android.content.pm.PackageManager;

import app.animation.interpolator.AnimationSet;
import app.animation.interpolator.AnimatorBase;
import app.animation.interpolator.KeyframeAnimator;
import app.animation.interpolator.TweenSegment;
import app.game2.DeviceUtil;
import app.game2.GameActivity;
import app.game2.Screen;
import app.prefs.AppSettings;
import app.prefs.Labels;
import app.render.Dialogs;
import app.sprite.GLState;
import app.sprite.Sprite;
import app.text.TextLabel;
import app.ui.menu.GameButton;
import app.ui.menu.LevelCard;
import app.ui.widget.Actor;
import app.ui.widget.MenuLayout;
import app.ui.widget.TouchItem;
import game.ui.particle.ParticleEmitter;
import game.ui.particle.ParticleListener;

import java.util.ArrayList;

import mobi.nullkm.logoquiz.R;
import mobi.teldebex.gamelib.GLView;

public class MainMenu {

    public static Sprite titleLogo, titleShadow;
    public static AnimationSet shadowPulse;
    /**
     * Last pulse value applied to titleShadow; update compares against it so the sprite is
     * rescaled only when the value changes.
     */
    public static float pulseScale;
    /**
     * menuTop is the scaled title height plus subtitleHeight; the top level cards end at it and
     * the card page starts from it.
     */
    public static float shadowScale, subtitleHeight, menuTop;
    public static final ArrayList<Integer> levelIds = new ArrayList<>();
    public static final int[] stageCodes = {1, 0, 2, 0, 3};
    /**
     * Active page tween, or null when the page offset is settled; update writes its output into
     * transitionOffset.
     */
    public AnimatorBase transition;
    public float transitionOffset;
    public int stage;
    /**
     * Three groups: [0] main buttons, [1] settings buttons shifted one screen left, [2] cards on
     * the page one screen right; all are filled by buildMenu.
     */
    public TouchItem[][] buttons;
    public Actor playButton, soundToggle;
    public ParticleListener background;
    public TextLabel versionLabel;
    public Actor[] levelButtons;
    public float labelTop;
    public Sprite logoView;
    public float labelPadding;
    public TextLabel adLabel;
    public final GameActivity game;
    public final GameScreen screen;
    /**
     * Intro tweens, [0] from minus the shadow height to 0 and [1] from minus half the title width
     * to the screen centre, each given 400 as its length; update rewinds them on screen 4 and
     * advances them on 5 and 6.
     */
    public final AnimatorBase[] backgrounds;
    public final Actor backButton;
    public final MenuLayout settingsMenu;
    /**
     * Channel 4 of this set is read in update as the logo backdrop alpha.
     */
    public final AnimationSet effects;

    public MainMenu(GameActivity game, GameScreen env) {
        this.game = game;
        screen = env;
        int titleId = GLState.loadTexture("Gui/game_title");
        Sprite title = titleLogo = new Sprite(.5f, 0);
        title.setRegion(titleId, 0);
        // Makes the title's scaled width equal Screen.screenRight.
        title.setScale(Screen.screenRight / title.getWidth());
        Sprite shadow = titleShadow = new Sprite(.5f, 0);
        shadow.setRegion(titleId, 1);
        // Sizes the shadow to 0.5882353 of the title's scaled height, e.g. title 170 px high gives
        // a 100 px shadow, so subtitleHeight is about 70.6 and menuTop about 240.6.
        shadowScale = title.getHeightScaled() * 0.5882353f / shadow.getHeight();
        shadow.setScale(shadowScale);
        subtitleHeight = shadow.getHeightScaled() * 0.7058824f;
        menuTop = title.getHeightScaled() + subtitleHeight;
        backgrounds = new AnimatorBase[2];
        backgrounds[0] = new TweenSegment(-shadow.getHeightScaled(), 0, 400, 4);
        backgrounds[1] = new TweenSegment(-title.getWidthScaled() / 2f, Screen.screenRight / 2, 400, 7);
        // pulses the title shadow scale
        AnimationSet anim = shadowPulse = new AnimationSet();
        // Five keys with four durations between them; update multiplies shadowScale by channel 0
        // of this set to pulse the shadow.
        float[] keys = { 1, 1, 1.25f, 1, 1 };
        int[] times = { 5000, 400, 400, 0 };
        anim.setAnimator(0, new KeyframeAnimator(keys, times, true));
        pulseScale = 1f;
        // Back button sized to a tenth of the screen width.
        backButton = env.createIconButton(GLView.screenWidth * .1f);
        levelIds.clear();

        MenuLayout info = new MenuLayout(8);
        info.addSprite(3, .5f, .1f);
        info.addSprite(4, .5f, .1f);
        info.addSprite(5, .5f, .1f);
        info.setLeftLabel(Dialogs.ok);
        settingsMenu = info;
        MenuLayout.ValueItem item;
        // The three sprite entries get the same value size and grey colour; only their text
        // differs.
        item = settingsMenu.findSpriteItem(3);
        item.valueText = "None";
        item.valueSize = -0x1000000;
        item.valueColor = 0xFF808080;
        item = settingsMenu.findSpriteItem(4);
        item.valueText = "One";
        item.valueSize = -0x1000000;
        item.valueColor = 0xFF808080;
        item = settingsMenu.findSpriteItem(5);
        item.valueText = "All";
        item.valueSize = -0x1000000;
        item.valueColor = 0xFF808080;

        effects = new AnimationSet();
    }

    /**
     * A new layout is built on every call, so each call adds a separate exit dialog to
     * sceneManager.
     */
    public void showPopup() {
        MenuLayout menu = new MenuLayout(5);
        menu.addLabelScaled(Dialogs.exit, 8, 0xffe3e16b);
        menu.addLabelScaled(Dialogs.exitConfirm, 7, 0xffffffff);
        menu.setLeftLabel(Dialogs.no);
        menu.setRightLabel(Dialogs.yes);
        menu.startOpen = true;
        screen.sceneManager.add(menu);
    }

    public void buildMenu() {
        // Resets the page offset to 0 without animating; this needs background set by
        // initBackground first.
        setStage(0, false);
        // the version name is looked up once and cached
        if (DeviceUtil.cachedString == null) {
            String packageName = DeviceUtil.getPackageName();
            String version = null;
            try {
                version = GLView.activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            // A failed or null lookup leaves the cache empty, so the next buildMenu tries again.
            if (version != null) {
                DeviceUtil.cachedString = version;
            }
        }
        TextLabel label = new TextLabel("Quiz v. " + DeviceUtil.cachedString, 1, Screen.screenRight, 1, 3f);
        GLView.MyStringSetColor(label.handle, 0xffd0d0d0);
        versionLabel = label;
        // primary controls
        TouchItem[][] buttons = this.buttons = new TouchItem[3][];
        
        float padding = DeviceUtil.mmToScaledPx(1.5f);
        float itemWidth = Screen.screenRight * .65f - DeviceUtil.mmToScaledPx(.75f);
        float itemHeight = DeviceUtil.mmToScaledPx(6f);
        // Only a sizing reference for fitTextScale; it is never placed in a group.
        Actor itemRef = Actor.create(screen, itemWidth, itemHeight, .5f, true);
        
        // Builds groups 0 and 1 only; group 2 is filled below, so captions is never null inside
        // this loop.
        for (int i = 0; i <= 1; i++) {
          String[] captions;
          switch (i) {
            case 0:
                captions = Labels.copy(Labels.mainMenuButtons);
                break;
            case 1:
                captions = Labels.copy(Labels.settingsButtons);
                break;
            default:
                captions = null;
                break;
          }
          int stackHeight = captions != null? captions.length : 0;
          // Centres the stack vertically, e.g. 4 captions with itemHeight 60 and padding 15 span
          // 300 px, so the first item starts at centerY - 150.
          float leftTop = Screen.centerY - stackHeight * (itemHeight + padding) *.5f;
          TouchItem[] group = buttons[i] = new TouchItem[stackHeight];
          // One fitted text scale per group keeps all its captions the same size.
          float labelStyle = Actor.fitTextScale(itemRef, captions, 1, 0);
          // the second column sits one screen to the left
          int xTranslate = 0;
          if (i == 1) {
              // The first settings caption carries the current sound state.
              captions[0] += AppSettings.soundOn? Labels.on : Labels.off;
              xTranslate = -Screen.screenRight;
          }
          for (int j = 0; j < stackHeight; j++) {
              Actor activator = Actor.create(screen, itemWidth, itemHeight, .5f, true);
              activator.setFrame(R.drawable.btn13, 0xFFFFFF, 0x808080);
              activator.offset.set(xTranslate + Screen.centerX - itemWidth / 2f, leftTop);
              switch (i) {
                case 0:
                    String caption = captions[j];
                    // White text and no icon mark stay in place for any caption past the fourth.
                    int color = ~0, mark = -1;
                    switch (j) {
                      case 0: mark = 2; color = 0xFF102010; break;
                      case 1: mark = 0; color = 0xFF062D06; break;
                      case 2: mark = 1; color = 0xFF190A28; break;
                      case 3: mark = 6; color = 0xFF3D0606; break;
                    }
                    activator.setText(caption, 1, labelStyle, 1, color, 0xFF800000, 0xFF20F020);
                    activator.setIcon("Gui/btns", mark, 0xFFFFFF);
                    // Only the first main button (icon 2) gets a highlight; the pulse between 255
                    // and 64 is attached only if setHighlight produced one.
                    if (mark == 2) {
                        activator.setHighlight(0x40FF40, 0x20A020, 255, 128);
                        KeyframeAnimator pulse = new KeyframeAnimator(new float[] {255, 255, 64, 255},
                                new int[] {0, 300, 300}, true);
                        if (activator.highlight != null) {
                            activator.highlightAnimation = pulse;
                        }
                    }
                    break;
                case 1:
                    caption = captions[j];
                    switch (j) {
                        case 0: activator.setText(caption, 1, labelStyle, 1, 0xFF001533, 0xFF800000, 0xFF20F020);
                                activator.setIcon("Gui/btns", 3, 0xFFFFFF); break;
                        case 1: activator.setText(caption, 1, labelStyle, 1, 0xFF001533, 0xFF800000, 0xFF20F020);
                                activator.setIcon("Gui/btns", 7, 0xFFFFFF); break;
                        case 2: activator.setText(caption, 1, labelStyle, 1, 0xFFA00000, 0xFF800000, 0xFF20F020);
                                activator.setIcon("Gui/btns", 4, 0xFFFFFF);
                                // The third settings button stays disabled until the first run is
                                // over.
                                activator.setEnabled(!screen.gameState.stats.firstRun);
                                break;
                    }
                    break;
              }
              leftTop += itemHeight + padding;
              // Encodes group and position, e.g. group 1, item 2 gives 112; level cards use 200 to
              // 203 and the card page 120 and 121.
              activator.eventIndex = i * 10 + 100 + j;
              group[j] = activator;
          }
        }
        // level cards
        Actor[] levelButtons = this.levelButtons = new Actor[4];
        float cardSize = DeviceUtil.mmToScaledPx(6f);
        for (int i = 0; i < 4; i++) {
            Actor item = levelButtons[i] = Actor.create(screen, cardSize, cardSize, 0f);
            item.eventIndex = i + 200;
            // i % 2 puts cards 0 and 2 at the left edge and 1 and 3 at the right; cards 0 and 1
            // end at menuTop, the others at the screen bottom.
            float column = i % 2;
            float xTranslate = (Screen.screenRight - cardSize) * column;
            float yTranslate = (i < 2 ? menuTop : Screen.screenBottom) - cardSize;
            // Subtracting screenRight moves the cards onto the page one screen left, e.g. card 1
            // with cardSize 60 and screenRight 480 lands at x = -60.
            item.offset.set(xTranslate - Screen.screenRight, yTranslate);
        }
        // second page, one screen to the right
        float pageOffset = Screen.screenRight;
        float top = menuTop;
        float bottom = Screen.screenBottom;
        int tally = screen.labelTexts.length;
        float pageWidth = Screen.screenRight;
        // Two slots on top of the game rows: the new-game card and the level card.
        int slots = tally + 2;
        // Splits the page height into slots + 3 rows, capped so the page is at least four rows
        // wide, e.g. top 240, bottom 800, three games: 560 / 8 = 70, and 480 / 70 ≈ 6.9 needs no
        // cap.
        float rowHeight = (bottom - top) / (slots + 3);
        if (pageWidth / rowHeight < 4f) {
            rowHeight = pageWidth / 4f;
        }
        float cardHeight = rowHeight * .9f;
        float gap = rowHeight - cardHeight;
        float halfGap = gap / 2f;
        // Top of the first game row, with the game rows stacked up from the bottom; with the
        // numbers above, 800 - 210 + 3.5 = 593.5.
        float offsetY = bottom - tally * rowHeight + halfGap;
        float height = rowHeight / 3f;
        TextLabel textLabel = TextLabel.create(Labels.otherGame, 1, GLView.screenWidth * .75f, height * .9f, 1);
        GLView.MyStringSetColor(textLabel.handle, 0xffffffff);
        adLabel = textLabel;
        // The ad label sits one gap above the game rows; labelTop adds half a gap more above it.
        float labelBottom = offsetY - gap - textLabel.getHeight();
        labelPadding = halfGap;
        labelTop = labelBottom - halfGap;
        // background for logo area
        Sprite backdrop = new Sprite(0, 0);
        backdrop.setColorVerts(GLView.screenWidth, GLView.screenHeight - labelTop, 0xFFFFFF);
        logoView = backdrop;
        // mini card locations
        float[] offsets = new float[slots];
        // Centres the two top cards between top and the label, e.g. labelTop 563 gives (563 - 35 -
        // 240 - 140) / 2 + 240 = 314, and offsets[1] = 314 + 37.8 + 7 = 358.8.
        offsets[0] = (labelTop - rowHeight / 2f - top - rowHeight * 2f) / 2f + top;
        float toggleHeight = .6f * cardHeight;
        float levelHeight = 1.4f * cardHeight;
        offsets[1] = offsets[0] + toggleHeight + gap;
        // The remaining offsets step down by rowHeight from offsetY, one per game row.
        for (int i = 0; i < slots - 2; i++)
            offsets[i + 2] = i * rowHeight + offsetY;
        buttons[2] = new TouchItem[slots];
        float cornerSize = cardHeight * .05f;
        // The full-height card is stored in soundToggle and the shorter one in playButton.
        Actor mainMenu = Actor.create(screen, pageWidth, cardHeight, DeviceUtil.pxToMm(cornerSize), false);
        mainMenu.setHighlight(0x20FF20, 0x206020, 0xe0, 0x80);
        mainMenu.setText(Labels.newGame, 1, -1, 1, -0x1000000, -0x1000000, -0x1000000);
        mainMenu.setIcon("Gui/btns", 0, 0xFFFFFF);
        mainMenu.offset.set(Screen.centerX + pageOffset - pageWidth / 2f, offsets[0]);
        mainMenu.eventIndex = 120;
        mainMenu.lines = new String[] { DeviceUtil.getPackageName(), "" };
        soundToggle = mainMenu;
        // Both cards share position and code 120. stats.firstRun decides which one goes on the
        // page.
        mainMenu = Actor.create(screen, pageWidth, toggleHeight, DeviceUtil.pxToMm(cornerSize));
        mainMenu.setHighlight(0xB0FFB0, 0x406040, 0xe0, 0x80);
        mainMenu.setText(Labels.newGame, 1, -1, 1, -0x1000000, -0x1000000, -0x1000000);
        mainMenu.offset.set(Screen.centerX + pageOffset - pageWidth / 2f, offsets[0]);
        mainMenu.eventIndex = 120;
        mainMenu.lines = new String[] { DeviceUtil.getPackageName(), "" };
        playButton = mainMenu;
        boolean setBonusCards = screen.gameState.stats.firstRun;
        buttons[2][0] = setBonusCards? soundToggle : playButton;
        // The level card is 1.4 card heights tall, filling the room between offsets[1] and the
        // label.
        TouchItem main = new LevelCard(screen, pageWidth, levelHeight);
        main.offset.set(Screen.centerX + pageOffset - pageWidth / 2f, offsets[1]);
        main.eventIndex = 121;
        buttons[2][1] = main;
        String[][] games = screen.labelTexts;
        // These static sizes and names are shared by every GameButton, so they must be set before
        // the buttons are built.
        GameButton.buttonWidth = pageWidth;
        GameButton.buttonHeight = cardHeight;
        GameButton.gameNames = games;
        float pad = Math.min(pageWidth, cardHeight) * .05f;
        float iconSize = cardHeight - 2f * pad;
        // Leaves room for two icons and three pads across the card, with the rest for text.
        float gameWidth = pageWidth - pad - iconSize - pad - iconSize - pad;
        float nameHeight = (iconSize - pad) * .45f;
        float stepHeight = iconSize - nameHeight;
        // smallest text scale over all game names and steps
        GameButton.titleScale = Float.MAX_VALUE;
        GameButton.stepScale = Float.MAX_VALUE;
        int k = 0;
        for (int len = games.length; k < len; k++) {
            // Entry 1 of each game is its title; entries from 2 on are its step texts, measured at
            // two lines.
            float scale = TextLabel.create(games[k][1], 1, gameWidth, nameHeight, 1).scale;
            if (GameButton.titleScale > scale)
                GameButton.titleScale = scale;
            for (int idx = 2; idx < games[k].length; idx++) {
                scale = TextLabel.create(games[k][idx], 1, gameWidth, stepHeight, 2).scale;
                if (GameButton.stepScale > scale)
                    GameButton.stepScale = scale;
            }
        }
        float promoWidth = GameButton.buttonHeight;
        TextLabel adEntry = TextLabel.create("ad", 1, promoWidth, promoWidth * .25f, 1);
        GLView.MyStringSetColor(adEntry.handle, 0xffffffff);
        GameButton.promoLabel = adEntry;
        // Reads offsets[2] to offsets[4], so labelTexts needs at least three entries.
        for (int i = 2; i <= 4; i++) {
            TouchItem roller = new GameButton(screen, i - 2);
            roller.offset.set(Screen.centerX + pageOffset - pageWidth / 2f, offsets[i]);
            buttons[2][i] = roller;
        }
    }

    public void initBackground() {
        // Must run before setStage, which casts this field to ParticleEmitter.
        background = new ParticleEmitter(GLView.screenWidth, GLView.screenHeight, 30, 0.05f, 0.15f);
    }

    /**
     * Stages 1 and 2 switch the particles off and target -screenRight and +screenRight; any other
     * id targets 0. With animate, a 400-length tween runs from the current offset, otherwise the
     * offset jumps.
     */
    public final void setStage(int id, boolean animate) {
        int endOffset = 0;
        this.stage = id;
        ParticleEmitter emitter = (ParticleEmitter) background;
        emitter.enabled = true;
        switch (id) {
            case 1:
            case 2:
                emitter.enabled = false;
                break;
        }
        switch (id) {
            case 2:
                endOffset = Screen.screenRight;
                break;
            case 1:
                endOffset = -Screen.screenRight;
        }
        if (animate) {
            transition = new TweenSegment(transitionOffset, endOffset, 400, 3);
        } else {
            transitionOffset = endOffset;
            transition = null;
        }
    }

    /**
     * result is the elapsed time handed to every advance call. Returns true only on screen 6, once
     * every button and card is idle and both intro tweens have stopped.
     */
    public boolean update(int result, int currentScreen) {
        AnimatorBase transform;
        effects.advance(result);
        for (Actor card : levelButtons)
            card.updateAnimation(result);
        shadowPulse.advance(result);
        if (pulseScale != shadowPulse.getValue(0)) {
            pulseScale = shadowPulse.getValue(0);
            titleShadow.setScale(shadowScale * pulseScale);
        }
        if ((transform = transition) != null) {
            transitionOffset = transform.advance(result);
            // Dropping the finished tween keeps transitionOffset at its last value.
            if (!transition.running) {
                transition = null;
            }
        }
        for (TouchItem[] group : buttons)
            for (TouchItem touch : group)
                touch.updateAnimation(result);
        // particle states: 0 counts down its delay, 1 starts, 2 animates until the move ends
        for (ParticleEmitter.Particle part : ((ParticleEmitter) background).particles) {
            switch (part.age) {
                case 0:
                    if ((part.phase -= result) <= 0)
                        part.age = 1;
                    break;
                case 1:
                    part.age = 2;
                    break;
                case 2:
                    part.moveTween.advance(result);
                    part.swayTween.advance(result);
                    part.spinTween.advance(result);
                    // A finished particle is reset and goes straight to state 1, skipping the
                    // delay countdown.
                    if (!part.moveTween.running) {
                        part.reset();
                        part.age = 1;
                    }
                    break;
            }
        }
        // While upgraded, the first main button is pressed again each time it goes idle.
        if (AppSettings.upgraded) {
            TouchItem firstButton = buttons[0][0];
            if (firstButton.idle)
                firstButton.startPress();
        }
        backButton.updateAnimation(result);
        switch (currentScreen) {
            case 4:
                backgrounds[0].setReversed(false).reset();
                backgrounds[1].setReversed(false).reset();
                break;
            case 5:
                backgrounds[0].advance(result);
                backgrounds[1].advance(result);
                int alpha = (int) effects.getValue(4);
                // Puts the alpha in the top byte, e.g. 128 gives 0x80FFFFFF.
                logoView.setColor((alpha << 24) | 0xffffff);
                break;
            case 6:
                backgrounds[0].advance(result);
                backgrounds[1].advance(result);
                for (TouchItem[] group : buttons)
                    for (TouchItem touch : group)
                        if (!touch.idle) return false;
                for (Actor card : levelButtons)
                    if (!card.idle) return false;
                // If tween 0 is still running, control falls through to return false.
                if (!backgrounds[0].running) return !backgrounds[1].running;
                break;
        }
        return false;
    }

}
