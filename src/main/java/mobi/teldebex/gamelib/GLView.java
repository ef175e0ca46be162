/*
 * Runs a game on an OpenGL ES 2 surface that is redrawn continuously, and does most of its drawing
 * through the native calls declared at the top, which work on long handles. The renderer's
 * onSurfaceChanged reloads localized strings on every size change. While gameState is still null,
 * it also builds the text table and shaders and creates the GameScreen stored in gameState. After
 * that, each onDrawFrame ticks that screen, runs any one-shot mode request the screen has raised,
 * updates timing statistics and draws the branch picked by the screen's currentMode. Clip
 * rectangles and view matrices live on static stacks whose roots are the full screen and the ortho
 * matrix. Touches are narrowed to one tracked pointer before gameState sees them, and onPause and
 * restartOrExit save or release shared state.
 */
package mobi.teldebex.gamelib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import app.game2.DeviceUtil;
import app.game2.GLContextFactory;
import app.game2.GameActivity;
import app.game2.Rect2;
import app.game2.Screen;
import app.game2.StringIds;
import app.animation.interpolator.AnimationSet;
import app.animation.interpolator.AnimatorBase;
import app.animation.interpolator.KeyframeAnimator;
import app.animation.interpolator.TweenSegment;
import app.log.Logger;
import app.engine.debug.TouchInput;
import app.sprite.GLState;
import app.sprite.LineShape;
import app.sprite.Matrix4;
import app.sprite.ShaderProgram;
import app.sprite.Sprite;
import app.engine.media.RenderFlusher;
import app.ads.AdManager;
import app.ads.AdStats;
import app.ads.AdException;
import app.text.TextLabel;
import app.engine.text.TextTable;
import app.ui.widget.Actor;
import app.ui.widget.Element;
import app.ui.widget.ViewManager;
import app.ui.widget.ScrollContainer;
import app.ui.widget.TouchItem;
import app.prefs.AppSettings;
import app.game.data.Assets;
import app.prefs.Labels;
import app.prefs.Quota;
import app.prefs.StatsReporter;
import app.quiz.view.BorderRenderer;
import app.quiz.view.QuizHud;
import app.quiz.hud.HudSelector;
import game.ui.particle.ParticleEmitter;
import app.quiz.Hud;
import app.quiz.QuizScreen;
import app.game.screen.GameScreen;
import app.game.screen.MainMenu;
import app.game.screen.PuzzleScene;
import app.render.Dialogs;
import app.game.promo.Texts;

import java.util.Random;
import java.util.Stack;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import mobi.nullkm.logogame.MyGLView;
import mobi.nullkm.logoquiz.R;

public abstract class GLView extends GLSurfaceView {

    //#############################################################
    //NATIVE FNS
    static {
        // The native library is loaded in a static initializer, so it is in place before any
        // native method below can be called from an instance or a static helper.
        System.loadLibrary("MyGLCore-lib");
    }

    /**
     * Fonts, strings, shards, sprites and lines all live on the native side and are passed around
     * as long handles. Each New call returns a handle that the matching Set, Draw, Get and Free
     * calls take as their first argument.
     */
    public static native float MyFontGetHeight(long font, float glyphHeight);
    public static native float MyFontGetSymbolWidth(long font, int index, float glyphHeight);
    public static native long MyFontNew(int vLamX, long[] symDatas, float totalWidth, int totalHeight, int glyphWidth);
    public static native void MyFontFree(long font);
    public static native long MyStringNew(int[][] lines_in, long font, int longestLineLength, float align, float glyphHeight, int globalAlpha);
    public static native void MyStringFree(long string);
    public static native void MyStringDrawLinesAll(long my_string, float gameX, float gameY, int flags);
    public static native void MyStringDrawLine(long my_string, float gameX, float gameY, int maxWidth, int flags);
    public static native void MyStringDrawLineNChars(long my_string, float gameX, float gameY, int maxWidth, int flags, int charsDraw);
    public static native float MyStringGetWidthLine(long my_string, int lineNumber);
    public static native float MyStringGetWidthMax(long my_string);
    public static native float MyStringGetHeightAll(long my_string);
    public static native float MyStringGetHeightLine(long my_string);
    public static native void MyStringSetColor(long my_string, int color);
    public static native void MyStringSetScale(long my_string, float scale);
    public static native float Shard2DGetHeightScaled(long shard);
    public static native float Shard2DGetWidthScaled(long shard);
    public static native float Shard2DHeight(long shard);
    /**
     * A shard handle is made from a width and a height, like a sprite. It then gets its colors or
     * a texture atlas region through the Shard2DSet calls that follow.
     */
    public static native long Shard2DNew(float width, float height);
    public static native void Shard2DSetColorOne(long shard, int color);
    public static native void Shard2DSetColors(long shard, float[] alphas, int[] realColors, float offsetRatio);
    public static native void Shard2DSetColorsNVerts(long shard, int vertexCount, float[] alphas, int[] realColors, float offsetRatio);
    public static native void Shard2DSetScale(long shard, float scale);
    public static native void Shard2DSetTextureAtlas(long shard, int textureId, int textureWidth, float[] rects, int fromWidth, int atlasIndex);
    public static native void Shard2DSetTextureAtlasFlip(long shard, int textureId, int textureWidth, boolean xFlip, boolean yFlip, float[] rects, int fromWidth, int atlasIndex);
    public static native void Shard2DSetTextureAtlasNVerts(long shard, int vertexCount, int textureId, int textureWidth, float[] rects, int fromWidth, int atlasIndex);
    public static native float Shard2DWidth(long shard);
    public static native void Sprite2DDraw(long sprite, float gameX, float gameY);
    public static native void Sprite2DDrawRot(long sprite, float px, float py, float halfAngle);
    public static native void Sprite2DDraw3D(long sprite, float gameX, float gameY, float gameZ, float facedRadianAngle, float clockedQuarterAngle, float spintedRoundAngle);
    public static native void Sprite2DFree(long sprite);
    public static native float Sprite2DGetHeightScaled(long sprite);
    public static native float Sprite2DGetScale(long sprite);
    public static native float Sprite2DGetWidthScaled(long sprite);
    public static native float Sprite2DHeight(long sprite);
    /**
     * Most drawing in onDrawFrame goes through this family. A sprite's handle is fetched from a
     * Sprite object's handle field and handed to Sprite2DDraw with screen coordinates.
     */
    public static native long Sprite2DNew(float widthNative, float heightNative);
    public static native void Sprite2DSetColorOne(long sprite, int color);
    public static native void Sprite2DSetColorOneVerts(long sprite, float[] vertexAlphas, int color);
    public static native void Sprite2DSetColors(long sprite, float[] alphas, int[] realColors, float offsetRatio);
    public static native void Sprite2DSetScale(long sprite, float scale);
    public static native void Sprite2DSetTextureAtlas(long sprite, int textureId, int textureWidth, float[] realXYs, int textureSizeHead, int nvertex);
    public static native void Sprite2DSetTextureAtlasFlip(long sprite, int textureId, int textureWidth, boolean xFlip, boolean yFlip, float[] realXYs, int textureSizeHead, int nvertex);
    public static native float Sprite2DWidth(long sprite);
    public static native void Line2DSetLine(long line, float x1, float y1, float x2, float y2);
    public static native void Line2DSetColorOne(long line, int color);
    public static native void Line2DSetLineWidth(long line, float lineWidth);
    public static native void Line2DDraw(long line, float gameX, float gameY);
    /**
     * A line handle keeps its own width, color and endpoints. The debug touch cross in onDrawFrame
     * reuses one such handle for both of its strokes by resetting the endpoints between draws.
     */
    public static native long Line2DNew(float lineWidth);
    public static native byte[] cda(String first, String second);
    public static native String cds(String first, String second);
    public static native int HSV2RGB(float hue, float saturation, float value);

    public static native String stringFromJNI();
    public static native void ProgramResetLastBindedTextureID();
    /**
     * These Program calls push per-draw shader state to the native side. The view-projection
     * matrix is sent from pushMatrix and popMatrix, and time and the two params are set around the
     * HUD glow draw.
     */
    public static native void ProgramInitMatrixVP(float[] pMatrix);
    public static native void ProgramInitShadersProgram(int progid, int aPosition, int aTexCoord, int aColor, int uMatrixVP, int uTime, int uParam1, int uParam2, int aVertId, int aVPos);
    public static native void ProgramSetTime(float t);
    public static native void ProgramSetParam1(float p);
    public static native void ProgramSetParam2(float p);
    public static native void ProgramSetVertexesTrans(float[] uvtrams);

    public static String glRenderer;
    /**
     * Backing rectangle for the root clip. resetClipStack reuses this one object, so its size
     * always follows the latest screenWidth and screenHeight.
     */
    public static final Rect2 screenRect;
    /**
     * Milliseconds between the two most recent frames. It is also reset to 0 in the constructor.
     */
    public static long frameTimeMs;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The active screen, created once in onSurfaceChanged. onDrawFrame, handleTouch and onPause
     * all do nothing with the screen while it is null, and each of them casts it to GameScreen.
     */
    public static Screen gameState;
    public static Matrix4 orthoMatrix;
    public static Matrix4 currentMatrix;
    public static EGLContext eglContext;
    public static Random random;
    public static GameActivity activity;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    public static GLView instance;
    public static TextLabel adLabel;
    public static TextLabel fpsLabel;
    public static int fpsFrames;
    public static boolean debugMode;
    /** Debug mode's red cross at the touch point, made at its first draw. */
    public static LineShape touchMark;
    public static int textMode;
    /**
     * Text height in pixels, set to 3.5% of screenHeight once the game screen is built. It sizes
     * the ad, fps and timer labels, their offset from the bottom, and the debug touch cross.
     */
    public static float textSize;
    public static Integer timerColor;
    public static boolean showTimer;
    public static Integer fpsColor;
    public static boolean showFps;
    /**
     * Last ARGB value given to setClearColor. It is kept so the packed int can be read back, since
     * GL only receives the unpacked floats.
     */
    public static int clearColor;
    public static boolean scissorEnabled;
    /**
     * Clip rectangles, innermost on top. The bottom entry is always screenRect, placed there by
     * resetClipStack.
     */
    public static Stack<Rect2> clipStack;
    /**
     * Matrices saved by pushMatrix, not counting currentMatrix itself. An empty stack means only
     * the root matrix is active.
     */
    public static Stack<Matrix4> matrixStack;

    static {
        // Defaults before any surface exists: no debug overlay, no fps or timer label, textMode -1
        // until the game screen sets it to 1, and scissoring on.
        debugMode = false;
        textMode = -1;
        textSize = 0.0f;
        timerColor = null;
        showTimer = false;
        fpsColor = null;
        showFps = false;
        clearColor = 0x00000000;
        scissorEnabled = true;
        clipStack = new Stack<>();
        screenRect = new Rect2();
        matrixStack = new Stack<>();
    }

    /**
     * Returns false, and leaves the stack and scissor untouched, when newBounds has zero width or
     * height or does not overlap the current top. For example, with top (0,0,100,100), bounds
     * (90,90,20,20) overlap by 10 by 10 and are pushed, while (100,0,10,10) gives an overlap width
     * of 100-100=0 and are refused. On success the caller's rectangle object itself is pushed and
     * scissored, so callers must pair each true result with one popClip.
     */
    public static boolean pushClip(Rect2 newBounds) {
        // Rebuilds the root entry on first use, so peek below always has a rectangle to compare
        // against.
        if( clipStack.isEmpty() ) {
            resetClipStack();
        }
        boolean visible = false;
        if (newBounds.width != 0 && newBounds.height != 0) {
            Rect2 current = clipStack.peek();
            int maxRight = (newBounds.x + newBounds.width < current.x + current.width ? newBounds.x + newBounds.width : current.x + current.width);
            int intersectW = maxRight - (newBounds.x > current.x ? newBounds.x : current.x);
            if (intersectW > 0) {
                int minBottom = (newBounds.y + newBounds.height < current.y + current.height ? newBounds.y + newBounds.height : current.y + current.height);
                int intersectH = minBottom - (newBounds.y > current.y ? newBounds.y : current.y);
                if (intersectH > 0) {
                    visible = true;
                }
            }
        }

        if (!visible) {
            return false;
        }

        clipStack.push(newBounds);

        applyScissor(newBounds);

        return true;
    }

    /**
     * Drops every nested clip and makes the full screen the only entry, scissoring to it. The root
     * is built from the current screen size, so this must run after screenWidth and screenHeight
     * are known to cover the whole surface.
     */
    public static void resetClipStack() {
        clipStack.clear();
        screenRect.setInts(0, 0, screenWidth, screenHeight);
        clipStack.push(screenRect);

        applyScissor(screenRect);
    }

    /**
     * Does nothing while scissorEnabled is false, which the menu and quiz drawing branches set for
     * the length of their drawing.
     */
    public static void applyScissor(Rect2 bounds) {
        if (!scissorEnabled) {
            return;
        }
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);

        // GL scissor origin is the bottom-left corner
        int flipY = screenHeight - bounds.height - bounds.y;
        // Example: with screenHeight 800, a rectangle at y=100 with height 200 gets a GL bottom
        // edge of 800-200-100 = 500.
        GLES20.glScissor(bounds.x, flipY, bounds.width, bounds.height);
    }

    /**
     * The root entry is never popped, so extra pops are harmless. Each real pop re-applies the
     * parent's scissor so later drawing is clipped as before the matching push.
     */
    public static void popClip() {
        if (clipStack.size() > 1) {
            clipStack.pop();
            Rect2 parent = clipStack.peek();
            applyScissor(parent);
        }
    }

    public static void clearColorBuffer() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Unpacks an ARGB int into GL's 0..1 floats. For example, 0x80FF0000 gives r=1, g=0, b=0 and
     * a=128/255≈0.502.
     */
    public static void setClearColor(int c) {
        clearColor = c;
        float r = ((c >> 16) & 0xff) / 255.0f;
        float g = ((c >> 8) & 0xff) / 255.0f;
        float b = (c & 0xff) / 255.0f;
        float a = ((c >> 24) & 0xff) / 255.0f;
        GLES20.glClearColor(r, g, b, a);
    }

    /**
     * Throws AdException when nothing was ever pushed, or when only the root matrix is left.
     * The popped matrix is copied into ShaderProgram.tmpMatrix and handed to the native side, so
     * both copies stay in step.
     */
    public static void popMatrix() {
        if (currentMatrix == null) {
            throw new AdException(0, 0);
        }
        if (matrixStack.isEmpty()) {
            throw new AdException(0, 1);
        }
        (currentMatrix = matrixStack.pop()).apply();
        float[] values = currentMatrix.values;
        System.arraycopy(values, 0, ShaderProgram.tmpMatrix, 0, values.length);
        ProgramInitMatrixVP(values);
    }

    /**
     * Saves the current matrix, if any, and makes the argument current. The first matrix ever
     * pushed becomes the root that popMatrix refuses to remove. The values are copied into
     * ShaderProgram.tmpMatrix and sent natively, like in popMatrix, so the Java and native copies
     * match after either call.
     */
    public static void pushMatrix(Matrix4 matrix) {
        Matrix4 previous = currentMatrix;
        if (previous != null) {
            matrixStack.push(previous);
        }
        currentMatrix = matrix;
        matrix.apply();
        float[] values = currentMatrix.values;
        System.arraycopy(values, 0, ShaderProgram.tmpMatrix, 0, values.length);
        ProgramInitMatrixVP(values);
    }

//#############################################################
//HELPERS
    //keep active instance
    public GLView(GameActivity appActivity, AttributeSet attrs) {
        // The static activity and instance fields point at the newest view, so helpers such as
        // restartOrExit act on whichever view was built last.
        super(appActivity, attrs);

        activity = appActivity;
        instance = this;
        // A translucent surface format lets the alpha channel of the cleared and drawn pixels
        // reach the window.
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.changingConfigs = false;

        setEGLContextClientVersion(2);
        setEGLContextFactory(new GLContextFactory(this));
        // Asks for exactly 8 bits each of red, green, blue and alpha, with any depth and stencil
        // size. See EglConfigChooser.chooseConfig for how a config is picked.
        setEGLConfigChooser(new EglConfigChooser(8, 8, 8, 8, 0, 0));
        // Keeping the EGL context across pause spares the native handles and textures from being
        // rebuilt on resume. onSurfaceChanged still runs again and reloads strings.
        setPreserveEGLContextOnPause(true);
        setKeepScreenOn(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setEGLContextClientVersion(2);
        // The renderer has to be set after the context factory and config chooser, because
        // GLSurfaceView only uses those two if they are set before setRenderer.
        setRenderer(new GameRenderer());
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        frameTimeMs = 0;

        // Seeds the frame clock so the first onDrawFrame measures from construction time rather
        // than from zero.
        lastFrameTime = SystemClock.uptimeMillis();
        screenHeight = screenWidth = 0;

        fpsFrames = 0;
        fpsAccumMs = 0;

        // Opens the shared preferences as soon as the view exists, because stats and settings code
        // may use prefs and editor before any frame is drawn.
        initPrefs(activity);
    }

    /**
     * GLSurfaceView calls these three methods on its GL thread: onSurfaceCreated, then
     * onSurfaceChanged for each size, then onDrawFrame for every frame.
     */
    public class GameRenderer implements GLSurfaceView.Renderer {

        @Override
        public void onDrawFrame(GL10 unused) {
            //fps routine
            long currentTime = SystemClock.uptimeMillis();
            // frameTimeMs is the wall-clock gap between frames. timeDeltaMs is the value actually
            // used below for ticks, fps and stats.
            frameTimeMs = currentTime - lastFrameTime;
            lastFrameTime = SystemClock.uptimeMillis();
            int timeDeltaMs = (int) frameTimeMs;
            // In debug mode every frame counts as 1 ms, so ticks, fps sums and stats advance by a
            // fixed step however long a frame really took.
            if (debugMode) {
                timeDeltaMs = 1;
            }
            Screen screen = gameState;
            // Screen.enabled is a one-shot flag, and the tick is chosen from it. When it is set,
            // the flag is cleared and the tick is the delta only if that is at most 50 ms,
            // otherwise 50. For example, 120 ms gives 50 and 30 ms gives 30. When the flag is not
            // set, deltas over 1000 are capped, so 1500 gives 1000 and 200 stays 200.
            int tickMs = 50;
            if (screen != null) {
                if (Screen.enabled) {
                    Screen.enabled = false;
                    if (timeDeltaMs <= 50) {
                        tickMs = timeDeltaMs;
                    }
                } else if (timeDeltaMs > 1000) {
                    tickMs = 1000;
                } else {
                    tickMs = timeDeltaMs;
                }

                int nextState = screen.mode;
                // screen.mode is a one-shot request, so the setup switch runs once per request.
                // The value is then copied into currentMode, which selects the drawing branch below.
                // mode goes back to -1 so the setup does not repeat next frame.
                if (nextState != -1) {
                    // The switch builds or starts whatever the requested mode needs. It runs
                    // before onTick, so the screen's first tick in the new mode already sees these
                    // objects.
                    GameScreen saved = (GameScreen) screen;
                    Logger.debug("MG:goNxSt", "" + saved.currentMode + " > " + nextState);
                    //case transiting is:
                    switch (nextState) {
                        // Mode 0 clears to transparent black and builds the two quotas, each with
                        // a count of 5. Each quota is handed to one HUD side: timeQuota to
                        // leftSprite and revealQuota to rightSprite.
                        case 0:
                            setClearColor(0);

                            saved.revealQuota = new Quota(5, 300, "hintRev");
                            saved.timeQuota = new Quota(5, 180, "hintTim");

                            saved.leftSprite = new QuizHud(saved, 1, saved.timeQuota);
                            saved.rightSprite = new QuizHud(saved, 0, saved.revealQuota);
                            break;
                        // Mode 151 only drops the puzzle's pending nextScreen. The puzzle drawing
                        // code below then skips that layer.
                        case 151:
                            saved.gameState.nextScreen = null;
                            break;
                        case 4: {
                            // Mode 4 starts the press animation on every menu button that is shown
                            // and on the level and back buttons. It also starts animator 3 sliding
                            // from the bottom of the screen to labelTop over 400.
                            MainMenu menu = saved.levelController;
                            boolean soundOn = menu.screen.gameState.stats.firstRun;
                            for (int c = 0; c < menu.buttons.length; c++) {
                                for (int r = 0; r < menu.buttons[c].length; r++) {
                                    // Buttons skipped here: (0,0) unless
                                    // AppSettings.upgraded is set, and (2,1)
                                    // when sound is on.
                                    if ((c != 0 || r != 0 || AppSettings.upgraded)
                                            && (c != 2 || r != 1 || !soundOn)) {
                                        menu.buttons[c][r].startPress();
                                    }
                                }
                            }
                            // Both toggles are started even though only one of them is stored in
                            // slot [2][0] just below. That slot is then drawn and pressed as part
                            // of column 2.
                            menu.soundToggle.startPress();
                            menu.playButton.startPress();
                            // soundOn is read from stats.firstRun. It decides both whether button
                            // (2,1) is skipped above and which object fills slot (2,0).
                            menu.buttons[2][0] = soundOn ? menu.soundToggle : menu.playButton;
                            for (Actor lvlBtn : menu.levelButtons) {
                                lvlBtn.startPress();
                            }
                            menu.backButton.startPress();
                            menu.effects.setAnimator(3, new TweenSegment(screenHeight, menu.labelTop, 400, false));
                            menu.logoView.setColor(0x20ffffff);
                            break;
                        }
                        case 5:
                            // Animator 4 gets seven keyframe values and six durations that add up
                            // to 4000.
                            saved.levelController.effects.setAnimator( 4, new KeyframeAnimator(
                                            new float[]{32f, 32f, 64f, 32f, 32f, 64f, 32f},
                                            new int[]{2000, 400, 400, 400, 400, 400},
                                            true));
                            break;
                        case 6: {
                            // Mode 6 reverses mode 4: every button gets startRelease, both
                            // backgrounds play backwards from their start, and animator 3 slides
                            // from labelTop back to screenHeight. That slide is read by the
                            // drawing branch for state 6.
                            MainMenu curMenu = saved.levelController;
                            for( TouchItem[] column : curMenu.buttons ) {
                                for( TouchItem btn : column ) {
                                    btn.startRelease();
                                }
                            }
                            curMenu.soundToggle.startRelease();
                            curMenu.playButton.startRelease();
                            for( Actor lvlBtn : curMenu.levelButtons ) {
                                lvlBtn.startRelease();
                            }

                            curMenu.backgrounds[0].setReversed(true).reset();
                            curMenu.backgrounds[1].setReversed(true).reset();
                            curMenu.backButton.startRelease();

                            curMenu.effects.setAnimator(3, new TweenSegment(curMenu.labelTop, screenHeight, 400, false));
                            curMenu.logoView.setColor(0x20ffffff);
                            break;
                        }
                        default:
                            break;
                    }

                    screen.currentMode = screen.mode;
                    screen.mode = -1;

                }


                // onTick runs every frame while gameState is set, even when no mode request was
                // pending.
                screen.onTick(tickMs);
            }

            // fps is averaged over windows of at least 1000 ms. The integer math keeps one decimal
            // place: 59 frames over 1003 ms gives 590000/1003 = 588, shown as 58.8.
            if (showFps) {
                ++fpsFrames;
                fpsAccumMs += timeDeltaMs;
                if (fpsAccumMs >= 1000) {
                    float sc = fpsFrames * 10000 / fpsAccumMs / 10.0f;
                    setFpsText("" + sc);
                    fpsFrames = 0;
                    fpsAccumMs = 0;
                }
            }

            // Real time and game time both grow by the same per-frame delta here. globalTime
            // instead follows elapsedRealtime, which also counts time spent in deep sleep.
            AdStats.statRealTime += timeDeltaMs;
            AdStats.statGameTime += timeDeltaMs;
            long sn = SystemClock.elapsedRealtime();
            AdStats.globalTime += sn - AdStats.lastElapsed;
            AdStats.lastElapsed = sn;
            AdStats.unsavedMillis += timeDeltaMs;
            // Stats are saved about every 10 s of accumulated frame time, and the leftover is
            // kept. For example, 10030 ms saves once and carries 30 ms into the next period.
            if (AdStats.unsavedMillis >= 10000) {
                AdStats.unsavedMillis -= 10000;
                AdStats.saveStats();
            }

            // While a handle is set, a report goes out whenever the countdown is at or below zero,
            // and the countdown is then refilled by 60000. A countdown that starts at 0 reports on
            // the first frame.
            if (AdStats.handle != null) {
                if (AdStats.reportCountdown <= 0) {
                    AdStats.reportCountdown += 60000;
                    GameScreen listener = (GameScreen) AdStats.handle;
                    StatsReporter.report();
                }
                AdStats.reportCountdown -= timeDeltaMs;
            }


            // The timer label is rebuilt only when the whole-second count of globalTime changes,
            // so a new native string is made at most about once per second, not every frame.
            long seconds = AdStats.globalTime / 1000;
            if (lastSecond != seconds) {
                lastSecond = seconds;
                if (showTimer) {
                    // The color is applied only once AdStats.ready is set. Before that, the label
                    // keeps the default color from TextLabel.create.
                    timerLabel = TextLabel.create(""+(lastSecond / 1000) + "." + String.format("%03d", lastSecond % 1000), textMode, screenWidth, textSize, 1);
                    if (AdStats.ready) {
                        MyStringSetColor(timerLabel.handle, timerColor);
                    }
                }
            }

            // The frame is cleared before any drawing, with whatever color setClearColor last set.
            clearColorBuffer();
            Screen current = gameState;
            // Drawing branches on currentMode, which holds the last handled mode. Values -1 and 0
            // skip the screen body and the scene manager; only the shared labels below are drawn.
            if (current != null && current.currentMode != -1) {
                // currentMode, not mode, picks the branch. It holds the last request handled
                // above, so the branch stays the same until a new request arrives.
                GameScreen local = (GameScreen) current;
                int state = local.currentMode;
                // Every nonzero state, including ones not listed in the switch, still reaches the
                // scene manager drawing after the switch.
                if (state != 0) {
                    switch (state) {
                        case 1:
                        case 2:
                        case 3:
                            // When not launched from an intent, the dialog layer is drawn with a
                            // value worked out from the logo scale, and the logo intro is then
                            // drawn on top. The intent path draws only the dialog layer, with 0.
                            if (!AppSettings.launchedFromIntent) {
                                if (local.dialogLayer != null) {
                                    // The value is half the space left below a logo of height 404
                                    // scaled by logoScale. For example, screenBottom 1000 and
                                    // logoScale 1 give (1000-404)/2 = 298.
                                    float alpha = (Screen.screenBottom - local.logoIntro.logoScale * 404.0f) / 2.0f;
                                    local.dialogLayer.draw(false, alpha);
                                }
                                local.logoIntro.drawFrame(0.0f);
                            }else{
                                local.dialogLayer.draw(false, 0.0f);
                            }
                            break;
                        case 4:
                        case 5:
                        case 6:

                            // The menu body is drawn only once the selected menu item reports
                            // done. The item itself and the dialog layer are drawn after this
                            // block in either case.
                            if( local.menuItems[local.selectedMenuIndex].isDone() ) {
                                // Scissoring is turned off for the whole menu body, so any
                                // pushClip inside it does not change the GL scissor box. It is
                                // turned back on at the end of the block.
                                GLView.scissorEnabled = false;
                                MainMenu menu = local.levelController;
                                int event = local.currentMode;

                                // Draw particles explicitly
                                ParticleEmitter pe = (ParticleEmitter) menu.background;
                                // Particles are drawn straight from the emitter's list in screen
                                // coordinates, shifted by screenLeft and by each particle's sway
                                // value.
                                int left = Screen.screenLeft;

                                // Additive blending makes overlapping particles brighten each
                                // other. GLState.endPass afterwards returns to the normal blend
                                // state for the overlays.
                                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                                for (ParticleEmitter.Particle p : pe.particles) {
                                    // spinAxis 0, 1 or 2 selects which of the last three
                                    // arguments carries spinTween.value; the other two are 0.
                                    float r = p.spinAxis == 0 ? p.spinTween.value : 0.0f;
                                    float g = p.spinAxis == 1 ? p.spinTween.value : 0.0f;
                                    float b = p.spinAxis == 2 ? p.spinTween.value : 0.0f;

                                    Sprite sprite = p.frame;
                                    float drawX = left + p.xPos + p.swayTween.value;
                                    float drawY = p.moveTween.value;
                                    Sprite2DDraw3D(sprite.handle, drawX, drawY, 0.0f, r, g, b);
                                }
                                GLState.endPass();

                                // Overlays
                                if (event != 4) {
                                    // The title logo and shadow are skipped in state 4. In states
                                    // 5 and 6 the two background animators place them, with
                                    // backgrounds[1] giving the logo x and backgrounds[0] giving
                                    // the shadow y.
                                    AnimatorBase[] backgrounds = menu.backgrounds;
                                    float v1 = backgrounds[0].value;
                                    float v2 = backgrounds[1].value;
                                    Sprite2DDraw(MainMenu.titleLogo.handle, v2, MainMenu.subtitleHeight);
                                    Sprite2DDraw(MainMenu.titleShadow.handle, Screen.centerX, v1);
                                }

                                // Only state 6 reads the animated label position, which moves
                                // toward screenHeight as set up for mode 6. States 4 and 5 draw at
                                // the fixed labelTop.
                                float labelTop = menu.labelTop;
                                if( event == 6 ) {
                                    labelTop = menu.effects.getValue(3);
                                }
                                // Everything here shifts left by transitionOffset. For example,
                                // with rightBound 720 the ad label sits at x=1080 when the offset
                                // is 0 and at x=360 when the offset is 720.
                                int rightBound = Screen.screenRight;
                                Sprite2DDraw(menu.logoView.handle, rightBound - menu.transitionOffset, labelTop);
                                menu.adLabel.draw(rightBound / 2 + rightBound - menu.transitionOffset, labelTop + menu.labelPadding,
                                        0, 1);

                                // DRAW BUTTONS
                                for( int c = 0; c < 3; c++ ) {
                                    // Without a transition, only the column that matches stage is
                                    // drawn. During a transition, all three columns are drawn, so
                                    // both the outgoing and incoming columns slide together.
                                    if( menu.transition != null || c == menu.stage ) {
                                        for( TouchItem item : menu.buttons[c] ) {
                                            item.draw(-menu.transitionOffset, 0);
                                        }
                                    }
                                }

                                // DRAW BACK BUTTON
                                if( menu.stage == 1 || menu.stage == 2 )
                                    menu.backButton.draw(0, 0);

                                // DRAW LEVELS
                                if( menu.stage == 1 ) {
                                    for( Actor b : menu.levelButtons ) {
                                        b.draw(-menu.transitionOffset, 0);
                                    }
                                }

                                // DRAW VERSION LABEL
                                MyStringDrawLinesAll(menu.versionLabel.handle, Screen.centerX - menu.transitionOffset, Screen.screenBottom, 33);

                                // The logo intro gets the same horizontal shift as the menu, so it
                                // moves with it.
                                local.logoIntro.drawFrame(-local.levelController.transitionOffset);

                                GLView.scissorEnabled = true;
                            }
                            // draw() and the dialog layer draw run every frame in these states,
                            // whether or not the menu item was done.
                            local.menuItems[local.selectedMenuIndex].draw();
                            local.dialogLayer.draw(true, 0.0f);


                            break;
                        case 20: {
                            ScrollContainer grid = local.gameState.inputHandler.grid;
                            if (grid != null) {
                                RectF b = grid.bounds;
                                local.gameLayer.setRange(b.top, b.bottom);
                            }
                            break;
                        }
                        case 21:
                        case 22:
                            if( local.menuItems[local.selectedMenuIndex].isDone() ) {
                                GLView.scissorEnabled = false;
                                QuizScreen quiz = local.gameState.inputHandler;

                                // Four column headers are placed by cell width plus gap. For
                                // example, cellWidth 100 and colGap 10 give centers at 50, 160,
                                // 270 and 380, all headerCellHeight above gridTop.
                                for (int c = 0; c < 4; c++) {
                                    float charX = c * (quiz.cellWidth + quiz.colGap);
                                    Sprite2DDraw(quiz.tileTops[c].handle, quiz.cellWidth / 2 + charX, quiz.gridTop - quiz.headerCellHeight);
                                }

                                ScrollContainer grid = quiz.grid;
                                ScrollContainer.clipRect.setFloats(grid.boundsLeft, grid.boundsTop, grid.boundsWidth, grid.boundsHeight);

                                // Grid items are drawn only inside a successful pushClip, and
                                // popClip is called only in that branch, which keeps the clip
                                // stack balanced. ScrollContainer.clipRect is shared, so it
                                // must not be reused while it is on the stack.
                                if (GLView.pushClip(ScrollContainer.clipRect)) {

                                    // Only items whose stored position grid.isInView accepts are
                                    // drawn, each shifted by the grid origin plus its scroll
                                    // offset.
                                    for (int i2 = 0; i2 < grid.itemCount; ++i2) {
                                        if( grid.isInView(grid.itemPositions.get(i2)) ) {
                                            grid.items.get(i2).draw(grid.boundsLeft + grid.offsetX, grid.boundsTop + grid.offsetY);
                                        }
                                    }
                                    GLView.popClip();
                                }

                                // The game layer's range is set to the grid's vertical bounds
                                // every frame. State 20 does the same without drawing anything.
                                RectF b = quiz.grid.bounds;
                                quiz.game.gameLayer.setRange(b.top, b.bottom);
                                for (int i2 = 0; i2 < 4; i2++) {
                                    Sprite2DDraw(quiz.tileIcons[i2].handle, quiz.activeAnims[i2].value, quiz.gridTop);
                                }

                                // The HUD block is drawn only while the right panel of the right
                                // sprite is not idle, and every row is shifted down by altOffsetY.
                                Hud hud = quiz.hud;
                                QuizHud ghud = hud.game.rightSprite;

                                if (!ghud.rightPanel.idle) {
                                    float ofsY = ghud.altOffsetY;
                                    float rowHeight = hud.height;
                                    float glowY = rowHeight / 2.0f + ofsY;
                                    Sprite2DDraw(hud.title.handle, hud.midX, rowHeight + ofsY);
                                    // The frame sprite is drawn with shader 5, fed the scroll
                                    // offset as time and the negated screen width and glow center
                                    // as params. Then activeIndex is restored so the rest of the
                                    // frame uses the usual program.
                                    ShaderProgram.use(5);
                                    ProgramSetTime(QuizScreen.scrollOffset);
                                    ProgramSetParam1(-screenWidth);
                                    ProgramSetParam2(-glowY);
                                    Sprite2DDraw(hud.hudFrame.handle, hud.numberX, glowY);
                                    hud.label.draw(hud.timerX, hud.labelY + ofsY, 0, 1);
                                    ShaderProgram.use(ShaderProgram.activeIndex);
                                    hud.game.rightSprite.draw(false);
                                    hud.game.leftSprite.draw(false);
                                    Sprite2DDraw(hud.topBar.handle, 0.0f, ofsY + hud.innerTop);
                                }

                                // Each present effect sprite is drawn twice at the same spot:
                                // first inside a normal pass, then in a second loop with additive
                                // blending. One endPass closes both loops.
                                for( int c = 0; c < 3; c++ ) {
                                    if( hud.effects[c] != null ) {
                                        GLState.beginPass();
                                        Sprite2DDraw(hud.effectSprites[c].handle, hud.effects[c].getValue(2), hud.effects[c].getValue(3));
                                    }
                                }
                                for( int c = 0; c < 3; c++ ) {
                                    if( hud.effects[c] != null ) {
                                        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                                        Sprite2DDraw(hud.effectSprites[c].handle, hud.effects[c].getValue(2), hud.effects[c].getValue(3));
                                    }
                                }
                                GLState.endPass();
                                // Counters are drawn after the effects so the glow passes do not
                                // cover them.
                                hud.game.rightSprite.drawCounter(false);
                                hud.game.leftSprite.drawCounter(false);

                                quiz.timeline.draw(0, 0);

                                GLView.scissorEnabled = true;
                            }
                            local.menuItems[local.selectedMenuIndex].draw();
                            local.dialogLayer.draw(true, 0.0f);

                            break;
                        case 50:
                        case 151:
                        case 52:
                        case 53:
                        case 54: {
                            PuzzleScene pzz = local.gameState;

                            // Layers are drawn back to front: the current and next screens at the
                            // shared fade offset, then the overlay, then the colorCount buttons.
                            if( pzz.currentScreen != null ) {
                                pzz.currentScreen.draw(0, pzz.fadeX);
                            }
                            if( pzz.nextScreen != null ) {
                                pzz.nextScreen.draw(0, pzz.fadeX);
                            }
                            if( pzz.overlay != null ) {
                                pzz.overlay.draw(0, 0);
                            }

                            for( int i = 0; i < pzz.colorCount; i++ ) {
                                pzz.buttons[i].draw(0, 0);
                            }

                            // The selector HUD is drawn only while the puzzle has one. Its two
                            // side sprites draw with true, whereas the quiz branch draws them with
                            // false.
                            if( pzz.gameHud != null ) {
                                HudSelector sel = pzz.gameHud;
                                Sprite2DDraw(sel.backdrop.handle, 0, sel.touchX);

                                sel.screen.rightSprite.draw(true);
                                sel.screen.leftSprite.draw(true);

                                // Three slots light up from the left by the current index. For
                                // example, current 2 gives selected, selected, dimmed, and current
                                // 0 gives all three dimmed.
                                Sprite sb2 = sel.current > 0 ? sel.selectBar : sel.dimmedBar;
                                Sprite sb3 = sel.current > 1 ? sel.selectBar : sel.dimmedBar;
                                Sprite sb4 = sel.current > 2 ? sel.selectBar : sel.dimmedBar;

                                Sprite2DDraw(sb2.handle, sel.slotX[0], sel.touchY);
                                Sprite2DDraw(sb3.handle, sel.slotX[1], sel.touchY);
                                Sprite2DDraw(sb4.handle, sel.slotX[2], sel.touchY);

                                HudSelector hudSel = pzz.gameHud;

                                hudSel.screen.rightSprite.drawCounter(true);
                                hudSel.screen.leftSprite.drawCounter(true);

                                // While the progress animation runs, the marker is drawn at the
                                // current slot's x and the animated y, once normally and once
                                // additively, the same two-pass glow as the quiz effects.
                                if (!hudSel.progress.finished) {
                                    float q = hudSel.slotX[hudSel.current];
                                    float v = hudSel.progress.getValue(3);

                                    GLState.beginPass();
                                    Sprite2DDraw(hudSel.markerBar.handle, q, v);
                                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                                    Sprite2DDraw(hudSel.markerBar.handle, q, v);
                                    GLState.endPass();
                                }
                            }

                            // overlay is cast to the hud QuizHud type, not the view QuizHud
                            // imported above. Its fade animation set supplies x from value 2 and y
                            // from value 3 for the two-pass dot glow.
                            app.quiz.hud.QuizHud overlay = (app.quiz.hud.QuizHud) pzz.overlay;
                            AnimationSet af = overlay.fadeAnims;
                            if( !af.finished ) {
                                float alpha = af.getValue(2);
                                float y = overlay.fadeAnims.getValue(3);

                                GLState.beginPass();
                                Sprite2DDraw(overlay.activeDot.handle, alpha, y);
                                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                                Sprite2DDraw(overlay.activeDot.handle, alpha, y);
                                GLState.endPass();
                            }

                            // The background is drawn after the buttons and HUD, and the title
                            // sprite is drawn at the origin last, only while paused.
                            pzz.background.draw(0, 0);
                            if( pzz.paused ) {
                                Sprite2DDraw(pzz.titleSprite.handle, 0, 0);
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    // The scene manager draws on top of every nonzero state: its optional
                    // full-screen sprite first, then the current element while that element is not
                    // idle.
                    ViewManager manager = local.sceneManager;
                    if( !manager.empty ) {
                        if( manager.screen != null ) {
                            Sprite2DDraw(manager.screen.handle, 0, 0);
                        }
                        Element el = manager.current;
                        if( !el.isIdle() ) {
                            float t = el.bounds.top;
                            // In states 1 and 3 the element's top moves by its animation value.
                            // For example, top 200 and value -50 give t=150, and with height 100
                            // the sprite center y is 50+150 = 200.
                            if( el.state == 1 || el.state == 3 ) {
                                t += el.animation.value;
                            }
                            float tx = el.bounds.centerX();
                            float ty = el.bounds.height() / 2 + t;
                            el.drawParticles();

                            Sprite2DDraw(el.sprite.handle, tx, ty);
                            // The border always uses the animation value, even in states other
                            // than 1 and 3, drawn once at the top edge with true and once at the
                            // bottom edge with false.
                            if( el.listener != null ) {
                                RectF bounds = el.bounds;
                                float offset = el.animation.value;
                                BorderRenderer border = (BorderRenderer) el.listener;
                                border.draw(bounds.top + offset, true);
                                border.draw(bounds.bottom + offset, false);
                            }

                            // The contents are drawn over the backdrop at the same animated top.
                            el.draw(t + el.offsetY);
                        }
                    }
                    // The bottom label is drawn at the far corner only while a step is pending and
                    // the label exists.
                    if( local.pendingStep != 0 && local.botLabel != null ) {
                        MyStringDrawLinesAll(local.botLabel.handle, screenWidth, screenHeight, 40);
                    }
                }
            }

            // The shared labels sit one text height above the ad area. For example, height 800, ad
            // height 100 and textSize 28 put them at y=672.
            float adsOffset = screenHeight - activity.getAdHeight() - textSize;
            if( showFps ) {
                fpsLabel.draw(0, adsOffset, 0, 4);
            }
            if( AdManager.adsEnabled ) {
                adLabel.draw(screenWidth / 2, adsOffset, 0, 1);
            }
            //system timer draw
            if( showTimer ) {
                timerLabel.draw(screenWidth, adsOffset, 0, 8);
            }
            // While debugging, the first recorded touch point gets a red cross whose arms reach
            // textSize on each side. It is drawn as two strokes of the same line handle.
            if (debugMode && TouchInput.count != 0) {
                PointF[] points = TouchInput.points;
                float tx = points[0].x;
                float ty = points[0].y;
                if (touchMark == null) {
                    touchMark = new LineShape(textSize / 8);
                    Line2DSetColorOne(touchMark.handle, 0xFFFF0000);
                }
                touchMark.setEndpoints(tx - textSize, ty, tx + textSize, ty);
                Line2DDraw(touchMark.handle, 0, 0);
                touchMark.setEndpoints(tx, ty - textSize, tx, ty + textSize);
                Line2DDraw(touchMark.handle, 0, 0);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 unused, int width, int height) {

            // Size changes come here. The ortho matrix is pushed on the first call only, becoming
            // the root of the matrix stack; later calls resize it in place so the stack is not
            // grown on each resize.
            screenWidth = width;
            screenHeight = height;

            if (orthoMatrix == null) {
                orthoMatrix = new Matrix4(width, height);
                pushMatrix(orthoMatrix);
            } else {
                orthoMatrix.setSize(width, height);
                orthoMatrix.apply();
            }

            // Through setClearColor this gives r=g=b=0 and a=1, so the background is opaque black
            // until mode 0 sets a clear color of 0.
            setClearColor(-16777216);

            // A null renderer string is stored as empty, so later code reading glRenderer does not
            // need a null check.
            glRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
            if (glRenderer == null) {
                glRenderer = "";
            } else {
                glRenderer = glRenderer.trim();
            }


            // Strings are read again on every surface change from the context built with
            // contextProvider.configuration. Only some are stored; the rest are just read.
            Context ctx = activity.contextProvider.createContext(activity, activity.contextProvider.configuration);
            // Every string here is fetched on every size change. Some go into Dialogs, Labels or
            // Texts, while the others are read and dropped.
            Resources rs = ctx.getResources();
            rs.getString(StringIds.policyDesc);
            rs.getString(StringIds.policyBtn);
            rs.getString(StringIds.termsBtn);
            rs.getString(StringIds.policyAccept);
            Dialogs.ageTitle = rs.getString(StringIds.ageTitle);
            Dialogs.ageMsg = rs.getString(StringIds.ageMsg);
            Dialogs.loading = rs.getString(StringIds.loading);
            rs.getString(StringIds.waiting);
            rs.getString(StringIds.dialog_confirm_lang_title);
            rs.getString(StringIds.dialog_confirm_lang_msg);
            rs.getString(StringIds.crash_toast_text);
            Dialogs.noInetTitle = rs.getString(StringIds.dialog_noinet_title);
            Dialogs.noInetMsg1 = rs.getString(StringIds.dialog_noinet_msg1);
            Dialogs.noInetMsg2 = rs.getString(StringIds.dialog_noinet_msg2);
            rs.getString(StringIds.play);
            rs.getString(StringIds.sets);
            rs.getString(StringIds.update);
            Dialogs.open = rs.getString(StringIds.open);
            Dialogs.cancel = rs.getString(StringIds.cancel);
            Dialogs.ok = rs.getString(StringIds.ok);
            Dialogs.yes = rs.getString(StringIds.yes);
            Dialogs.no = rs.getString(StringIds.no);
            Dialogs.exit = rs.getString(StringIds.exit);
            rs.getString(StringIds.later);
            Dialogs.toMarketTitle = rs.getString(StringIds.dlg_to_market_title);
            Dialogs.toMarketMsg1 = rs.getString(StringIds.dlg_to_market_msg1);
            Dialogs.toMarketMsg2 = rs.getString(StringIds.dlg_to_market_msg2);
            Dialogs.exitConfirm = rs.getString(StringIds.dlg_exit_confirm);

            rs.getString(R.string.dialog_levelscore_title);
            rs.getStringArray(R.array.dialog_levelscore_msgs);
            // Array index 0 goes to Labels.off and index 1 to Labels.on, so the resource array
            // must have at least two entries.
            String[] offOn = rs.getStringArray(R.array.labels_off_on);
            Labels.off = offOn[0];
            Labels.on = offOn[1];
            Texts.aboutTitle = rs.getString(R.string.app_name);
            Texts.aboutText = rs.getString(R.string.about_text);
            Texts.aboutNote = rs.getString(R.string.about_note);
            Texts.continueLabel = rs.getString(R.string.btn_label_continue);
            Labels.mainMenuButtons = rs.getStringArray(R.array.menu_main_bnts);
            Labels.settingsButtons = rs.getStringArray(R.array.menu_settings_bnts);
            Labels.newGame = rs.getString(R.string.btn_new_game);
            Labels.continueGame = rs.getString(R.string.btn_continue_game);
            Labels.selectDifficulty = rs.getString(R.string.select_difficulty);
            Labels.difficulty = rs.getString(R.string.difficulty);
            Labels.difficulties = rs.getStringArray(R.array.difficulties);
            Labels.skipLevel = rs.getString(R.string.label_skip_level);
            Labels.skipLevelOfferTitle = rs.getString(R.string.dlg_skip_level_offer_title);
            Labels.skipLevelOfferMsg1 = rs.getString(R.string.dlg_skip_level_offer_msg1);
            Labels.skipLevelAdTitle = rs.getString(R.string.skip_level_awarded_ad_title);
            Labels.skipLevelAdMsg1 = rs.getString(R.string.skip_level_awarded_ad_msg1);
            Labels.skipLevelAdMsg2 = rs.getString(R.string.skip_level_awarded_ad_msg2);
            Labels.skipLevelAdMsg3 = rs.getString(R.string.skip_level_awarded_ad_msg3);
            Labels.skipLevelNoAdTitle = rs.getString(R.string.skip_level_no_ad_title);
            Labels.skipLevelNoAdMsg1 = rs.getString(R.string.skip_level_no_ad_msg1);
            Labels.skipLevelNoAdMsg2 = rs.getString(R.string.skip_level_no_ad_msg2);
            Labels.skipLevelNoAdMsg3 = rs.getString(R.string.skip_level_no_ad_msg3);
            Labels.skipLevelNoInetTitle = rs.getString(R.string.skip_level_no_inet_title);
            Labels.skipLevelNoInetMsg1 = rs.getString(R.string.skip_level_no_inet_msg1);
            Labels.skipLevelNoInetMsg2 = rs.getString(R.string.skip_level_no_inet_msg2);
            Labels.skipLevelCompleteTitle = rs.getString(R.string.skip_level_complete_title);
            Labels.skipLevelCompleteMsg = rs.getString(R.string.skip_level_complete_msg);
            Labels.landsNames = rs.getStringArray(R.array.lands_names);
            Labels.otherGame = rs.getString(R.string.other_game);
            Labels.settingsButtonsAlt = rs.getStringArray(R.array.menu_settings_bnts);
            Labels.resetTitle = rs.getString(R.string.dialog_reset_title);
            Labels.resetMsgs = rs.getStringArray(R.array.dialog_reset_msgs);
            Labels.rateItTitle = rs.getString(R.string.dialog_rateit_title);
            Labels.rateItMsgs = rs.getStringArray(R.array.dialog_rateit_msgs);
            Labels.rateItButtons = rs.getStringArray(R.array.labels_rateit_btns_1);
            Labels.resumeGame = rs.getStringArray(R.array.dlg_resume_game);
            Labels.gameNotInstalled = rs.getString(R.string.game_not_istalled);
            Labels.quizPack = rs.getString(R.string.quiz_pack);
            Labels.packOpenTitle = rs.getString(R.string.quiz_dlg_pack_open_title);
            Labels.packOpenMsg1 = rs.getString(R.string.quiz_dlg_pack_open_msg1);
            Labels.packOpenMsg2 = rs.getString(R.string.quiz_dlg_pack_open_msg2);
            Labels.hintReveal = rs.getString(R.string.quiz_hint_reveal);
            Labels.hintTimePlus = rs.getString(R.string.quiz_hint_time_plus);
            rs.getStringArray(R.array.lua_levels);
            rs.getStringArray(R.array.lua_pages);
            Texts.closeLabel = rs.getString(R.string.lua_btn_close);
            rs.getString(R.string.lua_btn_download1);
            Labels.promoE3dMsgs = rs.getStringArray(R.array.promo_e3d_msgs);
            Labels.promoCarsQuizMsgs = rs.getStringArray(R.array.promo_carsquiz_msgs);

            // Every character the font may need is gathered into one string and passed through
            // DeviceUtil.uniqueChars. The result becomes TextLabel.alphabet below, but only while
            // the game screen has not been built yet.
            String alphabet = DeviceUtil.uniqueChars(new StringBuilder(rs.getString(StringIds.alphabet_com))
                    .append(rs.getString(StringIds.alphabet_loc))
                    .append(rs.getString(StringIds.digits_com))
                    .append(rs.getString(StringIds.symbols_com))
                    .append(rs.getString(StringIds.symbols_loc))
                    .append(rs.getString(StringIds.symbols_spec))
                    .toString());

            MyGLView view = (MyGLView)GLView.this;
            // This flag is set before the early return, so it is raised on every surface change,
            // not only the first one.
            Actor.glReady = true;

            // Everything below runs only while gameState is null, normally once per process. It
            // sets up the text tables, shaders, the game screen and the labels.
            if (gameState != null) {
                return;
            }

            // Each Assets.atlases row holds a key and an integer id, then optionally a flag and a
            // width and height. These fill the parallel TextTable arrays, one index per row.
            Object[][] atlasDef = Assets.atlases;


            TextLabel.alphabet = alphabet;
            TextLabel.tableSize = atlasDef.length;
            TextTable.initialized = false;

            int L = atlasDef.length;
            TextTable.keys = new String[L];
            TextTable.ids = new int[L];
            TextTable.flags = new boolean[L];
            TextTable.widths = new int[L];
            TextTable.heights = new int[L];
            // Rows with fewer than three entries keep flag false. With fewer than five entries the
            // size is 512 by 512 when the id is 1 and 0 otherwise. For example, {key, 1} gives
            // 512x512, while a four-entry row reads the flag but gets size 0 unless its id is 1.
            for (int i = 0; i < L; i++) {
                int vals = atlasDef[i].length;
                TextTable.keys[i] = (String) atlasDef[i][0];
                int id = (Integer) atlasDef[i][1];
                TextTable.ids[i] = id;

                if (vals >= 3) {
                    boolean f = (Boolean) atlasDef[i][2];
                    TextTable.flags[i] = f;
                }

                if (vals >= 5) {
                    TextTable.widths[i] = (Integer) atlasDef[i][3];
                    TextTable.heights[i] = (Integer) atlasDef[i][4];
                } else if (id == 1) {
                    TextTable.widths[i] = 512;
                    TextTable.heights[i] = 512;
                } else {
                    TextTable.widths[i] = TextTable.heights[i] = 0;
                }
            }

            // Linear filtering is chosen and applied before the shaders and game screen are made,
            // so textures created after this point pick it up.
            ShaderProgram.texLinear = true;
            ShaderProgram.applyTextureFilter();

            ShaderProgram.init("Shaders/", Assets.shaders, 0);

            // The game screen covers the surface minus the ad height at the bottom, with the
            // current configuration's context.
            gameState = new GameScreen(activity, 0, 0, screenWidth, screenHeight - activity.getAdHeight(), ctx);
            // currentMode -1 skips all screen drawing until the screen's first mode request is
            // handled in onDrawFrame.
            gameState.currentMode = -1;

            textMode = 1;

            // For example, an 800 pixel tall screen gives textSize 28. This size is fixed from the
            // height at creation, so later size changes keep it.
            textSize = screenHeight * 0.035F;

            fpsColor = null;
            showFps = false;

            // The ad label is only made when ads are enabled, matching the only place that draws
            // it.
            if(AdManager.adsEnabled) {
                TextLabel label = TextLabel.create( "AD", textMode,
                                                            screenWidth, textSize, 1);
                MyStringSetColor(label.handle, -65281);
                adLabel = label;
            }
            timerColor = null;
            showTimer = false;
        }

        @Override
        public void onSurfaceCreated(GL10 unused, EGLConfig config) {
            // The game draws flat 2D layers without depth or stencil, and those tests stay off for
            // every frame.
            GLES20.glDisable(GLES20.GL_DITHER);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glDisable(GLES20.GL_STENCIL_TEST);
            GLView.clearColorBuffer();
            // A new Random is made each time the surface is created.
            random = new Random();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // All touch handling goes through handleTouch, which stays final so subclasses cannot
        // change how pointers are tracked.
        return handleTouch(e);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }

    /**
     * Ids of the first and second pointers, or -1 when that slot is free. Only the first pointer's
     * events reach gameState.
     */
    public int pointerIdFirst = -1;
    public int pointerIdSecond = -1;

    public int getPointerIdFirst() {
        return pointerIdFirst;
    }

    public int getPointerIdSecond() {
        return pointerIdSecond;
    }


    /**
     * Narrows a multi-touch stream to one tracked pointer for gameState and returns true as soon
     * as the screen consumes an event. Otherwise it returns res, which is true in debug mode and
     * otherwise only true if a multi-pointer move was consumed.
     */
    public final boolean handleTouch(MotionEvent e) {
        int maskedPointerAction = e.getAction() & MotionEvent.ACTION_MASK;
        // The pointer index is only meaningful for POINTER_DOWN and POINTER_UP. For other actions
        // these bits are 0, so pid is the id of pointer 0.
        int pointerIndex = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        int pid = e.getPointerId(pointerIndex);

        boolean res = false;
        if (debugMode) {
            TouchInput.record(maskedPointerAction, e.getX(), e.getY());
            res = true;
        }

        // Without a game screen, touches are only recorded for debugging.
        if (gameState == null)
            return res;

        // the second pointer is tracked but not passed on to the screen
        switch (maskedPointerAction) {

            // A fresh gesture resets both slots, dropping any pointer left over from an earlier
            // gesture that never got an UP.
            case MotionEvent.ACTION_DOWN:
                pointerIdFirst = pid;
                pointerIdSecond = -1;
                if (gameState.onTouch(MotionEvent.ACTION_DOWN, e.getX(), e.getY())) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A later finger becomes the tracked pointer when the first slot is free, and
                // gameState receives it as an ordinary DOWN. Otherwise it fills the second slot,
                // and its coordinates are read but not used.
                if (pointerIdFirst == -1) {
                    pointerIdFirst = pid;
                    if (gameState.onTouch(MotionEvent.ACTION_DOWN, e.getX(pointerIndex), e.getY(pointerIndex))) {
                        return true;
                    }
                } else if (pointerIdSecond == -1) {
                    pointerIdSecond = pid;
                    e.getX(pointerIndex);
                    e.getY(pointerIndex);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int pointerCount = e.getPointerCount();

                // no filtering for single pointer move
                if (pointerCount == 1) {
                    // With one pointer its move is forwarded without checking its id, so the move
                    // reaches gameState even if the first slot was freed earlier.
                    if (gameState.onTouch(MotionEvent.ACTION_MOVE, e.getX(), e.getY())) {
                        return true;
                    }
                } else {
                    // With several pointers, only the tracked pointer's moves reach gameState, and
                    // res collects whether any of them was consumed.
                    for (int i = 0; i < pointerCount; i++) {
                        pid = e.getPointerId(i);
                        if (pid == pointerIdFirst) {
                            res |= gameState.onTouch(MotionEvent.ACTION_MOVE, e.getX(i), e.getY(i));
                        } else if (pid == pointerIdSecond) {
                            e.getX(i);
                            e.getY(i);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting the tracked finger while others stay down frees the first slot and sends
                // gameState an UP. The next POINTER_DOWN can then take over the slot.
                if (pointerIdFirst == pid) {
                    pointerIdFirst = -1;
                    if (gameState.onTouch(MotionEvent.ACTION_UP, e.getX(pointerIndex), e.getY(pointerIndex))) {
                        return true;
                    }
                } else if (pointerIdSecond == pid) {
                    pointerIdSecond = -1;
                    e.getX(pointerIndex);
                    e.getY(pointerIndex);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The last finger going up sends the screen an UP only if it was the tracked
                // pointer. Both slots are then cleared.
                if (pointerIdFirst == pid) {
                    if (gameState.onTouch(MotionEvent.ACTION_UP, e.getX(pointerIndex), e.getY(pointerIndex))) {
                        return true;
                    }
                } else if (pointerIdSecond == pid) {
                    e.getX(pointerIndex);
                    e.getY(pointerIndex);
                }
                // The release has reached the screen once, above, if the screen saw the pointer go
                // down.
                pointerIdFirst = -1;
                pointerIdSecond = -1;
                break;
        }
        return res;
    }

    @Override
    public void onPause() {
        // The activity's config-change state is recorded before pausing, so later code can tell a
        // rotation from a real pause.
        changingConfigs = getActivity().isChangingConfigurations();
        // Pending draws are flushed and the cached texture binding is reset before the GL thread
        // is paused.
        RenderFlusher.flush();
        ShaderProgram.resetBinding();
        if (gameState != null) {
            GameScreen saved = (GameScreen) gameState;
            // A running puzzle (currentMode 151) that is neither finished nor paused gets the pause
            // dialog and is marked paused. The paused flag stops repeated pauses from adding the
            // dialog again.
            if (saved.currentMode == 151) {
                PuzzleScene state = saved.gameState;
                if (!state.finished && !state.paused) {
                    saved.sceneManager.add(state.titleLayer);
                    saved.gameState.paused = true;
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Follows the ContextWrapper chain from the view's context until it finds an Activity. It
     * throws IllegalStateException if the chain ends in something else.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            throw new IllegalStateException("My:Unable to find an activity: " + context);
        }
        return (Activity) context;
    }

    /**
     * Fetches the native string and prints it to standard output before returning it.
     */
    public static String getJNI(){
        String hello = stringFromJNI();
        System.out.println(hello);

        return hello;
    }

    /**
     * Set in onPause from the activity, true when the pause is part of a configuration change.
     */
    public boolean changingConfigs = false;
    /**
     * Saves stats, deletes every atlas texture, optionally schedules the activity to start again,
     * then finishes the activity and ends the process. With restart true, an alarm restarts it
     * about one second later.
     */
    public static void restartOrExit(boolean restart) {
        AdStats.saveStats();
        ShaderProgram.resetBinding();
        if (GLState.atlases != null) {
            // Empty atlas slots leave 0 in the id array, and glDeleteTextures ignores name 0, so
            // those slots delete nothing.
            int ids[] = new int[GLState.atlasCount];
            for (int i = 0; i < GLState.atlasCount; ++i) {
                if (GLState.atlases[i] != null) {
                    ids[i] = GLState.atlases[i].texId;
                }
            }
            GLES20.glDeleteTextures(ids.length, ids, 0);

            GLState.atlases = null;
            GLState.atlasCount = 0;
            // Nulling the atlases and resetting the binding again keeps the cached texture id from
            // pointing at a deleted texture if any drawing runs before the process ends.
            ShaderProgram.resetBinding();
        }
        if (restart) {

            GameActivity activity = GLView.activity;

            // The restart relaunches the same activity class through an AlarmManager RTC alarm set
            // 1000 ms ahead, so the launch happens after this process has exited.
            Intent intent = new Intent(activity, activity.getClass());
            PendingIntent p_intent = PendingIntent.getActivity(activity, 0,
                    intent, 0);
            AlarmManager mgr = (AlarmManager) activity
                    .getSystemService(Context.ALARM_SERVICE);
            long val = System.currentTimeMillis() + 1000;
            mgr.set(AlarmManager.RTC, val, p_intent);
        }
        activity.finish();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Opens the preferences and one shared editor lazily. Repeated calls, for example one from
     * each new view, reuse the existing objects.
     */
    public static void initPrefs(Activity activity) {
        if (prefs == null) {
            prefs = activity.getSharedPreferences("sndSets", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
    }

    /**
     * Makes a new native label for each text and replaces fpsLabel with it. onDrawFrame calls this
     * about once per second while showFps is set.
     */
    public static void setFpsText(String text) {
        TextLabel fps = TextLabel.create(text, textMode, screenWidth, textSize, 1);
        MyStringSetColor(fps.handle, fpsColor);
        fpsLabel = fps;
    }

    // Render loop state
    public long lastFrameTime;
    /**
     * Running sum of frame deltas for the current fps window. It is reset with fpsFrames each time
     * the sum reaches 1000.
     */
    public int fpsAccumMs;
    public TextLabel timerLabel;
    /**
     * Whole seconds of AdStats.globalTime seen at the last timer update, compared each frame to
     * tell when to rebuild timerLabel.
     */
    public long lastSecond = 0;

    /**
     * componentName is split into a group, everything above the last digit, and a component, the
     * last digit. For example, 13 gives group 1 and component 3, and 27 gives group 2 and
     * component 7. Groups 1 and 2 end at one of the cds calls unless group 1 gets bytes from cda.
     * Any other group calls cda once and, if that returns null, returns a fixed string.
     */
    public String resolveString(String prefix, String cut, int componentName) {
        int component = (componentName % 10);
        int group = componentName / 10;
        byte[] resultBytes;
        switch( group ) {
            // Group 1 picks the order of prefix and cut from the component digit, with any digit
            // other than 1, 2 or 3 using prefix twice. A null byte result goes on to the cds
            // switch.
            case 1:
                switch( component ) {
                    case 3:
                        resultBytes = cda(prefix, cut);
                        break;
                    case 2:
                        resultBytes = cda(cut, cut);
                        break;
                    case 1:
                        resultBytes = cda(cut, prefix);
                        break;
                    default:
                        resultBytes = cda(prefix, prefix);
                }

                if( resultBytes != null )
                    return new String(resultBytes);
                break;
            // Group 2 skips cda entirely and goes straight to the cds switch.
            case 2:
                break;
            // Negative inputs land here too, since Java's division and remainder keep the sign.
            // For example, -13 gives group -1 and component -3.
            default:
                resultBytes = cda(""+componentName, prefix+cut);

                if( resultBytes != null )
                    return new String(resultBytes);
                return "16515290";
        }

        // Component 3 uses prefix twice and 1 uses cut twice. Component 2 and every other digit
        // both use cut followed by prefix.
        switch( component ) {
            case 3:
                return cds(prefix, prefix);
            case 2:
                return cds(cut, prefix);
            case 1:
                return cds(cut, cut);
            default:
                return cds(cut, prefix);
        }
    }

    /**
     * Picks an EGL config that fits the minimum spec and then exactly matches the requested color
     * sizes, logging every candidate's attributes along the way.
     */
    public static class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
        /**
         * The minimum spec passed to eglChooseConfig: at least 4 bits each of red, green and blue,
         * and ES 2 renderable. Alpha, depth and stencil are left to the filter in chooseConfig.
         */
        public static int[] configSpec = new int[]{
                EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4,
                EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        /**
         * Output buffer reused by every attribute read in the selection loop.
         */
        public int[] scratch = new int[1];
        public int redSize;
        public int greenSize;
        public int blueSize;
        public int alphaSize;
        public int depthSize;
        public int stencilSize;

        public EglConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
            redSize = r;
            greenSize = g;
            blueSize = b;
            alphaSize = a;
            depthSize = depth;
            stencilSize = stencil;
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            // The first eglChooseConfig call, with a null array, only counts matching configs. The
            // second call fills an array of exactly that size.
            int[] num_config = new int[1];
            egl.eglChooseConfig(display, configSpec, null, 0, num_config);

            int numConfigs = num_config[0];

            // Throws when no config matches the minimum spec, and nothing is logged in that case.
            if (numConfigs <= 0) {
                throw new IllegalArgumentException("My:No conf match configSpec");
            }

            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);

            Logger.info("GL_Cnfg_Chsr", String.format("%d confs", numConfigs));
            // Every matching config is logged with the attributes in attrs. attrs and attrNames
            // are parallel arrays, so they must keep the same length and order.
            for (int i = 0; i < numConfigs; i++) {
                Logger.info("GL_Cnfg_Chsr", String.format("Conf %d:\n", i));
                EGLConfig conf = configs[i];

                int[] attrs = new int[]{
                        EGL10.EGL_BUFFER_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_BLUE_SIZE,
                        EGL10.EGL_GREEN_SIZE, EGL10.EGL_RED_SIZE, EGL10.EGL_DEPTH_SIZE,
                        EGL10.EGL_STENCIL_SIZE, EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_CONFIG_ID,
                        EGL10.EGL_LEVEL, EGL10.EGL_MAX_PBUFFER_HEIGHT, EGL10.EGL_MAX_PBUFFER_PIXELS,
                        EGL10.EGL_MAX_PBUFFER_WIDTH, EGL10.EGL_NATIVE_RENDERABLE, EGL10.EGL_NATIVE_VISUAL_ID,
                        EGL10.EGL_NATIVE_VISUAL_TYPE, 12336, EGL10.EGL_SAMPLES,
                        EGL10.EGL_SAMPLE_BUFFERS, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_TRANSPARENT_TYPE,
                        EGL10.EGL_TRANSPARENT_RED_VALUE, EGL10.EGL_TRANSPARENT_GREEN_VALUE,
                        EGL10.EGL_TRANSPARENT_BLUE_VALUE, EGL14.EGL_BIND_TO_TEXTURE_RGB,
                        EGL14.EGL_BIND_TO_TEXTURE_RGBA, EGL14.EGL_MIN_SWAP_INTERVAL,
                        EGL14.EGL_MAX_SWAP_INTERVAL, EGL10.EGL_LUMINANCE_SIZE,
                        EGL10.EGL_ALPHA_MASK_SIZE, EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RENDERABLE_TYPE,
                        EGL14.EGL_CONFORMANT
                };

                String[] attrNames = new String[]{
                        "EGL_BUFFER_SIZE", "EGL_ALPHA_SIZE", "EGL_BLUE_SIZE",
                        "EGL_GREEN_SIZE", "EGL_RED_SIZE", "EGL_DEPTH_SIZE",
                        "EGL_STENCIL_SIZE", "EGL_CONFIG_CAVEAT", "EGL_CONFIG_ID",
                        "EGL_LEVEL", "EGL_MAX_PBUFFER_HEIGHT", "EGL_MAX_PBUFFER_PIXELS",
                        "EGL_MAX_PBUFFER_WIDTH", "EGL_NATIVE_RENDERABLE", "EGL_NATIVE_VISUAL_ID",
                        "EGL_NATIVE_VISUAL_TYPE", "EGL_PRESERVED_RESOURCES", "EGL_SAMPLES",
                        "EGL_SAMPLE_BUFFERS", "EGL_SURFACE_TYPE", "EGL_TRANSPARENT_TYPE",
                        "EGL_TRANSPARENT_RED_VALUE", "EGL_TRANSPARENT_GREEN_VALUE",
                        "EGL_TRANSPARENT_BLUE_VALUE", "EGL_BIND_TO_TEXTURE_RGB",
                        "EGL_BIND_TO_TEXTURE_RGBA", "EGL_MIN_SWAP_INTERVAL",
                        "EGL_MAX_SWAP_INTERVAL", "EGL_LUMINANCE_SIZE",
                        "EGL_ALPHA_MASK_SIZE", "EGL_COLOR_BUFFER_TYPE", "EGL_RENDERABLE_TYPE",
                        "EGL_CONFORMANT"
                };

                int[] value = new int[1];
                for (int i2 = 0; i2 < attrs.length; i2++) {
                    int attribute = attrs[i2];
                    String name = attrNames[i2];
                    // When a query fails, EGL errors are read until none remain, so a failed query
                    // does not leave an error pending for later EGL calls.
                    if (egl.eglGetConfigAttrib(display, conf, attribute, value)) {
                        Logger.info("GL_Cnfg_Chsr", String.format("  %s: %d\n", name, value[0]));
                    } else {
                        while (egl.eglGetError() != EGL10.EGL_SUCCESS) ;
                    }
                }
            }

            // The first config, in EGL's order, whose depth and stencil are at least the requested
            // sizes and whose red, green, blue and alpha equal the requested sizes exactly wins.
            // Failed reads count as 0, so with the requested depth and stencil of 0 that check
            // always passes.
            for (int i = 0; i < numConfigs; i++) {
                EGLConfig conf = configs[i];
                int d = egl.eglGetConfigAttrib(display, conf, EGL10.EGL_DEPTH_SIZE, scratch) ? scratch[0] : 0;
                int s = egl.eglGetConfigAttrib(display, conf, EGL10.EGL_STENCIL_SIZE, scratch) ? scratch[0] : 0;
                if (d >= depthSize && s >= stencilSize) {
                    int r = egl.eglGetConfigAttrib(display, conf, EGL10.EGL_RED_SIZE, scratch) ? scratch[0] : 0;
                    int g = egl.eglGetConfigAttrib(display, conf, EGL10.EGL_GREEN_SIZE, scratch) ? scratch[0] : 0;
                    int b = egl.eglGetConfigAttrib(display, conf, EGL10.EGL_BLUE_SIZE, scratch) ? scratch[0] : 0;
                    int a = egl.eglGetConfigAttrib(display, conf, EGL10.EGL_ALPHA_SIZE, scratch) ? scratch[0] : 0;
                    if (r == redSize && g == greenSize && b == blueSize && a == alphaSize) {
                        return conf;
                    }
                }
            }
            // Returns null when no config matches the color sizes exactly, even if configs with
            // more bits were available.
            return null;
        }

    }

}
