/*
 * Gives empty bodies to the Scene callbacks it overrides, reports itself opaque and returns
 * Integer.MAX_VALUE, the largest int, as its priority, so it reacts to no touch, key or lifecycle
 * event.
 */
package app.render;

import app.ui.widget.TouchItem;

/**
 * A {@link Scene} whose callbacks do nothing.
 */
public class EmptyScene extends Scene
{
	@Override public int getPriority()
	{
		return Integer.MAX_VALUE;
	}
	@Override public void onEnter()
	{
	}
	@Override public void onExit()
	{
	}

	@Override public boolean isOpaque()
	{
		return true;
	}

	@Override public void onAttach(TouchItem target, int priority)
	{
	}

	@Override public void onTouch(int type, float x, float y)
	{
	}
	@Override public void onResume()
	{
	}
	@Override public void onPause()
	{
	}

	@Override public void onKey(int keyCode)
	{
	}

	@Override public void setPaused(boolean paused)
	{
	}
}
