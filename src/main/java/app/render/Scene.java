package app.render;

import app.sprite.GLState;
import app.ui.widget.TouchItem;

/**
 * A layer over the menu or the level grid (the promo scenes). The defaults describe a closed scene
 * that takes no frames, touches or keys, which is what EmptyScene is.
 */
public abstract class Scene
{
	/** Texture of the store icon of the "not installed" dialog (frame 0 is the play sign). */
	public static final String PROMO_TEXTURE = "Gui/btns";

	/** 0 closed, 1 shown */
	public int phase;
	public String id = "";

	/** Loads the promo icon texture and returns its name. */
	public static String loadPromoTexture()
	{
		GLState.loadTexture( PROMO_TEXTURE );
		return PROMO_TEXTURE;
	}

	/** Opens the scene from a placement (1 menu card, 2 after a round, 3 level grid); false if it does not open. */
	public boolean tryOpen( int placement, boolean animate )
	{
		return false;
	}

	public boolean isOpen()
	{
		return phase != 0;
	}

	/** GLView draws the menu and the grid only while this is true. */
	public boolean isDone()
	{
		return !isOpen();
	}

	public void dismiss()
	{
		phase = 0;
	}

	/** Per-frame update; true when the scene takes the frame. */
	public boolean update( int deltaMs )
	{
		return false;
	}

	/** Draws the scene; GLView calls it every frame after the menu or the grid. */
	public void draw()
	{
	}

	public int getPriority()
	{
		return 0;
	}

	public void onEnter()
	{
	}

	public void onExit()
	{
	}

	public boolean isOpaque()
	{
		return false;
	}

	public void onAttach( TouchItem target, int priority )
	{
	}

	public void onTouch( int type, float x, float y )
	{
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onKey( int keyCode )
	{
	}

	public void setPaused( boolean paused )
	{
	}
}
