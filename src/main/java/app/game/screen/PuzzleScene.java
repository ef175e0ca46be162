/*
 * Runs one picture-quiz round inside a GameScreen. It builds an animated preview of the round's
 * correct mark, writes mark names onto the answer buttons, and counts down a timer that takes away
 * stars. It then ends the round by recording the outcome and choosing an interstitial ad, a
 * skip-level dialog or the next menu item. The state shared between methods is the board and row,
 * the buttons and their tags, mode, timer and the static caches in SpriteEffect. Progress is
 * signalled by writing codes into context.mode, such as 20, 50, 53 and 151.
 */
package app.game.screen;

import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;

import app.game2.DeviceUtil;
import app.game2.GameActivity;
import app.game2.Screen;
import app.ads.AdManager;
import app.ads.InterstitialLoadTask;
import app.ads.InterstitialShowTask;
import app.animation.interpolator.AnimationSet;
import app.animation.interpolator.AnimatorBase;
import app.animation.interpolator.TweenSegment;
import app.engine.core.audio.SoundBank;
import app.quiz.QuizScreen;
import app.game.GameBoard;
import app.game.Mark;
import app.log.Logger;
import app.prefs.Labels;
import app.prefs.LevelData;
import app.prefs.PlaceException;
import app.quiz.hud.QuizHud;
import app.quiz.hud.HudBarBase;
import app.quiz.hud.HudSelector;
import app.render.Dialogs;
import app.sprite.GLState;
import app.sprite.NinePatch;
import app.sprite.Shard;
import app.sprite.Sprite;
import app.sprite.TextureAtlas;
import app.ui.widget.Actor;
import app.ui.widget.MenuLayout;
import app.ui.menu.StatusButton;
import app.ui.widget.TouchItem;
import game.ui.sprite.SpriteEffect;

import mobi.teldebex.gamelib.GLView;

import org.acra.ACRA;

import java.util.ArrayList;

public class PuzzleScene implements QuizHud.Callback {

    static {
        DeviceUtil.mmToPx(DeviceUtil.mmToScaledPx(4f));
    }

    public final GameScreen context;
    public Actor[] buttons;
    public final Actor background;
    public final Sprite titleSprite;
    public final MenuLayout titleLayer;
    public float pivotX;
    public float fadeX;
    public TouchItem currentScreen;
    public SpriteEffect nextScreen;
    public SpriteEffect previewLevel;
    public QuizScreen inputHandler;
    public StatusButton levelInfo;
    public HudSelector gameHud;
    public HudBarBase overlay;
    /**
     * Rows of marks, one row per round and indexed by row. Column 0 of a row is the correct
     * answer, which createPreview draws and findCorrectButton looks for.
     */
    public Mark[][] board;
    public GameBoard stats;
    public float previewOffset;
    public float cellSize0;
    /**
     * Number of answer buttons that updateOptions fills and findCorrectButton scans. It is used as
     * a bound on buttons, so it must not exceed buttons.length.
     */
    public int colorCount;
    /**
     * timer counts down by dt in updateTimer. mode stays -1 until a choice is made, endRound
     * stores the choice in it, and finishRound reads it to pick the ad counter.
     */
    public int timer = 0, mode;
    public float startOffset, displayedValue;
    /**
     * Index of the current round in board. clearBoard resets it to 0, and endRound reads it to
     * decide whether to offer a level skip.
     */
    public int row;
    public float speed;
    /**
     * While paused is true, update returns at once, so no animation, timer or star logic advances.
     */
    public boolean finished = false, paused = false, revealed;
    // answer button columns and rows, placed when a round is laid out
    public float col0X, col1X, row0Y, row1Y, row2Y;

    public PuzzleScene(GameScreen screen) {
        context = screen;
        // The stats object is created first because the QuizScreen input handler below is given
        // it.
        stats = new GameBoard();
        inputHandler = new QuizScreen(context, this, stats);
        background = context.createIconButton(GLView.screenWidth * 0.1f);
        Sprite ss = new Sprite(0, 0);
        // A sprite that covers the whole screen in one solid colour.
        ss.setColorVerts(GLView.screenWidth, GLView.screenHeight, -16777165);
        titleSprite = ss;
        MenuLayout frm = new MenuLayout(7);
        frm.addTextItem("Gui/game_title", 0, 0.75f, 0.35f, false);
        frm.addTextItem("Gui/game_title", 1, 0.5f, 0.2f, false);
        frm.addLabelScaled(Labels.resumeGame[0], 7.0f, -0x100);
        frm.addLabelScaled(Labels.resumeGame[1], 6.0f, -0x1);
        frm.locked = true;
        frm.hideDelay = 3000;
        titleLayer = frm;
    }

    /**
     * Always sets context.mode to 53. Only a call with fromQuiz true goes on to choose between an
     * ad and opening a menu item.
     */
    public void finishRound(boolean fromQuiz) {
        context.mode = 53;
        if (fromQuiz) {
            int t;
            int interval;
            // An interstitial is due every "interval" rounds of the mode just played
            switch (mode) {
                case 0:
                    interval = AdManager.letterInterval;
                    // A zero interval turns ads off for the mode. With letterInterval 3, the
                    // counter values 3, 6 and 9 give placement 4, while 4 gives -1. endRound
                    // raises the counter before it calls here, so the check sees the count that
                    // includes the round just played.
                    t = interval != 0 && stats.levelLevelBreaks % interval == 0 ? 4 : -1;
                break;
                case 1:
                    interval = AdManager.landInterval;
                    t = interval != 0 && stats.levelLevelWins % interval == 0 ? 2 : -1;
                break;
                case 2:
                case 3:
                    interval = AdManager.clockInterval;
                    t = interval != 0 && stats.levelLevelLosses % interval == 0 ? 3 : -1;
                break;
                default:
                    t = -1;
            }
            if (t != -1) {
                AdManager ads = GameActivity.activeInstance.adController;
                if (ads == null) throw null;
                Logger.i("Admob", "Try FullScr: Plc" + t);
                // The placement code is stored on the ad controller before either task is posted,
                // so the task can read which placement asked for it.
                ads.interstitialState = t;
                // An interstitial that has not loaded yet (interstitialLoaded false) is loaded instead of shown.
                // Both tasks run on the activity's UI thread rather than here.
                if (!ads.interstitialLoaded) {
                    ads.activity.runOnUiThread(new InterstitialLoadTask(ads));
                    ads.interstitialLoaded = false;
                } else {
                    ads.activity.runOnUiThread(new InterstitialShowTask(ads));
                }
            } else if (!context.menuItems[context.selectedMenuIndex].tryOpen(2, true)) {
                context.selectedMenuIndex = ++context.selectedMenuIndex % context.menuItems.length;
            }
        }
    }

    /**
     * Drops the round data and goes back to the first row. The next round cannot use board until
     * it is filled again.
     */
    public void clearBoard() {
        board = null;
        row = 0;
        context.mode = 20;
    }

    /**
     * Ends the round with a choice code. 0, 1, 2 and 3 each raise a stats counter, with 2 and 3
     * sharing one. Saves stats, then either shows the skip-level dialog or calls finishRound.
     */
    public void endRound(int choice) {
//		First disable all input on Screen
        for (Actor actor : buttons) {
            actor.startRelease();
        }
        nextScreen = null;
        currentScreen.startRelease();
//		Hide info panels
        gameHud.screen.rightSprite.releasePanel(true);
        gameHud.screen.leftSprite.releasePanel(true);
//		Release and reset sprites
        gameHud.screen.rightSprite.disableGlow();
        gameHud.screen.leftSprite.disableGlow();
//		Prepare main Hud for animation
        gameHud.fadeIn.setReversed(true);
        gameHud.fadeIn.restart();
        gameHud.scaleAnim.setReversed(true);
        gameHud.scaleAnim.restart();
        // mode has to be set before finishRound runs, because its switch reads mode to pick the ad
        // interval.
        mode = choice;
        if (overlay != null) overlay.startRelease();
        // Stops both looping warning sounds that the countdown in update starts, so neither keeps
        // playing after the round.
        SoundBank.stop(14);
        SoundBank.stop(13);
        switch (choice) {
            case 0:
                SoundBank.play(7, false);
                stats.levelLevelBreaks++;
            break;
            case 1:
                stats.levelLevelWins++;
            break;
            case 2:
            case 3:
                stats.levelLevelLosses++;
            break;
        }
        // Stats are saved after the counter change, so the stored counts include this round.
        stats.saveStats(true);
        boolean levelUnlocked = false;
        switch (choice) {
            case 2:
            case 3:
                StatusButton q = levelInfo;
                int contId = q.counterA;
                GameBoard.Cell sStats = stats.cellAt(contId, q.counterB);
                // A skip is offered only with at most 2 misses, and for game type 0 only from row
                // 2 on, or for other types from row 1. For example, type 1 at row 0 gets no offer.
                if (context.missCount <= 2) {
                    if ((contId == 0 && row >= 2) || (contId > 0 && row >= 1)) levelUnlocked = true;
                }
                if (levelUnlocked) {
                    MenuLayout infoDialog = new MenuLayout(15);
                    infoDialog.addLabel(Labels.skipLevelOfferTitle, -1040352);
                    infoDialog.addLabel(Labels.skipLevelOfferMsg1, -256);
                    infoDialog.addTextItem("Gui/quiz/level_icon", 5, 0.5f, 0.2f, false);
                    infoDialog.setLeftLabel(Labels.skipLevel);
                    infoDialog.palette = Dialogs.infoStyle;
                    infoDialog.data = LevelData.current;

                    context.sceneManager.add(infoDialog);
                }
            break;
        }
        // When the dialog is shown, finishRound is not called here. The round is then left in
        // whatever state it had before the dialog.
        if (!levelUnlocked) {
            finishRound(true);
        }
        background.startRelease();
    }

    public TouchItem createPreview() {
        // The preview is sized from the screen's right edge and cellSize0. Its smaller side, mX,
        // sizes the shared border frame.
        SpriteEffect preview = new SpriteEffect(context, Screen.screenRight, cellSize0);
        int mX = (int) Math.min(preview.width, preview.height);
        // The border frame is static and cached by its side in pixels, kept in borderSide. It is
        // rebuilt only when it is missing or the side changes.
        if (SpriteEffect.borderFrame == null || SpriteEffect.borderSide != mX) {
            SpriteEffect.borderSide = mX;
            NinePatch frame = NinePatch.create("Gui/frame", -1, 0.05f, -0.5f, 0.9f);
            SpriteEffect.borderFrame = frame;
            // Reset the frame to scale 1. Its progress is the scale SpriteEffect.draw applies; the
            // half sizes are rotation (height) and offsetY (width), the inner half sizes skewY and
            // skewX, and the edge tile sizes angle and alpha.
            float cornerSize = 0.0f;
            if (1.0f != frame.sizeScale) {
                frame.sizeScale = 1.0f;
                for (int p = 0; p < 8; p++) {
                    frame.handles[p].setScale(frame.scaleFactor * frame.sizeScale);
                }
                cornerSize = frame.topLeft.getWidthScaled();
                frame.tileWidth = frame.topMid.getWidthScaled();
                frame.tileHeight = frame.midLeft.getHeightScaled();
                frame.edgeHalfWidth = frame.halfWidth - cornerSize;
                frame.edgeHalfHeight = frame.halfHeight - cornerSize;
            }
            // Resize the frame to a square of mX pixels
            float side = mX;
            frame.halfHeight = frame.halfWidth = side / 2.0f;
            float innerWidth = side - frame.midLeft.getWidthScaled() * 2.0f;
            float innerHeight = side - frame.topMid.getHeightScaled() * 2.0f;
            // The pivot is the inner area plus the overlapped part (scale) of each edge, and it
            // sizes the base colour rect.
            float pivotWidth = frame.midLeft.getWidthScaled() * (frame.scale * 2.0f) + innerWidth;
            float pivotHeight = frame.topMid.getHeightScaled() * (frame.scale * 2.0f) + innerHeight;
            frame.pivot = new PointF(pivotWidth, pivotHeight);
            // The origin is the inner area less the inset (borderSize) on both sides, and origin.x
            // becomes preview.size.
            float inset = frame.borderSize * 2.0f;
            frame.origin = new PointF(innerWidth - inset, innerHeight - inset);
            frame.edgeHalfWidth = frame.halfWidth - cornerSize;
            frame.edgeHalfHeight = frame.halfHeight - cornerSize;
        }
        // Grid side grows with the level index. With Mark.levelCount 11, counterB 0 gives 4 and
        // counterB 5 gives 5*6/10 + 4 = 7.
        final int gridSide = (int) (levelInfo.counterB * 6.0f / (Mark.levelCount - 1)) + 4;
        // The preview always shows column 0 of the current row, which is the correct mark.
        final Mark tmpCol = board[row][0];
        final int cIndex = tmpCol.index;
        preview.gameType = levelInfo.counterA;
        if (SpriteEffect.borderFrame == null) throw new ArithmeticException("/ by zero");
        if (cIndex < 0 || cIndex >= Mark.marks.length) throw new ArithmeticException("/ by zero");
        final Mark mark = Mark.marks[cIndex];
        int backColor = mark.backColor;
        preview.size = SpriteEffect.borderFrame.origin.x;
        // The logo texture is loaded by the mark's atlasHash. For type 2 it is released below once
        // it has been copied into the render target.
        final int base = GLState.loadTexture("Logos/" + mark.atlasHash);
        preview.overlayFrame = Sprite.createCentered();
        final Sprite logo = preview.overlayFrame;
        // Type 2 cuts the logo into gridSide by gridSide pieces. The pieces start shuffled and
        // animate back into place.
        if (preview.gameType == 2) {
            // Clip rects and clip points are static and shared by every preview. The rects are
            // rebuilt when the grid side changes, the points for every preview, as its size may differ.
            if (SpriteEffect.spriteCount != gridSide) {
                int sI;
                //				Create clip rects
                SpriteEffect.spriteCount = gridSide;
                SpriteEffect.activeCount = gridSide * gridSide;
                SpriteEffect.clipRects = new Rect[SpriteEffect.activeCount];
                // The 512 target is split into gridSide cells per side. With gridSide 5 each cell is 102.4
                // px, truncated to 0-102, 102-204 and so on, and the last edge lands on 512. The
                // index is row * side + column.
                float retSize = (float) 512 / gridSide;
                for (sI = 0; sI < SpriteEffect.spriteCount; sI++) {
                    final float pY = (sI * retSize);
                    final float dY = (sI + 1) * retSize;
                    for (int sJ = 0; sJ < SpriteEffect.spriteCount; sJ++) {
                        SpriteEffect.clipRects[sI * SpriteEffect.spriteCount + sJ] = new Rect((int) (sJ * retSize), (int) pY, (int) ((sJ + 1) * retSize), (int) dY);
                    }
                }
            }
//				Create clip points
            float copOffY;
            // Clip points are the centres of the pieces, measured from the preview's centre. With
            // size 300 and a grid of 5, frameSize is 60, so the centres run from -120 to 120 in
            // steps of 60.
            SpriteEffect.clipPoints = new PointF[SpriteEffect.activeCount];
            final float frameSize = (preview.size / SpriteEffect.spriteCount);
            for (int sI = 0; sI < SpriteEffect.spriteCount; sI++) {
                copOffY = ((sI + 0.5f) * frameSize) - (preview.size / 2);
                for (int sJ = 0; sJ < SpriteEffect.spriteCount; sJ++) {
                    final float copOffX = ((sJ + 0.5f) * frameSize) - (preview.size / 2);
                    SpriteEffect.clipPoints[sI * SpriteEffect.spriteCount + sJ] = new PointF(copOffX, copOffY);
                }
            }
            int bSize;
            // The logo is flipped vertically and fitted into 512 by 512, then drawn centred at
            // 256,256 into the target texture.
            logo.setRegionFlip(base, 0, false, true);
            logo.fitInside(512, 512);

            // Render the logo into a 512x512 target texture
            {
                final String tmpHash = "puzzle_texture_" + mark.atlasHash;

                int[] texId = GLState.createRenderTarget(tmpHash, 512, 512);
                if (texId == null) {
                    bSize = -1;
                } else {
                    bSize = texId[0];
                    TextureAtlas target = GLState.atlases[bSize];
                    target.fbo = texId[1];
                    target.rbo = texId[2];
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }
                preview.frameId = bSize;

                TextureAtlas texture = GLState.getAtlas(bSize);
                // Between begin and end, draws go into the target. It is cleared to transparent
                // first, so areas the logo does not cover stay clear.
                texture.begin();
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                GLView.Sprite2DDraw(logo.handle, 256.0f, 256.0f);

                texture.end();
                texture.release();

                GLState.releaseTexture(base);
                // GL's clear colour goes back to the game's, which the target's clear replaced.
                GLView.setClearColor(GLView.clearColor);

                preview.overlayFrame = Sprite.createCentered();
                preview.overlayFrame.setRegion(preview.frameId, 0);

                // Each clip rect becomes a region of the target. Frame sI uses region sI + 1,
                // since the whole-logo overlay frame uses region 0.
                preview.frames = new Sprite[SpriteEffect.activeCount];
                for (int sI = 0; sI < SpriteEffect.activeCount; sI++) {
                    texture.addRegion(SpriteEffect.clipRects[sI]);
                    Sprite frameImage = Sprite.createCentered();
                    frameImage.setRegion(preview.frameId, sI + 1);
                    preview.frames[sI] = frameImage;
                }
            }
        } else {
            // The other types draw the loaded logo texture directly, with no render target.
            preview.frameId = base;
            try {
                logo.setRegion(base, 0);
            } catch (NullPointerException e) {
                //Texture loading failed... it will survive
            }
        }

        final float frameWidth = preview.overlayFrame.getWidth();
        final float frameHeight = preview.overlayFrame.getHeight();
        final float zM = Math.max(frameWidth, frameHeight);
        // Scale fits the overlay's larger side into preview.size. A 512 by 512 frame with size 300
        // gives about 0.586.
        preview.scale = preview.size / zM;

        preview.progress = 0;
        // zoomMod converts the mark's original coordinates, which its mask points and zoom square
        // use, into overlay pixels.
        float zoomMod = zM / mark.origSize;
        preview.alpha = 20.0f / frameWidth;
        Rect viewRect;
        //Specific animation settings
        switch (preview.gameType) {
            case 0:
                // Type 0 builds one four-cornered coloured shard per mask part. Corners are scaled
                // into preview pixels and shifted by the part's minimum corner, which is kept in
                // partOffsets, so each shard's vertices start at 0,0.
                int mCount = mark.maskPoints.length;
                preview.partOffsets = new PointF[mCount];
                preview.parts = new Shard[mCount];
                preview.partColors = new int[mCount][4];
                PointF[] realPoints = new PointF[4];
                zoomMod = zoomMod * preview.scale;
                for (int i = 0; i < mCount; i++) {
                    float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
                    for (int j = 0; j < 4; j++) {
                        float rpX = mark.maskPoints[i][j].x * zoomMod;
                        float rpY = mark.maskPoints[i][j].y * zoomMod;
                        realPoints[j] = new PointF(rpX, rpY);
                        if (minX > rpX) minX = rpX;
                        if (minY > rpY) minY = rpY;

                        // The stored part colours keep RGB only. They are forced opaque in
                        // colorBuffer when the shard is built.
                        preview.partColors[i][j] = 0x00FFFFFF & mark.maskColors[i][j];
                    }
                    preview.partOffsets[i] = new PointF(minX, minY);
                    for (int j = 0; j < 4; j++) {
                        realPoints[j].x -= minX;
                        realPoints[j].y -= minY;
                        preview.colorBuffer[j] = 0xFF000000 | preview.partColors[i][j];
                    }

                    Shard shard = new Shard(0, 0);
                    int[] colors = preview.colorBuffer;
                    int vertexCount = colors.length;
                    if (4 != vertexCount) throw new ArithmeticException("/ by zero");
                    float[] vertices = new float[8];
                    for (int j = 0; j < 4; j++) {
                        vertices[j * 2] = realPoints[j].x;
                        vertices[j * 2 + 1] = realPoints[j].y;
                    }
                    if (vertexCount == 4) {
                        GLView.Shard2DSetColors(shard.handle, vertices, colors, 1.0f);
                    } else {
                        GLView.Shard2DSetColorsNVerts(shard.handle, vertexCount, vertices, colors, 1.0f);
                    }
                    preview.parts[i] = shard;
                }
                // falls through to the plain fade
            case 3:
                // Types 0 and 3 keep the plain scale and no offset. Their idle animation tweens
                // 255 to 0 over 400.
                preview.originX = preview.scale;
                preview.anchor = new PointF(0, 0);
                AnimationSet set3 = new AnimationSet();
                set3.setAnimator(4, (new TweenSegment(255, 0, 400, 0)));
                preview.idleAnim = set3;
            break;

            case 1:
                // Type 1 gets a random hue, with the two other HSV inputs between 20 and 79.4, in
                // place of the mark's back colour.
                backColor = DeviceUtil.hsvToRgb(GLView.random.nextInt(360), GLView.random.nextInt(100) * 0.6f + 20.0f,
                        GLView.random.nextInt(100) * 0.6f + 20.0f) - 16777216;
                // The start rotation is a random 90 to 269 degrees.
                preview.progress = GLView.random.nextInt(180) + 90.0f;
                viewRect = mark.zoomSquare;
                float x1 = viewRect.left * zoomMod, y1 = viewRect.top * zoomMod, x2 = viewRect.width() * zoomMod, y2 = zoomMod * mark.zoomSquare.height();
                // zoomAll enlarges the view so that the mark's zoom square fills the frame. The
                // square's centre offset is then scaled by the same zoom.
                float zoomAll = zM / Math.max(x2, y2);
                float zoom = preview.scale * zoomAll;
                preview.originX = zoom;
                preview.alpha /= zoomAll;
                float deltaSX = ((frameWidth / 2.0f) - (x2 / 2.0f + x1)) * zoom;
                float deltaSY = ((frameHeight / 2.0f) - (y2 / 2.0f + y1)) * zoom;
                // The centring offset is rotated by the start angle, so the zoomed area stays
                // centred while the image is turned. An angle above 180 is then stored as its
                // negative, for example 250 becomes -110, so the tween back to 0 takes the shorter
                // way.
                if (preview.progress > 0) {
                    double radius = Math.sqrt(deltaSY * deltaSY + deltaSX * deltaSX);
                    double delta = Math.atan2(deltaSY, deltaSX);
                    double rotation = Math.toRadians(preview.progress) + delta;
                    deltaSX = (float) (Math.cos(rotation) * radius);
                    deltaSY = (float) (Math.sin(rotation) * radius);
                    if (preview.progress > 180) preview.progress = preview.progress - 360;
                }
                preview.anchor = new PointF(deltaSX, deltaSY);
                AnimationSet set1 = new AnimationSet();
                // The hit animation takes scale from the zoomed value back to preview.scale, the
                // offset to 0,0 and the rotation to 0, all over 400.
                set1.setAnimator(0, (new TweenSegment(preview.originX, preview.scale, 400, 3)));
                set1.setAnimator(2, (new TweenSegment(preview.anchor.x, 0, 400, 0)));
                set1.setAnimator(3, (new TweenSegment(preview.anchor.y, 0, 400, 0)));
                set1.setAnimator(1, (new TweenSegment(preview.progress, 0f, 400, 3)));
                preview.hitAnim = set1;
            break;

            case 2:
                preview.originX = preview.scale;
                preview.anchor = new PointF(0, 0);
                AnimationSet set21 = new AnimationSet();
                set21.setAnimator(4, (new TweenSegment(255, 0, 400, 0)));
                preview.idleAnim = set21;

                // Drawing and removing random entries from k builds a random permutation shB of
                // the piece indices.
                ArrayList<Integer> k = new ArrayList<Integer>();
                for (int i = 0; i < SpriteEffect.activeCount; i++) {
                    k.add(i);
                }

                ArrayList<Integer> shB = new ArrayList<Integer>();
                for (int i = 0; i < SpriteEffect.activeCount; i++) {
                    int bId = GLView.random.nextInt(k.size());
                    shB.add(k.get(bId));
                    k.remove(bId);
                }
                preview.segmentAnims = new AnimationSet[SpriteEffect.activeCount];
                for (int i = 0; i < SpriteEffect.activeCount; i++) {
                    int shuffI = shB.get(i);
                    // Piece i starts at the centre of piece shB[i] and a random table rotation,
                    // then moves to its own centre A with rotation 0.
                    PointF A = SpriteEffect.clipPoints[i];
                    PointF D = SpriteEffect.clipPoints[shuffI];
                    float rotation = SpriteEffect.rotationTable[GLView.random.nextInt(SpriteEffect.rotationTable.length)];
                    AnimationSet a = new AnimationSet();
                    a.setAnimator(2, new TweenSegment(D.x, A.x, 400, 3));
                    a.setAnimator(3, new TweenSegment(D.y, A.y, 400, 3));
                    a.setAnimator(1, new TweenSegment(rotation, 0, 400, 0));
                    preview.segmentAnims[i] = a;
                    preview.frames[i].setScale(preview.originX);
                }
            break;
        }

        // anchor is set by every type from 0 to 3. The offsets start there and are animated from
        // it.
        preview.offsetX = preview.anchor.x;
        preview.offsetY = preview.anchor.y;
        preview.overlayFrame.setScale(preview.originX);
        if (SpriteEffect.borderFrame == null) throw new ArithmeticException("/ by zero");
        Sprite baseFrame = Sprite.createCentered();
        // The base colour rect takes its size from the frame's pivot and its colour from
        // backColor, which type 1 has replaced with a random one.
        baseFrame.setColorVerts(SpriteEffect.borderFrame.pivot.x, SpriteEffect.borderFrame.pivot.y, backColor);
//		Call this AFTER initializing the base sprite...
        preview.baseFrame = baseFrame;
        preview.startPress();
        return preview;
    }

    /**
     * Advances all round animations by dt. buttons and currentScreen are used without null checks,
     * so they must be set before the first call.
     */
    public void update(int dt) {
        if (paused) return;
        // The star and countdown logic runs only while an overlay exists and the current screen is
        // in state 50. In that state context.startTimeMillis is moved forward by dt.
        if (overlay != null) {
            if (currentScreen.state == 50) {
                context.startTimeMillis += dt;
                QuizHud bar = (QuizHud) overlay;
                for (int s = 0; s < 3; s++) {
                    if (bar.dotAnims[s].running) {
                        float size = bar.dotAnims[s].advance(dt);
                        bar.activeDots[s].setScale(size);
                    }
                }
                AnimatorBase drain = bar.introAnim;
                // While the intro runs, value follows the intro animation. Each time the remaining
                // fraction exceeds weights[level], level rises by one, at most to 3, and that
                // dot's animation restarts.
                if (drain.running) {
                    int elapsed = bar.value = (int) drain.advance(dt);
                    int lost = bar.level;
                    if (lost < 3) {
                        int total = bar.maxValue;
                        // Remaining time fell below the next star threshold: lose a star
                        if ((float) (total - elapsed) / total > GameBoard.weights[lost]) {
                            SoundBank.play(11, false);
                            int lostNow = ++bar.level;
                            bar.dotAnims[lostNow - 1].reset();
                            bar.activeDots[bar.level - 1].setScale(bar.dotAnims[bar.level - 1].endValue);
                        }
                    }
                } else {
                    // Once the intro is done, value grows by dt. Reaching maxValue ends the round
                    // with choice 3.
                    int elapsed = bar.value + dt;
                    bar.value = elapsed;
                    int total = bar.maxValue;
                    if (elapsed >= total) {
                        // Time is up
                        bar.value = total;
                        PuzzleScene scene = (PuzzleScene) bar.callback;
                        scene.context.leftSprite.disableGlow();
                        SoundBank.play(3, false);
                        SoundBank.stop(13);
                        SoundBank.stop(14);
                        scene.endRound(3);
                    } else {
                        // This branch reads GameBoard.weights[bar.level - 1], so bar.level must be at
                        // least 1 here.
                        if ((float) (total - elapsed) / total <= GameBoard.weights[bar.level - 1]) {
                            SoundBank.play(8, false);
                            bar.level--;
                            bar.scene.gameHud.screen.leftSprite.leftPanel.setEnabled(true);
                            int lost = bar.level;
                            if (lost > 0) {
                                bar.fadeAnims.setAnimator(2, new TweenSegment(bar.dotX[lost], bar.width / 2.0f, 800, 0));
                                bar.fadeAnims.reset();
                                bar.applyFade(0);
                                if (bar.level <= 1) {
                                    bar.fadeAnim.reset();
                                    bar.setAlpha(255);
                                }
                            }
                            if (bar.level == 2) {
                                SoundBank.stop(14);
                                SoundBank.play(13, true);
                            } else if (bar.level == 1) {
                                app.quiz.view.QuizHud panel = bar.scene.context.leftSprite;
                                panel.lastGlowAlpha = -1;
                                panel.glowAnim.reset();
                                SoundBank.stop(13);
                                SoundBank.play(14, true);
                            }
                        }
                        AnimatorBase blink = bar.fadeAnim;
                        if (blink.running) {
                            // Alpha is only re-applied when the blink value changes.
                            int alpha = (int) blink.advance(dt);
                            if (bar.alpha != alpha) {
                                bar.setAlpha(alpha);
                            }
                        }
                    }
                }
            }
            overlay.updateAnimation(dt);
        }
        for (Actor actor : buttons) {
            actor.updateAnimation(dt);
        }
        currentScreen.updateAnimation(dt);
        if (gameHud != null) {
            gameHud.screen.rightSprite.update(true, dt);
            gameHud.screen.leftSprite.update(true, dt);
            // The fade value becomes the backdrop's alpha byte over fixed low bits 0x33. Alpha 128
            // gives 0x80000033.
            int alpha = (int) gameHud.fadeIn.advance(dt);
            if (gameHud.lastIndex != alpha) {
                gameHud.lastIndex = alpha;
                gameHud.backdrop.setColor(alpha << 24 | 0x33);
            }
            float scale = gameHud.scaleAnim.advance(dt);
            // The scale is pushed to both bars only when it changes. scroll holds the last value
            // applied.
            if (gameHud.scroll != scale) {
                gameHud.scroll = scale;
                gameHud.selectBar.setScale(scale);
                gameHud.dimmedBar.setScale(gameHud.scroll);
            }
            gameHud.animateTo(dt);
        }
        background.updateAnimation(dt);
    }

    public void updateTimer(int dt) {
        update(dt);
        // Nothing counts down while the current screen is in state 51.
        if (currentScreen.state != 51) {
            // The preview is built only on the tick where timer still equals roundDelay exactly
            // and no choice is made. After timer -= dt it can no longer match.
            if (timer == GameBoard.roundDelay && mode == -1) {
                //seta efeito como fundo
                previewLevel = (SpriteEffect) createPreview();
            }
            timer -= dt;
            if (timer <= 0) {
                for (Actor actor : buttons) {
                    actor.startRelease();
                }
                // With no choice made, the old screen is kept as nextScreen and released while the
                // built preview becomes current. Otherwise the pending choice ends the round.
                if (mode == -1) {
                    final SpriteEffect old = (SpriteEffect) currentScreen;
                    nextScreen = old;
                    nextScreen.startRelease();

                    currentScreen = previewLevel;
                    context.mode = 50;
                } else endRound(mode);
            }
        }
    }

    public void updateOptions(int dt) {
        update(dt);
        if (nextScreen != null) nextScreen.updateAnimation(dt);

        //Set options
        boolean expires = true;
        // Labels are dealt only once every button is idle. Any button that is not idle skips the
        // dealing and falls to the completion check.
        for (Actor actor : buttons)
            expires &= actor.idle;
        if (expires) {
            int nameOff;
            // A random start rotates the row onto the buttons. With colorCount 4 and loopOff 2,
            // buttons 0 to 3 get columns 2, 3, 0 and 1, so the correct column 0 lands on button 2.
            int loopOff = GLView.random.nextInt(colorCount);
            for (int j = 0; j < colorCount; j++) {
                nameOff = (loopOff + j) % colorCount;
                int cId = board[row][nameOff].index;
                String destination = Mark.marks[cId].name;
                // Game type 3 shows each mark's land text in place of its name.
                if (levelInfo.counterA == 3) destination = Mark.marks[cId].land;
                final Actor buttonj = buttons[j];
                buttonj.setText(destination.toUpperCase(), 1, -1.0f, 1, -16777216, -8388608, -14639072);
                // The tag holds the mark index, and findCorrectButton compares it with the correct
                // mark's index.
                buttonj.tag = cId;
                buttonj.setEnabled(true);
                buttonj.pressed = false;
                buttonj.setStyle(buttonj.defaultStyle);
                buttonj.refresh();
            }
            return;
        }
        boolean done = true;
        // Mode 151 is set only when every button and the current screen are in state 50, and any
        // outgoing screen has gone idle.
        for (Actor actor : buttons)
            done &= actor.state == 50;
        if (done && currentScreen.state == 50)
            if (nextScreen == null || nextScreen.idle)
                context.mode = 151;
    }

    //Finds the button holding the correct answer; reports a silent error when none does
    public Actor findCorrectButton() {
        // Tags are read as Integer, so updateOptions must have tagged the first colorCount
        // buttons. When nothing matches, the report lists the expected id, every tag, the level
        // pair and the row, and callers get null.
        int tmpId = board[row][0].index;
        for (int i = 0; i < colorCount; i++) {
            Actor tmp = buttons[i];
            if (((Integer) tmp.tag) == tmpId) return tmp;
        }
        StringBuilder description = new StringBuilder();
        description.append("Cor: ").append(tmpId).append("| All: ");
        for (int i = 0; i < colorCount; i++) {
            Actor tmp = buttons[i];
            description.append(((Integer) tmp.tag).intValue()).append(" ");
        }
        if (levelInfo != null) description.append("| Lv:").append(levelInfo.counterA).append(",").append(levelInfo.counterB);
        description.append("| Sub: ").append(row);
        ACRA.getErrorReporter().handleSilentException(new PlaceException(102, 0, description.toString()));
        return null;
    }

    /**
     * Required by QuizHud.Callback and does nothing here.
     */
    public final void onIdle() {
    }
}
