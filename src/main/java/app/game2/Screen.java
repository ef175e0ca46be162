/*
 * Abstract base for one game screen. The constructor stores the bounds in static fields shared by
 * every screen, so the last screen built sets them, and it enables GL blending, which needs a
 * current GL context on the calling thread. Subclasses supply touch, tick and back handling; keys
 * arrive through handleKey.
 */
package app.game2;

import android.opengl.GLES20;
import android.view.KeyEvent;

/**
 * Screen class
 * Represents a screen of the game.
 *
 */

public abstract class Screen
{
	public static int screenLeft, screenTop, screenRight, screenBottom;

	public static float centerX, centerY;
	public static boolean enabled = false;
	
	public int currentMode = -1, mode = -1;
	
	public Screen(int left, int top, int right, int bottom)
	{
		screenLeft = left; screenTop = top;
		screenRight = right; screenBottom = bottom;
		// The centre is half the width and height, not offset by left and top: left 100, right 500
		// gives 200, not 300.
		centerX = (screenRight - screenLeft) / 2.0f;
		centerY = (screenBottom - screenTop) / 2.0f;

		GLES20.glEnable(GLES20.GL_BLEND);
	}

	public abstract boolean onTouch(int type, float x, float y);
	public abstract void onTick(int deltaMSec);
	public abstract boolean onBack();

	/* final section */
	public final boolean handleKey(int keyCode)
	{
		// Back delegates to onBack, Menu returns true, any other key returns false.
		return keyCode != KeyEvent.KEYCODE_BACK ?
				keyCode == KeyEvent.KEYCODE_MENU : onBack();
	}

	public final void setMode(int mode)
	{
		// Only mode is written; currentMode is left unchanged here.
		this.mode = mode;
	}

}
